/*
 * Runs a singleton UDP discovery loop for nearby peers. It finds the local IPv4 address, probes
 * known peers, then repeatedly broadcasts a hello packet to the subnet's .255 address, pings
 * recently seen peers and prunes or re-pings stale ones. Peer state is read from, and removed
 * from, the shared GloableParams.NearPeoples list. Every send here opens a new DatagramSocket
 * bound to local port 2426, sends one packet to the shared port, then closes it. start and stop
 * flip the running flag, which the worker checks after every sleep and send step.
 */
package com.valvira.panqq;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.utils.NearbyUtil;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.NearPeople;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

public class NearbyBroadcastThread implements Runnable {

	private boolean running = false;
	public static final int port = NetConfig.versionCode;// 用局域网版本号做广播端口
	private Thread thread;// 广播线程
	
	private static NearbyBroadcastThread instance;

    private NearbyBroadcastThread() {}
    
    /**
     * Created on first call and reused afterwards.
     */
    public static NearbyBroadcastThread getInstance() {
        if (instance == null)
            instance = new NearbyBroadcastThread();
        return instance;
    }

	public static String getBroadcastAddress() {
		String ip = getLocalIp(); // 得到局域网中ip
		String broadcastAddr = ip.substring(0, ip.lastIndexOf(".") + 1) + "255";// 根据广播原理，255是广播地址
		return broadcastAddr;
	}

