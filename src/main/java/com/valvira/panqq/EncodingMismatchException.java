/*
 * Parse error for a declared encoding that differs from the expected one, keeping the declared
 * name readable through getEncoding.
 */
package com.valvira.panqq;

import com.hp.hpl.sparta.ParseException;

public class EncodingMismatchException extends ParseException {
    private String encoding;

    EncodingMismatchException(String source, String encoding, String expected) {
        // encoding must be non-empty, because its last character is read here.
        super(source, 0, encoding.charAt(encoding.length() - 1), encoding, new StringBuffer().append("encoding '").append(encoding).append("' declared instead of of ").append(expected).append(" as expected").toString());
        this.encoding = encoding;
    }

    String getEncoding() {
        return this.encoding;
    }
}
