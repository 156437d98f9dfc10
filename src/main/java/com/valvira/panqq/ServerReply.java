package com.valvira.panqq;

/** Status passed to PacketListener.onStatus. */
public class ServerReply {
}
