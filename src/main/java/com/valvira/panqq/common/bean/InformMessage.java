/*
 * Holds one notification record in public fields and turns its numeric codes into Chinese display
 * labels. getGroupName picks a prefix from chatType, and getType maps msgType against the OaType
 * codes. getFrom and getGroupName show either the destination or the sender id and name, depending
 * on msgType. status is held apart as an InformMesageStatus, null until setStatus is called.
 */
package com.valvira.panqq.common.bean;

public class InformMessage {
	// 消息发送者的id
	public int sendid;
	// 消息目标的id
	public int destid;
	// 消息发送者的名字
	public String sendname;
	// 消息目标的名字
	public String destname;
	public long time;
	// 每种消息的内容不一样，但是都放到这里了
	public String content;
	// 显示的头像
	public int imageid;
	public long filepos;
	public int sign;

	public int userid;
	public String username;

	public int msgType = 0;

	public int command;

	public int chatType = 0;
	public int dataType = 0;

	private InformMesageStatus status;

	public String title;

	public String reason;

	/**
	 * Codes compared against msgType by getType.
	 */
	public interface OaType {
		int OA_DEFAULT = 0x00;// 默认
		int OA_NOTICE = 0x01;// 通知
		int OA_HANDIN = 0x02;// 材料
		int OA_SINGIN = 0x03;// 签到
		int OA_APPLY = 0x04;// 申请
		int OA_AFFAIR = 0x05;// 事务
		int OA_ORDER = 0x06;// 订单
	}

	public static enum InformMesageStatus {
		BEINVITEED,
		BEREFUSED,
		// 被同意加入组织
		BEAGREED,
		// 被申请加入某个组织
		BEAPPLYED,
		// 同意别人加入组织
		AGREED,
		REFUSED,
	}

	/**
	 * chatType 5–8 choose a prefix and other values leave it empty; msgType 1 shows the
	 * destination and any other value the sender. Example: chatType 7, msgType 1, destid 12,
	 * destname "Ops" gives "群：(12)Ops".
	 */
	public String getGroupName() {
		String groupName = "";
		if (this.chatType == 5) {
			groupName = "部门：";
		} else if (this.chatType == 6) {
			groupName = "会议室：";
		} else if (this.chatType == 7) {
			groupName = "群：";
		} else if (this.chatType == 8) {
			groupName = "班：";
		}
		if (this.msgType == 1) {
			groupName = groupName + "(" + this.destid + ")" + this.destname;
		} else {
			groupName = groupName + "(" + this.sendid + ")" + this.sendname;
		}
		return groupName;
	}

	public InformMessage() {
	}

	/**
	 * userId goes to sendid and userName to destname, the field getName and setName use, not
	 * sendname.
	 */
	public InformMessage(int userId, String userName, long date,
			String message, int avatarId, boolean unread, int type) {
		this.sendid = userId;
		this.destname = userName;
		this.time = date;
		this.content = message;
		this.imageid = avatarId;
	}

	public int getHeadImg() {
		return imageid;
	}

	public String getName() {
		return destname;
	}

	public long getTime() {
		return time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * msgType 3 or below (negatives included) shows the destination and above 3 the sender. This
	 * cut differs from getGroupName, which tests only msgType == 1.
	 */
	public String getFrom() {
		String groupName = "";
		if (this.msgType <= 3) {
			groupName = "(" + this.destid + ")" + this.destname;
		} else {
			groupName = "(" + this.sendid + ")" + this.sendname;
		}
		return groupName;
	}

	/**
	 * content wins whenever it is non-null; reason is returned only when content is null.
	 */
	public String getReason() {
		return content != null ? content : reason;
	}

	public String getContent() {
		return content;
	}

	public void setHeadImg(int headImgID) {
		this.imageid = headImgID;
	}

	public void setName(String name) {
		this.destname = name;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setStatus(InformMesageStatus status) {
		this.status = status;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgType() {
		return msgType;
	}

	/**
	 * OA_DEFAULT and any unknown code get the same "通知：" label as OA_NOTICE.
	 */
	public String getType() {
		String type = "";
		if (msgType == OaType.OA_AFFAIR) {
			type = "事务：";
		} else if (msgType == OaType.OA_APPLY) {
			type = "申请：";
		} else if (msgType == OaType.OA_NOTICE) {
			type = "通知：";
		} else if (msgType == OaType.OA_HANDIN) {
			type = "材料：";
		} else if (msgType == OaType.OA_SINGIN) {
			type = "签到：";
		} else if (msgType == OaType.OA_ORDER) {
			type = "订单：";
		} else {
			type = "通知：";
		}
		return type;
	}

	public InformMesageStatus getStatus() {
		return status;
	}

}
