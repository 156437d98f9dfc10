package com.valvira.panqq;

/** Entry registered with a ProtocolListener. */
public interface ChannelCallback {
}
