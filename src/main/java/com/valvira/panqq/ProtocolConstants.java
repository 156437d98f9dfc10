package com.valvira.panqq;

public interface ProtocolConstants {
    MessageCallback defaultProtocol = new DefaultProtocol();

    int protocolCode = initProtocolCode();

    static int initProtocolCode() {
        int temp = 71;
        return temp;
    }

    @Override
    String toString();
}
