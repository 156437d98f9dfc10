/*
 * Runs one request–reply exchange with a server on a background thread per request. A static entry
 * point creates an instance, sets a target ID and command code, marks the shared busy flag and
 * starts the thread. run limits exchanges to one per second, then sendRequest builds and checks a
 * 16-byte header, connects and writes it. readResponse then reads a 16-byte reply header, matches
 * the reply code against the command sent, reads 76 bytes per record and hands the whole buffer to
 * the callback. The static busy flag and lastRunTime are shared by all instances, so calls made
 * while an exchange is pending return false.
 */
package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.client.callback.updataCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Each instance serves one exchange: a static entry point sets its fields before start, and run
 * reads them on the new thread.
 */
public class MemberClient extends Thread {

	private String serverHost;   //服务器地址
	private int serverPort;   //服务器端口
	private int command;      //命令
	private int lastCommand;  //最后一个命令
	private int targetId;     //目标ID
	private int subType;      //部分请求的子类型
	private updataCallBack callback;  //回调接口
	/**
	 * Number of records requested, sent as the header's flags field; 100 by default, 50 when set
	 * by updataMember.
	 */
	private int count;
	/**
	 * Created fresh in run for each exchange and closed by closeSocket at the end, whether or not
	 * the send succeeded.
	 */
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Start time of the last run that was let through; it is static, so the one-second spacing
	 * applies across all instances.
	 */
	private static long lastRunTime = 0;
	/**
	 * Set by each static entry point before starting a thread and cleared at the end of run,
	 * including the throttled path; a request made while it is true gets false and never reaches
	 * its callback.
	 */
	private static boolean busy = false;

	/***
	 * 构造函数
	 */
	public MemberClient() {
		// Host and port are read again from NetConfig in sendRequest just before connecting, so
		// these initial values are replaced.
		serverHost = NetConfig.loginToken;
		serverPort = NetConfig.serverPortE;
		command = 0x0730;
		lastCommand = 0;
		targetId = 10058;
		subType = 0;
		count = 100;
	}

