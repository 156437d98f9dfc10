package com.valvira.panqq;

/** Event passed to PacketListener.onEvent. */
public class EventMessage {
}
