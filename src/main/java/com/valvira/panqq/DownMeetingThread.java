/*
 * Connects to one meeting peer over TCP and feeds the packets it receives to the chat and media
 * handlers. In mode 1, set by the meetingId constructor, run makes up to three connection
 * attempts, expects an 8-byte reply starting with 100 and registers the socket in a RecvMediaItem.
 * It then blocks in receiveLoop, which reads packets with a 32-byte header, completes short reads
 * and dispatches by the low four bits of byte 1. Status text goes through listener.onError with
 * code -1, so setListener must precede startThread.
 */
package com.valvira.panqq;

import android.util.Log;

import com.valvira.panqq.chat.EMMediaCallHelper;
import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;

public class DownMeetingThread implements Runnable {
    private EMRoomStateChangeListener listener;
    protected String tag = "DownMeetingThread";
    private Socket socket;
    private Thread thread;
    /**
     * Static, so it is shared by every instance: each receiveLoop call clears it on entry, and
     * setting it true stops every running loop at its next check.
     */
    public static boolean interrupted;
    private boolean running;
    private InputStream inputStream;
    private OutputStream outputStream;
    private int mode = 0;
    private int meetingId;
    private int packetCount = 0;
    /**
     * The data run sends in mode 3.
     */
    byte[] pendingData = null;
    /**
     * Consecutive-failure counters; a successful first read in receiveLoop resets both, while the
     * body-completion loop only increments them.
     */
    private int ioErrorCount = 0;
    private int timeoutCount = 0;
    /**
     * Failed connection attempts in run; a value below 3 after the attempt loop means a socket
     * connected.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private int playMyId;

    public void receiveLoop() {
        int receivedLength = 0;
        byte[] headerBuffer = new byte[32];
        // One read can fill up to 4 MiB here; the three data buffers back the rotating segment
        // slots used for types 7 to 10.
        byte[] receiveBuffer = new byte[4194304];
        byte[] dataBuffer1 = new byte[4194304];
        byte[] dataBuffer2 = new byte[4194304];
        byte[] dataBuffer3 = new byte[4194304];
        int segmentIndex = 0;
        running = true;
        interrupted = false;

        // Timeouts on the first read retry without limit, IO errors end the loop on the tenth in a
        // row, and end of stream ends it at once.
        while (running && !interrupted) {
            try {
                receivedLength = inputStream.read(receiveBuffer);
                if (receivedLength < 0) {
                    break;
                }
                ioErrorCount = 0;
                timeoutCount = 0;
            } catch (SocketTimeoutException ste) {
                ++timeoutCount;
                continue;
            } catch (IOException ioe) {
                ++ioErrorCount;
                if (ioErrorCount < 10) {
                    continue;
                }
                break;
            }

            // Byte 1 must lie in 96..111, so taking it modulo 16 gives a type of 0..15; reads
            // shorter than a header are dropped.
            if (receivedLength < 32 || receiveBuffer[1] >= 112 || receiveBuffer[1] < 96) {
                continue;
            }

            System.arraycopy(receiveBuffer, 0, headerBuffer, 0, 32);
            PacketHeader header = new PacketHeader(headerBuffer);

            // Packets whose senderId differs from meetingId are discarded.
            if (header.senderId != meetingId) {
                continue;
            }

            // The body length comes from header.length for types up to 6 and from 11 up, and from
            // header.sequence for types 7 to 10, each checked against its own bounds; the bound
            // for types 9 and above keeps header plus body inside receiveBuffer.
            int packetType = receiveBuffer[1] % 16;
            int expectedLength = header.length;
            if (packetType <= 6) {
                if (expectedLength < 0 || expectedLength > 8000) {
                    continue;
                }
            } else if (packetType <= 8) {
                expectedLength = header.sequence;
                if (expectedLength < 1000 || expectedLength > 102400) {
                    continue;
                }
            } else if (packetType <= 10) {
                expectedLength = header.sequence;
                if (expectedLength < 1000 || expectedLength > receiveBuffer.length - 32) {
                    continue;
                }
            } else if (expectedLength < 0 || expectedLength > receiveBuffer.length - 32) {
                continue;
            }

            // Example: a type-5 packet with header.length 320 needs 352 bytes; if the first read
            // returned 100, this loop asks for the remaining 252.
            expectedLength += 32;
            if (receivedLength < expectedLength) {
                // Gives up at end of stream or once the shared counters reach 3 timeouts or 3 IO
                // errors; processing below then uses receivedLength as it stands.
                while (receivedLength < expectedLength) {
                    try {
                        int readBytes = inputStream.read(receiveBuffer, receivedLength, expectedLength - receivedLength);
                        if (readBytes < 0) {
                            break;
                        }
                        receivedLength += readBytes;
                    } catch (SocketTimeoutException ste) {
                        ++timeoutCount;
                        if (timeoutCount < 3) {
                            continue;
                        }
                        break;
                    } catch (IOException ioe) {
                        ++ioErrorCount;
                        if (ioErrorCount < 3) {
                            continue;
                        }
                        break;
                    }
                }
            }

            // Types 0 and above 10 are read and dropped. Types 1 to 4 get a copy of the whole
            // packet with its header; types 5 and 6 get only the body.
            if (packetType > 0 && packetType <= 10) {
                if (packetType <= 4) {
                    byte[] fullPacket = new byte[receivedLength];
                    System.arraycopy(receiveBuffer, 0, fullPacket, 0, receivedLength);
                    if (packetType == 1) {
                        new CommandMessage(fullPacket).dispatch();
                    } else if (packetType == 2) {
                        new AckPacketHandler(fullPacket).dispatch();
                    } else if (packetType == 3) {
                        new TextMessage(fullPacket).dispatch();
                    } else if (packetType == 4) {
                        new CustomFrame(fullPacket).dispatch();
                    }
                } else if (packetType == 5) {
                    byte[] payload = new byte[receivedLength - 32];
                    System.arraycopy(receiveBuffer, 32, payload, 0, payload.length);
                    EMMeetingManager.getInstance().PlayAudio(header, payload);
                    ++packetCount;
                } else if (packetType == 6) {
                    byte[] payload = new byte[receivedLength - 32];
                    System.arraycopy(receiveBuffer, 32, payload, 0, payload.length);
                    EMMediaCallHelper.getInstance().oppoThumbCome(header, payload);
                } else if (packetType == 9) {
                    if (receivedLength >= 1000 && receivedLength <= 4194304) {
                        int payloadLength;
                        // segmentIndex cycles 0, 1, 2, so a buffer handed to oppoDataCome is not
                        // overwritten until two more data packets have arrived.
                        if (segmentIndex == 0) {
                            payloadLength = receivedLength - 32;
                            System.arraycopy(receiveBuffer, 32, dataBuffer1, 0, payloadLength);
                            EMMediaCallHelper.getInstance().oppoDataCome(header, dataBuffer1, payloadLength);
                        } else if (segmentIndex == 1) {
                            payloadLength = receivedLength - 32;
                            System.arraycopy(receiveBuffer, 32, dataBuffer2, 0, payloadLength);
                            EMMediaCallHelper.getInstance().oppoDataCome(header, dataBuffer2, payloadLength);
                        }
                        if (segmentIndex == 2) {
                            payloadLength = receivedLength - 32;
                            System.arraycopy(receiveBuffer, 32, dataBuffer3, 0, payloadLength);
                            EMMediaCallHelper.getInstance().oppoDataCome(header, dataBuffer3, payloadLength);
                        }
                        ++segmentIndex;
                        if (segmentIndex > 2) {
                            segmentIndex = 0;
                        }
                        ++packetCount;
                        ++GloableParams.n_MediaRecvCount;
                    }
                } else if (receivedLength >= 1000 && receivedLength <= 25165824) {
                    int payloadLength;
                    if (segmentIndex == 0) {
                        payloadLength = receivedLength - 32;
                        System.arraycopy(receiveBuffer, 32, dataBuffer1, 0, payloadLength);
                        EMMediaCallHelper.getInstance().oppoDataCome(header, dataBuffer1, payloadLength);
                    } else if (segmentIndex == 1) {
                        payloadLength = receivedLength - 32;
                        System.arraycopy(receiveBuffer, 32, dataBuffer2, 0, payloadLength);
                        EMMediaCallHelper.getInstance().oppoDataCome(header, dataBuffer2, payloadLength);
                    }
                    if (segmentIndex == 2) {
                        payloadLength = receivedLength - 32;
                        System.arraycopy(receiveBuffer, 32, dataBuffer3, 0, payloadLength);
                        EMMediaCallHelper.getInstance().oppoDataCome(header, dataBuffer3, payloadLength);
                    }
                    ++segmentIndex;
                    if (segmentIndex > 2) {
                        segmentIndex = 0;
                    }
                    ++packetCount;
                    ++GloableParams.n_MediaRecvCount;
                }
            }
        }

        // Runs however the loop ended, releasing the stream and the socket.
        try {
            inputStream.close();
            socket.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public DownMeetingThread() {
    }

    public DownMeetingThread(int meetingId) {
        this();
        mode = 1;
        this.meetingId = meetingId;
        playMyId = MediaUtils.getPlayMyid(meetingId);
    }

    /**
     * The first byte carries the low 8 bits of command and the last four bytes are fixed. Being
     * synchronized, concurrent callers also wait out each other's 500 ms pause; write errors are
     * only printed.
     */
    public synchronized void sendCommand(int command) {
        byte[] cmdBuffer = new byte[8];
        cmdBuffer[0] = (byte) (command & 0xFF);
        cmdBuffer[4] = 3;
        cmdBuffer[5] = 5;
        cmdBuffer[6] = 7;
        cmdBuffer[7] = 9;

        try {
            OutputStream outStream = socket.getOutputStream();
            outStream.write(cmdBuffer);
            outStream.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    public void setListener(EMRoomStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The worker thread is created once; later calls only set running again.
     */
    public void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        running = true;
        Log.i(tag, "TcpDownMeetingThread() 线程启动成功");
    }

    /**
     * running is checked at the top of each receiveLoop pass, so the loop ends after its current
     * read returns.
     */
    public void stopThread() {
        if (thread != null) {
            thread.interrupt();
        }

        running = false;
        Log.i(tag, "DownMeetingThread() 线程停止成功");
    }

    public void run() {
        if (mode == 1) {
            // A null socket from SocketConnector leads to PortProbeHelper.keepAlive before the
            // next attempt; a non-null one is also stored in the first RecvMediaList entry with
            // this id and type 0.
            while (retryCount < 3) {
                socket = new SocketConnector().openConnection(16969, meetingId);
                if (socket != null) {
                    for (RecvMediaItem item : DefineMedia.RecvMediaList) {
                        if (item.id == meetingId && item.type == 0) {
                            item.socket = socket;
                            break;
                        }
                    }
                } else {
                    new PortProbeHelper(meetingId).keepAlive();
                }

                if (socket != null && socket.isConnected()) {
                    retryCount = 0;
                    break;
                }
                ++retryCount;
            }

            if (retryCount < 3) {
                listener.onError(-1, "成功连接对方!");
                byte[] buffer = new byte[8];
                boolean replied;

                try {
                    InputStream inStream = socket.getInputStream();
                    // A single read of up to 8 bytes; only byte 0 is checked, against 100, the
                    // value mode 2 sends through sendCommand.
                    inStream.read(buffer);
                    replied = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    listener.onError(-1, "没能收到对方返回的命令!");
                    replied = false;
                }

                // Without a valid reply the item is not registered, but receiving still starts below
                if (replied) {
                    if (buffer[0] != 100) {
                        listener.onError(-1, "对方返回的命令错误!");
                    } else {
                        RecvMediaItem item = RecvMediaItem.obtain(meetingId, 0);
                        item.socket = socket;
                        // Seconds since the epoch, cast to int.
                        item.time = (int) (new Date().getTime() / 1000L);
                    }
                }
            } else {
                // With socket cleared, this path returns without receiving.
                socket = null;
                listener.onError(-1, "尝试9次没能连接成功!");
                return;
            }
        } else if (mode == 3) {
            new PacketSender(pendingData).send();
            if (!socket.isConnected()) {
                ++retryCount;
            } else {
                retryCount = 0;
            }
        } else if (mode == 2) {
            // Replies with command 100, the value mode 1 waits for, then registers this socket for
            // the meeting.
            sendCommand(100);
            RecvMediaItem item = RecvMediaItem.obtain(meetingId, 0);
            item.socket = socket;
            item.time = (int) (new Date().getTime() / 1000L);
        }

        if (socket == null) {
            return;
        }

        // receiveLoop runs on this same thread and returns only when its loop ends.
        if (socket.isConnected()) {
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            listener.onError(-1, "开始接收数据!");
            receiveLoop();
        }
    }
}
