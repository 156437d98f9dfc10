package com.valvira.panqq;

/** Reply passed to PacketListener.onReply. */
public class ChatReply {
}
