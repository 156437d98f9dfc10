package com.valvira.panqq;

/**
 * Admin login reply (0x01A0) parser: stores the admin level, which logClient copies into NetConfig.retryTimes.
 */
public class AdminSession {

	public AdminSession(byte[] data) {
		NetConfig.defaultPortBackup = PacketHeader.readInt(data, 32);
	}
}
