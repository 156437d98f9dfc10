/*
 * Fetches the caller's category lists from the server with the same one-request-per-thread pattern
 * as MemberClient, but with its own command codes. Its static busy flag and lastRunTime belong to
 * this class, so requests here and in MemberClient do not block each other. A factory method
 * claims busy, sets the command and target, and starts the thread. run throttles and sends the
 * header through sendRequest; if that returns 1, readResponse checks the reply code and passes the
 * header plus 64-byte records to the callback.
 */
package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ByteUtils;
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

public class MyTypeClient extends Thread {
	private String serverHost;   //服务器地址
	private int serverPort;   //服务器端口
	private int command;      //命令
	private int lastCommand;  //最后一个命令
	private int targetId;     //目标ID
	private int subType;      //部分请求的子类型
	private updataCallBack callback;  //回调接口
	private int count;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Belongs to this class alone; MemberClient keeps its own copy.
	 */
	private static long lastRunTime = 0;
	private static boolean busy = false;

	/***
	 * 构造函数
	 */
	public MyTypeClient() {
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
		return 1;
	}

	/***
	 * 接受服务器返回内容
	 * @return
	 */
	private int readResponse() {
		//建立数据流
		try {
			inputStream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		int i = 0, code;   //单字节数据
		byte[] header = new byte[16]; //头数据
		byte[] bytes1;
		byte[] bytes = null; //数据内容
		//接受头数据
		try {
			// With the 5000 ms read timeout set in sendRequest, a timeout here is an IOException
			// that is only printed; header then stays zero, code becomes 0 and the generic
			// wrong-command failure follows.
			i = inputStream.read(header);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//判断返回的命令
		if (header[0] < 0) {
			// Unsigned low byte of the reply code; for example byte -1 becomes 255.
			i = header[0] + 256;
		} else {
			i = header[0];
		}
		code = i;
		//第二部分
		if (header[1] < 0) {
			i = header[1] + 256;
		} else {
			i = header[1];
		}
		//组合代码
		code = code + (i << 8);
		bytes1 = new byte[2];
		for (i = 0; i < 2; i++) {
			bytes1[i] = header[2 + i];   //长度
		}
		ByteUtils.readUint16LE(bytes1);  //长度
		//小于256或大于4096为错误
		if (code < 256 || code > 4096) {
			// Status codes below 256 or above 4096 are mapped to messages; there is no case for 9
			// here, so it gets the generic message.
			if (code == 5) {   //无效ID返回
				callback.onFailure(code, "无效ID!");
			} else if (code == 6) {  //密码错误返回
				callback.onFailure(code, "密码错误!");
			} else if (code == 7) {    //没有此类别
				callback.onFailure(code, "无效类别!");
			} else if (code == 13) { //权限不够
				callback.onFailure(code, "权限不够!");
			} else if (code == 14) {    //没有通过验证
				callback.onFailure(code, "没有通过验证!");
			} else if (code == 3) { //服务器数据库读错误
				callback.onFailure(code, "服务器数据库读错误");
			} else if (code == 2) {    //服务器接受错误
				callback.onFailure(code, "服务器接受错误");
			} else if (code == 8) {   //没发现
				callback.onFailure(code, "没发现!");
			} else {
				callback.onFailure(code, "服务器返回命令不正确!");    //命令不对
			}
			return 0;
		} else {  //命令对
			// Each category command expects its own reply, for example 0x0744 expects 0x0737;
			// 0x0767 from updataSchool has no pair and passes on the range check alone.
			if (lastCommand == 0x0743 && code != 0x0736) {   //班级类别
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0744 && code != 0x0737) {  //群数据返回
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0742 && code != 0x0735) { //部门列表返回
				//命令为部门列表
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0745 && code != 0x0738) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0741 && code != 0x0734) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0747 && code != 0x0740) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			} else if (lastCommand == 0x0761 && code != 0x0760) {
				callback.onFailure(code, "服务器返回命令不正确!");
				return 0;
			}
		}
		// The header's length is read as a record count limited to 1..1000; outside that range the
		// method returns 0 without calling the callback.
		PacketHeader head = new PacketHeader(header);
		int lenth = head.length;      //条数
		//注意条数
		if (lenth <= 0 || lenth > 1000) {
			//条数错误
			return 0;
		}
		// Records are 64 bytes each: 3 records give 3 × 64 + 16 = 208 bytes to read, in a 240-byte
		// buffer.
		lenth = lenth * 64;
		lenth = lenth + 16;   //总的要接收的长度
		int needLenth = lenth;    //总的要接收的长度
		bytes = new byte[lenth + 32];
		for (int i1 = 0; i1 < 16; i1++) {
			bytes[i1] = header[i1];    //前16字节为头
		}
		i = 16;      //从数组16下标开始接收数据
		// Reads continue until needLenth bytes have arrived; end of stream ends the loop and the
		// bytes received so far still go to onSuccess, while a read timeout or other IOException
		// reports failure.
		while (i < needLenth) {
			try {
				//读入数据
				int rb = inputStream.read(bytes, i, needLenth - i);
				if (rb < 0) {
					break;  //没有数据了
				}
				i += rb;     //偏移值
			} catch (IOException e) {
				e.printStackTrace();
				callback.onFailure(0, "无法接收到服务器返回的消息!");
				return 0;
			}
		}
		//这里由回调接口负责返回数据
		callback.onSuccess(code, bytes);   //回调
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
		head.protocolVersion = command;
		head.sequence = NetConfig.localUdpPort;
		head.appId = NetConfig.localUdpPort;
		// targetId is sent as both sourceId and groupId.
		head.groupId = head.sourceId = targetId;
		head.headerLength = 16;
		head.commandId = subType;
		head.flags = count;    //读取的数目
		lastCommand = command;   //保存并记录命令
		byte[] sendData = head.toBytes();   //字节流
		// Same precondition as MemberClient: NetConfig's port and token must match PacketCipher's,
		// otherwise 0 is returned before connecting and without a callback.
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

