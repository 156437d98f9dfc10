package com.valvira.panqq.client;

import android.os.Handler;
import android.os.Looper;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.DefineUser;
import com.valvira.panqq.common.EditResult;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.bean.UserInfo;

import java.net.Socket;
import java.util.concurrent.FutureTask;

/** Edits friends, groups and members on the server; on success applies the change locally through EditResult. */
public class EditClient extends Thread {
	private static boolean busy = false;
	private static long lastRunTime = 0;

	// 列表类型: 2好友 5部门 6会议室 7群 8班级 9俱乐部 11地域, 下面各命令表按此顺序排列
	private static final int[] CHAT_MODES = { 2, 5, 6, 7, 8, 9, 11 };

	private static final int EDIT_FRIEND = 1;
	private static final int EDIT_FRIENDTYPE = 2;
	private static final int EDIT_TYPENAME = 3;
	private static final int NEW_MEMBER = 4;
	private static final int EDIT_MEMBERNAME = 5;
	private static final int EDIT_MEMBERPOWER = 6;
	private static final int DELETE_MEMBER = 7;
	private static final int NEW_GROUP = 8;
	private static final int EDIT_GROUP = 9;
	private static final int DELETE_GROUP = 10;
	private static final int EXIT_GROUP = 11;

	private UserInfo userInfo;
	private GroupInfo groupInfo;
	private int chatMode;
	private int action;
	private int command;
	private int expectedReply;

	private String host = NetConfig.loginToken;
	private int port = NetConfig.serverPortI;
	private askCallBack callback;

	private Socket socket;

	private static int pick(int chatMode, int... codes) {
		for (int i = 0; i < CHAT_MODES.length; i++) {
			if (CHAT_MODES[i] == chatMode)
				return codes[i];
		}
		return 0;
	}

	private static boolean startEdit(int chatMode, UserInfo user, GroupInfo group, int action,
			int command, int expectedReply, askCallBack cb) {
		if (busy)
			return false;
		busy = true;
		EditClient client = new EditClient();
		client.chatMode = chatMode;
		client.userInfo = user;
		client.groupInfo = group;
		client.action = action;
		client.command = command;
		client.expectedReply = expectedReply;
		client.port = pick(chatMode, NetConfig.serverPortF, NetConfig.serverPortM, NetConfig.serverPortM,
				NetConfig.serverPortN, NetConfig.serverPortL, NetConfig.serverPortO, NetConfig.serverPortO);
		if (client.port == 0)
			client.port = NetConfig.serverPortI;
		client.callback = cb;
		client.start();
		return true;
	}

	// 好友编辑: 命令由调用者给出(修改0x812, 删除0x814)
	public static boolean EditFriend(UserInfo user, int cmd, askCallBack cb) {
		return startEdit(2, user, null, EDIT_FRIEND, cmd, cmd + 0x20, cb);
	}

	// 好友分类编辑: 命令由调用者给出(新建0x817, 修改0x819, 删除0x821)
	public static boolean EditFriendType(GroupInfo group, int cmd, askCallBack cb) {
		int reply = 0;
		switch (cmd) {
		case DefineUser.ASK_FRIEND_ADDTYPE:
			reply = DefineUser.AGREE_FRIEND_ADDTYPE;
			break;
		case DefineUser.ASK_FRIEND_RENAMETYPE:
			reply = DefineUser.AGREE_FRIEND_RENAMETYPE;
			break;
		case DefineUser.ASK_FRIEND_EDITTYPE:
			reply = DefineUser.AGREE_FRIEND_EDITTYPE;
			break;
		case DefineUser.ASK_FRIEND_MOVETYPE:
			reply = DefineUser.AGREE_FRIEND_MOVETYPE;
			break;
		case DefineUser.ASK_FRIEND_DELETETYPE:
			reply = DefineUser.AGREE_FRIEND_DELETETYPE;
			break;
		case DefineUser.ASK_FRIEND_SORTTYPE:
			reply = DefineUser.AGREE_FRIEND_SORTTYPE;
			break;
		}
		return startEdit(2, null, group, EDIT_FRIENDTYPE, cmd, reply, cb);
	}

