/*
 * Runs a background sender that opens a TCP connection to a peer for a media stream and then
 * pushes buffered data over it when woken. The id constructor selects mode 1, in which run
 * connects through SocketConnector with up to three attempts and requires an acknowledgement whose
 * first byte is 100 before recording the socket in a MediaSession. Once a socket exists, run parks
 * on a lock while waiting is true, writes any pending raw bytes, then writes pendingData framed by
 * a 32-byte PacketHeader and one zero byte. setStateListener must be called before startThread,
 * since run reports progress through the listener without a null check.
 */
package com.valvira.panqq;

import android.util.Log;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.entity.EMLiveStateChangeListener;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

public class UpLiveThread implements Runnable {
    /**
     * Static, so every instance shares it. run clears it on entering the send loop and sets it on
     * exit, so one sender finishing ends the loops of all others at their next check.
     */
    public static boolean globalStop;
    private boolean running;
    private Thread sendThread;
    private EMLiveStateChangeListener stateListener;
    private Socket socket;
    private OutputStream outputStream;
    /**
     * Created by prepareLock inside run and set to null by releaseLock; waitForResume and the send
     * loop synchronize on it, so they work only between those two calls.
     */
    private Object lock;
    private boolean waiting;
    private int sentCount = 0;
    protected String tag = "SendMediaThread";
    public boolean ready = false;
    private int mode = 0;
    private byte[] controlBytes = null;
    /**
     * Compared while parked: lastSequence follows sequence, and both reset to 1 once sequence
     * passes 50000.
     */
    int sequence = 0;
    int lastSequence = 0;
    private boolean idle = true;
    private ByteArrayOutputStream pendingData = null;
    int pendingFlags = 0;
    private byte[] pendingBytes = null;
    private boolean hasPendingBytes = false;
    /**
     * Shared by connectToPeer, which counts failed attempts up to maxRetries and resets on
     * success, and resendControl, which increments it while the socket is not connected and
     * otherwise resets it.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private int mediaId;
    private int playId;

    public UpLiveThread() {
    }

    /**
     * Only this constructor sets mode 1. With the no-argument constructor mode stays 0, socket
     * stays null, and run does nothing.
     */
    public UpLiveThread(int id) {
        this();
        this.mode = 1;
        this.mediaId = id;
        this.playId = MediaUtils.getPlayMyid(id);
    }

    private void sendAck() {
        sendCommand(100);
    }

    private void connectToPeer() {
        // Each attempt builds a fresh connector. A null socket triggers a PortProbeHelper
        // keep-alive before the next try, and a connected socket ends the loop with retryCount
        // reset to 0.
        while (retryCount < maxRetries) {
            SocketConnector connector = new SocketConnector();
            connector.setStateListener(stateListener);
            socket = connector.openConnection(16966, mediaId);
            if (socket != null) {
                // Only the first session with this id and type 0 receives the socket.
                for (MediaSession session : DefineMedia.SendMediaList) {
                    if (session.id == mediaId && session.type == 0) {
                        session.socket = socket;
                        break;
                    }
                }
            } else {
                PortProbeHelper helper = new PortProbeHelper(mediaId);
                helper.keepAlive();
            }
            if (socket != null && socket.isConnected()) {
                retryCount = 0;
                break;
            }
            retryCount++;
        }
        // Reached only when none of the three attempts connected; socket is left null, so run
        // skips the send loop.
        if (retryCount >= maxRetries) {
            socket = null;
            stateListener.onError(-1, "尝试" + maxRetries + "次没能连接成功!");
            return;
        }
        stateListener.onError(-1, "成功连接对方!");
        // the peer answers with an 8-byte command; 100 means accepted
        byte[] ack = new byte[8];
        try {
            socket.getInputStream().read(ack);
        } catch (IOException e) {
            e.printStackTrace();
            stateListener.onError(-1, "没能收到对方返回的命令!");
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            socket = null;
            return;
        }
        // Only the first byte is checked, and a short read leaves the rest zero. Any value other
        // than 100 closes the socket and leaves it null.
        if (ack[0] != 100) {
            stateListener.onError(-1, "对方返回的命令错误!");
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
            return;
        }
        MediaSession session = MediaSession.findOrCreate(mediaId, 0);
        session.socket = socket;
        // The channel is the current time in whole seconds since the epoch.
        session.channel = (int) (new Date().getTime() / 1000);
        session.status = 100;
    }

    /**
     * socket must be non-null here, because isConnected is called on it after the control bytes
     * are sent.
     */
    private void resendControl() {
        PacketSender sender = new PacketSender(controlBytes);
        sender.send();
        retryCount = !socket.isConnected() ? retryCount + 1 : 0;
    }

