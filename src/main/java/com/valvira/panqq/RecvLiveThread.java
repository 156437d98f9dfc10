package com.valvira.panqq;

import android.util.Log;

import com.valvira.panqq.chat.EMLiveCallHelper;
import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.entity.EMLiveStateChangeListener;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;

/**
 * Watches a live show: connects to the publisher (a LAN peer or one reached through the server's address lookup),
 * which answers with MediaSendThread, and hands its frames to EMLiveManager / EMLiveCallHelper.
 */
public class RecvLiveThread implements Runnable {
    public static volatile boolean stopped;
    protected String tag = "RecvLiveThread";
    private EMLiveStateChangeListener listener;
    private Socket socket;
    private Thread thread;
    private volatile boolean running;
    private InputStream inputStream;
    private int publishId;
    private int retryCount = 0;
    private final int maxRetries = 3;

    public RecvLiveThread(int publishId) {
        this.publishId = publishId;
    }

    public void setListener(EMLiveStateChangeListener listener) {
        this.listener = listener;
    }

    public void startThread() {
        running = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        Log.i(tag, "TcpRecvLiveThread() 线程启动成功");
    }

    public void stopThread() {
        if (thread != null) {
            thread.interrupt();
        }
        running = false;
        Log.i(tag, "RecvLiveThread() 线程停止成功");
    }

    private boolean connectToPublisher() {
        while (retryCount < maxRetries) {
            SocketConnector connector = new SocketConnector();
            connector.setStateListener(listener);
            socket = connector.openConnection(16967, publishId);
            if (socket != null && socket.isConnected()) {
                retryCount = 0;
                break;
            }
            ++retryCount;
        }
        if (retryCount >= maxRetries) {
            socket = null;
            listener.onError(-1, "尝试3次没能连接成功!");
            return false;
        }
        listener.onError(-1, "成功连接对方!");
        byte[] buffer = new byte[8];
        try {
            socket.getInputStream().read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(-1, "没能收到对方返回的命令!");
            return false;
        }
        if (buffer[0] != 100) {
            listener.onError(-1, "对方返回的命令错误!");
            return false;
        }
        RecvMediaItem item = RecvMediaItem.obtain(publishId, 0);
        item.socket = socket;
        item.time = (int) (new Date().getTime() / 1000L);
        return true;
    }

    private void receiveLoop() {
        byte[] receiveBuffer = new byte[4194304 + 64];
        byte[] headerBuffer = new byte[32];
        int ioErrorCount = 0;
        stopped = false;
        while (running && !stopped) {
            int receivedLength;
            try {
                receivedLength = inputStream.read(receiveBuffer, 0, 32);
                ioErrorCount = 0;
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                if (++ioErrorCount < 10)
                    continue;
                break;
            }
            if (receivedLength < 0)
                break;
            if (receivedLength < 32 || receiveBuffer[1] >= 112 || receiveBuffer[1] < 96)
                continue;

            System.arraycopy(receiveBuffer, 0, headerBuffer, 0, 32);
            PacketHeader header = new PacketHeader(headerBuffer);
            // byte 1 = 0x60 + kind: 1..6 carry their length in the header, 7..10 (video) in the sequence
            int packetType = receiveBuffer[1] % 16;
            int expectedLength = header.length;
            if (packetType <= 6) {
                if (expectedLength < 0 || expectedLength > 8000)
                    continue;
            } else if (packetType <= 10) {
                expectedLength = header.sequence;
                if (expectedLength < 1000 || expectedLength > 4194304)
                    continue;
            } else {
                continue;
            }
            expectedLength += 32;
            try {
                while (receivedLength < expectedLength) {
                    int readBytes;
                    try {
                        readBytes = inputStream.read(receiveBuffer, receivedLength, expectedLength - receivedLength);
                    } catch (SocketTimeoutException e) {
                        if (!running || stopped)
                            break;
                        continue;
                    }
                    if (readBytes < 0)
                        break;
                    receivedLength += readBytes;
                }
            } catch (IOException e) {
                continue;
            }
            if (receivedLength < expectedLength)
                continue;

            if (packetType >= 1 && packetType <= 4) {
                byte[] fullPacket = new byte[expectedLength];
                System.arraycopy(receiveBuffer, 0, fullPacket, 0, expectedLength);
                if (packetType == 1) {
                    new CommandMessage(fullPacket).dispatch();
                } else if (packetType == 2) {
                    new AckPacketHandler(fullPacket).dispatch();
                } else if (packetType == 3) {
                    new TextMessage(fullPacket).dispatch();
                } else {
                    new CustomFrame(fullPacket).dispatch();
                }
                continue;
            }
            byte[] payload = new byte[expectedLength - 32];
            System.arraycopy(receiveBuffer, 32, payload, 0, payload.length);
            if (packetType == 5) {
                EMLiveManager.getInstance().PlayAudio(header, payload);
            } else if (packetType == 6) {
                EMLiveManager.getInstance().oppoHeadCome(header, payload);
            } else if (packetType >= 7) {
                EMLiveCallHelper.getInstance().oppoDataCome(header, payload, payload.length);
                ++GloableParams.n_MediaRecvCount;
            }
        }
    }

    @Override
    public void run() {
        if (!connectToPublisher())
            return;
        try {
            socket.setSoTimeout(1000);
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onError(-1, "开始接收数据!");
        receiveLoop();
        try {
            inputStream.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
