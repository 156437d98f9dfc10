/*
 * Runs one background sender that pushes live media data to a peer over a TCP socket. The
 * constructor decides how the socket is obtained: with only a target id, run connects to the peer
 * itself and waits for its acknowledgement; with a socket already given, run just sends a
 * handshake header. Producers hand over data through a one-slot exchange: queueBytes stores a raw
 * buffer, and queueStream stores a stream that is sent after a 32-byte PacketHeader. The sender
 * writes each item, frees the slot and waits on lock again. The loop ends once running is false or
 * stopped is true, after which the stream and socket are closed.
 */
package com.valvira.panqq;

import android.text.TextUtils;
import android.util.Log;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.entity.EMLiveStateChangeListener;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

public class MediaSendThread implements Runnable {

    private OutputStream outputStream;
    private Socket socket;
    private int sendCount = 0;
    protected String threadName = "SendMediaThread";
    /**
     * lock carries the wait/notify exchange between producers and run; reset replaces it at the
     * start of run and release drops it at the end.
     */
    private Object lock = new Object();
    /**
     * True while the sender should stay parked; wakeSender clears it under lock.
     */
    private boolean waiting;
    private Thread thread;
    private boolean running;
    /**
     * Turns true only after run has obtained its output stream; until then queueBytes drops every
     * buffer.
     */
    public boolean sending = false;
    public boolean stopped = false;
    private int sessionId = 0;
    private int sourceId;
    private int targetId;
    private int mode = 0;
    private EMLiveStateChangeListener listener;
    private byte[] pack = null;
    private final int maxErrorCount = 3;

    public MediaSendThread() {
    }

    public MediaSendThread(int recv) {
        this();
        mode = 1;
        targetId = recv;
    }

    public MediaSendThread(int recv, Socket sock) {
        this();
        mode = 2;
        targetId = recv;
        socket = sock;
    }

    /**
     * The socket already exists, so only a type-100 header is sent, followed by sendHeader's 500
     * ms pause.
     */
    private void doHandShake() {
        sendHeader(100);
    }

    /*发音频帧，视频帧或者语音数据之前要发起通话请求*/
    private void doConnectPeer() {
        // Up to three connection attempts; a connected socket resets the counter and ends the
        // loop, and each failure adds one. The compound condition below reduces to socket != null,
        // so a new socket is attached to the first outgoing session of type 0 whose id is the
        // target.
        while(nErrorCount < 3) {
            SocketConnector connector = new SocketConnector();
            connector.setStateListener(listener);
            socket = connector.openConnection(16710, targetId);
            if((socket != null || targetId <= 10000 || TextUtils.isEmpty(GloableParams.m_szServerIp))
                    && socket != null) {
                for (MediaSession session : DefineMedia.SendMediaList) {
                    if (session.id == targetId && session.type == 0) {
                        session.socket = socket;
                        break;
                    }
                }
            }
            if(socket == null || !socket.isConnected()){
                nErrorCount++;
            }
            else{
                nErrorCount = 0;
                break;
            }
        }
        // After three failures socket is set to null, which makes run return without sending
        // anything.
        if(nErrorCount >= 3){
            socket = null;
            listener.onError(-1,"尝试3次没能连接成功!");
            return;
        }
        listener.onError(-1,"成功连接对方!");
        // The peer must answer with an 8-byte reply whose first byte is 100; a failed read or any
        // other first byte clears socket, so run stops.
        byte[] backbuf = new byte[8];
        InputStream sin;
        try {
            sin = socket.getInputStream();
            sin.read(backbuf);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(-1,"没能收到对方返回的命令!");
            socket = null;
            return;
        }
        if( backbuf[0] != 100){
            listener.onError(-1,"对方返回的命令错误!");
            socket = null;
            return;
        }
        /*若连接成功则设置通话session的socket*/
            MediaSession session = MediaSession.findOrCreate(targetId,0);//获取通话session
            // The target's session is created if it is missing, then it is given the socket, the
            // connect time in seconds as its channel, and status 100.
            session.socket = socket;
        session.channel = (int) (new Date().getTime() / 1000);
        session.status = 100;
    }
    private int nErrorCount = 0;
    /**
     * Sends the stored pack through PacketSender and sets nErrorCount from the socket's connection
     * state; socket must already be set when this runs.
     */
    private void doBeginChat(){
        PacketSender maker = new PacketSender(pack);
        maker.send();

        if(!socket.isConnected()){
            nErrorCount++;
        }
        else{
            nErrorCount = 0;
        }
    }

    public void reset() {
        lock = new Object();
        waiting = false;
    }
    int dataCount = 0;
    /**
     * Accepts a buffer only while sending, while the slot is ready and while no earlier buffer is
     * pending; otherwise the data is dropped, not queued. run writes the whole array, and len is
     * only stored in length.
     */
    public void queueBytes(byte[] data,int len){
        if(!sending){
            return;
        }
        if(!ready){
            return;
        }
        if(hasData){
            return;
        }
        if(ready){
            ready = false;
            hasData = true;
            body = data;
            length = len;
            dataCount++;
            wakeSender();
        }
    }
    public void queueStream(ByteArrayOutputStream bos,int len,int nouse){
        // Claims the slot only when it is ready, so a stream offered while another is pending is
        // dropped. len becomes the header's sequence field, and a null stream claims the slot
        // without waking the sender.
        if(ready) ready = false;
        else return;
        baos = bos;
        length = len;
        dataCount++;
        if(baos!=null){
            wakeSender();
        }
    }

