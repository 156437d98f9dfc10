/*
 * Builds a registration request packet. MadeTransData must run before ToByteArray, because it sets
 * the header fields, checks the phone number and encodes the nickname and password into the GBK
 * byte arrays that ToByteArray reads. ToByteArray copies those arrays into a 144-byte buffer after
 * a header written by PacketHeader. The byte-array constructor instead reads the service type,
 * command and three ints from the first 16 bytes of a received packet.
 */
package com.valvira.panqq.client.entity;

import android.text.TextUtils;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.Md5Base64Encoder;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.utils.AddressUtils;

import java.io.UnsupportedEncodingException;

/**
 * 注册类
 */
public class RegisterFor {
	// 头部
	private int protoHead = 761;
	private int protoCmd = 123;
	private int srcUserId = 13398;
	public int userid = 10008;
	private int key = 924141997;

	private byte[] nameBytes;
	private byte[] encryptedPassword;

	// 电话号码
	public String m_strTeleNum;
	// 密码
	public String m_strPassword;
	// 昵称
	public String m_strName;
	// 注册服务器ip
	public String m_strServip;
	// 头像
	public int imageid = 0;
	// 年龄
	public int age = 0;
	// 性别
	public int sex = 0;
	// 地址
	public int address = 123;

	/**
	 * Only validatePhone sets these two fields. MadeTransData clears both whenever any phone check
	 * fails, so a rejected number is sent as 0.
	 */
	private int phonePrefix = 0;
	private int phoneSuffix = 0;

	public RegisterFor() {
	}

	public RegisterFor(byte[] bytesReceived) {
		ByteDecoder decoder = new ByteDecoder();
		byte[] tmpbyte = new byte[4];
		byte[] serviceBytes = new byte[2];
		for (int i = 0; i < 2; i++) {
			serviceBytes[i] = bytesReceived[i];
		}
		this.protoHead = decoder.readShort(serviceBytes);

		for (int i = 0; i < 2; i++) {
			serviceBytes[i] = bytesReceived[i + 2];
		}
		this.protoCmd = decoder.readShort(serviceBytes);

		for (int i = 0; i < 4; i++) {
			tmpbyte[i] = bytesReceived[i + 4];
		}
		this.srcUserId = decoder.readInt(tmpbyte);

		for (int i = 0; i < 4; i++) {
			tmpbyte[i] = bytesReceived[i + 8];
		}
		this.userid = decoder.readInt(tmpbyte);
		for (int i = 0; i < 4; i++) {
			tmpbyte[i] = bytesReceived[i + 12];
		}
		this.key = decoder.readInt(tmpbyte);
	}
	
	private boolean validatePhone(String telenum) {
        if (TextUtils.isEmpty(telenum)) {
            return false;
        }
        if (telenum.length() == 11) {
        	byte[] bytes = new byte[20];
        	try {
        		bytes = telenum.getBytes("GBK");
    		} catch (UnsupportedEncodingException e) {
    		}
        	// Each digit contributes its character code rather than its numeric value, so for a
        	// number starting "138" the prefix is 100*49 + 10*51 + 56 = 5466. Both fields are
        	// assigned before the range check, even when false is returned.
        	this.phonePrefix = 100*bytes[0] + 10*bytes[1] + bytes[2];
        	int prefix1 = bytes[3]*1000 + bytes[4]*100 + bytes[5]*10 + bytes[6];
        	int preffix2 = bytes[7]*1000 + bytes[8]*100 + bytes[9]*10 + bytes[10];
        	this.phoneSuffix = (prefix1<<16) + preffix2;
        	if(prefix1 <= 100 || preffix2 <= 100)
        		return false;
        	return true;
        } else {
            return false;
        }
        
    }

