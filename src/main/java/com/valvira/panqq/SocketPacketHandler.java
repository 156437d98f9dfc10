/*
 * Parses one received TCP packet and hands it to the module for its kind. start runs a PacketTask
 * in the background. The task reads the 32-byte header through PacketHeader and checks three
 * header fields against fixed ranges. Unless the command lies in an excluded range, it passes the
 * packet through PacketCipher, then picks a handler by the command value and header bytes. Short
 * packets go to handleCommand; larger ones go to dispatchPacket, forwardBlock, dispatchMode or the
 * call and live managers, which read the socket, stream and buffer given to the constructor.
 */
package com.valvira.panqq;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMPhoneManager;
import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.CommonSysMsg;
import com.valvira.panqq.main.EMContactManager;
import com.valvira.panqq.main.BaseApplication;

import java.io.InputStream;
import java.net.Socket;
import java.util.Date;

/* 作用
 * TCP包的分发处理的数据包
 * 包含了图片 音频 文件
 * */
public class SocketPacketHandler {
	private Socket socket;//Socket在接收到服务器返回来的数据包后，数据包被放入缓冲区中，应用层从输入流中取
	/**
	 * Whole received packet with the header in its first 32 bytes; it must hold at least 32 bytes
	 * or the header copy throws.
	 */
	private byte[] data;
	private InputStream input=null;
	private PacketTask task;
	public SocketPacketHandler(Socket s,InputStream i,byte[] buf)
	{
		this.socket=s;//Socket 是客户端和服务器端通讯的一个桥梁
		this.data=buf;//服务器端发送回来的TCP包
		this.input=i;
	}
	public void start()//子线程环境
	{
		// Each call builds a new task, so calling start twice processes the same buffer twice.
		task=new PacketTask();//开启一个异步任务
		task.execute();//开始一个异步任务
	}
	//异步任务执行在子线程中
	class PacketTask extends AsyncTask<Void,Void,String>//Void是传入的参数 
	{

