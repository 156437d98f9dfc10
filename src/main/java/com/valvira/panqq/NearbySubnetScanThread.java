/*
 * Sends one encoded 4112 packet by UDP to hosts 1 to 254 of the local address's subnet prefix, on
 * port NetConfig.versionCode. run() builds the packet and prefix, then starts one PingSendTask per
 * address. The tasks read the shared packetData, packetLength, subnetPrefix, timeout and port
 * fields, so run() sets them before the first task starts.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.util.Log;

import com.valvira.panqq.wifilist.IPScanThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NearbySubnetScanThread implements Runnable {

	//其他用户所在网段前缀
	private String subnetPrefix;
	private byte[] packetData;
	private int packetLength;
	private int timeout;
	private int port;
	private boolean running;
	private Thread thread;
	private String localIp;

	public NearbySubnetScanThread() {
		timeout = 1000;
		packetLength = 0;
		port = NetConfig.versionCode;
	}
	
	public void startSending() {
		// A thread is created only on the first call; later calls only set running.
		if(thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		
		running = true;
		Log.i("PingGroupUDPThread", "startGroupSendThread() 线程启动成功");
	}
	
	@Override
	public void run() {
		NearPeoplePacket nPacket = new NearPeoplePacket(4112);
		packetData = nPacket.encode();
		
		timeout = 1000;
		packetLength = packetData.length;
		port = NetConfig.versionCode;
		
		localIp = IPScanThread.getHostIP();
		int p = localIp.lastIndexOf(".");
		subnetPrefix = localIp.substring(0, p+1);
		
		if(running) {
			for(int i = 1; i < 255; i++) {
				PingSendTask task = new PingSendTask();
				task.execute("" + i);//参数是IP末段
				
				// Multiples of 5 skip the 200 ms pause, so tasks for e.g. 5 and 6 start back to
				// back.
				if(i % 5 == 0) {
					continue;
				}
				
				if(i > 0) {
				    try {
				    	Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		running = false;
	}

	/**
	 * 发送信息
	 */
	class PingSendTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			int id = Integer.parseInt(params[0].trim());
			String ip = subnetPrefix + id;
			
			// Each task sends its own copy of the packet and closes its socket in finally; a
			// failure only changes the returned string, which onPostExecute does not act on.
			byte[] buffer = new byte[packetLength];
			System.arraycopy(packetData, 0, buffer, 0, packetLength);
			
			DatagramSocket udpSocket = null;
			try {
				udpSocket = new DatagramSocket();
				udpSocket.setSoTimeout(timeout);
				DatagramPacket packet = new DatagramPacket(packetData,  packetData.length,
						InetAddress.getByName(ip), port);
	
				packet.setData(buffer);
				udpSocket.send(packet);
			} catch (IOException e) {
				return "SEND_MSG_ERROR";
			} finally {
				if (udpSocket != null) {
					udpSocket.close();
				}
			}
			return "SEND_MSG_OK";
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			if (res.contains("SEND_MSG_ERROR")) {
				// 消息发送失败
			}
		}
	}
}
