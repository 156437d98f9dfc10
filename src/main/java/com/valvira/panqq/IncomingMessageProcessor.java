package com.valvira.panqq;

import android.content.Intent;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.main.BaseApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes a chat packet that NioConnection has read, saves the file that came after it (if any) to the message's
 * local path, and broadcasts NewMessage.
 */
public class IncomingMessageProcessor {
	private byte[] packet;
	private byte[] fileData;

	public IncomingMessageProcessor(byte[] packet, byte[] fileData) {
		this.packet = packet;
		this.fileData = fileData;
	}

	public void dispatch() {
		MessagePacket msgPacket;
		String filePath = null;
		switch (packet[0] % 16) {
		case 0:
			msgPacket = new PlainPacket(packet);
			break;
		case 1:
			msgPacket = new TextMessagePacket(packet);
			break;
		case 2: {
			ImageMessagePacket imagePacket = new ImageMessagePacket(packet);
			filePath = imagePacket.getFilePath();
			msgPacket = imagePacket;
			break;
		}
		case 3:
			msgPacket = new LocationMessagePacket(packet);
			break;
		case 4: {
			VoiceMessage voicePacket = new VoiceMessage(packet);
			filePath = voicePacket.getLocalFilePath();
			msgPacket = voicePacket;
			break;
		}
		case 5: {
			VideoMessagePacket videoPacket = new VideoMessagePacket(packet);
			filePath = videoPacket.getFilePath();
			msgPacket = videoPacket;
			break;
		}
		case 6: {
			FileMessagePacket filePacket = new FileMessagePacket(packet);
			filePath = filePacket.getLocalFilePath();
			msgPacket = filePacket;
			break;
		}
		case 7:
			msgPacket = new FileMessagePacket(packet);
			break;
		case 8:
			msgPacket = new CallMessage(packet);
			break;
		case 9:
			msgPacket = new BigExpressMessagePacket(packet);
			break;
		case 10:
			msgPacket = new CustomMessagePacket(packet);
			break;
		default:
			return;
		}
		msgPacket.deliver();
		msgPacket.updateRecent();
		msgPacket.setTranType(37);
		EMMessage message = msgPacket.message;
		if (message == null) {
			return;
		}
		if (fileData != null && filePath != null && filePath.length() > 0) {
			saveFile(message, filePath);
		}

		int chatType = packet[0] / 16;
		Intent intent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
		intent.putExtra("Chat_ID", chatType >= 5 ? message.getRecvId() : message.getSendId());
		intent.putExtra("Chat_Type", chatType);
		BaseApplication.getInstance().sendBroadcast(intent);
	}

	private void saveFile(EMMessage message, String filePath) {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			out.write(fileData);
			out.close();
			message.status = EMMessage.Status.SUCCESS;
		} catch (IOException e) {
			message.status = EMMessage.Status.FAIL;
			e.printStackTrace();
		}
	}
}
