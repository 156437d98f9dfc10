package com.valvira.panqq;

import android.util.Log;

import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.common.GloableParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

/** Sends the group room's video (EMMediaManager) to one member: the MediaSession of that member owns it. */
public class RoomVideoSendThread implements Runnable {
    public static volatile boolean finished;
    private volatile boolean active;
    protected String logTag = "SendMediaThread2";
    private int mediaId;
    private Thread thread;
    private Socket socket;
    private OutputStream output;
    private ByteArrayOutputStream pendingStream = null;
    private final int maxRetries = 3;
    private int failCount = 0;
    private int pendingSeq = 0;
    private final Object lock = new Object();

    public RoomVideoSendThread(int mediaId) {
        this.mediaId = mediaId;
    }

    private void connectToPeer() {
        while (failCount < maxRetries) {
            socket = new SocketConnector().openConnection(16712, mediaId);
            if (socket == null)
                new PortProbeHelper(mediaId).keepAlive();
            if (socket != null && socket.isConnected()) {
                failCount = 0;
                break;
            }
            failCount++;
        }
        if (failCount >= maxRetries) {
            socket = null;
            return;
        }
        byte[] buffer = new byte[8];
        try {
            socket.getInputStream().read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            socket = null;
            return;
        }
        if (buffer[0] != 100) {
            socket = null;
            return;
        }
        MediaSession session = MediaSession.findOrCreate(mediaId, 0);
        session.socket = socket;
        session.channel = (int) (new Date().getTime() / 1000);
        session.status = 100;
    }

    /** Queues one JPEG frame; skipped while the previous one is still being sent. */
    public void queueStream(ByteArrayOutputStream os, int seq, int type) {
        synchronized (lock) {
            if (pendingStream != null || os == null)
                return;
            pendingStream = os;
            pendingSeq = seq;
            lock.notifyAll();
        }
    }

    public void startThread() {
        active = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        Log.i(logTag, "TcpSendMediaThread2() 线程启动成功");
    }

    public void stopThread() {
        if (thread != null) {
            thread.interrupt();
        }
        active = false;
        Log.i(logTag, "TcpSendMediaThread2() 线程停止成功");
    }

    @Override
    public void run() {
        connectToPeer();
        if (socket == null)
            return;

        PacketHeader packet = new PacketHeader();
        packet.senderId = GloableParams.m_szUserId;
        packet.receiverId = mediaId;
        packet.command = 26880;
        byte[] buffer = new byte[8192];
        try {
            output = socket.getOutputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        finished = false;
        while (active && !finished) {
            ByteArrayOutputStream stream;
            int seq;
            synchronized (lock) {
                try {
                    while (pendingStream == null && active && !finished)
                        lock.wait();
                } catch (InterruptedException e) {
                    break;
                }
                stream = pendingStream;
                seq = pendingSeq;
            }
            if (stream == null)
                break;
            try {
                packet.length = stream.size();
                packet.sequence = seq;
                output.write(packet.toBytes(), 0, 32);
                ByteArrayInputStream input = new ByteArrayInputStream(stream.toByteArray());
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            synchronized (lock) {
                pendingStream = null;
            }
            GloableParams.n_MediaSendCount++;
            EMMediaManager.getInstance().answerReach(515);
        }
        try {
            output.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
