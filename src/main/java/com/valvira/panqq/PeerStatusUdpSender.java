package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class PeerStatusUdpSender {

    private EMMessage message;
    private int recvId, sendId;

    private String destIp = "192.168.0.100";
    private int destPort = NetConfig.versionCode;
    private int sequence;
    private long destIpValue = 0;//目标IP
    private int routeStatus = 1; //连接状态

    private byte[] packetData;

    private RouteSendTask routeTask;

    public PeerStatusUdpSender(EMMessage message, int seqNum) {
        super();
        this.message = message;
        this.sequence = seqNum;

    }

    public void startSend() {
        routeTask = new RouteSendTask();
        routeTask.execute();
    }

    class RouteSendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String sendResult) {

            super.onPostExecute(sendResult);

            sendResult.contains("SEND_MSG_ERROR");

        }

        protected int resolveRoute() {

            int chatType = message.getChatType();
            if (recvId < 1005) {
                return 1;
            }

            // 局域网内点到点通信
            if (recvId <= 10000 && chatType < 5) {
                resolveNearPeerRoute(recvId);
            } else {
                resolveRemoteRoute(recvId);
            }

            return 1;
        }

        // 构建消息头
        protected int buildHeader() {

            long msgId = message.getMsgTime();

            int sendId = message.getSendId();
            int recvId = message.getRecvId();
            int chatType = message.getChatType();

            int msgType = 8705 + (chatType * 16);// 消息头行数据类型
            sequence += 12800;

            int checkId = sendId;
            int checkOtherId = recvId;
            if (sequence % 32 >= 16) {
                checkId = recvId;
                checkOtherId = sendId;
            }
            packetData = new byte[48];
            packetData[32] = (byte) (((long) msgType) & 0x00FF);
            packetData[33] = (byte) ((((long) msgType) >> 8) & 0x00FF);
            packetData[34] = (byte) 16;
            packetData[35] = (byte) 0;

            packetData[36] = (byte) (((long) sendId) & 0x00FF);
            packetData[37] = (byte) ((((long) sendId) >> 8) & 0x00FF);
            packetData[38] = (byte) ((((long) sendId) >> 16) & 0x00FF);
            packetData[39] = (byte) ((((long) sendId) >> 24) & 0x00FF);
            packetData[40] = (byte) (((long) recvId) & 0x00FF);
            packetData[41] = (byte) ((((long) recvId) >> 8) & 0x00FF);
            packetData[42] = (byte) ((((long) recvId) >> 16) & 0x00FF);
            packetData[43] = (byte) ((((long) recvId) >> 24) & 0x00FF);
            packetData[44] = (byte) (msgId & 0x00FF);
            packetData[45] = (byte) ((msgId >> 8) & 0x00FF);
            packetData[46] = (byte) ((msgId >> 16) & 0x00FF);
            packetData[47] = (byte) ((msgId >> 24) & 0x00FF);

            long sessionId = NetConfig.sessionId;
            packetData[0] = (byte) (((long) sequence) & 0x00FF);
            packetData[1] = (byte) ((((long) sequence) >> 8) & 0x00FF);
            packetData[2] = (byte) 16;
            packetData[3] = (byte) 0;

            packetData[4] = (byte) (((long) checkId) & 0x00FF);
            packetData[5] = (byte) ((((long) checkId) >> 8) & 0x00FF);
            packetData[6] = (byte) ((((long) checkId) >> 16) & 0x00FF);
            packetData[7] = (byte) ((((long) checkId) >> 24) & 0x00FF);
            packetData[8] = (byte) (((long) checkOtherId) & 0x00FF);
            packetData[9] = (byte) ((((long) checkOtherId) >> 8) & 0x00FF);
            packetData[10] = (byte) ((((long) checkOtherId) >> 16) & 0x00FF);
            packetData[11] = (byte) ((((long) checkOtherId) >> 24) & 0x00FF);
            packetData[12] = (byte) (sessionId & 0x00FF);
            packetData[13] = (byte) ((sessionId >> 8) & 0x00FF);
            packetData[14] = (byte) ((sessionId >> 16) & 0x00FF);
            packetData[15] = (byte) ((sessionId >> 24) & 0x00FF);

            return 1;
        }

        protected int sendUdpProbe() {

            packetData[1] = 50;

            if (recvId <= 10000
                    || (GloableParams.m_szUserId == PacketCipher.headerFlag && GloableParams.m_szServerIp.equals(PacketCipher.cacheText))) {

                if (PacketChecker.computeLevel(packetData) > 6) {
                    return 0;
                }

                PacketCipher.packHeaderChecked(packetData);

                DatagramSocket socketSend = null;
                int repeat = 0;
                try {
                    socketSend = new DatagramSocket();
                    socketSend.setSoTimeout(3 * 1000);

                    DatagramPacket dataPack2Net = new DatagramPacket(packetData, packetData.length,//
                            InetAddress.getByName(destIp), destPort);
                    dataPack2Net.setData(packetData);

                    byte[] bytesRecv = new byte[20];
                    DatagramPacket dataPackRecv = new DatagramPacket(bytesRecv,
                            bytesRecv.length);
                    InetAddress desIp = InetAddress.getByName(destIp);
                    boolean exitFlag = false;
                    do {
                        socketSend.send(dataPack2Net);// 发送数据包到指定服务器端及端口

                        try {
                            socketSend.receive(dataPackRecv);// 接收返回消息
                            dataPackRecv.getAddress().equals(desIp);
                        } catch (InterruptedIOException e) {
                            repeat++;
                            // 接收消息超时 重发一定次数
                            continue;
                        } catch (IOException e) {
                            // 其他IO异常
                        }
                        exitFlag = true;
                    } while (!exitFlag && repeat < 3);
                    socketSend.close();

                    return 1;
                } catch (Exception e) {
                    return 0;
                }
            }

            return 0;
        }

        @Override
        protected String doInBackground(Void... params) {

            recvId = message.getRecvId();
            sendId = message.getSendId();
            // 设置对方IP
            resolveRoute();

            buildHeader();// 消息包头

            if (recvId > 1000
                    && recvId < 1005) {
                return "SEND_MSG_LOCAL";
            }

            if (0 == destIpValue || 0 >= destPort) {
                return "SEND_MSG_ERROR";
            }

            if (routeStatus == 99) {
                return "SEND_MSG_ERROR";
            }

            if (sendUdpProbe() != 1) {
                return "SEND_MSG_ERROR";
            }

            if (routeStatus == 98) {
                return "SEND_MSG_ERROR";
            }
            return "SEND_MSG";
        }

        protected void resolveRemoteRoute(int targetId) {

            ContactRecord userRecord = ContactRecord.find(recvId, 0);
            int proxyUserId = userRecord.nodeId;
            destIpValue = userRecord.ip;
            destIp = IPUtils.longToIP(destIpValue);
            destPort = userRecord.udpPort;
            routeStatus = userRecord.state;

            if (TextUtils.isEmpty(NetConfig.loginToken)) {
                return;
            }

            if (destIpValue > 0) {
                return;
            }

            if (recvId > 10000 && !TextUtils.isEmpty(NetConfig.loginToken)) {
                new getDestIPPort(recvId).checkPort();

                userRecord = ContactRecord.find(recvId, 0);
                proxyUserId = userRecord.nodeId;
                destIpValue = userRecord.ip;
                destIp = IPUtils.longToIP(destIpValue);
                destPort = userRecord.udpPort;
            }

            return;
        }

        protected void resolveNearPeerRoute(int target) {

            for (NearPeople user : GloableParams.NearPeoples) {

                if (recvId != user.getSendId()) {
                    continue;
                }

                sendId = user.getRecvId();
                destIpValue = user.getSendIp();
                destIp = IPUtils.longToIPBigEndian(destIpValue);
                destPort = NetConfig.versionCode;
                break;
            }

            return;

        }

    }

}
