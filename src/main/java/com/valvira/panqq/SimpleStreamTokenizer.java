package com.valvira.panqq;

import java.io.IOException;
import java.io.Reader;

public class SimpleStreamTokenizer {
    private final StringBuffer tokenBuffer = new StringBuffer();
    private final int[] charTypes = new int[256];
    public int numberValue = Integer.MIN_VALUE;
    private boolean pushedBack = false;
    private char quoteChar = '\u0000';
    private final Reader reader;
    public String stringValue = "";
    public int tokenType = Integer.MIN_VALUE;
    private int lastTokenType;

    public SimpleStreamTokenizer(Reader reader) throws IOException {
        this.reader = reader;
        for (int i = 0; i < (char) this.charTypes.length; i++) {
            if ('A' <= i && i <= 'Z' || 'a' <= i && i <= 'z' || i == '-') {
                this.charTypes[i] = -3;
            } else if ('0' <= i && i <= '9') {
                this.charTypes[i] = -2;
            } else if (i >= 0 && i <= 32) {
                this.charTypes[i] = -5;
            } else {
                this.charTypes[i] = i;
            }
        }
        this.nextToken();
    }

    public int nextToken() throws IOException {
        if (this.pushedBack) {
            this.pushedBack = false;
            return this.tokenType;
        }
        this.tokenType = this.lastTokenType;
        boolean token;
        do {
            boolean hasSpace = false;
            int current;
            int type;
            char quote;
            boolean space;
            // skip whitespace outside of quotes
            do {
                current = reader.read();
                if (current == -1) {
                    if (this.quoteChar != '\u0000') {
                        throw new IOException("Unterminated quote");
                    }
                    type = -1;
                } else {
                    type = current < this.charTypes.length ? this.charTypes[current] : current;
                }
                quote = this.quoteChar;
                space = quote == '\u0000' && type == -5;
                hasSpace = hasSpace || space;
            } while (space);
            if (type == 39 || type == 34) {
                if (quote == '\u0000') {
                    this.quoteChar = (char) type;
                } else if (quote == type) {
                    this.quoteChar = '\u0000';
                }
            }
            if (this.quoteChar != '\u0000') {
                type = this.quoteChar;
            }
            token = hasSpace || !((this.tokenType < -1 || this.tokenType == 39 || this.tokenType == 34) && this.tokenType == type);
            if (token) {
                switch (this.tokenType) {
                    case -3:
                        this.stringValue = this.tokenBuffer.toString();
                        this.tokenBuffer.setLength(0);
                        break;
                    case -2:
                        this.numberValue = Integer.parseInt(this.tokenBuffer.toString());
                        this.tokenBuffer.setLength(0);
                        break;
                    case 34:
                    case 39:
                        this.stringValue = this.tokenBuffer.toString().substring(1, this.tokenBuffer.length() - 1);
                        this.tokenBuffer.setLength(0);
                        break;
                    default:
                        break;
                }
                if (type != -5) {
                    this.lastTokenType = type == -6 ? current : type;
                }
            }
            if (type == -3 || type == -2 || type == 34 || type == 39) {
                this.tokenBuffer.append((char) current);
            }
        } while (!token);
        return this.tokenType;
    }

    public void ordinaryChar(char c) {
        this.charTypes[c] = c;
    }

    public void pushBack() {
        this.pushedBack = true;
    }

    public void wordChars(char c1, char c2) {
        for (char i = c1; i <= c2; i = (char) (i + 1)) {
            this.charTypes[i] = -3;
        }
    }

    @Override
    public String toString() {
        String s;
        switch (this.tokenType) {
            case -3:
            case 34:
                s = new StringBuffer().append("\"").append(this.stringValue).append("\"").toString();
                break;
            case -2:
                s = Integer.toString(this.numberValue);
                break;
            case -1:
                s = "(EOF)";
                break;
            case 39:
                s = new StringBuffer().append("'").append(this.stringValue).append("'").toString();
                break;
            default:
                s = new StringBuffer().append("'").append((char) this.tokenType).append("'").toString();
                break;
        }
        return s;
    }
}
