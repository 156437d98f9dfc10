package com.valvira.panqq;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.IPUtils;

import java.util.Arrays;

/**
 * Login reply (0x0230/0x0241/0x0234) parser: stores my id, session key, nickname and account values in the statics.
 */
public class LoginReplyPacket extends PacketHeader {

	public LoginReplyPacket(byte[] data) {
		super(data);
		NetConfig.localUdpPort = senderId;
		GloableParams.m_szUserId = senderId;
		NetConfig.sessionId = sequence;
		NetConfig.defaultNick = ByteUtils.readGbkString(Arrays.copyOfRange(data, 32, 56), 24);
		GloableParams.m_szUserName = NetConfig.defaultNick;
		GloableParams.m_szImage = ByteUtils.readUint16LE(Arrays.copyOfRange(data, 56, 58));
		NetConfig.defaultPort = readInt(data, 60);
		NetConfig.sequenceNumber = readInt(data, 64);
		NetConfig.lastRecvTime = readInt(data, 68) & 0xFFFFFFFFL;
		NetConfig.userAccount = IPUtils.longToIP(readInt(data, 72) & 0xFFFFFFFFL);
		NetConfig.unreadCount = ByteUtils.readUint16LE(Arrays.copyOfRange(data, 76, 78));
		NetConfig.connectRetryCount = readInt(data, 80); // my head version (BaseFragmentActivity.updataMyUserHead)
		NetConfig.udpRetryCount = 1;
	}
}
