// Stand-in for the PanQQ server, which can't be had: a small working server written from what the client sends and
// expects (accounts, login sessions, lists, friend and group requests, pushes), listening on loopback TCP and UDP.
package com.valvira.panqq.server;

import com.valvira.panqq.PacketCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PanServer {
	static final Charset GBK = Charset.forName("GBK");

	final String host;
	final int portA, portB, portE, portF;
	final Store store = new Store();
	final Pusher pusher;
	final Service service;
	private final File seed;
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());
	private ExecutorService pool;

	/** A TCP connection and what a request on it may need: its listener, the peer, register's challenge. */
	static class Conn {
		Socket socket;
		InputStream in;
		OutputStream out;
		int port;
		boolean close;
		byte[] challenge;
	}

	public PanServer() {
		this("127.0.0.1", 5001, 5003, 5014, 5015, 5033, null);
	}

	/** Ports: A login/register, B list sessions, E lists/info, F requests, G UDP; seed null = the bundled seed.txt. */
	public PanServer(String host, int portA, int portB, int portE, int portF, int udpPort, File seed) {
		this.host = host;
		this.portA = portA;
		this.portB = portB;
		this.portE = portE;
		this.portF = portF;
		this.seed = seed;
		this.pusher = new Pusher(this, udpPort);
		this.service = new Service(this);
	}

	public synchronized void start() throws IOException {
		InputStream in = seed != null ? new FileInputStream(seed) : PanServer.class.getResourceAsStream("seed.txt");
		if (in == null)
			in = new FileInputStream("stubs/com/valvira/panqq/server/seed.txt");
		try {
			store.load(in);
		} finally {
			in.close();
		}
		pool = Executors.newCachedThreadPool();
		InetAddress address = InetAddress.getByName(host);
		for (int port : new int[] { portA, portB, portE, portF }) {
			final ServerSocket listener = new ServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new InetSocketAddress(address, port));
			listeners.add(listener);
			pool.execute(new Runnable() {
				public void run() {
					accept(listener);
				}
			});
		}
		pusher.start(address, pool);
	}

	public synchronized void stop() {
		for (ServerSocket listener : listeners) {
			try {
				listener.close();
			} catch (IOException e) {
			}
		}
		listeners.clear();
		synchronized (connections) {
			for (Socket socket : connections) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		pusher.stop();
		if (pool != null)
			pool.shutdownNow();
	}

	private void accept(ServerSocket listener) {
		while (!listener.isClosed()) {
			try {
				final Socket socket = listener.accept();
				final int port = listener.getLocalPort();
				pool.execute(new Runnable() {
					public void run() {
						serve(socket, port);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	// one request after another on the same connection until the client closes it
	private void serve(Socket socket, int port) {
		connections.add(socket);
		Conn c = new Conn();
		c.socket = socket;
		c.port = port;
		try {
			socket.setSoTimeout(120000);
			c.in = socket.getInputStream();
			c.out = socket.getOutputStream();
			byte[] packet;
			while (!c.close && (packet = readPacket(socket, c.in)) != null) {
				int cmd = u16(packet, 0);
				if (!Service.plain(cmd))
					PacketCipher.xorBodyAfterHeader(packet);
				byte[] reply = service.handle(c, packet);
				if (reply != null) {
					c.out.write(reply);
					c.out.flush();
				}
			}
		} catch (IOException e) {
		} finally {
			connections.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// The client writes each request in one write(); its length field is not always true, so take what arrives and
	// top it up, for a moment only, to the size the request should have.
	static byte[] readPacket(Socket socket, InputStream in) throws IOException {
		byte[] buf = new byte[4096];
		int n = 0;
		while (n < 32) {
			int r = in.read(buf, n, buf.length - n);
			if (r < 0)
				return null;
			n += r;
		}
		int size = Service.requestSize(u16(buf, 0), u16(buf, 2));
		if (n < size) {
			int timeout = socket.getSoTimeout();
			socket.setSoTimeout(500);
			try {
				while (n < size) {
					int r = in.read(buf, n, size - n);
					if (r < 0)
						break;
					n += r;
				}
			} catch (SocketTimeoutException e) {
			} finally {
				socket.setSoTimeout(timeout);
			}
		}
		return Arrays.copyOf(buf, n);
	}

	static int u16(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
	}

	static int u32(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
	}

	static void put16(byte[] b, int o, int v) {
		b[o] = (byte) v;
		b[o + 1] = (byte) (v >> 8);
	}

	static void put32(byte[] b, int o, int v) {
		for (int i = 0; i < 4; i++)
			b[o + i] = (byte) (v >> (8 * i));
	}

	/** A NUL-padded GBK string of at most len bytes. */
	static String str(byte[] b, int o, int len) {
		int end = o;
		while (end < o + len && end < b.length && b[end] != 0)
			end++;
		return new String(b, o, Math.max(0, end - o), GBK);
	}

	static void putStr(byte[] b, int o, String s, int len) {
		if (s == null)
			return;
		byte[] bytes = s.getBytes(GBK);
		System.arraycopy(bytes, 0, b, o, Math.min(bytes.length, len));
	}

	/** An IPv4 address as the client reads it: the octets in dotted order. */
	static int ip(InetAddress a) {
		byte[] b = a == null ? new byte[4] : a.getAddress();
		return b.length != 4 ? 0 : u32(b, 0);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static void main(String[] args) throws IOException {
		PanServer server = args.length >= 6
				? new PanServer(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]),
						Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]),
						args.length > 6 ? new File(args[6]) : null)
				: new PanServer();
		server.start();
		System.out.println("PanServer on " + server.host + " TCP " + server.portA + "/" + server.portB + "/"
				+ server.portE + "/" + server.portF + ", UDP " + server.pusher.port);
	}
}