	public byte[] MadeTransData() {
		// The second assignment overrides the first, so the header service type is 608.
		this.protoHead = 761;
		this.protoHead = 608;
		this.protoCmd = 123;
		this.srcUserId = 0;
		this.key = 924141997;
		
		// The || chain short-circuits, so validatePhone runs only for a non-empty, numeric,
		// 11-character string.
		if (TextUtils.isEmpty(m_strTeleNum) || !Utils.isNumber(m_strTeleNum) || m_strTeleNum.length()!=11 || !validatePhone(m_strTeleNum)) {
			this.phonePrefix = 0;
			this.phoneSuffix = 0;
		}
		// The password is sent as the GBK bytes of the string returned by
		// Md5Base64Encoder.md5Base64, and ToByteArray copies at most 20 of them.
		String str = Md5Base64Encoder.md5Base64(m_strPassword);
		try {
			encryptedPassword = str.getBytes("GBK");
			nameBytes = this.m_strName.getBytes("GBK");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return ToByteArray();
	}

	// 转换为字节数组
	public byte[] ToByteArray() {
		// The 32 header bytes plus the 112-byte body declared in packetHeader.length give the 144
		// bytes.
		int MaxLength = 144;
		byte[] bytesTemp = new byte[MaxLength];
		PacketHeader packetHeader = new PacketHeader(this.protoHead,
				this.userid, this.srcUserId);
		packetHeader.length = 112;
		packetHeader.writeTo(bytesTemp);
		int m = 32;
		int len;

		len = 24;
		// The nickname occupies 36–59; it is cut at 24 bytes and padded with zeros.
		for (int i = 0; i < len; i++) {
			if (i >= nameBytes.length) {
				bytesTemp[i + 32 + 4] = 0;
			} else {
				bytesTemp[i + 32 + 4] = nameBytes[i];
			}
		}
		len = 20;
		// The password field spans 60–79. The loop stops at the end of the encoded bytes, so the
		// rest of the field keeps the array's default zeros.
		for (int i = 0; i < len; i++) {
			if (i >= encryptedPassword.length) {
				break;
			}
			if (i >= encryptedPassword.length) {
				bytesTemp[i + 32 + 28] = 0;
			} else {
				bytesTemp[i + 32 + 28] = encryptedPassword[i];
			}
		}
		// The phone suffix takes 4 little-endian bytes at 80–83, the prefix 2 bytes at 84–85 and
		// the image id 86–87.
		m = 80;
		bytesTemp[m++] = (byte) (this.phoneSuffix & 0xFF);
		bytesTemp[m++] = (byte) ((this.phoneSuffix >> 8) & 0xFF);
		bytesTemp[m++] = (byte) ((this.phoneSuffix >> 16) & 0xFF);
		bytesTemp[m++] = (byte) ((this.phoneSuffix >> 24) & 0xFF);

		bytesTemp[m++] = (byte) (this.phonePrefix & 0xFF);
		bytesTemp[m++] = (byte) ((this.phonePrefix >> 8) & 0xFF);

		bytesTemp[m++] = (byte) (this.imageid & 0xFF);
		bytesTemp[m++] = (byte) ((this.imageid >> 8) & 0xFF);
		// Any sex value other than 2 is sent as 男. The GBK character takes two bytes at 88–89, and
		// byte 90 is padded with 0.
		String temp = this.sex == 2 ? "女" : "男";
		byte[] Bytes = null;

		try {
			Bytes = temp.getBytes("GBK");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		len = 3;
		for (int i = 0; i < len; i++) {
			if (i >= Bytes.length) {
				bytesTemp[i + 32 + 56] = 0;
			} else {
				bytesTemp[i + 32 + 56] = Bytes[i];
			}
		}
		// Age goes to 92–93, the address type from AddressUtils.getAddressType to 94–95 and the
		// raw address to 96–97, each as a little-endian 16-bit value.
		int nTypeAddr = AddressUtils.getAddressType(address);
		m = 92;
		bytesTemp[m++] = (byte) (this.age & 0xFF);
		bytesTemp[m++] = (byte) ((this.age >> 8) & 0xFF);
		bytesTemp[m++] = (byte) (nTypeAddr & 0xFF);
		bytesTemp[m++] = (byte) ((nTypeAddr >> 8) & 0xFF);
		bytesTemp[m++] = (byte) (address & 0xFF);
		bytesTemp[m++] = (byte) ((address >> 8) & 0xFF);
		return bytesTemp;
	}
}
