/*
 * Opens a TCP connection to a peer and sends it a 48-byte header. openConnection stores the peer
 * id and resolves an address, from the nearby-people list for ids under 10000 or from a server
 * lookup otherwise. It then builds the header, applies two gate checks and writes the header. The
 * resolve methods read this.sendId and fill the shared fields recvId, ip, port and ipLong.
 * Failures close the socket and return null, and most also report through listener, which must be
 * set first.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.client.getDestIPPort;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.Date;

public class PeerConnector {
    private int recvId, sendId;

    private String ip = "192.168.0.100";
    private int port = NetConfig.protocolVersion;
    public EMCallStateChangeListener listener;

    /**
     * 0 means unresolved. These fields persist between calls, so a lookup that matches nothing
     * keeps earlier values.
     */
    private long ipLong = 0;

    /**
     * recvId becomes the local UDP port. The contact record is fetched again after checkPort, and
     * that second read supplies the address.
     */
    protected void resolveFromServer(int sendId) {
        recvId = NetConfig.localUdpPort;
        ContactRecord contact = ContactRecord.find(this.sendId, 0);
        final getDestIPPort request = new getDestIPPort(this.sendId);
        request.checkPort();
        contact = ContactRecord.find(this.sendId, 0);
        ipLong = contact.ip;
        ip = IPUtils.longToIP(ipLong);
        port = contact.port;
    }

    /**
     * The first NearPeople matching this.sendId wins, and its ip is converted big-endian, unlike
     * the server path.
     */
    protected void resolveFromNearby(int sendId) {
        for (NearPeople people : GloableParams.NearPeoples) {
            if (this.sendId == people.getSendId()) {
                recvId = people.getRecvId();
                ipLong = people.getSendIp();
                ip = IPUtils.longToIPBigEndian(ipLong);
                port = NetConfig.protocolVersion;
                break;
            }
        }
    }

    public Socket openConnection(int flag, int sendId) {
        Socket socket = null;
        String msg = "发送时不能连接到指定的客户端!";
        this.sendId = sendId;
        try {
            // A fresh SocketChannel is blocking, so the timed connect below works; if opening
            // fails, socket stays null.
            SocketChannel updSocket = SocketChannel.open();
            socket = updSocket.socket();

        } catch (IOException e2) {
        }

        // request to get port

        if (PeerConnector.this.sendId < 10000) {
            resolveFromNearby(PeerConnector.this.sendId);
        } else {
            resolveFromServer(PeerConnector.this.sendId);
        }
        if (ipLong == 0 || port <= 0) {
            msg = "发送时没有得到对方ip地址!";
            listener.onError(-1, msg);
            closeQuietly(socket);
            return null;
        }
        byte[] head = new byte[48];
        final int filed_recvld = this.recvId;
        final int filed_sendId = this.sendId;
        Date d = new Date();
        final int filed_timeStamp = (int) (d.getTime() / 1000l);
        // Fields go low byte first, at the offsets HeadImageBlockHeader reads: flag 0x0102 gives
        // head[0]=0x02 and head[1]=0x01. Bytes 2-3 stay zero and bytes 16-47 are not set here.
        head[0] = (byte) (flag & 0xff);
        head[1] = (byte) ((flag >> 8) & 0xff);
        head[2] = (byte) (0 & 0xff);
        head[3] = (byte) (0 & 0xff);
        head[4] = (byte) (filed_recvld & 0xff);
        head[5] = (byte) ((filed_recvld >> 8) & 0xff);
        head[6] = (byte) ((filed_recvld >> 16) & 0xff);
        head[7] = (byte) ((filed_recvld >> 24) & 0xff);
        head[8] = (byte) (filed_sendId & 0xff);
        head[9] = (byte) ((filed_sendId >> 8) & 0xff);
        head[10] = (byte) ((filed_sendId >> 16) & 0xff);
        head[11] = (byte) ((filed_sendId >> 24) & 0xff);
        head[12] = (byte) (filed_timeStamp & 0xff);
        head[13] = (byte) ((filed_timeStamp >> 8) & 0xff);
        head[14] = (byte) ((filed_timeStamp >> 16) & 0xff);
        head[15] = (byte) ((filed_timeStamp >> 24) & 0xff);
        // Both checks return null without calling listener.
        if (GloableParams.m_szUserId != PacketCipher.headerFlag || !GloableParams.m_szServerIp.equals(PacketCipher.cacheText)) {
            closeQuietly(socket);
            return null;
        }
        if (PacketChecker.computeLevel(head) > 6) {
            closeQuietly(socket);
            return null;
        }
        // Runs before the write, so any in-place change to head is what the peer receives.
        PacketCipher.packHeaderChecked(head);
        try {
            socket.connect(new InetSocketAddress(ip, port), 10000);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            final OutputStream os = socket.getOutputStream();
            os.write(head);
            os.flush();
            return socket;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            msg = "连接超时!请确认该用户是否已经断线!";
            listener.onError(-1, msg);
            closeQuietly(socket);
            return null;
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            msg = "连接超时!请确认该用户是否已经启动客户端!";
            listener.onError(-1, msg);
            closeQuietly(socket);
            return null;
        } catch (UnknownHostException e) {
            // These fall through to the default message set at the start.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        listener.onError(-1, msg);
        closeQuietly(socket);
        return null;
    }

    /**
     * Skips null and swallows close errors so error paths never throw here.
     */
    private static void closeQuietly(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

}
