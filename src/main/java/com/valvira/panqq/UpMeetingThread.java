package com.valvira.panqq;

import android.util.Log;

import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

public class UpMeetingThread implements Runnable {
    public static boolean stopped;
    private boolean active;
    private boolean ready = true;
    private EMRoomStateChangeListener listener;
    public boolean sendReady = false;
    protected String logTag = "SendMediaThread";
    private int mediaId;
    private int mode = 0; // 1 connect，2 keep alive，3 send data
    private int playMyId;
    private Thread thread;
    private Socket socket;
    private byte[] frameData = null;
    private OutputStream output;
    private ByteArrayOutputStream pendingStream = null;
    private byte[] pendingBytes = null;
    private boolean hasPendingBytes=false;
    private final int maxRetries;
    private int failCount=0;
    private int sentCount=0;
    int requestCount=0;
    int maxCount=0;
    int pendingSeq = 0;
    private Object lock = new Object();
    private boolean waiting;

    public UpMeetingThread(){
        maxRetries=3;
    }

    public UpMeetingThread(int mediaId) {
        this();
        this.mode = 1;
        this.mediaId = mediaId;
        this.playMyId = MediaUtils.getPlayMyid(mediaId);
    }

    private void sendHeartbeat() {
        sendCommand(100);
    }

    private void connectToPeer() {
        while (failCount < maxRetries) {
            socket = new SocketConnector().openConnection(16968, mediaId);
            if (socket != null) {
                // attach the socket to the matching entry of SendMediaList
                for (MediaSession send : DefineMedia.SendMediaList) {
                    if (send.id == mediaId && send.type == 0){
                        send.socket = socket;
                        break;
                    }
                }
            } else
                new PortProbeHelper(mediaId).keepAlive();
            if(socket != null && socket.isConnected()){
                failCount=0;
                break;
            }
            failCount++;
        }
        if(failCount>=maxRetries){
            socket=null;
            listener.onError(-1,"尝试3次没能连接成功!");
            return;
        }
        listener.onError(-1,"成功连接对方!");
        byte[] buffer = new byte[8];
        try {
            socket.getInputStream().read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(-1,"没能收到对方返回的命令!");
            socket = null;
            return;
        }
        if (buffer[0] != 100) {
            listener.onError(-1,"对方返回的命令错误!");
            socket = null;
            return;
        }

        MediaSession session = MediaSession.findOrCreate(mediaId, 0);
        session.socket = socket;
        session.channel = (int) (new Date().getTime() / 1000);
        session.status = 100;
    }

    private void sendPendingData() {
        new PacketSender(frameData).send();
        if(socket.isConnected())
            failCount=0;
        else
            failCount++;
    }

    public void resetLock(){
        lock = new Object();
        waiting=false;
    }
    public void queueBytes(byte[] arr, int seq){
        if(!sendReady){
            return;
        }
        if(!ready){
            return;
        }
        if(hasPendingBytes){
            return;
        }
        if(ready){
            ready=false;
            hasPendingBytes=true;
            pendingBytes=arr;
            pendingSeq=seq;
            requestCount++;
            signalData();
        }
    }
    public void queueStream(ByteArrayOutputStream os, int seq, int size){
        if(ready){
            ready=false;
            pendingStream=os;
            pendingSeq=seq;
            requestCount++;
            if(pendingStream!=null){
                signalData();
            }
        }
    }
    public void waitForData(){
        synchronized(lock) {
            if(!ready)
                return;
            waiting=true;
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    public void signalData(){
        synchronized(lock) {
            waiting=false;
            lock.notifyAll();
            return;
        }
    }
    public void releaseLock(){
        waiting=false;
        lock = null;
    }
    public synchronized void sendCommand(int command) {
        byte[] message = new byte[8];
        message[0] = (byte) (command & 0xff);
        message[4] = 3;
        message[5] = 5;
        message[6] = 7;
        message[7] = 9;
        try {
            OutputStream out = socket.getOutputStream();
            out.write(message);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setListener(EMRoomStateChangeListener listener) {
        this.listener = listener;
    }

    public void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        active = true;
        Log.i(logTag, "TcpSendMediaThread() 线程启动成功");
    }

    public void stopThread() {
        if (thread != null) {
            thread.interrupt();
        }
        active = false;

        Log.i(logTag, "RecvMediaThread() 线程停止成功");
    }

    @Override
    public void run() {
        if (mode == 1)
            connectToPeer();
        else if (mode == 3)
            sendPendingData();
        else if (mode == 2)
            sendHeartbeat();
        if (socket == null)
            return;

        listener.onError(-1,"对方返回的命令正确!");
        resetLock();
        PacketHeader packet = new PacketHeader();
        packet.senderId = GloableParams.m_szUserId;
        packet.receiverId = mediaId;
        packet.command = 26880;
        packet.length = 16;
        packet.sequence = 16;
        byte[] buffer = new byte[8192];
        byte[] tempbuffer = new byte[4];
        tempbuffer[0]=0;
        try {
            output = socket.getOutputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        sendReady=true;
        stopped=false;
        while (active) {
            if(stopped)
                break;
            synchronized(lock) {
                while(waiting) {
                    if(sendReady){
                        if(requestCount>maxCount){
                            maxCount=requestCount;
                            if(requestCount>50000){
                                requestCount=1;
                                maxCount=1;
                            }
                        }
                    }
                    try {
                        lock.wait();
                    } catch (Exception e) {
                    }
                }
            }
            if(hasPendingBytes){
                try {
                    output.write(pendingBytes);
                    output.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                hasPendingBytes=false;
            }
            if(pendingStream==null){
                waitForData();
                ready=true;
                continue;
            }
            if(pendingStream!=null) {
                try {
                    packet.length = pendingStream.size();
                    packet.sequence = pendingSeq;
                    byte[] bytes = packet.toBytes();
                    output.write(bytes, 0, 32);
                    ByteArrayInputStream input = new ByteArrayInputStream(pendingStream.toByteArray());
                    int len = 0;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.write(tempbuffer, 0, 1);
                    output.flush();
                } catch (IOException e) {
                }
                pendingStream=null;
                ready=true;
                sentCount++;
                GloableParams.n_MediaSendCount++;
                EMMeetingManager.getInstance().answerReach(515);
            }

            waitForData();
        }
        stopped=true;
        try {
            output.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        releaseLock();
    }
}
