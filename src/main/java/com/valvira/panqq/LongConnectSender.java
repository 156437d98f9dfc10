package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;

public class LongConnectSender {
    private int senderId;
    private String localName;
    private int peerId;
    private String peerIp = "192.168.0.100";
    private int peerPort;
    private long peerIpLong = 0;
    private int pendingFlag = 0;
    public EMCallStateChangeListener listener;

    public LongConnectSender() {
        int version = NetConfig.protocolVersion;
        this.peerPort = version;
    }

    protected void loadServerInfo(int peerId) {
        this.senderId = NetConfig.localUdpPort;
        this.localName = NetConfig.defaultNick;
        ContactRecord.find(this.peerId, 0);
        new getDestIPPort(this.peerId).checkPort();
        ContactRecord member = ContactRecord.find(this.peerId, 0);
        this.peerIpLong = member.ip;
        this.peerIp = IPUtils.longToIP(this.peerIpLong);
        this.peerPort = member.port;
    }

    protected void loadNearPeerInfo(int peerId) {
        this.localName = GloableParams.myLocName;
        Iterator<NearPeople> it = GloableParams.NearPeoples.iterator();
        while (it.hasNext()) {
            NearPeople temp = it.next();
            if (this.peerId == temp.getSendId()) {
                this.senderId = temp.getRecvId();
                this.peerIpLong = temp.getSendIp();
                this.peerIp = IPUtils.longToIPBigEndian(this.peerIpLong);
                this.peerPort = NetConfig.protocolVersion;
                return;
            }
        }
    }

    public int sendLongConnect(Socket socket, int action, int peerId) {
        this.peerId = peerId;
        if (peerId < 10000) {
            loadNearPeerInfo(peerId);
        } else {
            loadServerInfo(peerId);
        }

        if (this.peerIpLong == 0 || this.peerPort <= 0) {
            listener.onError(-1, "发送时没有得到对方ip地址!");
            return -1;
        }
        byte[] message = new byte[48];
        int senderId = this.senderId;
        int receiverId = this.peerId;
        int now = (int) (new Date().getTime() / 1000);

        message[0] = (byte) (action & 0xff);
        message[1] = (byte) (action >> 8 & 0xff);
        message[2] = (byte) 16;
        message[3] = (byte) 0;
        message[4] = (byte) (senderId & 0xff);
        message[5] = (byte) (senderId >> 8 & 0xff);
        message[6] = (byte) (senderId >> 16 & 0xff);
        message[7] = (byte) (senderId >> 24 & 0xff);
        message[8] = (byte) (receiverId & 0xff);
        message[9] = (byte) (receiverId >> 8 & 0xff);
        message[10] = (byte) (receiverId >> 16 & 0xff);
        message[11] = (byte) (receiverId >> 24 & 0xff);
        message[12] = (byte) (now & 0xff);
        message[13] = (byte) (now >> 8 & 0xff);
        message[14] = (byte) (now >> 16 & 0xff);
        message[15] = (byte) (now >> 24 & 0xff);

        if (GloableParams.m_szUserId != PacketCipher.headerFlag || !GloableParams.m_szServerIp.equals(PacketCipher.cacheText)) {
            return 0;
        }
        if (PacketChecker.computeLevel(message) > 6)
            return 0;
        PacketCipher.packHeaderChecked(message);
        try {
            socket.connect(new InetSocketAddress(this.peerIp, this.peerPort), 10000);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            OutputStream output = socket.getOutputStream();
            output.write(message);
            output.flush();
        } catch (SocketTimeoutException e2) {
            e2.printStackTrace();
            listener.onError(-1, "连接超时!请确认该用户是否已经断线!");
            return -1;
        } catch (InterruptedIOException e2) {
            e2.printStackTrace();
            listener.onError(-1, "连接超时!请确认该用户是否已经启动客户端!");
            return -1;
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            listener.onError(-1, "发送时不能连接到指定的客户端!");
            return -1;
        } catch (IOException e3) {
            e3.printStackTrace();
            listener.onError(-1, "发送时不能连接到指定的客户端!");
            return -1;
        }
        listener.onError(-1, "给对方发送长连接请求消息!");
        byte[] receiveBuffer = new byte[8];
        try {
            socket.getInputStream().read(receiveBuffer);
        } catch (IOException e4) {
            e4.printStackTrace();
            listener.onError(-1, "无法接收到对方返回的消息!");
            return -1;
        }
        if (receiveBuffer[0] != 100) {
            listener.onError(-1, "对方返回的命令错误!");
            return -1;
        }
        listener.onError(-1, "对方返回的命令正确!");
        return 1;
    }

    public void setListener(EMCallStateChangeListener listener) {
        this.listener = listener;
    }

}
