/*
 * Builds the binary request packet for a file transfer tied to a chat message, and maps
 * file-service error codes to readable text. One constructor prepares an upload-style request
 * (downloadFlag 0, with the given source and target ids) and the other a download-style request
 * (downloadFlag 1, with the target taken from the message). Each constructor copies the message
 * time and, for message type 7, the file details, then picks a command id from the chat type.
 * buildPacket then refreshes the source id and session flags from NetConfig. It lays the fields
 * out as a 40-byte little-endian header followed by the GBK-encoded file name, padded to a
 * multiple of 4. getErrorMessage is static and uses no packet state.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.common.DefineChat;

import java.io.UnsupportedEncodingException;

public class FileTransferPacket {
    static byte[] magicBytes = new byte[] { 94, 116, -119, (byte) 198 };
    /**
     * Set only by buildPacket, to 8 plus the payload length; the padded array size is not stored
     * here.
     */
    private int packetLength;
    private byte[] payloadBytes;
    private int commandId = 1088;
    /**
     * Overwritten with NetConfig.localUdpPort on every buildPacket call, so the value passed to
     * the first constructor never reaches the bytes that are sent.
     */
    private int sourceId = 10001;
    private int targetId = 10002;
    /**
     * Read from NetConfig.sessionId when the object is created and again in buildPacket, so the
     * packet carries the session id current at build time.
     */
    private int flags = NetConfig.sessionId;
    private long fileSize = 0L;
    private long msgTime = 0L;
    protected int chatType = 2;
    /**
     * The first constructor sets this to 0 and the second to 1; buildPacket writes the file size
     * only when it is not greater than 0.
     */
    protected int downloadFlag = 1;
    private int reserved = 0;
    /**
     * Becomes the packet payload. For chat types below 5 both constructors replace it with a
     * generated temporary name; otherwise it stays null unless the message type is 7.
     */
    private String fileName;
    private String localPath;

    public FileTransferPacket(EMMessage message, int sourceId, int targetId) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.downloadFlag = 0;
        this.chatType = message.getChatType();
        this.msgTime = message.getMsgTime();
        // Type 7 messages carry a NormalFileMessageBody, and here the body's remote URL, not its
        // plain file name, becomes the payload string.
        if (message.getMsgType() == 7) {
            NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
            this.fileName = body.getRemoteUrl();
            this.localPath = body.getLocalUrl();
            this.fileSize = body.getFileSize();
        }
        this.commandId = 1045;
        int tempid;
        int j;
        // Chat types below 5 use command 1042 and a temporary name built as
        // recvId_sendId_msgTime.tmp; for example, recvId 20, sendId 10 and msgTime 1500 give
        // 20_10_1500.tmp.
        if (this.chatType < 5) {
            tempid = message.getSendId();
            j = message.getRecvId();
            this.fileName = (j + "_" + tempid + "_" + this.msgTime + ".tmp");
            this.commandId = 1042;
        }
        int k;
        // Types 5 to 10 map in order to 1043 through 1048. Any other type returns from default, so
        // types below 5 keep 1042 and types above 10 keep 1045.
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
        // This starting text is returned unchanged when no case and no fallback band matches; for
        // example, code 99 yields the prefix followed by 99. Named DefineChat codes get a failure
        // kind with its scope in parentheses.
        String str = "错误号：" + errorCode;
        switch (errorCode) {
            case DefineChat.FILE_NOOPEN_USER:
                str = "共享文件服务没开放(用户)";
                break;
            case DefineChat.FILE_NOOPEN_FRIEND:
                str = "共享文件服务没开放(好友)";
                break;
            case DefineChat.FILE_NOOPEN_DEPART:
                str = "共享文件服务没开放(部门)";
                break;
            case DefineChat.FILE_NOOPEN_PARTY:
                str = "共享文件服务没开放(会议室)";
                break;
            case DefineChat.FILE_NOOPEN_CROWD:
                str = "共享文件服务没开放(群)";
                break;
            case DefineChat.FILE_NOOPEN_CLASS:
                str = "共享文件服务没开放(班)";
                break;
            case DefineChat.FILE_NOOPEN_GROUP:
                str = "共享文件服务没开放(俱乐部)";
                break;
            case DefineChat.FILE_NOOPEN_CITY:
                str = "共享文件服务没开放(社区)";
                break;
            case DefineChat.FILE_NOREADY_USER:
                str = "共享文件服务没启动(用户)";
                break;
            case DefineChat.FILE_NOREADY_FRIEND:
                str = "共享文件服务没启动(好友)";
                break;
            case DefineChat.FILE_NOREADY_DEPART:
                str = "共享文件服务没启动(部门)";
                break;
            case DefineChat.FILE_NOREADY_PARTY:
                str = "共享文件服务没启动(会议室)";
                break;
            case DefineChat.FILE_NOREADY_CROWD:
                str = "共享文件服务没启动(群)";
                break;
            case DefineChat.FILE_NOREADY_CLASS:
                str = "共享文件服务没启动(班)";
                break;
            case DefineChat.FILE_NOREADY_GROUP:
                str = "共享文件服务没启动(俱乐部)";
                break;
            case DefineChat.FILE_NOREADY_CITY:
                str = "共享文件服务没启动(社区)";
                break;
            case DefineChat.FILE_NOFOLDER_USER:
                str = "服务器上共享文件夹不存在(用户)";
                break;
            case DefineChat.FILE_NOFOLDER_FRIEND:
                str = "服务器上共享文件夹不存在(好友)";
                break;
            case DefineChat.FILE_NOFOLDER_DEPART:
                str = "服务器上共享文件夹不存在(部门)";
                break;
            case DefineChat.FILE_NOFOLDER_PARTY:
                str = "服务器上共享文件夹不存在(会议室)";
                break;
            case DefineChat.FILE_NOFOLDER_CROWD:
                str = "服务器上共享文件夹不存在(群)";
                break;
            case DefineChat.FILE_NOFOLDER_CLASS:
                str = "服务器上共享文件夹不存在(班)";
                break;
            case DefineChat.FILE_NOFOLDER_GROUP:
                str = "服务器上共享文件夹不存在(俱乐部)";
                break;
            case DefineChat.FILE_NOFOLDER_CITY:
                str = "服务器上共享文件夹不存在(社区)";
                break;
            case DefineChat.FILE_NONSAVE_USER:
                str = "无权上传文件(用户)";
                break;
            case DefineChat.FILE_NONSAVE_FRIEND:
                str = "无权上传文件(好友)";
                break;
            case DefineChat.FILE_NONSAVE_DEPART:
                str = "无权上传文件(部门)";
                break;
            case DefineChat.FILE_NONSAVE_PARTY:
                str = "无权上传文件(会议室)";
                break;
            case DefineChat.FILE_NONSAVE_CROWD:
                str = "无权上传文件(群)";
                break;
            case DefineChat.FILE_NONSAVE_CLASS:
                str = "无权上传文件(班)";
                break;
            case DefineChat.FILE_NONSAVE_GROUP:
                str = "无权上传文件(俱乐部)";
                break;
            case DefineChat.FILE_NONSAVE_CITY:
                str = "无权上传文件(社区)";
                break;
            case DefineChat.FILE_NONDOWN_USER:
                str = "无权下载文件(用户)";
                break;
            case DefineChat.FILE_NONDOWN_FRIEND:
                str = "无权下载文件(好友)";
                break;
            case DefineChat.FILE_NONDOWN_DEPART:
                str = "无权下载文件(部门)";
                break;
            case DefineChat.FILE_NONDOWN_PARTY:
                str = "无权下载文件(会议室)";
                break;
            case DefineChat.FILE_NONDOWN_CROWD:
                str = "无权下载文件(群)";
                break;
            case DefineChat.FILE_NONDOWN_CLASS:
                str = "无权下载文件(班)";
                break;
            case DefineChat.FILE_NONDOWN_GROUP:
                str = "无权下载文件(俱乐部)";
                break;
            case DefineChat.FILE_NONDOWN_CITY:
                str = "无权下载文件(社区)";
                break;
            case DefineChat.FILE_NOSPACE_USER:
                str = "存储空间不够(用户)";
                break;
            case DefineChat.FILE_NOSPACE_FRIEND:
                str = "存储空间不够(好友)";
                break;
            case DefineChat.FILE_NOSPACE_DEPART:
                str = "存储空间不够(部门)";
                break;
            case DefineChat.FILE_NOSPACE_PARTY:
                str = "存储空间不够(会议室)";
                break;
            case DefineChat.FILE_NOSPACE_CROWD:
                str = "存储空间不够(群)";
                break;
            case DefineChat.FILE_NOSPACE_CLASS:
                str = "存储空间不够(班)";
                break;
            case DefineChat.FILE_NOSPACE_GROUP:
                str = "存储空间不够(俱乐部)";
                break;
            case DefineChat.FILE_NOSPACE_CITY:
                str = "存储空间不够(社区)";
                break;
            case DefineChat.FILE_NOFILE_USER:
                str = "没找到文件(用户)";
                break;
            case DefineChat.FILE_NOFILE_FRIEND:
                str = "没找到文件(好友)";
                break;
            case DefineChat.FILE_NOFILE_DEPART:
                str = "没找到文件(部门)";
                break;
            case DefineChat.FILE_NOFILE_PARTY:
                str = "没找到文件(会议室)";
                break;
            case DefineChat.FILE_NOFILE_CROWD:
                str = "没找到文件(群)";
                break;
            case DefineChat.FILE_NOFILE_CLASS:
                str = "没找到文件(班)";
                break;
            case DefineChat.FILE_NOFILE_GROUP:
                str = "没找到文件(俱乐部)";
                break;
            case DefineChat.FILE_NOFILE_CITY:
                str = "没找到文件(社区)";
                break;
            case DefineChat.FILE_NONLIST_USER:
                str = "无权查看文件列表(用户)";
                break;
            case DefineChat.FILE_NONLIST_FRIEND:
                str = "无权查看文件列表(好友)";
                break;
            case DefineChat.FILE_NONLIST_DEPART:
                str = "无权查看文件列表(部门)";
                break;
            case DefineChat.FILE_NONLIST_PARTY:
                str = "无权查看文件列表(会议室)";
                break;
            case DefineChat.FILE_NONLIST_CROWD:
                str = "无权查看文件列表(群)";
                break;
            case DefineChat.FILE_NONLIST_CLASS:
                str = "无权查看文件列表(班)";
                break;
            case DefineChat.FILE_NONLIST_GROUP:
                str = "无权查看文件列表(俱乐部)";
                break;
            case DefineChat.FILE_NONLIST_CITY:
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

    /**
     * In this download-style request, targetId is the message receiver for chat types 5 and up and
     * the sender otherwise. sourceId keeps its default until buildPacket replaces it.
     */
    public FileTransferPacket(EMMessage message, String localPath) {
        this.downloadFlag = 1;
        this.chatType = message.getChatType();
        this.msgTime = message.getMsgTime();
        if (this.chatType >= 5) {
            this.targetId = message.getRecvId();
        } else {
            this.targetId = message.getSendId();
        }
        // Unlike the upload constructor, the payload here is the body's file name rather than its
        // remote URL.
        if (message.getMsgType() == 7) {
            NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
            this.localPath = body.getLocalUrl();
            this.fileName = body.getFileName();
            this.fileSize = body.getFileSize();
        }
        this.commandId = 1061;
        int tempid;
        int i1;
        // Uses the same temporary-name rule as the upload constructor, but with command 1058.
        if (chatType < 5) {
            tempid = message.getSendId();
            i1 = message.getRecvId();
            commandId = 1058;
            fileName = (i1 + "_" + tempid + "_" + msgTime + ".tmp");
        }
        int k;
        // Types 5 to 10 map to 1059 through 1064. Other types return early, so types below 5 keep
        // 1058 and types above 10 keep 1061.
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

    /**
     * Can be called more than once; each call re-reads NetConfig and re-encodes fileName, so
     * fileName must be non-null before calling or getBytes throws.
     */
    public byte[] buildPacket() {
        this.sourceId = NetConfig.localUdpPort;
        this.flags = NetConfig.sessionId;
        try {
            // GBK encoding sets the payload byte count; Chinese characters take two bytes each, so
            // the byte count can exceed the string length.
            this.payloadBytes = fileName.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        int k = 40 + this.payloadBytes.length;
        // pad the packet size up to a multiple of 4
        if (k % 4 != 0) {
            // For example, a 10-byte name gives 50, which becomes 50 / 4 * 4 + 4 = 52; a 12-byte
            // name gives 52 and is left as it is.
            k = k / 4 * 4 + 4;
        }
        // Java zeroes new arrays, so bytes 20 to 31 and any padding after the name stay 0 without
        // explicit writes.
        byte[] packet = new byte[k];
        for (int tempi = 0; tempi < this.payloadBytes.length; ++tempi) {
            packet[tempi + 40] = this.payloadBytes[tempi];
        }
        // The length field counts 8 plus the name bytes, not the padded total; a 10-byte name
        // writes 18 here while the array is 52 long. Only the low 16 bits are stored.
        k = 8 + this.payloadBytes.length;
        this.packetLength = k;
        // All multi-byte fields are little-endian, low byte first; for example, command 1042
        // (0x0412) is written as 0x12 and then 0x04.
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
        // Download requests (flag greater than 0) send a size of 0. Upload requests send only the
        // low 32 bits of fileSize, so larger sizes wrap.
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
        // Only the low 32 bits of msgTime are written.
        packet[36] = (byte) (this.msgTime & 0xFF);
        packet[37] = (byte) (this.msgTime >> 8 & 0xFF);
        packet[38] = (byte) (this.msgTime >> 16 & 0xFF);
        packet[39] = (byte) (this.msgTime >> 24 & 0xFF);
        return packet;
    }
}