	// 修改分组(群)的备注名和排序
	public static boolean EditTypeName(int chatMode, GroupInfo group, askCallBack cb) {
		return startEdit(chatMode, null, group, EDIT_TYPENAME,
				pick(chatMode, DefineUser.ASK_FRIEND_RENAMETYPE, DefineUser.ASK_DEPART_EDITTYPE,
						DefineUser.ASK_PARTY_EDITTYPE, DefineUser.ASK_CROWD_EDITTYPE,
						DefineUser.ASK_MYCLASS_EDITTYPE, DefineUser.ASK_GROUP_EDITTYPE,
						DefineUser.ASK_CITY_EDITTYPE),
				pick(chatMode, DefineUser.AGREE_FRIEND_RENAMETYPE, DefineUser.AGREE_DEPART_EDITTYPE,
						DefineUser.AGREE_PARTY_EDITTYPE, DefineUser.AGREE_CROWD_EDITTYPE,
						DefineUser.AGREE_MYCLASS_EDITTYPE, DefineUser.AGREE_GROUP_EDITTYPE,
						DefineUser.AGREE_CITY_EDITTYPE),
				cb);
	}

	// 增加成员
	public static boolean NewMember(int chatMode, UserInfo user, askCallBack cb) {
		return startEdit(chatMode, user, null, NEW_MEMBER,
				pick(chatMode, DefineUser.ASK_FRIEND_ADDUSER, DefineUser.ASK_DEPART_ADDUSER,
						DefineUser.ASK_PARTY_ADDUSER, DefineUser.ASK_CROWD_ADDUSER,
						DefineUser.ASK_MYCLASS_ADDUSER, DefineUser.ASK_GROUP_ADDUSER,
						DefineUser.ASK_CITY_ADDUSER),
				pick(chatMode, DefineUser.AGREE_FRIEND_ADDUSER, DefineUser.AGREE_DEPART_ADDUSER,
						DefineUser.AGREE_PARTY_ADDUSER, DefineUser.AGREE_CROWD_ADDUSER,
						DefineUser.AGREE_MYCLASS_ADDUSER, DefineUser.AGREE_GROUP_ADDUSER,
						DefineUser.AGREE_CITY_ADDUSER),
				cb);
	}

	// 编辑成员备注名
	public static boolean EditMemberName(int chatMode, UserInfo user, askCallBack cb) {
		return startEdit(chatMode, user, null, EDIT_MEMBERNAME,
				pick(chatMode, DefineUser.ASK_FRIEND_RENAMEUSER, DefineUser.ASK_DEPART_EDITUSER,
						DefineUser.ASK_PARTY_EDITUSER, DefineUser.ASK_CROWD_EDITUSER,
						DefineUser.ASK_MYCLASS_EDITUSER, DefineUser.ASK_GROUP_EDITUSER,
						DefineUser.ASK_CITY_EDITUSER),
				pick(chatMode, DefineUser.AGREE_FRIEND_RENAMEUSER, DefineUser.AGREE_DEPART_EDITUSER,
						DefineUser.AGREE_PARTY_EDITUSER, DefineUser.AGREE_CROWD_EDITUSER,
						DefineUser.AGREE_MYCLASS_EDITUSER, DefineUser.AGREE_GROUP_EDITUSER,
						DefineUser.AGREE_CITY_EDITUSER),
				cb);
	}

	// 任命成员权限, 好友没有
	public static boolean EditMemberPower(int chatMode, UserInfo user, askCallBack cb) {
		return startEdit(chatMode, user, null, EDIT_MEMBERPOWER,
				pick(chatMode, 0, DefineUser.ASK_DEPART_APPOINT, DefineUser.ASK_PARTY_APPOINT,
						DefineUser.ASK_CROWD_APPOINT, DefineUser.ASK_MYCLASS_APPOINT,
						DefineUser.ASK_GROUP_APPOINT, DefineUser.ASK_CITY_APPOINT),
				pick(chatMode, 0, DefineUser.AGREE_DEPART_APPOINT, DefineUser.AGREE_PARTY_APPOINT,
						DefineUser.AGREE_CROWD_APPOINT, DefineUser.AGREE_MYCLASS_APPOINT,
						DefineUser.AGREE_GROUP_APPOINT, DefineUser.AGREE_CITY_APPOINT),
				cb);
	}

