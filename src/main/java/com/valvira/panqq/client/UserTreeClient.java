/*
 * Fetches one contact or group list from the server on a worker thread and stores it in static
 * fields of GloableParams. A static factory picks the list type and its four command numbers, then
 * starts the thread; run calls updateUserList, which opens the socket through connect, calls
 * syncGroupMembers only when connect returns 1539, and then sends the disconnect packet on both
 * paths. syncGroupMembers first asks for the group or category list, then fetches either one flat
 * member list (types 2, 5, 11) or one member list per group found. Each reply is a 16-byte header
 * whose length field holds an item count, followed by fixed-size records read into a buffer sized
 * from that count. The static updating flag makes every factory except updataMyType refuse to
 * start while a fetch is running.
 */
package com.valvira.panqq.client;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.ListPacketParser;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

public class UserTreeClient extends Thread {
	
	// 控制防止多次抓取一个内容,只允许抓取一种
	private static boolean updating = false;
	/**
	 * Receives onSuccess(1, null) after the group list is stored, onSuccess(2, null) after each
	 * member list, and onFailure when the server reports no data.
	 */
	private updataCallBack callback;
	
	/**
	 * Both are read once, when the instance is created, so later changes to NetConfig do not
	 * affect a client that already exists.
	 */
	private String host = NetConfig.loginToken;
	private int port = NetConfig.serverPortB;
	/**
	 * A new Socket is made in updateUserList just before connect, so each run uses its own
	 * connection.
	 */
	private Socket socket;
	
	private OutputStream outputStream;
	private InputStream inputStream;
	// 列表类型: 2.Friends 5.DepartMents 6.MyPartys 7.MyCrowds 8.MyClasss 9.MyGroups 11.CityMates 12.学校
	private int updateType = 7;
	// 请求、列表、应答命令号
	private int requestCommand = 0x0744;
	/**
	 * The list, reply and ack numbers keep these defaults unless a factory overwrites them.
	 * updataSchool, and updataMyType with type 7, leave listCommand and ackCommand at these
	 * values.
	 */
	private int listCommand = 0x0730;
	private int replyCommand = 0x0737;
	private int ackCommand = 0x0723;
	private int requestId = 10058;
	
	/**
	 * Set only by receiveGroups for types 6 to 9. syncGroupMembers clears it first, so an old list
	 * is never walked again.
	 */
	private List<EMGroup> groups = null;