    /**
     * Blocks the caller, normally run, until wakeSender, but only while the slot is ready; when an
     * item is already queued it returns at once so run can send it.
     */
    public void waitForData() {
        synchronized (lock) {
            if (!ready) {
                return;
            }
            waiting = true;
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    int peakCount = 0;
    public void wakeSender() {
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }

    public void release() {
        waiting = false;
        lock = null;
    }

    /**
     * Builds an 8-byte command: byte 0 holds the low 8 bits of type, bytes 1 to 3 stay 0, and
     * bytes 4 to 7 carry 3, 5, 7 and 9. Write errors are only printed, and the 500 ms sleep
     * follows either way.
     */
    public synchronized void sendHeader(int type){
        OutputStream os;
        byte[] send = new byte[8];
        send[0] = (byte) (type & 0xFF);
        send[4] = 0x03;
        send[5] = 0x05;
        send[6] = 0x07;
        send[7] = 0x09;
        try {
            os = socket.getOutputStream();
            os.write(send);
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

    /**
     * did becomes sourceId, the sender id placed in every header that run writes.
     */
    public void setSessionIds(int sid,int did){
        sessionId = sid;
        sourceId = did;
    }
    public void setListener(EMLiveStateChangeListener cb){
        listener = cb;
    }
    /**
     * Repeated calls reuse the first thread; only the first call starts run.
     */
    public void start() {
        if(thread==null) {
            thread = new Thread(this);
            thread.start();
        }

        running = true;
        Log.i(threadName, "TcpSendMediaThread() 线程启动成功");
    }

    private ByteArrayOutputStream baos = null;
    private boolean ready = true;
    int length = 0;
    private byte[] body = null;
    private boolean hasData = false;

    @Override
    public void run() {
        // Mode 1 comes from the target-only constructor and mode 2 from the socket constructor.
        // The no-argument constructor leaves mode 0 and no socket, so run returns at the null
        // check.
        if(mode==1){
            doConnectPeer();
        } else if(mode==3){
            doBeginChat();
        }else if(mode==2){
            doHandShake();
        }
        if(socket==null){
            return;
        }

        reset();

        // Starts with command 0x6900 and length 16; the ids, length and sequence are overwritten
        // for each stream sent.
        PacketHeader header = new PacketHeader();

        header.senderId = sourceId;
        header.receiverId = targetId;
        header.command = 0x6900;
        header.length = 16;
        header.sequence = 16;
        byte[] headerBytes;
        // A 4096-byte scratch buffer that copies each stream to the socket in chunks.
        byte[] userIds = new byte[1024*4];
        int i;
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sending = true;
        stopped = false;
        while (running && !stopped) {
            synchronized (lock) {
                // Counting only: peakCount follows the highest dataCount, and both restart at 1
                // once dataCount passes 50000.
                while (waiting) {
                    if(sending){
                        if(dataCount>peakCount){
                            peakCount = dataCount;
                            if(dataCount>50000){
                                dataCount = 1;
                                peakCount = 1;
                            }
                        }
                    }
                    try {
                        lock.wait();
                    } catch (Exception e) {
                    }
                }
            }
            // Raw buffers from queueBytes go out without a header; hasData is cleared even after a
            // failed write, so queueBytes can accept the next one.
            if(hasData){
                try {
                    outputStream.write(body);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                hasData = false;
            }
            // With no stream pending, the sender parks and then reopens the slot; continue skips
            // the stream branch.
            if (baos == null) {
                waitForData();
                ready = true;
                continue;
            }
            if(baos!=null){
                try {
                    header.senderId = sourceId;
                    header.receiverId = targetId;
                    header.length = baos.size();
                    header.sequence = length;
                    headerBytes = header.toBytes();
                    // Exactly 32 header bytes are written, so toBytes must return at least 32;
                    // length is the stream size and sequence is the len passed to queueStream.
                    outputStream.write(headerBytes, 0, 32);
                    ByteArrayInputStream bin = new ByteArrayInputStream(baos.toByteArray());
                    while (( i = bin.read(userIds)) != -1) {
                        outputStream.write(userIds, 0, i);
                    }
                    outputStream.flush();
                } catch (IOException e) {
                }
                // The slot is freed and the counters advanced even when writing failed, because
                // the catch above is empty; answerReach is then called on the live manager with
                // 515.
                baos = null;
                ready = true;
                sendCount++;
                GloableParams.n_MediaSendCount++;
                EMLiveManager.getInstance().answerReach(515);
            }
            waitForData();
        }
        // Closing the stream and socket ends the connection; release then drops the lock object.
        stopped = true;
        try {
            outputStream.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        release();
    }
}
