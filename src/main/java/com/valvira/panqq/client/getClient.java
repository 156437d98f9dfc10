package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.common.DefineUser;
import com.valvira.panqq.common.bean.TypeInfo;

import java.net.Socket;

/** Reads a member's or group's editable settings and ban state from the server; the caller parses the reply. */
public class getClient extends Thread {
	private static boolean isRunning = false;
	private static long lastRunTime = 0;

	private String serverAddress = NetConfig.loginToken;
	private int serverPort = NetConfig.serverPortI;

	private Socket socket;
	private getCallBack callback;

	private int command = 0;
	private int replyCommand = 0;
	private int userId = 10058;
	private int typeId = 10058;

	private static void setTypePort(getClient client, int chatMode) {
		switch (chatMode) {
		case 2:
			client.serverPort = NetConfig.serverPortF;
			break;
		case 5:
		case 6:
			client.serverPort = NetConfig.serverPortM;
			break;
		case 7:
			client.serverPort = NetConfig.serverPortN;
			break;
		case 8:
			client.serverPort = NetConfig.serverPortL;
			break;
		case 9:
		case 11:
			client.serverPort = NetConfig.serverPortO;
			break;
		default:
			client.serverPort = NetConfig.serverPortI;
			break;
		}
	}

	// 成员在某个列表里的资料, 回应由UserEditInfo(byte[])解析
	public static boolean GetEditUser(int chatMode, int userId, int typeId, getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getClient client = new getClient();
		client.userId = userId;
		client.typeId = typeId;
		switch (chatMode) {
		case 2:
			client.command = DefineUser.ASK_EDIT_FRIENDUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_FRIENDUSER;
			break;
		case 5:
			client.command = DefineUser.ASK_EDIT_DEPARTUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_DEPARTUSER;
			break;
		case 6:
			client.command = DefineUser.ASK_EDIT_PARTYUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_PARTYUSER;
			break;
		case 7:
			client.command = DefineUser.ASK_EDIT_CROWDUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_CROWDUSER;
			break;
		case 8:
			client.command = DefineUser.ASK_EDIT_CLASSUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_CLASSUSER;
			break;
		case 9:
			client.command = DefineUser.ASK_EDIT_GROUPUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_GROUPUSER;
			break;
		case 11:
			client.command = DefineUser.ASK_EDIT_CITYUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_CITYUSER;
			break;
		case 12:
			client.command = DefineUser.ASK_EDIT_SCHOOLUSER;
			client.replyCommand = DefineUser.REPLY_EDIT_SCHOOLUSER;
			break;
		default:
			client.command = 0;
			break;
		}
		setTypePort(client, chatMode);
		client.callback = callback;
		client.start();
		return true;
	}

	// 自己在某个群(分组)里的资料, 回应由GroupEditInfo(byte[])解析
	public static boolean GetEditType(int chatMode, int groupId, getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getClient client = new getClient();
		client.userId = NetConfig.localUdpPort;
		client.typeId = groupId;
		switch (chatMode) {
		case 5:
			client.command = DefineUser.ASK_EDIT_DEPARTTYPE;
			client.replyCommand = DefineUser.REPLY_EDIT_DEPARTTYPE;
			break;
		case 6:
			client.command = DefineUser.ASK_EDIT_PARTYTYPE;
			client.replyCommand = DefineUser.REPLY_EDIT_PARTYTYPE;
			break;
		case 7:
			client.command = DefineUser.ASK_EDIT_CROWDTYPE;
			client.replyCommand = DefineUser.REPLY_EDIT_CROWDTYPE;
			break;
		case 8:
			client.command = DefineUser.ASK_EDIT_CLASSTYPE;
			client.replyCommand = DefineUser.REPLY_EDIT_CLASSTYPE;
			break;
		case 9:
			client.command = DefineUser.ASK_EDIT_GROUPTYPE;
			client.replyCommand = DefineUser.REPLY_EDIT_GROUPTYPE;
			break;
		case 11:
			client.command = DefineUser.ASK_EDIT_CITYTYPE;
			client.replyCommand = DefineUser.REPLY_EDIT_CITYTYPE;
			break;
		case 12:
			client.command = DefineUser.ASK_EDIT_SCHOOLTYPE;
			client.replyCommand = DefineUser.REPLY_EDIT_SCHOOLTYPE;
			break;
		default:
			client.command = 0;
			break;
		}
		setTypePort(client, chatMode);
		client.callback = callback;
		client.start();
		return true;
	}

