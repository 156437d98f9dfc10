/*
 * Opens a TCP connection to a peer and sends it a 48-byte request header. openConnection chooses
 * the route by id: the nearby-people list below 10000, the contact record otherwise. It builds the
 * header from the command, the local and remote ids and a timestamp, then gates it on
 * PacketCipher's cached values and PacketChecker's level before transforming it. It then connects
 * with a 10-second timeout and writes the header. The open socket goes back to the caller, while
 * failures return null and most of them are reported through stateListener. retryCount persists
 * across calls on one instance and decides when the contact address is refreshed from the server.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.chat.entity.EMLiveStateChangeListener;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;

/**
 * @desc : 建立到对方的TCP长连接
 */
public class SocketConnector {
	private String ipAddress = "192.168.0.100";// 目标IP地址
	/**
	 * Default port. Routes to nearby peers also reset the port to this value.
	 */
	private int port = NetConfig.protocolVersion; // 端口号
	private int localId; // 本机的id
	private int remoteId; // 对方id
	private long ipLong = 0;
	/**
	 * Counts openConnection calls on this instance.
	 */
	private int retryCount = 0;

	public SocketConnector() {
	}

	/** 路由策略 */
	protected void updateRoute(int sendId) {
		// On the server route the local id comes from NetConfig.localUdpPort.
		this.localId = NetConfig.localUdpPort;
		ContactRecord r = ContactRecord.find(remoteId, 0);
		// 第一次及之后每三次从服务器重新获取地址
		if (retryCount % 3 == 1) {
			new getDestIPPort(remoteId).checkPort();
			r = ContactRecord.find(remoteId, 0);
		}

		this.ipLong = r.ip;
		this.ipAddress = IPUtils.longToIP(ipLong);
		
		// This route uses the record's port field, not udpPort.
		this.port = r.port;
	}

	/** 路由策略 */
	protected void updateNearPeerRoute(int sendId) {
		// 更新附近人状态
		if (GloableParams.NearPeoples != null
				&& GloableParams.NearPeoples.size() > 0) {
			Iterator<NearPeople> iter = GloableParams.NearPeoples.iterator();
			while (iter.hasNext()) {
				NearPeople np = iter.next();
				if (remoteId != np.getSendId())
					continue;
				else {

					this.localId = np.getRecvId();
					this.ipLong = np.getSendIp();
					this.ipAddress = IPUtils.longToIPBigEndian(ipLong);
					this.port = NetConfig.protocolVersion;
					break;
				}
			}
		}
	}

