/*
 * Sends one chat message to a peer over TCP. The peer's address comes from the nearby-people list
 * or a contact record. The work runs through SendTask.loadContent in a fixed order: lookupRoute
 * fills the address and ids, buildTransport serializes the message into packet, resolveLocalFile
 * picks the file to stream, connect opens the socket and writes the header packet, and
 * transferFile streams the file body. All steps share state through instance fields, so each step
 * relies on fields set by the earlier ones. onLoaded turns the outcome string into the message
 * status and a callback, then closes any socket still open.
 */
package com.valvira.panqq;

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

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

public class PeerTcpSender
{
    /**
     * Copied from the route lookup into every packet's filePos field.
     */
    private int              nodeId;
    private String           serverIp;
    private int              serverPort;
    private EMMessage        message;
    private String           from;
    private long             ipAsLong;
    /**
     * Peer state taken from the contact record; loadContent fails the send for 99 before
     * connecting and for 98 after connecting.
     */
    private int              state;
    /**
     * Set to 1 by buildTransport when a file body must follow the header packet (message types 2,
     * 4, 5 and 6), otherwise 0; resolveLocalFile, connect and transferFile all branch on it.
     */
    private int              prepared;
    private int              peerId;
    private int              localId;
    /**
     * Serialized header packet; connect changes byte 1 and packs it in place before writing.
     */
    private byte[]           packet;
    private Socket           socket;
    private SendTask         task;
    private String           localFilePath;
    private msgCallBack      callback;
    
    /**
     * Sets defaults: the port comes from NetConfig.protocolVersion and the address from a fixed
     * LAN host, which the route lookup overwrites when it finds the peer; loadContent resets both
     * ids from the message again.
     */
    public PeerTcpSender(final EMMessage message, final int n) {
        this.serverIp = "192.168.0.100";
        this.serverPort = NetConfig.protocolVersion;
        this.ipAsLong = 0L;
        this.nodeId = 0;
        this.state = 1;
        this.prepared = 0;
        this.packet = null;
        this.socket = null;
        this.message = message;
        this.peerId = message.getRecvId();
        this.localId = message.getRecvId();
    }
    
    /**
     * Picks the path that transferFile streams: a thumbnail for image and video messages, the
     * transcoded url for voice, and the local url for file messages. It returns 0 without touching
     * the path when no file body follows or the type has no file.
     */
    protected int resolveLocalFile() {
        if (this.prepared == 0) {
            return 0;
        }
        // Records which peer is being served in a shared field of PathUtil.
        PathUtil.curPlayId = this.peerId;
        if (this.message.getMsgType() == 2) {
            this.localFilePath = ((ImageMessageBody)this.message.getBody()).getLocalThumb();
        }
        else if (this.message.getMsgType() == 5) {
            this.localFilePath = ((VideoMessageBody)this.message.getBody()).getLocalThumb();
        }
        else if (this.message.getMsgType() == 4) {
            this.localFilePath = ((VoiceMessageBody)this.message.getBody()).getTransUrl();
        }
        else {
            if (this.message.getMsgType() != 6 && this.message.getMsgType() != 7) {
                return 0;
            }
            this.localFilePath = ((NormalFileMessageBody)this.message.getBody()).getLocalUrl();
        }
        return 1;
    }
    
    /**
     * Ids 1005 to 10000 are looked up in the nearby-people list and ids above 10000 in the contact
     * records; ids below 1005 keep the constructor defaults. For example, 5000 goes to
     * findNearPeer and 20000 goes to fetchRouteInfo. It always returns 1, so callers learn of a
     * failed lookup only through ipAsLong or serverPort staying 0.
     */
    protected int lookupRoute() {
        this.message.getChatType();
        if (this.peerId >= 1005) {
            if (this.peerId <= 10000) {
                this.findNearPeer(this.peerId);
            }
            else {
                this.fetchRouteInfo(this.peerId);
            }
        }
        return 1;
    }
    
