package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.common.Utils;

import java.io.UnsupportedEncodingException;

public class LoginPacketBuilder {

	private int clientType;
	private int protocolVersion;
	public String account;
	public String password;
	public String extraInfo;

	private int commandId;
	private int loginMode;

	private int prefixCode;
	private int numericId;

	private int appId;
	private int clientVersion;
	private long sequence;

	private byte[] passwordBytes;
	private byte[] accountBytes;

	public LoginPacketBuilder( ) {

		protocolVersion = 0x02F9;
		clientType = 0x7B;

		appId = NetConfig.protocolVersion;

		clientVersion = NetConfig.versionCode;

		sequence = 0x3456;
		loginMode = 0x2718;

		commandId = 0x371549AD;

		prefixCode = 0x00000000;
		numericId = 0x00000000;

	}

	private boolean isValidPhone(String account) {

		if (TextUtils.isEmpty(account) || account.length() != 11)
			return false;
		byte[] bt = new byte[20];
		try {
			bt = account.getBytes("GBK");
		} catch (UnsupportedEncodingException ex) {
		}
		prefixCode = bt[0] * 100 + bt[1] * 10 + bt[2];
		int tmp1 = bt[3] * 1000 + bt[4] * 100 + bt[5] * 10 + bt[6];
		int tmp2 = bt[7] * 1000 + bt[8] * 100 + bt[9] * 10 + bt[10];
		numericId = tmp1 * 0x00010000 + tmp2;

		if (tmp1 > 100 && tmp2 > 100) {
			return true;
		}
		return false;
	}

	public byte[] buildPacket() {
		protocolVersion = 0x02F9;
		protocolVersion = 0x0221;
		clientType = 0x7B;
		sequence = 0x00000000;


		sequence = NetConfig.recvBytes;

		commandId = 0x371549AD;

		if (Utils.isNumber(account)) {
			if (account.length() == 11) {
				if (this.isValidPhone(account)) {
					loginMode = 1088;
				} else
					loginMode = 1086;
			} else {
				int QQ;
				try {
					QQ = Integer.parseInt(account);
				} catch (NumberFormatException e) {
					QQ = 0;
				}
				if (QQ >= 10000 && QQ <= 99999999) {
					this.loginMode = QQ;
				} else {
					loginMode = 1086;
				}
			}
		} else {
			loginMode = 1086;
		}

		String passwordStr = Md5Base64Encoder.md5Base64(password);
		try {
			passwordBytes = passwordStr.getBytes("GBK");
			accountBytes = account.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		if (loginMode == NetConfig.localUdpPort)
			commandId = NetConfig.sessionId;
		else
			commandId = 0x371549AD;
		return encodePacket();
	}

	public byte[] encodePacket() {
		byte[] aByte = new byte[128];

		PacketHeader cfg = new PacketHeader(protocolVersion, NetConfig.localUdpPort, loginMode);
		cfg.length = 118;
		cfg.writeTo(aByte);


		aByte[32] = (byte) (appId & 0xff);
		aByte[33] = (byte) ((appId >> 8) & 0xff);
		aByte[34] = (byte) (clientVersion & 0xff);
		aByte[35] = (byte) ((clientVersion >> 8) & 0xff);
		aByte[36] = (byte) (sequence & 0xFF);
		aByte[37] = (byte) (sequence >> 8 & 0xFF);
		aByte[38] = (byte) (sequence >> 16 & 0xFF);
		aByte[39] = (byte) (sequence >> 24 & 0xFF);

		aByte[40] = (byte) (loginMode & 0xFF);
		aByte[41] = (byte) (loginMode >> 8 & 0xFF);
		aByte[42] = (byte) (loginMode >> 16 & 0xFF);
		aByte[43] = (byte) (loginMode >> 24 & 0xFF);

		aByte[44] = (byte) (commandId & 0xFF);
		aByte[45] = (byte) (commandId >> 8 & 0xFF);
		aByte[46] = (byte) (commandId >> 16 & 0xFF);
		aByte[47] = (byte) (commandId >> 24 & 0xFF);

		

		for (int i = 0; i < 20 && i < passwordBytes.length; i++) {
			if (i < passwordBytes.length) {
				aByte[32 + i + 16] = passwordBytes[i];
			} else {
				aByte[32 + i + 16] = 0;
			}
		}

		aByte[68] = (byte) (numericId & 0xFF);
		aByte[69] = (byte) (numericId >> 8& 0xFF);
		aByte[70] = (byte) (numericId >> 16 & 0xFF);
		aByte[71] = (byte) (numericId >> 24 & 0xFF);

		aByte[72] = (byte) (prefixCode & 0xFF);
		aByte[73] = (byte) (prefixCode >> 8& 0xFF);

		aByte[74] = (byte) (protocolVersion & 0xFF);
		aByte[75] = (byte) (protocolVersion >> 8 & 0xFF);

		for (int i = 0; i < 20 && i < accountBytes.length; i++) {
			aByte[32 + i + 44] = accountBytes[i];
		}

		return aByte;

	}

}
