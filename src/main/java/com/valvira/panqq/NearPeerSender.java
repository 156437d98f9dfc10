/*
 * Sends a head-image packet, built by HeadImagePacket from a peer and a flag, to one nearby peer.
 * The peer is either passed in directly or found by matching a send id against the shared
 * GloableParams.NearPeoples list. sendUdp sends the bytes as one datagram from local port 2426,
 * and first calls sendTcp when the address's first octet is not "192". sendTcp connects with a
 * one-second timeout, writes the bytes and closes the socket.
 */
package com.valvira.panqq;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NearPeerSender {

	private NearPeople peer;
	private int flag;
	private int sendId;
	
	/**
	 * Takes the first NearPeoples entry whose send id matches; if none matches, peer stays null.
	 */
	public NearPeerSender(int sendid,int flag) {
		this.flag=flag;
		this.sendId=sendid;
		
		for (NearPeople np : GloableParams.NearPeoples) {
			if(sendid==np.getSendId()){
				this.peer=np;
				break;
			}
		}
	}
	public NearPeerSender(NearPeople laner,int flag) {
		this.peer=laner;
		this.flag=flag;
		this.sendId=laner.getSendId();
	}
	
	public void sendUdp(){
		//在TCP网络里面，告诉对方修改工作模式为被动模式为TCP客户端连接我们
		String ip32=this.peer.getIp();
		String ip1=ip32.substring(0, ip32.indexOf("."));
		if(!"192".equals(ip1)){
			sendTcp();
		}
		
		
		HeadImagePacket builder=new HeadImagePacket(this.peer,this.flag);
		try {
       	
			byte[] data=builder.build();
			// The fixed local port 2426 means a second send running at the same moment cannot
			// bind; that exception lands in the empty catch below.
			DatagramSocket dgSocket =new DatagramSocket(2426);
			try{
				DatagramPacket dp=new DatagramPacket(data, data.length,
						InetAddress.getByName(this.peer.getIp()),
						NetConfig.versionCode);
				dp.setData(data);
				dgSocket.send(dp);
			}finally{
				// Closes the datagram socket whether or not send threw.
				dgSocket.close();
			}
		}catch(Exception e){
			
		}
	}
	
	public void sendTcp(){
		HeadImagePacket builder=new HeadImagePacket(this.peer,this.flag);
		byte[] data=builder.build();
		Socket sck=new Socket();
		try {
			// Port comes from NetConfig.protocolVersion; connect and write errors are dropped and
			// the finally block always closes the socket.
			sck.connect(new InetSocketAddress(this.peer.getIp(), NetConfig.protocolVersion),1000);
			sck.setTcpNoDelay(true);
			sck.setKeepAlive(true);
			OutputStream dos=sck.getOutputStream();
			dos.write(data);
		} catch (IOException e) {
			
		} finally {
			try {
				sck.close();
			} catch (IOException e) {
			}
		}
	}
}
