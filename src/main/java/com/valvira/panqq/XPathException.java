package com.valvira.panqq;

import java.io.IOException;

/** Invalid XPath expression. */
public class XPathException extends Exception {

	XPathException(XPath xpath, String where, SimpleStreamTokenizer tok, String expected) {
		super(xpath + " " + where + " got " + tok + " instead of expected " + expected);
	}

	XPathException(XPath xpath, IOException cause) {
		super(xpath + " " + cause, cause);
	}
}
