package com.valvira.panqq;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.IPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class PacketHandlers {

    public static int handleHoleDone(PacketHeader hd, byte[] body) {
        return 1;
    }

    public static int handleHoleFor(PacketHeader hd, byte[] body) {
        return 1;
    }

    public static int handleLinkFor(PacketHeader hd, byte[] body) {
        return 1;
    }

    public static int forwardToPeer(int peermain, int type) {

        int founduser = 0;
        ContactRecord fUser = null;

        for (ContactRecord remoteUser : GloableParams.ConnectList) {

            if (remoteUser.userId == peermain && remoteUser.userFace == 0) {
                fUser = remoteUser;
                founduser = 1;
            }
        }
        if (founduser != 1) {
            return 0;
        }

        long destip = fUser.ip;
        int destport = fUser.port;


        if (type == 4691) {
            destip = fUser.secondIp;
            destport = fUser.secondPort;

        } else if (type == 4693) {
            destip = fUser.thirdIp;
            destport = fUser.thirdPort;
        }

        byte[] retbind = (new PacketInfo(type, peermain)).toBytes();

        sendPacketTo(retbind, destip, destport);

        return 1;
    }

    public static int handleRelayRequest(PacketHeader hd, byte[] body) {

        PacketInfo info = new PacketInfo(body);

        int head = info.commandType;
        int packetface = info.mainFlag;

        if (4691 == head
                && info.recvBytesCount != info.timestampLong) {
            for (ContactRecord remoteUser : GloableParams.ConnectList) {

                if (remoteUser.userId == packetface && remoteUser.userFace == 0) {
                    remoteUser.thirdIp = info.timestampLong;
                    remoteUser.thirdPort = info.itemCount;
                    break;
                }
            }

        }
        for (ContactRecord remoteUser : GloableParams.ConnectList) {

            // 用户主号相等认为用户相等
            if (remoteUser.userId != packetface) {
                continue;
            }
            int userFace = remoteUser.userFace;
        }

        long testIp = info.sendBytesCount;
        int testPort = info.unreadCountValue;
        int responseCommand = 0;

        if (head == 4689) {
            testIp = info.sendBytesCount;
            testPort = info.unreadCountValue;
            responseCommand = 4690;

        } else if (head == 4691) {
            testIp = info.recvBytesCount;
            testPort = info.onlineCountValue;
            responseCommand = 4692;
        } else if (head == 4693) {
            testIp = info.lostBytesCount;
            testPort = info.msgCountValue;
            responseCommand = 4694;
        }

        byte[] resTestPack = (new PacketInfo(responseCommand, packetface)).toBytes();

        sendPacketTo(resTestPack, testIp, testPort);

        return 1;
    }

    public static int handleConnectRequest(PacketHeader hd, byte[] body) {

        PacketInfo info = new PacketInfo(body);

        int head = info.commandType;
        int packetface = info.mainFlag;

        int founduser = 0;
        ContactRecord fUser = null;

        for (ContactRecord remoteUser : GloableParams.ConnectList) {

            // 用户主号相等认为用户相等
            if (remoteUser.userId == packetface && remoteUser.userFace == 0) {
                founduser = 1;
                fUser = remoteUser;
            } else {
                continue;
            }

            // 更新连接列表
            remoteUser.ip = info.sendBytesCount;
            remoteUser.port = info.unreadCountValue;
            remoteUser.thirdIp = info.lostBytesCount;
            remoteUser.thirdPort = info.msgCountValue;
            remoteUser.secondIp = info.recvBytesCount;
            remoteUser.secondPort = info.onlineCountValue;
        }

        if (founduser != 1) {
            fUser = new ContactRecord();
            fUser.userId = packetface;
            fUser.userFace = 0;
            fUser.keepAliveFlag = 0;// 是否激活长连接守护

            fUser.socket = null;
            fUser.ip = info.sendBytesCount;
            fUser.port = info.unreadCountValue;
            fUser.thirdIp = info.lostBytesCount;
            fUser.thirdPort = info.msgCountValue;
            fUser.secondIp = info.recvBytesCount;
            fUser.secondPort = info.onlineCountValue;
            GloableParams.ConnectList.add(fUser);
        }

        int responseCommand = 4658;

        if (head == 4657) {
            forwardToPeer(packetface, 4689);
            responseCommand = 4658;

        } else if (head == 4659) {
            forwardToPeer(packetface, 4691);
            responseCommand = 4660;
        } else if (head == 4661) {
            forwardToPeer(packetface, 4693);
            responseCommand = 4662;
        }

        byte[] sndpacket = (new PacketInfo(responseCommand, packetface)).toBytes();

        sendToServer(sndpacket);

        return 1;
    }

    public static int handleRelayReply(PacketHeader hd, byte[] body) {

        PacketInfo info = new PacketInfo(body);

        int head = info.commandType;
        int packetface = info.mainFlag;

        if (4692 == head) {
            if (0 != info.timestampLong) {

                NetConfig.lostBytes = info.timestampLong;
                NetConfig.msgCount = info.itemCount;
            }
        }
        for (ContactRecord remoteUser : GloableParams.ConnectList) {

            // 用户主号相等认为用户相等
            if (remoteUser.userId != packetface) {
                continue;
            }
            int userFace = remoteUser.userFace;
        }

        return 1;
    }

    public static int handleConnectInfo(PacketHeader hd, byte[] body) {

        PacketInfo info = new PacketInfo(body);

        int packetface = info.mainFlag;

        int founduser = 0;

        for (ContactRecord remoteUser : GloableParams.ConnectList) {

            // 用户主号相等认为用户相等
            if (remoteUser.userId == packetface && remoteUser.userFace == 0) {
                founduser = 1;
            } else {
                continue;
            }

            // 更新连接列表
            remoteUser.ip = info.sendBytesCount;
            remoteUser.port = info.unreadCountValue;
            remoteUser.thirdIp = info.lostBytesCount;
            remoteUser.thirdPort = info.msgCountValue;
            remoteUser.secondIp = info.recvBytesCount;
            remoteUser.secondPort = info.onlineCountValue;

            return 1;

        }

        if (founduser != 1) {
            ContactRecord fUser = new ContactRecord();
            fUser.userId = packetface;
            fUser.userFace = 0;
            fUser.keepAliveFlag = 0;// 是否激活长连接守护

            fUser.socket = null;
            fUser.ip = info.sendBytesCount;
            fUser.port = info.unreadCountValue;
            fUser.thirdIp = info.lostBytesCount;
            fUser.thirdPort = info.msgCountValue;
            fUser.secondIp = info.recvBytesCount;
            fUser.secondPort = info.onlineCountValue;

            GloableParams.ConnectList.add(fUser);


            return 0;

        }

        return 0;

    }

    public static int sendPacketTo(byte[] senddata, long socketip, int socketport) {

        String destip = IPUtils.longToIP(socketip);
        int port = socketport;

        Socket socket = null;
        OutputStream outStream = null;

        try {
            socket = new Socket();
            SocketAddress addrapi = new InetSocketAddress(destip, port);
            socket.connect(addrapi, 5 * 1000);
            socket.setTcpNoDelay(true);

            outStream = socket.getOutputStream();
            outStream.write(senddata);
            outStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        byte[] bRecv = new byte[256];

        try {
            InputStream inputStream = socket.getInputStream();
            inputStream.read(bRecv);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        int recvScs = bRecv[0];

        return 1;
    }

    public static int sendToServer(byte[] senddata) {

        String destip = NetConfig.loginToken;
        short serverPort = NetConfig.serverPortD;
        int port = serverPort;

        Socket socket = null;
        OutputStream outStream = null;

        try {
            socket = new Socket();
            SocketAddress addrapi = new InetSocketAddress(destip, port);
            socket.connect(addrapi, 4 * 1000);
            socket.setTcpNoDelay(true);

            outStream = socket.getOutputStream();
            outStream.write(senddata);
            outStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        byte[] bRecv = new byte[256];

        try {
            InputStream inputStream = socket.getInputStream();
            inputStream.read(bRecv);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        int recvScs = bRecv[0];

        return 1;
    }

}
