package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public class ByteUtils {
	
	public static int readInt32LE(byte[] b){
		int val=0;
		for(int i=0;i < 4 && i < b.length;i++){
			val+=( (b[i]<0)?(256+b[i]):b[i]) << i*8;
		}
		return val;	
	}

	public static long readUint32LE(byte[] b) {
		long val = 0;
		for (int i = 0; i < 3 && i < b.length; i++) {
			int v = b[i];
			if (v < 0) {
				v += 256;
			}
			val += (long) (v << (i * 8));
		}
		long last = b[3];
		val += (last < 0 ? last + 256 : last) << 24;
		return val;
	}

	public static long readUint32BE(byte[] b){
		long val=0;
		for(int i=0;i<4 && i < b.length;i++){
			long b2=b[i];
			if(b2<0){
				b2 += 256;
			}
			val+=b2<<( (3-i)*8 );
		}
		return val;
	}
	
	public static int readUint16LE(byte[] b){
		int val = 0;
		val+=(b[0] < 0)?(b[0] + 256):b[0];
		val+=((b[1] < 0)?(b[1] + 256):b[1])<<8;
		return val;
	}
	
	public static String readGbkString(byte[] b,int maxlen){
		int len=0;
		while(len < b.length && len<maxlen &&  b[len] !=0){
			len ++;
		}
		byte[] strb=new byte[len];
		System.arraycopy(b, 0,strb , 0, len);
		String s=null;
		try {
			s=new String(strb,"gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
}
