/*
 * Sends one chat message to a peer over a new TCP connection, using an AsyncTask. doInBackground
 * resolves the receiver's address from the nearby-people list or a stored contact record, builds a
 * protocol packet for the message type, appends a 64-byte file header and the file bytes for media
 * types, then connects and writes the packet. onPostExecute maps the returned outcome string to
 * the message status and callback, then closes the socket. The steps pass state through the outer
 * object's fields, so they depend on running in that order, and setCallback should be called
 * before send because outcomes are reported through the callback.
 */
package com.valvira.panqq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

public class PeerMediaMessageSender {

    private EMMessage message;
    private msgCallBack callback;
    private String serverIp = "192.168.0.100";
    /**
     * Defaults to the same port TcpListener listens on; resolveNearPeer keeps it and
     * resolveRemoteAddress replaces it with the contact's port.
     */
    private int serverPort = NetConfig.protocolVersion;
    /**
     * Zero means no address was resolved; doInBackground refuses to connect while it is 0.
     */
    private long ipLong = 0;
    /**
     * Taken from the contact's nodeId and written into every packet as filePos.
     */
    private int extraFlag = 0;
    /**
     * Contact state copied by resolveRemoteAddress: 99 fails before any connection, 98 sends but
     * still marks the message failed.
     */
    private int sendState = 1;
    private int recvId;
    private int sendId;
    private String fromUser;
    private String timestamp;
    /**
     * Set to 1 by buildMessageBody only for types 2, 4, 5 and 6; loadMediaInfo and buildFilePacket
     * do nothing for a message unless it is set.
     */
    private int fileReady = 0;
    /**
     * The bytes to write; buildFilePacket replaces it with a larger array that also holds the file
     * header and file content.
     */
    private byte[] packet = null;
    private int fileLength = 0;
    private String localPath;
    private OutputStream outStream = null;
    /**
     * Kept in a field so onPostExecute can close it after the callbacks run.
     */
    private Socket socket=null;


    /**
     * 用户发送消息-构造方法
     * @param message
     * @param sendReceipt
     */
    public PeerMediaMessageSender(EMMessage message, int sendReceipt) {
        this.message = message;
        this.recvId =message.getRecvId();
    }


    private SendTask task;

    /**
     * Each call starts a new SendTask, and the task reads and writes this object's fields rather
     * than state of its own.
     */
    public void send(){
        task = new SendTask();
        task.execute();
    }

    public void setCallback(msgCallBack callback){
        this.callback = callback;
    }

