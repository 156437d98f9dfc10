package com.valvira.panqq;

import android.content.Context;
import android.util.Log;

import com.valvira.panqq.main.BaseApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * UDP side of the session: receives the datagrams sent to the client's UDP port and hands each to PacketDispatcher.
 */
public class ConnectionManager implements Runnable {

    private static BaseApplication application;
    private static Context context;
    private static ConnectionManager instance;
    private boolean running;
    private Thread thread;
    public static int listenPort = NetConfig.versionCode;
    /**
     * 传输层SOCKET
     */
    private DatagramSocket socket = null;

    public static ConnectionManager getInstance(BaseApplication app, Context context) {
        ConnectionManager.context = context;
        if (instance == null) {
            application = app;
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * UDP 进行绑定并启动接收线程
     */
    public void start() {
        if (socket == null) {
            try {
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(listenPort));
                NetConfig.datagramSocket = socket;
            } catch (SocketException e) {
                e.printStackTrace();
                socket = null;
                return;
            }
        }
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
        Log.i("ConnectionManager", "start() 绑定UDP端口" + listenPort);
    }

    /**
     * 停止UDP接收线程并释放端口
     */
    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        NetConfig.datagramSocket = null;
        Log.i("ConnectionManager", "stop() 线程停止成功");
    }

    @Override
    public void run() {
        DatagramSocket udpSocket = socket;
        byte[] buffer = new byte[NetConfig.maxPacketSize];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udpSocket.receive(packet);
            } catch (IOException e) {
                if (udpSocket.isClosed()) {
                    break;
                }
                continue;
            }
            int len = packet.getLength();
            if (len < 32) {
                continue;
            }
            byte[] data = new byte[len];
            System.arraycopy(buffer, 0, data, 0, len);
            new PacketDispatcher(data, packet.getAddress(), packet.getPort()).start();
        }
    }
}
