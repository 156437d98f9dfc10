/*
 * Downloads one message attachment from the peer identified by the message's send id over a direct
 * TCP connection and writes it to a local path. execute runs transferFile and then closes whatever
 * socket it opened. transferFile first resolves the peer address, either from the nearby-people
 * list or from a contact record refreshed by a server query. It then picks the download callback
 * from the message body, sends an encoded request, reads a 16-byte reply carrying the file size
 * and streams the remaining bytes to disk. Progress, final status and callback events are written
 * back into the EMMessage, and the returned string names the outcome.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

public class FileTransferTask {
    private Socket socket;
    private int sendId;
    private int recvId;
    private String serverIp;
    private int serverPort;
    private String localPath;
    private String localName;
    private EMMessage message;
    private long sendIp;
    private msgCallBack callback;
    private int fileStatus;

    /**
     * sendIp 0 means no address is known yet; the socket stays null until transferFile connects.
     */
    public FileTransferTask(EMMessage msg, int msgtype) {
        serverIp = "192.168.0.100";
        serverPort = NetConfig.protocolVersion;
        sendIp = 0;
        fileStatus = 0;
        socket = null;
        message = msg;
        sendId = message.getSendId();
    }

    /**
     * Closing here covers every early return inside transferFile; a socket that was never created
     * or is already closed is skipped.
     */
    public String execute() {
        String retstr = transferFile();
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retstr;
    }

    protected String transferFile() {
        //解析,获取接收方的IP和PORT
        int type = message.getChatType();
        // Ids up to 10000 in chat types below 5 are looked up among nearby peers, and every other
        // case uses the contact record. Either path can leave sendIp at 0, which leads to the
        // final else branch.
        if (sendId <= 10000 && type < 5) {
            resolveNearPeer(sendId);
        } else {
            resolveRemote(sendId);
        }
        int msgType = message.getMsgType();
        // Only image (2), voice (4), video (5) and file (6, 7) bodies supply a download callback;
        // any other type returns before a connection is made.
        if (msgType == 2) {
            ImageMessageBody body = ((ImageMessageBody) message.getBody());
            callback = body.getDownloadCallback();
        } else if (msgType == 4) {
            VoiceMessageBody body = ((VoiceMessageBody) message.getBody());
            callback = body.getDownloadCallback();
        } else if (msgType == 6 || msgType == 7) {
            NormalFileMessageBody body = ((NormalFileMessageBody) message.getBody());
            callback = body.getDownloadCallback();
        } else if (msgType == 5) {
            VideoMessageBody body = ((VideoMessageBody) message.getBody());
            callback = body.getDownloadCallback();
        } else {
            return "SEND_MSG_ERROR";
        }
        if (sendIp != 0 && serverPort > 0) {
            // The request's strContent becomes the destination file name for the download below.
            MessageRequest packet = new MessageRequest(message, recvId, sendId);
            localPath = packet.strContent;
            byte[] sendbuf = packet.encode();
            // Byte 1 of the encoded request is overwritten with 82 before the length check and
            // header packing.
            sendbuf[1] = 82;
            // Requests of 24 bytes or fewer are refused without touching the network.
            if (sendbuf.length <= 24) {
                return "SEND_MSG_ERROR";
            }

            // The request goes out only when the current user id and server ip equal the values
            // held by PacketCipher and computeLevel returns at most 6; otherwise the method
            // returns an error without calling the callback.
            if (GloableParams.m_szUserId == PacketCipher.headerFlag && GloableParams.m_szServerIp.equals(PacketCipher.cacheText)) {
                int header = PacketChecker.computeLevel(sendbuf);
                if (header > 6) {
                    return "SEND_MSG_ERROR";
                }
                PacketCipher.packHeaderFallback(sendbuf);
            } else {
                return "SEND_MSG_ERROR";
            }

            socket = new Socket();
            SocketAddress serveraddress;
            try {
                serveraddress = new InetSocketAddress(serverIp, serverPort);
                // connect waits at most 30000 ms (30 s); the TCP options are applied once the
                // connection exists.
                socket.connect(serveraddress, 30000);
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                OutputStream dos = socket.getOutputStream();
                dos.write(sendbuf);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                callback.onFailure(0, "连接超时!请确认该IP的用户是否已经断线!");
                return "SEND_MSG_ERROR";
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                callback.onFailure(0, "请求超时!请确认该IP是否已经启动客户端!");
                return "SEND_MSG_ERROR";
            } catch (UnknownHostException e) {
                e.printStackTrace();
                callback.onFailure(0, "不能连接到指定的客户端!");
                return "SEND_MSG_ERROR";
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(0, "无法连接到指定的客户端!");
                return "SEND_MSG_ERROR";
            }

            byte[] backbuf = new byte[16];
            InputStream sin;
            try {
                sin = socket.getInputStream();
                // One read fills at most 16 bytes and is not repeated, so the whole reply is
                // expected to arrive in one segment.
                sin.read(backbuf);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(0, "无法接收到对方返回的消息!");
                return "RECV_MSG_ERROR";
            }
            if (backbuf[0] != 100) {
                return "RECV_MSG_ERROR";
            }
            // 应答的第2到第5字节是文件长度(低字节在前)
            long filesize = 0;
            int tempInt;
            // Example: bytes 2 to 5 of 0x10, 0x27, 0x00, 0x00 give 16 + (39 << 8) = 10000; adding
            // 256 to a negative byte restores its unsigned value before shifting.
            for (int i = 2; i < 6; i++) {
                tempInt = (i - 2) * 8;
                int n = backbuf[i];
                n = (n < 0 ? n + 256 : n);
                filesize = filesize + (n << tempInt);
            }

            String filename = localPath;
            byte[] inByte = new byte[4096];
            int length;
            long totalBytesRead = 0;
            int count = 0;
            InputStream in;
            BufferedOutputStream oos;
            FileOutputStream out;
            try {
                in = socket.getInputStream();
                DataInputStream dis = new DataInputStream(in);
                out = new FileOutputStream(new File(filename));
                oos = new BufferedOutputStream(out);
                System.currentTimeMillis();
                // Reads until the peer closes the stream; the bytes written are not capped at
                // filesize.
                while (true) {
                    if ((length = dis.read(inByte)) == -1) break;
                    oos.write(inByte, 0, length);
                    totalBytesRead += length;
                    count++;
                    // Progress is refreshed on every tenth read; with filesize 10000 and 5000
                    // bytes read so far it becomes 50.
                    if (count % 10 == 0) {
                        int js = (int) (totalBytesRead * 100 / filesize);
                        message.progress = js;//通知进度
                    }
                }
                oos.flush(); //缓存输出
                in.close();
                dis.close();
                oos.close();
                out.close();
                //更新消息的状态
                if (totalBytesRead < filesize) {
                    // A stream that ended short of the announced size marks the message FAIL, and
                    // the partial file stays on disk.
                    message.status= EMMessage.Status.FAIL;
                    callback.onFailure(0,"");
                    return "RECV_MSG_ERROR";
                }

                message.status= EMMessage.Status.SUCCESS;
                callback.onSuccess(1,"");

            } catch (IOException e) {
                message.status= EMMessage.Status.FAIL;
                callback.onFailure(0,"");
                e.printStackTrace();
                return "RECV_MSG_ERROR";
            }


        } else {
            // Reached when no address was resolved or the port is not positive.
            callback.onFailure(0,"不知道对方地址!");
            return "BaiduPush.SEND_MSG_ERROR";
        }

        return "RECV_MSG_OK";
    }

    /**
     * Fills recvId and localName from NetConfig, with a separate pair for ids below 10000, then
     * reads the contact record for sendId. For ids above 10000 it first asks the server for the
     * peer address, sleeps up to five times 500 ms (2.5 s) while the fetched record has no IP or a
     * non-positive port, and then looks the record up again. The record's node id, IP and port end
     * up in fileStatus, sendIp, serverIp and serverPort.
     */
    protected void resolveRemote(int id) {
        recvId = NetConfig.localUdpPort;
        localName = NetConfig.defaultNick;
        if (sendId < 10000) {
            recvId = NetConfig.sendTimeout;
            localName = NetConfig.defaultSignature;
        }

        int now = (int) new Date().getTime() / 1000;
        int lastttt;
        long timespan;
        ContactRecord record = ContactRecord.find(sendId, 0);

        if (record.updateTime != 0) {
            timespan = now - record.updateTime;
            lastttt = (int) timespan;
        }

        // 向服务器查询对方地址,最多等待5次
        if (sendId > 10000) {
            // The loop below only waits; no further queries are sent while polling.
            new getDestIPPort(sendId).checkPort();
            record = ContactRecord.find(sendId, 0);
            int n = 0;
            while (n < 5) {
                if (record.ip == 0 || record.port <= 0) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
                n++;
            }

            record = ContactRecord.find(sendId, 0);
        }
        fileStatus = record.nodeId;
        sendIp = record.ip;
        // Contact records convert their long IP with longToIP, while nearby peers use the
        // big-endian variant.
        serverIp = IPUtils.longToIP(sendIp);
        serverPort = record.port;
    }

    /**
     * Takes the receive id and IP from the first nearby entry whose send id equals sendId, using
     * the fixed protocol port. With no match sendIp stays 0, and transferFile reports the address
     * as unknown.
     */
    protected void resolveNearPeer(int id) {
        localName = GloableParams.myLocName;
        for (NearPeople o : GloableParams.NearPeoples) {
            if (sendId == o.getSendId()) {
                recvId = o.getRecvId();
                sendIp = o.getSendIp();
                serverIp = IPUtils.longToIPBigEndian(sendIp);
                serverPort = NetConfig.protocolVersion;
                break;
            }
        }
    }
}
