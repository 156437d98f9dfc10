package com.valvira.panqq;

import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP twin of PacketHandlers: the message-port probes 0x1221-0x1226 (server to us) and 0x1241-0x1246 (peer to
 * peer) that NatPacketDispatcher hands over; probes go out from the client's UDP port.
 */
public class UdpProbeHandler {

    /** EM_PINGFOR_WAN/LAN/UPMSGPORT: probe the peer's UDP address, then tell the server (EM_PINGDONE_*). */
    public static int handlePingFor(PacketHeader hd, byte[] body) {
        PacketInfo info = new PacketInfo(body);
        int head = info.commandType;
        int packetface = info.mainFlag;
        updatePeer(info);

        if (head == 4641) {
            sendPacketTo(new PacketInfo(4673, packetface).toBytes(), info.sendBytesCount, info.unreadCountValue);
        } else if (head == 4643) {
            sendPacketTo(new PacketInfo(4675, packetface).toBytes(), info.recvBytesCount, info.onlineCountValue);
        } else if (head == 4645) {
            sendPacketTo(new PacketInfo(4677, packetface).toBytes(), info.lostBytesCount, info.msgCountValue);
        }
        new PacketSender(new PacketInfo(head + 1, packetface).toBytes()).send();
        return 1;
    }

    /** EM_PINGDONE_WAN/LAN/UPMSGPORT: the peer's UDP address as the server sees it. */
    public static int handlePingDone(PacketHeader hd, byte[] body) {
        updatePeer(new PacketInfo(body));
        return 1;
    }

    /** EM_PING_WAN/LAN/UPMSGPORT from a peer: answer EM_PINGOK_* to the address the probe names. */
    public static int handlePeerPing(PacketHeader hd, byte[] body) {
        PacketInfo info = new PacketInfo(body);
        int head = info.commandType;
        long testIp = info.sendBytesCount;
        int testPort = info.unreadCountValue;
        if (head == 4675) {
            testIp = info.recvBytesCount;
            testPort = info.onlineCountValue;
        } else if (head == 4677) {
            testIp = info.lostBytesCount;
            testPort = info.msgCountValue;
        }
        sendPacketTo(new PacketInfo(head + 1, info.mainFlag).toBytes(), testIp, testPort);
        return 1;
    }

    /** EM_PINGOK_WAN/LAN/UPMSGPORT: our probe got through. */
    public static int handlePingOk(PacketHeader hd, byte[] body) {
        PacketInfo info = new PacketInfo(body);
        if (info.commandType == 4676 && info.timestampLong != 0) {
            NetConfig.lostBytes = info.timestampLong;
            NetConfig.msgCount = info.itemCount;
        }
        return 1;
    }

    private static void updatePeer(PacketInfo info) {
        ContactRecord peer = ContactRecord.find(info.mainFlag, 0);
        peer.ip = info.sendBytesCount;
        peer.udpPort = info.unreadCountValue;
    }

    public static int sendPacketTo(byte[] data, long ip, int port) {
        DatagramSocket socket = NetConfig.datagramSocket;
        boolean ownSocket = socket == null;
        try {
            if (ownSocket)
                socket = new DatagramSocket();
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(IPUtils.longToIP(ip)), port));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (ownSocket && socket != null)
                socket.close();
        }
        return 1;
    }
}
