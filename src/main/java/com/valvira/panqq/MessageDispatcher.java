package com.valvira.panqq;

import com.valvira.panqq.common.DefineChat;

/**
 * Dispatch happens inside the constructor, so creating an instance runs the handler at once.
 */
public class MessageDispatcher {
	private byte[] payload;
    private int command = 0x0010, flags=0, srcId = 10001, dstId = 10002;

    public MessageDispatcher(PacketHeader header, byte[] payload) {
        this.payload = payload;
        this.command = header.command;
        // flags takes the header's length field.
        this.flags = header.length;
        this.srcId = header.senderId;
        this.dstId = header.receiverId;

        // The WAN, LAN and UP forms of each command share one handler. MSGPORT codes go to
        // PacketHandlers and TCPPORT ping codes go to UdpProbeHandler.
        switch (header.command) {
            case DefineChat.EM_PING_WANMSGPORT:
            case DefineChat.EM_PING_LANMSGPORT:
            case DefineChat.EM_PING_UPMSGPORT:
            	PacketHandlers.handleTextSend(header, payload);
                break;
            case DefineChat.EM_PINGOK_WANMSGPORT:
            case DefineChat.EM_PINGOK_LANMSGPORT:
            case DefineChat.EM_PINGOK_UPMSGPORT:
            	PacketHandlers.handleTextSendReply(header, payload);
                break;
            case DefineChat.EM_HOLE_WANMSGPORT:
            case DefineChat.EM_HOLE_LANMSGPORT:
            case DefineChat.EM_HOLE_UPMSGPORT:
            	PacketHandlers.handleRequest(header, payload);
                break;
            case DefineChat.EM_HOLEOK_WANMSGPORT:
            case DefineChat.EM_HOLEOK_LANMSGPORT:
            case DefineChat.EM_HOLEOK_UPMSGPORT:
            	PacketHandlers.handleReply(header, payload);
                break;
            case DefineChat.EM_PING_WANTCPPORT:
            case DefineChat.EM_PING_LANTCPPORT:
            case DefineChat.EM_PING_UPTCPPORT:
            	UdpProbeHandler.handleMediaSend(header, payload);
                break;
            case DefineChat.EM_PINGOK_WANTCPPORT:
            case DefineChat.EM_PINGOK_LANTCPPORT:
            case DefineChat.EM_PINGOK_UPTCPPORT:
            	UdpProbeHandler.handleMediaSendReply(header, payload);
                break;
            // Any other command code is dropped without reply or error.
            default:
                break;
        }
    }
}
