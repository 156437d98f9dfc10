// The replacement server's UDP side: the datagram socket on G (5033) for client pings, head images and relayed
// call/meeting frames, the pushes to each client's UDP port, the 0x0290 ping round and the offline check.
package com.valvira.panqq.server;

import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import static com.valvira.panqq.server.PanServer.put16;
import static com.valvira.panqq.server.PanServer.put32;
import static com.valvira.panqq.server.PanServer.u16;
import static com.valvira.panqq.server.PanServer.u32;

class Pusher {
	static final int SYSTEM = 500; // sender id of the server's pushes
	static final int PING = 0x0290, LOGIN_OTHER = 0x0296, HEAD = 0x0293;
	static final int GROUP_KEY = 826439046; // MessagePacket's seedKey

	/** How often every logged-in client gets a 0x0290, and how long a silent client stays online. */
	long pingMillis = 20000, timeoutMillis = 70000;
	int port;
	private final Store store;
	private final Random random = new Random();
	private DatagramSocket socket;

	Pusher(PanServer server, int port) {
		this.store = server.store;
		this.port = port;
	}

	void start(InetAddress address, ExecutorService pool) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(address, port));
		port = socket.getLocalPort();
		pool.execute(new Runnable() {
			public void run() {
				receive();
			}
		});
		pool.execute(new Runnable() {
			public void run() {
				tick();
			}
		});
	}

	void stop() {
		if (socket != null)
			socket.close();
	}

	private void receive() {
		byte[] buf = new byte[65536];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			if (packet.getLength() >= 32)
				handle(Arrays.copyOf(buf, packet.getLength()), packet.getAddress(), packet.getPort());
		}
	}

	// a datagram from a logged-in client: proof it is there, a head image, a head request or a frame to relay
	private void handle(byte[] d, InetAddress address, int port) {
		int cmd = u16(d, 0);
		int from = u32(d, 4);
		synchronized (store) {
			Store.Session s = store.online.get(from);
			if (s == null)
				return;
			if (Service.plain(cmd)) {
				s.lastSeen = System.currentTimeMillis();
				if (cmd <= 0x2FFF) { // ServerUdpSender: a sealed chat packet, any datagram back tells it is delivered
					PacketCipher.xorBodyAfterHeader(d);
					answer(Service.code(100), address, port);
				}
				relay(d, from, u32(d, 8));
				return;
			}
			if (s.key != u32(d, 12))
				return;
			s.lastSeen = System.currentTimeMillis();
			byte[] p = d.clone();
			PacketCipher.xorBodyAfterHeader(p);
			switch (cmd) {
			case 0x0291: // own head image upload, JPEG after the header
			case 0x0297:
				Store.User u = store.users.get(from);
				u.head = Arrays.copyOfRange(p, 32, p.length);
				u.headVersion = PanServer.now(); // the client fetches a head whose file is older than this
				break;
			case 0x0292: // one head (target at 8), answered by a push
				pushHead(from, u32(p, 8));
				break;
			case 0x0294: // up to ten heads, ids at 32..71
				for (int i = 32; i + 4 <= p.length && i < 72; i += 4)
					pushHead(from, u32(p, i));
				break;
			case PING: // ServerPingThread, from the client's own UDP socket: where its pushes are to go
				s.address = address;
				s.udpPort = port;
				ping(from, s);
				break;
			}
		}
	}

	private void pushHead(int to, int owner) {
		Store.User u = store.users.get(owner);
		if (u == null || u.head == null)
			return;
		byte[] pkt = packet(HEAD, owner, u.head);
		put16(pkt, 2, Math.min(u.head.length, 0xffff));
		send(store.online.get(to), pkt);
	}

	// call and meeting frames (CommandSender, BaseMessage) go on to the peer, or to a group's other members; chat
	// packets (0x20xx..0x2Fxx) for one offline are kept until it fetches them (ChatFetchThread)
	void relay(byte[] d, int from, int to) {
		Store.Group g = store.users.containsKey(to) ? null : store.groups.get(to);
		if (g == null) {
			relayTo(to, d);
			return;
		}
		// a group's chat packet reaches its members with the body keyed as MessagePacket.parsePacket unkeys it
		for (int i = 0; u16(d, 0) >= 0x2000 && u16(d, 0) <= 0x2FFF && 32 + i < d.length; i++)
			d[32 + i] ^= (byte) (GROUP_KEY >> (8 * (i % 4)));
		for (int member : g.members.keySet())
			if (member != from)
				relayTo(member, d);
	}

	private void relayTo(int to, byte[] d) {
		Store.Session s = store.online.get(to);
		if (s != null) {
			send(s, d);
			return;
		}
		int cmd = u16(d, 0);
		if (cmd < 0x2000 || cmd > 0x2FFF || 32 + u16(d, 2) > d.length || !store.users.containsKey(to))
			return;
		List<byte[]> list = store.messages.get(to);
		if (list == null)
			store.messages.put(to, list = new ArrayList<byte[]>());
		list.add(Arrays.copyOf(d, 32 + u16(d, 2)));
	}

	private void answer(byte[] d, InetAddress address, int port) {
		try {
			socket.send(new DatagramPacket(d, d.length, address, port));
		} catch (IOException e) {
		}
	}

	/** A system push (sender 500) to a user: now if online, else when it is next seen online. */
	void push(int to, int cmd, byte[] body) {
		byte[] pkt = packet(cmd, to, body);
		Store.Session s = store.online.get(to);
		if (s != null) {
			send(s, pkt);
			return;
		}
		List<byte[]> list = store.waiting.get(to);
		if (list == null)
			store.waiting.put(to, list = new ArrayList<byte[]>());
		list.add(pkt);
	}

	static byte[] packet(int cmd, int to, byte[] body) {
		byte[] pkt = new byte[32 + body.length];
		put16(pkt, 0, cmd);
		put16(pkt, 2, body.length);
		put32(pkt, 4, SYSTEM);
		put32(pkt, 8, to);
		put32(pkt, 12, PanServer.now());
		System.arraycopy(body, 0, pkt, 32, body.length);
		return pkt;
	}

	// pushes outside the chat ranges go sealed: a seed in 28..31 and the body enciphered with it
	void send(Store.Session s, byte[] pkt) {
		if (s == null || socket == null)
			return;
		byte[] out = pkt.clone();
		if (!Service.plain(u16(out, 0))) {
			put32(out, 28, random.nextInt() | 1);
			PacketCipher.xorBodyAfterHeader(out);
		}
		try {
			socket.send(new DatagramPacket(out, out.length, s.address, s.udpPort));
		} catch (IOException e) {
		}
	}

	// 0x0290 body (PacketInfo layout): 32 user id, 40 public IP, 52 server time, 56 TCP port, 58 UDP port, 60 online
	void ping(int id, Store.Session s) {
		byte[] body = new byte[66];
		put32(body, 0, id);
		put32(body, 8, PanServer.ip(s.address));
		put32(body, 20, PanServer.now());
		put16(body, 24, s.tcpPort);
		put16(body, 26, s.udpPort);
		put16(body, 28, store.online.size());
		send(s, packet(PING, id, body));
		List<byte[]> list = store.waiting.remove(id);
		if (list != null)
			for (byte[] pkt : list)
				send(s, pkt);
	}

	private void tick() {
		while (!socket.isClosed()) {
			try {
				Thread.sleep(pingMillis);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			synchronized (store) {
				for (Iterator<Map.Entry<Integer, Store.Session>> it = store.online.entrySet().iterator(); it.hasNext();) {
					Map.Entry<Integer, Store.Session> e = it.next();
					if (now - e.getValue().lastSeen > timeoutMillis)
						it.remove();
					else
						ping(e.getKey(), e.getValue());
				}
			}
		}
	}
}