	/**
	 * 发送 Disconnect 命令并关闭连接.
	 * 
	 * @return 1 正常, -1 写入失败
	 */
	private int sendDisconnect() {
		// The header is packed before the stream check, so it is built even when there is nothing
		// to send it on. A null outputStream means connect failed before it got the stream, and
		// the method returns -1 without closing the socket. updateUserList ignores the return
		// value.
		byte[] bytes = buildHeader(0x0602);
		PacketCipher.packHeaderChecked(bytes);

		if (outputStream == null) {
			return -1;// 连接未建立
		}
		try {
			outputStream.write(bytes);
			outputStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			return -1;// 写入的时候发生异常
		}
		if(this.socket != null && !this.socket.isClosed())
		{
			try {
				this.socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 1;// 写入正常
	}

	/**
	 * 同步群成员
	 */
	private void syncGroupMembers() {
		// For type 12, receiveGroups stores nothing, so groups stays null and the method returns
		// at the null check.
		this.groups = null;
		int ret = receiveGroups();
		if (ret <= 0) {
			return;
		}

		if ((this.updateType == 2) || (this.updateType == 5)
				|| (this.updateType == 11)) { // 2:好友列表 5:我的院系
			receiveDepartMembers();
			return;
		} else if (this.groups == null) { // 班级，群，兴趣群
			return;
		}
		for (EMGroup group : this.groups) {
			// Requests run one after another on the same socket. The first failure (-1) stops the
			// loop, and groups after it keep their old members.
			ret = receiveMembers(group.Id);
			if (ret < 0) {
				break;
			}
		}
	}

	/**
	 * Returns 0 when the NetConfig and PacketCipher gate does not match or computeLevel is above
	 * 6, -1 on any socket error, and otherwise a value built from the first two reply bytes. Only
	 * 1539 counts as success.
	 */
	private int connect() {

		byte[] bytes = buildHeader(0x0601);

		if (NetConfig.localUdpPort == PacketCipher.headerFlag) {
			if (NetConfig.loginToken.equals(PacketCipher.cacheText)) {
				int size = PacketChecker.computeLevel(bytes);
				if (size > 6)
					return 0;
				try {
					PacketCipher.packHeaderChecked(bytes);
					// These NetConfig counters change before the connect attempt, so they change
					// even if it fails. Example: fileOffset 20 gives offset 120, which adds 12 to
					// maxFileSize; the OR sets bit 4 of fileRetryCount.
					int offset = NetConfig.fileOffset + 100;
					NetConfig.maxFileSize += (offset / 10);
					NetConfig.fileRetryCount |= 0x10;

					InetSocketAddress address = new InetSocketAddress(host, port);
					// Waits at most 10 seconds to connect. Without setTcpNoDelay, the small
					// request packets could be held back and sent together.
					this.socket.connect(address, 10000);
					this.socket.setTcpNoDelay(true);
					this.socket.setKeepAlive(true);
					this.outputStream = this.socket.getOutputStream();
					this.outputStream.write(bytes);
					this.outputStream.flush();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					return -1; // 写入的时候发生异常
				} catch (InterruptedIOException e) {
					e.printStackTrace();
					return -1; // 近似Timeout(虽然未必)
				} catch (UnknownHostException e) {
					e.printStackTrace();
					return -1; // 近似Timeout(虽然未必)
				} catch (IOException e1) {
					e1.printStackTrace();
					return -1; // 写入的时候发生异常
				}

				byte[] buffer = new byte[8];
				try {
					// The 5-second timeout stays on the socket, so every later read in the list
					// methods fails with an IOException after 5 seconds of silence.
					this.socket.setSoTimeout(5000);
					this.inputStream = this.socket.getInputStream();
					this.inputStream.read(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;// 读取的时候发生异常
				}

				int headerFlag = buffer[0];
				int headerReserved = buffer[1];
				// Bytes are signed, so any value above 127 makes the result negative. Example:
				// bytes 3 and 6 give 3 + 6 * 256 = 1539. Bytes 91 and 2 are mapped to 1539 as
				// well.
				int headerVersion = headerFlag + 256 * headerReserved; 
				if ((headerFlag == 91) && (headerReserved == 2))
					headerVersion = 1539; // 0x0603 表示连接成功
				return headerVersion;

			}
		}
		return 0;
	}

	private int receiveDepartMembers() {
		// The request id is always 1 here, unlike receiveMembers, which sends a group id.
		byte[] bytes = buildRequest(this.listCommand, 1);
		PacketCipher.packHeaderChecked(bytes);

		try {
			this.outputStream.write(bytes);
			this.outputStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			return -1;
		}

		byte[] head = new byte[16];
		int readCount = 0;

		try {
			readCount = this.inputStream.read(head);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		if (readCount < 0) {
			return -1;
		}
		if (readCount < 16) {
			return -1;
		}
		PacketHeader header = new PacketHeader(head);
		int commandId = header.command;
		int itemCount = header.length;
		// Records are 76 bytes each. Example: 10 items give maxLength 776 and a buffer of 793
		// bytes; the loop below reads until 777 bytes are in hand.
		int maxLength = (itemCount) * 76 + 16;

		if ((itemCount <= 0) || (itemCount > 1000)) {
			return -1;
		}
		int totalLength = maxLength + 16 + 1;

		bytes = new byte[totalLength];
		System.arraycopy(head, 0, bytes, 0, 16);

		// On an unexpected command, one read drains what it can into the buffer, and the method
		// fails without parsing.
		if (commandId != this.ackCommand) {
			try {
				this.inputStream.read(bytes);
			} catch (IOException e2) {
			}
			return -1;
		}
		int cbch = 16;//已经接收的字节数(含包头)
		int emptyReadCount = 0;
		while (true) {
			if (cbch >= maxLength + 1)
				break;
			try {
				readCount = this.inputStream.read(bytes, cbch,
						maxLength + 1 - cbch);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			if (readCount < 0) {
				break;
			}
			// Reads go on until the target count, end of stream, or the fourth zero-length read in
			// a row. Any data received resets the zero-read count.
			if (readCount == 0) {
				if (emptyReadCount >= 3) {
					break;
				}
				emptyReadCount++;
			}

			if (readCount > 0) {
				emptyReadCount = 0;
			}
			cbch += readCount;
		}

		SearMemberList parser = new SearMemberList(bytes);
		List<DepartMent> memberList;
		// Types other than 2, 5 and 11 skip storing but still report success. A null parse returns
		// 0, and syncGroupMembers ignores that value.
		switch (this.updateType) {
		case 2:
			List<Friend> list = parser.getFriendList();
			if (list == null) {
				return 0;
			}
			GloableParams.Friends = list;
			break;
		case 5:
		case 11:
			memberList = parser.getDepartMents();
			if (memberList == null) {
				return 0;
			}
			if (this.updateType == 5)
				GloableParams.DepartMents = memberList;
			else {
				GloableParams.CityMates = memberList;
			}
			break;
		}
		this.callback.onSuccess(2, null);
		return 1;
	}

	/**
	 * Returns 1 after the member list is attached to the group whose Id matches partyId, and -1 on
	 * socket errors, a bad header, or a null parse.
	 */
	private int receiveMembers(int partyId) {
		byte[] bytes = buildRequest(this.listCommand, partyId);

		PacketCipher.packHeaderChecked(bytes);

		try {
			this.outputStream.write(bytes);
			this.outputStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			return -1;
		}

		byte[] head = new byte[16];
		int readCount = 0;

		try {
			readCount = this.inputStream.read(head);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		if (readCount < 0) {
			return -1;
		}
		if (readCount < 16) {
			return -1;
		}

		PacketHeader header = new PacketHeader(head);
		int commandId = header.command;
		int itemCount = header.length;

		if ((itemCount <= 0) || (itemCount > 2000 + 100)) {
			return -1;
		}

		// Unlike receiveDepartMembers, the body offset starts at 0 and is written after the
		// header. Example: 10 items give bodyLength 760 and a 792-byte buffer; reads stop once 761
		// body bytes, up to index 777, are in.
		int bodyLength = itemCount * 76;
		int maxLength = 32 + bodyLength;
		bytes = new byte[maxLength];

		System.arraycopy(head, 0, bytes, 0, 16);
		if (commandId != this.ackCommand) {
			try {
				this.inputStream.read(bytes);
			} catch (IOException e2) {
			}
			return -1;
		}
		int emptyReadCount = 0;
		int cbch = 0;
		try {
			// 包体写在16字节包头之后
			for (; cbch < bodyLength + 1; cbch += readCount) {
				readCount = this.inputStream.read(bytes, cbch + 16, bodyLength + 1
						- cbch);
				if (readCount < 0) {
					break;
				}
				if (readCount == 0) {
					if (emptyReadCount >= 3) {
						break;
					}
					emptyReadCount++;
				}

				if (readCount > 0)
					emptyReadCount = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		SearMemberList parser = new SearMemberList(bytes);
		List<Member> memberList = parser.getMemberList();
		if (memberList == null) {
			return -1;
		}
		Iterator<EMGroup> memberEx2;
		EMGroup memberEx;
		switch (this.updateType) {

		// Only the first group with a matching Id gets the list. If no group matches, the list is
		// dropped but success is still reported.
		case 6:
			memberEx2 = GloableParams.MyPartys.iterator();
			while (memberEx2.hasNext()) {
				memberEx = memberEx2.next();
				if (partyId == memberEx.Id) {
					memberEx.members = memberList;
					break;
				}
			}
			break;
		case 7:
			memberEx2 = GloableParams.MyCrowds.iterator();
			while (memberEx2.hasNext()) {
				memberEx = memberEx2.next();
				if (partyId == memberEx.Id) {
					memberEx.members = memberList;
					break;
				}
			}
			break;
		case 8:
			memberEx2 = GloableParams.MyClasss.iterator();
			while (memberEx2.hasNext()) {
				memberEx = memberEx2.next();
				if (partyId == memberEx.Id) {
					memberEx.members = memberList;
					break;
				}
			}
			break;
		case 9:
			memberEx2 = GloableParams.MyGroups.iterator();
			while (memberEx2.hasNext()) {
				memberEx = memberEx2.next();
				if (partyId == memberEx.Id) {
					memberEx.members = memberList;
					break;
				}
			}
			break;

		}
		this.callback.onSuccess(2, null);
		return 1;
	}

	/**
	 * Sends the request with no target id and stores the parsed list in the GloableParams field
	 * for updateType. Returns 1 on success, 0 on a null parse, and -1 on errors or an empty
	 * result.
	 */
	private int receiveGroups() {
		byte[] bytes = buildHeader(this.requestCommand);

		PacketCipher.packHeaderChecked(bytes);

		try {
			this.outputStream.write(bytes);
			this.outputStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			return -1;
		}

		byte[] head = new byte[16];
		int readCount = 0;
		try {
			readCount = this.inputStream.read(head);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		if (readCount < 0) {
			return -1;
		}
		if (readCount < 16) {
			return -1;
		}
		PacketHeader header = new PacketHeader(head);
		int commandId = header.command;
		int itemCount = header.length;

		// Command 8 or a zero count is reported through the callback. A negative count or one
		// above 200 only shows a toast.
		if ((commandId == 8) || (itemCount == 0)) {
			this.callback.onFailure(commandId, "没有搜索到相应数据!");
			return -1;
		}
		if ((itemCount <= 0) || (itemCount > 200)) {
			// Toast needs a Looper on the calling thread, so a helper thread prepares one. Nothing
			// quits that looper, so the helper keeps running in Looper.loop.
			new Thread() {

				public void run() {
					super.run();
					Looper.prepare();
					try {
						Toast.makeText(BaseApplication.getInstance(),
								"没有查找到相关记录！", 1).show();
					} catch (Exception e) {
					}
					Looper.loop();
				}
			}.start();
			return -1;
		}
		// Records here are 64 bytes. Example: 5 items give maxLength 336 and a 352-byte buffer.
		int maxLength = 16 + itemCount * 64;

		bytes = new byte[maxLength + 16];
		System.arraycopy(head, 0, bytes, 0, 16);

		if (commandId != this.replyCommand) {
			try {
				this.inputStream.read(bytes);
			} catch (IOException e2) {
			}
			return -1;
		}

		int cbch = 16;
		int emptyReadCount = 0;
		try {
			for (; cbch < maxLength; cbch += readCount) {
				readCount = this.inputStream.read(bytes, cbch, maxLength
						+ 1 - cbch);

				if (readCount < 0) {
					break;
				}
				if (readCount == 0) {
					if (emptyReadCount >= 3) {
						break;
					}
					emptyReadCount++;
				}

				if (readCount > 0)
					emptyReadCount = 0;
			}
			// One more read of up to maxLength + 1 - cbch bytes follows the loop. If it times out
			// or fails, the whole call returns -1 even though the list was read.
			this.inputStream.read(bytes, cbch, maxLength + 1 - cbch);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		ListPacketParser parser = new ListPacketParser(bytes);
		List<Depart> departs = null;
		List<EMGroup> emGroups = null;
		// Type 12 and any other type match no case, so nothing is stored, but onSuccess(1, null)
		// is still sent.
		switch (this.updateType) {
		case 6:
			emGroups = parser.getGroups();
			if (emGroups == null) {
				return 0;
			}
			GloableParams.MyPartys = emGroups;
			this.groups = emGroups;
			break;
		case 7:
			emGroups = parser.getGroups();
			if (emGroups == null) {
				return 0;
			}
			GloableParams.MyCrowds = emGroups;
			this.groups = emGroups;
			break;
		case 8:
			emGroups = parser.getGroups();
			if (emGroups == null) {
				return 0;
			}
			GloableParams.MyClasss = emGroups;
			this.groups = emGroups;
			break;
		case 9:
			emGroups = parser.getGroups();
			if (emGroups == null) {
				return 0;
			}
			GloableParams.MyGroups = emGroups;
			this.groups = emGroups;
			break;
		case 2:
			List<FriendType> list = parser.getFriendTypes();
			if (list == null) {
				return 0;
			}
			GloableParams.FriendTypes = list;
			break;
		case 5:
		case 11:
			// 5:我的院系 11:学校里的人
			departs = parser.getDeparts();
			if (departs == null)
				return 0;
			if (this.updateType == 5)
				GloableParams.Departs = departs;
			else
				GloableParams.Citys = departs;
			break;
		}
		
		this.callback.onSuccess(1, null);
		return 1;
	}

	/**
	 * protocolVersion and commandId both get the command number. sequence, sourceId, appId and
	 * groupId all get NetConfig.localUdpPort.
	 */
	public byte[] buildHeader(int commandId) {

		SendHeadEx header = new SendHeadEx();
		header.protocolVersion = commandId;
		header.headerLength = 16;
		header.sequence = NetConfig.localUdpPort;
		header.sourceId = NetConfig.localUdpPort;
		header.appId = NetConfig.localUdpPort;
		header.groupId = NetConfig.localUdpPort;
		header.clientType = NetConfig.sessionId;
		header.commandId = commandId;
		header.flags = 100;

		return header.toBytes();
	}

	/**
	 * Same as buildHeader, except that sourceId and groupId get the target id, so the server knows
	 * which group or list to send.
	 */
	public byte[] buildRequest(int commandId, int requestId) {
		SendHeadEx header = new SendHeadEx();
		header.protocolVersion = commandId;
		header.headerLength = 16;
		header.appId = NetConfig.localUdpPort;
		header.groupId = requestId;
		header.sequence = NetConfig.localUdpPort;
		header.sourceId = requestId;
		header.clientType = NetConfig.sessionId;
		header.commandId = commandId;

		header.flags = 100;
		return header.toBytes();
	}

	/**
	 * The not-logged-in path returns before any socket is made and leaves updating set. A value of
	 * 10000 or less for localUdpPort counts as not logged in.
	 */
	private int updateUserList(int type) {
		updating = true;

		if ((TextUtils.isEmpty(NetConfig.loginToken))
				|| (NetConfig.localUdpPort <= 10000)) {
			new Thread() {

				public void run() {
					super.run();
					Looper.prepare();
					try {
						Toast.makeText(BaseApplication.getInstance(),
								"你还没有登录服务器！", 1).show();
					} catch (Exception e) {
					}
					Looper.loop();
				}
			}.start();
			return type;
		}

		this.socket = new Socket();
		int result = connect();
		if (result != 1539) {
			new Thread() {

				public void run() {
					super.run();
					Looper.prepare();
					try {
						Toast.makeText(
								BaseApplication.getInstance(),
								"openSocket()失败:" + result,
								1).show();
					} catch (Exception e) {
					}
					Looper.loop();
				}
			}.start();
		} else {
			syncGroupMembers();
		}

		// Runs on success and failure alike. It closes the socket only when connect got as far as
		// opening the output stream.
		sendDisconnect();
		updating = false;
		if (result == 1539) {
			// Example: ackNumber 5 adds 105 to both maxBufferSize and readBufferSize, on success
			// only.
			int increment = NetConfig.ackNumber + 100;
			NetConfig.maxBufferSize += increment;
			NetConfig.readBufferSize += increment;

			if(this.socket != null && !this.socket.isClosed())
			{
				try {
					this.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The broadcast carries the list type under Chat_Type, so receivers can tell which
			// GloableParams list changed.
			Intent intent = new Intent(
					BaseApplication.getInstance().getUpdataUserBroadcastAction());
			intent.putExtra("Chat_Type", this.updateType);
			BaseApplication.getInstance().sendBroadcast(intent);

			updating = false;
			return type;
		} else {
			return 0;
		}
	}

	/**
	 * Checks the static flag and then sets it; the check and the set are not one atomic step. Each
	 * updata factory except updataMyType returns false while a fetch is running.
	 */
	public static boolean updataFriend(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 2;
		client.requestCommand = 0x0741;
		client.listCommand = 0x0750;
		client.replyCommand = 0x0734;
		client.ackCommand = 0x0754;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;
	}

	public static boolean updataDepart(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 5;
		client.requestCommand = 0x0742;
		client.listCommand = 0x0748;
		client.replyCommand = 0x0735;
		client.ackCommand = 0x0752;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;

	}

	public static boolean updataCity(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 11;
		client.requestCommand = 0x0761;
		client.listCommand = 0x0749;
		client.replyCommand = 0x0760;
		client.ackCommand = 0x0753;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;

	}

	public static boolean updataMyClass(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 8;
		client.requestCommand = 0x0743;
		client.listCommand = 0x0729;
		client.replyCommand = 0x0736;
		client.ackCommand = 0x0722;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;

	}

	/**
	 * Type 12 has no case in the receive methods, so this fetch stores nothing and ends after the
	 * group request.
	 */
	public static boolean updataSchool(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 12;
		client.requestCommand = 0x0767;
		client.replyCommand = 0x0766;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;
	}

	public static boolean updataMyCrowd(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 7;
		client.requestCommand = 0x0744;
		client.listCommand = 0x0730;
		client.replyCommand = 0x0737;
		client.ackCommand = 0x0723;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;
	}

	public static boolean updataMyParty(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 6;
		client.requestCommand = 0x0747;
		client.listCommand = 0x0733;
		client.replyCommand = 0x0740;
		client.ackCommand = 0x0726;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;
	}

	public static boolean updataMyGroup(int requestId, updataCallBack callback) {
		if (updating)
			return false;
		updating = true;
		UserTreeClient client = new UserTreeClient();
		client.updateType = 9;
		client.requestCommand = 0x0745;
		client.listCommand = 0x0731;
		client.replyCommand = 0x0738;
		client.ackCommand = 0x0724;
		client.requestId = requestId;
		client.callback = callback;
		client.start();
		return true;
	}

	/**
	 * Does not read or set updating, so it can run alongside another fetch. Type 7 and unknown
	 * types keep the default list, reply and ack numbers; unknown types send request command 0.
	 */
	public static boolean updataMyType(int type, int userId, int partyId,
			updataCallBack callback) {
		UserTreeClient client = new UserTreeClient();
		client.requestId = userId;
		client.updateType = type;
		int requestCommand;
		switch (type) {
		case 2:
			requestCommand = 0x0741;
			client.listCommand = 0x0750;
			client.replyCommand = 0x0734;
			client.ackCommand = 0x0754;
			break;
		case 5:
			requestCommand = 0x0742;
			client.listCommand = 0x0748;
			client.replyCommand = 0x0735;
			client.ackCommand = 0x0752;
			break;
		case 11:
			requestCommand = 0x0761;
			client.listCommand = 0x0749;
			client.replyCommand = 0x0760;
			client.ackCommand = 0x0753;
			break;
		case 6:
			requestCommand = 0x0747;
			client.listCommand = 0x0733;
			client.replyCommand = 0x0740;
			client.ackCommand = 0x0726;
			break;
		case 8:
			requestCommand = 0x0743;
			client.listCommand = 0x0729;
			client.replyCommand = 0x0736;
			client.ackCommand = 0x0722;
			break;
		case 9:
			requestCommand = 0x0745;
			client.listCommand = 0x0731;
			client.replyCommand = 0x0738;
			client.ackCommand = 0x0724;
			break;
		case 7:
			requestCommand = 0x0744;
			break;
		default:
			requestCommand = 0;
		}

		client.requestCommand = requestCommand;
		client.callback = callback;
		client.start();
		return true;
	}

	/**
	 * The return value of updateUserList is discarded; results reach callers only through the
	 * callback, GloableParams and the broadcast.
	 */
	@Override
	public void run() {
		updateUserList(this.updateType);
	}
}
