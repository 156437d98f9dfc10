package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PeerStatusTcpSender {
	private int sendId;
	private int recvId;
	private int sequence;
	
	private String serverIp = "192.168.0.100";
	private int serverPort = NetConfig.versionCode;
	private long serverIpValue = 0l;
	private int retryFlag = 1;
	private byte[] packet;

	private SendPacketTask task;
	private EMMessage message;
	
	public PeerStatusTcpSender(EMMessage message,int sequence) {
		this.message = message;
		this.sequence = sequence;
	}

	public void send() {
		task = new SendPacketTask();
		task.execute();
	}

	class SendPacketTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			recvId = message.getRecvId();
			sendId = message.getSendId();
			
			resolveTarget();
			
			buildPacket();

			if (recvId > 1000
					&& recvId < 1005) {//本地消息
				return "SEND_MSG_LOCAL";
			} else if (serverIpValue == 0 || serverPort <= 0) {
				return "SEND_MSG_ERROR";
			}

			if (retryFlag == 99) return "SEND_MSG_ERROR";
			if ( sendTcp()!= 1 ) return "SEND_MSG_ERROR";
			if(retryFlag == 98) return "SEND_MSG_ERROR";
			return "SEND_TCP_ERROR";
		}
		
		protected int resolveTarget(){
			int type = message.getChatType();
			if (recvId >= 1005) {
				if (recvId <= 10000
						&& type < 5) {
					resolveNearPeer(recvId);
				} else{
					resolveServer(recvId);
				}	
			}
			return 1;
		}
		
		protected int buildPacket(){
			//构造发送TCP数据包
			long time = message.getMsgTime();
			int sId = message.getSendId();
			int rId = message.getRecvId();
			
			int type = message.getChatType();
			type = type *16 + 1 + 8704;

			sequence += 12800;
			// 序号决定头部中两个ID的先后顺序
			int fromId;
			int toId;
			if(sequence%32 >= 16){
				toId = sId;
				fromId = rId;
			}else{
				fromId = sId;
				toId = rId;
			}

			packet=new byte[48];
			packet[32] = (byte) (type & 0xff);
			packet[33] = (byte) ((type >> 8) & 0xff);
			packet[34] = (byte) 16;
			packet[35] = (byte) 0;

			packet[36] = (byte) (sId & 0xff);
			packet[37] = (byte) ((sId >> 8) & 0xff);
			packet[38] = (byte) ((sId >> 16) & 0xff);
			packet[39] = (byte) ((sId >> 24) & 0xff);
			
			packet[40] = (byte) (rId & 0xff);
			packet[41] = (byte) ((rId >> 8) & 0xff);
			packet[42] = (byte) ((rId >> 16) & 0xff);
			packet[43] = (byte) ((rId >> 24) & 0xff);
			
			packet[44] = (byte) (time & 0xff);
			packet[45] = (byte) ((time >> 8) & 0xff);
			packet[46] = (byte) ((time >> 16) & 0xff);
			packet[47] = (byte) ((time >> 24) & 0xff);
			
			long session = NetConfig.sessionId;
			packet[0] = (byte) (sequence & 0xff);
			packet[1] = (byte) ((sequence >> 8) & 0xff);
			
			packet[2] = (byte) 16;
			packet[3] = 0;
			
			packet[4] = (byte) (fromId & 0xff);
			packet[5] = (byte) ((fromId >> 8) & 0xff);
			packet[6] = (byte) ((fromId >> 16) & 0xff);
			packet[7] = (byte) ((fromId >> 24) & 0xff);
			
			packet[8] = (byte) (toId & 0x0ff);
			packet[9] = (byte) ((toId >> 8) & 0x0ff);
			packet[10] = (byte) ((toId >> 16) & 0x0ff);
			packet[11] = (byte) ((toId >> 24) & 0x0ff);
			
			packet[12] = (byte) (session & 0xff);
			packet[13] = (byte) ((session >> 8) & 0xff);
			packet[14] = (byte) ((session >> 16) & 0xff);
			packet[15] = (byte) ((session >> 24) & 0xff);

			return 1;
		}
		protected void resolveServer(int recvId){
			ContactRecord dest = ContactRecord
					.find(PeerStatusTcpSender.this.recvId, 0);
			recvId = dest.userId;
			serverIpValue = dest.ip;
			serverIp = IPUtils.longToIP(serverIpValue);
			serverPort = dest.port;
			retryFlag = dest.state;
			if (TextUtils.isEmpty(NetConfig.loginToken)) {
				return;
			}
			if (serverIpValue > 0) {
				return;
			}

			// 服务器端的数据
			if ((PeerStatusTcpSender.this.recvId > 10000)
					&& !TextUtils.isEmpty(NetConfig.loginToken)) {
				getDestIPPort matcher = new getDestIPPort(PeerStatusTcpSender.this.recvId);
				matcher.checkPort();
				dest = ContactRecord
						.find(PeerStatusTcpSender.this.recvId, 0);
			}
			
			recvId = dest.userId;
			serverIpValue = dest.ip;
			serverIp = IPUtils.longToIP(serverIpValue);
			serverPort = dest.port;
		}
		protected void resolveNearPeer(int recvId){
			for (NearPeople people : GloableParams.NearPeoples) {
				if (recvId != people.getSendId()) {
					continue;
				}
				sendId = people.getRecvId();
				serverIpValue = people.getSendIp();
				serverIp = IPUtils.longToIPBigEndian(serverIpValue);
				serverPort = NetConfig.protocolVersion;//固定不变 
				break;
			}
		}

		protected int sendTcp(){
			packet[1] = 50;
			if (recvId <= 10000
					|| (GloableParams.m_szUserId == PacketCipher.headerFlag
					&& GloableParams.m_szServerIp
							.equals(PacketCipher.cacheText))) {
				if (PacketChecker.computeLevel(packet) > 6) {
					return 0;
				}
				PacketCipher.packHeaderChecked(packet);
				Socket socket = new Socket();
				try {
					InetSocketAddress serverAddr = new InetSocketAddress(serverIp,
							serverPort);
					socket.connect(serverAddr, 3000);
					socket.setTcpNoDelay(true);
					socket.setKeepAlive(true);
					OutputStream os = socket.getOutputStream();
					os.write(packet);
				} catch (IOException e) {
					return 0;
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				return 1;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

}
