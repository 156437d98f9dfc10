/*
 * Sends one 48-byte header to one peer over a short-lived TCP connection. start() creates a
 * SendTask and passes it to updateContent. The task's loadContent first resolves the peer's
 * address, port and receiver id into the outer object's fields, then builds the header from those
 * fields, and only then connects and writes it. Command ids from 1005 to 10000 are looked up in
 * the nearby-people list, and higher ids through a contact record. onLoaded closes whatever socket
 * connectAndSend left open.
 */
package com.valvira.panqq;

import android.text.TextUtils;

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
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
发送消息后，负责将消息发送到服务端
 */
public class ChatMsgSender {
    private int appId;
    private int cmdId;
    /**
     * Host string handed to InetSocketAddress; the resolve methods replace it with the peer's
     * address converted from sendIp.
     */
    private String serverIp = "192.168.0.100";
    /**
     * Defaults to NetConfig.protocolVersion, which resolveNearby also uses as the port;
     * resolveRemote takes the contact's own port instead.
     */
    private int serverPort = NetConfig.protocolVersion;
    /**
     * Peer address as a number; 0 means no peer was resolved, and loadContent then reports
     * SEND_MSG_ERROR without connecting.
     */
    private long sendIp = 0L;
    private int pendingCount = 0;
    /**
     * Filled by buildHeader and written as it is by connectAndSend, so buildHeader must run first.
     */
    private byte[] packetBuf = null;
    /**
     * Opened by connectAndSend and left open after the write; onLoaded is where it gets closed.
     */
    private Socket socket = null;
    private SendTask sendTask;
    /**
     * Receiver id placed into the header; set by whichever resolve method ran, and left at its
     * previous value if neither matched.
     */
    private int recvId;

    public ChatMsgSender(int appId, int cmdId) {
        this.appId = appId;
        this.cmdId = cmdId;
    }

    public void start() {
        sendTask = new SendTask();
        sendTask.updateContent("asc");
    }

    class SendTask extends BackgroundTask
    {
        SendTask() {
        }

        @Override
        protected String loadContent()
        {
            resolveTarget();
            buildHeader();

            // Ids 1001 to 1004 stop here with SEND_MSG_LOCAL, after the header was built but
            // before any address check, so they never open a socket.
            if ((ChatMsgSender.this.cmdId > 1000) && (ChatMsgSender.this.cmdId < 1005))
            {
                return "SEND_MSG_LOCAL";
            }
            // Ids up to 1000 skip resolution, so sendIp keeps its last value (0 on a fresh sender)
            // and the send is refused here; a nearby id with no match in the list ends here the
            // same way.
            if ((ChatMsgSender.this.sendIp == 0L) || (ChatMsgSender.this.serverPort <= 0))
            {
                return "SEND_MSG_ERROR";
            }
            // connectAndSend returns 1 only after the whole buffer was written, and 0 on any I/O
            // failure.
            if (connectAndSend() != 0)
            {
                int sendResult = ChatMsgSender.this.pendingCount;
                return "SEND_MSG";
            }
            return "SEND_MSG_ERROR";
        }

