/*
 * Encodes and decodes a fixed ping record: a 16-byte header of sender id, length, sequence, ack id
 * and extra, and from offset 32 a 34-byte body of counters and settings. One constructor fills the
 * fields from NetConfig counters for sending, and the other parses a received array. toBytes
 * writes 98 bytes with each field low byte first and passes them to
 * PacketCipher.packHeaderChecked.
 */
package com.valvira.panqq;

public class ServerPingPacket {
    public int senderId;// int16
    public int sequence; // int32
    public int ackId;// int32
    /**
     * Only its low 32 bits are written or read.
     */
    private long extra;
    /**
     * Declared body size read from bytes 2–3; it decides whether the body is parsed, and toBytes
     * overwrites it with 34.
     */
    private int length; // int16

    public int frameType;
    public int frameRate;
    public long startTime;
    public long endTime;
    public long duration;
    public long position;
    public int sizeLimit = 0;
    public int volume = 0;
    public int quality = 0;
    public int level = 0;

    private int flagA;
    private int flagB;


    /**
     * 1 after the counter constructor or a full parse; it stays 0 when a received length is
     * outside 17..200.
     */
    private int initialized = 0;

    /**
     * frameType and sequence both take the local UDP port, and frameRate and ackId both take
     * classId_; position, level and the two flags stay 0.
     */
    public ServerPingPacket(int cid, int classId_) {

        frameType = NetConfig.localUdpPort;
        frameRate = classId_;
        startTime = NetConfig.sendBytes;
        sizeLimit = NetConfig.unreadCount;
        endTime = NetConfig.recvBytes;
        volume = NetConfig.onlineCount;
        duration = NetConfig.lostBytes;
        quality = NetConfig.msgCount;

        senderId = cid;
        sequence = NetConfig.localUdpPort;
        ackId = classId_;
        extra = (long) NetConfig.sessionId;

        initialized = 1;
    }

    /**
     * Each field is copied into a 2- or 4-byte scratch array and decoded by ByteDecoder. payload
     * needs 16 bytes for the header and 66 once the body is parsed, and bytes 16–31 are never
     * read.
     */
    public ServerPingPacket(byte[] payload) {

        ByteDecoder bd = new ByteDecoder();
        byte[] data4 = new byte[4];
        byte[] data2 = new byte[2];
        for (int i = 0; i < 2; ++i)
            data2[i] = payload[0 + i];
        senderId = bd.readShort(data2);
        for (int i = 0; i < 2; ++i)
            data2[i] = payload[2 + i];
        length = bd.readShort(data2);
        for (int i = 0; i < 4; ++i)
            data4[i] = payload[4 + i];
        sequence = bd.readInt(data4);
        for (int i = 0; i < 4; ++i)
            data4[i] = payload[8 + i];
        ackId = bd.readInt(data4);
        for (int i = 0; i < 4; ++i)
            data4[i] = payload[12 + i];
        extra = (long) bd.readInt(data4);
        // Only lengths 17 through 200 carry a body: the 34 written by toBytes passes, while 16
        // means header only.
        if (length <= 16 || length > 200)
            return;

        if (length > 16) {
            for (int i = 0; i < 4; ++i)
                data4[i] = payload[32 + i];
            frameType = bd.readInt(data4);
            for (int i = 0; i < 4; ++i)
                data4[i] = payload[36 + i];
            frameRate = bd.readInt(data4);
            for (int i = 0; i < 4; ++i)
                data4[i] = payload[40 + i];
            // The 64-bit fields are read from 4 bytes, matching toBytes, which writes only their
            // low 32 bits: a startTime of 0x100000005 goes out as 05 00 00 00.
            startTime = bd.readLong(data4);
            for (int i = 0; i < 4; ++i)
                data4[i] = payload[44 + i];
            endTime = bd.readLong(data4);

            for (int i = 0; i < 4; ++i)
                data4[i] = payload[48 + i];
            duration = bd.readLong(data4);
            for (int i = 0; i < 4; ++i)
                data4[i] = payload[52 + i];
            position = bd.readLong(data4);
            for (int i = 0; i < 2; ++i)
                data2[i] = payload[56 + i];
            sizeLimit = bd.readShort(data2);
            for (int i = 0; i < 2; ++i)
                data2[i] = payload[58 + i];
            volume = bd.readShort(data2);
            for (int i = 0; i < 2; ++i)
                data2[i] = payload[60 + i];
            quality = bd.readShort(data2);
            for (int i = 0; i < 2; ++i)
                data2[i] = payload[62 + i];
            level = bd.readShort(data2);

            // Plain byte casts keep the sign, so 0xFF reads back as -1.
            flagA = payload[64];
            flagB = payload[65];

            initialized = 1;
        }
    }

