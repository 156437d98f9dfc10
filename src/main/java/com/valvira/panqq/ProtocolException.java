package com.valvira.panqq;

import java.io.IOException;

/** Invalid XPath expression (Sparta's XPathException). */
public class ProtocolException extends Exception {

	ProtocolException(XPathExpression xpath, String where, TextTokenizer tok, String expected) {
		super(xpath + " " + where + " got " + tok + " instead of expected " + expected);
	}

	ProtocolException(XPathExpression xpath, IOException cause) {
		super(xpath + " " + cause, cause);
	}
}