	// 删除成员
	public static boolean DeleteMember(int chatMode, UserInfo user, askCallBack cb) {
		return startEdit(chatMode, user, null, DELETE_MEMBER, deleteUserCommand(chatMode),
				deleteUserReply(chatMode), cb);
	}

	// 系统管理员创建群
	public static boolean newGroup(int chatMode, GroupInfo group, askCallBack cb) {
		return startEdit(chatMode, null, group, NEW_GROUP,
				pick(chatMode, DefineUser.ASK_FRIEND_ADDTYPE, DefineUser.ASK_DEPART_ADDTYPE,
						DefineUser.ASK_PARTY_ADDTYPE, DefineUser.ASK_CROWD_ADDTYPE,
						DefineUser.ASK_MYCLASS_ADDTYPE, DefineUser.ASK_GROUP_ADDTYPE,
						DefineUser.ASK_CITY_ADDTYPE),
				pick(chatMode, DefineUser.AGREE_FRIEND_ADDTYPE, DefineUser.AGREE_DEPART_ADDTYPE,
						DefineUser.AGREE_PARTY_ADDTYPE, DefineUser.AGREE_CROWD_ADDTYPE,
						DefineUser.AGREE_MYCLASS_ADDTYPE, DefineUser.AGREE_GROUP_ADDTYPE,
						DefineUser.AGREE_CITY_ADDTYPE),
				cb);
	}

	// 修改群资料(管理员), 服务器回应原命令
	public static boolean editGroup(int chatMode, GroupInfo group, askCallBack cb) {
		int cmd = pick(chatMode, 0, DefineUser.ADMIN_MOD_DEPART, DefineUser.ADMIN_MOD_PARTY,
				DefineUser.ADMIN_MOD_CROWD, DefineUser.ADMIN_MOD_CLASS, DefineUser.ADMIN_MOD_GROUP,
				DefineUser.ADMIN_MOD_CITY);
		return startEdit(chatMode, null, group, EDIT_GROUP, cmd, cmd, cb);
	}

	// 解散群
	public static boolean deleteGroup(int chatMode, GroupInfo group, askCallBack cb) {
		return startEdit(chatMode, null, group, DELETE_GROUP,
				pick(chatMode, DefineUser.ASK_FRIEND_DELETETYPE, DefineUser.ASK_DEPART_DELETETYPE,
						DefineUser.ASK_PARTY_DELETETYPE, DefineUser.ASK_CROWD_DELETETYPE,
						DefineUser.ASK_MYCLASS_DELETETYPE, DefineUser.ASK_GROUP_DELETETYPE,
						DefineUser.ASK_CITY_DELETETYPE),
				pick(chatMode, DefineUser.AGREE_FRIEND_DELETETYPE, DefineUser.AGREE_DEPART_DELETETYPE,
						DefineUser.AGREE_PARTY_DELETETYPE, DefineUser.AGREE_CROWD_DELETETYPE,
						DefineUser.AGREE_MYCLASS_DELETETYPE, DefineUser.AGREE_GROUP_DELETETYPE,
						DefineUser.AGREE_CITY_DELETETYPE),
				cb);
	}

	// 退出群: 把自己从群成员中删除
	public static boolean exitGroup(int chatMode, GroupInfo group, askCallBack cb) {
		group.userid = NetConfig.localUdpPort;
		return startEdit(chatMode, null, group, EXIT_GROUP, deleteUserCommand(chatMode),
				deleteUserReply(chatMode), cb);
	}

	private static int deleteUserCommand(int chatMode) {
		return pick(chatMode, DefineUser.ASK_FRIEND_DELETEUSER, DefineUser.ASK_DEPART_DELETEUSER,
				DefineUser.ASK_PARTY_DELETEUSER, DefineUser.ASK_CROWD_DELETEUSER,
				DefineUser.ASK_MYCLASS_DELETEUSER, DefineUser.ASK_GROUP_DELETEUSER,
				DefineUser.ASK_CITY_DELETEUSER);
	}