        @Override
        protected void onLoaded(String result)
        {
            super.onLoadFailed(result);
            // Closes the connection whatever the result string, since connectAndSend keeps it open
            // after writing; a null socket means no connection was attempted.
            if ((ChatMsgSender.this.socket != null) && (!ChatMsgSender.this.socket.isClosed())) {
                try
                {
                    ChatMsgSender.this.socket.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        protected int resolveTarget()
        {
            // Ids below 1005 need no lookup; 1005 to 10000 go to the nearby list and anything
            // above to the contact record. The return value is always 1 and loadContent ignores
            // it.
            if (ChatMsgSender.this.cmdId >= 1005)
            {
                if (ChatMsgSender.this.cmdId <= 10000) {
                    resolveNearby(ChatMsgSender.this.cmdId);
                }
                else
                {
                    resolveRemote(ChatMsgSender.this.cmdId);
                }
            }
            return 1;
        }

        protected int buildHeader()
        {
            // A fresh zeroed 48-byte buffer on each call; bytes 16 to 31 and 42 to 47 stay zero.
            // All multi-byte values are written little-endian.
            ChatMsgSender.this.packetBuf = new byte[48];
            int recvId = ChatMsgSender.this.recvId;
            int cmdId = ChatMsgSender.this.cmdId;
            // Unix time in seconds, truncated to 32 bits.
            int timestamp = (int)(new Date().getTime() / 1000L);
            // Low 16 bits of appId, e.g. 0x1234 gives 0x34 then 0x12.
            ChatMsgSender.this.packetBuf[0] = ((byte)(ChatMsgSender.this.appId & 0xFF));
            ChatMsgSender.this.packetBuf[1] = ((byte)(ChatMsgSender.this.appId >> 8 & 0xFF));
            ChatMsgSender.this.packetBuf[2] = 16;
            ChatMsgSender.this.packetBuf[3] = 0;
            // Each byte is also kept in a local so the same receiver and command ids can be
            // repeated at offsets 32 to 39; for cmdId 10005 (0x2715) bytes 8 to 11 are 0x15, 0x27,
            // 0, 0.
            byte recvByte0 = ChatMsgSender.this.packetBuf[4] = (byte)(recvId & 0xFF);
            byte recvByte1 = ChatMsgSender.this.packetBuf[5] = (byte)(recvId >> 8 & 0xFF);
            byte recvByte2 = ChatMsgSender.this.packetBuf[6] = (byte)(recvId >> 16 & 0xFF);
            byte recvByte3 = ChatMsgSender.this.packetBuf[7] = (byte)(recvId >> 24 & 0xFF);
            byte cmdByte0 = ChatMsgSender.this.packetBuf[8] = (byte)(cmdId & 0xFF);
            byte cmdByte1 = ChatMsgSender.this.packetBuf[9] = (byte)(cmdId >> 8 & 0xFF);
            byte cmdByte2 = ChatMsgSender.this.packetBuf[10] = (byte)(cmdId >> 16 & 0xFF);
            byte cmdByte3 = ChatMsgSender.this.packetBuf[11] = (byte)(cmdId >> 24 & 0xFF);
            ChatMsgSender.this.packetBuf[12] = (byte)(timestamp & 0xFF);
            ChatMsgSender.this.packetBuf[13] = (byte)(timestamp >> 8 & 0xFF);
            ChatMsgSender.this.packetBuf[14] = (byte)(timestamp >> 16 & 0xFF);
            ChatMsgSender.this.packetBuf[15] = (byte)(timestamp >> 24 & 0xFF);
            ChatMsgSender.this.packetBuf[32] = recvByte0;
            ChatMsgSender.this.packetBuf[33] = recvByte1;
            ChatMsgSender.this.packetBuf[34] = recvByte2;
            ChatMsgSender.this.packetBuf[35] = recvByte3;
            ChatMsgSender.this.packetBuf[36] = cmdByte0;
            ChatMsgSender.this.packetBuf[37] = cmdByte1;
            ChatMsgSender.this.packetBuf[38] = cmdByte2;
            ChatMsgSender.this.packetBuf[39] = cmdByte3;
            // The low 16 bits of appId are repeated at 40 and 41, and this copy keeps its high
            // byte, unlike byte 1.
            ChatMsgSender.this.packetBuf[40] = (byte)(ChatMsgSender.this.appId & 0xFF);
            ChatMsgSender.this.packetBuf[41] = (byte)(ChatMsgSender.this.appId >> 8 & 0xFF);
            return 1;
        }

        protected int connectAndSend()
        {
            // Byte 1 becomes 32 just before sending, overwriting the appId high byte that
            // buildHeader put there.
            ChatMsgSender.this.packetBuf[1] = ((byte)32);
            ChatMsgSender.this.socket = new Socket();
            // The catch clauses run from subclass to superclass (SocketTimeoutException extends
            // InterruptedIOException, which extends IOException); putting a superclass first would
            // make the later clauses unreachable and fail to compile.
            try
            {
                InetSocketAddress address = new InetSocketAddress(ChatMsgSender.this.serverIp, ChatMsgSender.this.serverPort);
                // The connection attempt is bounded by 3000 ms; a timeout lands in the
                // SocketTimeoutException branch and yields 0.
                ChatMsgSender.this.socket.connect(address, 3000);
                // No-delay, so the small header is sent at once rather than held back for
                // coalescing.
                ChatMsgSender.this.socket.setTcpNoDelay(true);
                ChatMsgSender.this.socket.setKeepAlive(true);
                OutputStream out = ChatMsgSender.this.socket.getOutputStream();
                out.write(ChatMsgSender.this.packetBuf);
                return 1;
            }
            catch (SocketTimeoutException e)
            {
                e.printStackTrace();
                return 0;
            }
            catch (InterruptedIOException e)
            {
                e.printStackTrace();
                return 0;
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
                return 0;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return 0;
        }

        protected void resolveRemote(int id)
        {
            // recvId is set to the local UDP port before the token check, so it changes even when
            // the method returns early.
            ChatMsgSender.this.recvId = NetConfig.localUdpPort;
            // Without a login token sendIp is cleared to 0, which makes loadContent refuse to
            // connect.
            if (TextUtils.isEmpty(NetConfig.loginToken)) {
                ChatMsgSender.this.sendIp = 0L;
                return;
            }
            int peerId = (int)new Date().getTime() / 1000;
            ContactRecord member = ContactRecord.find(ChatMsgSender.this.cmdId, 0);
            // This branch always runs here, since resolveRemote is only reached for ids above
            // 10000 and the empty-token case already returned; the record is read again after
            // checkPort so the address and port below come from it as it stands afterwards.
            if (ChatMsgSender.this.cmdId > 10000)
            {
                if (!TextUtils.isEmpty(NetConfig.loginToken))
                {
                    new getDestIPPort(ChatMsgSender.this.cmdId).checkPort();
                    member = ContactRecord.find(ChatMsgSender.this.cmdId, 0);
                }
            }
            ChatMsgSender.this.sendIp = member.ip;
            // Unlike resolveNearby, which uses longToIPBigEndian, the contact's address goes
            // through longToIP.
            ChatMsgSender.this.serverIp = IPUtils.longToIP(ChatMsgSender.this.sendIp);
            ChatMsgSender.this.serverPort = member.port;
        }

        protected void resolveNearby(int id)
        {
            List<NearPeople> nearPeoples = GloableParams.NearPeoples;
            // A null or empty list, or no entry whose send id equals cmdId, leaves the target
            // fields unchanged.
            if ((nearPeoples != null) && (nearPeoples.size() > 0))
            {
                Iterator iterator = GloableParams.NearPeoples.iterator();
                while (true)
                {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    NearPeople people = (NearPeople)iterator.next();
                    // The first match wins; the loop breaks, so later entries with the same id are
                    // ignored.
                    if (ChatMsgSender.this.cmdId == people.getSendId())
                    {
                        ChatMsgSender.this.recvId = people.getRecvId();
                        ChatMsgSender.this.sendIp = people.getSendIp();
                        ChatMsgSender.this.serverIp = IPUtils.longToIPBigEndian(ChatMsgSender.this.sendIp);
                        ChatMsgSender.this.serverPort = NetConfig.protocolVersion;
                        break;
                    }
                }
            }
        }
    }
}
