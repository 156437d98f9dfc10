/*
 * Text node whose content lives in a growable StringBuffer; hashing and equality both use the
 * buffer's current string, so two nodes with the same characters are equal.
 */
package com.valvira.panqq;

import java.io.IOException;
import java.io.Writer;

public class Text extends Node {
    private StringBuffer buffer;

    public Text(String text) {
        this.buffer = new StringBuffer(text);
    }

    @Override
    protected int computeHash() {
        return this.buffer.toString().hashCode();
    }

    @Override
    public Object clone() {
        // Builds a new node from the current string, so the copy gets its own buffer and later
        // appends to either do not affect the other.
        return new Text(this.buffer.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Text)) {
            return false;
        }
        return this.buffer.toString().equals(((Text) obj).buffer.toString());
    }

    @Override
    void toString(Writer writer) throws IOException {
        writer.write(this.buffer.toString());
    }

    @Override
    void toXml(Writer writer) throws IOException {
        // Example: a 49-character string goes through Node.escape, while a 50-character one is
        // written raw inside CDATA.
        String text = this.buffer.toString();
        // short text is escaped, longer text goes into a CDATA section
        if (text.length() < 50) {
            Node.escape(writer, text);
            return;
        }
        writer.write("<![CDATA[");
        writer.write(text);
        writer.write("]]>");
    }

    public void appendData(char[] chars, int start, int length) {
        this.buffer.append(chars, start, length);
        // invalidate follows the append because computeHash depends on the buffer contents.
        invalidate();
    }

    public String getText() {
        return this.buffer.toString();
    }
}