    /**
     * Builds the packet for the message type and returns 0 only for an unknown type. prepared is
     * reset first, so a reused sender never carries over a file flag from an earlier message.
     */
    protected int buildTransport() {
        this.prepared = 0;
        MessagePacket basePacket;
        if (this.message.getMsgType() == 1) {
            basePacket = new TextMessagePacket(this.message, this.localId, this.peerId);
            basePacket.content = ((TextMessageBody)this.message.getBody()).getMessage();
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((TextMessagePacket)basePacket).buildPacket();
        }
        else if (this.message.getMsgType() == 2) {
            basePacket = new ImageMessagePacket(this.message, this.localId, this.peerId);
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((ImageMessagePacket)basePacket).buildPacket();
            // The file-carrying branches return early, so updateFilePos runs here instead of at
            // the shared tail.
            basePacket.updateFilePos();
            this.prepared = 1;
            return 1;
        }
        else if (this.message.getMsgType() == 5) {
            basePacket = new VideoMessagePacket(this.message, this.localId, this.peerId);
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((VideoMessagePacket)basePacket).buildPacket();
            basePacket.updateFilePos();
            this.prepared = 1;
            return 1;
        }
        else if (this.message.getMsgType() == 4) {
            basePacket = new VoiceMessage(this.message, this.localId, this.peerId);
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((VoiceMessage)basePacket).buildPacket();
            basePacket.updateFilePos();
            this.prepared = 1;
            return 1;
        }
        else if (this.message.getMsgType() == 6) {
            basePacket = new FileMessagePacket(this.message, this.localId, this.peerId, 6);
            basePacket.content = ((NormalFileMessageBody)this.message.getBody()).getFileName();
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((FileMessagePacket)basePacket).buildPacket();
            basePacket.updateFilePos();
            this.prepared = 1;
            return 1;
        }
        else if (this.message.getMsgType() == 7) {
            basePacket = new FileMessagePacket(this.message, this.localId, this.peerId, 7);
            ((FileMessagePacket)basePacket).content = ((NormalFileMessageBody)this.message.getBody()).getFileName();
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((FileMessagePacket)basePacket).buildPacket();
        }
        else if (this.message.getMsgType() == 3) {
            basePacket = new LocationMessagePacket(this.message, this.localId, this.peerId);
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((LocationMessagePacket)basePacket).buildPacket();
        }
        else if (this.message.getMsgType() == 9) {
            basePacket = new BigExpressMessagePacket(this.message, this.localId, this.peerId);
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((BigExpressMessagePacket)basePacket).buildPacket();
        }
        else if (this.message.getMsgType() == 8) {
            basePacket = new CallMessage(this.message, this.localId, this.peerId);
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((CallMessage)basePacket).buildPacket();
        }
        else {
            if (this.message.getMsgType() != 10) {
                return 0;
            }
            basePacket = new CustomMessagePacket(this.message, this.localId, this.peerId);
            basePacket.sender = this.from;
            basePacket.filePos = this.nodeId;
            basePacket.msgTime = (int)this.message.getMsgTime();
            this.packet = ((CustomMessagePacket)basePacket).buildPacket();
        }
        // Shared tail for the types that carry no file body.
        basePacket.updateFilePos();
        return 1;
    }
    
    /**
     * Returns 2 without reading when no file follows. Otherwise it waits for the peer's reply on
     * the socket that connect opened, so connect must have succeeded first. Once streaming has
     * started it returns 1 even if an I/O error occurs, so loadContent also checks message.status
     * for FAIL.
     */
    protected int transferFile() {
        if (this.prepared == 0) {
            return 2;
        }
        // Reads at most 16 bytes of the reply, but only the first byte decides the branch.
        final byte[] buffer = new byte[16];
        try {
            this.socket.getInputStream().read(buffer);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.callback.onError(0, "无法接收到对方返回的消息!");
            return 0;
        }
        // the peer answers 100 when it is ready to receive the file
        if (buffer[0] == 100) {
            final byte[] buffer2 = new byte[4096];
            try {
                final FileInputStream in = new FileInputStream(new File(this.localFilePath));
                final OutputStream outputStream = this.socket.getOutputStream();
                final DataOutputStream out = new DataOutputStream(outputStream);
                // The total used for progress is available() on the freshly opened stream, read
                // once before the loop.
                final int available = in.available();
                long n = 0L;
                int read;
                while (-1 != (read = in.read(buffer2))) {
                    n += read;
                    out.write(buffer2, 0, read);
                    // Percent sent so far; for example, after 2048 of 8192 bytes this gives 100 *
                    // 2048 / 8192 = 25.
                    final int curProgress = (int)(100L * n / available);
                    this.message.progress = curProgress;
                    this.callback.onProgress(curProgress, "已经发送--");
                    // Flushing every 4096-byte chunk pushes data out at the pace of the progress
                    // callbacks.
                    out.flush();
                }
                outputStream.close();
                out.close();
                in.close();
                this.socket.close();
                this.message.status = EMMessage.Status.SUCCESS;
                this.callback.onSuccess(1, "");
            }
            catch (UnknownHostException ex2) {
                this.message.status = EMMessage.Status.FAIL;
                this.callback.onFailure(0, "建立客户端socket失败!");
                ex2.printStackTrace();
            }
            catch (IOException ex3) {
                this.message.status = EMMessage.Status.FAIL;
                this.callback.onFailure(0, "建立客户端socket失败!");
                ex3.printStackTrace();
            }
            // Runs after the transfer whether it succeeded or failed, growing both NetConfig
            // buffer sizes by ackNumber + 100.
            final int added = NetConfig.ackNumber + 100;
            NetConfig.maxBufferSize += added;
            NetConfig.readBufferSize += added;
            return 1;
        }
        this.callback.onError(0, "对方返回的命令错误!");
        return 0;
    }
    
