package com.valvira.panqq.wifilist;

/**
 * 局域网扫描到的一台主机
 */
public class IPScanBean {

	private final String ip;
	private final String hostName;

	public IPScanBean(String ip, String hostName) {
		this.ip = ip;
		this.hostName = hostName;
	}

	public String getIp() {
		return ip;
	}

	public String getHostName() {
		return hostName;
	}
}
