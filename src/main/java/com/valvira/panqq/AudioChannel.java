package com.valvira.panqq;

import android.media.AudioFormat;

import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.common.GloableParams;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Voice call of EMTeleManager's old method, the audio twin of VideoCallController: the sender records and writes
 * 1602 frames (32-byte header, PCM) through AudioEngine, the receiver plays them.
 */
public class AudioChannel {
    public static boolean finished = false;  // the peer accepted
    public static boolean recvReady = false; // the user answered the incoming call
    public static boolean stopped = false;   // the call is over
    private int userId;
    public RecvThread recvThread = null;
    private SendThread sendThread = null;

    public AudioChannel() {
    }

    public AudioChannel(int userid) {
        this.userId = userid;
    }

    public void markRecvReady(int callId, int type) {
        recvReady = true;
    }

    public void startReceiving(Socket socket) {
        this.recvThread = new RecvThread(socket);
        this.recvThread.start();
    }

    public void startSending(int type) {
        this.sendThread = new SendThread(type);
        this.sendThread.start();
    }

    private static void writeCommand(Socket socket, int command) {
        byte[] out = new byte[8];
        out[0] = (byte) (command & 255);
        try {
            OutputStream output = socket.getOutputStream();
            output.write(out);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class RecvThread extends Thread {
        private Socket socket;

        public RecvThread(Socket socket) {
            this.socket = socket;
        }

        public synchronized void sendCommand(int command) {
            writeCommand(socket, command);
        }

        @Override
        public void run() {
            sendCommand(100);
            while (!AudioChannel.recvReady) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (AudioChannel.stopped) {
                    return;
                }
            }
            sendCommand(EMTeleManager.AUDIO_ACCEPT);
            AudioEngine engine = AudioEngine.getInstance();
            engine.initPlayer();
            byte[] head = new byte[32];
            try {
                socket.setSoTimeout(1000);
                DataInputStream input = new DataInputStream(socket.getInputStream());
                while (!AudioChannel.stopped) {
                    try {
                        input.readFully(head, 0, 8);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    // a 1602 frame starts with 0x42 0x06; anything else is an 8-byte command
                    if ((head[0] & 0xff) != (1602 & 0xff) || head[1] != 1602 >> 8) {
                        EMTeleManager.getInstance().answerReach(head[0]);
                        continue;
                    }
                    input.readFully(head, 8, 24);
                    PacketHeader ph = new PacketHeader(head);
                    if (ph.length <= 0 || ph.length > 8000)
                        continue;
                    byte[] pcm = new byte[ph.length];
                    input.readFully(pcm);
                    if (ph.senderId != AudioChannel.this.userId)
                        continue;
                    if (engine.player == null)
                        engine.initPlayer();
                    engine.player.play(pcm);
                    GloableParams.n_MediaRecvCount++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            sendCommand(EMTeleManager.AUDIO_EXIT);
            engine.release();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class SendThread extends Thread {
        private int type;
        private Socket pinSock = new Socket();

        SendThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            int connectPort = this.type > 1 ? 16708 : 16706;
            if (EMTeleManager.getInstance().initLinkSocket(this.pinSock, connectPort, AudioChannel.this.userId) <= 0) {
                return;
            }
            // pass the peer's answers on until it accepts (finished) or the call ends (stopped)
            byte[] buff = new byte[1024];
            try {
                InputStream is = this.pinSock.getInputStream();
                while (!AudioChannel.finished && !AudioChannel.stopped) {
                    int n = is.read(buff, 0, 1024);
                    if (n < 0)
                        return;
                    if (n > 1)
                        EMTeleManager.getInstance().answerReach(buff[0]);
                }
            } catch (IOException e) {
                return;
            }
            if (AudioChannel.stopped)
                return;
            AudioEngine engine = AudioEngine.getInstance();
            engine.configure(this.pinSock, AudioChannel.this.userId, 10);
            engine.enableSend(AudioFormat.ENCODING_PCM_16BIT);
            while (!AudioChannel.stopped) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
            engine.release();
            writeCommand(this.pinSock, EMTeleManager.AUDIO_EXIT);
            try {
                Thread.sleep(500);
                this.pinSock.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
