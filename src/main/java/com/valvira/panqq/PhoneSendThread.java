/*
 * Carries one side of a call over a TCP socket on its own thread. Depending on mode, run first
 * dials the peer and expects command 100 back, answers an incoming call by sending command 100, or
 * sends a keep-alive; dialing and answering record the socket in a MediaSession, and run then
 * builds the lock and marks itself ready. Producers hand over one item at a time through
 * enqueueData or enqueueStream, which wake the thread via notifyData. The thread writes the raw
 * bytes, or a 32-byte header plus the stream contents, marks itself idle and waits again.
 * setStateListener must come before start, since the dial and answer paths report through the
 * listener.
 */
package com.valvira.panqq;

import android.text.TextUtils;
import android.util.Log;

import com.valvira.panqq.chat.EMPhoneManager;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.common.GloableParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Date;

public class PhoneSendThread implements Runnable {
    public boolean running;
    protected String logTag = "SendPhoneThread";
    private Thread thread;
    public boolean ready = false;
    /**
     * The no-argument constructor leaves 0, which runs no setup and, with no socket, returns from
     * run at once.
     */
    private int mode = 0;// 1 主动连接，2 接受来电，3 保持连接

    private int sendMode = 1;// 1是用ouputStream，否则用chanel
    private Socket socket;
    private byte[] payload = null;

    /**
     * pendingCount counts accepted items; peakCount records its highest value while the loop
     * waits, and both drop to 1 once the peak passes 50000.
     */
    int pendingCount = 0;
    int peakCount = 0;
    /**
     * Monitor for the waiting flag: it is created by reset in run and set to null by release, so
     * pause and notifyData work only in between.
     */
    private Object lock;
    private boolean waiting;
    /**
     * False from an accepted enqueue until the loop has sent the item; while it is false, new data
     * is dropped, not queued.
     */
    private boolean idle = true;// 记录是否空闲
    private ByteArrayOutputStream pendingStream = null;
    int pendingLength = 0;
    private byte[] pendingData = null;
    private boolean hasPendingData = false;
    private int retryCount = 0;
    private OutputStream outputStream;
    private int sentCount = 0;

    private final int protocolId = 9;
    private EMCallStateChangeListener stateListener;
    private int playId;
    private int myId;

    public PhoneSendThread() {
    }

    public PhoneSendThread(int pid) {
        this();
        mode = 1;
        playId = pid;
        myId = MediaUtils.getPlayMyid(playId);
    }

    /**
     * 接收来电时，发送接受命令
     *
     * @param pid    通话id
     * @param socket 已连接的socket
     */
    public PhoneSendThread(int pid, Socket socket) {
        this();
        mode = 2;
        playId = pid;
        this.socket = socket;
        myId = MediaUtils.getPlayMyid(playId);
    }

    public OutputStream getOutputStream(int protocolId) {
        return outputStream;
    }

    public void reset() {
        lock = new Object();
        waiting = false;
    }


    /**
     * Holds at most one item: data is dropped unless the sender is ready, idle and has no raw
     * bytes waiting. Only the array reference is kept, and the loop writes the whole array.
     */
    public void enqueueData(byte[] data, int length) {
        // 表示已经初始化
        if (!ready) {
            return;
        }
        if (!idle) {
            return;
        }

        if (hasPendingData)
            return;
        if (idle) {
            idle = false;
            hasPendingData = true;
            pendingData = data;
            pendingLength = length;
            pendingCount++;
            notifyData();
        }
    }

    /**
     * Same single-slot rule as enqueueData, without the raw-data check. finish is not used, and a
     * null stream claims the slot without waking the sender.
     */
    public void enqueueStream(ByteArrayOutputStream os, int length, int finish) {

        if (!ready) {
            return;
        }
        if (!idle) {
            return;
        }
        if (idle) {
            idle = false;
            pendingStream = os;
            pendingLength = length;
            pendingCount++;
            if (os != null)
                notifyData();
        }

    }

