package com.valvira.panqq.chat.utils;

import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;

/**
 * 通话、聊天室状态码的显示文字，以及本方在某次通话中使用的 id
 */
public class MediaUtils {

	/**
	 * 本方发出的通话消息显示的文字
	 * @param type 通话类别（0 为系统消息，调用方另行显示消息内容）
	 * @param command 状态码：65/66 视频/语音呼叫，67/68 接通，81/82 取消，83/84 拒绝，87/88 挂断，
	 *                97/113 进入视频/语音聊天室，100/116 退出，98/99 打开/关闭视频，123 忙
	 */
	public static String getSendMessage(int type, int command) {
		switch (command) {
		case DefineMedia.EM_VIDEO_REQUESTCHAT:
			return "视频呼叫，等待对方接听";
		case DefineMedia.EM_AUDIO_REQUESTCHAT:
			return "语音呼叫，等待对方接听";
		case 123:
			return "对方正在通话中";
		default:
			return getStateText(command);
		}
	}

	/**
	 * 收到的通话消息显示的文字，参数同 getSendMessage
	 */
	public static String getRecvMessage(int type, int command) {
		switch (command) {
		case DefineMedia.EM_VIDEO_REQUESTCHAT:
			return "对方邀请你视频通话";
		case DefineMedia.EM_AUDIO_REQUESTCHAT:
			return "对方邀请你语音通话";
		case 123:
			return "对方忙，未能接通";
		default:
			return getStateText(command);
		}
	}

	private static String getStateText(int command) {
		switch (command) {
		case DefineMedia.EM_VIDEO_ACCEPTCHAT:
			return "视频通话已接通";
		case DefineMedia.EM_AUDIO_ACCEPTCHAT:
			return "语音通话已接通";
		case DefineMedia.EM_VIDEO_CANCELREQUEST:
			return "视频通话已取消";
		case DefineMedia.EM_AUDIO_CANCELREQUEST:
			return "语音通话已取消";
		case DefineMedia.EM_VIDEO_REFUSECHAT:
			return "视频通话已拒绝";
		case DefineMedia.EM_AUDIO_REFUSECHAT:
			return "语音通话已拒绝";
		case DefineMedia.EM_VIDEO_STOPCHAT:
			return "视频通话已结束";
		case DefineMedia.EM_AUDIO_STOPCHAT:
			return "语音通话已结束";
		case DefineMedia.EM_VIDEO_JOINROOM:
			return "进入视频聊天室";
		case DefineMedia.EM_AUDIO_JOINROOM:
			return "进入语音聊天室";
		case DefineMedia.EM_VIDEO_EXITROOM:
			return "退出视频聊天室";
		case DefineMedia.EM_AUDIO_EXITROOM:
			return "退出语音聊天室";
		case DefineMedia.EM_VIDEO_STARTSEND:
			return "打开了视频";
		case DefineMedia.EM_VIDEO_STOPSEND:
			return "关闭了视频";
		default:
			return "";
		}
	}

	/**
	 * 与 destId 通话时本方的 id：服务器用户用登录 id；局域网用户用附近的人记录里对方给本方的 id，找不到时为 1000
	 */
	public static int getPlayMyid(int destId) {
		if (destId > 10000)
			return GloableParams.m_szUserId;
		if (destId > 1004 && GloableParams.NearPeoples != null) {
			for (NearPeople nearPeople : GloableParams.NearPeoples) {
				if (destId == nearPeople.getSendId())
					return nearPeople.getRecvId();
			}
		}
		return 1000;
	}
}
