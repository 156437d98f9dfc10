package com.valvira.panqq;

import android.content.Context;

import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;

/**
 * Marks an answered system message (invitation, friend request, application) as read in its record of msg.dat.
 */
public class InviteMessageAckHandler {

	// flag byte at record offset 21 (see MessageStatusHelper): 0x20 = unread
	private static final int FLAG_UNREAD = 0x20;

	/**
	 * code: 103 answered an invitation or friend request, 104 answered an application (same record change).
	 * Returns 1 when the record was updated, 0 when the message has no record or the file cannot be written.
	 */
	public static int handleAck(Context ctx, InviteMessage message, int code) {
		// CommonSysMsg.SaveToFile stores system messages in the user's msg.dat and keeps the record position
		long pos = message.getFilePos();
		if (pos <= 1)
			return 0;
		try {
			RandomAccessFile raf = new RandomAccessFile(PathUtil.getInstance().getUserPath() + "/msg.dat", "rw");
			raf.seek(pos + 21);
			int flag = raf.read();
			if (flag < 0) {
				raf.close();
				return 0;
			}
			flag &= ~FLAG_UNREAD;
			raf.seek(pos + 21);
			raf.write(flag);
			raf.close();
			message.sign = flag;
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
