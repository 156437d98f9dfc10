package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;

import java.io.UnsupportedEncodingException;

public class FileTransferPacket {
    static byte[] magicBytes = new byte[] { 94, 116, -119, (byte) 198 };
    private int packetLength;
    private byte[] payloadBytes;
    private int commandId = 1088;
    private int sourceId = 10001;
    private int targetId = 10002;
    private int flags = NetConfig.sessionId;
    private long fileSize = 0L;
    private long msgTime = 0L;
    protected int chatType = 2;
    protected int downloadFlag = 1;
    private int reserved = 0;
    private String fileName;
    private String localPath;

    public FileTransferPacket(EMMessage message, int sourceId, int targetId) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.downloadFlag = 0;
        this.chatType = message.getChatType();
        this.msgTime = message.getMsgTime();
        if (message.getMsgType() == 7) {
            NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
            this.fileName = body.getRemoteUrl();
            this.localPath = body.getLocalUrl();
            this.fileSize = body.getFileSize();
        }
        this.commandId = 1045;
        int tempid;
        int j;
        if (this.chatType < 5) {
            tempid = message.getSendId();
            j = message.getRecvId();
            this.fileName = (j + "_" + tempid + "_" + this.msgTime + ".tmp");
            this.commandId = 1042;
        }
        int k;
        switch (this.chatType) {
            default:
                return;
            case 5:
                k = 1043;
                break;
            case 6:
                k = 1044;
                break;
            case 7:
                k = 1045;
                break;
            case 8:
                k = 1046;
                break;
            case 9:
                k = 1047;
                break;
            case 10:
                k = 1048;
        }
        this.commandId = k;
    }

    public static String getErrorMessage(int errorCode) {
        String str = "错误号：" + errorCode;
        switch (errorCode) {
            case 1105:
                str = "共享文件服务没开放(用户)";
                break;
            case 1106:
                str = "共享文件服务没开放(好友)";
                break;
            case 1107:
                str = "共享文件服务没开放(部门)";
                break;
            case 1108:
                str = "共享文件服务没开放(会议室)";
                break;
            case 1109:
                str = "共享文件服务没开放(群)";
                break;
            case 1110:
                str = "共享文件服务没开放(班)";
                break;
            case 1111:
                str = "共享文件服务没开放(俱乐部)";
                break;
            case 1112:
                str = "共享文件服务没开放(社区)";
                break;
            case 1121:
                str = "共享文件服务没启动(用户)";
                break;
            case 1122:
                str = "共享文件服务没启动(好友)";
                break;
            case 1123:
                str = "共享文件服务没启动(部门)";
                break;
            case 1124:
                str = "共享文件服务没启动(会议室)";
                break;
            case 1125:
                str = "共享文件服务没启动(群)";
                break;
            case 1126:
                str = "共享文件服务没启动(班)";
                break;
            case 1127:
                str = "共享文件服务没启动(俱乐部)";
                break;
            case 1128:
                str = "共享文件服务没启动(社区)";
                break;
            case 1137:
                str = "服务器上共享文件夹不存在(用户)";
                break;
            case 1138:
                str = "服务器上共享文件夹不存在(好友)";
                break;
            case 1139:
                str = "服务器上共享文件夹不存在(部门)";
                break;
            case 1140:
                str = "服务器上共享文件夹不存在(会议室)";
                break;
            case 1141:
                str = "服务器上共享文件夹不存在(群)";
                break;
            case 1142:
                str = "服务器上共享文件夹不存在(班)";
                break;
            case 1143:
                str = "服务器上共享文件夹不存在(俱乐部)";
                break;
            case 1144:
                str = "服务器上共享文件夹不存在(社区)";
                break;
            case 1153:
                str = "无权上传文件(用户)";
                break;
            case 1154:
                str = "无权上传文件(好友)";
                break;
            case 1155:
                str = "无权上传文件(部门)";
                break;
            case 1156:
                str = "无权上传文件(会议室)";
                break;
            case 1157:
                str = "无权上传文件(群)";
                break;
            case 1158:
                str = "无权上传文件(班)";
                break;
            case 1159:
                str = "无权上传文件(俱乐部)";
                break;
            case 1160:
                str = "无权上传文件(社区)";
                break;
            case 1169:
                str = "无权下载文件(用户)";
                break;
            case 1170:
                str = "无权下载文件(好友)";
                break;
            case 1171:
                str = "无权下载文件(部门)";
                break;
            case 1172:
                str = "无权下载文件(会议室)";
                break;
            case 1173:
                str = "无权下载文件(群)";
                break;
            case 1174:
                str = "无权下载文件(班)";
                break;
            case 1175:
                str = "无权下载文件(俱乐部)";
                break;
            case 1176:
                str = "无权下载文件(社区)";
                break;
            case 1185:
                str = "存储空间不够(用户)";
                break;
            case 1186:
                str = "存储空间不够(好友)";
                break;
            case 1187:
                str = "存储空间不够(部门)";
                break;
            case 1188:
                str = "存储空间不够(会议室)";
                break;
            case 1189:
                str = "存储空间不够(群)";
                break;
            case 1190:
                str = "存储空间不够(班)";
                break;
            case 1191:
                str = "存储空间不够(俱乐部)";
                break;
            case 1192:
                str = "存储空间不够(社区)";
                break;
            case 1201:
                str = "没找到文件(用户)";
                break;
            case 1202:
                str = "没找到文件(好友)";
                break;
            case 1203:
                str = "没找到文件(部门)";
                break;
            case 1204:
                str = "没找到文件(会议室)";
                break;
            case 1205:
                str = "没找到文件(群)";
                break;
            case 1206:
                str = "没找到文件(班)";
                break;
            case 1207:
                str = "没找到文件(俱乐部)";
                break;
            case 1208:
                str = "没找到文件(社区)";
                break;
            case 1217:
                str = "无权查看文件列表(用户)";
                break;
            case 1218:
                str = "无权查看文件列表(好友)";
                break;
            case 1219:
                str = "无权查看文件列表(部门)";
                break;
            case 1220:
                str = "无权查看文件列表(会议室)";
                break;
            case 1221:
                str = "无权查看文件列表(群)";
                break;
            case 1222:
                str = "无权查看文件列表(班)";
                break;
            case 1223:
                str = "无权查看文件列表(俱乐部)";
                break;
            case 1224:
                str = "无权查看文件列表(社区)";
                break;
            default:
                // codes without a specific case fall back to their range's generic message
                if (errorCode >= 1104 && errorCode < 1120) {
                    str = "共享文件服务没开放";
                } else if (errorCode >= 1120 && errorCode < 1136) {
                    str = "共享文件服务没启动";
                } else if (errorCode >= 1136 && errorCode < 1152) {
                    str = "服务器上共享文件夹不存在";
                } else if (errorCode >= 1152 && errorCode < 1168) {
                    str = "无权上传文件";
                } else if (errorCode >= 1168 && errorCode < 1184) {
                    str = "无权下载文件";
                } else if (errorCode >= 1216 && errorCode < 1232) {
                    str = "无权查看文件列表";
                } else if (errorCode >= 1184 && errorCode < 1200) {
                    str = "存储空间不够";
                } else if (errorCode >= 1200 && errorCode < 1216) {
                    str = "没找到文件";
                }
        }
        return str;
    }

    public FileTransferPacket(EMMessage message, String localPath) {
        this.downloadFlag = 1;
        this.chatType = message.getChatType();
        this.msgTime = message.getMsgTime();
        if (this.chatType >= 5) {
            this.targetId = message.getRecvId();
        } else {
            this.targetId = message.getSendId();
        }
        if (message.getMsgType() == 7) {
            NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
            this.localPath = body.getLocalUrl();
            this.fileName = body.getFileName();
            this.fileSize = body.getFileSize();
        }
        this.commandId = 1061;
        int tempid;
        int i1;
        if (chatType < 5) {
            tempid = message.getSendId();
            i1 = message.getRecvId();
            commandId = 1058;
            fileName = (i1 + "_" + tempid + "_" + msgTime + ".tmp");
        }
        int k;
        switch (chatType) {
            case 5:
                k = 1059;
                break;
            case 6:
                k = 1060;
                break;
            case 7:
                k = 1061;
                break;
            case 8:
                k = 1062;
                break;
            case 9:
                k = 1063;
                break;
            case 10:
                k = 1064;
                break;
            default:
                return;
        }
        commandId = k;
    }

    public byte[] buildPacket() {
        this.sourceId = NetConfig.localUdpPort;
        this.flags = NetConfig.sessionId;
        try {
            this.payloadBytes = fileName.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        int k = 40 + this.payloadBytes.length;
        // pad the packet size up to a multiple of 4
        if (k % 4 != 0) {
            k = k / 4 * 4 + 4;
        }
        byte[] packet = new byte[k];
        for (int tempi = 0; tempi < this.payloadBytes.length; ++tempi) {
            packet[tempi + 40] = this.payloadBytes[tempi];
        }
        k = 8 + this.payloadBytes.length;
        this.packetLength = k;
        packet[0] = (byte) (this.commandId & 0xFF);
        packet[1] = (byte) (this.commandId >> 8 & 0xFF);
        packet[2] = (byte) (k & 0xFF);
        packet[3] = (byte) (k >> 8 & 0xFF);
        packet[4] = (byte) (this.sourceId & 0xFF);
        packet[5] = (byte) (this.sourceId >> 8 & 0xFF);
        packet[6] = (byte) (this.sourceId >> 16 & 0xFF);
        packet[7] = (byte) (this.sourceId >> 24 & 0xFF);
        packet[8] = (byte) (this.targetId & 0xFF);
        packet[9] = (byte) (this.targetId >> 8 & 0xFF);
        packet[10] = (byte) (this.targetId >> 16 & 0xFF);
        packet[11] = (byte) (this.targetId >> 24 & 0xFF);
        packet[12] = (byte) (this.flags & 0xFF);
        packet[13] = (byte) (this.flags >> 8 & 0xFF);
        packet[14] = (byte) (this.flags >> 16 & 0xFF);
        packet[15] = (byte) (this.flags >> 24 & 0xFF);
        packet[16] = 0;
        packet[17] = 0;
        packet[18] = 0;
        packet[19] = 0;
        if (this.downloadFlag > 0) {
            packet[32] = 0;
            packet[33] = 0;
            packet[34] = 0;
            packet[35] = 0;
        } else {
            packet[32] = (byte) (this.fileSize & 0xFF);
            packet[33] = (byte) (this.fileSize >> 8 & 0xFF);
            packet[34] = (byte) (this.fileSize >> 16 & 0xFF);
            packet[35] = (byte) (this.fileSize >> 24 & 0xFF);
        }
        packet[36] = (byte) (this.msgTime & 0xFF);
        packet[37] = (byte) (this.msgTime >> 8 & 0xFF);
        packet[38] = (byte) (this.msgTime >> 16 & 0xFF);
        packet[39] = (byte) (this.msgTime >> 24 & 0xFF);
        return packet;
    }
}
