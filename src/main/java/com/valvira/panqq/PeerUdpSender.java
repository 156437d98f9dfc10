/*
 * Sends one chat message to a peer over UDP from a background AsyncTask. doInBackground resolves
 * the peer's address, then builds the packet for the message type, then transmits it and resends
 * on timeout. onPostExecute then sets the message status and may notify the callback. The route
 * fields live on the outer instance: the route step writes them and the build and transmit steps
 * read them, so this order must hold. setCallback has to be called before send, because the
 * failure and success paths call the callback directly.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class PeerUdpSender {
	private String serverIp = "192.168.0.100";// 目标IP地址
	/**
	 * Default port. Routes to nearby peers also reset the port to this value.
	 */
	private int serverPort = NetConfig.versionCode; // 端口号
	private int sendId; // 本机的id
	private int recvId; // 对方的id
	private long serverIpLong = 0;
	/**
	 * Set from the contact record's nodeId and passed into every packet as filePos.
	 */
	private int chatKind = 0;
	/**
	 * Copied from the contact record's state. 99 fails before sending, 98 marks failure after a
	 * send that otherwise worked, and the default 1 lets sending go ahead.
	 */
	private int routeMode = 1;
	private String fromName;
	private EMMessage msg;
	private msgCallBack callback;
	private SendTask sendTask;

	public PeerUdpSender(EMMessage msg, int progressBar) {
		this.msg = msg;
		this.recvId = msg.getRecvId();
	}

	/**
	 * An AsyncTask can run only once, so each call creates a new task.
	 */
	public void send() {
		sendTask = new SendTask();
		sendTask.execute();
	}

	class SendTask extends AsyncTask<Void, Void, String> {
		private byte[] packetBuffer;

		@Override
		protected String doInBackground(Void... arg0) {
			recvId = msg.getRecvId();
			sendId = msg.getSendId();
			fromName = msg.getFrom();

			// Sets the low bit of nSendType before routing and building.
			msg.nSendType |= 1;

			// 更新路由
			prepareRoute();
			buildPacket();

			// Ids from 1001 to 1004 are marked successful here, but the address and send checks
			// below can still set FAIL.
			if (recvId > 1000 && recvId < 1005) {
				msg.status = EMMessage.Status.SUCCESS;
			}
			// A zero address or a port of zero or below means no route was found. The message
			// fails and the callback gets the unknown-address error.
			if (serverIpLong == 0 || serverPort <= 0) {
				msg.status = EMMessage.Status.FAIL;
				callback.onFailure(0,"不知道对方地址!");

			} else {
				if (routeMode == 99) {
					msg.status = EMMessage.Status.FAIL;
				}
				else {
					if(transmitUdp() != 1){
								msg.status = EMMessage.Status.FAIL;
								callback.onFailure(0, "发送失败!");
					}else {
						if (routeMode == 98) {
							msg.status = EMMessage.Status.FAIL;
					}else{
						// This is the only return of SEND_MSG. Every other branch falls through to
						// the status update and SEND_MSG_ERROR.
						return "SEND_MSG";
					}
						
					}
				}
			}
			// 保存到文件
			MessageStatusHelper.updateStatus(msg,recvId, 2);
			return "SEND_MSG_ERROR";
		}

		/**
		 * Always returns 1. For ids below 1005 the route fields are left unchanged.
		 */
		protected int prepareRoute() {
			// 获取发送类型
			int sendType = msg.getChatType();

			// Ids above 10000, or any chat type of 5 or more, use the contact record from the
			// server. Ids from 1005 to 10000 with lower chat types use the nearby-people list.
			if (recvId >= 1005) {

				if (recvId > 10000 || sendType >= 5) {
					// 好友连接路由
					this.resolveServerRoute(recvId);
				} else {
					// 附近连接路由
					this.resolveNearPeerRoute(recvId);
				}
			}
			return 1;
		}

		/**
		 * Message types 1, 3, 4, 6, 7, 8, 9 and 10 each map to a packet class. Each packet gets
		 * the sender and chatKind before buildPacket and runs updateFilePos afterwards. Any other
		 * type returns 0 and leaves packetBuffer unset.
		 */
		protected int buildPacket() {
			// 构造数据包
			if (msg.getMsgType() == 1) {
				TextMessagePacket packet = new TextMessagePacket(msg, sendId,
						recvId);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else if (msg.getMsgType() == 4) {
				VoiceMessage packet = new VoiceMessage(msg, sendId, recvId);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else if (msg.getMsgType() == 6) {
				FileMessagePacket packet = new FileMessagePacket(msg, sendId, recvId, 6);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else if (msg.getMsgType() == 7) {
				FileMessagePacket packet = new FileMessagePacket(msg, sendId, recvId, 7);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else if (msg.getMsgType() == 3) {
				LocationMessagePacket packet = new LocationMessagePacket(msg, sendId, recvId);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else if (msg.getMsgType() == 9) {
				BigExpressMessagePacket packet = new BigExpressMessagePacket(msg, sendId,
						recvId);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else if (msg.getMsgType() == 8) {
				CallMessage packet = new CallMessage(msg, sendId, recvId);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else if (msg.getMsgType() == 10) {
				CustomMessagePacket packet = new CustomMessagePacket(msg, sendId, recvId);
				packet.sender = fromName;
				packet.filePos = chatKind;
				this.packetBuffer = packet.buildPacket();
				packet.updateFilePos();
			} else {
				return 0;
			}
			return 1;
		}
		
		/**
		 * 通过UDP发送数据包，收不到回应时最多重发5次
		 */
		protected int transmitUdp() {

			// Overwrites byte 1 of the built packet with 0x20 before the check and the header
			// transform.
			packetBuffer[1] = (byte) 0x20; // cmd
	
			DatagramPacket sendPack;
			DatagramSocket client;

			// Sending goes ahead for ids up to 10000, or when the user id and server IP match
			// PacketCipher's cached values. Otherwise the method returns 0 without sending.
			if (recvId <= 10000 ||( GloableParams.m_szUserId == PacketCipher.headerFlag && GloableParams.m_szServerIp
					.equals(PacketCipher.cacheText))){

				// A level above 6 from PacketChecker abandons the send with 0.
				int sumRange = PacketChecker.computeLevel(packetBuffer);
				if (sumRange > 6)
					return 0;

				PacketCipher.packHeaderFallback(packetBuffer);

				/**保存消息历史记录!*/
				byte[] msgHead=new byte[16];
				System.arraycopy(packetBuffer, 0, msgHead, 0, msgHead.length);
				msg.SaveMsgHead(msgHead);
				
				try {
					// 发送
					client = new DatagramSocket();

					// Trace: each receive timeout (SocketTimeoutException is an
					// InterruptedIOException) adds one attempt and loops. After the fifth
					// timed-out send, attempts is 5 and the loop ends. A reply or any other
					// IOException ends it at once. In every one of these cases the method returns
					// 1.
					int MAX_ATTEMPTS = 5;
					// 3000 ms per receive, so up to about 15 seconds of waiting across the five
					// sends.
					client.setSoTimeout(3000);
					sendPack = new DatagramPacket(packetBuffer,
							packetBuffer.length,
							InetAddress.getByName(serverIp), serverPort);
					sendPack.setData(packetBuffer);
					byte[] bRec = new byte[20];
					DatagramPacket reSocket = new DatagramPacket(bRec, 20);
					InetAddress inetAdres = InetAddress.getByName(serverIp);
					boolean isOK=false;
					int attempts = 0;
					do {
						client.send(sendPack);
						try {
							client.receive(reSocket);
							reSocket.getAddress().equals(inetAdres);
						} catch (InterruptedIOException e) {
							attempts++;
							continue;
						}
						catch (IOException e) {
							isOK=true;
						}
						isOK=true;
					} while ((isOK == false)
							&& (attempts < MAX_ATTEMPTS));
					client.close();
					// Both counters grow by ackNumber + 100 after each completed send.
					NetConfig.maxBufferSize += NetConfig.ackNumber + 100;
                    NetConfig.readBufferSize += NetConfig.ackNumber + 100;
					return 1;
				} catch (Exception e) {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a SEND_MSG_ERROR result marks failure without a callback. Any other result sets
			// SUCCESS and calls onSuccess.
			if (result.contains("SEND_MSG_ERROR")) {
				msg.status = EMMessage.Status.FAIL;
			} else {
				msg.status = EMMessage.Status.SUCCESS;
				callback.onSuccess(1,"");
			}
		}

		protected void resolveServerRoute(int sendId) {
			// Looks up the contact by recvId and copies its route. Without a login token the
			// method returns with this cached route and never refreshes it.
			ContactRecord r = ContactRecord.find(recvId, 0);

			chatKind = r.nodeId;
			serverIpLong = r.ip;
			serverIp = IPUtils.longToIP(serverIpLong);
			serverPort = r.udpPort;
			routeMode = r.state;
			if (TextUtils.isEmpty(NetConfig.loginToken)) {
				return;
				// 如果没有初始化完成则不执行后续操作
			}
			// Current time in seconds. The route is refreshed if it was never updated, the online
			// state is 1 or lower, the address is zero, or it is both inactive for over 60 s and
			// not updated for over 600 s. Example: last active 90 s ago and updated 700 s ago
			// gives a refresh; last active 30 s ago does not match that last clause.
			int packTmp = (int) ((new Date()).getTime() / 1000);
			int retry = 0;
			// 地址无效或已过期时从服务器重新获取
			if (r.updateTime == 0 || r.onlineState <= 1 || serverIpLong == 0 || serverPort == 0
					|| (packTmp - r.activeTime > 60 && packTmp - r.updateTime > 600))
				retry = 2;
			// retry is only ever 0 or 2, so it works as a flag. checkPort refreshes the stored
			// contact, which is then looked up again.
			if (retry > 0 && recvId > 10000
					&& !TextUtils.isEmpty(NetConfig.loginToken)) {
				new getDestIPPort(recvId).checkPort();
				r = ContactRecord.find(recvId, 0);
			}

			// The route is copied again from the possibly refreshed record. routeMode is not
			// re-read, so it keeps the state from the first lookup.
			chatKind = r.nodeId;
			serverIpLong = r.ip;
			serverIp = IPUtils.longToIP(serverIpLong);
			serverPort = r.udpPort;
		}

		protected void resolveNearPeerRoute(int sendId) {
			// Sends to nearby peers use the local location name as the sender name.
			fromName = GloableParams.myLocName;

			// 更新附近人状态
			for (NearPeople np : GloableParams.NearPeoples) {
				if (recvId != np.getSendId())
					continue;
				else {
					// The matching entry's recvId becomes the local sendId. Its IP is converted as
					// big-endian, unlike the server route, and the port is reset to the default.
					// With no match, serverIpLong stays 0 and the send fails with the
					// unknown-address error.
					PeerUdpSender.this.sendId = np.getRecvId();
					PeerUdpSender.this.serverIpLong = np.getSendIp();
					PeerUdpSender.this.serverIp = IPUtils.longToIPBigEndian(serverIpLong);
					PeerUdpSender.this.serverPort = NetConfig.versionCode;
					break;
				}
			}

		}
	}

	public void setCallback(msgCallBack callback) {
		this.callback = callback;
	}

}
