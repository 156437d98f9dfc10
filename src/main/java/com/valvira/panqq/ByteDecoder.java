package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public class ByteDecoder {

    public ByteDecoder() {}

    public int readInt(byte[] b) {
        int num;
        int num1 = 0;
        for(num = 0; num < 4 && num < b.length; ++num) {
            int t = (b[num]<0)?(b[num]+256):b[num];
            num1 += t << num * 8;
        }
        return num1;
    }

    public long readLong(byte[] b) {
        long num;
        long num1 = 0;
        for(num = 0; num < 3 && num < b.length; ++num) {
            long t = (b[(int)num]<0)?(b[(int)num]+256):b[(int)num];
            num1 += t << (int)num * 8;
        }
        long t1 = (b[3]<0)?(b[3]+256):b[3];
        num1 += t1 << 24;
        return num1;
    }

    public int readShort(byte[] b) {
        int num = 0;
        int t = (b[0]<0)?(b[0]+256):b[0];
        num += t;
        int t1 = (b[1]<0)?(b[1]+256):b[1];
        num += t1 << 8;
        return num;
    }

    public String readString(byte[] b, int len) {
        int i = 0;

        // length up to the first zero byte
        for(; i < b.length && i < len && b[i] != 0; ++i) { ; }

        byte[] nametmp = new byte[i];
        System.arraycopy(b, 0, nametmp, 0, i);

        String name = null;

        try {
            name = new String(nametmp, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return name;
    }
}
