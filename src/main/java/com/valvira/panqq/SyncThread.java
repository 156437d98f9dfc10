/*
 * Downloads the signed-in user's contact and group lists, plus caption text, over one TCP
 * connection on a background thread. run() passes a one-shot gate on NetConfig.udpRetryCount and
 * then logs in through connect(). It calls loadAll(), which runs the list loaders in a fixed order
 * according to bits in flags, then logout(). The list loaders send a request from buildPacket(),
 * read a 32-byte reply header and then a payload split into two sections, and store the parsed
 * lists in static GloableParams fields. Each finished step sends a broadcast whose "Chat_Type"
 * extra identifies what changed. A Handler finally starts ChatFetchThread one second after the
 * sync ends.
 */
package com.valvira.panqq;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valvira.panqq.client.SendHeadEx;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.DefineUser;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SyncThread extends Thread {
	/**
	 * Host name handed to InetSocketAddress in connect(), read from NetConfig when the thread
	 * object is built.
	 */
	private String host = NetConfig.loginToken;
	/**
	 * Server port used together with host in connect().
	 */
	private int port = NetConfig.serverPortB;
	/**
	 * Copy of NetConfig.lastActiveTime taken by startSync(). loadAll() compares it with the live
	 * value before every step and stops once they differ, so a newer session ends this sync. A
	 * thread built without startSync() keeps 0 here.
	 */
	private long stage = 0;
	/**
	 * Copy of NetConfig.localUdpPort taken by startSync(); loadAll() checks it alongside stage.
	 */
	private int substage = 0;
	/**
	 * Bit mask of list categories to request. run() recomputes it before loadAll() reads it, so
	 * the value it holds at that point comes from the NetConfig masks combined with collegeFlag.
	 */
	private int flags = NetConfig.bitMaskA;
	/**
	 * Each of these masks is tested in loadAll() as (flags & mask) == mask, so a step runs only
	 * when every bit of its mask is set.
	 */
	private int friendFlag = 0x0001; // 1
	private int departFlag = 0x0002; // 2
	/**
	 * Spans seven bits (0x400, 0x200, 0x100, 0x40, 0x20, 0x4, 0x2), unlike the single-bit masks
	 * around it. run() ORs it into flags, so departFlag (0x2), cityFlag (0x20), myGroupFlag (0x40)
	 * and captionFlag (0x100) also test true afterwards. groupFlag, crowdFlag, partyFlag and
	 * friendFlag depend only on the NetConfig masks.
	 */
	private int collegeFlag = 0x0766; // 1894
	/**
	 * Its bit 0x8 is not part of collegeFlag, so loadGroups() runs only when the NetConfig masks
	 * supply it.
	 */
	private int groupFlag = 0x0008; // 8
	private int crowdFlag = 0x0010; // 16
	private int cityFlag = 0x0020; // 32
	private int myGroupFlag = 0x0040; // 64
	private int partyFlag = 0x0080; // 128
	private int captionFlag = 0x0100; // 256
	/**
	 * Created in run() and connected in connect(). Every loader and logout() reuse this one
	 * connection, so connect() must succeed before any of them is called.
	 */
	private Socket socket;
	/**
	 * Assigned in connect() after the socket connects; each request method writes its packet here.
	 */
	private OutputStream output;
	/**
	 * Assigned in connect() when the login reply is awaited; all reply parsing reads from this
	 * stream.
	 */
	private InputStream input;

	/**
	 * Runs one complete sync: gate, login, the requested loads, logout, then a broadcast with
	 * Chat_Type 0 and the delayed start of ChatFetchThread.
	 */
	@Override
	public void run() {
		// Holds connect()'s result: 1539 means logged in, 0 means a precondition check refused, -1
		// means an I/O failure, 1 means an unexpected reply.
		int status = -1;
		// Proceeds only while the shared counter equals 1. Raising it to 2 makes any later run()
		// return at once, and nothing in this class lowers it again.
		if (NetConfig.udpRetryCount == 1) {
			NetConfig.udpRetryCount++;
		} else {
			return;
		}
		flags = NetConfig.bitMaskA;
		// Example: with bitMaskA & bitMaskC equal to 0x0011, flags becomes 0x0011 | 0x0766 =
		// 0x0777. That sets the friend, depart, college, crowd, city, myGroup and caption bits but
		// not groupFlag 0x8 or partyFlag 0x80.
		flags = (flags & NetConfig.bitMaskC) | collegeFlag;

		// A fresh unconnected socket each run; connect() binds it to host and port.
		socket = new Socket();
		// 连接服务器
		status = connect();
		// Any other result skips loading, logout and the final broadcasts.
		if (status != 1539) {
			return;
		}
		// loadAll() returns early on -1, timeouts or a session change; logout() is still called
		// afterwards.
		loadAll();
		// logout() already closes the socket and broadcasts Chat_Type 99. The close below covers
		// the case where logout()'s write failed and it returned before closing.
		logout();
		// 关闭连接
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Chat_Type 0 goes out after logout's 99, once every requested step has been attempted.
		Intent intent = new Intent(BaseApplication.getInstance().getUpdataUserBroadcastAction());
		intent.putExtra("Chat_Type", 0);
		BaseApplication.getInstance().sendBroadcast(intent);
		// Delivered on the Looper that handler was bound to when this object was constructed, one
		// second from now.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Snapshots NetConfig.lastActiveTime and localUdpPort into stage and substage, so loadAll()
	 * can tell whether the session that started this sync is still current. The call always
	 * returns true, whether or not run() later passes its gate.
	 */
	public static boolean startSync(int flags) {
		SyncThread sync = new SyncThread();
		sync.flags = flags;
		sync.stage = NetConfig.lastActiveTime;
		sync.substage = NetConfig.localUdpPort;
		sync.start();

		return true;
	}

	// 退出服务器
	private int logout() {
		// Sends request 1538 without waiting for a reply, closes the socket and broadcasts
		// Chat_Type 99. It returns 1, or -1 when the write throws, in which case the socket stays
		// open for run() to close.
		int ret = 0;

		byte bytes[] = buildPacket(1538);
		// Called for its effect on the packet before sending; its return value is not used, and
		// the same array is written next.
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 关闭连接
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance().getUpdataUserBroadcastAction());
		intent.putExtra("Chat_Type", 99);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;
		return ret;
	}

	// 登录服务器
	private int connect() {
		// Logs in by building request 1537, checking two preconditions, connecting and reading the
		// first reply bytes. Returns 1539 on the expected reply, 1 on any other reply, 0 when a
		// precondition refuses, and -1 on an I/O error.
		int ret;
		// 构造数据包
		byte[] bytes = buildPacket(1537);

		// Both GloableParams values must match the PacketCipher values, otherwise the login stops
		// with 0 before any network traffic.
		if (!(GloableParams.m_szUserId == PacketCipher.headerFlag && GloableParams.m_szServerIp
				.equals(PacketCipher.cacheText))) {
			return 0;
		}

		// A computeLevel result above 6 for the built packet also stops the login with 0.
		if (PacketChecker.computeLevel(bytes) > 6)
			return 0;

		// check bytes
		PacketCipher.packHeaderChecked(bytes);

		// 登录服务器
		try {
			// Waits at most 10000 ms for the TCP connect. After that a SocketTimeoutException is
			// reported as -1 like the other I/O failures.
			InetSocketAddress address = new InetSocketAddress(host, port);
			socket.connect(address, 10000);
			// TCP_NODELAY sends each small request packet at once, and keep-alive probes the
			// otherwise idle connection between steps.
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			output = socket.getOutputStream();
			// 向服务器发送命令
			output.write(bytes);
			output.flush();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return -1;
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			return -1;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 等待服务器响应
		byte[] cbBuffer = new byte[8];

		// A single read of up to 8 bytes. Only the first two bytes are examined, so if just one
		// byte arrives, cbBuffer[1] stays 0 and the result is 1.
		try {
			input = socket.getInputStream();
			input.read(cbBuffer);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 命令处理
		if (cbBuffer[0] == 0x03 && cbBuffer[1] == 0x06) {
			// 1539 is the value run() treats as a successful login.
			ret = 1539;
		} else {
			ret = 1;
		}

		return ret;
	}

	// 加载好友
	private int loadFriends() {
		// Requests the friend list with 1569, waits up to 8 s for a 32-byte reply header and reads
		// the payload. It parses two sections into FriendTypes and Friends, replaces the
		// GloableParams lists and broadcasts Chat_Type 2. Returns 1 on success, -1 on a failed
		// write or end of stream while reading the header, and 0 for any rejected, oversized or
		// timed-out reply.
		int ret = 0;
		// 构造数据包
		byte[] bytes = buildPacket(1569);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		// rcvdLen counts bytes placed in cbBuffer so far; recvLen is the result of the latest
		// read.
		int rcvdLen = 0;
		int recvLen = 0;
		// Up to five reads in a row may return nothing before the loop gives up; any read that
		// returns data resets the count.
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		// A stream read may return fewer bytes than asked for, so the 32-byte header is built up
		// over as many reads as needed.
		while (rcvdLen < 32) {
			// get information
			try {
				// Reads only the bytes still missing, so the header is never read past its 32
				// bytes.
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				// An IOException is treated like an empty read and uses up one of the five tries
				// instead of ending the method.
				recvLen = 0;
			}

			// -1 means the server closed the stream. Returning -1 makes loadAll() skip every later
			// step.
			if (recvLen < 0) {
				return -1;
			}

			// Example: five reads in a row returning 0 take nTry from 5 down to 0, and the loop
			// breaks with a short header.
			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;
			// Once at least two bytes have arrived, the reply code is checked at once, so a wrong
			// or 1234 reply ends the wait early.
			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_FRIEND:
						break;
					default:
						return 0;
					}
				}
			}
			// The 8000 ms limit is checked only after a read returns. No read timeout is set on
			// this socket, so a read that blocks is not cut off by it.
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		// Checked again after the loop, because a break on the retry limit can leave a partial
		// header that the in-loop check never saw.
		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_FRIEND:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		// In the first 16-byte half of the header, commandType must be between 1 and 1200 and
		// payloadLength gives the payload size in bytes.
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;
		// Parses the second 16-byte half as its own header by copying it into a zeroed 32-byte
		// array.
		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		// Types and ExcNo decide whether the first and second payload sections are parsed.
		// Crc16Len and HandshakeFlag are the byte lengths of those two sections, in that order.
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Besides matching the DefineUser reply code, the reply must carry 1586 here.
		if (cmdVer != 1586) {
			return 0;
		}
		if (cmdLen > 0) {
			if (cmdLen > 1200) {
				return 0;
			}

			// The payload must be 1 to 102400 bytes; the receive buffer is sized from it next.
			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}
			// Room for the 32-byte header plus the payload and 32 spare bytes; the header is
			// copied to the front so payload offsets count from 32.
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					// Example: datalen 1000 makes the first request up to 1000 - 32 + 64 = 1032
					// bytes at offset 32, which ends exactly at the buffer size of 1064. The loop
					// stops once rcvdLen reaches 1032, that is 32 header bytes plus 1000 payload
					// bytes.
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				// End of stream or five empty reads leave the loop; whatever arrived is then
				// parsed without a further length check.
				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			// Fresh lists each sync; they replace the global ones wholesale further down instead
			// of being merged.
			List<FriendType> FriendTypes = new ArrayList<FriendType>();
			List<Friend> Friends = new ArrayList<Friend>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				// Builds a buffer for ListPacketParser: the reply code in bytes 0-1, the first
				// field of the second header half in bytes 2-3 and again in 4-5, and the section
				// itself from offset 16.
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				// Example: with Crc16Len 400 the array is 420 bytes long, the section fills
				// offsets 16 to 415, and the last 4 bytes stay zero.
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				List<FriendType> members = type.getFriendTypes();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						FriendTypes.add(FriendTypes.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				// The second section follows the first in the payload. With Crc16Len 400 and
				// HandshakeFlag 600 it is copied from cbData[432..1031]. Its prefix takes the
				// second header field from cbBuffer[18..19].
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				List<Friend> members = skin.getFriendList();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Friends.add(Friends.size(),
								members.get(z));
					}
				}
			}
			// Both globals are replaced only when the whole reply was accepted; an early return
			// keeps the previous lists.
			GloableParams.FriendTypes = FriendTypes;
			GloableParams.Friends = Friends;
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 2 tells receivers that the friend lists were refreshed.
		intent.putExtra("Chat_Type", 2);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	/**
	 * Builds the fixed 16-byte-header request for a command: requestId goes into both
	 * protocolVersion and commandId, four id fields come from NetConfig.localUdpPort, and two
	 * fields come from NetConfig.sessionId. For example, buildPacket(1569) is the friend-list
	 * request. The loaders pass the result to PacketCipher.packHeaderChecked before sending,
	 * except loadCaptions().
	 */
	public byte[] buildPacket(int requestId) {
		// 初始化数据
		SendHeadEx header = new SendHeadEx();
		header.protocolVersion = requestId;
		header.headerLength = 16;
		header.sourceId = NetConfig.localUdpPort;
		header.sequence = NetConfig.localUdpPort;
		header.appId = NetConfig.localUdpPort;
		header.groupId = NetConfig.localUdpPort;
		header.commandId = requestId;
		header.checksum = NetConfig.sessionId;
		header.clientType = NetConfig.sessionId;

		// 构造数据包
		return header.toBytes();
	}

	// 加载部门信息
	private int loadDeparts() {
		// Same exchange as loadFriends() with request 1570 and reply 1587, a commandType limit of
		// 3000 and a payload-length check. The two sections go to GloableParams.Departs and
		// DepartMents, and Chat_Type 5 is broadcast.
		int ret = 0;

		// 构造数据包
		byte[] bytes = buildPacket(1570);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		int rcvdLen = 0;
		int recvLen = 0;
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		// Header wait with the same rules as loadFriends(): five empty reads, end of stream
		// returning -1, and an 8000 ms limit.
		while (rcvdLen < 32) {
			// get information
			try {
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				recvLen = 0;
			}

			if (recvLen < 0) {
				return -1;
			}

			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;
			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_DEPART:
						break;
					default:
						return 0;
					}
				}
			}
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_DEPART:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;
		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Second check on the reply code besides the REPLY_LIST_DEPART match.
		if (cmdVer != 1587) {
			return 0;
		}

		if (cmdLen > 0) {
			if (cmdLen > 3000) {
				return 0;
			}

			// Payload must be between 1 and 102400 bytes before the receive buffer is allocated.
			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					// Same bounded receive as in loadFriends(): the 32 header bytes are already in
					// place, and the loop targets datalen + 32 bytes in total.
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			// Rejects the reply when fewer than datalen bytes arrived in total, header bytes
			// included. Example: datalen 1000 needs rcvdLen of at least 1000, that is at least 968
			// payload bytes.
			if (rcvdLen < datalen) {
				return 0;
			}

			List<Depart> Departs = new ArrayList<Depart>();
			List<DepartMent> DepartMents = new ArrayList<DepartMent>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				// Same 16-byte prefix layout as in loadFriends(), here passed to
				// ListPacketParser.getDeparts().
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				List<Depart> members = type.getDeparts();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Departs.add(Departs.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				// Second section sized by HandshakeFlag, starting Crc16Len bytes into the payload
				// and parsed by SearMemberList.getDepartMents().
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				List<DepartMent> members = skin.getDepartMents();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						DepartMents.add(DepartMents.size(),
								members.get(z));
					}
				}
			}
			// Replaces both globals at once, and only when every check above passed.
			GloableParams.Departs = Departs;
			GloableParams.DepartMents = DepartMents;
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 5 marks the department lists as refreshed.
		intent.putExtra("Chat_Type", 5);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	// 加载班内好友
	private int loadColleges() {
		// Same exchange as loadDeparts() with request 1572 and reply 1591. The first section is
		// parsed by ListPacketParser.getFriendTypes() and stored as GloableParams.Colleges, and
		// Chat_Type 12 is broadcast.
		int ret = 0;

		// 构造数据包
		byte[] bytes = buildPacket(1572);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		int rcvdLen = 0;
		int recvLen = 0;
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		// Header wait identical to loadFriends(), matching DefineUser.REPLY_LIST_COLLEGE.
		while (rcvdLen < 32) {
			// get information
			try {
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				recvLen = 0;
			}

			if (recvLen < 0) {
				return -1;
			}

			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;
			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_COLLEGE:
						break;
					default:
						return 0;
					}
				}
			}
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_COLLEGE:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;

		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Literal reply code required in addition to the REPLY_LIST_COLLEGE match.
		if (cmdVer != 1591) {
			return 0;
		}

		if (cmdLen > 0) {
			if (cmdLen > 3000) {
				return 0;
			}

			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}
			// Payload buffer with the 32-byte header copied in front, as in the other loaders.
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			// Fewer than datalen bytes in total ends the step with 0 and keeps the old Colleges
			// list.
			if (rcvdLen < datalen) {
				return 0;
			}

			List<FriendType> FriendTypes = new ArrayList<FriendType>();
			List<Friend> Friends = new ArrayList<Friend>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				List<FriendType> members = type.getFriendTypes();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						FriendTypes.add(FriendTypes.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				List<Friend> members = skin.getFriendList();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Friends.add(Friends.size(),
								members.get(z));
					}
				}
			}
			// The first section's entries become the global Colleges list.
			GloableParams.Colleges = FriendTypes;
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 12 marks the college list as refreshed.
		intent.putExtra("Chat_Type", 12);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	// 加载我的群
	private int loadCrowds() {
		// Requests 1573 and accepts reply 1593. Groups come from ListPacketParser.getGroups() and
		// members from SearMemberList.getMemberList(). Each member is then attached to the group
		// whose Id equals its type, the result is stored in GloableParams.MyCrowds, and Chat_Type
		// 7 is broadcast.
		int ret = 0;

		// 构造数据包
		byte[] bytes = buildPacket(1573);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		int rcvdLen = 0;
		int recvLen = 0;
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		while (rcvdLen < 32) {
			// get information
			try {
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				recvLen = 0;
			}

			if (recvLen < 0) {
				return -1;
			}

			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;

			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_MYCROWD:
						break;
					default:
						return 0;
					}
				}
			}
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_MYCROWD:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;
		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Literal reply code required in addition to the REPLY_LIST_MYCROWD match.
		if (cmdVer != 1593) {
			return 0;
		}

		if (cmdLen > 0) {
			if (cmdLen > 3000) {
				return 0;
			}

			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}

			// Tighter than the other checks: the first section must hold between 1 and 100 entries
			// by its Types field, and ExcNo must be between 0 and 2600.
			if (Types <= 0 || Types > 100 || ExcNo < 0 || ExcNo > 2600) {
				return 0;
			}
			// Receive buffer sized from datalen, with the header copied in front as in the other
			// loaders.
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			// Total bytes received, header included, must reach datalen or the old crowd list
			// stays.
			if (rcvdLen < datalen) {
				return 0;
			}

			// MyCrowds receives the groups; Members is a flat list that is split across the groups
			// further down.
			List<EMGroup> MyCrowds = new ArrayList<EMGroup>();
			List<Member> Members = new ArrayList<Member>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				// Groups parsed from the first section with the usual 16-byte prefix.
				List<EMGroup> members = type.getGroups();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						MyCrowds.add(MyCrowds.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				// Members parsed from the second section, which starts Crc16Len bytes into the
				// payload.
				List<Member> members = skin.getMemberList();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Members.add(Members.size(),
								members.get(z));
					}
				}
			}
			// The global is assigned before members are attached, so a reader on another thread
			// can see groups whose members list has not been replaced yet.
			GloableParams.MyCrowds = MyCrowds;
			// Matches every member against every group. Example: a group with Id 7 receives each
			// member whose type is 7, and a member whose type matches no group is left out.
			for (EMGroup group : GloableParams.MyCrowds) {
				int Id = group.Id;
				// Replaces whatever members list the parsed group object carried, so only members
				// from this reply remain.
				group.members = new ArrayList<Member>();
				for (int z = 0; z < Members.size(); z++) {
					int type = Members.get(z).type;
					if (Id == type) {
						group.members.add(Members.get(z));
					}
				}
			}
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 7 marks the crowd list as refreshed.
		intent.putExtra("Chat_Type", 7);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	// 加载城市分组
	private int loadCities() {
		// Requests 1584 and accepts reply 1606. The payload is parsed like loadDeparts(), using
		// the same Depart and DepartMent types, into GloableParams.Citys and CityMates, and
		// Chat_Type 11 is broadcast.
		int ret = 0;

		// 构造数据包
		byte[] bytes = buildPacket(1584);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		int rcvdLen = 0;
		int recvLen = 0;
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		while (rcvdLen < 32) {
			// get information
			try {
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				recvLen = 0;
			}

			if (recvLen < 0) {
				return -1;
			}

			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;

			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_CITY:
						break;
					default:
						return 0;
					}
				}
			}
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_CITY:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;
		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Literal reply code required in addition to the REPLY_LIST_CITY match.
		if (cmdVer != 1606) {
			return 0;
		}

		if (cmdLen > 0) {
			if (cmdLen > 3000) {
				return 0;
			}

			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			if (rcvdLen < datalen) {
				return 0;
			}

			// City groups reuse the department types, so the same parser methods handle both.
			List<Depart> Citys = new ArrayList<Depart>();
			List<DepartMent> CityMates = new ArrayList<DepartMent>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				// The first section is parsed by getDeparts(), as in loadDeparts().
				List<Depart> members = type.getDeparts();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Citys.add(Citys.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				// The second section is parsed by getDepartMents().
				List<DepartMent> members = skin.getDepartMents();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						CityMates.add(CityMates.size(),
								members.get(z));
					}
				}
			}
			// Both city globals are replaced together after every check has passed.
			GloableParams.Citys = Citys;
			GloableParams.CityMates = CityMates;
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 11 marks the city lists as refreshed.
		intent.putExtra("Chat_Type", 11);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	// 加载聊天群
	private int loadParties() {
		// Same flow as loadCrowds() with request 1577, reply 1604 and an ExcNo limit of 2800.
		// Groups with their attached members go to GloableParams.MyPartys, and Chat_Type 6 is
		// broadcast.
		int ret = 0;

		// 构造数据包
		byte[] bytes = buildPacket(1577);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		int rcvdLen = 0;
		int recvLen = 0;
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		while (rcvdLen < 32) {
			// get information
			try {
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				recvLen = 0;
			}

			if (recvLen < 0) {
				return -1;
			}

			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;

			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_MYPARTY:
						break;
					default:
						return 0;
					}
				}
			}
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_MYPARTY:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;
		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Literal reply code required in addition to the REPLY_LIST_MYPARTY match.
		if (cmdVer != 1604) {
			return 0;
		}

		if (cmdLen > 0) {
			if (cmdLen > 3000) {
				return 0;
			}

			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}

			// Entry limits: Types between 1 and 100 and ExcNo between 0 and 2800, otherwise the
			// step returns 0.
			if (Types <= 0 || Types > 100 || ExcNo < 0 || ExcNo > 2800) {
				return 0;
			}
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			if (rcvdLen < datalen) {
				return 0;
			}

			// Groups from the first section, members from the second, as in loadCrowds().
			List<EMGroup> MyPartys = new ArrayList<EMGroup>();
			List<Member> Members = new ArrayList<Member>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				List<EMGroup> members = type.getGroups();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						MyPartys.add(MyPartys.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				List<Member> members = skin.getMemberList();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Members.add(Members.size(),
								members.get(z));
					}
				}
			}
			// Assigned before each group's members list is rebuilt below.
			GloableParams.MyPartys = MyPartys;
			// Each member is attached to the group whose Id equals the member's type field.
			for (EMGroup group : GloableParams.MyPartys) {
				int Id = group.Id;
				group.members = new ArrayList<Member>();
				for (int z = 0; z < Members.size(); z++) {
					int type = Members.get(z).type;
					if (Id == type) {
						group.members.add(Members.get(z));
					}
				}
			}
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 6 marks the party list as refreshed.
		intent.putExtra("Chat_Type", 6);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	// 加载我的班级
	private int loadGroups() {
		// Same flow as loadParties() with request 1571 and reply 1589. The result goes to
		// GloableParams.MyClasss, and Chat_Type 8 is broadcast.
		int ret = 0;

		// 构造数据包
		byte[] bytes = buildPacket(1571);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		int rcvdLen = 0;
		int recvLen = 0;
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		while (rcvdLen < 32) {
			// get information
			try {
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				recvLen = 0;
			}

			if (recvLen < 0) {
				return -1;
			}

			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;

			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_MYCLASS:
						break;
					default:
						return 0;
					}
				}
			}
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_MYCLASS:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;
		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Literal reply code required in addition to the REPLY_LIST_MYCLASS match.
		if (cmdVer != 1589) {
			return 0;
		}

		if (cmdLen > 0) {
			if (cmdLen > 3000) {
				return 0;
			}

			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}

			// The same 1 to 100 and 0 to 2800 limits as loadParties().
			if (Types <= 0 || Types > 100 || ExcNo < 0 || ExcNo > 2800) {
				return 0;
			}
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			if (rcvdLen < datalen) {
				return 0;
			}

			List<EMGroup> MyClasss = new ArrayList<EMGroup>();
			List<Member> Members = new ArrayList<Member>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				List<EMGroup> members = type.getGroups();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						MyClasss.add(MyClasss.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				List<Member> members = skin.getMemberList();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Members.add(Members.size(),
								members.get(z));
					}
				}
			}
			// The global list is replaced before member lists are attached.
			GloableParams.MyClasss = MyClasss;
			// Groups and members are linked by group.Id == member.type, as in loadCrowds().
			for (EMGroup group : GloableParams.MyClasss) {
				int Id = group.Id;
				group.members = new ArrayList<Member>();
				for (int z = 0; z < Members.size(); z++) {
					int type = Members.get(z).type;
					if (Id == type) {
						group.members.add(Members.get(z));
					}
				}
			}
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 8 marks the class list as refreshed.
		intent.putExtra("Chat_Type", 8);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	// 加载已加群
	private int loadMyGroups() {
		// Same flow as loadParties() with request 1616 and reply 1608. The result goes to
		// GloableParams.MyGroups, and Chat_Type 9 is broadcast.
		int ret = 0;

		// 构造数据包
		byte[] bytes = buildPacket(1616);
		PacketCipher.packHeaderChecked(bytes);

		// 向服务器发送命令
		try {
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		byte[] cbBuffer = new byte[16 * 2];
		int rcvdLen = 0;
		int recvLen = 0;
		int nTry = 5;
		long bTime = System.currentTimeMillis();
		while (rcvdLen < 32) {
			// get information
			try {
				recvLen = input.read(cbBuffer, rcvdLen, 32 - rcvdLen);
			} catch (IOException e) {
				recvLen = 0;
			}

			if (recvLen < 0) {
				return -1;
			}

			if (recvLen == 0 && --nTry <= 0) {
				break;
			}
			rcvdLen += recvLen;
			if (recvLen > 0)
				nTry = 5;

			if (rcvdLen >= 2) {
				ReplyHeader ph = new ReplyHeader(cbBuffer);
				if (ph.protocolVersion == 1234) {
					return 0;
				} else {
					switch (ph.protocolVersion) {
					case DefineUser.REPLY_LIST_MYGROUP:
						break;
					default:
						return 0;
					}
				}
			}
			if (System.currentTimeMillis() - bTime > 8000)
				return 0;
		}

		ReplyHeader ph = new ReplyHeader(cbBuffer);
		if (ph.protocolVersion == 1234) {
			return 0;
		} else {
			switch (ph.protocolVersion) {
			case DefineUser.REPLY_LIST_MYGROUP:
				break;
			default:
				return 0;
			}
		}

		// 加载资源
		int cmdVer = ph.protocolVersion;
		int cmdLen = ph.commandType;
		int datalen = ph.payloadLength;
		bytes = new byte[16 * 2];
		System.arraycopy(cbBuffer, 16, bytes, 0, 16);
		ph = new ReplyHeader(bytes);
		int Types = ph.protocolVersion;
		int ExcNo = ph.commandType;
		int Crc16Len = ph.sequenceNo;
		int HandshakeFlag = ph.sessionId;
		// Literal reply code required in addition to the REPLY_LIST_MYGROUP match.
		if (cmdVer != 1608) {
			return 0;
		}

		if (cmdLen > 0) {
			if (cmdLen > 3000) {
				return 0;
			}

			if (datalen <= 0 || datalen > 102400) {
				return 0;
			}

			// The same entry limits as loadParties() and loadGroups().
			if (Types <= 0 || Types > 100 || ExcNo < 0 || ExcNo > 2800) {
				return 0;
			}
			byte[] cbData = new byte[datalen + 16 * 4];
			for (int zz = 0; zz < 16 * 2; zz++) {
				cbData[zz] = cbBuffer[zz];
			}
			// receive informations
			recvLen = 0;
			rcvdLen = 16 * 2;
			nTry = 5;
			do {
				// get information
				try {
					recvLen = input.read(cbData, rcvdLen, datalen - rcvdLen
							+ 64);
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}

				if (recvLen < 0)
					break;
				if (recvLen == 0 && --nTry <= 0)
					break;

				rcvdLen += recvLen;
				if (recvLen > 0)
					nTry = 5;
			} while (rcvdLen < datalen + 32);

			if (rcvdLen < datalen) {
				return 0;
			}

			List<EMGroup> MyGroups = new ArrayList<EMGroup>();
			List<Member> Members = new ArrayList<Member>();
			if (Types > 0) {
				// 解析数据包
				bytes = new byte[Crc16Len + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 16, bytes, 2, 2);
				System.arraycopy(cbBuffer, 16, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2, bytes, 16, Crc16Len);

				ListPacketParser type = new ListPacketParser(bytes);
				List<EMGroup> members = type.getGroups();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						MyGroups.add(MyGroups.size(),
								members.get(z));
					}
				}
			}

			if (ExcNo > 0) {
				bytes = new byte[HandshakeFlag + 16 + 4];
				System.arraycopy(cbBuffer, 0, bytes, 0, 2);
				System.arraycopy(cbBuffer, 18, bytes, 2, 2);
				System.arraycopy(cbBuffer, 18, bytes, 4, 2);
				System.arraycopy(cbData, 16 * 2 + Crc16Len, bytes, 16,
						HandshakeFlag);

				SearMemberList skin = new SearMemberList(bytes);
				List<Member> members = skin.getMemberList();

				if (members != null) {
					for (int z = 0; z < members.size(); z++) {
						Members.add(Members.size(),
								members.get(z));
					}
				}
			}
			// The global list is replaced before member lists are attached.
			GloableParams.MyGroups = MyGroups;
			// Each group's members are rebuilt from the flat list by matching type to Id.
			for (EMGroup group : GloableParams.MyGroups) {
				int Id = group.Id;
				group.members = new ArrayList<Member>();
				for (int z = 0; z < Members.size(); z++) {
					int type = Members.get(z).type;
					if (Id == type) {
						group.members.add(Members.get(z));
					}
				}
			}
		} else {
			return 0;
		}

		// 返回结果
		Intent intent = new Intent(BaseApplication.getInstance()
				.getUpdataUserBroadcastAction());
		// Chat_Type 9 marks the joined-group list as refreshed.
		intent.putExtra("Chat_Type", 9);
		BaseApplication.getInstance().sendBroadcast(intent);

		ret = 1;

		return ret;
	}

	// 加载皮肤
	private int loadCaptions() {
		// 构造数据包
		byte[] bytes = buildPacket(1619);

		// 向服务器发送命令
		try {
			// Captions use request 1619, sent without packHeaderChecked. The reply is a sequence
			// of 16-byte-header packets handled in a loop until the stream ends, a 1234 packet
			// arrives or 13 s pass. Each 1635 packet is written into Caption.ini in the user path.
			// Returns -1 only when the request write fails.
			output.write(bytes);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		// 响应结果
		int rcvdLen = 0;
		// Unlike the list loaders, this method reads a 16-byte PacketHeader, not the 32-byte
		// ReplyHeader.
		int recvLen = 0;
		long bTime = System.currentTimeMillis();
		// Does not stop after one caption packet, so several packets, for example one with
		// dataKind 1 and one with another kind, can be stored in a single call.
		while (true) {
			// The 13000 ms limit is checked only at the start of each pass, never during a read.
			if (System.currentTimeMillis() - bTime > 13000)
				return 0;
			// A fresh 16-byte buffer each pass, so bytes from a short read are not kept for the
			// next pass.
			byte[] cbBuffer = new byte[16];
			try {
				// A single read of up to 16 bytes; any fewer are discarded by the continue below.
				recvLen = input.read(cbBuffer);
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O error ends the step with 1, which loadAll() does not treat as a failure.
				return 1;
			}

			// End of stream, or a read that returns nothing, ends the step with 0.
			if (recvLen <= 0) {
				return 0;
			}
			rcvdLen = recvLen;
			if (rcvdLen < 16) {
				continue;
			} else {
				// command is the packet code, length is range-checked, senderId selects the layout
				// (dataKind), and sequence is the payload length (datalen).
				PacketHeader ph = new PacketHeader(cbBuffer);
				int cmdVer = ph.command;
				int cmdLen = ph.length;
				int dataKind = ph.senderId;
				int datalen = ph.sequence;

				if (cmdVer == 1234) {
					return 0;
				} else if (cmdVer != 1635) {
					byte[] cbData = new byte[8 * 1024];
					System.arraycopy(cbBuffer, 0, cbData, 0, 16);
					// receive informations
					try {
						input.read(cbData);
					} catch (IOException e) {
					}

					continue;
				} else if (cmdLen < 0 || cmdLen > 10000 || datalen < 0
						|| datalen > 102300) {
					// Packets whose length is outside 0 to 10000 or whose datalen is outside 0 to
					// 102300 end the step with 1.
					return 1;
				}
				// At least 8192 bytes, so the fixed caption offsets read below stay inside the
				// array even for short payloads. Example: datalen 3000 gives 8192, and datalen
				// 9000 gives 9017.
				byte[] cbData = new byte[Math.max(8 * 1024, datalen + 16 + 1)];
				System.arraycopy(cbBuffer, 0, cbData, 0, 16);

				int rcvdlen = 0;
				recvLen = 0;
				// Reads datalen + 1 bytes after the 16-byte header. The loop ends early only on
				// end of stream, and read errors end the step with 1.
				while (rcvdlen < datalen + 1) {
					// get information
					try {
						recvLen = input.read(cbData, rcvdlen + 16, datalen + 1
								- rcvdlen);
					} catch (IOException e) {
						e.printStackTrace();
						return 1;
					}

					if (recvLen < 0)
						break;

					rcvdlen += recvLen;
				}

				// Two-byte scratch buffer reused for every little-endian field decoded below.
				byte[] cbStatus = new byte[2];
				// dataKind 1 carries the menu, tab, popup, fragment and welcome layout; any other
				// kind carries the table of caption strings handled in the else branch.
				if (dataKind == 1) {
					// Loads the existing Caption.ini so that sections not rewritten here keep
					// their values when it is saved.
					IniFile ini = new IniFile();
					String path = PathUtil.getInstance().getUserPath();
					File file = new File(path + "/Caption.ini");
					ini.loadFromFile(file);

					// Each section is deleted before it is refilled, so keys from an earlier sync
					// do not stay behind.
					if (ini.SectionExist("MenuTitle")) {
						ini.DeleteSection("MenuTitle");
					}
					for (int i = 0; i < 10; i++) {
						String KeyLiner = "Menu" + (i + 1);
						byte[] t = new byte[32];
						// Ten 32-byte GBK titles starting at cbData[48]. Example: Menu3 comes from
						// bytes 112 to 143.
						System.arraycopy(cbData, i * 32 + 32 + 16, t, 0, 32);
						String KeyValue = null;
						try {
							// Fixed-width fields are decoded in full, so trailing zero bytes
							// become NUL characters in the stored string.
							KeyValue = new String(t, "GBK");
							// Unlike the other sections, menu titles get a newline appended; if
							// GBK is unavailable the value stays null and no newline is added.
							KeyValue += "\n";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						ini.SetKeyValue("MenuTitle", KeyLiner, KeyValue);
					}

					if (ini.SectionExist("MenuCheck")) {
						ini.DeleteSection("MenuCheck");
					}
					for (int i = 0; i < 10; i++) {
						String KeyLiner = "Menu" + (i + 1);
						// One flag byte per menu at cbData[18 + i]; any positive byte is stored as
						// TRUE, and zero or a negative byte as FALSE.
						ini.SetKeyValue("MenuCheck", KeyLiner,
								cbData[i + 2 + 16] > 0 ? "TRUE\n" : "FALSE\n");
					}

					if (ini.SectionExist("MenuIndex")) {
						ini.DeleteSection("MenuIndex");
					}
					for (int i = 0; i < 10; i++) {
						String KeyLiner = "Menu" + (i + 1);
						// One byte every two bytes from cbData[28]. The byte is signed, so a raw
						// value of 200 is stored as -56.
						ini.SetKeyValue("MenuIndex", KeyLiner,
								(int) cbData[i * 2 + 12 + 16] + "\n");
					}

					if (ini.SectionExist("TabIndex")) {
						ini.DeleteSection("TabIndex");
					}
					for (int i = 0; i < 6; i++) {
						String KeyLiner = "Tab" + (i + 1);
						// Six signed byte values at cbData[370], [372] and so on up to [380].
						ini.SetKeyValue("TabIndex", KeyLiner,
								"" + (int) cbData[i * 2 + 2 + 368]);
					}

					if (ini.SectionExist("TabTitle")) {
						ini.DeleteSection("TabTitle");
					}
					for (int i = 0; i < 6; i++) {
						String KeyLiner = "Tab" + (i + 1);
						byte[] t = new byte[16];
						// Six 16-byte GBK titles from cbData[382]. Example: Tab2 comes from bytes
						// 398 to 413.
						System.arraycopy(cbData, i * 16 + 14 + 368, t, 0, 16);
						String KeyValue;
						try {
							KeyValue = new String(t, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							KeyValue = null;
						}
						ini.SetKeyValue("TabTitle", KeyLiner, KeyValue);
					}

					if (ini.SectionExist("PopIndex")) {
						ini.DeleteSection("PopIndex");
					}
					for (int i = 0; i < 20; i++) {
						String KeyLiner = "Pop" + (i + 1);
						// Twenty signed byte values at cbData[478 + 2 * i], covering 478 to 516.
						ini.SetKeyValue("PopIndex", KeyLiner,
								"" + (int) cbData[i * 2 + 110 + 368]);
					}

					if (ini.SectionExist("PopTitle")) {
						ini.DeleteSection("PopTitle");
					}
					for (int i = 0; i < 20; i++) {
						String KeyLiner = "Pop" + (i + 1);
						byte[] t = new byte[32];
						// Twenty 32-byte GBK titles from cbData[518], ending at byte 1157.
						System.arraycopy(cbData, i * 32 + 150 + 368, t, 0, 32);
						String KeyValue;
						try {
							KeyValue = new String(t, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							KeyValue = null;
						}
						ini.SetKeyValue("PopTitle", KeyLiner, KeyValue);
					}

					if (ini.SectionExist("FragmentTitle")) {
						ini.DeleteSection("FragmentTitle");
					}
					for (int i = 0; i < 16; i++) {
						String KeyLiner = "Frag" + (i + 1);
						byte[] t = new byte[32];
						// Sixteen 32-byte GBK titles from cbData[1158], ending at byte 1669, just
						// before the welcome table.
						System.arraycopy(cbData, i * 32 + 790 + 368, t, 0, 32);
						String KeyValue;
						try {
							KeyValue = new String(t, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							KeyValue = null;
						}
						ini.SetKeyValue("FragmentTitle", KeyLiner, KeyValue);
					}

					if (ini.SectionExist("Welcome")) {
						ini.DeleteSection("Welcome");
					}
					// Sixteen 6-byte entries from cbData[1670] to 1765; the text they point to
					// starts right after, at 1766.
					for (int i = 0; i < 16; i++) {
						// Entry layout: type byte at pos, text offset as a little-endian 16-bit
						// value at pos + 2, text length at pos + 4.
						int pos = i * 6 + 1670;

						byte wType = cbData[pos];
						for (int j = 0; j < cbStatus.length; j++) {
							cbStatus[j] = cbData[pos + j + 2];
						}
						// Little-endian: bytes {0x64, 0x00} give 100.
						int wOffset = ByteUtils.readUint16LE(cbStatus);
						for (int j = 0; j < cbStatus.length; j++) {
							cbStatus[j] = cbData[pos + j + 4];
						}
						int wLen = ByteUtils.readUint16LE(cbStatus);
						// An entry is written only when its type is 1 to 99, its offset is below
						// 6100 and its length is 1 to 511; other entries are skipped without an
						// error.
						if (wType > 0 && wType < 100 && wOffset >= 0
								&& wOffset < 6100 && wLen > 0 && wLen < 512) {
							byte[] t = new byte[wLen + 1];
							// Example: offset 100 and length 20 copy bytes 1866 to 1885. The extra
							// trailing byte is set to zero and decoded as a NUL character.
							System.arraycopy(cbData, 1766 + wOffset, t, 0, wLen);
							t[wLen] = 0;
							String KeyValue;
							try {
								KeyValue = new String(t, "GBK");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								KeyValue = null;
							}
							// The key name is looked up from the entry type by
							// CaptionUtils.GetWelcomeName.
							ini.SetKeyValue("Welcome",
									CaptionUtils.GetWelcomeName(wType), KeyValue);
						}
					}
					// Written back once, after every section of this packet has been set.
					ini.saveToFile(file);
				} else {
					IniFile ini = new IniFile();
					String path = PathUtil.getInstance().getUserPath();
					File file = new File(path + "/Caption.ini");
					ini.loadFromFile(file);
					// Twenty 6-byte entries from cbData[16] (pos 16, 22, ... 130), with the same
					// type, offset and length layout as the welcome table.
					for (int i = 0; i < 20; i++) {
						int pos = i * 6 + 16;

						byte wType = cbData[pos];
						for (int j = 0; j < cbStatus.length; j++) {
							cbStatus[j] = cbData[pos + j + 2];
						}
						int wOffset = ByteUtils.readUint16LE(cbStatus);
						for (int j = 0; j < cbStatus.length; j++) {
							cbStatus[j] = cbData[pos + j + 4];
						}
						int wLen = ByteUtils.readUint16LE(cbStatus);
						if (wType > 0 && wType < 100 && wOffset >= 0
								&& wOffset < 6100 && wLen > 0 && wLen < 512) {
							byte[] t = new byte[wLen + 1];
							// Text is read from offset + 136. Example: offset 0 and length 10 copy
							// bytes 136 to 145, directly after the 120 bytes of entries that
							// follow the header.
							System.arraycopy(cbData, wOffset + 168 - 32, t,
									0, wLen);
							t[wLen] = 0;
							String KeyValue;
							try {
								KeyValue = new String(t, "GBK");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								KeyValue = null;
							}
							// The Caption section is not cleared first, so keys for types missing
							// from this packet keep their earlier values.
							ini.SetKeyValue("Caption",
									CaptionUtils.GetStringName(wType), KeyValue);
						}
					}

					// Saved once per packet, so a later packet in the same call reloads and
					// extends this file.
					ini.saveToFile(file);
				}
			}
		}
	}

	/**
	 * Runs the requested loaders in a fixed order: friends, departs, colleges, crowds, cities,
	 * groups, parties, my groups, captions. Before each step it checks that stage and substage
	 * still match NetConfig and that the total time since the start is under that step's limit. A
	 * -1 from any loader ends the chain, while 0 (a rejected reply) moves on to the next step.
	 */
	private void loadAll() {
		// One start time for the whole chain, so each limit below counts from here and not from
		// the previous step.
		long bTime = System.currentTimeMillis();

		int status = 0;
		// A mismatch here means NetConfig now belongs to another session, and nothing is loaded.
		if (stage == NetConfig.lastActiveTime
				&& substage == NetConfig.localUdpPort) {
			// friendFlag is not part of collegeFlag, so this step runs only when the NetConfig
			// masks set bit 0x1.
			if ((flags & friendFlag) == friendFlag) {
				status = loadFriends();
				// -1 comes only from a failed request write or the end of stream while waiting for
				// the header, both of which stop the chain.
				if (status == -1)
					return;
				// The 200 ms pause after each step that ran separates one request from the next.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {

				}
			}

			if (stage == NetConfig.lastActiveTime
					&& substage == NetConfig.localUdpPort) {
				// Skips departments and all later steps once 15 s have passed since the chain
				// started.
				if (System.currentTimeMillis() - bTime > 15000)
					return;
				if ((flags & departFlag) == departFlag) {
					status = loadDeparts();
					if (status == -1)
						return;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {

					}
				}

				if (stage == NetConfig.lastActiveTime
						&& substage == NetConfig.localUdpPort) {
					if (System.currentTimeMillis() - bTime > 20000)
						return;
					// Always true after run(), because run() ORs collegeFlag into flags.
					if ((flags & collegeFlag) == collegeFlag) {
						status = loadColleges();
						if (status == -1)
							return;
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {

						}
					}

					if (stage == NetConfig.lastActiveTime
							&& substage == NetConfig.localUdpPort) {
						if (System.currentTimeMillis() - bTime > 25000)
							return;
						// crowdFlag 0x10 comes only from the NetConfig masks.
						if ((flags & crowdFlag) == crowdFlag) {
							status = loadCrowds();
							if (status == -1)
								return;
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {

							}
						}

						if (stage == NetConfig.lastActiveTime
								&& substage == NetConfig.localUdpPort) {
							if (System.currentTimeMillis() - bTime > 35000)
								return;
							if ((flags & cityFlag) == cityFlag) {
								status = loadCities();
								if (status == -1)
									return;
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {

								}
							}

							if (stage == NetConfig.lastActiveTime
									&& substage == NetConfig.localUdpPort) {
								// This limit is 30 s, while the city step before it allows up to
								// 35 s; each check compares the total time with its own figure.
								if (System.currentTimeMillis() - bTime > 30000)
									return;
								// groupFlag controls loadGroups(), which stores
								// GloableParams.MyClasss.
								if ((flags & groupFlag) == groupFlag) {
									status = loadGroups();
									if (status == -1)
										return;
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {

									}
								}
								if (stage == NetConfig.lastActiveTime
										&& substage == NetConfig.localUdpPort) {
									if (System.currentTimeMillis() - bTime > 35000)
										return;
									if ((flags & partyFlag) == partyFlag) {
										status = loadParties();
										if (status == -1)
											return;
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {

										}
									}
									if (stage == NetConfig.lastActiveTime
											&& substage == NetConfig.localUdpPort) {
										if (System.currentTimeMillis() - bTime > 35000)
											return;
										if ((flags & myGroupFlag) == myGroupFlag) {
											status = loadMyGroups();
											if (status == -1)
												return;
											try {
												Thread.sleep(200);
											} catch (InterruptedException e) {

											}
										}
										if (stage == NetConfig.lastActiveTime
												&& substage == NetConfig.localUdpPort) {
											// Captions may start up to 45 s into the chain, and
											// loadCaptions() allows itself up to 13 s more.
											if (System.currentTimeMillis() - bTime > 45000)
												return;
											// Set after run() through collegeFlag's 0x100 bit.
											if ((flags & captionFlag) == captionFlag) {
												status = loadCaptions();
												if (status == -1)
													return;
												try {
													Thread.sleep(200);
												} catch (InterruptedException e) {

												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor in the field initializer, so it binds to
	 * the Looper of the thread that constructs SyncThread. startSync() therefore has to be called
	 * on a thread that has a Looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, starts ChatFetchThread with mask 0x001f.
			ChatFetchThread.startFetch(0x001f);
		}

	};

}
