package com.valvira.panqq;

/**
 * The session cipher of the 32-byte header's security block (bytes 16..31).
 * Bytes 28..31 hold a seed; the body (32..) is XOR-ed with a 16-byte key made from it, and a seed of 0 leaves
 * the body as it is. Bytes 16..27 stay free (register's challenge). Peer chat packets, whose bodies carry their
 * own XOR, get only a mask over the block, keyed by sender and receiver; scrambleBlock takes it off again.
 */
public class PacketCipher {
	/** The user id and the server the keys were made for, set after login. */
	public static int headerFlag;
	public static String cacheText = "";

	static byte[] key(int seed) {
		byte[] key = new byte[16];
		int x = seed;
		for (int i = 0; i < 16 && seed != 0; i += 4) {
			x ^= x << 13;
			x ^= x >>> 17;
			x ^= x << 5;
			for (int j = 0; j < 4; j++)
				key[i + j] = (byte) (x >> (8 * j));
		}
		return key;
	}

	static int readInt(byte[] pkt, int offset) {
		return (pkt[offset] & 0xff) | (pkt[offset + 1] & 0xff) << 8 | (pkt[offset + 2] & 0xff) << 16
				| (pkt[offset + 3] & 0xff) << 24;
	}

	/** Puts the seed into the block and enciphers the body with it. */
	static void seal(byte[] pkt, int seed) {
		for (int i = 0; i < 4; i++)
			pkt[28 + i] = (byte) (seed >> (8 * i));
		xorBodyAfterHeader(pkt);
	}

	/** Requests of a logged-in session: keyed by the session key (bytes 12..15) and the user id. */
	public static void packHeaderChecked(byte[] pkt) {
		seal(pkt, readInt(pkt, 12) ^ headerFlag ^ 0x371549AD);
	}

	/** Login and register, before a session exists: keyed by the server's address. */
	public static void packHeaderSeq(byte[] pkt, long seed) {
		seal(pkt, (int) seed ^ 0x371549AD);
	}

	/** LAN packets between peers without a server session: keyed by sender and receiver. */
	public static void packHeaderKeys(byte[] pkt) {
		seal(pkt, readInt(pkt, 4) ^ readInt(pkt, 8) ^ 0x371549AD);
	}

	/** Peer chat packets: only the block is masked. */
	public static void packHeaderFallback(byte[] pkt) {
		scrambleBlock(pkt);
	}

	public static void preparePacket(byte[] pkt) {
		scrambleBlock(pkt);
	}

	/** Masks or unmasks the block (16..31) of a packet; applied twice it is undone. */
	public static void scrambleBlock(byte[] pkt) {
		byte[] mask = key(readInt(pkt, 4) ^ readInt(pkt, 8) ^ 0x15E01432);
		for (int i = 0; i < 16; i++)
			pkt[16 + i] ^= mask[i];
	}

	/** Deciphers (or enciphers) the body with the seed in the block. */
	public static void xorBodyAfterHeader(byte[] pkt) {
		byte[] key = key(readInt(pkt, 28));
		for (int i = 32; i < pkt.length; i++)
			pkt[i] ^= key[i % 16];
	}

	/** The login reply: its body is enciphered like any other with the seed in its block. */
	public static void xorPayloadWithHeader(byte[] pkt) {
		xorBodyAfterHeader(pkt);
	}
}