    /**
     * The body spans offsets 32 to 65, exactly 34 bytes, which is the length set below. Bytes
     * 16–31 and 66–97 stay zero before the array goes to packHeaderChecked.
     */
    public byte[] toBytes() {
        byte[] pe = new byte[98];
        // Each int is stored low byte first, so 0x01020304 becomes 04 03 02 01.
        pe[32] = (byte) (frameType & 0xFF);
        pe[33] = (byte) ((frameType >> 8) & 0xFF);
        pe[34] = (byte) ((frameType >> 16) & 0xFF);
        pe[35] = (byte) ((frameType >> 24) & 0xFF);

        pe[36] = (byte) (frameRate & 0xFF);
        pe[37] = (byte) ((frameRate >> 8) & 0xFF);
        pe[38] = (byte) ((frameRate >> 16) & 0xFF);
        pe[39] = (byte) ((frameRate >> 24) & 0xFF);

        pe[40] = (byte) (startTime & 0xFF);
        pe[41] = (byte) ((startTime >> 8) & 0xFF);
        pe[42] = (byte) ((startTime >> 16) & 0xFF);
        pe[43] = (byte) ((startTime >> 24) & 0xFF);

        pe[44] = (byte) (endTime & 0xFF);
        pe[45] = (byte) ((endTime >> 8) & 0xFF);
        pe[46] = (byte) ((endTime >> 16) & 0xFF);
        pe[47] = (byte) ((endTime >> 24) & 0xFF);

        pe[48] = (byte) (duration & 0xFF);
        pe[49] = (byte) ((duration >> 8) & 0xFF);
        pe[50] = (byte) ((duration >> 16) & 0xFF);
        pe[51] = (byte) ((duration >> 24) & 0xFF);

        pe[52] = (byte) (position & 0xFF);
        pe[53] = (byte) ((position >> 8) & 0xFF);
        pe[54] = (byte) ((position >> 16) & 0xFF);
        pe[55] = (byte) ((position >> 24) & 0xFF);

        pe[56] = (byte) (sizeLimit & 0xFF);
        pe[57] = (byte) ((sizeLimit >> 8) & 0xFF);

        pe[58] = (byte) (volume & 0xFF);
        pe[59] = (byte) ((volume >> 8) & 0xFF);

        pe[60] = (byte) (quality & 0xFF);
        pe[61] = (byte) ((quality >> 8) & 0xFF);

        pe[62] = (byte) (level & 0xFF);
        pe[63] = (byte) ((level >> 8) & 0xFF);

        pe[64] = (byte) (flagA & 0xFF);
        pe[65] = (byte) (flagB & 0xFF);
        // This also changes the object's own length field, so a parsed packet's received length is
        // lost after encoding.
        length = 34;

        pe[0] = (byte) (senderId & 0xFF);
        pe[1] = (byte) ((senderId >> 8) & 0xFF);

        pe[2] = (byte) (length & 0xFF);
        pe[3] = (byte) ((length >> 8) & 0xFF);

        pe[4] = (byte) (sequence & 0xFF);
        pe[5] = (byte) ((sequence >> 8) & 0xFF);
        pe[6] = (byte) ((sequence >> 16) & 0xFF);
        pe[7] = (byte) ((sequence >> 24) & 0xFF);

        pe[8] = (byte) (ackId & 0xFF);
        pe[9] = (byte) ((ackId >> 8) & 0xFF);
        pe[10] = (byte) ((ackId >> 16) & 0xFF);
        pe[11] = (byte) ((ackId >> 24) & 0xFF);

        pe[12] = (byte) (extra & 0xFF);
        pe[13] = (byte) ((extra >> 8) & 0xFF);
        pe[14] = (byte) ((extra >> 16) & 0xFF);
        pe[15] = (byte) ((extra >> 24) & 0xFF);

        PacketCipher.packHeaderChecked(pe);
        return pe;
    }

}
