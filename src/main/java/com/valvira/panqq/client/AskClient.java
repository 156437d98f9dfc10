/*
 * Sends one request packet to a server on a background thread and turns the two-byte reply code
 * into a Chinese status text for a callback. The static Ask* methods check and set the shared busy
 * flag, build an AskClient with an askType, replyType, port and AskInfo.msg code, and start the
 * thread. run then limits requests to one per second, opens a socket, lets sendRequest write the
 * packet and, only if that succeeded, lets readResponse read and decode the reply. readResponse
 * chooses one of the Get*ReturnText lookups from replyType and askType. Along the way several
 * static NetConfig counters and flags are changed, so every instance shares that state with the
 * rest of the program.
 */
package com.valvira.panqq.client;

import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.DefineUser;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AskClient extends Thread {
	/**
	 * Shared by all instances. While true, every Ask* method returns false without starting a
	 * thread. The Ask* methods set it before start, and run clears it on the throttle exit and
	 * again after the socket is closed.
	 */
	private static boolean busy = false;
	/**
	 * Time in milliseconds of the last run that passed the one-second throttle. It starts at 0, so
	 * the first run passes. Rejected runs leave it unchanged.
	 */
	private static long lastRunTime = 0;

	/**
	 * Request payload. Each Ask* method writes its msg field before start, so ToByteArray in
	 * sendRequest serializes the code chosen there.
	 */
	private AskInfo askInfo = null;
	/**
	 * Read from NetConfig.loginToken when the instance is built and read again in sendRequest just
	 * before connecting, so a later change to loginToken is picked up.
	 */
	private String host = NetConfig.loginToken;
	/**
	 * Defaults to serverPortF. The Ask* methods replace it with the port chosen for the askType,
	 * except where askType is 2 in AskCreateGroup and AskApplyGroup.
	 */
	private int port = NetConfig.serverPortF;

	/**
	 * Receives onFailure or onSuccess from the worker thread, not from the caller's thread. The
	 * two guard returns in sendRequest and the unlisted error codes in readResponse return without
	 * calling it.
	 */
	private askCallBack callback = null;
	
	/**
	 * A new unconnected Socket is made by each run, so each instance sends and receives on one
	 * connection only.
	 */
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private int defaultPort = 1840;
	/**
	 * Selects the lookup inside readResponse for replyType 8, 9 and 10: 11 picks the city texts
	 * and 9 the group texts. Any other value picks the general table.
	 */
	private int askType = 7;
	/**
	 * Chooses the reply table in readResponse: 8 join, 9 apply, 10 create. The default of 7, and
	 * any other value, goes to getDefaultReturnText.
	 */
	private int replyType = 7;
	private int maxRetries = 5;
	
	/**
	 * Returns 1 only after the whole serialized packet has been written to a newly connected
	 * socket. It returns 0 when a guard rejects the packet or when connect or write throws; only
	 * the thrown cases report to the callback.
	 */
	private int sendRequest() {
		int ret = 0;
        
		// Serializes before the guards, because the level check reads the bytes.
		byte[] rqt = askInfo.ToByteArray();
		int txClass = askInfo.msg;
		
		// Both the port value and the token text must equal the values held in PacketCipher.
		// Otherwise nothing is sent, ret stays 0, and run skips readResponse.
		if (NetConfig.localUdpPort != PacketCipher.headerFlag
				|| !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
	        return ret;
		}
		
        // A packet whose computed level is above 6 is not sent. Levels 0 through 6 go on.
        if (PacketChecker.computeLevel(rqt) > 6) {
        	return ret;
        }
        
        // Applied to rqt only after both guards pass and before the write, so the bytes sent are
        // those left in rqt after this call.
        PacketCipher.packHeaderChecked(rqt);
        // Integer division. For example, with fileOffset 20 the value grows by (100 + 20) / 10 =
        // 12 for each packet that reaches this point, whether or not the connect that follows
        // succeeds.
        NetConfig.maxFileSize += (100 + NetConfig.fileOffset) / 10;
        
        // Reloads the host so the connect uses the current token value, not the one copied when
        // the instance was built.
        host = NetConfig.loginToken;

        try {
            // Waits up to 5000 ms for the connection. A timeout raises SocketTimeoutException,
            // which must be caught before IOException because it is a subclass; Java rejects the
            // reverse order.
            socket.connect(new InetSocketAddress(host, port), 5000);
            //通过套接字的输出流向服务器发送信息
            outputStream = socket.getOutputStream();
            outputStream.write(rqt);
            // Set only once write returns without throwing, which is what lets run go on to
            // readResponse.
            ret = 1;
        } catch(SocketTimeoutException e) {
            e.printStackTrace();
            callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
        } catch(UnknownHostException e) {
            e.printStackTrace();
            callback.onFailure(0, "不能连接到指定的服务器!");
        } catch(IOException e) {
            e.printStackTrace();
            callback.onFailure(0, "无法连接到指定的服务器!");
        }
        
        return ret;
	}

	/**
	 * Maps crowd, party and class creation reply codes to text, and returns an empty string for
	 * any other code. Java requires every case label to be a distinct constant, so no two of these
	 * DefineUser values may be equal. readResponse uses it for replyType 10 when askType is not 9.
	 */
	static public String GetCreateReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.CREATE_CROWD_REQUEST :
				s = "用户请求创建群";
				break;
			case DefineUser.CREATE_CROWD_CONFINE :
				s = "同意对方创建群";
				break;
			case DefineUser.CREATE_CROWD_CONFINEACK :
				s = "服务器响应同意创建群";
				break;
			case DefineUser.CREATE_CROWD_REFUSE :
				s = "拒绝对方创建群";
				break;
			case DefineUser.CREATE_CROWD_REFUSEACK :
				s = "服务器响应拒绝创建群";
				break;
			case DefineUser.CREATE_CROWD_NOFIND :
				s = "目标群不存在！";
				break;
			case DefineUser.CREATE_CROWD_SOMEONETOYOU :
				s = "某人请求创建群";
				break;
			case DefineUser.CREATE_CROWD_PERMIT :
				s = "成功创建群!";
				break;
			case DefineUser.CREATE_CROWD_FORBID :
				s = "系统不开放创建群!";
				break;
			case DefineUser.CREATE_CROWD_REPEAT :
				s = "重复创建群!";
				break;
			case DefineUser.CREATE_CROWD_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.CREATE_CROWD_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.CREATE_CROWD_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.CREATE_CROWD_ISONLINE :
				s = "负责审核的群主在线!";
				break;
			case DefineUser.CREATE_CROWD_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case DefineUser.CREATE_PARTY_REQUEST :
				s = "用户请求创建会议室";
				break;
			case DefineUser.CREATE_PARTY_PERMIT :
				s = "成功创建会议室!";
				break;
			case DefineUser.CREATE_PARTY_FORBID :
				s = "系统不开放创建会议室!";
				break;
			case DefineUser.CREATE_PARTY_REPEAT :
				s = "重复创建会议室!";
				break;
			case DefineUser.CREATE_PARTY_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.CREATE_PARTY_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.CREATE_PARTY_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.CREATE_PARTY_ISONLINE :
				s = "负责审核的群主在线!";
				break;
			case DefineUser.CREATE_PARTY_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case DefineUser.CREATE_PARTY_SOMEONETOYOU :
				s = "某人请求创建会议室";
				break;
			case DefineUser.CREATE_PARTY_CONFINE :
				s = "同意对方创建会议室";
				break;
			case DefineUser.CREATE_PARTY_CONFINEACK :
				s = "服务器响应同意创建会议室";
				break;
			case DefineUser.CREATE_PARTY_REFUSE :
				s = "拒绝对方创建会议室";
				break;
			case DefineUser.CREATE_PARTY_REFUSEACK :
				s = "服务器响应拒绝创建会议室";
				break;
			case DefineUser.CREATE_PARTY_NOFIND :
				s = "目标会议室不存在！";
				break;
			case DefineUser.CREATE_CLASS_REQUEST :
				s = "用户请求创建班";
				break;
			case DefineUser.CREATE_CLASS_PERMIT :
				s = "成功创建班!";
				break;
			case DefineUser.CREATE_CLASS_FORBID :
				s = "系统不开放创建班!";
				break;
			case DefineUser.CREATE_CLASS_REPEAT :
				s = "重复创建班!";
				break;
			case DefineUser.CREATE_CLASS_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.CREATE_CLASS_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.CREATE_CLASS_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.CREATE_CLASS_ISONLINE :
				s = "负责审核的班长在线!";
				break;
			case DefineUser.CREATE_CLASS_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的班长不在线。";
				break;
			case DefineUser.CREATE_CLASS_SOMEONETOYOU :
				s = "某人请求创建班";
				break;
			case DefineUser.CREATE_CLASS_CONFINE :
				s = "同意对方创建班";
				break;
			case DefineUser.CREATE_CLASS_CONFINEACK :
				s = "服务器响应同意创建班";
				break;
			case DefineUser.CREATE_CLASS_REFUSE :
				s = "拒绝对方创建班";
				break;
			case DefineUser.CREATE_CLASS_REFUSEACK :
				s = "服务器响应拒绝创建班";
				break;
			case DefineUser.CREATE_CLASS_NOFIND :
				s = "目标班不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * City apply reply texts, used by readResponse when replyType is 9 and askType is 11. Unknown
	 * codes give an empty string.
	 */
	static public String GetCityApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.APPLY_CITY_REQUEST :
				s = "用户申请干事";
				break;
			case DefineUser.APPLY_CITY_SOMEONETOYOU :
				s = "某人申请干事";
				break;
			case DefineUser.APPLY_CITY_CONFINE :
				s = "同意对方申请干事";
				break;
			case DefineUser.APPLY_CITY_CONFINEACK :
				s = "服务器响应同意申请干事";
				break;
			case DefineUser.APPLY_CITY_REFUSE :
				s = "拒绝对方申请干事";
				break;
			case DefineUser.APPLY_CITY_REFUSEACK :
				s = "服务器响应拒绝申请干事";
				break;
			case DefineUser.APPLY_CITY_PERMIT :
				s = "成功申请干事!";
				break;
			case DefineUser.APPLY_CITY_FORBID :
				s = "该群不开放申请干事!";
				break;
			case DefineUser.APPLY_CITY_REPEAT :
				s = "重复申请干事!";
				break;
			case DefineUser.APPLY_CITY_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.APPLY_CITY_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.APPLY_CITY_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.APPLY_CITY_ISONLINE :
				s = "负责审核的群主在线!";
				break;
			case DefineUser.APPLY_CITY_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case DefineUser.APPLY_CITY_NOFIND :
				s = "目标部门不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * City join reply texts, used by readResponse when replyType is 8 and askType is 11. Unknown
	 * codes give an empty string.
	 */
	static public String GetCityJoinReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.JOIN_CITY_REQUEST :
				s = "用户请求加入地域";
				break;
			case DefineUser.JOIN_CITY_SOMEONETOYOU :
				s = "某人请求加入地域";
				break;
			case DefineUser.JOIN_CITY_CONFINE :
				s = "同意对方加入地域";
				break;
			case DefineUser.JOIN_CITY_CONFINEACK :
				s = "服务器响应同意加入地域";
				break;
			case DefineUser.JOIN_CITY_REFUSE :
				s = "拒绝对方加入地域";
				break;
			case DefineUser.JOIN_CITY_REFUSEACK :
				s = "服务器响应拒绝加入地域";
				break;
			case DefineUser.JOIN_CITY_PERMIT :
				s = "成功加入地域!";
				break;
			case DefineUser.JOIN_CITY_FORBID :
				s = "该地域不开放主动加入!";
				break;
			case DefineUser.JOIN_CITY_REPEAT :
				s = "重复加入地域!";
				break;
			case DefineUser.JOIN_CITY_NOFIND :
				s = "目标地域不存在！";
				break;
			case DefineUser.JOIN_CITY_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.JOIN_CITY_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.JOIN_CITY_ISONLINE :
				s = "负责审核的主管在线!";
				break;
			case DefineUser.JOIN_CITY_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的主管不在线。";
				break;
			case DefineUser.JOIN_CITY_HACKER :
				s = "你是黑名单!";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * Depart apply reply texts. The same codes and texts also appear in GetApplyReturnText, which
	 * is the table readResponse uses for replyType 9. Unknown codes give an empty string.
	 */
	static public String GetDepartApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.APPLY_DEPART_REQUEST :
				s = "用户申请干事";
				break;
			case DefineUser.APPLY_DEPART_PERMIT :
				s = "成功申请干事!";
				break;
			case DefineUser.APPLY_DEPART_FORBID :
				s = "该群不开放申请干事!";
				break;
			case DefineUser.APPLY_DEPART_REPEAT :
				s = "重复申请干事!";
				break;
			case DefineUser.APPLY_DEPART_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.APPLY_DEPART_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.APPLY_DEPART_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.APPLY_DEPART_ISONLINE :
				s = "负责审核的群主在线!";
				break;
			case DefineUser.APPLY_DEPART_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case DefineUser.APPLY_DEPART_SOMEONETOYOU :
				s = "某人申请干事";
				break;
			case DefineUser.APPLY_DEPART_CONFINE :
				s = "同意对方申请干事";
				break;
			case DefineUser.APPLY_DEPART_CONFINEACK :
				s = "服务器响应同意申请干事";
				break;
			case DefineUser.APPLY_DEPART_REFUSE :
				s = "拒绝对方申请干事";
				break;
			case DefineUser.APPLY_DEPART_REFUSEACK :
				s = "服务器响应拒绝申请干事";
				break;
			case DefineUser.APPLY_DEPART_NOFIND :
				s = "目标部门不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * Group creation reply texts, used by readResponse when replyType is 10 and askType is 9.
	 * Unknown codes give an empty string.
	 */
	static public String GetGroupCreateReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.CREATE_GROUP_REQUEST :
				s = "用户请求创建俱乐部";
				break;
			case DefineUser.CREATE_GROUP_SOMEONETOYOU :
				s = "某人请求创建俱乐部";
				break;
			case DefineUser.CREATE_GROUP_CONFINE :
				s = "同意对方创建俱乐部";
				break;
			case DefineUser.CREATE_GROUP_CONFINEACK :
				s = "服务器响应同意创建俱乐部";
				break;
			case DefineUser.CREATE_GROUP_REFUSE :
				s = "拒绝对方创建俱乐部";
				break;
			case DefineUser.CREATE_GROUP_REFUSEACK :
				s = "服务器响应拒绝创建俱乐部";
				break;
			case DefineUser.CREATE_GROUP_PERMIT :
				s = "成功创建俱乐部!";
				break;
			case DefineUser.CREATE_GROUP_FORBID :
				s = "系统不开放创建俱乐部!";
				break;
			case DefineUser.CREATE_GROUP_REPEAT :
				s = "重复创建俱乐部!";
				break;
			case DefineUser.CREATE_GROUP_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.CREATE_GROUP_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.CREATE_GROUP_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.CREATE_GROUP_ISONLINE :
				s = "负责审核的班主在线!";
				break;
			case DefineUser.CREATE_GROUP_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的班主不在线。";
				break;
			case DefineUser.CREATE_GROUP_NOFIND :
				s = "目标俱乐部不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * Group apply reply texts, used by readResponse when replyType is 9 and askType is 9. Unknown
	 * codes give an empty string.
	 */
	static public String GetGroupApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.APPLY_GROUP_REQUEST :
				s = "用户申请部委";
				break;
			case DefineUser.APPLY_GROUP_SOMEONETOYOU :
				s = "某人申请部委";
				break;
			case DefineUser.APPLY_GROUP_CONFINE :
				s = "同意对方申请部委";
				break;
			case DefineUser.APPLY_GROUP_CONFINEACK :
				s = "服务器响应同意申请部委";
				break;
			case DefineUser.APPLY_GROUP_REFUSE :
				s = "拒绝对方申请部委";
				break;
			case DefineUser.APPLY_GROUP_REFUSEACK :
				s = "服务器响应拒绝申请部委";
				break;
			case DefineUser.APPLY_GROUP_PERMIT :
				s = "成功申请部委!";
				break;
			case DefineUser.APPLY_GROUP_FORBID :
				s = "该群不开放申请部委!";
				break;
			case DefineUser.APPLY_GROUP_REPEAT :
				s = "重复申请部委!";
				break;
			case DefineUser.APPLY_GROUP_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.APPLY_GROUP_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.APPLY_GROUP_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.APPLY_GROUP_ISONLINE :
				s = "负责审核的群主在线!";
				break;
			case DefineUser.APPLY_GROUP_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case DefineUser.APPLY_GROUP_NOFIND :
				s = "目标群不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * Group join reply texts, used by readResponse when replyType is 8 and askType is 9. Unknown
	 * codes give an empty string.
	 */
	static public String GetGroupJoinReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.JOIN_GROUP_REQUEST :
				s = "用户请求加入俱乐部";
				break;
			case DefineUser.JOIN_GROUP_SOMEONETOYOU :
				s = "某人请求加入俱乐部";
				break;
			case DefineUser.JOIN_GROUP_CONFINE :
				s = "同意对方加入俱乐部";
				break;
			case DefineUser.JOIN_GROUP_CONFINEACK :
				s = "服务器响应同意加入俱乐部";
				break;
			case DefineUser.JOIN_GROUP_REFUSE :
				s = "拒绝对方加入俱乐部";
				break;
			case DefineUser.JOIN_GROUP_REFUSEACK :
				s = "服务器响应拒绝加入俱乐部";
				break;
			case DefineUser.JOIN_GROUP_PERMIT :
				s = "成功加入俱乐部!";
				break;
			case DefineUser.JOIN_GROUP_FORBID :
				s = "该俱乐部不开放主动加入!";
				break;
			case DefineUser.JOIN_GROUP_REPEAT :
				s = "重复加入俱乐部!";
				break;
			case DefineUser.JOIN_GROUP_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.JOIN_GROUP_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.JOIN_GROUP_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.JOIN_GROUP_ISONLINE :
				s = "负责审核的俱乐部主在线!";
				break;
			case DefineUser.JOIN_GROUP_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的俱乐部主不在线。";
				break;
			case DefineUser.JOIN_GROUP_NOFIND :
				s = "目标俱乐部不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * Class apply reply texts. The same codes and texts also appear in GetApplyReturnText. Unknown
	 * codes give an empty string.
	 */
	static public String GetClassApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.APPLY_CLASS_REQUEST :
				s = "用户申请班委";
				break;
			case DefineUser.APPLY_CLASS_PERMIT :
				s = "成功申请班委!";
				break;
			case DefineUser.APPLY_CLASS_FORBID :
				s = "该群不开放申请班委!";
				break;
			case DefineUser.APPLY_CLASS_REPEAT :
				s = "重复申请班委!";
				break;
			case DefineUser.APPLY_CLASS_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.APPLY_CLASS_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.APPLY_CLASS_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.APPLY_CLASS_ISONLINE :
				s = "负责审核的班长在线!";
				break;
			case DefineUser.APPLY_CLASS_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case DefineUser.APPLY_CLASS_SOMEONETOYOU :
				s = "某人申请班委";
				break;
			case DefineUser.APPLY_CLASS_CONFINE :
				s = "同意对方申请班委";
				break;
			case DefineUser.APPLY_CLASS_CONFINEACK :
				s = "服务器响应同意申请班委";
				break;
			case DefineUser.APPLY_CLASS_REFUSE :
				s = "拒绝对方申请班委";
				break;
			case DefineUser.APPLY_CLASS_REFUSEACK :
				s = "服务器响应拒绝申请班委";
				break;
			case DefineUser.APPLY_CLASS_NOFIND :
				s = "目标群不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * Party join reply texts. getDefaultReturnText holds the same codes and texts, and that is the
	 * table readResponse uses for party joins.
	 */
	static public String GetPartyJoinReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case DefineUser.JOIN_PARTY_REQUEST :
				s = "用户请求加入会议室";
				break;
			case DefineUser.JOIN_PARTY_SOMEONETOYOU :
				s = "某人请求加入会议室";
				break;
			case DefineUser.JOIN_PARTY_PERMIT :
				s = "成功加入会议室!";
				break;
			case DefineUser.JOIN_PARTY_FORBID :
				s = "该会议室不开放主动加入!";
				break;
			case DefineUser.JOIN_PARTY_REPEAT :
				s = "重复加入会议室!";
				break;
			case DefineUser.JOIN_PARTY_HACKER :
				s = "你是黑名单!";
				break;
			case DefineUser.JOIN_PARTY_NEEDCHECK :
				s = "需要先申请后批准";
				break;
			case DefineUser.JOIN_PARTY_WAIT :
				s = "您的请求已经提交，请等待!";
				break;
			case DefineUser.JOIN_PARTY_ISONLINE :
				s = "负责审核的会议室主在线!";
				break;
			case DefineUser.JOIN_PARTY_ISOFFLINE :
				s = "您的请求已经提交。\n负责审核的会议室主不在线。";
				break;
			case DefineUser.JOIN_PARTY_CONFINE :
				s = "同意对方加入会议室";
				break;
			case DefineUser.JOIN_PARTY_CONFINEACK :
				s = "服务器响应同意加入会议室";
				break;
			case DefineUser.JOIN_PARTY_REFUSE :
				s = "拒绝对方加入会议室";
				break;
			case DefineUser.JOIN_PARTY_REFUSEACK :
				s = "服务器响应拒绝加入会议室";
				break;
			case DefineUser.JOIN_PARTY_NOFIND :
				s = "目标会议室不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}
	

    /**
     * Combined apply table for crowd, depart, party and class codes. It is the replyType 9 lookup
     * when askType is neither 11 nor 9. Party and class codes share the same texts. No party
     * not-found code is listed, so that code gives an empty string here.
     */
    static public String GetApplyReturnText(int replyNo) {
        String s = "" ;
        switch (replyNo) {
            case DefineUser.APPLY_CROWD_REQUEST :
                s = "用户申请群委";
                break;
            case DefineUser.APPLY_CROWD_PERMIT :
                s = "成功申请群委!";
                break;
            case DefineUser.APPLY_CROWD_FORBID :
                s = "该群不开放申请群委!";
                break;
            case DefineUser.APPLY_CROWD_REPEAT :
                s = "重复申请群委!";
                break;
            case DefineUser.APPLY_CROWD_HACKER :
                s = "你是黑名单!";
                break;
            case DefineUser.APPLY_CROWD_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.APPLY_CROWD_WAIT :
                s = "您的请求已经提交，请等待!";
                break;
            case DefineUser.APPLY_CROWD_ISONLINE :
                s = "负责审核的群主在线!";
                break;
            case DefineUser.APPLY_CROWD_ISOFFLINE :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case DefineUser.APPLY_CROWD_SOMEONETOYOU :
                s = "某人申请群委";
                break;
            case DefineUser.APPLY_CROWD_CONFINE :
                s = "同意对方申请群委";
                break;
            case DefineUser.APPLY_CROWD_CONFINEACK :
                s = "服务器响应同意申请群委";
                break;
            case DefineUser.APPLY_CROWD_REFUSE :
                s = "拒绝对方申请群委";
                break;
            case DefineUser.APPLY_CROWD_REFUSEACK :
                s = "服务器响应拒绝申请群委";
                break;
            case DefineUser.APPLY_CROWD_NOFIND :
                s = "目标群不存在！";
                break;
            case DefineUser.APPLY_DEPART_REQUEST :
                s = "用户申请干事";
                break;
            case DefineUser.APPLY_DEPART_PERMIT :
                s = "成功申请干事!";
                break;
            case DefineUser.APPLY_DEPART_FORBID :
                s = "该群不开放申请干事!";
                break;
            case DefineUser.APPLY_DEPART_REPEAT :
                s = "重复申请干事!";
                break;
            case DefineUser.APPLY_DEPART_HACKER :
                s = "你是黑名单!";
                break;
            case DefineUser.APPLY_DEPART_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.APPLY_DEPART_WAIT :
                s = "您的请求已经提交，请等待!";
                break;
            case DefineUser.APPLY_DEPART_ISONLINE :
                s = "负责审核的群主在线!";
                break;
            case DefineUser.APPLY_DEPART_ISOFFLINE :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case DefineUser.APPLY_DEPART_SOMEONETOYOU :
                s = "某人申请干事";
                break;
            case DefineUser.APPLY_DEPART_CONFINE :
                s = "同意对方申请干事";
                break;
            case DefineUser.APPLY_DEPART_CONFINEACK :
                s = "服务器响应同意申请干事";
                break;
            case DefineUser.APPLY_DEPART_REFUSE :
                s = "拒绝对方申请干事";
                break;
            case DefineUser.APPLY_DEPART_REFUSEACK :
                s = "服务器响应拒绝申请干事";
                break;
            case DefineUser.APPLY_DEPART_NOFIND :
                s = "目标部门不存在！";
                break;
            case DefineUser.APPLY_PARTY_REQUEST :
                s = "用户申请班委";
                break;
            case DefineUser.APPLY_PARTY_PERMIT :
                s = "成功申请班委!";
                break;
            case DefineUser.APPLY_PARTY_FORBID :
                s = "该群不开放申请班委!";
                break;
            case DefineUser.APPLY_PARTY_REPEAT :
                s = "重复申请班委!";
                break;
            case DefineUser.APPLY_PARTY_HACKER :
                s = "你是黑名单!";
                break;
            case DefineUser.APPLY_PARTY_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.APPLY_PARTY_WAIT :
                s = "您的请求已经提交，请等待!";
                break;
            case DefineUser.APPLY_PARTY_ISONLINE :
                s = "负责审核的班长在线!";
                break;
            case DefineUser.APPLY_PARTY_ISOFFLINE :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case DefineUser.APPLY_PARTY_SOMEONETOYOU :
                s = "某人申请班委";
                break;
            case DefineUser.APPLY_PARTY_CONFINE :
                s = "同意对方申请班委";
                break;
            case DefineUser.APPLY_PARTY_CONFINEACK :
                s = "服务器响应同意申请班委";
                break;
            case DefineUser.APPLY_PARTY_REFUSE :
                s = "拒绝对方申请班委";
                break;
            case DefineUser.APPLY_PARTY_REFUSEACK :
                s = "服务器响应拒绝申请班委";
                break;
            case DefineUser.APPLY_CLASS_REQUEST :
                s = "用户申请班委";
                break;
            case DefineUser.APPLY_CLASS_PERMIT :
                s = "成功申请班委!";
                break;
            case DefineUser.APPLY_CLASS_FORBID :
                s = "该群不开放申请班委!";
                break;
            case DefineUser.APPLY_CLASS_REPEAT :
                s = "重复申请班委!";
                break;
            case DefineUser.APPLY_CLASS_HACKER :
                s = "你是黑名单!";
                break;
            case DefineUser.APPLY_CLASS_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.APPLY_CLASS_WAIT :
                s = "您的请求已经提交，请等待!";
                break;
            case DefineUser.APPLY_CLASS_ISONLINE :
                s = "负责审核的班长在线!";
                break;
            case DefineUser.APPLY_CLASS_ISOFFLINE :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case DefineUser.APPLY_CLASS_SOMEONETOYOU :
                s = "某人申请班委";
                break;
            case DefineUser.APPLY_CLASS_CONFINE :
                s = "同意对方申请班委";
                break;
            case DefineUser.APPLY_CLASS_CONFINEACK :
                s = "服务器响应同意申请班委";
                break;
            case DefineUser.APPLY_CLASS_REFUSE :
                s = "拒绝对方申请班委";
                break;
            case DefineUser.APPLY_CLASS_REFUSEACK :
                s = "服务器响应拒绝申请班委";
                break;
            case DefineUser.APPLY_CLASS_NOFIND :
                s = "目标群不存在！";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * Starts a friend request. It returns false at once if another request holds busy. Otherwise
     * it sets msg to 2129, uses serverPortF and replyType 7, so the reply is decoded by
     * getDefaultReturnText. A true result means only that the thread was started, not that the
     * server accepted anything.
     */
    static public boolean AskAddFriend(AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = 2;
        ac1.askInfo = ai;
        ai.msg = 2129;
        ac1.port = NetConfig.serverPortF;
        ac1.callback = cb;
        ac1.replyType = 7;

        // The thread is started before the flag below is set, so run may already be executing when
        // fileRetryCount changes.
        ac1.start();

        // ORs bit 0x10000 into the shared counter. Repeated calls leave it set; nothing here
        // clears it.
        NetConfig.fileRetryCount |= (0x10000);

        ret = true;

        return ret;
    }
	
    /**
     * Join variant that leaves replyType at its default of 7, so every reply goes through
     * getDefaultReturnText whatever the askType. For example, askType 7 gives msg 1284 on
     * serverPortN.
     */
    static public boolean AskJoinGroup1(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        // askType 2 is handled outside the switch with msg 2065 on serverPortF. Any askType not
        // listed gets msg 0 on serverPortI, and the request is still sent.
        if (askType == 2) {
            ai.msg = 2065;
            ac1.port = NetConfig.serverPortF;
        } else {
            switch (askType) {
                case 11 :
                    ai.msg = 3588;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2308;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2564;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1284;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3076;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3844;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        // Same bit as AskJoinGroup, set before the thread starts.
        NetConfig.fileRetryCount |= (0x20000);

        ac1.callback = cb;

        ac1.start();

        ret = true;

        return ret;
    }

    /**
     * Join request whose reply is decoded as a join: replyType 8 makes readResponse use the city
     * table for askType 11, the group table for 9, and the general table for anything else. For
     * example, askType 11 sends msg 3591 on serverPortO, and a reply code is then looked up in
     * GetCityJoinReturnText.
     */
    static public boolean AskJoinGroup(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        // The askType-to-port table matches AskJoinGroup1's, but the msg codes differ, so the two
        // methods send different requests to the same ports.
        if (askType == 2) {
                ai.msg = 2065;
                ac1.port = NetConfig.serverPortF ;
            } else {
                    switch (askType) {
                        case 11:
                            ai.msg = 3591;
                            ac1.port = NetConfig.serverPortO;
                            break;
                        case 5:
                            ai.msg = 2311;
                            ac1.port = NetConfig.serverPortM;
                            break;
                        case 6:
                            ai.msg = 2567;
                            ac1.port = NetConfig.serverPortM;
                            break;
                        case 7:
                            ai.msg = 1287;
                            ac1.port = NetConfig.serverPortN;
                            break;
                        case 8:
                            ai.msg = 3079;
                            ac1.port = NetConfig.serverPortL;
                            break;
                        case 9:
                            ai.msg = 3847;
                            ac1.port = NetConfig.serverPortO;
                            break;
                        default:
                            ai.msg = 0;
                            ac1.port = NetConfig.serverPortI;
                            break;
                    }
                }
        // Sets 0x20000 before start, whereas AskAddFriend sets its bit after start.
        NetConfig.fileRetryCount |= (0x20000);

        ac1.callback = cb;

        ac1.replyType = 8;

        ac1.start();

        ret = true;

        return ret;
    }

    /**
     * Creation request using replyType 10. For askType 2 neither msg nor port is set here, so the
     * caller's msg value and the default serverPortF are used. Unlisted types fall back to msg 0
     * and serverPortI.
     */
    static public boolean AskCreateGroup(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType != 2) {
            switch (askType) {
                case 11 :
                    ai.msg = 3592;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2312;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2568;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1288;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3080;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3848;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        // Bit 0x80000 marks a create request in the shared counter.
        NetConfig.fileRetryCount |= (0x80000);

        ac1.callback = cb;

        ac1.replyType = 10;

        ac1.start();

        ret = true;

        return ret;
    }


    /**
     * Apply request using replyType 9, so askType 11 uses the city apply texts, 9 the group apply
     * texts, and other types the combined GetApplyReturnText. For askType 2 the caller's msg and
     * the default port are kept.
     */
    static public boolean AskApplyGroup(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType != 2) {
            switch (askType) {
                case 11 :
                    ai.msg = 3593;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2313;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2569;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1289;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3081;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3849;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        // AskApplyGroup and AskApplyGroup1 both set bit 0x40000.
        NetConfig.fileRetryCount |= (0x40000);

        ac1.callback = cb;

        ac1.replyType = 9;

        ac1.start();

        ret = true;

        return ret;
    }

    /**
     * Apply variant with its own msg codes. It leaves replyType at 7, so replies are decoded by
     * getDefaultReturnText and not by any apply table. For askType 2 the caller's msg and the
     * default port are kept.
     */
    static public boolean AskApplyGroup1(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType != 2) {
            switch (askType) {
                case 11 :
                    ai.msg = 3590;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2310;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2566;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1286;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3078;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3846;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        NetConfig.fileRetryCount |= (0x40000);

        ac1.callback = cb;

        ac1.start();

        ret = true;

        return ret;
    }

    /**
     * General lookup for friend, crowd, depart, class, party and group join codes, used for
     * replyType 7 and as the fallback for replyType 8. It is package-private, unlike the other
     * lookups. Unknown codes give an empty string.
     */
    static String getDefaultReturnText(int replyNo) {
        // This initial value is the result for the not-found cases below that only break, namely
        // the crowd, depart and class NOFIND codes. Every other known case overwrites it, and
        // default replaces it with an empty string.
        String s = "目标群不存在！" ;
        switch (replyNo) {
            // Three request codes share one label group and all give the same crowd text.
            case DefineUser.JOIN_CROWD_REQUEST :
            case DefineUser.JOIN_DEPART_REQUEST :
            case DefineUser.JOIN_CLASS_REQUEST :
                s = "用户请求加入群";
                break;
            case DefineUser.JOIN_CROWD_PERMIT :
                s = "成功加入群!";
                break;
            case DefineUser.JOIN_CROWD_FORBID :
                s = "该群不开放主动加入!";
                break;
            case DefineUser.JOIN_CROWD_REPEAT :
                s = "重复加入群!";
                break;
            case DefineUser.JOIN_CROWD_HACKER :
                s = "你是黑名单!";
                break;
            case DefineUser.JOIN_CROWD_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.JOIN_CROWD_WAIT :
                s = "您的请求已经提交，请等待!";
                break;
            case DefineUser.JOIN_CROWD_ISONLINE :
                s = "负责审核的群主在线!";
                break;
            case DefineUser.JOIN_CROWD_ISOFFLINE :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case DefineUser.JOIN_CROWD_SOMEONETOYOU :
                s = "某人请求加入群";
                break;
            case DefineUser.JOIN_CROWD_CONFINE :
                s = "同意对方加入群";
                break;
            case DefineUser.JOIN_CROWD_CONFINEACK :
                s = "服务器响应同意加入群";
                break;
            case DefineUser.JOIN_CROWD_REFUSE :
                s = "拒绝对方加入群";
                break;
            case DefineUser.JOIN_CROWD_REFUSEACK :
                s = "服务器响应拒绝加入群";
                break;
            case DefineUser.JOIN_CROWD_NOFIND :
                break;
            case DefineUser.ADD_FRIEND_REQUEST :
                s = "用户请求添加好友";
                break;
            case DefineUser.ADD_FRIEND_PERMIT :
                s = "成功添加好友!";
                break;
            case DefineUser.ADD_FRIEND_FORBID :
                s = "对方不允许被加为好友!";
                break;
            case DefineUser.ADD_FRIEND_REPEAT :
                s = "重复添加好友!";
                break;
            case DefineUser.ADD_FRIEND_HACKER :
                s = "你在黑名单中!";
                break;
            case DefineUser.ADD_FRIEND_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.ADD_FRIEND_WAIT :
                s = "添加好友请求已经提交，请等待!";
                break;
            case DefineUser.ADD_FRIEND_ISONLINE :
                s = "添加的好友在线!";
                break;
            case DefineUser.ADD_FRIEND_ISOFFLINE :
                s = "您的请求已经提交。\n添加的好友不在线。";
                break;
            case DefineUser.ADD_FRIEND_SOMEONETOYOU :
                s = "某人请求添加你为好友";
                break;
            case DefineUser.ADD_FRIEND_CONFINE :
                s = "同意对方添加为好友";
                break;
            case DefineUser.ADD_FRIEND_CONFINEACK :
                s = "服务器响应同意添加好友";
                break;
            case DefineUser.ADD_FRIEND_REFUSE :
                s = "拒绝对方添加好友";
                break;
            case DefineUser.ADD_FRIEND_REFUSEACK :
                s = "服务器响应拒绝添加好友";
                break;
            case DefineUser.JOIN_DEPART_PERMIT :
                s = "成功加入群!";
                break;
            case DefineUser.JOIN_DEPART_FORBID :
                s = "该群不开放主动加入!";
                break;
            case DefineUser.JOIN_DEPART_REPEAT :
                s = "重复加入群!";
                break;
            case DefineUser.JOIN_DEPART_NOFIND :
                break;
            case DefineUser.JOIN_DEPART_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.JOIN_DEPART_WAIT :
                s = "您的请求已经提交，请等待!";
                break;
            case DefineUser.JOIN_DEPART_ISONLINE :
                s = "负责审核的群主在线!";
                break;
            case DefineUser.JOIN_DEPART_ISOFFLINE :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case DefineUser.JOIN_DEPART_SOMEONETOYOU :
                s = "某人请求加入群";
                break;
            case DefineUser.JOIN_DEPART_CONFINE :
                s = "同意对方加入群";
                break;
            case DefineUser.JOIN_DEPART_CONFINEACK :
                s = "服务器响应同意加入群";
                break;
            case DefineUser.JOIN_DEPART_REFUSE :
                s = "拒绝对方加入群";
                break;
            case DefineUser.JOIN_DEPART_REFUSEACK :
                s = "服务器响应拒绝加入群";
                break;
            case DefineUser.JOIN_DEPART_HACKER :
                s = "你是黑名单!";
                break;
            case DefineUser.JOIN_PARTY_REQUEST :
                s = "用户请求加入会议室";
                break;
            case DefineUser.JOIN_PARTY_PERMIT :
                s = "成功加入会议室!";
                break;
            case DefineUser.JOIN_PARTY_FORBID :
                s = "该会议室不开放主动加入!";
                break;
            case DefineUser.JOIN_PARTY_REPEAT :
                s = "重复加入会议室!";
                break;
            case DefineUser.JOIN_PARTY_HACKER :
                s = "你是黑名单!";
                break;
            case DefineUser.JOIN_PARTY_NEEDCHECK :
                s = "需要先申请后批准";
                break;
            case DefineUser.JOIN_PARTY_WAIT :
                s = "您的请求已经提交，请等待!";
                break;
            case DefineUser.JOIN_PARTY_ISONLINE :
                s = "负责审核的会议室主在线!";
                break;
            case DefineUser.JOIN_PARTY_ISOFFLINE :
                s = "您的请求已经提交。\n负责审核的会议室主不在线。";
                break;
            case DefineUser.JOIN_PARTY_SOMEONETOYOU :
                s = "某人请求加入会议室";
                break;
            case DefineUser.JOIN_PARTY_CONFINE :
                s = "同意对方加入会议室";
                break;
            case DefineUser.JOIN_PARTY_CONFINEACK :
                s = "服务器响应同意加入会议室";
                break;
            case DefineUser.JOIN_PARTY_REFUSE :
                s = "拒绝对方加入会议室";
                break;
            case DefineUser.JOIN_PARTY_REFUSEACK :
                s = "服务器响应拒绝加入会议室";
                break;
            case DefineUser.JOIN_PARTY_NOFIND :
                s = "目标会议室不存在！";
                break;
            // Literal codes 3154 through 3161 sit in the same switch as the DefineUser constants.
            // Java refuses to compile if any of these numbers equals one of those constants.
            case 3154 :
                s = "成功加入群!";
                break;
            case 3155 :
                s = "该群不开放主动加入!";
                break;
            case 3156 :
                s = "重复加入群!";
                break;
            case 3157 :
                s = "你是黑名单!";
                break;
            case 3158 :
                s = "需要先申请后批准";
                break;
            case 3159 :
                s = "您的请求已经提交，请等待!";
                break;
            case 3160 :
                s = "负责审核的群主在线!";
                break;
            case 3161 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case DefineUser.JOIN_CLASS_SOMEONETOYOU :
                s = "某人请求加入群";
                break;
            case DefineUser.JOIN_CLASS_CONFINE :
                s = "同意对方加入群";
                break;
            case DefineUser.JOIN_CLASS_CONFINEACK :
                s = "服务器响应同意加入群";
                break;
            case DefineUser.JOIN_CLASS_REFUSE :
                s = "拒绝对方加入群";
                break;
            case DefineUser.JOIN_CLASS_REFUSEACK :
                s = "服务器响应拒绝加入群";
                break;
            case DefineUser.JOIN_CLASS_NOFIND :
                break;
            case DefineUser.JOIN_GROUP_REQUEST :
                s = "用户请求加入俱乐部";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * Always returns 1. It closes the socket only when one exists and is still open; a close
     * failure is printed and ignored. run calls it whether or not the send succeeded, so a socket
     * that never connected is closed too.
     */
    private int closeSocket() {
		int ret = 1;
        if (null != socket) {
            if (!socket.isClosed()) {
		    	try {
			    	  socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
		return ret;
	}

	/**
	 * Reads one reply with a single read of up to 256 bytes and decodes only its first two bytes.
	 * Returns 1 after onSuccess. Returns 0 after a read failure, an error code, or an unlisted
	 * out-of-range code.
	 */
	private int readResponse() {
		int ret = 0;
		// A new array is zero-filled, and the byte count returned by read is not checked. Any
		// position the read does not fill, including both code bytes if the stream ends at once,
		// stays 0.
		byte[] buf = new byte[256];
		try {
			// Limits the wait for the reply to 5000 ms. A timeout throws SocketTimeoutException,
			// which the IOException catch below handles.
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
			inputStream.read(buf);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return ret;
		}
        
		// reply code: first two bytes, little-endian unsigned
		int replyCode = ((buf[0] >= 0) ? buf[0] : buf[0] + 256) + (((buf[1] >= 0) ? buf[1] : buf[1] + 256) << 8);
		// Decoded codes lie in 0 to 65535, little-endian. For example, bytes 0x34 then 0x12 give
		// 52 + 18 * 256 = 4660. A negative byte such as -1 counts as 255. Codes below 20 or above
		// 5000 are errors. Only 1 to 17 produce onFailure; 0, 18, 19 and any code above 5000
		// return 0 with no callback.
		if (replyCode < 20 || replyCode > 5000) {
			switch (replyCode) {
			case 1:
				callback.onFailure(replyCode, "发送数据出错");
				break;
			case 2:
				callback.onFailure(replyCode, "服务器接受数据出错");
				break;
			case 3:
				callback.onFailure(replyCode, "服务器读数据出错");
				break;
			case 4:
				callback.onFailure(replyCode, "服务器写数据出错");
				break;
			case 5:
				callback.onFailure(replyCode, "无效ID");
				break;
			case 6:
				callback.onFailure(replyCode, "密码不对");
				break;
			case 7:
				callback.onFailure(replyCode, "无效类别");
				break;
			case 8:
				callback.onFailure(replyCode, "没发现");
				break;
			case 9:
				callback.onFailure(replyCode, "错误命令");
				break;
			case 10:
				callback.onFailure(replyCode, "服务器空间不够");
				break;
			case 11:
				callback.onFailure(replyCode, "该类别人数已经满");
				break;
			case 12:
				callback.onFailure(replyCode, "加入类别数已经达到限制");
				break;
			case 13:
				callback.onFailure(replyCode, "用户权限不够");
				break;
			case 14:
				callback.onFailure(replyCode, "身份没有通过验证");
				break;
			case 15:
				callback.onFailure(replyCode, "重复审核申请");
				break;
			case 16:
				callback.onFailure(replyCode, "重复提交申请");
				break;
			case 17:
				callback.onFailure(replyCode, "该项目锁定不允许修改");
				break;
			}
			return ret;
		}
		
		// Runs only for codes from 20 to 5000. Both counters grow by the same amount, for example
		// 105 each when ackNumber is 5.
		NetConfig.maxBufferSize += (100 + NetConfig.ackNumber);
		NetConfig.readBufferSize += (100 + NetConfig.ackNumber);
		
		String replyText;
		// replyType picks the family and askType refines it. For example, replyType 9 with askType
		// 11 uses GetCityApplyReturnText, while replyType 10 only distinguishes askType 9.
		switch (replyType) {
		case 8 :
			if (askType == 11) {
				replyText = GetCityJoinReturnText(replyCode);
			} else if (askType == 9) {
				replyText = GetGroupJoinReturnText(replyCode);
			} else {
				replyText = getDefaultReturnText(replyCode);
			}
			break;
		case 9 :
			if (askType == 11) {
				replyText = GetCityApplyReturnText(replyCode);
			} else if (askType == 9) {
				replyText = GetGroupApplyReturnText(replyCode);
			} else {
				replyText = GetApplyReturnText(replyCode);
			}
			break;
		case 10 :
			if (askType == 9) {
				replyText = GetGroupCreateReturnText(replyCode);
			} else {
				replyText = GetCreateReturnText(replyCode);
			}
			break;
		default:
			replyText = getDefaultReturnText(replyCode);
			break;
		}
		// Text may be empty when the chosen table lacks the code. The code is still passed, so
		// callers can fall back on it.
		callback.onSuccess(replyCode, replyText);
		return 1;
	}

	/**
	 * Worker-thread body. It throttles, connects and sends, reads only after a send returned 1,
	 * always closes the socket, and then clears busy so the next Ask* call is accepted.
	 */
	@Override
	public void run() {
		long currTime = System.currentTimeMillis();
		// ignore requests started less than a second after the previous one
		if (currTime - lastRunTime < 1000) {
			busy = false;
			callback.onFailure(0, "请求过于频繁, 请稍后再试!");
			return;
		}
		// Updated only for runs that pass the throttle, so refused runs do not push back the next
		// allowed time.
		lastRunTime = currTime;
		// busy is already true from the Ask* method; setting it again keeps it held for the
		// network part of the run.
		busy = true;
		socket = new Socket();
		
     	    int f = sendRequest();
     	    // A 0 from sendRequest covers both the guard exits and connection errors, and in
     	    // either case no read is attempted.
     	    if (1 == f) {
     	    		readResponse();
     	    }
        	
     	    // Runs on every path that gets past the throttle, so the socket is released even when
     	    // the send failed.
     	    closeSocket();
		// Cleared only after the socket is closed, so the next request cannot start while this
		// connection is still open.
		busy = false;
    }
  
}
