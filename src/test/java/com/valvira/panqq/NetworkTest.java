package com.valvira.panqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.thread.service.MyOnTimerCastReceiver;
import com.valvira.panqq.utils.IPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {
	private BaseApplication app;
	private final List<Intent> received = new CopyOnWriteArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		app = new BaseApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(app, context);
		Field instance = BaseApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, app);

		BroadcastReceiver recorder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		};
		context.registerReceiver(recorder, new IntentFilter(app.getNewMessageBroadcastAction()));
		context.registerReceiver(recorder, new IntentFilter(app.getNewUserLoginBroadcastAction()));

		NetConfig.loginToken = "";
		NetConfig.localUdpPort = 10001;
		ConnectionManager.listenPort = freeUdpPort();
		ConnectionManager.getInstance(app, context).start();
	}

	@After
	public void tearDown() {
		ServerPingThread.getInstance().stop();
		ConnectionManager.getInstance(app, app).stop();
	}

	// A chat datagram ends in the conversation and a NewMessage broadcast; a system push ends in its own broadcast.
	@Test
	public void datagramToTheUdpPortEndsInTheBroadcastOfItsType() throws Exception {
		EMMessage sent = EMMessage.createSendMessage(10002, 1);
		sent.setChatType(2);
		sent.setFrom("张三");
		sent.addBody(new TextMessageBody("你好"));
		byte[] packet = new TextMessagePacket(sent, 10002, 10001).buildPacket();
		packet[1] = 0x20; // the transport byte PeerUdpSender (UDP text) writes
		sendToClient(packet);

		Intent message = awaitBroadcast(app.getNewMessageBroadcastAction());
		assertEquals(10002, message.getIntExtra("Chat_ID", 0));
		assertEquals(2, message.getIntExtra("Chat_Type", 0));
		EMConversation conversation = EMChatManager.getInstance().getConversation(10002, 2);
		List<EMMessage> messages = conversation.getMsgList();
		EMMessage last = messages.get(messages.size() - 1);
		assertEquals("你好", ((TextMessageBody) last.getBody()).getMessage());

		PacketHeader loginOther = new PacketHeader(0x0296, 10001, 500);
		loginOther.length = 0;
		sendToClient(loginOther.toBytes());
		assertEquals(4, awaitBroadcast(app.getNewUserLoginBroadcastAction()).getIntExtra("mode", -1));
	}

	// The ping reaches the server from the UDP port, the server's 0x0290 answer resets the heartbeat counter,
	// and once the server falls silent MyOnTimerCastReceiver drops the session.
	@Test
	public void heartbeatCountersDropASessionThatStopsHearingFromTheServer() throws Exception {
		DatagramSocket server = bindServerPort();
		server.setSoTimeout(5000);
		NetConfig.serverPortG = (short) server.getLocalPort();
		NetConfig.loginToken = "127.0.0.1";
		NetConfig.udpSendCount = 0;
		ServerPingThread.getInstance().start();

		DatagramPacket ping = new DatagramPacket(new byte[256], 256);
		server.receive(ping);
		byte[] data = ping.getData();
		assertEquals(98, ping.getLength());
		assertEquals(0x0290, (data[0] & 0xff) | (data[1] & 0xff) << 8);
		assertEquals(10001, PacketHeader.readInt(data, 4));
		assertEquals(ConnectionManager.listenPort, ping.getPort());

		NetConfig.heartbeatInterval = 95;
		PacketInfo answer = new PacketInfo(0x0290, 10001);
		answer.localPort = 500;
		answer.unreadCountValue = 40123;
		answer.timestampLong = 1700000000L;
		byte[] push = answer.toBytes();
		server.send(new DatagramPacket(push, push.length, ping.getSocketAddress()));
		server.close();
		long end = System.currentTimeMillis() + 5000;
		while (NetConfig.heartbeatInterval != 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(0, NetConfig.heartbeatInterval);
		assertEquals(40123, NetConfig.unreadCount);
		assertEquals(1700000000L, NetConfig.lastRecvTime);

		MyOnTimerCastReceiver timer = new MyOnTimerCastReceiver();
		Intent tick = new Intent(app.getMyOnTimerBroadcastAction());
		for (int i = 0; i < 100; i++)
			timer.onReceive(app, tick);
		assertEquals("127.0.0.1", NetConfig.loginToken);
		timer.onReceive(app, tick);
		assertEquals("", NetConfig.loginToken);
		assertEquals(10000, NetConfig.localUdpPort);
		assertEquals(0, awaitBroadcast(app.getNewUserLoginBroadcastAction()).getIntExtra("mode", -1));
	}

	// A 0x0290 that the server sends over TCP resets the heartbeat; the thread its toast runs on ends after it.
	@Test
	public void heartbeatOverTcpLeavesNoThreadBehind() throws Exception {
		PacketHeader ping = new PacketHeader(0x0290, 10001, 500);
		ping.length = 0;
		NetConfig.heartbeatInterval = 50;
		new SocketPacketHandler(null, null, Arrays.copyOf(ping.toBytes(), 64)).start();
		long end = System.currentTimeMillis() + 5000;
		while (NetConfig.heartbeatInterval != 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(0, NetConfig.heartbeatInterval);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Thread.sleep(500);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				assertFalse(frame.getClassName().startsWith(SocketPacketHandler.class.getName()));
	}

	// A long link's packet whose header arrives in two pieces is read whole.
	@Test
	public void longLinkReadsAHeaderThatArrivesInPieces() throws Exception {
		ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		final SocketChannel peer = SocketChannel.open(server.getLocalAddress());
		SocketChannel link = server.accept();
		link.configureBlocking(false);
		SelectionKey key = link.register(Selector.open(), SelectionKey.OP_READ);
		PacketHeader header = new PacketHeader(0x3001, 10001, 10002);
		header.length = 0;
		final byte[] packet = header.toBytes();
		peer.write(ByteBuffer.wrap(packet, 0, 10));
		Thread.sleep(200);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
					peer.write(ByteBuffer.wrap(packet, 10, 22));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
		assertEquals(1, new NioConnection(key, null).new ReceiveTask().readHeader());
		peer.close();
		server.close();
	}

	// A text message sent by PeerTcpSender over loopback to TcpListener's port is decoded into an EMMessage.
	@Test
	public void textOverTcpToTheListenerBecomesAMessage() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		TcpListener.listenPort = probe.getLocalPort();
		probe.close();
		TcpListener.getInstance(app, app).bindPort();
		PacketCipher.headerFlag = GloableParams.m_szUserId;
		PacketCipher.cacheText = GloableParams.m_szServerIp;
		ContactRecord peer = ContactRecord.find(10001, 0);
		peer.ip = IPUtils.ipToLongLittleEndian("127.0.0.1");
		peer.port = TcpListener.listenPort;

		EMMessage sent = EMMessage.createSendMessage(10002, 1);
		sent.setChatType(2);
		sent.setFrom("李四");
		sent.setSendId(10002);
		sent.setRecvId(10001);
		sent.addBody(new TextMessageBody("在吗"));
		PeerTcpSender sender = new PeerTcpSender(sent, 1);
		sender.setCallback(new msgCallBack() {
			public void onFailure(int code, String text) {}
			public void onError(int code, String text) {}
			public void onSuccess(int code, Object data) {}
			public void onProgress(int code, String text) {}
		});
		sender.send();

		Intent message = awaitBroadcast(app.getNewMessageBroadcastAction());
		assertEquals(10002, message.getIntExtra("Chat_ID", 0));
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(10002, 2).getMsgList();
		EMMessage last = messages.get(messages.size() - 1);
		assertEquals("在吗", ((TextMessageBody) last.getBody()).getMessage());
		assertEquals(10001, last.getRecvId());
		TcpListener.getInstance(app, app).stopThread();
	}

	// FileSender answers a peer's request for a file under the app's folder, and refuses a path outside it.
	@Test
	public void fileSenderServesOnlyFilesUnderTheAppFolder() throws Exception {
		File inside = new File(PathUtil.getInstance().getVoicePath(), "voice_10002.amr");
		File outside = File.createTempFile("outside_app_folder", ".txt");
		for (File file : new File[] { inside, outside }) {
			FileOutputStream out = new FileOutputStream(file);
			out.write("abc".getBytes());
			out.close();
		}
		byte[] reply = requestFile(inside);
		assertEquals(100, reply[0]);
		assertEquals(3, reply[2]);
		assertEquals(0, requestFile(outside)[0]);
	}

	private static byte[] requestFile(File file) throws Exception {
		EMMessage message = EMMessage.createSendMessage(10002, 4);
		message.setChatType(2);
		message.addBody(new VoiceMessageBody(file.getName(), file.getPath(), 3, 1));
		// the server reads the header's first id, 10077, a peer with no messages here (findMatchingMessage fails on one of the same second)
		byte[] packet = new MessageRequest(message, 10002, 10077).encode();
		ServerSocket server = new ServerSocket(0);
		Socket peer = new Socket("127.0.0.1", server.getLocalPort());
		Socket accepted = server.accept();
		peer.getOutputStream().write(packet, 32, packet.length - 32);
		new FileSender(accepted, accepted.getInputStream(), packet).serve();
		byte[] reply = new byte[8];
		new DataInputStream(peer.getInputStream()).readFully(reply);
		peer.close();
		server.close();
		return reply;
	}

	private static int freeUdpPort() throws Exception {
		DatagramSocket probe = new DatagramSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		return port;
	}

	// NetConfig keeps the server ports as short, so the fake server needs a port below 32768
	private static DatagramSocket bindServerPort() throws Exception {
		for (int port = 20000; ; port++) {
			try {
				return new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
			} catch (java.net.BindException e) {
				// taken, try the next one
			}
		}
	}

	private static void sendToClient(byte[] packet) throws Exception {
		DatagramSocket socket = new DatagramSocket();
		socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"),
				ConnectionManager.listenPort));
		socket.close();
	}

	private Intent awaitBroadcast(String action) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : received) {
				if (action.equals(intent.getAction()))
					return intent;
			}
			Thread.sleep(20);
		}
		fail("no broadcast " + action);
		return null;
	}
}
