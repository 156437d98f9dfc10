/*
 * Forwards one media buffer at a time from a worker thread to nearby peers. offerMedia stores a
 * buffer and wakes the worker; run calls broadcastToNearby, reopens canOffer, then waits for the
 * next offer. While canOffer is false, further offers are dropped, so at most one buffer is
 * pending. Peers whose stored IP lies in 192.168 get a UDP datagram from local port 5426; others
 * get the same bytes over TCP through an AsyncTask. buildPacket puts a 32-byte header in front of
 * the payload.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.util.Log;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;

public class NearbyLiveBroadcastThread  implements Runnable {

	protected String logTag = "LiveBroadThread";
	
	private Object lock;
	private boolean waiting;
	public boolean running;
	
	public static boolean finished;
	private boolean started = false;
	private int frameCount = 0;
	private int lastFrameCount = 0;
	

	private Thread thread;
	private boolean canOffer = true;//是否可以存入Mediadata,当接受自己的数据后才能存入新的数据
	// 近人媒体包组成
	private ByteArrayOutputStream mediaData = null;
	int mediaLength = 0;

	int[] table = new int[256];

	
	private byte[] headerBytes;

	private static final int peerPort = NetConfig.versionCode; // 相同版号的局域网内的用户
	private static final int tcpPort = NetConfig.protocolVersion; // 相同协议版本局域网内的用户

	private int waitMs = 1000;


	/**
	 * Uses the same filters as the periodic probe list: send id 1005..5000, seen within 150 s, and
	 * stored IP at least 1005.
	 */
	public void broadcastToNearby(){

		// 把媒体数据转发给在线的近人
		for (Iterator iter = GloableParams.NearPeoples.iterator(); iter.hasNext();) {
			NearPeople otherone = (NearPeople) iter.next();
			int otherId = otherone.getSendId();
			if(otherId < 1005 || otherId > 5000)	continue;
			long age = System.currentTimeMillis() - otherone.getOnlineTime();
			if(age > 150 * 1000)	continue;
			long ip = otherone.getSendIp();
			if(ip < 1005)	continue;
			// Dividing by 65536 keeps the top 16 bits, so 0xC0A80105 gives 0xC0A8.
			if (ip / 65536 != 0xC0A8) { // 不在192.168网段的好友，走TCP方式发送
				new SendMediaTask().execute(otherId+"");
				continue;
			}
			// 局域网内用UDP直接发送
			DatagramSocket lanSocket = null;
			try {
				// The peer's recv id is written as the sender id in the header.
				int myselfId = otherone.getRecvId();
				byte[] packet = buildPacket(myselfId, otherId);
				lanSocket = new DatagramSocket(5426);
				DatagramPacket pkt = new DatagramPacket(packet, packet.length,
						InetAddress.getByName(otherone.getIp()), peerPort);
				pkt.setData(packet);
				lanSocket.send(pkt);
				// Counted only when send returned without throwing.
				GloableParams.n_MediaSendCount++;
			} catch (Exception e) {

			} finally {
				if (lanSocket != null) lanSocket.close();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

		}

	}

	/**
	 * Finds the peer by send id and gives up with "" if none matches or its IP is 0. It connects
	 * with a 1 s timeout, writes the packet, and reads up to 32 bytes of receipt. The result
	 * string is only checked in onPostExecute, which takes no further action.
	 */
	class SendMediaTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {
			int sendId = Integer.parseInt(params[0].trim());
			int recvId = 0; // myselfId;
			long peerIp = 0;
			for (Iterator iter = GloableParams.NearPeoples.iterator(); iter.hasNext();) {
				NearPeople iFriend = (NearPeople) iter.next();
				if (iFriend.getSendId() == sendId) {
					recvId = iFriend.getRecvId();
					peerIp = iFriend.getSendIp();
					break;
				}
			}
			if(peerIp == 0)	return "";
			byte[] buf = buildPacket(recvId, sendId);
			if (headerBytes != null) System.arraycopy(headerBytes, 0, buf, 0, mediaLength);

			Socket socket = new Socket();
			String peer = IPUtils.longToIPBigEndian(peerIp);
			try {
				socket.connect(new InetSocketAddress(peer, tcpPort), 1000);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				OutputStream os = socket.getOutputStream();
				os.write(buf);
			} catch (IOException e) {
				return "SEND_MSG_ERROR";

			}
			byte[] recvBuf = new byte[32];
			try {// 接收发送回执
				InputStream in = socket.getInputStream();
				in.read(recvBuf);
				socket.close();
				return "SEND_MSG_OK";
			} catch (IOException e) {
				return "RECV_MSG_ERROR";
			}
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.contains("SEND_MSG_ERROR"))	{//发送不成功
				return;
			}


		}
	}

	private void resetLock(){
		lock = new Object();
		waiting = false;	
	}
	/**
	 * Returns at once if a buffer was offered after canOffer was reset, so that offer's notify is
	 * not lost while the worker was busy.
	 */
	private void waitForSignal(){
		synchronized (lock) {
			if (!canOffer && mediaData != null) return;
			waiting = true;
		    try {
		      lock.wait();
		    } catch (InterruptedException e) {
		      e.printStackTrace();
		    }
		}
	}
	
	private void notifyWaiter(){
		// Takes a local copy so a clearLock running at the same time cannot leave it synchronizing
		// on null; when no worker lock exists, offers simply don't wake anything.
		Object currentLock = lock;
		if (currentLock == null) return;
		synchronized (currentLock) {
			waiting = false;
		    currentLock.notifyAll();
		}
	}
	
	private void clearLock(){
		waiting = false;	
		lock = null;
	}

	/**
	 * Ignored until the previous buffer has been sent. The second argument becomes mediaLength,
	 * the number of payload bytes that buildPacket copies.
	 */
	public void offerMedia(ByteArrayOutputStream mediaData, int crc, int mySpeakId) {
		if(!canOffer) return;
		canOffer = false;
		this.mediaData = mediaData;
		mediaLength=crc;
		this.frameCount ++;
		if(mediaData!=null)	notifyWaiter();

	}

	/**
	 * Layout: bytes 0-1 marker, 2-3 length as little-endian low 16 bits (300 = 0x012C gives 0x2C,
	 * 0x01), 4-7 and 8-11 the two ids little-endian, 12-15 their low halves repeated, 16-31 zero,
	 * and the payload from 32. mediaData must hold at least mediaLength bytes.
	 */
	public byte[] buildPacket(int myselfId,int otherId) {
		byte[] packet = new byte[32 + mediaLength];
		packet[0] = '1';
		packet[1] = 'f';
		packet[2] = (byte) (mediaLength & 0xff);
		packet[3] = (byte) (mediaLength >> 8 & 0xff);

		packet[4] = (byte) (myselfId & 0xff);
		packet[5] = (byte) (myselfId >> 8 & 0xff);
		packet[6] = (byte) (myselfId >> 16 & 0xff);
		packet[7] = (byte) (myselfId >> 24 & 0xff);

		packet[8] = (byte) (otherId & 0xff);
		packet[9] = (byte) (otherId >> 8 & 0xff);
		packet[10] = (byte) (otherId >> 16 & 0xff);
		packet[11] = (byte) (otherId >> 24 & 0xff);

		packet[12] = packet[4];
		packet[13] = packet[5];

		packet[14] = packet[8];
		packet[15] = packet[9];


		byte[] vData = mediaData.toByteArray();
		System.arraycopy(vData, 0, packet, 32, mediaLength);
		return packet;
	}

	
	public NearbyLiveBroadcastThread() {
	}

	public NearbyLiveBroadcastThread(int i) {
		this();
	}

	public void startThread() {
		// Set before the thread starts, so the loop condition already holds when run begins; a
		// thread is created only if none exists.
		this.running = true;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		Log.i(logTag,"LanLiveBroadThread() 线程启动成功");
	}

	public void stopThread() {
		if (thread != null) {
			thread.interrupt();
		}
		running = false;
		Log.i(logTag,"RecvMediaThread() 线程停止成功");
	}
	
	@Override
	public void run() {
		resetLock();
		PacketHeader header = new PacketHeader();
		header.senderId = NetConfig.localUdpPort;
		header.command = 0x6631;
		header.length = 16;
		header.sequence = 16;
		this.started = true;
		this.finished = false;
		while(this.running && !this.finished){
			
			synchronized (lock) {
				while(waiting){
					if(started){
						if(frameCount > lastFrameCount){
							lastFrameCount = frameCount;
							// Wraps both counters to 1 past 50000 so they stay comparable.
							if(frameCount>50000){
								frameCount = 1;
								lastFrameCount = 1;
							}
						}
					}
					try {
						lock.wait();
					} catch (Exception e) {
						
					}
				}
			}
			
			if(running){
				if(mediaData!=null){
					broadcastToNearby();
					// Reopened only after every peer was tried, which paces producers to the send
					// loop.
					canOffer = true;
					GloableParams.n_MediaRecvCount++;
				}
			}
			else{
				break;
			}
			waitForSignal();
		}
		this.finished = true;
		clearLock();
	}

}
