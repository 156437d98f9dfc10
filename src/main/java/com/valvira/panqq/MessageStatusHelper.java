package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;

/**
 * Persists the flags of a stored message (failed, read, cancelled, removed) in its record of msg.dat.
 */
public class MessageStatusHelper {

	// flag byte at record offset 21 (see MsgFileUtil): 0x40 kept, 0x20 unread / not delivered,
	// 0x08 with 0x40 cleared = cancelled, 0x40 cleared alone = removed

	public static void updateStatus(EMMessage msg, int peerId, int chatType) {
		if (msg.status == EMMessage.Status.FAIL)
			changeFlag(msg, peerId, chatType, 0x20, 0);
	}

	public static void markRead(EMMessage msg, int peerId, int chatType) {
		changeFlag(msg, peerId, chatType, 0, 0x20);
	}

	public static void markUnread(EMMessage msg, int peerId, int chatType) {
		changeFlag(msg, peerId, chatType, 0x20, 0);
	}

	public static void markCancelled(EMMessage msg, int peerId, int chatType) {
		changeFlag(msg, peerId, chatType, 0x08, 0x40);
	}

	public static void markRemoved(EMMessage msg, int peerId, int chatType) {
		changeFlag(msg, peerId, chatType, 0, 0x48);
	}

	private static void changeFlag(EMMessage msg, int peerId, int chatType, int set, int clear) {
		long pos = msg.getFilePos();
		if (pos <= 0)
			return;
		try {
			RandomAccessFile raf;
			if (peerId < 10000 && chatType < 5)
				raf = new RandomAccessFile(PathUtil.getInstance().getAppPath() + "/msg.dat", "rw");
			else
				raf = new RandomAccessFile(PathUtil.getInstance().getUserPath() + "/msg.dat", "rw");
			raf.seek(pos + 21);
			int flag = raf.read();
			raf.seek(pos + 21);
			raf.write((flag | set) & ~clear);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
