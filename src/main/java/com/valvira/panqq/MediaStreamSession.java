package com.valvira.panqq;

import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.common.GloableParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Sender half of a 1:1 call (EMTeleManager, new method): writes 1601 video and 1602 audio frames, each a 32-byte
 * header and the payload, to the call socket that TeleMediaThread reads.
 */
public class MediaStreamSession {
    public static volatile boolean active;   // frames are queued only while set
    public static volatile boolean stopped;  // raised by EMTeleManager when the call ends
    private static MediaStreamSession instance;

    public SendThread sendThread = null;
    private Socket socket;
    private int peerId;

    private MediaStreamSession() {
    }

    public static synchronized MediaStreamSession getInstance() {
        if (instance == null) {
            instance = new MediaStreamSession();
        }
        return instance;
    }

    /** mode 1: a video call (the only kind that uses this sender). */
    public void configure(Socket socket, int peerId, int mode) {
        this.socket = socket;
        this.peerId = peerId;
    }

    /** Starts the send thread for a call of the given type (EMTeleManager.CallMode). */
    public synchronized void start(int callType) {
        stopped = false;
        if (sendThread == null) {
            sendThread = new SendThread(socket);
            sendThread.start();
        }
    }

    /** Waits at most n * 100 ms until the send thread holds the socket's output stream. */
    public void pause(int n) {
        SendThread thread = sendThread;
        if (thread == null)
            return;
        long end = System.currentTimeMillis() + n * 100L;
        synchronized (thread.lock) {
            while (thread.output == null && thread.running) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    break;
                try {
                    thread.lock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    public synchronized void stop() {
        active = false;
        if (sendThread != null) {
            sendThread.running = false;
            sendThread.interrupt();
            sendThread = null;
        }
    }

    public class SendThread extends Thread {
        public volatile boolean idle = true; // no video frame is pending or being written
        private volatile boolean running = true;
        private final Object lock = new Object();
        private final Socket socket;
        private OutputStream output = null;
        private final LinkedList<byte[]> audioFrames = new LinkedList<byte[]>();
        private ByteArrayOutputStream pendingStream = null;
        private int pendingSize;
        private int pendingType;

        SendThread(Socket socket) {
            this.socket = socket;
        }

        /** Queues one PCM frame; the oldest is dropped when a second of audio is waiting. */
        public void queueFrame(byte[] data, int len) {
            if (!active)
                return;
            synchronized (lock) {
                if (audioFrames.size() >= 25)
                    audioFrames.removeFirst();
                audioFrames.add(Arrays.copyOf(data, len));
                lock.notifyAll();
            }
        }

        /** Queues one video frame (JPEG) of the given frame type; skipped while the previous one is being sent. */
        public void queueStream(ByteArrayOutputStream os, int size, int type) {
            if (!active)
                return;
            synchronized (lock) {
                if (!idle)
                    return;
                idle = false;
                pendingStream = os;
                pendingSize = size;
                pendingType = type;
                lock.notifyAll();
            }
        }

        private void write(int type, byte[] payload, int sequence) throws IOException {
            PacketHeader header = new PacketHeader();
            header.command = type;
            header.length = payload.length;
            header.senderId = GloableParams.m_szUserId;
            header.receiverId = peerId;
            header.sequence = sequence;
            byte[] frame = new byte[32 + payload.length];
            header.writeTo(frame);
            System.arraycopy(payload, 0, frame, 32, payload.length);
            synchronized (output) {
                output.write(frame);
                output.flush();
            }
        }

        @Override
        public void run() {
            if (socket == null)
                return;
            try {
                synchronized (lock) {
                    output = socket.getOutputStream();
                    lock.notifyAll();
                }
                while (running && !stopped) {
                    byte[] audio = null;
                    ByteArrayOutputStream video = null;
                    int size = 0;
                    int type = 0;
                    synchronized (lock) {
                        while (running && !stopped && audioFrames.isEmpty() && pendingStream == null)
                            lock.wait(200);
                        if (!audioFrames.isEmpty()) {
                            audio = audioFrames.removeFirst();
                        } else if (pendingStream != null) {
                            video = pendingStream;
                            size = pendingSize;
                            type = pendingType;
                            pendingStream = null;
                        }
                    }
                    if (audio != null) {
                        write(1602, audio, 0);
                    } else if (video != null) {
                        write(type, video.toByteArray(), size);
                        idle = true;
                        GloableParams.n_MediaSendCount++;
                        EMTeleManager.getInstance().answerReach(515);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
            }
            running = false;
        }
    }
}