    /**
     * Requires packet to be built already. For peers above 10000 it refuses to send unless
     * PacketCipher's header flag matches the current user id and its cached text matches the
     * server ip. After the header is written, a message with no file body counts as sent here,
     * while file messages wait for transferFile.
     */
    protected int connect() {
        // Byte 1 is set before packing, so it is included in the packed header and in the 16 bytes
        // saved below.
        this.packet[1] = 32;
        if (this.peerId > 10000 && (PacketCipher.headerFlag != GloableParams.m_szUserId || !GloableParams.m_szServerIp.equals(PacketCipher.cacheText))) {
            return 0;
        }
        if (PacketChecker.computeLevel(this.packet) > 6) {
            return 0;
        }
        PacketCipher.packHeaderFallback(this.packet);
        // The first 16 bytes of the packed packet are stored on the message as its head.
        final byte[] safeHash = new byte[16];
        System.arraycopy(this.packet, 0, safeHash, 0, 16);
        this.message.SaveMsgHead(safeHash);
        this.socket = new Socket();
        try {
            final InetSocketAddress inetSocketAddress = new InetSocketAddress(this.serverIp, this.serverPort);
            // Connection attempts are limited to 3000 ms; a timeout lands in the
            // SocketTimeoutException branch.
            this.socket.connect(inetSocketAddress, 3000);
            this.socket.setTcpNoDelay(true);
            this.socket.setKeepAlive(true);
            this.socket.getOutputStream().write(this.packet);
        }
        catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            this.callback.onFailure(0, "连接超时!请确认该IP的用户是否已经断线!");
            return 0;
        }
        catch (InterruptedIOException ex2) {
            ex2.printStackTrace();
            this.callback.onFailure(0, "请求超时!请确认该IP是否已经启动客户端!");
            return 0;
        }
        catch (UnknownHostException ex3) {
            ex3.printStackTrace();
            this.callback.onFailure(0, "不能连接到指定的客户端!");
            return 0;
        }
        catch (IOException ex4) {
            ex4.printStackTrace();
            this.callback.onError(0, "无法连接到指定的客户端!");
            return 0;
        }
        if (this.prepared == 0) {
            this.message.status = EMMessage.Status.SUCCESS;
            this.callback.onSuccess(1, "");
        }
        return 1;
    }
    
    /**
     * Copies the peer's address, port, node and state from its contact record. When a login token
     * exists and the record looks stale, it asks getDestIPPort to check the port, then reads the
     * record again. The fields are copied a second time so that the refreshed values win.
     */
    protected void fetchRouteInfo(final int n) {
        ContactRecord contactRecord = ContactRecord.find(this.peerId, 0);
        this.nodeId = contactRecord.nodeId;
        this.serverIp = IPUtils.longToIP(this.ipAsLong = contactRecord.ip);
        this.serverPort = contactRecord.port;
        this.state = contactRecord.state;
        // Without a login token no refresh is possible, so the first copy stands.
        if (TextUtils.isEmpty((CharSequence)NetConfig.loginToken)) {
            return;
        }
        final int n2 = (int)(new Date().getTime() / 1000);
        final int loginTime = contactRecord.updateTime;
        int prepared = 0;
        // refresh the peer's address when it is unknown or outdated
        if (loginTime == 0 || contactRecord.onlineState <= 1 || this.ipAsLong == 0L || this.serverPort == 0 || (n2 - contactRecord.activeTime > 60 && n2 - loginTime > 600)) {
            prepared = 2;
        }
        if (prepared > 0 && this.peerId > 10000 && !TextUtils.isEmpty((CharSequence)NetConfig.loginToken)) {
            new getDestIPPort(this.peerId).checkPort();
            contactRecord = ContactRecord.find(this.peerId, 0);
        }
        this.nodeId = contactRecord.nodeId;
        this.serverIp = IPUtils.longToIP(this.ipAsLong = contactRecord.ip);
        this.serverPort = contactRecord.port;
        this.state = contactRecord.state;
    }
    
    /**
     * Scans the nearby-people list and takes the first entry whose send id equals peerId. The port
     * is always the protocol default, and the address is converted with the big-endian helper,
     * unlike fetchRouteInfo. If no entry matches, the address fields keep their earlier values;
     * from is set to the local name either way.
     */
    protected void findNearPeer(final int n) {
        this.from = GloableParams.myLocName;
        for (final NearPeople people : GloableParams.NearPeoples) {
            if (this.peerId == people.getSendId()) {
                this.localId = people.getRecvId();
                this.ipAsLong = people.getSendIp();
                this.serverIp = IPUtils.longToIPBigEndian(this.ipAsLong);
                this.serverPort = NetConfig.protocolVersion;
                break;
            }
        }
    }
    
    /**
     * Hands the work to a new SendTask; the string that loadContent returns is what onLoaded
     * branches on.
     */
    public void send() {
        (this.task = new SendTask()).updateContent("asc");
    }
    
    public void setCallback(final msgCallBack callback) {
        this.callback = callback;
    }
    
    /**
     * Runs the whole send in order and reports the outcome as a string: SEND_MSG, SEND_MSG_LOCAL
     * or SEND_MSG_ERROR.
     */
    class SendTask extends BackgroundTask
    {
        @Override
        protected String loadContent() {
            // Ids and sender name are reloaded from the message because the constructor sets both
            // ids to the receiver id.
            PeerTcpSender.this.peerId = PeerTcpSender.this.message.getRecvId();
            PeerTcpSender.this.localId = PeerTcpSender.this.message.getSendId();
            PeerTcpSender.this.from = PeerTcpSender.this.message.getFrom();
            final EMMessage msg = PeerTcpSender.this.message;
            // Sets bit 0x2 of the message's send type before any network step.
            msg.nSendType |= 0x2;
            PeerTcpSender.this.lookupRoute();
            // Route lookup must come first because it sets nodeId, localId and from, which the
            // packet builder copies.
            PeerTcpSender.this.buildTransport();
            // Ids 1001 to 1004 are built but not sent over the network and are reported as local
            // success; for example, 1003 returns here.
            if (PeerTcpSender.this.peerId > 1000 && PeerTcpSender.this.peerId < 1005) {
                return "SEND_MSG_LOCAL";
            }
            if (PeerTcpSender.this.ipAsLong == 0L || PeerTcpSender.this.serverPort <= 0) {
                PeerTcpSender.this.message.status = EMMessage.Status.FAIL;
                PeerTcpSender.this.callback.onFailure(0, "不知道对方地址!");
            }
            else if (PeerTcpSender.this.state == 99) {
                PeerTcpSender.this.message.status = EMMessage.Status.FAIL;
            }
            else {
                // Runs after buildTransport because it needs prepared, and before connect so the
                // path is known when transferFile opens the file.
                PeerTcpSender.this.resolveLocalFile();
                if (PeerTcpSender.this.connect() == 0) {
                    PeerTcpSender.this.message.status = EMMessage.Status.FAIL;
                    PeerTcpSender.this.callback.onFailure(0, "发送失败!");
                }
                else if (PeerTcpSender.this.state == 98) {
                    PeerTcpSender.this.message.status = EMMessage.Status.FAIL;
                }
                else {
                    if (PeerTcpSender.this.prepared != 0) {
                        if (PeerTcpSender.this.transferFile() == 1 && PeerTcpSender.this.message.status != EMMessage.Status.FAIL) {
                            return "SEND_MSG";
                        }
                    }
                    else {
                        return "SEND_MSG";
                    }
                }
            }
            // Every failure path reaches this point and marks the stored message status with code
            // 2 for this peer.
            MessageStatusHelper.updateStatus(PeerTcpSender.this.message, PeerTcpSender.this.peerId, 2);
            return "SEND_MSG_ERROR";
        }
        
        @Override
        protected void onLoaded(final String s) {
            // The error string is tested first because "SEND_MSG_ERROR" also contains "SEND_MSG";
            // in the other order, a failed send would be reported as a success.
            super.onLoadFailed(s);
            if (s.contains("SEND_MSG_ERROR")) {
                PeerTcpSender.this.message.status = EMMessage.Status.FAIL;
            }
            else if (s.contains("RECV_MSG_ERROR")) {
                PeerTcpSender.this.message.status = EMMessage.Status.FAIL;
                PeerTcpSender.this.callback.onFailure(0, "消息接收失败!");
            }
            else if (s.contains("SEND_MSG_LOCAL") || s.contains("SEND_MSG")) {
                PeerTcpSender.this.message.status = EMMessage.Status.SUCCESS;
                PeerTcpSender.this.callback.onSuccess(1, "");
            }
            // The socket may still be open when no file followed or a step failed early; closing
            // it here ends the connection in every outcome.
            if (PeerTcpSender.this.socket != null && !PeerTcpSender.this.socket.isClosed()) {
                try {
                    PeerTcpSender.this.socket.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
