package com.valvira.panqq;

import com.valvira.panqq.main.bean.NearPeople;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NearPeoplePacketSender {
    private int peerId;
    private NearPeople peer;
    private int mode;

    public NearPeoplePacketSender(NearPeople peer, int mode) {
        this.peer = peer;
        this.mode = mode;
        this.peerId = peer.getSendId();
    }

    public void sendUdp() {
        String peerIp = peer.getIp();
        String IpTag = peerIp.substring(0, peerIp.indexOf("."));
        // addresses outside the 192.x range are also sent over TCP
        if (!"192".equals(IpTag))
            sendTcp();
        NearPeoplePacket packet = new NearPeoplePacket(peer, mode);
        try {
            byte[] data = packet.encode();
            DatagramSocket socket = new DatagramSocket(2426);
            try {
                DatagramPacket packet_temp = new DatagramPacket(data, data.length, InetAddress.getByName(peer.getIp()), NetConfig.versionCode);
                packet_temp.setData(data);
                socket.send(packet_temp);
            } finally {
                socket.close();
            }
        } catch (Exception e) {
        }
    }

    public void sendTcp() {
        NearPeoplePacket packet = new NearPeoplePacket(peer, mode);
        byte[] data = packet.encode();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(peer.getIp(), NetConfig.protocolVersion), 1000);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            OutputStream output = socket.getOutputStream();
            output.write(data);
        } catch (IOException e) {
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
