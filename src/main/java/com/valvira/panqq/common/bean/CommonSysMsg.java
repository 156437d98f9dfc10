package com.valvira.panqq.common.bean;

import android.content.Intent;

import com.valvira.panqq.MessageFile;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.common.DefineUser;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.InviteMessage.InviteMesageStatus;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.RecentItem;

/**
 * 系统消息（服务器转来的加好友、入群邀请、入群/管理/创建申请及其结果，正文是 AskInfo）：
 * 记入 GloableParams.InviteList、最近会话和 msg.dat
 */
public class CommonSysMsg {

	// 消息文件里系统消息记录的类型（RecentFileUtil 按子类型13取出原命令和发送者）
	private static final int RECORD_TYPE = 13;

	// 每种请求：{请求命令, 同意的结果, 拒绝的结果, 群类型(好友2), InviteListActivity 用的 datatype}
	private static final int[][] KINDS = {
			{ DefineUser.ADD_FRIEND_SOMEONETOYOU, DefineUser.ADD_FRIEND_CONFINEACK, DefineUser.ADD_FRIEND_REFUSEACK, 2, 7 },
			{ DefineUser.ADD_DEPART_SOMEONETOYOU, DefineUser.ADD_DEPART_CONFINE, DefineUser.ADD_DEPART_REFUSE, 5, 4 },
			{ DefineUser.ADD_PARTY_SOMEONETOYOU, DefineUser.ADD_PARTY_CONFINE, DefineUser.ADD_PARTY_REFUSE, 6, 4 },
			{ DefineUser.ADD_CROWD_SOMEONETOYOU, DefineUser.ADD_CROWD_CONFINE, DefineUser.ADD_CROWD_REFUSE, 7, 4 },
			{ DefineUser.ADD_CLASS_SOMEONETOYOU, DefineUser.ADD_CLASS_CONFINE, DefineUser.ADD_CLASS_REFUSE, 8, 4 },
			{ DefineUser.ADD_GROUP_SOMEONETOYOU, DefineUser.ADD_GROUP_CONFINE, DefineUser.ADD_GROUP_REFUSE, 9, 4 },
			{ DefineUser.ADD_CITY_SOMEONETOYOU, DefineUser.ADD_CITY_CONFINE, DefineUser.ADD_CITY_REFUSE, 11, 4 },
			{ DefineUser.JOIN_DEPART_SOMEONETOYOU, DefineUser.JOIN_DEPART_CONFINEACK, DefineUser.JOIN_DEPART_REFUSEACK, 5, 8 },
			{ DefineUser.JOIN_PARTY_SOMEONETOYOU, DefineUser.JOIN_PARTY_CONFINEACK, DefineUser.JOIN_PARTY_REFUSEACK, 6, 8 },
			{ DefineUser.JOIN_CROWD_SOMEONETOYOU, DefineUser.JOIN_CROWD_CONFINEACK, DefineUser.JOIN_CROWD_REFUSEACK, 7, 8 },
			{ DefineUser.JOIN_CLASS_SOMEONETOYOU, DefineUser.JOIN_CLASS_CONFINEACK, DefineUser.JOIN_CLASS_REFUSEACK, 8, 8 },
			{ DefineUser.JOIN_GROUP_SOMEONETOYOU, DefineUser.JOIN_GROUP_CONFINEACK, DefineUser.JOIN_GROUP_REFUSEACK, 9, 8 },
			{ DefineUser.JOIN_CITY_SOMEONETOYOU, DefineUser.JOIN_CITY_CONFINEACK, DefineUser.JOIN_CITY_REFUSEACK, 11, 8 },
			{ DefineUser.APPLY_DEPART_SOMEONETOYOU, DefineUser.APPLY_DEPART_CONFINEACK, DefineUser.APPLY_DEPART_REFUSEACK, 5, 9 },
			{ DefineUser.APPLY_PARTY_SOMEONETOYOU, DefineUser.APPLY_PARTY_CONFINEACK, DefineUser.APPLY_PARTY_REFUSEACK, 6, 9 },
			{ DefineUser.APPLY_CROWD_SOMEONETOYOU, DefineUser.APPLY_CROWD_CONFINEACK, DefineUser.APPLY_CROWD_REFUSEACK, 7, 9 },
			{ DefineUser.APPLY_CLASS_SOMEONETOYOU, DefineUser.APPLY_CLASS_CONFINEACK, DefineUser.APPLY_CLASS_REFUSEACK, 8, 9 },
			{ DefineUser.APPLY_GROUP_SOMEONETOYOU, DefineUser.APPLY_GROUP_CONFINEACK, DefineUser.APPLY_GROUP_REFUSEACK, 9, 9 },
			{ DefineUser.APPLY_CITY_SOMEONETOYOU, DefineUser.APPLY_CITY_CONFINEACK, DefineUser.APPLY_CITY_REFUSEACK, 11, 9 },
			{ DefineUser.CREATE_DEPART_SOMEONETOYOU, DefineUser.CREATE_DEPART_CONFINEACK, DefineUser.CREATE_DEPART_REFUSEACK, 5, 10 },
			{ DefineUser.CREATE_PARTY_SOMEONETOYOU, DefineUser.CREATE_PARTY_CONFINEACK, DefineUser.CREATE_PARTY_REFUSEACK, 6, 10 },
			{ DefineUser.CREATE_CROWD_SOMEONETOYOU, DefineUser.CREATE_CROWD_CONFINEACK, DefineUser.CREATE_CROWD_REFUSEACK, 7, 10 },
			{ DefineUser.CREATE_CLASS_SOMEONETOYOU, DefineUser.CREATE_CLASS_CONFINEACK, DefineUser.CREATE_CLASS_REFUSEACK, 8, 10 },
			{ DefineUser.CREATE_GROUP_SOMEONETOYOU, DefineUser.CREATE_GROUP_CONFINEACK, DefineUser.CREATE_GROUP_REFUSEACK, 9, 10 },
			{ DefineUser.CREATE_CITY_SOMEONETOYOU, DefineUser.CREATE_CITY_CONFINEACK, DefineUser.CREATE_CITY_REFUSEACK, 11, 10 } };

