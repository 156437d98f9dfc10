/*
 * Runs one long-lived TCP link on its own thread in a mode chosen by the constructor or the mode
 * field. Mode 1 dials out through PeerConnector, mode 2 takes an already-accepted socket and
 * answers the peer's handshake, and mode 3 re-sends a payload and checks the socket. run then
 * registers the socket on the HotLink for userId. A channel-backed socket gets a Connection worker
 * and state 2. A plain socket gets its streams, state 4, a 30-second urgent-byte heartbeat and a
 * blocking read loop that scrambles and dispatches each packet. The running and heartbeatEnabled
 * flags, set by start, gate the read loop and the heartbeat.
 */
package com.valvira.panqq;

import android.util.Log;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.EMChatManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 长连接
 */
public class TcpLongLinkThread implements Runnable {

	
	protected String logTag = "MediaCallThread";
	
	private Thread thread;
	public boolean running;	
	
	/**
	 * Upper bound on attempts in connect.
	 */
	private final int maxRetries=3;//最大重连次数
	private final int socketTimeout=30000;//连接超时时间
	/**
	 * Reset to 0 by connect on success; checkConnection increments it when the socket is not
	 * connected.
	 */
	private int retryCount; //实际重连次数
	
	private String serverIp="192.168.0.100";
	Socket socket;	
	private InputStream inputStream;
	private OutputStream outputStream;
	byte[] readBuffer=null;
	
	private int userId;
	/**
	 * 工作模式
	 * 1:客户端连接服务器模式
	 * 2:服务器用来接收用户请求连接的模式
	 * 3：检查连接是否中断
	 */
	int mode=0;
	int status=0;
	/**
	 * 包数据负载，用来接收包体数据
	 */
	byte[] payload=null;
	/**
	 * 接收加包数
	 */
	int recvCount=0;

	HeartbeatTask heartbeatTask;
	ScheduledExecutorService heartbeatExecutor;
	boolean heartbeatEnabled=false;

