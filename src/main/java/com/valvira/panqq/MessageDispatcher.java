package com.valvira.panqq;

public class MessageDispatcher {
	private byte[] payload;
    private int command = 0x0010, flags=0, srcId = 10001, dstId = 10002;

    public MessageDispatcher(PacketHeader header, byte[] payload) {
        this.payload = payload;
        this.command = header.command;
        this.flags = header.length;
        this.srcId = header.senderId;
        this.dstId = header.receiverId;

        switch (header.command) {
            case 4673:
            case 4675:
            case 4677:
            	PacketHandlers.handleTextSend(header, payload);
                break;
            case 4674:
            case 4676:
            case 4678:
            	PacketHandlers.handleTextSendReply(header, payload);
                break;
            case 4679:
            case 4705:
            case 4709:
            	PacketHandlers.handleRequest(header, payload);
                break;
            case 4680:
            case 4706:
            case 4710:
            	PacketHandlers.handleReply(header, payload);
                break;
            case 4689:
            case 4691:
            case 4693:
            	UdpProbeHandler.handleMediaSend(header, payload);
                break;
            case 4690:
            case 4692:
            case 4694:
            	UdpProbeHandler.handleMediaSendReply(header, payload);
                break;
            default:
                break;
        }
    }
}
