/*
 * Holds one friend or organization request in public fields, with display helpers that format ids
 * and names as "(id)name". An InviteMesageStatus records what happened to the request; it is null
 * until setStatus is called.
 */
package com.valvira.panqq.common.bean;

public class InviteMessage {
	public int sendid;
	public int destid;
	public String destname;
	public long time;
	public String message;
	public int imageid;
	public int userid;
	public String username;
	public int enyear;
	public long filepos;
	public int type;

	public int power;

	public int command;
	public int chattype = 0;
	public int datatype = 0;
	public int sign;
	private InviteMesageStatus status = null;

	public String reason;

	public enum InviteMesageStatus {

		// 别人想要加我为好友
		BEINVITEED,
		// 某人想要加组织
		BEAPPLYED,
		// 被拒绝加组织
		BEREFUSED,
		// 被同意加入组织
		BEAGREED,
		// 被忽略
		BEIGNORE,
		// 同意别人加入组织
		AGREED,
		// 拒绝别人加入组织
		REFUSED,
		// 忽略请求
		IGNORE,
	}

	public InviteMessage() {
	}

	/**
	 * userId goes to sendid and userName to destname, the field getName and setName use.
	 */
	public InviteMessage(int userId, String userName, long date,
			String message, int avatarId, boolean unread, int type) {
		this.sendid = userId;
		this.destname = userName;
		this.time = date;
		this.message = message;
		this.imageid = avatarId;
	}

	public int getHeadImg() {
		return imageid;
	}

	public String getName() {
		return destname;
	}

	public long getDate() {
		return time;
	}

	public long getFilePos() {
		return filepos;
	}

	public String getGroupName() {
		String groupName = "";
		if (this.chattype == 5) {
			groupName = "部门:";
		} else if (this.chattype == 6) {
			groupName = "会议室:";
		} else if (this.chattype == 7) {
			groupName = "群:";
		} else if (this.chattype == 8) {
			groupName = "班:";
		}

		// Always shows destid and destname after the optional chatType prefix, so chatType 5 with
		// destid 3 gives "部门:(3)" followed by the name.
		groupName = groupName + "(" + this.destid + ")" + this.destname;
		return groupName;

	}

	public String getMessage() {
		return message;
	}

	public String getFrom() {
		// No constructor sets userid or username, so until assigned they print as "(0)null".
		return "(" + this.userid + ")" + this.username;
	}

	public String getReason() {
		return message != null ? message : reason;
	}

	public void setHeadImg(int headImg) {
		this.imageid = headImg;
	}

	public void setName(String name) {
		this.destname = name;
	}

	public void setDate(long date) {
		this.time = date;
	}

	public void setFilePos(long filePos) {
		this.filepos = filePos;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The message type shares storage with sendid: setMsgType overwrites the sender id, and
	 * getMsgType returns whatever sendid holds.
	 */
	public int getMsgType() {
		return sendid;
	}

	public void setMsgType(int msgType) {
		this.sendid = msgType;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

}
