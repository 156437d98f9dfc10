package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;

/**
 * 消息头发送扩展类
 */
public class SendHeadEx {
    public int appId;       // 应用ID
    public int flags;       // 标志位
    public int groupId;     // 组ID
    public int clientType;  // 客户端类型
    public int headerLength;// 头部长度
    public int commandId;   // 命令ID
    public int sourceId;    // 源ID
    public int checksum;    // 校验和
    public int sequence;    // 序列号
    public int protocolVersion; // 协议版本

    public SendHeadEx() {
        this.headerLength = 16;  // 默认头部长度
    }

    /**
     * 将发送头扩展信息转换为字节数组
     * @return 字节数组
     */
    public byte[] toBytes() {
        this.appId = NetConfig.localUdpPort;
        this.clientType = NetConfig.sessionId;
        this.groupId = this.sourceId;
        this.headerLength = 16;

        PacketHeader pktHead = new PacketHeader(this.protocolVersion, this.groupId, this.appId);
        pktHead.length = 16;
        byte[] headerBytes = new byte[48];
        pktHead.writeTo(headerBytes);

        int reserved7 = this.sequence;
        headerBytes[32] = (byte) (reserved7 & 0xFF);
        headerBytes[33] = (byte) ((reserved7 >> 8) & 0xFF);
        headerBytes[34] = (byte) ((reserved7 >> 16) & 0xFF);
        headerBytes[35] = (byte) ((reserved7 >> 24) & 0xFF);

        int reserved8 = this.sourceId;
        headerBytes[36] = (byte) (reserved8 & 0xFF);
        headerBytes[37] = (byte) ((reserved8 >> 8) & 0xFF);
        headerBytes[38] = (byte) ((reserved8 >> 16) & 0xFF);
        headerBytes[39] = (byte) ((reserved8 >> 24) & 0xFF);

        int reserved9 = this.commandId;
        headerBytes[40] = (byte) (reserved9 & 0xFF);
        headerBytes[41] = (byte) ((reserved9 >> 8) & 0xFF);

        int reserved10 = this.flags;
        headerBytes[42] = (byte) (reserved10 & 0xFF);
        headerBytes[43] = (byte) ((reserved10 >> 8) & 0xFF);

        int reserved11 = this.checksum;
        headerBytes[44] = (byte) (reserved11 & 0xFF);
        headerBytes[45] = (byte) ((reserved11 >> 8) & 0xFF);
        headerBytes[46] = (byte) ((reserved11 >> 16) & 0xFF);
        headerBytes[47] = (byte) ((reserved11 >> 24) & 0xFF);

        return headerBytes;
    }

    /**
     * 按另一种字段顺序将发送头扩展信息转换为字节数组
     * @return 字节数组
     */
    public byte[] toBytesAlt() {
        this.appId = NetConfig.localUdpPort;
        this.clientType = NetConfig.sessionId;
        this.groupId = this.sourceId;
        this.headerLength = 16;

        PacketHeader pktHead = new PacketHeader(this.protocolVersion, this.groupId, this.appId);
        pktHead.length = 16;

        byte[] headerBytes = new byte[48];
        pktHead.writeTo(headerBytes);

        int reserved9 = this.commandId;
        headerBytes[32] = (byte) (reserved9 & 0xFF);
        headerBytes[33] = (byte) ((reserved9 >> 8) & 0xFF);

        int reserved10 = this.flags;
        headerBytes[34] = (byte) (reserved10 & 0xFF);
        headerBytes[35] = (byte) ((reserved10 >> 8) & 0xFF);

        int reserved7 = this.sequence;
        headerBytes[36] = (byte) (reserved7 & 0xFF);
        headerBytes[37] = (byte) ((reserved7 >> 8) & 0xFF);
        headerBytes[38] = (byte) ((reserved7 >> 16) & 0xFF);
        headerBytes[39] = (byte) ((reserved7 >> 24) & 0xFF);

        int reserved8 = this.sourceId;
        headerBytes[40] = (byte) (reserved8 & 0xFF);
        headerBytes[41] = (byte) ((reserved8 >> 8) & 0xFF);
        headerBytes[42] = (byte) ((reserved8 >> 16) & 0xFF);
        headerBytes[43] = (byte) ((reserved8 >> 24) & 0xFF);

        int reserved11 = this.checksum;
        headerBytes[44] = (byte) (reserved11 & 0xFF);
        headerBytes[45] = (byte) ((reserved11 >> 8) & 0xFF);
        headerBytes[46] = (byte) ((reserved11 >> 16) & 0xFF);
        headerBytes[47] = (byte) ((reserved11 >> 24) & 0xFF);

        return headerBytes;
    }
}
