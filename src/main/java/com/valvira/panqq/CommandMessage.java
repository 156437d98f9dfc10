package com.valvira.panqq;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.EMMeetingManager;

/** Command frame (frame kind 1): a 16-byte CommandBody with the command code, status and target peer. */
public class CommandMessage extends BaseMessage {
	private CommandBody packet;

	public CommandMessage(int commCode, int status, int groupId, int chatType, int fromId, int toId) {
		this.callType = chatType;
		packet = new CommandBody();
		packet.type = commCode;
		packet.flags = status;
		packet.sequence = toId;
		payload = packet.toBytes();
		payloadLength = payload.length;
		super.build(payload, fromId, groupId);
		command = callType * 16 + subType;
		frameKind = 1;
		valid = 1;
	}

	public CommandMessage(byte[] bytes) {
		super.parse(bytes);
		if (valid <= 0) return;
		valid = 0;
		if (payloadLength < 16) return;
		packet = new CommandBody(payload);
		frameKind = 1;
		valid = 1;
	}

	public void dispatch() {
		if (valid <= 0) return;
		if (callType < 2 || callType > 11) return;
		if (callType == 3 || callType == 4) {
			EMLiveManager.getInstance().oppoCommandCome(sender, packet);
		} else if (subType == 1) {
			EMMediaManager.getInstance().oppoCommandCome(sender, packet);
		} else if (subType == 2) {
			EMMeetingManager.getInstance().oppoCommandCome(sender, packet);
		}
	}
}
