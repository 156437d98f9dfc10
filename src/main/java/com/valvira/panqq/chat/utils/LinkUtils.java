package com.valvira.panqq.chat.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valvira.panqq.HotLink;
import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.EMChatManager;

/**
 * 热线（TCP 长连接）的状态判断，以及可在任意线程调用的提示框
 */
public class LinkUtils {

	/** 显示提示文字（可在工作线程调用） */
	public static void AfxMessageBox(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 与对方的热线是否已经连上 */
	public static boolean isLinkReady(int peerId) {
		HotLink link = HotLink.findHotLink(peerId, 0);
		return link != null && link.getState() > 0;
	}

	/** 对方是否已经给本方发过消息 */
	public static boolean isRecvFirst(int peerId) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(peerId, 2);
		if (conversation == null)
			return false;
		for (EMMessage message : conversation.getMsgList()) {
			if (message.direct == EMMessage.Direct.RECEIVE)
				return true;
		}
		return false;
	}
}
