/*
 * Holds a group or team record and converts it to and from bytes. Two constructors decode a
 * record: one from a bare body, and one from a body preceded by a 16-byte header of message
 * number, protocol code, sender, receiver and service id, with every body offset shifted by 16.
 * ToByteArray goes the other way: it stamps sender, service, protocol and receiver from the
 * network config and group id, then writes a packet header and a 108-byte body starting at byte
 * 32. The remaining constructors fill only the fields needed to create, edit or describe a group
 * before encoding.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.PacketHeader;

import java.io.UnsupportedEncodingException;

public class GroupEditInfo {
    public int msg;// (2)协议唯一的标识号码
    private int protocolCode;// (2)协议码
    public int sendid;// (4)协议发送方的ID号码
    public int recvid;// (4)协议接受人的ID号码
    /**
     * This default is overwritten by bytes 12 to 15 in the header-decoding constructor and by
     * NetConfig.sessionId in ToByteArray.
     */
    private int serviceId = 9029;// (4)对应的服务号码
    public int userid;// (4)请求该数据的用户标识（个人或者系统用户）
    public int groupid;// (4)群或团队ID
    /**
     * ToByteArray writes this name's GBK bytes starting at body offset 8, where both decoders read
     * it back.
     */
    public String groupname = "127.0.0.1";// (24)群或团队名称
    public String nickname = "";// (24)昵称
    public int imageid;// 选择图标需要的参数
    public int index;// 角色对应的索引
    public int power;// (2)用户权限
    public int number;// (2)用户数量
    public int type;// 群的属性
    public int enyear;
    private int reserved1;// (4)保留字段
    private long reserved2;// (4)保留字段
    private long reserved3;// (4)保留字段
    public int level;
    public int openlevel;
    private int reserved4;// (2)保留字段 当新需求的属性无法替代时，请加到本处

    /**
     * 创建
     *
     * @param groupid
     * @param nickname
     * @param imageid
     */
    public GroupEditInfo(int groupid, String nickname, int imageid) {
        // Both the create and edit constructors copy groupid into type, so an encoded record also
        // carries the group id in its type slot.
        this.groupid = groupid;
        this.type = groupid;
        this.nickname = nickname;
        this.imageid = imageid;
    }

    /**
     * 编辑
     *
     * @param groupid
     * @param nickname
     * @param imageid
     */
    public GroupEditInfo(int groupid, String nickname, int imageid, int power, int index) {
        this.groupid = groupid;
        this.type = groupid;
        this.nickname = nickname;
        this.imageid = imageid;
        this.power = power;
        this.index = index;
    }

    /**
     * 群组
     *
     * @param nickname
     * @param imageid
     * @param type
     * @param enyear
     */
    public GroupEditInfo(String nickname, int imageid, int type, int enyear) {
        // No group id is set here, so groupid stays 0 and ToByteArray sends recvid 0.
        this.nickname = nickname;
        this.imageid = imageid;
        this.type = type;
        this.enyear = enyear;
    }

    public GroupEditInfo() {
    }

    /**
     * Decodes a bare body with no protocol header. userid is at 0, groupid at 4, the name at 8 and
     * the nickname at 32. Shorts for imageid, index, power and number follow at 56 to 62, ints for
     * type, enyear and three reserved fields run from 64 to 83, level and openlevel are single
     * bytes at 84 and 85, and a short sits at 86, so at least 88 bytes are needed.
     */
    public GroupEditInfo(byte[] bGroupEditInfo, int flag) {
        ByteDecoder decoder = new ByteDecoder();
        byte[] temp = new byte[4];
        byte[] temp2 = new byte[2];

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[0 + i];
        }
        userid = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[0 + i + 4];
        }
        groupid = decoder.readInt(temp);

        byte[] temp3 = new byte[24];
        for (int i = 0; i < 24; i++) {
            temp3[i] = bGroupEditInfo[0 + i + 8];
        }
        // The group name and nickname are fixed 24-byte slots, each decoded with its full slot
        // length.
        groupname = decoder.readString(temp3, temp3.length);

        byte[] nickname = new byte[24];
        for (int i = 0; i < 24; i++) {
            nickname[i] = bGroupEditInfo[0 + i + 8 + 24];
        }
        this.nickname = decoder.readString(nickname, nickname.length);
        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[0 + i + 32 + 24];
        }
        imageid = decoder.readShort(temp2);
        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[0 + i + 34 + 24];
        }
        index = decoder.readShort(temp2);

        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[0 + i + 36 + 24];
        }
        power = decoder.readShort(temp2);

        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[0 + i + 38 + 24];
        }
        number = decoder.readShort(temp2);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[0 + i + 40 + 24];
        }
        type = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[0 + i + 44 + 24];
        }
        enyear = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[0 + i + 48 + 24];
        }
        reserved1 = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[0 + i + 52 + 24];
        }
        reserved2 = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[0 + i + 56 + 24];
        }
        reserved3 = decoder.readInt(temp);
        // Level and openlevel are taken as single raw bytes, and since Java bytes are signed,
        // values above 127 come out negative.
        level = bGroupEditInfo[84];

        openlevel = bGroupEditInfo[85];
        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[0 + i + 62 + 24];
        }
        reserved4 = decoder.readShort(temp2);
    }

    /**
     * Decodes a full packet whose first 16 bytes hold msg, protocol code, sender, receiver and
     * service id. The body follows with the bare-body layout moved by 16, so at least 104 bytes
     * are needed; for example, level sits at 100 instead of 84.
     */
    public GroupEditInfo(byte[] bGroupEditInfo) {
        ByteDecoder decoder = new ByteDecoder();
        byte[] temp = new byte[4];
        byte[] temp2 = new byte[2];

        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[i];
        }
        msg = decoder.readShort(temp2);// 编号

        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[i + 2];
        }
        protocolCode = decoder.readShort(temp2);// 协议

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[i + 4];
        }
        sendid = decoder.readInt(temp);// 发送

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[i + 8];
        }
        recvid = decoder.readInt(temp);// 接收

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[i + 12];
        }
        serviceId = decoder.readInt(temp);// 服务

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[16 + i];
        }
        userid = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[16 + i + 4];
        }
        groupid = decoder.readInt(temp);

        byte[] temp3 = new byte[24];
        for (int i = 0; i < 24; i++) {
            temp3[i] = bGroupEditInfo[16 + i + 8];
        }
        groupname = decoder.readString(temp3, temp3.length);

        byte[] nickname = new byte[24];
        for (int i = 0; i < 24; i++) {
            nickname[i] = bGroupEditInfo[16 + i + 8 + 24];
        }
        this.nickname = decoder.readString(nickname, nickname.length);
        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[16 + i + 32 + 24];
        }
        imageid = decoder.readShort(temp2);
        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[16 + i + 34 + 24];
        }
        index = decoder.readShort(temp2);

        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[16 + i + 36 + 24];
        }
        power = decoder.readShort(temp2);

        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[16 + i + 38 + 24];
        }
        number = decoder.readShort(temp2);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[16 + i + 40 + 24];
        }
        type = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[16 + i + 44 + 24];
        }
        enyear = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[16 + i + 48 + 24];
        }
        reserved1 = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[16 + i + 52 + 24];
        }
        reserved2 = decoder.readInt(temp);

        for (int i = 0; i < 4; i++) {
            temp[i] = bGroupEditInfo[16 + i + 56 + 24];
        }
        reserved3 = decoder.readInt(temp);
        level = bGroupEditInfo[100];

        openlevel = bGroupEditInfo[101];
        for (int i = 0; i < 2; i++) {
            temp2[i] = bGroupEditInfo[16 + i + 62 + 24];
        }
        reserved4 = decoder.readShort(temp2);
    }

    /**
     * Encoding changes the object's state: sendid, serviceId, protocolCode and recvid are
     * overwritten before the header is built, so afterwards they reflect what was sent.
     */
    public byte[] ToByteArray() {
        byte[] strBuf = null;
        // The buffer is 32 header bytes plus a 108-byte body. Bytes that are never written, such
        // as power, number, level and the reserved fields, stay zero.
        strBuf = new byte[32 + 108];
        sendid = NetConfig.localUdpPort;
        serviceId = NetConfig.sessionId;
        protocolCode = 108;
        recvid = groupid;
        // The header is built from msg, recvid and sendid, and its length field is set to 108, the
        // body size, before writeTo fills it into the buffer.
        PacketHeader header = new PacketHeader(msg, recvid, sendid);
        header.length = 108;
        header.writeTo(strBuf);

        int muserid = userid;
        // Integers go low byte first: userid fills body bytes 0 to 3 and groupid fills 4 to 7, so
        // group 300 becomes 2C 01 00 00.
        strBuf[32 + 0] = (byte) (muserid & 0xff);
        strBuf[32 + 1] = (byte) ((muserid >> 8) & 0xff);
        strBuf[32 + 2] = (byte) ((muserid >> 16) & 0xff);
        strBuf[32 + 3] = (byte) ((muserid >> 24) & 0xff);

        int mgroupid = groupid;
        strBuf[32 + 4] = (byte) (mgroupid & 0xff);
        strBuf[32 + 5] = (byte) ((mgroupid >> 8) & 0xff);
        strBuf[32 + 6] = (byte) ((mgroupid >> 16) & 0xff);
        strBuf[32 + 7] = (byte) ((mgroupid >> 24) & 0xff);
        byte[] groupByte = null;
        try {
            groupByte = groupname.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < groupByte.length; i++) {
            strBuf[32 + i + 8] = groupByte[i];
        }
        // nameByte starts out as the group name bytes, so if GBK encoding of the nickname fails,
        // the group name is written into the nickname slot at body offset 32 instead.
        byte[] nameByte = groupByte;
        try {
            nameByte = nickname.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < nameByte.length; i++) {
            strBuf[32 + i + 32] = nameByte[i];
        }
        int mimageid = imageid;
        // imageid and index are written as two-byte values at body offsets 56 and 58, keeping only
        // their low 16 bits.
        strBuf[32 + 56] = (byte) (mimageid & 0xff);
        strBuf[32 + 56 + 1] = (byte) ((mimageid >> 8) & 0xff);
        int mindex = index;
        strBuf[32 + 58] = (byte) (mindex & 0xff);
        strBuf[32 + 58 + 1] = (byte) ((mindex >> 8) & 0xff);
        int mtype = type;
        // type and enyear take body offsets 64 and 68, four bytes each, matching where the
        // decoders read ints.
        strBuf[32 + 64] = (byte) (mtype & 0xff);
        strBuf[32 + 64 + 1] = (byte) ((mtype >> 8) & 0xff);
        strBuf[32 + 64 + 2] = (byte) ((mtype >> 16) & 0xff);
        strBuf[32 + 64 + 3] = (byte) ((mtype >> 24) & 0xff);
        int mmenyear = enyear;
        strBuf[32 + 68] = (byte) (mmenyear & 0xff);
        strBuf[32 + 68 + 1] = (byte) ((mmenyear >> 8) & 0xff);
        strBuf[32 + 68 + 2] = (byte) ((mmenyear >> 16) & 0xff);
        strBuf[32 + 68 + 3] = (byte) ((mmenyear >> 24) & 0xff);
        int mopenlevel = openlevel;
        // Only the low byte of openlevel is written, at body offset 85, where the decoders read
        // it.
        strBuf[32 + 85] = (byte) (mopenlevel & 0xff);
        return strBuf;
    }
}
