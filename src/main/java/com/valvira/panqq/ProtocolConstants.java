package com.valvira.panqq;

public interface ProtocolConstants {
    MessageCallback defaultProtocol = new DefaultProtocol();

    int protocolCode = initProtocolCode();

    static int initProtocolCode() {
        return 71;
    }

    @Override
    String toString();
}
