package com.valvira.panqq;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * 形成端口保活
 */
public class PortProbeHelper {
    private int peerId;
    public static final int serverPort = NetConfig.serverPortD;
    private int bindState;
    private int bindPort = NetConfig.protocolVersion;
    private String serverIp = "192.168.0.100";
    private int basePort = NetConfig.protocolVersion;
    private long sessionId = 0;
    private int flag = 0;
    private Socket primarySocket = null;
    private Socket secondarySocket = null;
    public String host = NetConfig.loginToken;

    public PortProbeHelper(int peerId) {
        this.bindState = 0;
        this.bindPort = this.basePort;
        this.primarySocket = null;
        this.secondarySocket = null;
        this.peerId = peerId;
    }

    private int bindPortPair(int basePort) {
        int PORT_RETRY_MAX = 5;
        while (basePort < PORT_RETRY_MAX) {
            this.bindState = 0;
            Socket ts1 = null;
            Socket ts2 = null;
            try {
                // SO_REUSEADDR 让两个 socket 绑定同一个本地端口
                ts1 = new Socket();
                ts1.setReuseAddress(true);
                ts1.bind(new InetSocketAddress(this.bindPort));
                ts2 = new Socket();
                ts2.setReuseAddress(true);
                ts2.bind(new InetSocketAddress(this.bindPort));
            } catch (SocketException e) {
                this.bindState = 1;
            } catch (IOException e) {
                this.bindState = 2;
            }
            if (this.bindState == 0) {
                this.primarySocket = ts1;
                this.secondarySocket = ts2;
                break;
            }
            try {
                if (ts1 != null) {
                    ts1.close();
                }
                if (ts2 != null) {
                    ts2.close();
                }
            } catch (IOException e) {
            }
            this.bindPort += 1;
        }
        return 1;
    }

    public void sendLogin() {
        byte[] cmd;
        this.host = NetConfig.loginToken;
        PacketInfo keepAlive = new PacketInfo(4663, this.peerId);
        cmd = keepAlive.toBytes();
        cmd[1] = 19;
        try {
            this.primarySocket.connect(new InetSocketAddress(this.host, serverPort),
                    10000);

            this.primarySocket.setTcpNoDelay(true);
            OutputStream os = this.primarySocket.getOutputStream();
            os.write(cmd);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        byte[] status = new byte[256];
        try {
            this.primarySocket.getInputStream().read(status);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        byte sta = status[0];
        PacketInfo gp = new PacketInfo(status);
    }


    private int attempts = 0;
    private final int maxAttempts = 9;

    public void sendProbe() {//探测
        if ((this.sessionId == 0 || this.basePort <= 0)) {
            return;
        }
        byte[] cmd;

        PacketInfo keepAlive = new PacketInfo(4695, this.peerId);
        cmd = keepAlive.toBytes();
        try {
            this.secondarySocket.connect(new InetSocketAddress(this.serverIp, this.basePort),
                    10000);
            this.secondarySocket.setTcpNoDelay(true);
            OutputStream os = this.primarySocket.getOutputStream();
            os.write(cmd);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        byte[] status = new byte[256];
        try {
            this.secondarySocket.getInputStream().read(status);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        byte sta = status[0];
        PacketInfo gp = new PacketInfo(status);
    }

    public void keepAlive() {

        if (this.peerId <= 10000) {
            return;
        }

        if (TextUtils.isEmpty(NetConfig.loginToken)) {
            return;
        }

        while (this.attempts++ < this.maxAttempts) {
            bindPortPair(2);//primarySocket secondarySocket 端口绑定
            sendLogin();//发送登录
            sendProbe();//发送探测
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
            }
        }
    }
}
