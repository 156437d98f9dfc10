/*
 * A process-wide singleton that binds the TCP listening port and runs one thread accepting
 * connections, handing each one to its own SocketHandler. bindPort binds first and then calls
 * startThread. run loops on accept while running is set, and stopThread clears that flag and
 * interrupts the thread. The bound sockets are also published through NetConfig.
 */
package com.valvira.panqq;

import android.content.Context;
import android.util.Log;

import com.valvira.panqq.main.BaseApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class TcpListener implements Runnable {

    private static BaseApplication application;
    private static Context context;
    private static TcpListener instance;
    private boolean running;
    private Thread thread;
    public static int listenPort = NetConfig.protocolVersion;
    /**
     * 传输层SOCKET
     */
    private ServerSocketChannel serverChannel = null;
    private ServerSocket serverSocket = null;


    /**
     * context is replaced on every call, but application only on the first. All calls return the
     * same instance.
     */
    public static TcpListener getInstance(BaseApplication app, Context context) {
        TcpListener.context = context;
        if (instance == null) {
            application = app;
            TcpListener.context = context;
            instance = new TcpListener();
        }
        return instance;
    }

    /**
     * TCP 进行绑定
     */
    public void bindPort() {

        // Binding happens only once. When serverSocket is already set, it goes straight to
        // starting the thread.
        if (serverSocket == null) {
            try {
                SocketChannel sc = SocketChannel.open();
                sc.configureBlocking(true);
                Socket socket = sc.socket();
                // SO_REUSEADDR is set before bind because it only affects a later bind. This lets
                // the client socket and the listener share listenPort.
                socket.setReuseAddress(true);
                //绑定本地监听端口
                socket.bind(new InetSocketAddress(listenPort));
                NetConfig.socket = socket;

                //创建TCP监听
                serverChannel = ServerSocketChannel.open();
                serverChannel.configureBlocking(true);
                serverSocket = serverChannel.socket();
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(listenPort));
                NetConfig.serverSocket = serverSocket;


            } catch (SocketException e) {
                e.printStackTrace();
                // After a bind failure, serverSocket is null again so a later bindPort retries,
                // and no thread is started.
                serverSocket = null;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                serverSocket = null;
                return;
            }
        }
        Log.i("TcpListenThread", "connectTCPSocket() 绑定端口成功");
        // 启动线程，监听连接
        startThread();
    }

    /**
     * 启动线程，接受tcp报文
     */
    public void startThread() {

        // running is set before the null check. A call after stopThread sets the flag again but
        // never creates a second thread, because thread is never reset.
        running = true;
        if (thread == null) {
            // 启动TCP监听线程
            thread = new Thread(this);
            thread.start();
        }
        Log.i("TcpListenThread", "startTcpSocketThread() 线程启动成功");
    }

    /**
     * 停止TCP监听线程的运行
     */
    public void stopThread() {

        if (thread != null) {
            // 关闭后台接收数据的线程
            thread.interrupt();
        }
        // The loop in run exits at its next check of running.
        running = false;
        Log.i("TcpListenThread", "stopUDPSocketThread() 线程停止成功");
    }


    @Override
    public void run() {
        Log.d("TcpListenThread", "TCP_Service线程开启");
        try {
            // A SocketTimeoutException from accept only restarts the loop.
            serverSocket.setSoTimeout(100);
        } catch (SocketException e1) {
            e1.printStackTrace();
        }

        while (running) {
            Socket sc = null;  //读取到的是这条连接客户端的SOCKET
            try {
                sc = serverChannel.accept().socket();
                //采用阻塞模式
                sc.getChannel().configureBlocking(true);
                sc.setTcpNoDelay(true);
                sc.setKeepAlive(true);
                Log.d("TcpListenThread", "客户端连接成功");
                // Each connection gets its own SocketHandler thread, so the loop returns to accept
                // at once.
                SocketHandler socketHandler = new SocketHandler(sc);
                socketHandler.start();
            } catch (SocketTimeoutException ste) {
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("TcpListenThread", "客户端连接失败");
                continue;
            }
        }
        running = false;
    }


}
