/*
 * Holds one user's record as it travels over the network, and converts it between fields and byte
 * arrays. The one-argument byte constructor parses a whole packet: a 16-byte prefix with msg,
 * packetSize, sendid, recvid and flag, then the user body starting at offset 16. The two-argument
 * constructor reads the same body starting at offset 0. ToByteArray goes the other way: it stamps
 * sendid and flag from NetConfig, lets PacketHeader fill the front of the buffer, and writes the
 * body from offset 32. All three share one body layout: userid 0, destid 4, nickname 8 to 31,
 * imageid 32, index 34, type 44, power 62.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;

import java.io.UnsupportedEncodingException;

public class UserInfo {
    public int userid;
    public int destid;
    public String nickname;
    public int imageid;
    public int msg;
    public int sendid;  //发送的端口号
    public int recvid;
    public int power;
    public int type;    //对应power
    public int index;   //处于第几个位置

    /**
     * Starts at 9029, then is replaced by the decoded packet value or by NetConfig.sessionId
     * inside ToByteArray.
     */
    private int flag = 9029;
    private int packetSize;
    public String sex;
    public int age;
    public int userhead;
    public int address;

    //构造函数
    public UserInfo() {
        // Gives ToByteArray a non-null nickname to encode when the object is built empty.
        nickname = "127.0.0.1";
    }

    public UserInfo(int _userid, int _destid, String _nickname, int _imageid, int _power, int _index) {
        userid = _userid;
        destid = _destid;
        nickname = _nickname;
        imageid = _imageid;
        power = _power;
        // type is set as a copy of power here, and the two fields are not linked afterwards.
        type = _power;
        index = _index;
    }

    /**
     * bdata must hold at least 80 bytes, since the last byte read is 16 + 63 = 79; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public UserInfo(byte[] bdata) {
        ByteDecoder mByteDecoder = new ByteDecoder();
        byte[] temp4Byte = new byte[4];
        byte[] temp2Byte = new byte[2];
        byte[] temp24Byte = new byte[24];

        // The prefix holds msg at bytes 0-1, packetSize at 2-3, sendid at 4-7, recvid at 8-11 and
        // flag at 12-15.
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[i];
        }
        msg = mByteDecoder.readShort(temp2Byte);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[i + 2];
        }
        packetSize = mByteDecoder.readShort(temp2Byte);
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[i + 4];
        }
        sendid = mByteDecoder.readInt(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[i + 8];
        }
        recvid = mByteDecoder.readInt(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[i + 12];
        }
        flag = mByteDecoder.readInt(temp4Byte);

        // Each body field is read at 16 plus its body offset; for example nickname spans 16 + 8 =
        // 24 through 47.
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[16 + i];
        }
        userid = mByteDecoder.readInt(temp4Byte);
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[16 + i + 4];
        }
        destid = mByteDecoder.readInt(temp4Byte);
        for (int i = 0; i < 24; i++) {
            temp24Byte[i] = bdata[16 + i + 8];
        }
        nickname = mByteDecoder.readString(temp24Byte, 24);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[16 + i + 32];
        }
        imageid = mByteDecoder.readShort(temp2Byte);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[16 + i + 34];
        }
        index = mByteDecoder.readShort(temp2Byte);

        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[16 + i + 36];
        }
        sex = mByteDecoder.readString(temp2Byte, 2);

        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[16 + i + 38];
        }
        age = mByteDecoder.readShort(temp2Byte);

        // Body bytes 40-43 and 48-59 are skipped, so they never reach any field.
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[16 + i + 44];
        }
        type = mByteDecoder.readInt(temp4Byte);

        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[16 + i + 60];
        }
        address = mByteDecoder.readShort(temp2Byte);

        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[16 + i + 62];
        }
        power = mByteDecoder.readShort(temp2Byte);
    }

    /**
     * size is not read; bdata must hold at least 64 bytes, since the last index read is 62 + 1 =
     * 63.
     */
    public UserInfo(byte[] bdata, int size) {
        ByteDecoder mByteDecoder = new ByteDecoder();
        byte[] temp4Byte = new byte[4];
        byte[] temp2Byte = new byte[2];
        byte[] temp24Byte = new byte[24];

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + i];
        }
        userid = mByteDecoder.readInt(temp4Byte);
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + i + 4];
        }
        destid = mByteDecoder.readInt(temp4Byte);
        for (int i = 0; i < 24; i++) {
            temp24Byte[i] = bdata[0 + i + 8];
        }
        nickname = mByteDecoder.readString(temp24Byte, 24);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[0 + i + 32];
        }
        imageid = mByteDecoder.readShort(temp2Byte);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[0 + i + 34];
        }
        index = mByteDecoder.readShort(temp2Byte);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[0 + i + 36];
        }
        sex = mByteDecoder.readString(temp2Byte, 2);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[0 + i + 38];
        }
        age = mByteDecoder.readShort(temp2Byte);
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + i + 44];
        }
        type = mByteDecoder.readInt(temp4Byte);
        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[0 + i + 60];
        }
        address = mByteDecoder.readShort(temp2Byte);

        for (int i = 0; i < 2; i++) {
            temp2Byte[i] = bdata[0 + i + 62];
        }
        power = mByteDecoder.readShort(temp2Byte);
    }

    //公开方法
    public byte[] ToByteArray() {

        // These assignments change the object itself on every call, not just the bytes returned.
        sendid = NetConfig.localUdpPort;
        flag = NetConfig.sessionId;
        packetSize = 80;
        // 112 bytes in all: 32 for the header region plus the 80-byte body, so each body field
        // lands at 32 plus its body offset.
        byte[] bdata = new byte[packetSize + 32];

        // The header's length is set to 80 before writeTo, so the receiver is told the body size
        // without the header.
        PacketHeader head = new PacketHeader(msg, recvid, sendid);
        head.length = packetSize;
        head.writeTo(bdata);

        // Bytes go out lowest first, so a userid of 0x12345678 becomes 78 56 34 12.
        bdata[32 + 0] = (byte) (userid & 0xff);
        bdata[32 + 1] = (byte) ((userid >> 8) & 0xff);
        bdata[32 + 2] = (byte) ((userid >> 16) & 0xff);
        bdata[32 + 3] = (byte) ((userid >> 24) & 0xff);

        bdata[32 + 4] = (byte) (destid & 0xff);
        bdata[32 + 5] = (byte) ((destid >> 8) & 0xff);
        bdata[32 + 6] = (byte) ((destid >> 16) & 0xff);
        bdata[32 + 7] = (byte) ((destid >> 24) & 0xff);

        byte[] temp24Byte = null;
        try {
            // The name is encoded as GBK and copied from body offset 8. The field spans bytes 40
            // through 63 of the buffer, and a shorter name leaves its tail bytes zero.
            temp24Byte = nickname.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int j = 0; j < temp24Byte.length; j++) {
            bdata[32 + j + 8] = temp24Byte[j];
        }

        // Only the low 16 bits of imageid and index are kept; 70000 (0x11170) is written as
        // 0x1170.
        bdata[32 + 32] = (byte) (imageid & 0xff);
        bdata[32 + 33] = (byte) ((imageid >> 8) & 0xff);

        bdata[32 + 34] = (byte) (index & 0xff);
        bdata[32 + 35] = (byte) ((index >> 8) & 0xff);

        bdata[32 + 44] = (byte) (type & 0xff);
        bdata[32 + 45] = (byte) ((type >> 8) & 0xff);
        bdata[32 + 46] = (byte) ((type >> 16) & 0xff);
        bdata[32 + 47] = (byte) ((type >> 24) & 0xff);

        // power takes body bytes 62-63. sex, age and address are not written, so their bytes stay
        // zero.
        bdata[32 + 62] = (byte) (power & 0xff);
        bdata[32 + 63] = (byte) ((power >> 8) & 0xff);
        return bdata;
    }
}