	// 管理员查看用户资料, 回应由UserAdminInfo(byte[])解析
	public static boolean GetAdminUser(int userId, int myId, getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getClient client = new getClient();
		client.userId = userId;
		client.typeId = myId;
		client.command = DefineUser.ASK_EDIT_ADMINUSER;
		client.replyCommand = DefineUser.REPLY_EDIT_ADMINUSER;
		client.serverPort = NetConfig.serverPortJ;
		client.callback = callback;
		client.start();
		return true;
	}

	// 成员的禁言状态, 参数与setClient.SetBannedMember相同; 回应4-5小时, 6-7类型, 8-11时间
	public static boolean GetBannedMember(int chatMode, int userId, int groupId, getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getClient client = new getClient();
		client.userId = userId;
		client.typeId = groupId;
		switch (chatMode) {
		case 5:
			client.command = DefineUser.ADMIN_BANGET_JOINDEPART;
			break;
		case 6:
			client.command = DefineUser.ADMIN_BANGET_JOINPARTY;
			break;
		case 7:
			client.command = DefineUser.ADMIN_BANGET_JOINCROWD;
			break;
		case 8:
			client.command = DefineUser.ADMIN_BANGET_JOINCLASS;
			break;
		case 9:
			client.command = DefineUser.ADMIN_BANGET_JOINGROUP;
			break;
		case 11:
			client.command = DefineUser.ADMIN_BANGET_JOINCITY;
			break;
		default:
			client.command = 0;
			break;
		}
		client.replyCommand = client.command;
		client.serverPort = NetConfig.serverPortJ;
		client.callback = callback;
		client.start();
		return true;
	}

	// 群的禁言状态, 参数与setClient.SetBannedType相同; 回应同上
	public static boolean GetBannedType(int chatMode, int groupId, getCallBack callback) {
		if (isRunning)
			return false;
		isRunning = true;
		getClient client = new getClient();
		client.userId = 10000;
		client.typeId = groupId;
		switch (chatMode) {
		case 5:
			client.command = DefineUser.ADMIN_BANGET_DEPARTTYPE;
			break;
		case 6:
			client.command = DefineUser.ADMIN_BANGET_PARTYTYPE;
			break;
		case 7:
			client.command = DefineUser.ADMIN_BANGET_CROWDTYPE;
			break;
		case 8:
			client.command = DefineUser.ADMIN_BANGET_CLASSTYPE;
			break;
		case 9:
			client.command = DefineUser.ADMIN_BANGET_GROUPTYPE;
			break;
		case 11:
			client.command = DefineUser.ADMIN_BANGET_CITYTYPE;
			break;
		default:
			client.command = 0;
			break;
		}
		client.replyCommand = client.command;
		client.serverPort = NetConfig.serverPortJ;
		client.callback = callback;
		client.start();
		return true;
	}

	private int readResponse() {
		byte[] buffer = new byte[2048];
		if (!ServerRequest.receive(socket, buffer)) {
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return 0;
		}

		int retData = (buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8);
		if (retData < 256 || retData > 4096) {
			callback.onFailure(retData, ServerRequest.failText(retData));
			return 0;
		}
		if (retData == replyCommand) {
			callback.onSuccess(retData, buffer);
		}
		return 1;
	}

	private int sendRequest() {
		byte[] packet = new TypeInfo(command, userId, typeId).ToByteArray();
		if (!ServerRequest.seal(packet))
			return 0;
		serverAddress = NetConfig.loginToken;
		String error = ServerRequest.send(socket, serverAddress, serverPort, packet);
		if (error == null)
			return 1;
		callback.onFailure(0, error);
		return 0;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		if (command > 0 && typeId > 0) {
			if (now - lastRunTime < 1000) {
				isRunning = false;
				callback.onFailure(0, "请求过于频繁, 请稍后再试!");
				return;
			}
			lastRunTime = now;
			isRunning = true;
			socket = new Socket();
			if (sendRequest() == 1)
				readResponse();
			ServerRequest.close(socket);
		} else {
			callback.onFailure(100, "错误的命令");
		}
		isRunning = false;
	}
}
