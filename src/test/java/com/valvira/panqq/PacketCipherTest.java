package com.valvira.panqq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class PacketCipherTest {

	private static byte[] packet() {
		byte[] pkt = new byte[80];
		new PacketHeader(0x0221, 10001, 10002).writeTo(pkt);
		for (int i = 32; i < pkt.length; i++)
			pkt[i] = (byte) i;
		return pkt;
	}

	// What a sender enciphers, the receiver deciphers with the seed the block carries.
	@Test
	public void enciphersAndDeciphersTheBody() {
		byte[] plain = packet();
		byte[] checked = packet();
		PacketCipher.packHeaderChecked(checked);
		byte[] seq = packet();
		PacketCipher.packHeaderSeq(seq, 0x0100007FL);
		for (byte[] pkt : new byte[][] { checked, seq }) {
			assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 32, 80), Arrays.copyOfRange(pkt, 32, 80)));
			PacketCipher.xorBodyAfterHeader(pkt);
			assertArrayEquals(Arrays.copyOfRange(plain, 0, 16), Arrays.copyOfRange(pkt, 0, 16));
			assertArrayEquals(Arrays.copyOfRange(plain, 32, 80), Arrays.copyOfRange(pkt, 32, 80));
		}
	}

	// Peer chat packets keep their body; the masked block is unmasked on receipt.
	@Test
	public void peerPacketsOnlyMaskTheBlock() {
		byte[] pkt = packet();
		PacketCipher.packHeaderFallback(pkt);
		assertFalse(Arrays.equals(packet(), pkt));
		PacketCipher.scrambleBlock(pkt);
		assertArrayEquals(packet(), pkt);
		PacketCipher.xorBodyAfterHeader(pkt);
		assertArrayEquals(packet(), pkt);
	}
}
