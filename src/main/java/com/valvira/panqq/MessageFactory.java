package com.valvira.panqq;

class MessageFactory implements Codec.DecoderFactory {

    @Override
    public Codec.Decoder createDecoder() {
        return new Codec.DefaultDecoder();
    }

}
