/*
 * Sends a 48-byte packet describing one chat message to members of the message's recipient group,
 * one TCP connection per member. The constructor captures the message and sequence number. start
 * launches run on a new thread, which fetches the member list only when a login token exists. run
 * then builds the packet with buildPacket, checks it through PacketCipher and PacketChecker, and
 * starts one SendPacketTask per qualifying member. Each task copies the shared packetData and
 * writes it to that member's address, so the buffer must be complete before the send loop begins.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.getGroupLight;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class GroupStatusTcpSender
  implements Runnable
{
  /**
   * Guards the send loop in run; it is cleared after the first pass, so members are contacted at
   * most once per run.
   */
  private boolean running;
  private byte[] packetData;
  private int packetLength = 0;
  private Thread thread;
  private int timeoutMs = 2000;
  private int recvId;
  private int chatType;
  private int clientVersion;
  private EMMessage message;
  private List<ContactRecord> members = null;
  private int seqNo;
  
  public GroupStatusTcpSender(EMMessage message, int seqNo)
  {
    this.message = message;
    this.seqNo = seqNo;
    this.recvId = message.getRecvId();
    this.chatType = message.getChatType();
    
    this.clientVersion = NetConfig.localUdpPort;
  }
  
  /**
   * Fills a new 48-byte buffer with little-endian fields. Bytes 0-15 hold the order id, a
   * constant, the local UDP port, the destination and the low 32 bits of the session id. Bytes
   * 32-47 hold the message type, sender, destination and low 32 bits of the message time, and
   * bytes 16-31 stay zero. Each call advances seqNo by 12800, so a second call yields a different
   * order id. It always returns 1.
   */
  protected int buildPacket()
  {
    long packTime = message.getMsgTime();
    long sessionId = NetConfig.sessionId;
    int senderId = message.getSendId();
    int destId = message.getRecvId();
    int msgType = 8705;
    // Chat type raises the type in steps of 16; for example, chat type 2 gives 8705 + 32 = 8737.
    msgType += message.getChatType() * 16;
    
    seqNo += 12800;
    int orderId = seqNo;
    
    int clientVersion = NetConfig.localUdpPort;
    
    packetData = new byte[48];
    // Multi-byte fields go least significant byte first; msgType 8737 (0x2221) puts 0x21 at byte
    // 32 and 0x22 at byte 33.
    packetData[32] = ((byte)(msgType & 0xFF));
    packetData[33] = ((byte)(msgType >> 8 & 0xFF));
    packetData[34] = 80;
    packetData[35] = 0;
    packetData[36] = ((byte)(senderId & 0xFF));
    packetData[37] = ((byte)(senderId >> 8 & 0xFF));
    packetData[38] = ((byte)(senderId >> 16 & 0xFF));
    packetData[39] = ((byte)(senderId >> 24 & 0xFF));
    packetData[40] = ((byte)(destId & 0xFF));
    packetData[41] = ((byte)(destId >> 8 & 0xFF));
    packetData[42] = ((byte)(destId >> 16 & 0xFF));
    packetData[43] = ((byte)(destId >> 24 & 0xFF));
    // Only the low 32 bits of the long time survive the shifts.
    packetData[44] = ((byte)(int)(packTime & 0xFF));
    packetData[45] = ((byte)(int)(packTime >> 8 & 0xFF));
    packetData[46] = ((byte)(int)(packTime >> 16 & 0xFF));
    packetData[47] = ((byte)(int)(packTime >> 24 & 0xFF));
    
    packetData[0] = ((byte)(orderId & 0xFF));
    packetData[1] = ((byte)(orderId >> 8 & 0xFF));
    packetData[2] = 16;
    packetData[3] = 0;
    packetData[4] = ((byte)(clientVersion & 0xFF));
    packetData[5] = ((byte)(clientVersion >> 8 & 0xFF));
    packetData[6] = ((byte)(clientVersion >> 16 & 0xFF));
    packetData[7] = ((byte)(clientVersion >> 24 & 0xFF));
    packetData[8] = ((byte)(destId & 0xFF));
    packetData[9] = ((byte)(destId >> 8 & 0xFF));
    packetData[10] = ((byte)(destId >> 16 & 0xFF));
    packetData[11] = ((byte)(destId >> 24 & 0xFF));
    packetData[12] = ((byte)(int)(sessionId & 0xFF));
    packetData[13] = ((byte)(int)(sessionId >> 8 & 0xFF));
    packetData[14] = ((byte)(int)(sessionId >> 16 & 0xFF));
    packetData[15] = ((byte)(int)(sessionId >> 24 & 0xFF));
    
    return 1;
  }
  
  /**
   * The worker thread is created only on the first call, so repeated calls don't start a second
   * sender.
   */
  public void start()
  {
    if (this.thread == null)
    {
      this.thread = new Thread(this);
      this.thread.start();
    }
    this.running = true;
  }
  
  public void run()
  {
	 
    // Without a login token, members stays null and run returns before building anything.
    if(!TextUtils.isEmpty(NetConfig.loginToken)){
    	members = new getGroupLight(this.chatType, this.recvId).fetchLightList();
    }
    if (members == null) {
      return;
    }

    buildPacket();
    packetLength = packetData.length;
    // Replaces the high byte of the order id written by buildPacket; the low byte of seqNo is
    // kept.
    packetData[1] = 50;
    
    // For recipients above 10000, sending continues only if the global user id and server ip equal
    // the values held in PacketCipher.
    if (recvId > 10000)
    {
    	
      if ((GloableParams.m_szUserId != PacketCipher.headerFlag) || (!GloableParams.m_szServerIp.equals(PacketCipher.cacheText))) {
        return;
      }
      
    }
    // Packets whose computed level exceeds 6 are not sent.
    int packetType = PacketChecker.computeLevel(this.packetData);
    if (packetType > 6) {
      return;
    }
    PacketCipher.packHeaderChecked(packetData);
    while (this.running)
    {
    	
	      for (int i=0;i<members.size();i++)
	      {
	    	
		        ContactRecord contact = members.get(i);
		        int destUserId = contact.userId;
		        // Skips members that have already acknowledged, the local user, members with
		        // non-positive rank and members with no ip.
		        if ((contact.acked == 0) && (destUserId != GloableParams.m_szUserId) && (contact.rank > 0) && (contact.ip != 0))
		        {
		          // The member's list index travels as a string, and the task reads members and
		          // packetData from this sender when it executes.
		          new SendPacketTask().execute(new String[] { i+"" });
		          contact.sendCount += 1;
		          // Pauses 200 ms after each send except at indexes 0, 5, 10 and so on, which
		          // paces the burst of tasks.
		          if ((i % 5 != 0) && (i > 0))
		          {
		            try
		            {
		              Thread.sleep(200L);
		            }
		            catch (InterruptedException e) {}
		          }
		        }
	      }
    	
      try
      {
        Thread.sleep(2000L);
      }
      catch (InterruptedException e) {}
      
      running = false;
    }   
    running = false;
  }
  
  class SendPacketTask
    extends AsyncTask<String, Void, String>
  {
    SendPacketTask() {}
    
    /**
     * Connects with the 2-second timeout, writes a private copy of the packet, then reads up to 32
     * reply bytes; the returned string names the stage that failed.
     */
    protected String doInBackground(String... params)
    {
    	
      int index = Integer.parseInt(params[0].trim());
      String ipString = IPUtils.longToIP(members.get(index).ip);
      int port = members.get(index).port;
      byte[] dataCopy = new byte[packetLength];
      System.arraycopy(packetData, 0, dataCopy, 0, packetLength);
      
      Socket socket = new Socket();
      try
      {
        socket.connect(new InetSocketAddress(ipString, port), timeoutMs);
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);
        socket.getOutputStream().write(dataCopy);
      }
      catch (IOException e)
      {
        return "SEND_MSG_ERROR";
      }
      byte[] response = new byte[32];
      try
      {
        socket.getInputStream().read(response);
        socket.close();
      }
      catch (IOException e2)
      {
        return "RECV_MSG_ERROR";
      }
      return "SEND_MSG_OK";
    }
    
    protected void onPostExecute(String value)
    {
      super.onPostExecute(value);
      if (value.contains("SEND_MSG_ERROR")) {
    	  
      }
    }
  }
}
