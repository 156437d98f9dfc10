package com.valvira.panqq;

/** Result passed to PacketListener.onResult. */
public class ResultMessage {
}
