package com.valvira.panqq;

/** Decoder types handed out by a DecoderFactory such as MessageFactory. */
public class Codec {

	public interface DecoderFactory {
		Decoder createDecoder();
	}

	public interface Decoder {
	}

	public static class DefaultDecoder implements Decoder {
	}
}
