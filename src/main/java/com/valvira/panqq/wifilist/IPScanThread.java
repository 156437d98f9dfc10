package com.valvira.panqq.wifilist;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 探测局域网中的一个地址是否有主机应答；getHostIP() 给出本机（WLAN）的 IPv4 地址
 */
public class IPScanThread extends Thread {

	private final String ip;
	private final int timeout;
	private boolean reachable;
	private String hostName;

	public IPScanThread(String ip, int timeout) {
		this.ip = ip;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		try {
			InetAddress address = InetAddress.getByName(ip);
			reachable = address.isReachable(timeout);
			if (reachable)
				hostName = address.getCanonicalHostName();
		} catch (Exception e) {
			reachable = false;
		}
	}

	public String getIp() {
		return ip;
	}

	public boolean isReachable() {
		return reachable;
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * 本机的 IPv4 地址，优先取 wlan 网卡；没有网络时返回 null
	 */
	public static String getHostIP() {
		String hostIp = null;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback() || !ni.isUp())
					continue;
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!(address instanceof Inet4Address))
						continue;
					if (ni.getName().startsWith("wlan"))
						return address.getHostAddress();
					if (hostIp == null)
						hostIp = address.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return hostIp;
	}
}
