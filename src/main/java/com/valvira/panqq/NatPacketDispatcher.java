package com.valvira.panqq;

public class NatPacketDispatcher {
    private byte[] data = null;
    private int command = 0x0010;
    private int sourceId = 10001;
    private int targetId = 10002;
    private int extra = 0;
   
	public NatPacketDispatcher(PacketHeader header,byte[] data) {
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
			case 0x1280:
				PacketHandlers.handleLinkFor(header, data);break;
			case 0x1221:
			case 0x1223:
			case 0x1225:
				UdpProbeHandler.handlePingFor(header, data);break;
			case 0x1222:
			case 0x1224:
			case 0x1226:
				UdpProbeHandler.handlePingDone(header, data);break;
			case 0x1231:
			case 0x1233:
			case 0x1235:
				PacketHandlers.handleConnectRequest(header, data);break;
			case 0x1232:
			case 0x1234:
			case 0x1236:
				PacketHandlers.handleConnectInfo(header, data);break;
			case 0x1237:
				PacketHandlers.handleHoleFor(header, data);
				PacketSender.sendPacket(header, data);
				break;
			case 0x1238:
				PacketHandlers.handleHoleDone(header, data);break;
			case 0x1241:
			case 0x1243:
			case 0x1245:
				UdpProbeHandler.handlePeerPing(header, data);break;
			case 0x1242:
			case 0x1244:
			case 0x1246:
				UdpProbeHandler.handlePingOk(header, data);break;
			case 0x1251:
			case 0x1253:
			case 0x1255:
				PacketHandlers.handleRelayRequest(header, data);break;
			case 0x1252:
			case 0x1254:
			case 0x1256:
				PacketHandlers.handleRelayReply(header, data);break;
			default:break;
		}
	}
	
}