	/**
	 * Sets TCP_NODELAY and keep-alive on the current socket; errors are only printed.
	 */
	private void configureSocket() {
		try {

			this.socket.setTcpNoDelay(true);
			this.socket.setKeepAlive(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public TcpLongLinkThread() {
		
	}
	/**
	 * Mode 1: dial out to userId.
	 */
	public TcpLongLinkThread(int userId){
		this();
		this.mode=1;
		this.userId=userId;
	}
	/**
	 * Mode 2: the socket was accepted elsewhere, and payload holds the first packet, whose header
	 * supplies the sender id.
	 */
	public TcpLongLinkThread(Socket socket,byte[] payload){
		this();
		this.mode=2;
		this.socket=socket;
		this.payload=payload;
	}
	/**
	 * 启动线程
	 */
	public void start() {		
		// Only the first call creates and starts the thread; later calls just set the flags again.
		if (this.thread == null) {			
			this.thread = new Thread(this);			
			this.thread.start();			
		}
		running = true;
		heartbeatEnabled=true;

		Log.i(logTag, "startTcpLongLinkThread() 线程启动成功");
	}
	/**
	 * Calls openConnection(16449, userId) up to maxRetries times with no pause between tries. Each
	 * non-null socket is stored on ContactRecord.find(userId, 0) even before its connected state
	 * is checked. After three failures socket is null or unconnected, and run returns.
	 */
	private void connect(){		
		boolean connected=false;

		retryCount=0;
		while(retryCount<maxRetries){
			
			PeerConnector connector=new PeerConnector();
			this.socket=connector.openConnection(16449, userId);
			
			//如果当前创建了socket,则将其绑定给指定的uid
			if(this.socket!=null){				
				ContactRecord member=ContactRecord.find(userId, 0);
				member.socket=this.socket;
			}
			
			connected=this.socket!=null && this.socket.isConnected();
			if(connected){
				retryCount=0;
				break;
			}else{
				retryCount++;
			}
		}
	}


	/**
	 * Does nothing until start has set heartbeatEnabled. Otherwise it shuts down any earlier
	 * executor and schedules the one reused HeartbeatTask on a fresh single-thread scheduler, 1 s
	 * after start and every 30 s after that.
	 */
	private void startHeartbeat() {
		if(heartbeatEnabled == false)
			return;


			if(heartbeatTask==null)
				heartbeatTask=new HeartbeatTask();
			try{
				//线程池不为空时，先关闭旧线程池
				if(heartbeatExecutor != null){
					heartbeatExecutor.shutdownNow();
					heartbeatExecutor =null;
				}
				heartbeatExecutor = Executors.newScheduledThreadPool(1);
				// 将该任务加入到调度队列中 :延迟1秒执行，间隔30秒执行任务
				heartbeatExecutor.scheduleAtFixedRate(heartbeatTask, 1000, 30*1000, TimeUnit.MILLISECONDS);
			}catch(Exception e){
				e.printStackTrace();
			}


	}

	/**
	 * Copies senderId from the payload header into userId and attaches the socket to the first
	 * ConnectList entry with that id and userFace 0. It then sets sendMode 1 on that user's type-2
	 * conversation, if one exists, and replies with a handshake for port 100.
	 */
	private void handleIncomingHandshake(){
		PacketHeader header = new PacketHeader(payload);
		this.userId=header.senderId;
		for (ContactRecord member : GloableParams.ConnectList) {
			if (member.userId== userId && member.userFace==0) {
				member.socket=socket;
				break;
			}
		}		
			EMChatManager emChatManager = EMChatManager.getInstance();
			EMConversation conversation = emChatManager.getConversation(userId, 2);
			if(conversation!=null)
				conversation.sendMode=1;
			sendHandshake(100);
	}

	/**
	 * Mode 3: sends payload through PacketSender, then sets retryCount to 0 if the socket is
	 * connected and adds 1 if not.
	 */
	private void checkConnection(){
		new PacketSender(payload).send();
		if(!socket.isConnected())
			retryCount++;
		else
			retryCount=0;
	}
	/**
	 * 分发数据包
	 * @param data
	 * @return
	 */
	public int dispatchPacket(byte[] data){
		// Returns -1 unless byte 1 is in 0..95 and byte 3 is in 0..32. For example, data[1]=100 is
		// rejected, and since Java bytes are signed, raw values 128..255 fail the >=0 test.
		// Accepted packets go to a new PacketDispatcher thread with the peer's address and port,
		// and the method returns 1.
		if(!(data[1]<96 && data[1]>=0 && 
				data[3]<=32 && data[3]>=0))
			return -1;
		new PacketDispatcher(data, 
				this.socket.getInetAddress(), 
				this.socket.getPort()).start();
		return 1;
	}
	/**
	 * 读取数据循环
	 * 如网络中断有专门的任务监测
	 */
	public void readLoop(){
		// One 4 MiB buffer, reused for every read.
		readBuffer =new byte[4*1024*1024];
		
		int len=0;
		while(running){			
			try {
				// The 200 ms timeout makes a blocked read throw SocketTimeoutException, so the
				// loop rechecks running about five times a second.
				this.socket.setSoTimeout(200);
				len=this.inputStream.read(readBuffer);
				// -1 means the peer closed its side, so the loop ends.
				if(len<0){
					break;
				}
				// Each read is treated as one whole packet, and reads shorter than 32 bytes are
				// discarded.
				if(len>=32){
					//解码包数据
					PacketCipher.scrambleBlock(readBuffer);
					// The scramble runs on the whole shared buffer first; only the first len bytes
					// are then copied out for dispatch.
					byte[] data=new byte[len];
					System.arraycopy(readBuffer, 0, data, 0, len);
					//分发数据包
					dispatchPacket(data);
				}else{
					continue;
				}
			}catch (SocketTimeoutException e){
				

			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}//end while
	}
	
	@Override
	public void run() {
		if(mode==1){//客户端连接服务器模式
			connect();
		}else if(mode==3){
			checkConnection();
		}else if(mode==2){//服务器模式
			handleIncomingHandshake();
		}
		
		// Exits when the mode step left no connected socket; this also covers mode 0, where no
		// step runs.
		if(this.socket==null || this.socket.isConnected()==false){
			return;
		}
		/**
		 * 尝试建立双向Channel
		 */
		SocketChannel channel=this.socket.getChannel();
		// getChannel is non-null only for sockets opened through a SocketChannel; in that case
		// Connection owns the I/O, and no heartbeat or read loop starts here.
		if(channel!=null){
			Connection conn = Connection.create(this.userId, channel);
			HotLink link = HotLink.getOrCreateHotLink(this.userId, 0);
			link.setWorker(conn);
			link.setSocket(this.socket);
			//设置状态并通知订阅者
			link.setState(2);			
		}else{
			// Stream errors are only printed, and the link is still set to state 4 below.
			try {
				this.socket.setSoTimeout(200);
				this.inputStream=this.socket.getInputStream();
				this.outputStream=this.socket.getOutputStream();						
			} catch (IOException e) {
				e.printStackTrace();
			}
			//设置连接成功状态				

			HotLink link = HotLink.getOrCreateHotLink(this.userId, 0);
			link.setSocket(this.socket);
			link.setInputStream(inputStream);
			link.setOutputStream(outputStream);
			link.setState(4);

			startHeartbeat();

			// Blocks this thread until running is false, the stream ends or a read throws
			// IOException.
			readLoop();
		}		
	}
	/**
	 * 必须在独立的线程里面执行，否则会报错
	 * @param localport
	 */
	public  synchronized void sendHandshake(int localport) {

		try {
			// synchronized, so two handshakes cannot interleave on the stream. The 8 bytes are the
			// low byte of localport, three zero bytes, then 3, 5, 7, 9; port 100 gives
			// 100,0,0,0,3,5,7,9. A 500 ms sleep follows the write.
			byte[] raw=new byte[8];
			raw[0]=(byte) (localport&0xFF);
			raw[4]=(byte)3;
			raw[5]=(byte)5;
			raw[6]=(byte)7;
			raw[7]=(byte)9;
			OutputStream output=socket.getOutputStream();
			output.write(raw);
			output.flush();
		}catch (IOException e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the heartbeat scheduler and shares the outer socket field with the reader thread.
	 */
	class HeartbeatTask implements Runnable{
		
		public HeartbeatTask(){

		}

		@Override
		public void run() {
			// If the urgent byte cannot be sent, the socket is closed, set to null and passed to
			// configureSocket.
			try {
				//发送原始数据流  tcp首部报文紧急位URG置1
				//本内容是一个字符的ASCII码65 这里将明文包装在报文中放送
				socket.sendUrgentData(65);
				
			} catch (IOException e) {
				e.printStackTrace();
				try {
					Log.e(logTag,"socket心跳异常，尝试断开，重连");
					socket.close();
					socket=null;
					configureSocket();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Logs the socket's closed and connected state after each beat.
			Log.e(logTag,"发送心跳，Socket.isClosed()="+socket.isClosed()+";connect"+socket.isConnected());
		}		
	}
}