	public static String getLocalIp() {
		Enumeration allNetInterfaces;
		String ipaddr = "127.0.0.1";
		try {
			allNetInterfaces = NetworkInterface.getNetworkInterfaces();
			while (allNetInterfaces.hasMoreElements()) {
				NetworkInterface netInterface = (NetworkInterface) allNetInterfaces.nextElement();
				Enumeration addresses = netInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress ip = (InetAddress) addresses.nextElement();
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address)
						return ip.getHostAddress();
				}
			}
		} catch (SocketException e) {
			System.out.print("获取IP失败");
			e.printStackTrace();
		}
		return ipaddr;
	}

	/**
	 * Counts up from 3001 and returns the first id that no peer uses as its send id; if peers hold
	 * 3001 and 3002 the result is 3003. The loop ends because the list is finite.
	 */
	public static int findFreeIdFrom3000() {
		int j = 3000;
		do {
			j++;
			boolean dup = false;
			for (Iterator iter = GloableParams.NearPeoples.iterator(); iter.hasNext();) {
				NearPeople onePeople = (NearPeople) iter.next();
				int oneId = onePeople.getSendId();
				if (oneId == j) {
					dup = true;
					break;
				}
			}
			if (!dup)
				return j;
		} while (true);
	}


	/**
	 * Same search as the 3000-based one, starting at 2001.
	 */
	public static int findFreeIdFrom2000() {
		int j = 2000;
		do {
			j++;
			boolean dup = false;
			for (Iterator iter = GloableParams.NearPeoples.iterator(); iter.hasNext();) {
				NearPeople onePeople = (NearPeople) iter.next();
				int oneId = onePeople.getSendId();
				if (oneId == j) {
					dup = true;
					break;
				}
			}
			if (!dup)
				return j;
		} while (true);
	}

	/**
	 * Peers with a send id under 3000 are skipped. Peers unseen for over 30 s are removed. Others
	 * are pinged once they are 3 s old, but only if their recv id is at least 5000 and their send
	 * id is above 5000; for example age 4000 ms, recvId 5000 and sendId 5001 gets a ping.
	 */
	public void probeStalePeers() {
		for (int i = 0; i < GloableParams.NearPeoples.size(); i++) {
			NearPeople iPeople = GloableParams.NearPeoples.get(i);
			int lastId = iPeople.getSendId();
			if (lastId < 3000)
				continue;
			long age = System.currentTimeMillis() - iPeople.getOnlineTime();
			if (age > 30 * 1000) {// 30秒内没有刷新就是下线
				if (GloableParams.NearPeoples.contains(iPeople))
					GloableParams.NearPeoples.remove(iPeople);
			} else {
				if (iPeople.getRecvId() < 5000)
					continue;
				if (lastId <= 5000)
					continue;
				if (age > 3 * 1000) {
					NearPeoplePacket ping = new NearPeoplePacket(iPeople,
							4114);
					DatagramSocket socket = null;
					try {
						byte[] packet = ping.encode();
						// If port 2426 is already bound, this throws, the exception is swallowed,
						// and this peer gets no ping this round.
						socket = new DatagramSocket(2426);
						DatagramPacket pkt = new DatagramPacket(packet,
								packet.length, InetAddress.getByName(iPeople
										.getIp()), port);
						pkt.setData(packet);
						socket.send(pkt);
						socket.close();
					} catch (Exception e) {

					} finally {
						if (socket != null)
							socket.close();
					}
					try {
						// Spaces successive datagrams 100 ms apart.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	public void sendHelloBroadcast() {
		String firstIp = getLocalIp().substring(0, getLocalIp().indexOf("."));
		if (!firstIp.equals("192")) {// 检查段内
			BaseApplication.getInstance().startPingGroupThread();
			return;
		}
		NearPeoplePacket myPacket = new NearPeoplePacket(4112);
		DatagramSocket socket1 = null;
		try {
			byte[] packet1 = myPacket.encode();
			socket1 = new DatagramSocket(2426);
			DatagramPacket pkt1 = new DatagramPacket(packet1, packet1.length,
					InetAddress.getByName(getBroadcastAddress()), port);
			pkt1.setData(packet1);
			socket1.send(pkt1);
			socket1.close();
		} catch (Exception e) {

		} finally {
			if (socket1 != null)
				socket1.close();
		}
	}

	/**
	 * Pings peers whose send id is in 1005..5000, who were seen within the last 150 s, and whose
	 * stored send IP is at least 1005.
	 */
	public void sendNearbyProbes() {
		for (Iterator iter = GloableParams.NearPeoples.iterator(); iter.hasNext();) {
			NearPeople iPeople = (NearPeople) iter.next();
			int oneId = iPeople.getSendId();
			if (oneId < 1005
					|| oneId > 5000)
				continue;
			long age = System.currentTimeMillis() - iPeople.getOnlineTime();
			if (age > 150 * 1000)
				continue;
			long ip = iPeople.getSendIp();
			if (ip < 1005)
					continue;
			NearPeoplePacket ping = new NearPeoplePacket(iPeople,
					4122);
			DatagramSocket socket = null;
			try {
				byte[] packet = ping.encode();
				socket = new DatagramSocket(2426);
				DatagramPacket pkt = new DatagramPacket(packet, packet.length,
						InetAddress.getByName(iPeople.getIp()), port);
				pkt.setData(packet);
				socket.send(pkt);
				socket.close();
			} catch (Exception e) {

			} finally {
				if (socket != null)
					socket.close();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Like the periodic probes, but only for send ids 1005..3000, and with no age limit, so peers
	 * from earlier sessions are contacted too.
	 */
	public void sendInitialProbes() {
		for (Iterator iter = GloableParams.NearPeoples.iterator(); iter.hasNext();) {
			NearPeople iPeople = (NearPeople) iter.next();
			int oneId = iPeople.getSendId();
			if (oneId < 1005 || oneId > 3000)
				continue;
			long ip = iPeople.getSendIp();
			if (ip < 1005)
				continue;
			
			NearPeoplePacket ping = new NearPeoplePacket(iPeople,
					4129);
			DatagramSocket socket = null;
			try {
				byte[] packet = ping.encode();
				socket = new DatagramSocket(2426);
				DatagramPacket pkt = new DatagramPacket(packet, packet.length,
						InetAddress.getByName(iPeople.getIp()), port);
				pkt.setData(packet);
				socket.send(pkt);
				socket.close();
			} catch (Exception e) {

			} finally {
				if (socket != null)
					socket.close();
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	public void start() {
		Thread old = thread;
		// If a stopped worker still exists, this waits for its run to finish so two loops never
		// share the singleton's state.
		if (!running && old != null) {
			try {
				old.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}
		if (thread == null) {
			thread = new Thread(this);
		}
		// A running worker is left alone; only a fresh thread is started.
		if (running)
			return;
		thread.start();
		running = true;
	}

	public void stop() {
		if (thread != null)
			thread.interrupt();
		running = false;
	}

	/**
	 * Runs 1 s wait, initial probes, 1 s wait, hello. Then each cycle is 2 s, hello, 4 s, nearby
	 * probes, 4 s, stale check: about 10 s plus send time.
	 */
	@Override
	public void run() {
		// 首次启动，先加载自己的信息，再探测已知的近人并广播自己
		NearbyUtil.loadNearbyMe();
		// Own IP must be set before the first packet is encoded.
		GloableParams.NearByme.setIp(getLocalIp());

		int waitMs = 1000;
		try {
			Thread.sleep(waitMs);
		} catch (InterruptedException e) {
		}
		if (!running)
			return;
		sendInitialProbes(); // 发送寻找初始值
		if (!running)
			return;
		try {
			Thread.sleep(waitMs);
		} catch (InterruptedException e) {
		}
		if (!running)
			return;
		sendHelloBroadcast();
		while (running) {
			try {
				Thread.sleep(2 * waitMs);
			} catch (InterruptedException e) {
			}
			if (!running)
				break;
			sendHelloBroadcast();
			if (!running)
				break;
			try {
				Thread.sleep(2 * waitMs);
			} catch (InterruptedException e) {
			}
			if (!running)
				break;
			try {
				Thread.sleep(2 * waitMs);
			} catch (InterruptedException e) {
			}
			if (!running)
				break;	
			sendNearbyProbes();
			if (!running)
				break;
			try {
				Thread.sleep(2 * waitMs);
			} catch (InterruptedException e) {
			}
			if (!running)
				break;
			
			try {
				Thread.sleep(2 * waitMs);
			} catch (InterruptedException e) {
			}
			if (running)
				probeStalePeers();
			else
				break;
		}
		// Clearing thread lets a later start create a new Thread instead of restarting a finished
		// one.
		thread = null;
		running = false;
	}

}