    public void pause() {
        synchronized (lock) {
            waiting = true;
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyData() {
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }

    public void release() {
        ready = false;
        waiting = false;
        lock = null;
    }

    /**
     * Builds an 8-byte command from the low eight bits of cmd, three zero bytes, then 3, 5, 7, 9,
     * so 100 becomes {100,0,0,0,3,5,7,9}. Write errors are only printed, and the caller always
     * waits 500 ms afterwards.
     */
    public synchronized void sendCommand(int cmd) {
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
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers with command 100, the same command connectToPeer requires from the other side. It
     * then stores the socket in the call's session with the current time in seconds as channel and
     * status 100.
     */
    private void sendAcceptPacket() {
        sendCommand(100);

        MediaSession session = MediaSession.findOrCreate(playId, 0);
        session.socket = socket;
        session.channel = (int) (new Date().getTime() / 1000);
        session.status = 100;
    }

    private void connectToPeer() {

        SocketConnector connector = new SocketConnector();
        connector.setStateListener(stateListener);
        // Up to nine attempts to port 16708, 500 ms apart. Success resets retryCount to 0 so the
        // check after the loop passes; nine failures leave socket null, which makes run return.
        while (retryCount < 9) {
            socket = connector.openConnection(16708, playId);
            if (socket == null && playId > 10000) {
                TextUtils.isEmpty(GloableParams.m_szServerIp);
            }
            if (socket == null || socket.isConnected() == false) {
                retryCount++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                continue;
            } else {
                stateListener.onError(-1, "成功连接对方!");
                retryCount = 0;
                break;
            }
        } // end while
        if (retryCount >= 9) {
            socket = null;
            stateListener.onError(-1, "尝试3次没能连接成功!");
            return;
        }

        byte[] buf = new byte[8];
        InputStream is;
        try {
            is = socket.getInputStream();
            // One read of up to 8 bytes. A short read or end of stream leaves zeros, so cmd is 0
            // and the reply is rejected.
            is.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
            socket = null;
            stateListener.onError(-1, "没能收到对方返回的命令!");
            return;
        }
        byte cmd = buf[0];
        if (cmd != (byte) 100) {
            socket = null;
            stateListener.onError(-1, "对方返回的命令错误!");
            return;
        }

        MediaSession session = MediaSession.findOrCreate(playId, 0);
        session.socket = socket;
        session.channel = (int) (new Date().getTime() / 1000);
        session.status = 100;
    }

    private void keepAlive() {
        PacketSender sender = new PacketSender(payload);
        sender.send();

        if (!socket.isConnected())
            retryCount++;
        else
            retryCount = 0;
    }

    public void setStateListener(EMCallStateChangeListener StateListener) {
        this.stateListener = StateListener;
    }

    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        running = true;
        Log.i(logTag, "TcpSendPhoneThread() 线程启动成功");
    }

    public void stop() {
        if (thread != null)
            thread.interrupt();
        running = false;
        Log.i(logTag, "RecvMediaThread() 线程停止成功");
    }

    /**
     * Static, so shared by every instance: setting it ends each running send loop at its next
     * check, including when another instance finishes, and each run clears it before sending.
     */
    public static boolean finished = false;

    @Override
    public void run() {
        if (mode == 1) {
            connectToPeer();
        } else if (mode == 3) {
            keepAlive();
        } else if (mode == 2) {
            sendAcceptPacket();
        }

        if (socket == null) {
            return;
        }
        if (mode == 2) {
            stateListener.onCallStateChanged(EMCallStateChangeListener.CallState.ACCEPTED,
                    EMCallStateChangeListener.CallError.ERROR_TRANSPORT);
        } else {
            stateListener.onError(-1, "对方返回的命令正确!");
        }
        EMPhoneManager.getInstance().answerSelf(67);
        idle = true;// 记录是否空闲
        reset();// 初始化发送线程数据
        // Template for every stream packet. The sender id ends as the play id from EMPhoneManager,
        // since the user id written just before is overwritten; the receiver is the peer, and
        // length and sequence are replaced per packet.
        PacketHeader h = new PacketHeader();
        h.senderId = GloableParams.m_szUserId;
        h.senderId = EMPhoneManager.getInstance().getPlayId();
        h.receiverId = playId;
        h.command = 26880;
        h.length = 16;
        h.sequence = 16;
        byte[] data = new byte[4096];
        int len = 0;
        ByteArrayInputStream bins = null;
        ByteBuffer header = ByteBuffer.allocateDirect(4096);
        // Socket.getChannel returns null unless the socket came from a SocketChannel; the channel
        // is used only when sendMode is not 1.
        SocketChannel channel = socket.getChannel();
        OutputStream outs = null;
        try {
            outs = socket.getOutputStream();
            outputStream = outs;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ready = true;
        finished = false;
        while (running && !finished) {
            synchronized (lock) {
                while (waiting) {
                    if (ready) {
                        if (pendingCount > peakCount) {
                            peakCount = pendingCount;
                            if (peakCount > 50000) {
                                pendingCount = 1;
                                peakCount = 1;
                            }
                        }
                    }

                    try {
                        lock.wait();
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
            if (hasPendingData) {
                try {
                    outs.write(pendingData);
                    outs.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                hasPendingData = false;
            }
            if (pendingStream == null) {
                pause();
                idle = true;
                continue;
            }

            // 发送数据大小
            try {

                h.length = pendingStream.size();
                h.sequence = pendingLength;
                byte[] v = h.toBytes();
                if (sendMode == 1) {
                    outs.write(v, 0, 32);
                } else {
                    header.flip();
                    header = ByteBuffer.wrap(v);
                    channel.write(header);
                    header.clear();
                }
                // The stream is copied into an array and sent in pieces of at most 4096 bytes, so
                // a 10000-byte stream goes out as 4096, 4096 and 1808 bytes after its 32-byte
                // header.
                bins = new ByteArrayInputStream(pendingStream.toByteArray());

                while ((len = bins.read(data)) != -1) {
                    if (sendMode == 1) {
                        outs.write(data, 0, len);
                    } else {
                        header.flip();
                        header = ByteBuffer.wrap(data);
                        channel.write(header);
                        header.clear();

                    }
                }
                if (sendMode == 1) {
                    outs.flush();
                }
                // n_MediaSendCount rises here and again after the lock block, so it rises twice
                // for each stream sent.
                sentCount++;
                GloableParams.n_MediaSendCount++;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            synchronized (lock) {
                waiting = true;
                idle = true;// 记录是否空闲
            }

            GloableParams.n_MediaSendCount++;
            EMPhoneManager.getInstance().answerReach(515);
            synchronized (lock) {
                // If a producer has already called notifyData since the block above, waiting is
                // false and the loop goes on without a wait that would miss that wake-up.
                if (waiting) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        finished = true;
        try {
            outs.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        release();
    }
}