		/**
		 * Returns a status string for each outcome, but onPostExecute ignores it, so a rejected
		 * packet is simply dropped.
		 */
		@Override
		protected String doInBackground(Void... params) {//需要复写这个方法，就是异步任务在子线程中执行的代码
			//获取包的头部
			byte header[]=new byte[32];
			System.arraycopy(data, 0, header, 0, 32);
			PacketHeader ph=new PacketHeader(header);
			int fromid=ph.length;//从32个字节中获取数据包的发送者ID
			// The sender id is read from the header's length field and must lie in 0..8000.
			if(fromid<0||fromid>8*1000)//当前发包的用户不在正常的用户ID取值范围内
			{
				return "SEND_MSG_ERROR";
			}
			
			int optype=ph.command;//TCP 包的包类型
			// The length is read from senderId and the sequence from receiverId; both are
			// range-checked below.
			int len=ph.senderId;
			int seq=ph.receiverId;
			
			//以下包类型的数据不在此处异或处理
			if(!((optype>=8192&&optype<12288)||
			   (optype>=24576&&optype<28672)||
			   (optype>20480&&optype<24576)))
			{
				// The ranges are 8192..12287, 24576..28671 and 20481..24575; for example command
				// 9000 skips this step, while 500 goes through it.
				PacketCipher.xorBodyAfterHeader(data);
			}
			
			if(fromid<0||fromid>28672)
			{
				return "SEND_MSG_ERROR";
			}
			
			if(seq<0||seq>100000000)
			{
				return "SEND_MSG_ERROR";
			}
			
			if(len<0||len>1000*100*1000)
			{
				return "SEND_MSG_ERROR";
			}
			else if(len<1000)//单独处理
			{
				if(len==500||
				   (len>=100&&len<=110))
				{
					this.handleCommand(ph, header);
					
					return "SEND_MSG_OK";
				}
				else
				{
					return "SEND_MSG_ERROR";
				}
			}
			else
			{
				//将此数据包转发到真正的 发送端
				if(optype>8192&&optype<12288)
				{
					this.dispatchPacket(ph, header);
				}
				else if(optype>=12288&&optype<16384)
				{
					this.forwardBlock(ph, data);//转发数据包
				}
				else if(optype>24576&&optype<28672)
				{
					this.dispatchMode(ph, header);
				}
				else if(optype>16384&&optype<20480)/// 特殊通道定制
				{
					// header[1] picks the channel: 64 gives the socket to a new long-link thread,
					// 65 and 66 route by header[0].
					if(header[1]==64)
					{
						TcpLongLinkThread st=new TcpLongLinkThread(socket,header);
						st.start();//分离出去，新开线程
						return "MADE_TCP_LONGLINK";
					}
					else if(header[1]==65)
					{
						if(header[0]==65||header[0]==66)
						{
							EMTeleManager.getInstance().callReach(ph, socket);
						}
						else if(header[0]==68)
						{
							EMPhoneManager.getInstance().sendCallReach(ph, socket);
						}
						else if(header[0]==69)
						{
							EMPhoneManager.getInstance().recvCallReach(ph, socket);
						}
						else if(header[0]==71)
						{
							EMLiveManager.getInstance().WatchLocalLinkReach(ph, socket);
						}
						return "MADE_TCP_LONGLINK";
					}
					else if(header[1]==66)
					{
						if(header[0]==65||header[0]==66)
						{
							EMTeleManager.getInstance().callReach(ph, socket);
						}
						else if(header[0]==68||header[0]==69
								||header[0]==81||header[0]==82
								||(header[0]>=97&&header[0]<=102))
						{
							EMTeleManager.getInstance().callReach(ph, socket);
						}
						else if(header[0]==71)
						{
							EMLiveManager.getInstance().WatchLocalLinkReach(ph, socket);
						}
					}
				}
				else if(optype>=0&&optype<256)
				{
					int mode=header[0]%16;
				}
				else
				{
					return "SEND_MSG_ERROR";
				}
			}
			
			return "SEND_MSG_OK";
		}
		
