/*
 * Builds a command packet on a background AsyncTask and sends it as one UDP datagram to the host
 * and port taken from NetConfig. The task first resolves a route from the ContactRecord for
 * destId, refreshing destinations above 10000 through getDestIPPort. A destId up to 10000 returns
 * SEND_MSG_LOCAL and nothing is sent. send() starts the task.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.client.getDestIPPort;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class CommandSender
{

	private String serverHost = NetConfig.loginToken;
	private int port, serverPort = NetConfig.serverPortG;

	private byte[] packet;
	private int routeId = 0, fromId, toId, destId;
	private int networkType , version;
	private SendTask sendTask;
	private int sendMode;
	private String targetIp;
	private int flags;
	private String serverIp;
	byte[] ipBytes;


	class SendTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params)
		{
			networkType = NetConfig.localUdpPort;
			serverIp = NetConfig.defaultNick;
			resolveRoute(destId);
			if (sendMode == 1)
			{
				CommandMessage cmd = new CommandMessage(fromId, toId, flags,
						version, networkType, destId);
				cmd.userName = serverIp;
				packet = cmd.toBytes();
			} else if (sendMode == 3)
			{
				TextMessage tmsg = new TextMessage(targetIp, flags, version,
						networkType, destId);
				tmsg.userName = serverIp;
				packet = tmsg.toBytes();
			}else if (sendMode == 4)
			{
				CustomFrame tmsg = new CustomFrame(ipBytes, port, flags, version,
						networkType, destId);
				tmsg.userName = serverIp;
				packet = tmsg.toBytes();
			} else {
				return "SEND_MSG_ERROR";
			}
			
			// Both checks cover only destId below 10001, so 1003 or 500 return here after the
			// packet is built, while 10001 goes on.
			if (destId > 1000 && destId < 1005)
			{
				return "SEND_MSG_LOCAL";
			} else if (destId < 10001) {
				return "SEND_MSG_LOCAL";
			}

			if (TextUtils.isEmpty(NetConfig.loginToken))
			{
				return "SEND_MSG_ERROR";
			}

			packet[1] = 34;
			
			try
			{
				
				DatagramSocket clientSocket = new DatagramSocket();
				clientSocket.setSoTimeout(3000); 

				DatagramPacket sendPacket = new DatagramPacket(packet,
						packet.length, InetAddress.getByName(serverHost),
						serverPort);
				sendPacket.setData(packet);
				clientSocket.send(sendPacket);
				clientSocket.close();
				
				// Only a completed send grows both sizes by ackNumber + 100; an ackNumber of 20
				// adds 120 to each.
				int added = NetConfig.ackNumber + 100;
				NetConfig.maxBufferSize += added;
				NetConfig.readBufferSize += added;
				
				return "SEND_MSG_OK";
			} catch (Exception e)
			{
			}
			
			return "SEND_MSG_ERROR";

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * sendMode 1 means the task always builds a CommandMessage; ntype becomes both flags and
	 * destId, so it also picks the route.
	 */
	public CommandSender(int nSenderId, int nReceiverId, int params, int ntype)
	{
		networkType = params;
		flags = ntype;
		version = 2;
		destId = ntype;
		sendMode = 1;
		fromId = nSenderId;
		toId = nReceiverId;
	}

	protected void resolveRoute(int toId)
	{
		networkType = NetConfig.localUdpPort;
		serverIp = NetConfig.defaultNick;
		// A destId of exactly 10000 keeps the defaults and also skips the refresh below.
		if (destId < 10000) {
			networkType = NetConfig.sendTimeout;
			serverIp = NetConfig.defaultSignature;
		}

		int nCurTime =  (int) new Date().getTime()/1000;
		ContactRecord record = ContactRecord.find(destId, 0);
		if (record.updateTime != 0) {
			int tm = nCurTime - record.updateTime;
			}
		
		if (destId > 10000){
			getDestIPPort checkin = new getDestIPPort(destId);
			checkin.checkPort();
			
				record = ContactRecord.find(destId, 0);
				int coef = 0;

			// Sleeps at most five times for 500 ms each (2.5 s) while the record has no ip or has
			// a non-positive port.
			while ((record.ip == 0 || record.port <= 0)
						&& coef < 5) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				coef ++;
			}			
			record = ContactRecord.find(destId, 0);			
		}
		
		
		this.routeId = record.nodeId;
	}

	public void send()
	{
		// A fresh task is made per call, since an AsyncTask instance runs only once.
		sendTask = new SendTask();
		sendTask.execute();
	}

}
