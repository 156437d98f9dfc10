package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.chat.EMTeleCallHelper;
import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 视频或语音对话请求 ：用于通讯双方视频或语音
 */
public class TeleMediaThread implements Runnable {

    protected String tag = "MediaTeleThread";
    private Thread thread;
    // 状态
    public volatile boolean running;
    private int peerId;
    private String serverIp = "192.168.0.100";
    Socket socket;
    public EMCallStateChangeListener listener;

    private OutputStream outputStream;
    private InputStream inputStream;



    int mode = 0;
    int callType = 0;

    public TeleMediaThread() {

    }

    public TeleMediaThread(int peerId) {
        this();
        this.mode = 1;
        this.peerId = peerId;
    }

    public TeleMediaThread(int peerId, Socket asocket) {
        this();
        this.mode = 2;
        this.peerId = peerId;
        this.socket = asocket;
    }

    public OutputStream outputStreamFor(int peerId) {
        return outputStream;
    }

    public void setCallType(int type) {
        callType = type;
    }

    byte[] pendingData = null;
    byte[] oppoMediaBuf = null;
    int oBufLen = 0;

    private void acknowledge() {
        sendHandshake(100);
    }

    public void setListener(EMCallStateChangeListener l) {
        listener = l;
    }

    private int connTried = 0;
    private void connectOutgoing() {  // TCP 连接
        int port = 16706;
        if (callType > 1) {
            port = 16705;
        }
        connTried = 0;
        SocketConnector sc = new SocketConnector();
        sc.setStateListener(listener);

        WHILE1:
        while (connTried < 9) {
            socket = sc.openConnection(port, peerId);//TCP连接

            if (socket == null && peerId > 10000) {
                if (!TextUtils.isEmpty(GloableParams.m_szServerIp)) {
                    // 不连接其他服务器
                }
            }

            if (socket == null) {
                connTried += 1;
                continue;
            }

            byte[] mediaReq = new byte[16];
            boolean mediaOut = false;
            while (!mediaOut) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                try {
                    socket.getInputStream().read(mediaReq);
                    mediaOut = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError(-1, "没能收到对方返回的命令!");
                    connTried += 1;
                    continue WHILE1;
                }

            }

            if (mediaReq[0] != 100) {

                listener.onError(-1, "对方返回的命令错误!");
                connTried += 1;
                continue WHILE1;
            } else if (mediaReq[0] == 100) {
                listener.onError(-1, "对方返回的命令正确!");
                break WHILE1;
            }
        }
        if (connTried >= 9) {

            socket = null;
            listener.onError(-1, "尝试3次没能连接成功!");
        } else {
            listener.onError(-1, "成功连接对方!");
        }

    }

    private void reconnectCheck() {
        PacketSender mediaSender = new PacketSender(pendingData);//创建要发送的数据
        mediaSender.send();//发送

        boolean connected = socket.isConnected();

        if (!connected) {
            connTried += 1;

        } else {
            connTried = 0;
        }

    }

    public static boolean terminated = false;

    public void receiveLoop() {
        int size = 0;
        int readInt = 0;
        byte[] hdbuf = new byte[32];
        oppoMediaBuf = new byte[8 * 256 * 1024];
        byte[] audioFrame0 = new byte[8 * 256 * 1024];
        byte[] audioFrame1 = new byte[8 * 256 * 1024];
        byte[] audioFrame2 = new byte[8 * 256 * 1024];
        ioErrorCount = 0;
        timeoutCount = 0;
        running = true;
        terminated = false;
        int frameFlag = 0;


        try {
            int rd = 0;
            int iStart;
            int iLen;
            WHILE0:
            while (running && !terminated && !stopRequested) {
                try {
                    int payloadLength;
                    readInt = inputStream.read(oppoMediaBuf, 0, 32);//从流中读存到oppoMediaBuf
                    if (readInt >= 0 && readInt > 0) {
                        ioErrorCount = 0;
                        timeoutCount = 0;
                    } else if (readInt < 0) {
                        break;
                    } else {
                        continue;
                    }
                    if (readInt < 32) {
                        //回复
                        if (readInt <= 9 && readInt > 7) {
                            byte msgInd = oppoMediaBuf[0];
                            EMTeleManager.getInstance().answerReach(msgInd);

                        }
                        continue;
                    }
                    System.arraycopy(oppoMediaBuf, 0, hdbuf, 0, 32);
                    PacketHeader md = new PacketHeader(hdbuf);

                    switch (md.command) {
                        case 1601:
                        case 1602: {


                            size = md.length;
                            if (md.command == 1602) {
                                if ((size < 0) || (size > 8000)) {
                                    continue;
                                }
                            } else {
                                payloadLength = md.sequence;
                                if (payloadLength >= 1000 && payloadLength <= 4194304) {
                                } else {
                                    continue;
                                }
                                size = payloadLength;
                            }
                            size += 32;// header length
                            if (size + 16 > oppoMediaBuf.length) {
                                continue;
                            }

                            while (readInt < size) {
                                try {
                                    iStart = readInt;
                                    iLen = size - iStart;
                                    rd = inputStream.read(oppoMediaBuf, iStart, iLen);
                                    if (rd < 0) {
                                        break;
                                    }
                                    readInt += rd;
                                } catch (SocketTimeoutException sce) {
                                    timeoutCount++;
                                    if (timeoutCount < 3) {

                                        continue;
                                    } else {
                                        break;
                                    }
                                } catch (IOException ie) {
                                    ioErrorCount++;
                                    if (ioErrorCount < 3) {

                                        continue;
                                    } else {
                                        break;
                                    }
                                }

                            }
                            break;
                        }
                        default: {

                            continue;
                        }
                    }

                    switch (md.command) {
                        case 1601: {
                            if (readInt < 1000 || (readInt > 4194304)) {
                                continue;
                            }
                            if (frameFlag == 0) {
                                readInt -= 32;
                                System.arraycopy(oppoMediaBuf, 32, audioFrame0, 0, readInt);
                                EMTeleCallHelper.getInstance().oppoDataCome(audioFrame0, readInt);
                            } else if (frameFlag == 1) {
                                readInt -= 32;
                                System.arraycopy(oppoMediaBuf, 32, audioFrame1, 0, readInt);
                                EMTeleCallHelper.getInstance().oppoDataCome(audioFrame1, readInt);
                            }

                            if (frameFlag == 2) {
                                readInt -= 32;
                                System.arraycopy(oppoMediaBuf, 32, audioFrame2, 0, readInt);
                                EMTeleCallHelper.getInstance().oppoDataCome(audioFrame2, readInt);
                            }
                            frameFlag += 1;

                            if (frameFlag > 2) {
                                frameFlag = 0;
                            }

                            GloableParams.n_MediaRecvCount++;
                            EMTeleManager.getInstance().answerReach(515);


                            continue;
                        }
                        case 1602: {
                            readInt -= 32;
                            byte[] vData = new byte[readInt];
                            System.arraycopy(oppoMediaBuf, 32, vData, 0, readInt);
                            EMTeleManager.getInstance().PlayAudio(vData);

                            continue;
                        }
                        default: {

                            continue;
                        }
                    }
                } catch (SocketTimeoutException sce) {
                    timeoutCount++;
                    continue;
                } catch (IOException ie) {
                    ioErrorCount++;
                    if (ioErrorCount < 1000) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            inputStream.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public synchronized void sendHandshake(int toSend) {
        byte[] sndbuf = new byte[8];
        sndbuf[0] = (byte) (toSend & 0xFF);
        sndbuf[4] = (byte) 3;
        sndbuf[5] = (byte) 5;
        sndbuf[6] = (byte) 7;
        sndbuf[7] = (byte) 9;

        OutputStream os;
        try {
            os = socket.getOutputStream();
            os.write(sndbuf);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void start() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
        this.stopRequested = false;
        this.running = true;
        this.active = true;
    }

    public void stop() {
        if (this.thread != null) {
            this.thread.interrupt();
        }
        this.stopRequested = true;
        this.running = false;
        this.active = false;
    }

    boolean active = false;
    private volatile boolean stopRequested = false;

    private int ioErrorCount = 0;
    private int timeoutCount = 0;


    private final int maxRetries = 9;
    private final int timeoutMillis = 30000;



    @Override

    public void run() {
        if (mode == 1) {//主动呼叫
            connectOutgoing();
        } else if (mode == 3) {
            reconnectCheck();
        } else if (mode == 2) {          //被呼叫
            acknowledge();
        }

        if (this.socket == null) {
            return;
        }


        try {
            socket.setSoTimeout(1000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                socket.close();
            } catch (IOException e2) {
            }
            return;
        }

        EMTeleManager.getInstance().addCallSocket(socket, peerId);
        receiveLoop();

    }

}
