package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;

public class MessageRequest extends MessageBase {

	public MessageRequest(EMMessage message, int protocolVersion, int udpPort) {
		super.setMessage(message, protocolVersion, udpPort);
		
		int msgType = message.getMsgType();
		this.msgType = msgType;

		if (msgType == 2) {
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			strParam = body.getThumbnailName();
			strContent = body.getLocalThumb();
		} else if (msgType == 4) {
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			strParam = body.getRemoteUrl();
			strContent = body.getLocalUrl();
		} else if (msgType == 6) {
			NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
			strParam = body.getRemoteUrl();
			strContent = body.getLocalUrl();
		} else if (msgType == 7) {
			NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
			strParam = body.getRemoteUrl();
			strContent = body.getLocalBigUrl();
		} else if (msgType == 5) {
			VideoMessageBody body = (VideoMessageBody) message.getBody();
			strParam = body.getThumbName();
			strContent = body.getLocalThumb();
		} else {
			VoiceMessageBody body = (VoiceMessageBody) message.getBody();
			strParam = body.getRemoteUrl();
			strContent = body.getLocalUrl();
		}
	}
	
	public MessageRequest(byte[] recvData) {
		super.parse(recvData);
	
		strParam = text;
		
		datalen = 1;
	}

	@Override
	public byte[] encode() {
		protocolVersion = 0x51;

		text = strParam;
		return super.encode();
	}

}
