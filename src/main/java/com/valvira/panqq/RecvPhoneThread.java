package com.valvira.panqq;

import android.util.Log;

import com.valvira.panqq.chat.EMPhoneCallHelper;
import com.valvira.panqq.chat.EMPhoneManager;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;

/**
 * Receive side of a message-started call (EMPhoneManager), the twin of PhoneSendThread: reads what the peer's
 * PhoneSendThread writes (8-byte commands, 32-byte framed audio and video) and hands it to the manager.
 */
public class RecvPhoneThread implements Runnable {
    public static volatile boolean finished = false;
    protected String logTag = "RecvPhoneThread";
    private Thread thread;
    private volatile boolean running;
    private int mode = 0; // 1 connect to the peer, 2 the peer connected to us
    private int playId;
    private Socket socket;
    private InputStream inputStream;
    private EMCallStateChangeListener stateListener;
    private int retryCount = 0;

    public RecvPhoneThread(int pid) {
        mode = 1;
        playId = pid;
    }

    public RecvPhoneThread(int pid, Socket socket) {
        mode = 2;
        playId = pid;
        this.socket = socket;
    }

    public void setStateListener(EMCallStateChangeListener StateListener) {
        this.stateListener = StateListener;
    }

    public void startReceiving() {
        running = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        Log.i(logTag, "TcpRecvPhoneThread() 线程启动成功");
    }

    public void stopReceiving() {
        if (thread != null)
            thread.interrupt();
        running = false;
        Log.i(logTag, "RecvPhoneThread() 线程停止成功");
    }

    private synchronized void sendCommand(int cmd) {
        byte[] data = new byte[8];
        data[0] = (byte) (cmd & 0xFF);
        data[4] = 3;
        data[5] = 5;
        data[6] = 7;
        data[7] = 9;
        try {
            OutputStream ops = socket.getOutputStream();
            ops.write(data);
            ops.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void register() {
        RecvMediaItem item = RecvMediaItem.obtain(playId, 0);
        item.socket = socket;
        item.time = (int) (new Date().getTime() / 1000);
    }

    private void connectToPeer() {
        SocketConnector connector = new SocketConnector();
        connector.setStateListener(stateListener);
        while (retryCount < 9) {
            socket = connector.openConnection(16709, playId);
            if (socket != null && socket.isConnected()) {
                retryCount = 0;
                break;
            }
            retryCount++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (retryCount >= 9) {
            socket = null;
            stateListener.onError(-1, "尝试3次没能连接成功!");
            return;
        }
        stateListener.onError(-1, "成功连接对方!");
        byte[] buf = new byte[8];
        try {
            socket.getInputStream().read(buf);
        } catch (IOException e) {
            e.printStackTrace();
            socket = null;
            stateListener.onError(-1, "没能收到对方返回的命令!");
            return;
        }
        if (buf[0] != 100) {
            socket = null;
            stateListener.onError(-1, "对方返回的命令错误!");
            return;
        }
        register();
    }

    private void receiveLoop() {
        byte[] buffer = new byte[4194304 + 64];
        byte[] head = new byte[32];
        int ioErrorCount = 0;
        int pending = 0;
        while (running && !finished) {
            int received = pending;
            pending = 0;
            try {
                if (received < 32) {
                    int n = inputStream.read(buffer, received, buffer.length - received);
                    received = n < 0 ? n : received + n;
                }
                ioErrorCount = 0;
            } catch (SocketTimeoutException e) {
                pending = received;
                continue;
            } catch (IOException e) {
                pending = received;
                if (++ioErrorCount < 10)
                    continue;
                break;
            }
            if (received < 0)
                break;
            if (received < 32) {
                if (received >= 8 && received <= 9)
                    EMPhoneManager.getInstance().answerReach(buffer[0]);
                continue;
            }
            if (buffer[1] < 96 || buffer[1] >= 112)
                continue;
            System.arraycopy(buffer, 0, head, 0, 32);
            PacketHeader header = new PacketHeader(head);
            // byte 1 = 0x60 + kind: 5 audio (length in the header), 9 video (payload size in the sequence)
            int kind = buffer[1] % 16;
            int expected;
            if (kind == 5) {
                expected = header.length;
                if (expected <= 0 || expected > 8000)
                    continue;
            } else if (kind == 9) {
                expected = header.sequence;
                if (expected < 1000 || expected > 4194304)
                    continue;
            } else {
                continue;
            }
            expected += 32;
            try {
                while (received < expected) {
                    int n;
                    try {
                        n = inputStream.read(buffer, received, expected - received);
                    } catch (SocketTimeoutException e) {
                        if (running && !finished)
                            continue;
                        break;
                    }
                    if (n < 0)
                        break;
                    received += n;
                }
            } catch (IOException e) {
                continue;
            }
            if (received < expected)
                continue;
            byte[] payload = new byte[expected - 32];
            System.arraycopy(buffer, 32, payload, 0, payload.length);
            pending = received - expected;
            System.arraycopy(buffer, expected, buffer, 0, pending);
            if (kind == 5) {
                EMPhoneManager.getInstance().PlayAudio(payload);
            } else {
                EMPhoneCallHelper.getInstance().oppoDataCome(header, payload, payload.length);
                GloableParams.n_MediaRecvCount++;
                EMPhoneManager.getInstance().answerReach(515);
            }
        }
    }

    @Override
    public void run() {
        if (mode == 1) {
            connectToPeer();
        } else if (mode == 2) {
            sendCommand(100);
            register();
        }
        if (socket == null)
            return;
        try {
            socket.setSoTimeout(1000);
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        finished = false;
        receiveLoop();
        finished = true;
        try {
            inputStream.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