		NetConfig.maxFileSize = NetConfig.maxFileSize + ((NetConfig.fileOffset + 100) / 10);
		NetConfig.fileRetryCount = NetConfig.fileRetryCount | 0x0200000;
		//服务器IP、端口
		serverHost = NetConfig.loginToken;   //当前接受信息的IP地址
		serverPort = NetConfig.serverPortE;
		try {
			//发出申请
			InetSocketAddress address = new InetSocketAddress(serverHost, serverPort);
			socket.connect(address, 5000);
			// Reads on this socket time out after 5000 ms, so a silent server becomes an
			// IOException in readResponse.
			socket.setSoTimeout(5000);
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
	 * 获取自己的类别信息
	 *
	 * @param type     //要类别
	 * @param targetId
	 * @param cityId   根据情况给值
	 * @param callback
	 * @return
	 */
	public static boolean updataMyType(int type, int targetId, int cityId, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = targetId;
		// cityId is sent as subType only from 20 up; smaller values send 0.
		if (cityId >= 20) {
			member.subType = cityId;
		} else {
			member.subType = 0;
		}
		member.count = 50;
		// Type numbers follow the same scheme as MemberClient.updataMember but map to category
		// commands; types 14, 15 and unknown values send command 0.
		switch (type) {
			case 2:   //好友类别
				member.command = 0x0741;
				break;
			case 5:   //部门
				member.command = 0x0742;
				break;
			case 11:   //城区
				member.command = 0x0761;
				break;
			case 6:   //兴趣类别
				member.command = 0x0747;
				break;
			case 7:   //群类别
				member.command = 0x0744;
				break;
			case 8:   //班级类别
				member.command = 0x0743;
				break;
			case 9:   //小组类别
				member.command = 0x0745;   //小组
				break;
			default:
				//错误
				member.command = 0;    //无效命令
		}
		member.callback = callback;
		member.start();
		return true;
	}

	/***
	 * 获取我自己好友列表的类别
	 * @param aID
	 * @return
	 */
	public static boolean updataFriendType(int aID, updataCallBack callback) {
		// Returns false without starting anything while another request of this class is pending.
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0741;
		member.callback = callback;
		member.start();
		return true;
	}

	public static boolean updataDepartType(int aID, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0742;
		member.callback = callback;
		member.start();
		return true;
	}

	/***
	 *  //获取我自己班级的列表的类别
	 * @param aID
	 * @return
	 */
	public static boolean updataMyClass(int aID, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0743;
		member.callback = callback;
		member.start();
		return true;
	}

	public static boolean updataMyCrowd(int aID, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0744;
		member.callback = callback;
		member.start();
		return true;
	}

	public static boolean updataMyGroup(int aID, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0745;
		member.callback = callback;
		member.start();
		return true;
	}

	public static boolean updataMyParty(int aID, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0747;
		member.callback = callback;
		member.start();
		return true;
	}

	public static boolean updataCityType(int aID, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0761;
		member.callback = callback;
		member.start();
		return true;
	}

	/**
	 * Command 0x0767 has no reply pair in readResponse.
	 */
	public static boolean updataSchool(int aID, updataCallBack callback) {
		if (busy) {
			return false;
		}
		busy = true;
		//初始化
		MyTypeClient member = new MyTypeClient();
		member.targetId = aID;
		member.command = 0x0767;
		member.callback = callback;
		member.start();
		return true;
	}

	/***
	 * 网络Run接口
	 */
	@Override
	public void run() {
		long start;
		start = System.currentTimeMillis();
		// Same 1000 ms throttle as MemberClient, measured against this class's own lastRunTime.
		if (start - lastRunTime < 1000) {
			//过于频繁
			busy = false;
			callback.onFailure(0, "请求过于频繁!");
			return;
		}
		lastRunTime = start;
		busy = true;    //设为繁忙
		// sendRequest connects this socket, and it is closed below on every path.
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

}