	private static int deleteUserReply(int chatMode) {
		return pick(chatMode, DefineUser.AGREE_FRIEND_DELETEUSER, DefineUser.AGREE_DEPART_DELETEUSER,
				DefineUser.AGREE_PARTY_DELETEUSER, DefineUser.AGREE_CROWD_DELETEUSER,
				DefineUser.AGREE_MYCLASS_DELETEUSER, DefineUser.AGREE_GROUP_DELETEUSER,
				DefineUser.AGREE_CITY_DELETEUSER);
	}

	// 服务器同意后修改本地列表
	private void applyResult(byte[] reply) {
		// 新群或新好友分类的ID由服务器分配, 在回应的4-7字节
		int newId = (reply[4] & 0xff) | (reply[5] & 0xff) << 8 | (reply[6] & 0xff) << 16 | (reply[7] & 0xff) << 24;
		switch (action) {
		case EDIT_FRIEND:
			EditResult.EditFriend(userInfo, command);
			break;
		case EDIT_FRIENDTYPE:
			if (command == DefineUser.ASK_FRIEND_ADDTYPE && newId > 0)
				groupInfo.groupid = newId;
			EditResult.EditFriendType(groupInfo, command);
			break;
		case EDIT_TYPENAME:
			EditResult.EditTypeName(chatMode, groupInfo);
			break;
		case NEW_MEMBER:
			EditResult.NewMember(chatMode, userInfo);
			break;
		case EDIT_MEMBERNAME:
			EditResult.EditMemberName(chatMode, userInfo);
			break;
		case EDIT_MEMBERPOWER:
			EditResult.EditMemberPower(chatMode, userInfo);
			break;
		case DELETE_MEMBER:
			EditResult.DeleteMember(chatMode, userInfo);
			break;
		case EDIT_GROUP:
			EditResult.EditTypeName(chatMode, groupInfo);
			break;
		case NEW_GROUP:
			if (newId > 0)
				groupInfo.groupid = newId;
			EditResult.NewGroup(chatMode, groupInfo);
			break;
		case DELETE_GROUP:
			EditResult.DeleteGroup(chatMode, groupInfo);
			break;
		case EXIT_GROUP:
			EditResult.ExitGroup(chatMode, groupInfo);
			break;
		}
	}

	private int readResponse() {
		byte[] buffer = new byte[256];
		if (!ServerRequest.receive(socket, buffer)) {
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return 0;
		}

		int code = (buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8);
		if (code < 20 || code > 5000 || code != expectedReply) {
			callback.onFailure(code, ServerRequest.failText(code));
			return 0;
		}

		// 列表由界面线程读出显示, 也在界面线程修改, 改完再回应
		final byte[] reply = buffer;
		FutureTask<Void> apply = new FutureTask<Void>(new Runnable() {
			public void run() {
				applyResult(reply);
			}
		}, null);
		new Handler(Looper.getMainLooper()).post(apply);
		try {
			apply.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.onSuccess(code, "服务器修改成功!");
		NetConfig.maxBufferSize += 100 + NetConfig.ackNumber;
		NetConfig.readBufferSize += 100 + NetConfig.ackNumber;
		return 1;
	}

	private int sendRequest() {
		byte[] packet;
		if (userInfo != null) {
			userInfo.msg = command;
			userInfo.recvid = userInfo.destid;
			packet = userInfo.ToByteArray();
		} else {
			groupInfo.msg = command;
			packet = groupInfo.ToByteArray();
		}
		if (!ServerRequest.seal(packet))
			return 0;
		host = NetConfig.loginToken;
		String error = ServerRequest.send(socket, host, port, packet);
		if (error == null)
			return 1;
		callback.onFailure(0, error);
		return 0;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		if (now - lastRunTime < 1000) {
			busy = false;
			callback.onFailure(0, "操作太频繁, 请稍后再试!");
			return;
		}
		lastRunTime = now;
		if (command <= 0) {
			callback.onFailure(100, "错误的命令");
			busy = false;
			return;
		}
		busy = true;
		socket = new Socket();
		if (sendRequest() == 1)
			readResponse();
		ServerRequest.close(socket);
		busy = false;
	}
}
