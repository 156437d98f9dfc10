/*
 * Routes one NAT-traversal control packet to its handler by header command, entirely inside the
 * constructor. The MSGPORT ping, ping-done, peer-ping and ping-ok commands go to UdpProbeHandler.
 * The TCPPORT counterparts and the link and hole commands go to PacketHandlers. Unknown commands
 * are ignored.
 */
package com.valvira.panqq;

import com.valvira.panqq.common.DefineChat;

public class NatPacketDispatcher {
    /**
     * These defaults are overwritten from the header in the constructor, and routing uses the
     * constructor arguments, not these fields.
     */
    private byte[] data = null;
    private int command = 0x0010;
    private int sourceId = 10001;
    private int targetId = 10002;
    private int extra = 0;
   
	public NatPacketDispatcher(PacketHeader header,byte[] data) {
		// A second byte of 0x13 is rewritten to 0x12 and the command lowered by 256, so both
		// variants hit the same case; this changes the caller's header and array that the handlers
		// then receive.
		if(data[1]==0x13){
			data[1]=0x12;
			header.command = header.command - 256;
		}
		
		this.data = data;
		this.command = header.command;
		this.extra = header.length;
		this.sourceId = header.senderId;
		this.targetId = header.receiverId;
		
		switch (this.command){
			case DefineChat.EM_LINKFOR_WANTCPPORT:
				PacketHandlers.handleLinkFor(header, data);break;
			case DefineChat.EM_PINGFOR_WANMSGPORT:
			case DefineChat.EM_PINGFOR_LANMSGPORT:
			case DefineChat.EM_PINGFOR_UPMSGPORT:
				UdpProbeHandler.handlePingFor(header, data);break;
			case DefineChat.EM_PINGDONE_WANMSGPORT:
			case DefineChat.EM_PINGDONE_LANMSGPORT:
			case DefineChat.EM_PINGDONE_UPMSGPORT:
				UdpProbeHandler.handlePingDone(header, data);break;
			case DefineChat.EM_PINGFOR_WANTCPPORT:
			case DefineChat.EM_PINGFOR_LANTCPPORT:
			case DefineChat.EM_PINGFOR_UPTCPPORT:
				PacketHandlers.handleConnectRequest(header, data);break;
			case DefineChat.EM_PINGDONE_WANTCPPORT:
			case DefineChat.EM_PINGDONE_LANTCPPORT:
			case DefineChat.EM_PINGDONE_UPTCPPORT:
				PacketHandlers.handleConnectInfo(header, data);break;
			// Hole requests are handled locally and then passed on through PacketSender.sendPacket
			// with the same header and data.
			case DefineChat.EM_HOLEFOR_WANTCPPORT:
				PacketHandlers.handleHoleFor(header, data);
				PacketSender.sendPacket(header, data);
				break;
			case DefineChat.EM_HOLEDONE_WANTCPPORT:
				PacketHandlers.handleHoleDone(header, data);break;
			case DefineChat.EM_PING_WANMSGPORT:
			case DefineChat.EM_PING_LANMSGPORT:
			case DefineChat.EM_PING_UPMSGPORT:
				UdpProbeHandler.handlePeerPing(header, data);break;
			case DefineChat.EM_PINGOK_WANMSGPORT:
			case DefineChat.EM_PINGOK_LANMSGPORT:
			case DefineChat.EM_PINGOK_UPMSGPORT:
				UdpProbeHandler.handlePingOk(header, data);break;
			case DefineChat.EM_PING_WANTCPPORT:
			case DefineChat.EM_PING_LANTCPPORT:
			case DefineChat.EM_PING_UPTCPPORT:
				PacketHandlers.handleRelayRequest(header, data);break;
			case DefineChat.EM_PINGOK_WANTCPPORT:
			case DefineChat.EM_PINGOK_LANTCPPORT:
			case DefineChat.EM_PINGOK_UPTCPPORT:
				PacketHandlers.handleRelayReply(header, data);break;
			default:break;
		}
	}
	
}
