/*
 * Sends one buffered payload at a time to every room member over UDP on a background thread.
 * submitData hands over the data and wakes the thread, and run builds a 32-byte header plus
 * payload in buildPacket. broadcastToMembers then sends that packet to each entry of
 * DefineMedia.MediaJoinList. readyToSend is a one-slot gate: new data is refused until the current
 * packet has gone out. The member list is reloaded from time to time through refreshMembers, and
 * the static finished flag is shared by all instances.
 */
package com.valvira.panqq;

import android.text.TextUtils;
import android.util.Log;

import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.client.getGroupLight;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.IPUtils;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;

public class RoomThumbSendThread implements Runnable {
	protected String logTag = "LiveBroadThread";
	public static boolean finished;
	private boolean started = false;
	private Thread thread;

	private Object lock;
	private boolean waiting;
	private boolean running;
	private int sequence = 0;
	private int lastSequence = 0;
	private int channel = 0;
	private int mediaType = 0;
	private int userId = 0;
	private List<ContactRecord> mediaMembers = null;
	private int lastCheckTime = 0;
	private boolean readyToSend = true;
	private EMRoomStateChangeListener listener;
	private ByteArrayOutputStream pendingData = null;
	private byte[] sendBuffer;
	int dataLength = 0;

	public RoomThumbSendThread() {
	}

	public RoomThumbSendThread(int mediaId, int userId) {
		this();
		this.mediaType = mediaId;
		this.userId = userId;
	}

	private void resetLock() {
		lock = new Object();
		waiting = false;
	}

