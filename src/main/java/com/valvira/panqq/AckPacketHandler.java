package com.valvira.panqq;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.EMMeetingManager;

/** Ack frame (frame kind 2): a peer's status reply (CommandBody) handed to the live/media/meeting manager. */
public class AckPacketHandler extends BaseMessage {
	private CommandBody packet;

	public AckPacketHandler(byte[] bytes) {
		super.parse(bytes);
		if (valid <= 0) return;
		valid = 0;
		if (payloadLength < 16) return;
		packet = new CommandBody(payload);
		frameKind = 2;
		valid = 1;
	}

	public void dispatch() {
		if (valid <= 0) return;
		if (callType < 2 || callType > 11) return;
		if (callType == 3 || callType == 4) {
			EMLiveManager.getInstance().oppoStatusCome(sender, packet);
		} else if (subType == 1) {
			EMMediaManager.getInstance().oppoStatusCome(sender, packet);
		} else if (subType == 2) {
			EMMeetingManager.getInstance().oppoStatusCome(sender, packet);
		}
	}
}
