package com.valvira.panqq.client;

import android.content.Context;

import com.valvira.panqq.ByteUtils;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.client.callback.netCallBack;
import com.valvira.panqq.client.entity.RegisterFor;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 注册客户端 - 在独立线程中连接服务器并完成用户注册。
 */
public class RegClient extends Thread {

    private static int currentUserId;
    private static long lastRunTime;
    private static boolean inProgress;

    private String serverIp = "127.0.0.1";
    private int serverPort = NetConfig.serverPortA;
    private boolean enabled = true;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private RegisterFor registerInfo;
    private netCallBack callback;

    public static boolean addFriend(int userId, netCallBack callback) {
        RegClient client = new RegClient();
        client.callback = callback;
        client.start();
        return false;
    }

    private int closeSocket() {
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * 接收服务器对注册请求的应答；应答码为 616 时发送注册信息并接收注册结果。
     *
     * @return 1 - 成功 0 - 失败
     */
    private int receiveRegisterReply() {
        byte[] readBuffer = new byte[32];
        byte[] recvBuffer = new byte[64];

        try {
            socket.setSoTimeout(5000);
            inputStream = socket.getInputStream();
            inputStream.read(readBuffer);
        } catch (IOException e1) {
            e1.printStackTrace();
            callback.onError(0, "无法接收到对方返回的消息!");
            return 0;
        }

        int replyCode = readBuffer[0] & 0xFF | ((readBuffer[1] & 0xFF) << 8);
        if (replyCode == 642) {
            callback.onFailure(replyCode, "需要邀请码");
        } else if (replyCode == 616) {
            byte[] notifyData = registerInfo.MadeTransData();
            System.arraycopy(readBuffer, 4, notifyData, 4 + 12, 12);
            long serverIpLong = 0;
            serverIpLong = IPUtils.ipToLong(serverIp);

            if ("127.0.0.1".equals(serverIp)) {
               serverIpLong = NetConfig.recvBytes;
            }

            PacketCipher.packHeaderSeq(notifyData, serverIpLong);
            int offsetStep = NetConfig.fileOffset + 100;
            NetConfig.maxFileSize += offsetStep / 10;
            NetConfig.fileRetryCount |= 2;

            try {
                this.outputStream.write(notifyData);
            } catch (IOException e4) {
                callback.onError(0, "注册信息发送失败!");
                return 0;
            }

            try {
                inputStream.read(recvBuffer);
            } catch (IOException e1) {
                e1.printStackTrace();
                callback.onError(0, "接收注册返回信息失败!");
                return 0;
            }

            // 判断返回码
            int ackCode = recvBuffer[0] & 0xFF | ((recvBuffer[1] & 0xFF) << 8);
            if (ackCode == 595) { // ID_EXIST
                callback.onFailure(ackCode, "ID重复,请换一个。");
            } else if (ackCode == 593) { // DB_READ_ERROR
                callback.onFailure(ackCode, "注册失败：数据库读出错。");
            } else if (ackCode == 594) { // DB_WRITE_ERROR
                callback.onFailure(ackCode, "注册失败：数据库写出错。");
            } else if (ackCode == 592) { // REG_SUCCESS
                // 读取分配的用户ID
                byte[] idBytes = new byte[4];
                for (int j = 0; j < idBytes.length; j++) {
                    idBytes[j] = recvBuffer[j + 4];
                }
                int assignedId = ByteUtils.readInt32LE(idBytes);
                registerInfo.userid = assignedId;
                currentUserId = assignedId;

                callback.onSuccess(ackCode, "注册成功!");
                return 1;

            } else {
                callback.onFailure(ackCode, "注册失败!");
                return 0;
            }

            return 0;
        } else if (replyCode == 644) {
            callback.onFailure(replyCode, "需要身份验证");
        } else if (replyCode == 645) {
            callback.onFailure(replyCode, "允许自由注册");
        } else if (replyCode == 640) {
            callback.onFailure(replyCode, "已经关闭注册");
        } else if (replyCode == 641) {
            callback.onFailure(replyCode, "拒绝自由注册");
        } else {
            callback.onFailure(replyCode, "注册失败!");
        }

        return 0;
    }

    /**
     * 连接服务器并发送注册请求包。
     *
     * @return 1 - 成功 0 - 失败
     */
    private int sendRegisterRequest() {
        // 打包要发送的注册数据
        byte[] sendPkt = buildRegisterPacket();
        if (PacketChecker.computeLevel(sendPkt) > 6) {
            callback.onError(0, "重复注册!");
            return 0;
        }

        long serverIpLong = 0;

        try {
            serverIpLong = IPUtils.ipToLong(serverIp);

            if ("127.0.0.1".equals(serverIp)) {
                serverIpLong = NetConfig.recvBytes;
            }

            PacketCipher.packHeaderSeq(sendPkt, serverIpLong);

            InetSocketAddress socketAddr = new InetSocketAddress(serverIp, serverPort);
            socket.connect(socketAddr, 5000);  // 超时5秒
            outputStream = socket.getOutputStream();
            outputStream.write(sendPkt);
            return 1;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
            return 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            callback.onFailure(0, "不能连接到指定的服务器!");
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(0, "无法连接到指定的服务器!");
            return 0;
        }
    }

    /**
     * 服务器注册
     *
     * @param context 上下文
     * @param client  服务器注册信息
     * @return 始终返回 false
     */
    public static boolean regServer(Context context, RegisterFor client, netCallBack callback) {
        if (inProgress) {
            return false;
        }

        inProgress = true;
        RegClient regClient = new RegClient();
        regClient.registerInfo = client;
        regClient.callback = callback;
        regClient.serverIp = client.m_strServip;
        regClient.start();

        return false;
    }

    public byte[] buildRegisterPacket() {
        int localUdpPort = NetConfig.localUdpPort;
        int userId = RegClient.currentUserId;
        byte[] packet = new byte[52];

        packet[0] = (byte) 103;  // 命令低字节
        packet[1] = (byte) 2;   // 命令高字节

        // 标记位
        packet[2] = (byte) 0x10;
        packet[3] = (byte) 0x00;

        // 本地 UDP 端口（4字节，小端序）
        packet[4] = (byte) (localUdpPort & 0xFF);
        packet[5] = (byte) ((localUdpPort >> 8) & 0xFF);
        packet[6] = (byte) ((localUdpPort >> 16) & 0xFF);
        packet[7] = (byte) ((localUdpPort >> 24) & 0xFF);

        // 用户 ID（4字节，小端序）
        packet[8] = (byte) (userId & 0xFF);
        packet[9] = (byte) ((userId >> 8) & 0xFF);
        packet[10] = (byte) ((userId >> 16) & 0xFF);
        packet[11] = (byte) ((userId >> 24) & 0xFF);

        // 固定标识符（12-15字节）
        packet[12] = (byte) 0xAD;
        packet[13] = (byte) 0x49;
        packet[14] = (byte) 0x15;
        packet[15] = (byte) 0x37;

        // 服务器 IP（4字节，小端序）
        long serverIpLong = IPUtils.ipToLong(serverIp);
        packet[32] = (byte) (serverIpLong & 0xFF);
        packet[33] = (byte) ((serverIpLong >> 8) & 0xFF);
        packet[34] = (byte) ((serverIpLong >> 16) & 0xFF);
        packet[35] = (byte) ((serverIpLong >> 24) & 0xFF);

        // 服务器 IP 与固定标识符异或（4字节）
        long maskedIp = serverIpLong ^ 0x371549ADL;
        packet[36] = (byte) (maskedIp & 0xFF);
        packet[37] = (byte) ((maskedIp >> 8) & 0xFF);
        packet[38] = (byte) ((maskedIp >> 16) & 0xFF);
        packet[39] = (byte) ((maskedIp >> 24) & 0xFF);

        return packet;
    }

    @Override
    public void run() {
        // 限制运行频率，避免重复运行
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRunTime < 1000) {
            callback.onFailure(0, "请求过于频繁, 请稍后再试!");
            return;
        }
        lastRunTime = currentTime;

        inProgress = true;
        socket = new Socket();
        if (sendRegisterRequest() == 1) {
            receiveRegisterReply();
        }
        closeSocket();
        inProgress = false;
    }
}
