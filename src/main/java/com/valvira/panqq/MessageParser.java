/*
 * Decodes one received frame. The low nibble of the first byte picks a packet class, which parses
 * the bytes and then runs deliver, updateRecent, setTranType(34) and, for kinds 0 to 7,
 * updateFilePos. A resulting message is announced by an app broadcast carrying a chat id and the
 * high-nibble chat type. For kinds 2, 4, 5 and 6 with a path and name, the message is set
 * INPROGRESS and a MessageThumbDownloader is started after the broadcast.
 */
package com.valvira.panqq;

import android.content.Intent;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.main.BaseApplication;

import java.io.InputStream;
import java.net.Socket;

public class MessageParser {
	
	private Socket socket = null;
	private InputStream input = null;
	private EMMessage message = null;
	private byte[] data;

	public MessageParser(Socket socket, InputStream input, byte[] data) {
		this.socket = socket;
		this.data = data;
		this.input = input;
	}
	
	public void handlePacket() {

		boolean needACK = false;
		MessagePacket pkt;
		EMMessage msg;
		
		byte[] buf = this.data;

		// low nibble selects the packet kind, high nibble carries the chat type
		switch (buf[0] % 16) {
		case 0: {
			PlainPacket heartbeat = new PlainPacket(buf);
			heartbeat.deliver();
			heartbeat.updateRecent();
			heartbeat.setTranType(34);
			heartbeat.updateFilePos();
			// Kind 0 yields no message, so no broadcast or download follows.
			msg = null;
			break;
		}

		case 1:
			pkt = new TextMessagePacket(buf);
			pkt.deliver();
			pkt.updateRecent();
			pkt.setTranType(34);
			pkt.updateFilePos();
			msg = pkt.message;
			break;

		case 2: {
			ImageMessagePacket filePkt = new ImageMessagePacket(buf);
			filePkt.deliver();
			filePkt.updateRecent();
			filePkt.setTranType(34);
			filePkt.updateFilePos();
			msg = filePkt.message;
			String path = filePkt.getFilePath();
			String name = filePkt.getFileName();
			// A null name passes this check; only an empty name blocks the download.
			if (path != null && !"".equals(name)) {
				needACK = true;
				msg.status = EMMessage.Status.INPROGRESS;
			}
			break;
		}

		case 3:
			pkt = new LocationMessagePacket(buf);
			pkt.deliver();
			pkt.updateRecent();
			pkt.setTranType(34);
			pkt.updateFilePos();
			msg = pkt.message;
			break;

		case 4: {
			VoiceMessage ackPkt = new VoiceMessage(buf);
			ackPkt.deliver();
			ackPkt.updateRecent();
			ackPkt.setTranType(34);
			ackPkt.updateFilePos();
			msg = ackPkt.message;
			String path = ackPkt.getLocalFilePath();
			String name = ackPkt.getFileName();
			// Unlike kinds 2, 5 and 6, this also needs chat type 2, so a first byte of 0x24
			// qualifies and 0x14 does not.
			if (this.data[0] / 16 == 2 && path != null && !"".equals(name)) {
				needACK = true;
				msg.status = EMMessage.Status.INPROGRESS;
			}
			break;
		}

		case 5: {
			VideoMessagePacket fileMsg = new VideoMessagePacket(buf);
			fileMsg.deliver();
			fileMsg.updateRecent();
			fileMsg.setTranType(34);
			fileMsg.updateFilePos();
			msg = fileMsg.message;
			String path = fileMsg.getFilePath();
			String name = fileMsg.getFileName();
			if (path != null && !"".equals(name)) {
				needACK = true;
				msg.status = EMMessage.Status.INPROGRESS;
			}
			break;
		}
			
		case 6: {
			FileMessagePacket groupPkt = new FileMessagePacket(buf);
			groupPkt.deliver();
			groupPkt.updateRecent();
			groupPkt.setTranType(34);
			groupPkt.updateFilePos();
			msg = groupPkt.message;
			String path = groupPkt.getLocalFilePath();
			String name = groupPkt.getFileName();
			if (path != null && !"".equals(name)) {
				needACK = true;
				msg.status = EMMessage.Status.INPROGRESS;
			}
			break;
		}

		case 7:
			// This is the same class as kind 6 but without the path check, so it never starts a
			// download.
			pkt = new FileMessagePacket(buf);
			pkt.deliver();
			pkt.updateRecent();
			pkt.setTranType(34);
			pkt.updateFilePos();
			msg = pkt.message;
			break;

		case 8:
			pkt = new CallMessage(buf);
			pkt.deliver();
			pkt.updateRecent();
			pkt.setTranType(34);
			// Kinds 8 and 9 skip updateFilePos.
			msg = pkt.message;
			break;

		case 9:
			pkt = new BigExpressMessagePacket(buf);
			pkt.deliver();
			pkt.updateRecent();
			pkt.setTranType(34);
			msg = pkt.message;
			break;

		default:
			return;
		}
		
		if (msg == null) {
			return;
		}

		int from = msg.getSendId();
		int to = msg.getRecvId();
		
		int ntype = this.data[0]/16;
		// Chat types 5 and up are keyed by receiver and lower ones by sender, so a first byte of
		// 0x51 uses to and 0x11 uses from.
		int uid = ntype >= 5 ? to : from;
		
		Intent intent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
		intent.putExtra("Chat_ID", uid);
		intent.putExtra("Chat_Type", ntype);
		BaseApplication.getInstance().sendBroadcast(intent);
			
		if (needACK) {
			
			new MessageThumbDownloader(msg, 2, 1).send();
		}

	}
}
