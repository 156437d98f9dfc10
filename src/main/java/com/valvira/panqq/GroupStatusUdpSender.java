/*
 * Sends a 48-byte group status packet over UDP to each online member of a group and marks the
 * members that answer. send starts a background thread. That thread fetches the member list,
 * builds the header into packetBuffer and fixes its length in bufferLength. It then starts one
 * SendPacketTask per eligible member. Every task copies the shared packetBuffer and sets the acked
 * flag on the shared ContactRecord objects, so these fields must be ready before the first task
 * starts.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.getGroupLight;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

public class GroupStatusUdpSender implements Runnable {

	/**
	 * bufferLength is set only after the header is built and packed; the tasks copy exactly this
	 * many bytes.
	 */
	private int bufferLength = 0;
	private byte[] packetBuffer;

	/**
	 * The receive timeout in milliseconds for each attempt in a task, which also limits how long a
	 * single member can hold up a task.
	 */
	private int timeout = 2000;
	private EMMessage message;
	private int seq;
	private int recvId;
	private int chatType;
	private int version;
	private List<ContactRecord> members = null;

	private boolean running;
	private Thread thread;

	/**
	 * version caches the local UDP port; buildHeader reads that port again into a local variable
	 * of the same name.
	 */
	public GroupStatusUdpSender(EMMessage message, int seq) {
		this.message = message;
		this.seq = seq;

		recvId = message.getRecvId();
		chatType = message.getChatType();
		version = NetConfig.localUdpPort;
	}

	/**
	 * Each call adds 12800 to the seq field and replaces packetBuffer with a new array.
	 * Little-endian layout: 0-1 low 16 bits of seq, 2-3 the constant 16, 4-7 the local UDP port,
	 * 8-11 receiver id, 12-15 low 32 bits of the session id, 16-31 zero, 32-33 packet type, 34-35
	 * the constant 16, 36-39 sender id, 40-43 receiver id, 44-47 low 32 bits of the message time.
	 * It always returns 1.
	 */
	protected int buildHeader()
	{
		long execution_time = message.getMsgTime();

		int j;
		int k = message.getRecvId();
		j = message.getSendId();

		int packetType = 0;
		// For example, chat type 1 gives 0x2200 + 16 + 1 = 0x2211.
		packetType = (0x2200 + message.getChatType() * 16 + 1);
		seq += 12800;
		int seqLen = seq;
		seq = seqLen;
		int version = NetConfig.localUdpPort;

		byte[] _protocolHead = new byte[48];

		packetBuffer = _protocolHead;

		_protocolHead[32] = (byte) (packetType & 0xFF);
		_protocolHead[33] = (byte) ((packetType >> 8) & 0xFF);
		_protocolHead[34] = (byte) 16;
		_protocolHead[35] = (byte) 0;

		// Sender ID
		_protocolHead[36] = (byte) (j & 0xFF);
		_protocolHead[37] = (byte) ((j >> 8) & 0xFF);
		_protocolHead[38] = (byte) ((j >> 16) & 0xFF);
		_protocolHead[39] = (byte) ((j >> 24) & 0xFF);

		_protocolHead[40] = (byte) (k & 0xFF);
		_protocolHead[41] = (byte) ((k >> 8) & 0xFF);
		_protocolHead[42] = (byte) ((k >> 16) & 0xFF);
		_protocolHead[43] = (byte) ((k >> 24) & 0xFF);

		_protocolHead[44] = (byte) (execution_time & 0xFF);
		_protocolHead[45] = (byte) ((execution_time >> 8) & 0xFF);
		_protocolHead[46] = (byte) ((execution_time >> 16) & 0xFF);
		_protocolHead[47] = (byte) ((execution_time >> 24) & 0xFF);

		long sid = NetConfig.sessionId;
		_protocolHead[0] = (byte) (seqLen & 0xFF);
		_protocolHead[1] = (byte) ((seqLen >> 8) & 0xFF);
		_protocolHead[2] = (byte) 16;
		_protocolHead[3] = (byte) 0;
		_protocolHead[4] = (byte) (version & 0xFF);
		_protocolHead[5] = (byte) ((version >> 8) & 0xFF);
		_protocolHead[6] = (byte) ((version >> 16) & 0xFF);
		_protocolHead[7] = (byte) ((version >> 24) & 0xFF);

		_protocolHead[8] = (byte) (k & 0xFF);
		_protocolHead[9] = (byte) ((k >> 8) & 0xFF);
		_protocolHead[10] = (byte) ((k >> 16) & 0xFF);
		_protocolHead[11] = (byte) ((k >> 24) & 0xFF);

		_protocolHead[12] = (byte) (sid & 0xFF);
		_protocolHead[13] = (byte) ((sid >> 8) & 0xFF);
		_protocolHead[14] = (byte) ((sid >> 16) & 0xFF);
		_protocolHead[15] = (byte) ((sid >> 24) & 0xFF);

		return 1;
	}

	/**
	 * The thread is created only once, and repeat calls just set running again.
	 */
	public void send() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		running = true;
		Log.i("AsyncGroupUDPThread", "startGroupSendThread() 线程启动成功");
	}

	@Override
	public void run()
	{
		// Without a login token no member list is fetched, members stays null, and the thread ends
		// without sending.
		if (!TextUtils.isEmpty(NetConfig.loginToken))
		{
			getGroupLight c = new getGroupLight(chatType, recvId);
			this.members = c.fetchLightList();
		}
		if (this.members == null)
			return;

		buildHeader();
		int peerid = recvId;
		// This overwrites the high byte of the sequence number that buildHeader wrote at byte 1.
		this.packetBuffer[1] = 50;


		// Sending goes ahead only for receiver ids up to 10000, or when the current user id and
		// server address equal the values held in PacketCipher.
		if ((peerid <= 10000) || ((GloableParams.m_szUserId == PacketCipher.headerFlag) && (GloableParams.m_szServerIp.equals(PacketCipher.cacheText)))) {
			// A level above 6 stops the thread before the header is packed, so nothing is sent.
			int len = PacketChecker.computeLevel(this.packetBuffer);
			if (len > 6) {
				return;
			}

			PacketCipher.packHeaderChecked(this.packetBuffer);
			this.bufferLength = this.packetBuffer.length;

			// The loop body runs only once, because running is cleared after the 2-second pause at
			// its end.
			while (this.running) {
				for (int i = 0; i < this.members.size(); i++) {
					ContactRecord pr = this.members.get(i);
					// Members are skipped if they have already acked, are the current user, have a
					// rank of zero or less, or have no IP address.
					if ((pr.acked != 0) || (pr.userId == GloableParams.m_szUserId) || (pr.rank <= 0) || (pr.ip == 0)) {
						continue;
					}
					SendPacketTask task = new SendPacketTask();
					// The member's list index is passed as a string, and the task reads the
					// address and port from the shared list.
					task.execute(new String[]{i + ""});

					pr.sendCount += 1;

					// No pause follows index 0 or any multiple of 5, and a 200 ms pause follows
					// every other index. Indexes 1-4 each pause, and 5 does not.
					if ((i % 5 == 0) || (i <= 0))
						continue;
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e1) {
					}

				}

				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.running = false;
			}

			this.running = false;
		}
	}

	/**
	 * Sends the packet to one member and waits for a reply of up to 20 bytes. The do-while loop
	 * runs at most twice: each receive timeout raises retryTimes, and the loop exits once
	 * retryTimes reaches 2.
	 */
	class SendPacketTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			int pos = Integer.parseInt(params[0].trim());
			String receiverAddress = IPUtils.longToIP(members.get(pos).ip);
			int receiverPort = members.get(pos).port;
			int retryTimes = 0;
			boolean receivedResponse = false;

			// The task sends its own copy of the first bufferLength bytes of the shared buffer.
			byte[] myByte = new byte[bufferLength];
			System.arraycopy(packetBuffer, 0, myByte, 0, bufferLength);
			try {
				DatagramSocket client = new DatagramSocket();
				client.setSoTimeout(timeout);

				DatagramPacket sendPacket = new DatagramPacket(packetBuffer, packetBuffer.length, InetAddress.getByName(receiverAddress), receiverPort);
				// setData replaces the shared buffer with the copy, so the datagram carries
				// myByte.
				sendPacket.setData(myByte);

				byte[] responsePack = new byte[20];
				DatagramPacket receivePacket = new DatagramPacket(responsePack, responsePack.length);
				do {
					client.send(sendPacket);
					try {
						client.receive(receivePacket);

						if (!receivePacket.getAddress().equals(receiverAddress)) {
							throw new IOException("Received packet from an unknown source");
						}

						members.get(pos).acked = 1;
					} catch (InterruptedIOException e) {
						// timed out: send again
						retryTimes++;
						continue;
					} catch (IOException e) {
						members.get(pos).acked = 1;
					}
					// Both a reply and a non-timeout IOException set this flag and end the loop.
					receivedResponse = true;

				} while ((receivedResponse == false) && (retryTimes < 2));

				if (receivedResponse == true) {
					members.get(pos).acked = 1;
				}

				client.close();
				// A timeout on both attempts also returns the OK result; the error result appears
				// only when the socket or address setup throws.
				return "SEND_MSG_OK";
			} catch (IOException e)  {
			}
			return "SEND_MSG_ERROR";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			result.contains("SEND_MSG_ERROR");
		}
	}
}