	/**
	 * Returns at once when data was submitted after the gate reopened but before this wait began,
	 * so that notify is not lost.
	 */
	private void waitForSignal() {
		synchronized (lock) {
			if (!readyToSend && pendingData != null)
				return;
			waiting = true;
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyWaiters() {
		// Reads the field once because clearLock may null it when the thread ends; with no lock,
		// submitted data is only stored.
		Object currentLock = lock;
		if (currentLock == null)
			return;
		synchronized (currentLock) {
			waiting = false;
			currentLock.notifyAll();
		}
	}

	private void clearLock() {
		waiting = false;
		lock = null;
	}

	public void broadcastToMembers() {
		if (DefineMedia.MediaJoinList == null
				|| DefineMedia.MediaJoinList.size() == 0)
			return;

		// Entries whose userId equals NetConfig.localUdpPort are skipped.
		for (ContactRecord _GroupMember : DefineMedia.MediaJoinList) {
			if (_GroupMember.userId == NetConfig.localUdpPort) // 是自己
				continue;

			long ip = _GroupMember.ip;
			int port = _GroupMember.port;

			// When the public address equals NetConfig.sendBytes, the LAN address and port are
			// used instead.
			if (ip == NetConfig.sendBytes) 
			{
				ip = _GroupMember.lanIp;
				port = _GroupMember.lanPort;
			}

			String ipstr = IPUtils.longToIP(ip);

			// A new socket per member, closed in finally; send errors are swallowed so one member
			// cannot stop the rest.
			DatagramSocket m_SendSocket = null;
			try {
				m_SendSocket = new DatagramSocket();

				DatagramPacket dataGram_sd = new DatagramPacket(sendBuffer,
						sendBuffer.length, InetAddress.getByName(ipstr), port);

				dataGram_sd.setData(sendBuffer);
				m_SendSocket.send(dataGram_sd);

				GloableParams.n_MediaSendCount++;
			} catch (Exception e) {
			} finally {
				if (m_SendSocket != null)
					m_SendSocket.close();
			}

		}

		EMMediaManager.getInstance().answerReach(515);
	}

	/**
	 * Ignored while a packet is pending; otherwise it stores the stream and channel and bumps
	 * sequence. dataLength is overwritten later in buildPacket.
	 */
	public void submitData(ByteArrayOutputStream outstream, int userId,int channel) {
		if (this.readyToSend == false) // 还未准备好
			return;

		this.readyToSend = false; // 等待发送结束
		this.pendingData = outstream;
		this.dataLength = userId;
		this.channel = channel; // 信道号
		this.sequence++;
		if (outstream != null)
			this.notifyWaiters();
	}

	protected void refreshMembers(int userId) {
		// The group id is the high part of mediaType, e.g. 0x0305 gives group 3.
		int groupId = this.mediaType >> 8;
		if (TextUtils.isEmpty(NetConfig.loginToken))
			return;

		getGroupLight rGroupMember = new getGroupLight(groupId,this.userId);
		// 融合到系统中
		DefineMedia.MediaJoinList = rGroupMember.fetchLightList();
		int nowTime = (int) (new Date().getTime()/1000);

	}
	

	/**
	 * Layout: byte 0 type, byte 1 fixed 102, bytes 2-3 size, 4-7 local port, 8-11 user id, all
	 * little-endian; 12-15 repeat the low bytes of port and id. Bytes 16-31 stay zero and the
	 * payload starts at 32, e.g. 1000 bytes give a 1032-byte packet with bytes 2-3 = 0xE8, 0x03.
	 */
	protected byte[] buildPacket() {

		 byte[] tempdata;

		tempdata = pendingData.toByteArray();
		int datasize = tempdata.length;
		dataLength = datasize;
		int selfInfoNum = channel * 256 + mediaType;
		int localPort = NetConfig.localUdpPort;
		byte[] _sendPacket = new byte[64 / 2 + dataLength];
		int selfUserId = userId;
		// 在此处加入头结构
		_sendPacket[0] = (byte) (selfInfoNum & 0xff);
		_sendPacket[1] = (byte) ((selfInfoNum >> 8) & 0xff);

		// Only the low 8 bits survive the cast, e.g. mediaType 5 gives 81.
		_sendPacket[0] = (byte) (mediaType * 16 + 1);
		_sendPacket[1] = (byte) 102;
		_sendPacket[2] = (byte) (datasize & 0xff);
		_sendPacket[3] = (byte) ((datasize >> 8) & 0xff);
		_sendPacket[4] = (byte) (localPort & 0xff);
		_sendPacket[5] = (byte) ((localPort >> 8) & 0xff);
		_sendPacket[6] = (byte) ((localPort >> 16) & 0xff);
		_sendPacket[7] = (byte) ((localPort >> 24) & 0xff);

		_sendPacket[8] = (byte) (selfUserId & 0xff);
		_sendPacket[9] = (byte) ((selfUserId >> 8) & 0xff);
		_sendPacket[10] = (byte) ((selfUserId >> 16) & 0xff);
		_sendPacket[11] = (byte) ((selfUserId >> 24) & 0xff);

		_sendPacket[12] = _sendPacket[4];
		_sendPacket[13] = _sendPacket[5];
		_sendPacket[14] = _sendPacket[8];
		_sendPacket[15] = _sendPacket[9];

		System.arraycopy(tempdata, 0, _sendPacket, 32, datasize);

		tempdata = null;
		 return _sendPacket;
	}

	public void setListener(EMRoomStateChangeListener listener) {
		this.listener = listener;
	}

	
	public void start() {
		this.running = true;
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
		Log.i(logTag, "LanLiveBroadThread() 线程启动成功");
		return;
	}

	public void stop() {
		this.running = false;
		if (this.thread != null) {
			this.thread.interrupt();
		}
		Log.i(logTag, "RecvMediaThread() 线程停止成功");
	}

	@Override
	public void run() {
		this.resetLock();
		this.started = true;
		finished = false;
		while (this.running && finished == false) {
			synchronized (lock) {
				// Blocks while waiting is true; notifyWaiters clears it. sequence wraps to 1 past
				// 50000.
				while (waiting) {

					if (this.started) {
						if (this.sequence > this.lastSequence) // 是新的数据包
						{
							this.lastSequence = this.sequence;
							if (this.sequence > 50000)
								this.lastSequence = this.sequence = 1;

						}
					}

					try {
						lock.wait();
					} catch (Exception e) {
					}
				}
			}

			if (this.running == false)
				break;

			if (pendingData != null) 
			{

				int nowTime = (int) (new Date().getTime()/1000);
				// Reloads members when more than 5 seconds have passed since lastCheckTime and the
				// current second ends in 5, e.g. 1005.
				if (nowTime - this.lastCheckTime > 5) 
				{
					if (nowTime % 10 == 5) 
					{
						refreshMembers(this.userId);
					}
				}
				sendBuffer = buildPacket();
				broadcastToMembers();
				// Reopens the gate so submitData accepts the next payload.
				readyToSend = true;
			}
			waitForSignal();

		}

		// Nulling the lock turns later notifyWaiters calls into no-ops.
		finished = true;
		this.clearLock();
	}
}