    public void prepareLock() {
        lock = new Object();
        waiting = false;
    }

    public void waitForResume() {
        synchronized (lock) {
            waiting = true;
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseLock() {
        waiting = false;
        lock = null;
    }

    /**
     * Writes an 8-byte frame: the low byte of cmd, three zeros, then 3, 5, 7, 9; for example, 100
     * gives 100,0,0,0,3,5,7,9. Being synchronized and sleeping 500 ms after each write, it spaces
     * commands from one instance at least half a second apart. Write errors are only logged.
     */
    public synchronized void sendCommand(int cmd) {
        byte[] data = new byte[8];
        try {
            OutputStream os = socket.getOutputStream();
            data[0] = (byte) (cmd & 0xFF);
            data[4] = 3;
            data[5] = 5;
            data[6] = 7;
            data[7] = 9;
            os.write(data);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setStateListener(EMLiveStateChangeListener l) {
        stateListener = l;
    }

    /**
     * Starts at most one worker thread per instance; a later call only sets running.
     */
    public void startThread() {
        if (this.sendThread == null) {
            sendThread = new Thread(this);
            sendThread.start();
        }
        running = true;
        Log.i(tag, "TcpSendMediaThread() 线程启动成功");
    }

    /**
     * Interrupting wakes a thread parked in waitForResume; the loop then ends at its next check of
     * running.
     */
    public void stopThread() {
        if (sendThread != null) {
            sendThread.interrupt();
        }
        running = false;
        Log.i(tag, "RecvMediaThread() 线程停止成功");
    }

    @Override
    public void run() {
        if (mode == 1) {
            connectToPeer();
        } else if (mode == 3) {
            resendControl();
        } else if (mode == 2) {
            sendAck();
        }
        if (socket != null) {
            stateListener.onError(-1, "对方返回的命令正确!");
            prepareLock();
            PacketHeader header = new PacketHeader();
            header.senderId = GloableParams.m_szUserId;
            header.receiverId = mediaId;
            header.command = 26880;
            header.length = 16;
            header.sequence = 16;
            byte[] writeBuf = new byte[8192];
            byte[] paddingBuf = new byte[]{0, 0, 0, 0};
            try {
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ready = true;
            globalStop = false;
            while (running && !globalStop) {
                // While parked, each wake-up records the newest sequence and wraps both counters
                // back to 1 past 50000.
                synchronized (lock) {
                    while (waiting) {
                        if (ready && sequence > lastSequence) {
                            lastSequence = sequence;
                            if (sequence > 50000) {
                                sequence = 1;
                                lastSequence = 1;
                            }
                        }
                        try {
                            lock.wait();
                        } catch (Exception e) {
                        }
                    }
                }
                // Raw bytes are written at most once per setting of the flag, and always before
                // any framed data in the same pass.
                if (hasPendingBytes) {
                    try {
                        outputStream.write(pendingBytes);
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    hasPendingBytes = false;
                }
                // With no buffered frame, the thread only parks until it is resumed.
                if (pendingData == null) {
                    waitForResume();
                    idle = true;
                } else {
                    if (pendingData != null) {
                        // 32-byte header, then the payload, then a single terminating zero byte
                        try {
                            // Example: a 1000-byte buffer goes out as 32 header bytes, then 1000
                            // payload bytes copied in chunks of up to 8192, then one zero, 1033
                            // bytes in all. Write errors here are dropped silently.
                            header.length = pendingData.size();
                            header.sequence = pendingFlags;
                            byte[] headerBytes = header.toBytes();
                            outputStream.write(headerBytes, 0, 32);
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(pendingData.toByteArray());
                            int bytesRead;
                            while ((bytesRead = inputStream.read(writeBuf)) != -1) {
                                outputStream.write(writeBuf, 0, bytesRead);
                            }
                            outputStream.flush();
                            outputStream.write(paddingBuf, 0, 1);
                            outputStream.flush();
                        } catch (IOException e) {
                        }
                        // pendingData is not reset here, so the next pass after a resume sends
                        // whatever the buffer then holds.
                        idle = true;
                        sentCount++;
                        GloableParams.n_MediaSendCount++;
                        // Counts the frame on this instance and globally, then reports it through
                        // EMLiveManager with 515.
                        EMLiveManager.getInstance().answerReach(515);

                    }
                    waitForResume();
                }
            }
            // On leaving the loop, sets the shared stop flag before closing the stream and socket
            // and discarding the lock.
            globalStop = true;
            try {
                outputStream.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            releaseLock();
        }
    }
}
