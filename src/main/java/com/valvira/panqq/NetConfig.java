package com.valvira.panqq;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Process-wide static settings and counters. PacketInfo copies the current values when it is
 * constructed, so a later change here does not affect a packet that already exists.
 */
public class NetConfig {
	public static int udpSendCount;
	public static int udpRecvCount;
	public static int tcpSendCount;
	public static int tcpRecvCount;
	public static int connectRetryCount=1;
	public static int heartbeatCount;
	public static int defaultPort=5000;
	public static int defaultPortBackup;
	public static int maxBufferSize=1000000;
	public static int maxRecvBufferSize;
	public static int readBufferSize=800000;
	public static String localAddress="";
	public static int packetCount;
	public static String serverAddress="";
	public static int sequenceNumber;
	public static int ackNumber;
	public static int retryTimes;
	public static int timeoutMillis;
	public static int lastError;
	public static int loginStatus;
	public static String userAccount="";
	/**
	 * These are longs, but PacketInfo writes only their low 32 bits into a packet.
	 */
	public static long sendBytes;
	public static long recvBytes;
	public static long lostBytes;

	public static int recvCount;
	public static int friendCount;
	public static int totalCount;
	public static int unreadCount;
	public static int onlineCount;
	public static int msgCount;
	public static int seqIndex;

	/**
	 * These are 16-bit values, and a short holds only up to 32767.
	 */
	public static short versionCode = 0x1432;
	public static short protocolVersion = 0x15E0;
	/**
	 * Sent twice in every PacketInfo: as the header port and as the first body field.
	 */
	public static int localUdpPort = 10000;

	/**
	 * The server ports are shorts, so a port above 32767 would be stored as a negative number.
	 */
	public static short serverPortA=5001;
	public static String defaultNick="示例用户";
	
	public static short serverPortB = 5003;
	public static int sessionId;
	
	public static short serverPortC = 5004;
	public static int sendTimeout = 1000;
	
	public static short serverPortD = 5006;
	public static String defaultSignature="后会有期";

	public static short serverPortE = 5014;
	public static String loginToken = "";
	
	public static short serverPortF = 5015;
	public static long lastActiveTime;

	public static short serverPortG = 5033;
	public static String statusText = "";

	public static short serverPortH = 5014;
	public static int heartbeatInterval;

	public static short serverPortI = 5014;
	public static int reconnectDelay;

	public static short serverPortJ = 5014;
	public static int pingCount;

	public static short serverPortK = 5014;
	public static int receiveOffset;

	public static short serverPortL = 5015;
	public static long lastRecvTime;

	public static short serverPortM = 5015;
	public static long lastSendTime;

	public static short serverPortN = 5015;
	public static int dataLength;

	public static short serverPortO = 5015;
	public static int packetSize;

	public static short serverPortP = 5015;
	public static int flagA;
	/**
	 * 0x01FF keeps the low 9 bits, so a masked value falls in 0..511.
	 */
	public static int bitMaskA=0x01FF;

	public static int flagB;
	public static int bitMaskB=0x01FF;

	public static ConnectionManager session;
	public static int bitMaskC=0x01FF;
	public static TcpListener loginState;

	public static int bitMaskD=0x01FF;
	public static DatagramSocket datagramSocket;
	public static int udpRetryCount;

	public static ServerSocket serverSocket;
	public static int tcpRetryCount;

	public static Socket socket;
	public static int socketTimeout = 5000;

	public static String lastMessage="";

	public static int maxFileSize = 1000000;
	public static int maxPacketSize = 10000;
	
	public static int fileRetryCount;
	public static int fileSize;
	public static int fileOffset;
	public static int deviceFlag;
	public static int tcpPingCount;
	public static int udpPingCount;
	public static int initialFriendCount;
	public static int initialOnlineCount;
}
