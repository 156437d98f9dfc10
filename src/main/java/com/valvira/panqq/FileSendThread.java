package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class FileSendThread implements Runnable {
    private EMMessage message;


    private Thread thread;
    private boolean started;


    private String serverIp = "192.168.0.100";

    private int port = NetConfig.protocolVersion;
    private long serverIpValue = 0;


    private int prepared = 0;
    private byte[] headerBytes = null;
    private Socket socket = null;
    private String from;


    public FileSendThread(EMMessage emMessage, int sendID, int recID) {//创建文件发送线程
        this.message = emMessage;
    }

    protected int resolveFileUrl() {
        if (this.prepared == 0) {
            return 0;
        }
        PathUtil.curPlayId = this.recvId;
        if (this.message.getMsgType() == 6) {
            this.localFilePath = ((NormalFileMessageBody) this.message.getBody())
                    .getLocalUrl();
            return 1;
        } else if (this.message.getMsgType() == 7) {
            this.localFilePath = ((NormalFileMessageBody) this.message.getBody()).getLocalUrl();
            return 1;
        }
        return 0;
    }

    protected int resolveRoute() {

        this.message.getChatType();
        if (this.recvId < 1005) {
            return 1;
        }
        if (this.recvId > 10000) {
            resolveRemoteUser(this.recvId);
        } else {
            resolveNearPeer(this.recvId);
        }
        return 1;
    }

    protected int buildFileHeader() {
        this.prepared = 0;
        FileMessagePacket msgData;
        if (this.message.getMsgType() == 6) {
            msgData = new FileMessagePacket(this.message, this.sendId, this.recvId, 6);
            msgData.fileName = ((NormalFileMessageBody) this.message.getBody()).getFileName();
            msgData.sender = this.from;
            msgData.filePos = this.remoteStatus;
            msgData.msgTime = (int) this.message.getMsgTime();
            this.headerBytes = msgData.buildPacket();
        } else if (this.message.getMsgType() == 7) {
            msgData = new FileMessagePacket(this.message, this.sendId, this.recvId, 7);
            msgData.fileName = ((NormalFileMessageBody) this.message.getBody()).getFileName();
            msgData.sender = this.from;
            msgData.filePos = this.remoteStatus;
            msgData.msgTime = (int) this.message.getMsgTime();
            this.headerBytes = msgData.buildPacket();
        } else {
            return 0;
        }
        msgData.updateFilePos();
        this.prepared = 1;
        return 1;
    }//创建Header

    protected int sendFileData() {
        if (this.prepared == 0) {
            return 2;
        } else {

            byte[] retBuf = new byte[16];//CMD

            InputStream socketIn;
            try {
                socketIn = this.socket.getInputStream();
            } catch (IOException ie1) {
                ie1.printStackTrace();

                this.callback.onError(0, "无法得到输入流!");
                return 0;
            }
            int waited = 0;
            WHILE1:
            while (true) {
                if (this.started) {
                    try {
                        socketIn.read(retBuf);
                    } catch (SocketTimeoutException ste) {
                        waited++;
                        if (waited > 60) {
                            return 0;//超时退出
                        }
                        continue WHILE1;
                    } catch (IOException ie) {
                        ie.printStackTrace();
                        this.callback.onError(0, "无法接收到对方返回的消息!");
                        return 0;
                    }
                }

                if (retBuf[0] != 100) {
                    this.callback.onError(0, "对方返回的命令错误!");
                    return 0;
                }
                byte[] fBuf = new byte[4096];
                try {
                    FileInputStream fIn;
                    fIn = new FileInputStream(new File(
                            this.localFilePath));
                    OutputStream os = this.socket
                            .getOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    int fileLen = fIn.available();
                    long sentSize = 0;
                    while (true) {
                        int len = fIn.read(fBuf);
                        if (-1 != len) {
                            sentSize += len;
                            dos.write(fBuf, 0, len);
                            int fp = (int) (sentSize * 100 / fileLen);
                            this.message.progress = fp;
                            this.callback.onProgress(fp, "已经发送"
                                    + fp + "%");
                            dos.flush();
                            continue;
                        }
                        this.socket.shutdownOutput();
                        os.close();
                        dos.close();
                        this.socket.close();
                        this.message.status = EMMessage.Status.SUCCESS;
                        this.callback.onSuccess(1, "文件发送成功！");
                        break;
                    }
                } catch (UnknownHostException e) {
                    this.message.status = EMMessage.Status.FAIL;
                    this.callback.onFailure(0, "建立客户端socket失败!");
                    e.printStackTrace();
                } catch (IOException e) {
                    this.message.status = EMMessage.Status.FAIL;
                    this.callback.onFailure(0, "建立客户端socket失败!");
                    e.printStackTrace();
                }

                int added = NetConfig.ackNumber + 100;
                NetConfig.maxBufferSize += added;
                NetConfig.readBufferSize += added;
                return 1;
            }
        }
    }//message 写入流

    protected int connectAndHandshake() {
        this.headerBytes[1] = 45;
        if (GloableParams.m_szUserId != PacketCipher.headerFlag
                || !GloableParams.m_szServerIp.equals(PacketCipher.cacheText)) {
            return 0;
        }
        if (6 < PacketChecker.computeLevel(this.headerBytes)) {
            return 0;
        }
        PacketCipher.packHeaderChecked(this.headerBytes);
        byte[] fileCmdBuf = new byte[16];
        System.arraycopy(this.headerBytes, 0, fileCmdBuf, 0, 16);
        this.message.SaveMsgHead(fileCmdBuf);

        this.socket = new Socket();
        try {
            this.socket.connect(
                    new InetSocketAddress(this.serverIp, this.port),
                    10000);
            this.socket.setTcpNoDelay(true);
            this.socket.setKeepAlive(true);
            OutputStream os = this.socket.getOutputStream();

            os.write(this.headerBytes);
        } catch (SocketTimeoutException sto) {
            sto.printStackTrace();
            this.callback.onFailure(0, "连接超时!请确认该IP的用户是否已经断线!");
            return 0;
        } catch (InterruptedIOException iio) {
            iio.printStackTrace();
            this.callback.onFailure(0, "请求超时!请确认该IP是否已经启动客户端!");
            return 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.callback.onFailure(0, "不能连接到指定的客户端!");
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            this.callback.onError(0, "无法连接到指定的客户端!");
            return 0;
        }
        if (this.prepared == 0) {
            this.message.status = EMMessage.Status.SUCCESS;
            this.callback.onSuccess(1, "");
        }
        return 1;
    }//建立Socket成功后回调


    protected void resolveRemoteUser(int destId) {
        ContactRecord cr = ContactRecord.find(this.recvId, 0);
        this.remoteStatus = cr.nodeId;
        this.serverIpValue = cr.ip;
        this.serverIp = IPUtils.longToIP(this.serverIpValue);
        this.port = cr.port;
        this.remoteFlag = cr.state;
        this.remoteMode = cr.state;

        if (TextUtils.isEmpty(NetConfig.loginToken)) {
            return;
        }

        if (this.recvId > 10000 &&
                !TextUtils.isEmpty(NetConfig.loginToken)) {
            getDestIPPort iplogin = new getDestIPPort(
                    this.recvId);
            iplogin.checkPort();
            cr = ContactRecord.find(this.recvId,
                    0);
        }

        this.remoteStatus = cr.nodeId;
        this.serverIpValue = cr.ip;
        this.serverIp = IPUtils.longToIP(this.serverIpValue);
        this.port = cr.port;
        this.remoteFlag = cr.state;
        this.remoteMode = cr.state;
    }//得到对方的 ip  

    protected void resolveNearPeer(int destId) {
        this.from = GloableParams.myLocName;
        for (NearPeople nearPeer : GloableParams.NearPeoples) {
            if (this.recvId == nearPeer.getSendId()) {
                this.sendId = nearPeer.getRecvId();
                this.serverIpValue = nearPeer.getSendIp();
                this.serverIp = IPUtils.longToIPBigEndian(this.serverIpValue);
                this.port = NetConfig.protocolVersion;
                break;
            }
        }
    }

    public void setCallback(msgCallBack callBack) {
        this.callback = callBack;
    }


    public void start() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
        this.started = true;
    }

    private int sendId;
    private int recvId;
    private int remoteStatus = 0;
    private int remoteFlag = 1;
    private int remoteMode = 1;
    private msgCallBack callback;
    private String localFilePath;

    @Override
    public void run() {

        this.recvId = this.message.getRecvId();
        this.sendId = this.message.getSendId();
        this.from = this.message.getFrom();
        this.message.nSendType |= 2;

        resolveRoute();
        buildFileHeader();
        if (this.recvId > 1000 && this.recvId < 1005) {
            return;
        }
        if (this.serverIpValue == 0 || this.port <= 0) {
            this.message.status = EMMessage.Status.FAIL;
            this.callback.onFailure(0, "对方不在线!");
            MessageStatusHelper.updateStatus(this.message, this.recvId, 2);
            return;
        }
        resolveFileUrl();

        if (connectAndHandshake() == 1) {//连接


            sendFileData();
        }

        if (this.socket != null && !this.socket.isClosed()) {
            try {
                this.socket.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }

    }


}