	private final InviteMessage message;
	private final byte[] body;
	private int receiverId;

	/**
	 * 收到的系统命令包，body 是包头之后的正文
	 */
	public CommonSysMsg(PacketHeader header, byte[] body) {
		this.body = body;
		receiverId = header.receiverId;
		message = new InviteMessage();
		message.command = header.command;
		message.sendid = header.senderId;
		message.time = System.currentTimeMillis() / 1000;
		decode();
	}

	/**
	 * 从消息文件读出的记录：mb 已有 command、sendid、time、sign（、filepos）
	 */
	public CommonSysMsg(InviteMessage mb, byte[] body) {
		this.body = body;
		message = mb;
		decode();
	}

	private void decode() {
		AskInfo ask = new AskInfo(body, 0);
		message.userid = ask.userid;
		message.username = ask.username;
		message.destid = ask.destid;
		message.destname = ask.destname;
		message.imageid = ask.image;
		message.enyear = ask.enyear;
		message.type = ask.type;
		message.message = ask.message;
		for (int[] kind : KINDS) {
			if (message.command == kind[0]) {
				message.chattype = kind[3];
				message.datatype = kind[4];
				message.setStatus(kind[4] == 4 || kind[4] == 7 ? InviteMesageStatus.BEINVITEED
						: InviteMesageStatus.BEAPPLYED);
			} else if (message.command == kind[1]) {
				message.chattype = kind[3];
				message.setStatus(InviteMesageStatus.BEAGREED);
			} else if (message.command == kind[2]) {
				message.chattype = kind[3];
				message.setStatus(InviteMesageStatus.BEREFUSED);
			}
		}
	}

	/**
	 * 最近会话里显示的一句话
	 */
	private String getSummary() {
		if (message.getStatus() == InviteMesageStatus.BEAGREED)
			return "已同意你的请求";
		if (message.getStatus() == InviteMesageStatus.BEREFUSED)
			return "已拒绝你的请求";
		switch (message.datatype) {
		case 7:
			return message.username + "请求加你为好友";
		case 4:
			return message.username + "邀请你加入" + message.destname;
		case 8:
			return message.username + "申请加入" + message.destname;
		case 9:
			return message.username + "申请成为" + message.destname + "的管理员";
		case 10:
			return message.username + "申请创建" + message.destname;
		default:
			return message.message;
		}
	}

	private boolean isListed() {
		for (InviteMessage m : GloableParams.InviteList) {
			if (m.command == message.command && m.time == message.time && m.userid == message.userid
					&& m.destid == message.destid)
				return true;
		}
		return false;
	}

	public boolean AddToMsglist() {
		GloableParams.InviteList.add(message);
		return true;
	}

	/**
	 * 更新系统消息的最近会话（会话号为发送者，类型0）并提示新消息
	 */
	public boolean AddToRecent() {
		RecentItem ritem = null;
		for (RecentItem item : GloableParams.RecentList) {
			if (item.userId == message.sendid && item.type == 0)
				ritem = item;
		}
		if (ritem == null) {
			ritem = new RecentItem();
			ritem.setNewNum(0);
			ritem.setName("系统消息");
			GloableParams.RecentList.add(ritem);
		}
		ritem.setUserId(message.sendid);
		ritem.setChatType(0);
		ritem.setTime(message.time);
		ritem.setMessage(getSummary());
		ritem.setNewNum(ritem.newNum + 1);
		ritem.setHeadImg(message.imageid);

		Utils.sendText(BaseApplication.getInstance(), "系统消息", message.username, getSummary(), null);
		return true;
	}

	/**
	 * 存入 msg.dat：发送者位置记 (发送者<<16)|命令，类型 RECORD_TYPE；然后通知界面（消息页据此重读 msg.dat）
	 */
	public boolean SaveToFile() {
		int from = (message.sendid << 16) | (message.command & 0xffff);
		byte[] data = new byte[32 + body.length];
		PacketHeader header = new PacketHeader(message.command, receiverId, from);
		header.length = body.length;
		header.sequence = (int) message.time;
		header.writeTo(data);
		System.arraycopy(body, 0, data, 32, body.length);
		long pos = MessageFile.insertIfAbsent(from, receiverId, RECORD_TYPE, body.length, data);

		Intent intent = new Intent(BaseApplication.getInstance().getSysMessageBroadcastAction());
		intent.putExtra("Chat_ID", message.sendid);
		intent.putExtra("Chat_Type", 0);
		BaseApplication.getInstance().sendBroadcast(intent);
		if (pos <= 1)
			return false;
		message.filepos = pos;
		return true;
	}

	/**
	 * 读消息文件时：为会话 destUserId 建最近会话，消息也放进 InviteList
	 */
	public int LoadToRecent(int destUserId, boolean isLoadToUnread) {
		if (!isListed())
			GloableParams.InviteList.add(message);

		RecentItem ritem = new RecentItem();
		ritem.setUserId(destUserId);
		ritem.setName("系统消息");
		ritem.setTime(message.time);
		ritem.setMessage(getSummary());
		ritem.setNewNum(isLoadToUnread ? 1 : 0);
		ritem.setHeadImg(message.imageid);
		ritem.setChatType(0);
		GloableParams.RecentList.add(ritem);
		return 1;
	}
}
