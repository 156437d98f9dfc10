/*
 * Runs one media call connection on its own thread. run checks the command range, opens a TCP
 * socket, sends a TypeInfo request and reads a two-byte status; only status 100 leads into
 * receiveData. receiveData registers the socket with EMTeleManager, then reads frames with a
 * 32-byte header, passing command 1602 payloads to audio playback and 1601 payloads to the video
 * helper. The loop ends on end of stream, on stop, on the static stopRequested flag, or after
 * repeated I/O errors. Errors from connect and readResponse are reported as text through the
 * listener, so it must be set before start.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.chat.EMVideoCallHelper;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MediaCallThread implements Runnable {
	protected String tag = "MediaCallThread";
	/**
	 * True only while run is handling a command within its accepted range.
	 */
	boolean inProgress = false;
	Socket socket;
	private Thread thread;
	private String host = NetConfig.loginToken;
	private int port = NetConfig.serverPortD;
	/**
	 * Records which constructor was used: 1 for a destination only, 2 when an existing socket was
	 * passed.
	 */
	int mode = 0;
	int command = 0;
	private InputStream inputStream;
	private OutputStream outputStream;
	private int callType;
	private int userId;

	/**
	 * Both counters are reset by every successful read; the outer loop stops after 1000
	 * consecutive I/O errors, and the frame-filling loop stops after 3 errors or 3 timeouts.
	 */
	private int ioErrorCount = 0;
	private int timeoutCount = 0;
	public boolean running = false;
	/**
	 * Static, so a single stop request ends the receive loop of every instance; receiveData clears
	 * it on entry.
	 */
	public static boolean stopRequested = false;

	public MediaCallThread() {

	}

	public MediaCallThread(int cmd, int destId) {
		this();
		mode = 1;
		this.command =cmd;
		this.userId = destId;
	}

	public MediaCallThread(int cmd, int destId, Socket sc) {
		this();
		mode = 2;
		this.command =cmd;
		this.userId = destId;
		this.socket = sc;
	}

	/**
	 * Returns 1 in every case, including a null or already closed socket.
	 */
	private int closeSocket() {
		if (socket == null || socket.isClosed()) {
			return 1;
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 1;
	}

	/**
	 * Reads up to 256 bytes once and decodes the first two as an unsigned little-endian status,
	 * e.g. bytes 0x64 0x00 give 100 and 0xFF 0x00 give 255; it returns 100 for success and 0
	 * otherwise.
	 */
	private int readResponse() {
		byte[] bfs = new byte[256];
		int status = 0;
		try {
			inputStream = socket.getInputStream();
			inputStream.read(bfs);
		} catch (IOException e1) {
			e1.printStackTrace();
			listener.onError(0, "无法接收到服务器返回的消息!");
			return 0;
		}
		// status is an unsigned 16-bit little-endian value
		status = (bfs[0]<0?(bfs[0]+256):bfs[0]) + ((bfs[1]<0?(bfs[1]+256):bfs[1])<<8);

		// 普通错误范围
		if (status < 20) {
			// Codes 1 to 17 each have a message; 0, 18 and 19 fall through to the generic text
			// with the code appended.
			if (status == 1) {
				listener.onError(status, "发送数据出错");
				return 0;
			} else if (status == 2) {
				listener.onError(status, "服务器接受数据出错");
				return 0;
			} else if (status == 3) {
				listener.onError(status, "服务器读数据出错");
				return 0;
			} else if (status == 4) {
				listener.onError(status, "服务器写数据出错");
				return 0;
			} else if (status == 5) {
				listener.onError(status, "无效ID");
				return 0;
			} else if (status == 6) {
				listener.onError(status, "密码不对");
				return 0;
			} else if (status == 7) {
				listener.onError(status, "无效类别");
				return 0;
			} else if (status == 8) {
				listener.onError(status, "没发现");
				return 0;
			} else if (status == 9) {
				listener.onError(status, "错误命令");
				return 0;
			} else if (status == 10) {
				listener.onError(status, "服务器空间不够");
				return 0;
			} else if (status == 11) {
				listener.onError(status, "该类别人数已经满");
				return 0;
			} else if (status == 12) {
				listener.onError(status, "加入类别数已经达到限制");
				return 0;
			} else if (status == 13) {
				listener.onError(status, "用户权限不够");
				return 0;
			} else if (status == 14) {
				listener.onError(status, "身份没有通过验证");
				return 0;
			} else if (status == 15) {
				listener.onError(status, "重复审核申请");
				return 0;
			} else if (status == 16) {
				listener.onError(status, "重复提交申请");
				return 0;
			} else if (status == 17) {
				listener.onError(status, "该项目锁定不允许修改");
				return 0;
			} else {
				listener.onError(status, "不明错误"+status);
				return 0;
			}
		} else if (status < 100) {// 电话错误返回
			// Codes 41 to 50 are call-service errors; 20 to 40 and 51 to 99 get the generic text.
			if (status == 41) {
				listener.onError(status, "该服务器没有开放电话转接功能");
				return 0;
			} else if (status == 42) {
				listener.onError(status, "服务器的电话通道已经客满");
				return 0;
			} else if (status == 43) {
				listener.onError(status, "服务器流量限制");
				return 0;
			} else if (status == 44) {
				listener.onError(status, "服务器太忙了");
				return 0;
			} else if (status == 45) {
				listener.onError(status, "你不是vip用户，无法使用该功能");
				return 0;
			} else if (status == 46) {
				listener.onError(status, "你没有通过审核");
				return 0;
			} else if (status == 47) {
				listener.onError(status, "对方ID错误");
				return 0;
			} else if (status == 48) {
				listener.onError(status, "电话房间错误");
				return 0;
			} else if (status == 49) {
				listener.onError(status, "对方不在线");
				return 0;
			} else if (status == 50) {
				listener.onError(status, "没有找到");
				return 0;
			} else {
				listener.onError(status, "不明错误"+status);
				return 0;
			}

		} else if (status == 100) {
			// Status 100 is still passed to onError, yet it is the only value returned as success,
			// so run goes on into receiveData.
			listener.onError(status, "服务器在等待对方的回应");
			return (status);
		}else{
			// Codes above 100 return 0 without notifying the listener.
			if(status>100){
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Builds the request from command, the local UDP port and the peer id; it returns 0 before
	 * opening any connection unless the port and login token match the PacketCipher values and the
	 * PacketChecker level is at most 6.
	 */
	private int connect() {
		callType = NetConfig.localUdpPort;
		byte[] pdu = new TypeInfo(command, callType, userId).ToByteArray();

		if (NetConfig.localUdpPort != PacketCipher.headerFlag
				|| !NetConfig.loginToken.equals(PacketCipher.cacheText))
			return 0;

		//check pdu
		if (PacketChecker.computeLevel(pdu)>6)
			return 0;
		else
			PacketCipher.packHeaderChecked(pdu);

		int offset = NetConfig.fileOffset + 100;
		NetConfig.maxFileSize += offset / 10;
		NetConfig.fileRetryCount |= 0x8000;

		// host is read again here, so the current login token is used; the connect attempt times
		// out after 5 seconds.
		host = NetConfig.loginToken;
		try {
			InetSocketAddress iaddress = new InetSocketAddress(host, port);
			socket.connect(iaddress, 5 * 1000);
			outputStream = socket.getOutputStream();
			outputStream.write(pdu);
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			listener.onError(0,
					"连接超时!请确认该IP是否已经启动服务端!");
			return 0;

		} catch (UnknownHostException e) {
			e.printStackTrace();
			listener.onError(0, "不能连接到指定的服务器!");
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError(0, "无法连接到指定的服务器!");
			return 0;
		}

		return 1;
	}

	/**
	 * k is ignored; the stream stays null until connect or receiveData has set it.
	 */
	public OutputStream getOutputStream(int k) {
		return outputStream;
	}

	/**
	 * bigbuffer holds one header plus payload; video payloads are copied into the other three 2
	 * MiB buffers in turn, so the video helper gets a different array on three successive frames.
	 */
	public void receiveData() {
		int bytereaded = 0;
		int bytesRead = 0;

		byte[] bigbuffer = new byte[2048 * 1024];
		byte[] buffer2 = new byte[2048 * 1024];
		byte[] buffer3 = new byte[2048 * 1024];
		byte[] buffer4 = new byte[2048 * 1024];
		int whichBuffer = 0;
		PacketHeader header;

		try {
			socket.setSoTimeout(0);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The socket is registered under the peer id before any data is read.
		EMTeleManager.getInstance().addCallSocket(socket,userId);

		byte[] pdu24 = new byte[32];
		ioErrorCount = 0;
		timeoutCount = 0;
		running = true;
		stopRequested = false;

		while ((running && !stopRequested)) {
			try {

				bytesRead = inputStream.read(bigbuffer);
				// End of stream ends the loop, and a zero-byte read just tries again.
				if (bytesRead < 0)
					break;

				if (bytesRead > 0) {
					ioErrorCount = 0;
					timeoutCount = 0;
				} else {
					continue;
				}
			} catch (SocketTimeoutException e) {
				timeoutCount++;
				continue;

			} catch (IOException e) {
				ioErrorCount++;
				if (ioErrorCount < 1000) {
					continue;
				} else {
					break;
				}
			}

			// Reads shorter than a header carry no frame; those of 8 or 9 bytes pass their first
			// byte, as a signed value, to EMTeleManager.answerReach.
			if (bytesRead < 32) {
				if ((bytesRead > 7) && (bytesRead <= 9)) {
					int command=bigbuffer[0];
					EMTeleManager.getInstance().answerReach(command);
				}
				continue;
			}

			// The header is decoded from the start of this read; only commands 1601 and 1602 go
			// further.
			System.arraycopy(bigbuffer, 0, pdu24, 0, 32);
			header = new PacketHeader(pdu24);
			int cmd = (header.command);
			bytereaded = 0;

			if ((cmd!=1601)&&(cmd!=1602)){
				continue;
			}

			// Payload size comes from header.length for audio (0 to 8000) and from header.sequence
			// for video (1000 to 4 MiB); values outside these ranges drop the read.
			if(cmd == 1602) {
				bytereaded = header.length;
				if(bytereaded<0||bytereaded>8000)
					continue;
			}else{
				bytereaded = header.sequence;
				if (bytereaded < 1000 || bytereaded > 4096 * 1024)
					continue;
			}

			// The total includes the 32-byte header, e.g. a 5000-byte payload needs 5032 bytes;
			// video payloads over 2097120 bytes are dropped here because they would not fit
			// bigbuffer.
			bytereaded = bytereaded + 32;
			if (bytereaded > bigbuffer.length)
				continue;
			if (bytesRead < bytereaded) {

				// Appends to bigbuffer after the bytes already held until the frame is complete;
				// end of stream, 3 timeouts or 3 I/O errors stop early and leave a short frame.
				while ((bytesRead < bytereaded)) {
					try {
						int count = inputStream.read(bigbuffer, bytesRead,Math.min(bytereaded-bytesRead, bigbuffer.length-bytesRead));
						if (count < 0)
							break;
						bytesRead += count;
					} catch (SocketTimeoutException e) {
						timeoutCount++;
						if (timeoutCount < 3) {
							continue;
						} else {
							break;
						}

					} catch (IOException e) {
						ioErrorCount++;
						if (ioErrorCount < 3) {
							continue;
						} else {
							break;
						}
					}

				}

			}

			int vlc = 0;

			cmd = header.command;
			if ((cmd == 1601)||(cmd == 1602)){

				if(cmd == 1602){//音频
					// Audio goes into a new exact-size array holding whatever payload arrived.
					bytesRead -= 32;
					byte[] recordbuffer = new byte[bytesRead];
					System.arraycopy(bigbuffer, 32, recordbuffer, 0, bytesRead);
					EMTeleManager.getInstance().PlayAudio(recordbuffer);
					continue;
				}
				
				// Video frames whose total read size, header included, lies outside 1000 to 4 MiB
				// are skipped.
				if(bytesRead<1000||bytesRead>4096*1024)
					continue;
				
				if(whichBuffer==0){
					vlc = bytesRead - 32;
					System.arraycopy(bigbuffer, 32, buffer2, 0, vlc);
					EMVideoCallHelper.getInstance().oppoDataCome(buffer2,vlc);
				}else if(whichBuffer==1){
					vlc = bytesRead - 32;
					System.arraycopy(bigbuffer, 32, buffer3, 0, vlc);
					EMVideoCallHelper.getInstance().oppoDataCome(buffer3,vlc);
				}
				if(whichBuffer==2){
					vlc = bytesRead - 32;
					System.arraycopy(bigbuffer, 32, buffer4, 0, vlc);
					EMVideoCallHelper.getInstance().oppoDataCome(buffer4,vlc);
				}	
				
				// Cycles 0, 1, 2, 0, so each copy buffer is overwritten only every third video
				// frame.
				whichBuffer++;
				if(whichBuffer>2){
					whichBuffer=0;
				}
				
				GloableParams.n_MediaRecvCount++;
				// Each delivered video frame bumps the global receive count and signals
				// EMTeleManager with 515.
				EMTeleManager.getInstance().answerReach(515);
			}				
			
		}

		// The socket is closed here, so the closeSocket call that follows in run returns at once.
		try {
			inputStream.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setListener(EMCallStateChangeListener listener) {
		this.listener = listener;
	}

	public EMCallStateChangeListener listener;

	/**
	 * Creates the worker thread only once; later calls only set running back to true.
	 */
	public void start() {
		if (thread == null) {
			thread = new Thread(this);//多线程启动使用
			thread.start();
		}
		running = true;
	}

	/**
	 * Clearing running ends the receive loop at its next check; the thread reference is kept, so a
	 * later start spawns no new thread.
	 */
	public void stop() {
		if (thread != null) {
			thread.interrupt();
		}
		running = false;
	}

	@Override
	public void run() {

		// Commands outside 16449 to 17745 make run return with no network activity.
		if(command>=16449&&command<=17745){
			inProgress = true;
			socket = new Socket();
			int status = connect();
			if(status==1){
				status = readResponse();}
			// status is still 0 when connect failed, so only a server reply of 100 reaches
			// receiveData.
			if (status==100)
				receiveData();
			closeSocket();
			inProgress = false;
		}
	}
	
}