	/***
	 * 关闭连接
	 * @return
	 */
	private int closeSocket() {
		if (socket != null) {
			if (!socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns 1 in every case; a close error is only printed.
		return 1;
	}

	/***
	 * 接受服务器返回内容
	 * @return
	 */
	private int readResponse() {
		//建立数据流
		try {
			// The header read and each body read wait at most five seconds; a timeout surfaces as
			// an IOException.
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		int i = 0, code;   //单字节数据
		byte[] header = new byte[16]; //头数据
		byte[] bytes = null; //数据内容
		//接受头数据
		try {
			i = inputStream.read(header);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//判断返回的命令
		if (header[0] < 0) {
			// Java bytes are signed, so adding 256 turns e.g. -1 into 255; header[0] is the low
			// byte of the reply code.
			i = header[0] + 256;
		} else {
			i = header[0];
		}
		// code = low + (high << 8): bytes 0x23, 0x07 give 0x0723. Codes outside 256..4096 are
		// treated as server error numbers and mapped to the messages below.
		code = i;
		//第二部分
		if (header[1] < 0) {
			i = header[1] + 256;
		} else {
			i = header[1];
		}
		//组合代码
		code = code + (i << 8);
		//小于256或大于4096为错误
		if (code < 256 || code > 4096) {
			// Every branch in this block reports through onFailure and returns 0; no body is read
			// for an error code.
			if (code == 5) {   //无效ID返回
				callback.onFailure(code, "无效ID!");
			} else if (code == 6) {  //密码错误返回
				callback.onFailure(code, "密码错误!");
			} else if (code == 7) {    //没有此类别
				callback.onFailure(code, "无效类别!");
			} else if (code == 9) {    //没有此命令
				callback.onFailure(code, "不支持的命令!");
			} else if (code == 13) { //权限不够
				callback.onFailure(code, "权限不够!");
			} else if (code == 14) {    //没有通过验证
				callback.onFailure(code, "没有通过验证!");
			} else if (code == 3) { //服务器数据库读错误
				callback.onFailure(code, "服务器数据库读错误");
			} else if (code == 2) {    //服务器接受错误
				callback.onFailure(code, "服务器接受错误");
			} else if (code == 8) { //没发现
				callback.onFailure(code, "没发现!");
			} else {
				callback.onFailure(code, "服务器返回命令不正确!");   //命令不对
			}
			return 0;
		} else {  //命令对
			// Each command sent expects one reply code, e.g. 0x0730 expects 0x0723. A lastCommand
			// with no pairing here, such as 0 or 0x0765, accepts any code from 256 to 4096.
			if (lastCommand == 0x0729 && code != 0x0722) {   //班级数据返回
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0730 && code != 0x0723) {  //群数据返回
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0728 && code != 0x0721) { //部门列表返回
				//命令为部门列表
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0731 && code != 0x0724) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0727 && code != 0x0720) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0733 && code != 0x0726) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0769 && code != 0x0768) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0750 && code != 0x0754) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0751 && code != 0x0755) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			}
		}
		// PacketHeader parses the same 16 bytes; its length field is taken as the record count.
		PacketHeader head = new PacketHeader(header);
		int lenth = head.length;      //条数
		//注意条数
		if (lenth <= 0 || lenth > 2000) {
			//条数错误
			callback.onFailure(0, "服务器返回条数不正确!");
			return 0;
		}
		// Each record takes 76 bytes after the 16-byte header: 3 records need 3×76+16 = 244 bytes,
		// and the 2000 limit caps this at 152016.
		lenth = lenth * 76;
		lenth = lenth + 16;   //总的要接收的长度
		int needLenth = lenth;    //总的要接收的长度
		// The array is 32 bytes longer than what is read; those bytes stay zero and are included
		// in what onSuccess receives.
		bytes = new byte[lenth + 32];
		for (int i1 = 0; i1 < 16; i1++) {
			bytes[i1] = header[i1];    //前16字节为头
		}
		i = 16;      //从数组16下标开始接收数据
		// read may return fewer bytes than asked, so the loop keeps reading from offset i until
		// needLenth bytes are in; -1 means the stream ended early.
		while (i < needLenth) {
			try {
				//读入数据
				int rb = inputStream.read(bytes, i, needLenth - i);
				if (rb < 0) {
					callback.onFailure(0, "无法接收到服务器返回的消息!");
					return 0;  //没有数据了
				}
				i += rb;     //偏移值
			} catch (IOException e) {
				e.printStackTrace();
				callback.onFailure(0, "无法接收到服务器返回的消息!");
				return 0;
			}
		}
		//这里由回调接口负责返回数据
		callback.onSuccess(code, bytes);   //返回数据
		// After each successful reply both NetConfig sizes grow by ackNumber + 100; nothing here
		// resets them.
		NetConfig.maxBufferSize = NetConfig.maxBufferSize + NetConfig.ackNumber + 100;
		NetConfig.readBufferSize = NetConfig.readBufferSize + NetConfig.ackNumber + 100;

		return 1;
	}

	/***
	 * 发送请求
	 * @return
	 */
	private int sendRequest() {
		//命令头
		SendHeadEx head = new SendHeadEx();
		// The command goes into protocolVersion and the ID into both sourceId and groupId;
		// localUdpPort fills both sequence and appId.
		head.protocolVersion = command;
		head.sequence = NetConfig.localUdpPort;
		head.appId = NetConfig.localUdpPort;
		head.sourceId = targetId;
		head.groupId = targetId;
		head.headerLength = 16;
		head.commandId = subType;
		head.flags = count;    //读取的数目
		// Stored before the checks below so readResponse can match the reply code against it.
		lastCommand = command;   //保存并记录命令
		byte[] sendData = head.toBytes();   //字节流
		// If this check or the level check below fails, 0 is returned without calling the
		// callback, so run only closes the socket and clears busy.
		if (NetConfig.localUdpPort != PacketCipher.headerFlag || !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
			//校验码错误
			return 0;
		}
		int num = PacketChecker.computeLevel(sendData);    //效验数据
		if (num > 6) {
			//效验数据错误
			return 0;
		}
		//发送命令
		PacketCipher.packHeaderChecked(sendData);

		// With fileOffset 900, maxFileSize grows by 100 on each send; fileRetryCount gets bit
		// 0x0100000 set.
		NetConfig.maxFileSize = NetConfig.maxFileSize + ((NetConfig.fileOffset + 100) / 10);
		NetConfig.fileRetryCount = NetConfig.fileRetryCount | 0x0100000;
		//服务器IP、端口
		serverHost = NetConfig.loginToken;   //当前接受信息的IP地址
		serverPort = NetConfig.serverPortE;
		try {
			//发出申请
			InetSocketAddress address = new InetSocketAddress(serverHost, serverPort);
			// The connect waits at most five seconds. The catch order matters:
			// SocketTimeoutException and UnknownHostException are both IOException subclasses and
			// would otherwise land in the last branch.
			socket.connect(address, 5000);
			outputStream = socket.getOutputStream();
			outputStream.write(sendData);   //发出请求
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
			return 0;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			callback.onFailure(0, "不能连接到指定的服务器!");
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			callback.onFailure(0, "无法连接到指定的服务器!");
			return 0;
		}
		return 1;   //数据发送成功
	}

	/***
	 * 获取自己的好友，部门自己列表
	 * @param aID
	 * @return
	 */
	public static boolean updataMyFriend(int aID, updataCallBack callback) {
		// Returns false while an exchange is pending; otherwise the request runs on the new thread
		// and its result arrives only through the callback.
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0750;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/***
	 * 获取自己的好友部门下的好友信息
	 * @param aID
	 * @return
	 */
	public static boolean updataDestFriend(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0751;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/***
	 * 获取城区信息
	 * @param aID
	 * @return
	 */
	public static boolean updataJoinCity(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0769;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/**
	 * Sends 0x0729, whose reply must be 0x0722.
	 */
	public static boolean updataJoinClass(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0729;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/***
	 * 获取某个部门信息
	 * @param aID
	 * @return
	 */
	public static boolean updataJoinDepart(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0728;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/**
	 * Sends 0x0730, whose reply must be 0x0723.
	 */
	public static boolean updataJoinCrowd(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0730;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/**
	 * Sends 0x0727, whose reply must be 0x0720.
	 */
	public static boolean updataJoinFriend(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0727;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/***
	 * 获取某个小组信息
	 * @param aID
	 * @return
	 */
	public static boolean updataJoinGroup(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0731;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/***
	 * 获取某个兴趣信息
	 * @param aID
	 * @return
	 */
	public static boolean updataJoinParty(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();
		member.targetId = aID;
		member.command = 0x0733;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/**
	 * Command 0x0765 has no expected reply code in readResponse, so any code from 256 to 4096 is
	 * accepted.
	 */
	public static boolean updataJoinSchool(int aID, updataCallBack callback) {
		if (busy) {
			return false;    //异步处理，如果有两个同时到的，只当一个返回
		}
		busy = true;    //异步时
		MemberClient member = new MemberClient();    //回调实例
		member.targetId = aID;
		member.command = 0x0765;
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

	/***
	 * 网络Run接口
	 */
	@Override
	public void run() {
		long start;
		start = System.currentTimeMillis();
		// A run starting under 1000 ms after the last allowed one fails through the callback and
		// leaves lastRunTime unchanged: with runs at 0, 600 and 1100 ms, only the second fails.
		if (start - lastRunTime < 1000) {
			//过于频繁
			busy = false;
			callback.onFailure(0, "请求过于频繁!");
			return;
		}
		lastRunTime = start;
		busy = true;    //设为繁忙
		socket = new Socket();    //客户服务器
		//发送数据
		int code = sendRequest();
		//判断返回指令数据
		if (code == 1) {
			readResponse();
		}
		closeSocket();   //关闭网络
		busy = false;   //设为空闲
	}

	/***
	 * 获取群成员信息
	 *
	 * @param type
	 * @param targetId
	 * @param cityId   根据情况给值
	 * @param callback
	 * @return
	 */
	public static boolean updataMember(int type, int targetId, int cityId, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MemberClient member = new MemberClient();
		member.targetId = targetId;
		// cityId below 20 is sent as subType 0: cityId 25 is sent as 25, but 19 is sent as 0.
		if (cityId >= 20) {
			member.subType = cityId;
		} else {
			member.subType = 0;
		}
		// A member query asks for 50 records instead of the default 100.
		member.count = 50;
		switch (type) {
			case 2:   //好友类别
				member.command = 0x0727;
				break;
			case 5:   //部门类别
				member.command = 0x0728;
				break;
			case 11:   //城区类别
				member.command = 0x0769;
				break;
			case 6:   //兴趣类别
				member.command = 0x0733;
				break;
			case 7:   //群类别
				member.command = 0x0730;
				break;
			case 14:   // ID对应的好友下面的
				member.command = 0x0751;
				break;
			case 15:   //分组对应的好友下面的
				member.command = 0x0750;
				break;
			case 8:   //班组类别
				member.command = 0x0729;
				break;
			case 9:   //小组类别
				member.command = 0x0731;
				break;
			// Unknown types send command 0; lastCommand 0 has no reply pairing, so readResponse
			// accepts any code from 256 to 4096.
			default:
				//错误
				member.command = 0;
		}
		member.callback = callback;    //加入回调接口
		member.start();   //发送数据
		return true;
	}

}
