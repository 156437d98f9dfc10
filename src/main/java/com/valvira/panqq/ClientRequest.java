package com.valvira.panqq;

/** Request passed to PacketListener.onRequest. */
public class ClientRequest {
}