    /**
     * Background worker returning SEND_MSG, SEND_MSG_LOCAL or SEND_MSG_ERROR. onPostExecute turns
     * that string into a status and callbacks. Failures found during the work are reported from
     * the background thread.
     */
    class SendTask extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... params) {
            recvId = message.getRecvId();
            sendId = message.getSendId();
            fromUser = message.getFrom();
            message.nSendType |= 8;
            int ret = -1;
            // Resolution runs before the body is built because resolveNearPeer can replace sendId
            // and fromUser, and buildMessageBody copies both into the packet.
            resolveDestination();
            // 根据消息类型，构造消息的消息体
            buildMessageBody();
            //如果接收者ID在1000-1005之间（不含），则为本地系统消息
            if (recvId > 1000 && recvId < 1005)
                return "SEND_MSG_LOCAL";
            // If the receiver id is 1000 or lower, or no nearby peer matches, ipLong is still 0.
            // For example, recvId 500 ends in the unknown-address failure.
            if (ipLong != 0 && serverPort > 0) {
                // A contact state of 99 fails without a callback and falls through to the status
                // update below.
                if (sendState == 99) {
                    message.status = EMMessage.Status.FAIL;
                } else {
                    // 为文件消息，载入多媒体文件信息
                    ret = loadMediaInfo();
                    // 为文件消息，构造文件报文
                    ret = buildFilePacket();
                    packet[1] = 33;
                    // 连接对方，并发送消息报文
                    ret = ret == 0 ? 0 : connectAndSend();
                    if (ret != 1) {
                        message.status = EMMessage.Status.FAIL;
                        callback.onFailure(0,"发送失败!");
                    } else {
                        // State 98 still writes the packet, but the message is recorded as failed
                        // and SEND_MSG_ERROR is returned.
                        if (sendState == 98) {
                            message.status = EMMessage.Status.FAIL;
                        }else
                            return "SEND_MSG";
                    }
                }
            } else {
                message.status = EMMessage.Status.FAIL;
                callback.onFailure(0,"不知道对方地址!");
            }
            // Every path that does not return early ends here, recording status 2 for the
            // receiver.
            MessageStatusHelper.updateStatus(message, recvId, 2);
            return "SEND_MSG_ERROR";
        }

        @Override
        protected void onPostExecute(String values) {
            super.onPostExecute(values);
            // The order of these tests matters. SEND_MSG_ERROR also contains SEND_MSG, so the
            // error test must come before the success test.
            if(values.contains("SEND_MSG_ERROR")){
                message.status = EMMessage.Status.FAIL;
            }else if(values.contains("RECV_MSG_ERROR")){
                message.status = EMMessage.Status.FAIL;
                callback.onFailure(0,"消息接收失败!");
            }else if(values.contains("SEND_MSG_LOCAL") || values.contains("SEND_MSG")){
                message.status = EMMessage.Status.SUCCESS;
                callback.onSuccess(1,"");
            }
            // socket is null when no connection was attempted. Otherwise it is closed here, after
            // the callbacks, rather than in connectAndSend.
            if (socket !=null && !socket.isClosed()){
                try {
                    socket.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 为文件消息，载入多媒体文件信息
         *
         * @return 1 成功； 0 失败
         */

        protected int loadMediaInfo() {
            // Chooses path, timestamp and length by type: thumbnails for images (2) and videos
            // (5), the transcoded url for voice (4), and the local file for types 6 and 7. It
            // returns 0 when fileReady isn't 1 or the type matches none of these.
            int ret = 0;
            if (fileReady != 1)
                return ret;
            PathUtil.curPlayId = recvId;
            if (message.getMsgType() == 2) {
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                localPath = imageBody.getLocalThumb();
                timestamp = imageBody.getTimestampThumb();
                fileLength = imageBody.getlength();
            } else if (message.getMsgType() == 5) {
                VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
                localPath = videoBody.getLocalThumb();
                timestamp = videoBody.getTimestampThumb();
                fileLength = videoBody.getPicFileLength();
            } else if (message.getMsgType() == 4) {
                VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
                localPath = voiceBody.getTransUrl();
                timestamp = voiceBody.getTimestampUrl();
                fileLength = voiceBody.getLength();
            }else if(message.getMsgType() == 6 || message.getMsgType() == 7){
                NormalFileMessageBody fileBody = (NormalFileMessageBody) message.getBody();
                localPath = fileBody.getLocalUrl();
                timestamp = fileBody.getTimestampUrl();
                // The file size is narrowed to int to match the four size bytes written into the
                // header.
                fileLength = (int) fileBody.getFileSize();
            } else
                return ret;
            return 1;
        }

        /**
         * 为文件消息，构造文件报文
         *
         * @return 1 成功； 0 失败；2 不需要处理
         */

        protected int buildFilePacket() {
            // 应答消息不需要处理
            if (fileReady == 0)
                return 2;
            // 文件头开始地址 = (消息报文长度 + 4) 按8字节向下取整
            int posFile = ((packet.length + 4) / 8) * 8;
            // 创建文件头数组64字节，全部清零
            byte[] head = new byte[64];
            // 文件大小放置在文件头下标+8的位置上
            head[8] = (byte) (0xFF & fileLength);
            // Little-endian: a fileLength of 70000 (0x00011170) puts 0x70, 0x11, 0x01 and 0x00
            // into head[8] to head[11].
            head[9] = (byte) ((0xFF00 & fileLength) >> 8);
            head[10] = (byte) ((0xFF0000 & fileLength) >> 16);
            head[11] = (byte) ((0xFF000000 & fileLength) >> 24);
            // 文件大小复制到文件头下标+4的位置
            for (int i = 0; i < 4; i++) {
                // The same four size bytes are also written to head[4] to head[7], so the size
                // appears twice in the header.
                head[4 + i] = head[8 + i];
            }
            byte[] stamparr = null;
            try {
                stamparr = timestamp.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 复制时间戳到下标+16的位置（最大48字节）
            int cpylen = stamparr.length;
            // The GBK timestamp fills at most head[16] to head[63]. A longer one is cut at 48
            // bytes, and a shorter one leaves the rest zero.
            cpylen = cpylen > 48 ? 48 : cpylen;
            System.arraycopy(stamparr, 0, head, 16, cpylen);
            // 整个包长度 = 文件头开始地址 + 文件头长度 + 文件长度
            byte[] data = new byte[posFile + fileLength + 64];
            // 复制消息内容到新创建的数组中
            System.arraycopy(packet, 0, data, 0, packet.length);
            // 复制文件头数组
            for (int i = 0; i < 64; ++i)
                data[posFile + i] = head[i];
            // 文件内容紧接在文件头之后
            byte[] buf = new byte[4096];
            // With a 100-byte packet, posFile is (104/8)*8 = 104. The header then fills
            // data[104..167], file bytes start at 168, and a 5000-byte file makes data 5168 bytes
            // long.
            int nReadLen = 0;
            int nCopyLen = 0;
            int mBufPos = posFile + 64;
            try {
                File file = new File(localPath);

                FileInputStream fis = new FileInputStream(file);
                try {
                    fis.available();
                    // Reads 4096-byte chunks until fileLength bytes are counted or end of file. A
                    // shorter file leaves the rest of data zero.
                    do {
                        nReadLen = fis.read(buf);
                        if (-1 == nReadLen)
                            break;
                        if (nCopyLen < fileLength)
                            System.arraycopy(buf, 0, data, mBufPos + nCopyLen, nReadLen);
                        nCopyLen += nReadLen;
                    } while (nCopyLen < fileLength);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException e) {

                // packet is left unchanged when the file can't be opened or read, and the 0 result
                // stops doInBackground from connecting.
                return 0;
            }
            // From here connectAndSend writes the message, the header and the file content as one
            // buffer.
            packet = data;
            return 1;
        }

        /**
         * 根据接收id解析目标地址
         */

        protected int resolveDestination() {
            message.getChatType();
            // 接收id不小于1005时才解析地址；1000-1005为系统消息
            if (recvId >= 1005) {
                // 小于10000为附近的用户，否则为远程联系人
                if (recvId < 10000)
                    resolveNearPeer(recvId);
                else
                    resolveRemoteAddress(recvId);
            }
            // Returns 1 whether or not an address was found; doInBackground checks ipLong instead.
            return 1;
        }

        /**
         * 根据消息类型，构造消息的消息体
         * 消息类型：1 文本；2 图片；4 语音；5 视频；6、7 文件
         *
         * @return 1 成功； 0 失败
         */

        protected int buildMessageBody() {
            // Every branch fills sender, filePos and msgTime the same way, with the message time
            // narrowed to int. Only types 2, 4, 5 and 6 set fileReady, so types 1, 3, 7, 8, 9 and
            // 10 go out without a file part. An unknown type returns 0 and leaves packet null.
            if (message.getMsgType() == 1) {
                TextMessagePacket txtHeart = new TextMessagePacket(message, sendId, recvId);
                txtHeart.content = ((TextMessageBody) message.getBody()).getMessage();
                txtHeart.sender = fromUser;
                txtHeart.filePos = extraFlag;
                txtHeart.msgTime = (int) message.getMsgTime();
                packet = txtHeart.buildPacket();
                txtHeart.updateFilePos();
            } else if (message.getMsgType() == 2) {
                ImageMessagePacket photoChat = new ImageMessagePacket(message, sendId, recvId);
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
                fileReady = 1;
            } else if (message.getMsgType() == 5) {
                VideoMessagePacket photoChat = new VideoMessagePacket(message, sendId, recvId);
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
                fileReady = 1;
            } else if (message.getMsgType() == 4) {
                VoiceMessage photoChat = new VoiceMessage(message, sendId, recvId);
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
                fileReady = 1;
            } else if (message.getMsgType() == 6) {
                FileMessagePacket photoChat = new FileMessagePacket(message, sendId, recvId, 6);
                photoChat.content = ((NormalFileMessageBody)message.getBody()).getFileName();
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
                fileReady = 1;
            } else if(message.getMsgType() == 7){
                FileMessagePacket photoChat = new FileMessagePacket(message, sendId, recvId, 7);
                photoChat.content = ((NormalFileMessageBody)message.getBody()).getFileName();
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
            } else if (message.getMsgType() == 3) {
                LocationMessagePacket photoChat = new LocationMessagePacket(message, sendId, recvId);
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
            } else if (message.getMsgType() == 9) {
                BigExpressMessagePacket photoChat = new BigExpressMessagePacket(message, sendId, recvId);
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
            } else if (message.getMsgType() == 8) {
                CallMessage photoChat = new CallMessage(message, sendId, recvId);
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
            } else if (message.getMsgType() == 10) {
                CustomMessagePacket photoChat = new CustomMessagePacket(message, sendId, recvId);
                photoChat.sender = fromUser;
                photoChat.filePos = extraFlag;
                photoChat.msgTime = (int) message.getMsgTime();
                packet = photoChat.buildPacket();
                photoChat.updateFilePos();
            } else
                return 0;
            return 1;
        }
        /**
         * 连接、发送消息
         *
         * @return 1 成功； 0 失败
         */

        protected int connectAndSend() {
            int ret = 0;
            packet[1] = 33;
            // For remote contacts (ids above 10000), it returns 0 before connecting unless the
            // user id and server ip match the values held by PacketCipher.
            if(recvId > 10000 && !(GloableParams.m_szUserId == PacketCipher.headerFlag &&
                    GloableParams.m_szServerIp.equals(PacketCipher.cacheText)))
                return ret;
            // Packets whose PacketChecker level is above 6 are not sent.
            if (PacketChecker.computeLevel(packet) > 6)
                return 0;
            PacketCipher.packHeaderFallback(packet);

            // The first 16 bytes are copied after packHeaderFallback has run, so SaveMsgHead
            // stores them as they will be sent.
            byte[]headgenre = new byte[16];
            System.arraycopy(packet,0,headgenre,0,16);
            message.SaveMsgHead(headgenre);

            socket = new Socket();  //创建Socket对象
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(
                        serverIp, serverPort);
                // Three-second connect timeout. Only a write follows; no reply is read.
                socket.connect(socketAddress, 3000);
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                outStream = socket.getOutputStream();
                outStream.write(packet);
                ret = 1;
            } catch (SocketTimeoutException ste) {
                ret = 0;
                ste.printStackTrace();
                callback.onFailure(0,"连接超时!请确认该IP的用户是否已经断线!");
            } catch (InterruptedIOException iioe) {
                ret = 0;
                iioe.printStackTrace();
                callback.onFailure(0,"请求超时!请确认该IP是否已经启动客户端!");
            } catch (UnknownHostException uhe) {
                ret = 0;
                uhe.printStackTrace();
                callback.onFailure(0,"不能连接到指定的客户端!");
            } catch (IOException e) {
                ret = 0;
                e.printStackTrace();
                callback.onError(0,"无法连接到指定的客户端!");
            } finally {
                // Success for messages without a file part is reported here, from the background
                // thread. onPostExecute also calls onSuccess when SEND_MSG is returned.
                if (ret == 1 && fileReady ==0){
                    message.status = EMMessage.Status.SUCCESS;
                    callback.onSuccess(1,"");
                }
            }
            return ret;
        }

        /**
         * 解析联系人地址
         */

        protected void resolveRemoteAddress(int id) {
            int nAddrState;
            // The contact is looked up by recvId. Its address fields are copied first so they hold
            // even when there is no login token and no refresh happens.
            ContactRecord pContact = ContactRecord.find(recvId, 0);
            extraFlag = pContact.nodeId;
            ipLong = pContact.ip;
            serverIp = IPUtils.longToIP(ipLong);
            serverPort = pContact.port;
            // sendState comes only from this first read, not from the refreshed record.
            sendState = pContact.state;
            if (TextUtils.isEmpty(NetConfig.loginToken))
                return;
            // The cached address is kept only if it has been updated, the contact's online state
            // is above 1, ip and port are set, and it was active within 60 s or updated within 600
            // s. For example, active 90 s ago but updated 300 s ago still counts as fresh.
            int nowTime = (int) (new Date().getTime() / 1000);
            // 地址信息不完整或已过期时，获取新的地址信息
            nAddrState = pContact.updateTime != 0 && pContact.onlineState > 1 && ipLong != 0 && serverPort != 0
                    && (nowTime - pContact.activeTime <= 60 || nowTime - pContact.updateTime <= 600) ? 0 : 2;
            // 获取新的地址
            if (nAddrState > 0 && recvId > 10000 && !TextUtils.isEmpty(NetConfig.loginToken)) {
                // The contact is read again after checkPort, so the fields below use whatever
                // record is stored then.
                getDestIPPort getDestIPPort = new getDestIPPort(recvId);
                getDestIPPort.checkPort();
                pContact = ContactRecord.find(recvId, 0);
            }
            extraFlag = pContact.nodeId;
            ipLong = pContact.ip;
            serverIp = IPUtils.longToIP(ipLong);
            serverPort = pContact.port;
        }

        /**
         * 解析附近用户的地址
         */

        protected void resolveNearPeer(int id) {
            // Nearby peers use the local name as sender. The first entry whose getSendId equals
            // recvId supplies sendId from its getRecvId, a big-endian IP and the default port. If
            // none matches, ipLong stays 0.
            fromUser = GloableParams.myLocName;
            // 遍历附近用户列表
            for (NearPeople peer : GloableParams.NearPeoples) {
                // 找到用户
                if (recvId != peer.getSendId())
                    continue;
                sendId = peer.getRecvId();
                ipLong = peer.getSendIp();
                serverIp = IPUtils.longToIPBigEndian(ipLong);
                serverPort = NetConfig.protocolVersion;
                break;
            }
        }
    }

}
