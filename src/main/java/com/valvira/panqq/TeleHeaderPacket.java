package com.valvira.panqq;

public class TeleHeaderPacket {
    private int clientVersion;
    private int clientType;
    private int userId;
    private int groupId;
    private int sessionId;
    private int timeStamp;
    private long msgTime;
    private int flagJ;
    private int flagK;
    private int headerLength = 32;
    private int commandId;

    public TeleHeaderPacket(int imCmdId) {
        this.commandId = imCmdId;
    }

    private void loadFromConfig() {
        this.clientVersion = NetConfig.localUdpPort;
        this.clientType = NetConfig.sessionId;
        this.userId = NetConfig.udpSendCount;
        this.groupId = NetConfig.fileRetryCount;
        this.sessionId = NetConfig.maxFileSize;
        this.timeStamp = NetConfig.socketTimeout;
        this.msgTime = NetConfig.recvBytes;
        this.flagJ = NetConfig.friendCount;
        this.flagK = NetConfig.onlineCount;
    }

    public byte[] buildPacket() {

        loadFromConfig();
        byte[] info = new byte[64];
        PacketHeader md = new PacketHeader(this.commandId,
                this.userId, this.clientVersion);
        md.length = 32;

        md.writeTo(info);

        int i1 = this.userId;
        info[32] = (byte) (i1 & 0xFF);
        info[33] = (byte) ((i1 >> 8) & 0xFF);
        info[34] = (byte) ((i1 >> 16) & 0xFF);
        info[35] = (byte) ((i1 >> 24) & 0xFF);
        i1 = this.groupId;
        info[36] = (byte) (i1 & 0xFF);
        info[37] = (byte) ((i1 >> 8) & 0xFF);
        info[38] = (byte) ((i1 >> 16) & 0xFF);
        info[39] = (byte) ((i1 >> 24) & 0xFF);
        i1 = this.sessionId;
        info[40] = (byte) (i1 & 0xFF);
        info[41] = (byte) ((i1 >> 8) & 0xFF);
        info[42] = (byte) ((i1 >> 16) & 0xFF);
        info[43] = (byte) ((i1 >> 24) & 0xFF);
        i1 = this.timeStamp;
        info[44] = (byte) (i1 & 0xFF);
        info[45] = (byte) ((i1 >> 8) & 0xFF);
        info[46] = (byte) ((i1 >> 16) & 0xFF);
        info[47] = (byte) ((i1 >> 24) & 0xFF);
        long msTime = this.msgTime;

        info[48] = (byte) (msTime & 0xFF);
        info[49] = (byte) ((msTime >> 8) & 0xFF);
        info[50] = (byte) ((msTime >> 16) & 0xFF);
        info[51] = (byte) ((msTime >> 24) & 0xFF);

        int l1 = this.flagJ;

        info[52] = (byte) (l1 & 0xFF);
        info[53] = (byte) ((l1 >> 8) & 0xFF);
        i1 = this.flagK;
        info[54] = (byte) (i1 & 0xFF);
        info[55] = (byte) ((i1 >> 8) & 0xFF);

        PacketCipher.packHeaderChecked(info);
        return info;
    }

}