	   //自己处理命令
		protected void handleCommand(PacketHeader ph,byte[] header)
		{
			int optype=ph.command;
			byte body[]=new byte[256];
			int length=data.length-32;
			// At most 256 body bytes are copied; a 100-byte packet fills 68 and leaves the rest
			// zero.
			length=(length>256)?(256):length;
			System.arraycopy(data, 32, body, 0,length);
			if(optype==656)
			{
				//网络心跳反馈包
				NetConfig.heartbeatInterval=0;
				NetConfig.pingCount=0;
				NetConfig.lastRecvTime=ph.sequence;
				NetConfig.dataLength= (int) (new Date().getTime()/1000);
				NetConfig.tcpPingCount++;
				
				new Thread()
				{
					@Override
					public void run()
					{	
						super.run();
						// The background thread needs its own Looper for Toast and Handler;
						// quitting it after the delay lets the thread finish.
						Looper.prepare();
					try
					{
						Toast.makeText(GloableParams.getInstance(), "LongDealwithTask\nUdpPing:"+NetConfig.udpPingCount+"\nTcpPing:"+NetConfig.tcpPingCount+"\nnTimer:"+GloableParams.n_MyOnTimerCount+"\nnAlarm:"+GloableParams.n_SystemAlarmCount+"\nnRun:"+GloableParams.n_SystemRunCount, Toast.LENGTH_SHORT).show();
					}
					catch(Exception e)
					{
						
					}
					// the looper only shows the toast: it ends when the toast has gone
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					}, 3500);
					Looper.loop();
					}
				}.start();
				return;
			}
			else if(optype==662)//有新用户登录本机
			{
				// Mode 4 tells receivers of the new-user broadcast that a user came online.
				Intent m_intt=new Intent(BaseApplication.getInstance().getNewUserLoginBroadcastAction());
				m_intt.putExtra("mode", 4);//广播通知有新用户上线
				BaseApplication.getInstance().sendBroadcast(m_intt);
				return;
			}
			else if(optype==665)//接收到服务器端传回来的头像数据
			{
				getHeadClient.UdpRecvUserHead(ph, body);
				return;
			}
			// The requester id is parsed from the start of the body, so blacklisted senders are
			// dropped before anything is stored.
			if(EMContactManager.getInstance().isInBlackList(new AskInfo(body, 0).userid))
				return;//黑名单里的人的请求不显示
			// Each system message is added to the message list and the recent list, and is saved
			// to file; the results are not checked.
			CommonSysMsg commonsysmsg=new CommonSysMsg(ph,body);
			boolean ret=commonsysmsg.AddToMsglist();//添加到消息包
			ret=commonsysmsg.AddToRecent();//添加到最近联系人
			ret=commonsysmsg.SaveToFile();//保存到文件
		}
		//把包转发给目的用户
		protected void forwardBlock(PacketHeader ph,byte[] header)
		{
			int optype=ph.command;
			byte body[]=new byte[256];
			int length=data.length;
			// Here the copy starts at offset 0, so the 256 bytes include the header.
			length=(length>256)?(256):length;//当有效数据包大于 编制的最大包时，客户端屏蔽
			System.arraycopy(data, 0, body, 0,length);
			int fromid=header[1];
			// header is the full packet here, so header[1] is the second header byte.
			if(fromid==50)
				PacketDispatcher.statusCome(header);
			HeadImagePacket fp=new HeadImagePacket(ph,body);
		}
		//转发包到网络
		protected void dispatchPacket(PacketHeader ph,byte[] header)
		{
			if(EMContactManager.getInstance().isInBlackList(ph.senderId))
				return;//黑名单里的人发来的消息不显示
			// 32, 33, 35 and 39 go to IncomingPacket, 34, 38, 42 and 43 to MessageParser, and any
			// other value is ignored.
			if(header[1]==32||header[1]==33||header[1]==35||
					header[1]==39)
			{
				
				IncomingPacket ip=new IncomingPacket(socket,input,data);
				ip.handlePacket();
			}
			else
			{	
				MessageParser sp;
				if(header[1]==34||header[1]==38)
				{
					sp=new MessageParser(socket, input, data);
				}
				else if(header[1]==42||header[1]==43)
				{
					sp=new MessageParser(socket, input, data);
				}
				else
				{
					return;
				}
				sp.handlePacket();
			}
		}
		//处理数据包类型
		protected void dispatchMode(PacketHeader ph,byte[] header)
		{
			// Java's % keeps the sign, so a negative byte never reaches the handlers; 19 gives 3
			// and a TextMessage, while 7..10 match nothing.
			int optype=header[1]%16;
			if(optype>0&&optype<=10)
			{
				if(optype<=4)
				{
					if(optype==1)
					{
						CommandMessage tdm=new CommandMessage(data);
						tdm.dispatch();
						return;
					}
					else if(optype==2)
					{
						AckPacketHandler tdm=new AckPacketHandler(data);
						tdm.dispatch();
						return;
					}
					else if(optype==3)
					{
						TextMessage tm=new TextMessage(data);
						tm.dispatch();
						return;
						
					}
					else if(optype==4)
					{
						CustomFrame cmd = new CustomFrame(data);
						cmd.dispatch();
						return;
					}
					MediaPacketHandler mdd;
					if(optype==6)
					{
						mdd=new MediaPacketHandler(data);
						mdd.dispatchPacket();
						return;
					}
				}
				else if(optype<=6)
				{
					if(optype==5)
					{
						AudioPacket audiop=new AudioPacket(data);
						audiop.dispatchAudio();
					}
					else if(optype==6)
					{
						MediaPacketHandler mdd=new MediaPacketHandler(data);
						mdd.dispatchPacket();
					}
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {//运行在主线程中
			super.onPostExecute(result);
	
			
		}
		
	}
}