	/** 打开通信链接 */
	public Socket openConnection(int cmd, int sendId) {
		retryCount++;
		remoteId = sendId;
		Socket socket = null;
		// 更新路由
		if (sendId < 10000)
			updateNearPeerRoute(sendId);
		else
			updateRoute(sendId);
		if (this.ipLong == 0 || this.port <= 0) {
			if (stateListener != null) {
				stateListener
						.onError(-1, "发送时没有得到对方ip地址!");
			}
			return null; // 目标好友地址不正确
		}

		// 1 建包头
		int usLocalId = this.localId;
		int usRemoteId = this.remoteId;
		// Seconds since the epoch, truncated to int.
		int usTimeStamp = (int) ((new Date()).getTime() / 1000);

		boolean sent = false;
		int usCmdType = cmd;
		int hi = 0;
		int low = (0xff) & (usCmdType >> 8);
		int highest = 0xff & usCmdType;

		int sendID_low = (0xff) & (usLocalId >> 24), sendID_low_M = (0xff) & (usLocalId >> 16), sendID_High_M = (usLocalId >> 8)
				& 0xff, sendID_High = usLocalId & 0xFF;
		int receiveID_low = (0xff) & (usRemoteId >> 24), receiveID_low_M = (0xff) & (usRemoteId >> 16), receiveID_High_M = (usRemoteId >> 8)
				& 0xff, receiveID_High = usRemoteId & 0xFF;
		int packtime_low = (0xff) & (usTimeStamp >> 24), packtime_low_M = (0xff) & (usTimeStamp >> 16), packtime_High_M = (usTimeStamp >> 8)
				& 0xff, packtime_High = usTimeStamp & 0xFF;

		byte[] bSend48 = new byte[48];

		// Layout: cmd little-endian in bytes 0 to 1, 0x10 at byte 2, zero at byte 3, then the
		// local id, remote id and timestamp as little-endian ints in bytes 4 to 15. Bytes 16 to 47
		// stay zero. For example, cmd 0x0123 is written as 0x23, 0x01.
		bSend48[0] = (byte) highest;
		bSend48[1] = (byte) low;
		bSend48[2] = (byte) 0x10;
		bSend48[3] = (byte) hi;
		bSend48[4] = (byte) sendID_High;
		bSend48[5] = (byte) sendID_High_M;
		bSend48[6] = (byte) sendID_low_M;
		bSend48[7] = (byte) sendID_low;
		
		bSend48[8] = (byte) receiveID_High;
		bSend48[9] = (byte) receiveID_High_M;
		bSend48[10] = (byte) receiveID_low_M;
		bSend48[11] = (byte) receiveID_low;
		bSend48[12] = (byte) packtime_High;
		bSend48[13] = (byte) packtime_High_M;
		bSend48[14] = (byte) packtime_low_M;
		bSend48[15] = (byte) packtime_low;

		// Unlike the UDP path, no id is exempt: every connection must match PacketCipher's cached
		// user id and server IP.
		if (GloableParams.m_szUserId != PacketCipher.headerFlag
				|| !GloableParams.m_szServerIp.equals(PacketCipher.cacheText)) {
			return null;
		}

		// 包头校验
		int sumRange = PacketChecker.computeLevel(bSend48);
		// The check runs on the header before packHeaderChecked transforms it.
		if (sumRange > 6)
			return null;

		PacketCipher.packHeaderChecked(bSend48);

		try {
			socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(this.ipAddress,
					this.port);
			// The connect waits at most 10 seconds. TCP_NODELAY sends the small header without
			// buffering delay.
			socket.connect(socketAddress, 10 * 1000);
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);

		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			if (stateListener != null) {
				stateListener.onError(-1, "连接超时!请确认该用户是否已经断线!");
			}
			return null;

		} catch (java.io.InterruptedIOException e) {
			e.printStackTrace();
			if (stateListener != null) {
				stateListener.onError(-1, "连接超时!请确认该用户是否已经启动客户端!");
			}
			return null;
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			if (stateListener != null) {
				stateListener.onError(-1, "发送时不能连接到指定的客户端!");
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		}

		// Runs at most once: success sets sent, and a failure closes the socket and returns null.
		while (!sent) {
			try {
				socket.getOutputStream().write(bSend48); 
				sent = true;
			} catch (IOException e) {
				e.printStackTrace();
				try {
					socket.close();
				} catch (IOException ignored) {
				}
				return null;
			}
		}

		if (stateListener != null) {
			// A successful request is also reported through onError, with code -1.
			stateListener.onError(-1, "给对方发送长连接请求消息!");
		}
		// The caller owns the returned socket and must close it.
		return socket;

	}

	/**
	 * A null listener is allowed, since every use checks for null first.
	 */
	public void setStateListener(EMCallStateChangeListener stateListener) {
		this.stateListener = stateListener;
	}

	/** 直播线程的监听：只转发连接过程的提示 */
	public void setStateListener(final EMLiveStateChangeListener liveListener) {
		// Replaces any call listener set earlier; only one listener is held at a time.
		this.stateListener = new EMCallStateChangeListener() {
			@Override
			public void onError(int code, String error) {
				liveListener.onError(code, error);
			}
		};
	}

	public EMCallStateChangeListener stateListener = null;

	
}
