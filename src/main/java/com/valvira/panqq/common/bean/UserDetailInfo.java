/*
 * Holds one user's profile and fills it from a received byte buffer in stages: first the id and
 * name, then icon, sex, age, city and birth fields, then real name, phone numbers and the animal,
 * blood and star fields, and last a table of offset/length pairs for longer texts followed by
 * counters. Each stage is guarded by a minimum buffer length, so a short buffer stops decoding
 * early and leaves the remaining fields at their defaults. The int constructor instead fills a
 * fixed sample profile, and the no-argument constructor leaves every field at its initial value.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.ByteUtils;

public class UserDetailInfo {
	public int m_iStatus;
	public int m_iUserId;
	public String m_cUserName;
	public int m_imyIcon;
	public int m_iAge;
	public String m_cSex;
	public int m_iSex;
	public int m_iCity;
	
	public String m_strSignaTure;	

	public String m_cJob;
	public String m_cProVince;
	public String m_cCounTry;
	public String m_strCity;
	public int m_iUserHead;
	public int m_iStar;
	public int m_iAnimal;
	public int m_iBlood;
	public int m_iPower;
	public short m_iProv;

	public int m_iAllow = 1;

	public String m_cRealName;
	public String m_strTele;
	public String m_strPhone;
	public String m_cAnimal;
	public String m_cBlood;
	public String m_cStar;
	public String m_strCollEge;
	public String m_strProFess;
	public String m_strHomePage;
	public String m_strEmploy;
	public String m_strMail;
	public String m_strSignature;
	public int m_iBirthDay;
	public String m_strIntro;
	public int m_iYear;
	public int m_imDay;
	public int m_iTimeLong;
	public int m_iVisitCount;
	public int m_iPoint;
	public int m_iScore;
	public int m_iMoney;
	public int m_iDiaMond;
	public int m_iPayPass;
	public int m_iSort;

	/**
	 * These four colour counts keep these initial values unless the buffer reaches 372 bytes, in
	 * which case the byte decoder replaces them with single bytes 364 to 367.
	 */
	public short m_green = 20;
	public short m_blue = 15;
	public short m_red = 32;
	public short m_gold = 8;
   

	public UserDetailInfo(){
		
	}
	public byte[] ToByteArray(){
		int nSize = 96;
		byte[] Data = new byte[nSize];

		
		return Data;
	}
	
	/**
	 * t is never read; it only selects this overload, which sets a fixed sample profile and leaves
	 * the other fields at their defaults.
	 */
	public UserDetailInfo(int t){
		m_iUserId = 10000;
		m_cUserName = "阳关故人";
		m_imyIcon = 8;
		m_iAge = 21;
		m_cSex = "女";
		m_iCity = 0x41;
		
		m_cRealName = "";
		m_cAnimal = "兔";
		m_cBlood = "O";
		m_cStar = "天蝎座";
		m_strCollEge = "华中师范大学";
		m_strProFess = "科研/教师/文体艺";
		m_iTimeLong = 0;
		m_iPoint = 800;
		m_iScore = 1000;
		m_iMoney = 50;
		
		m_green = 20;
		m_blue = 15;
		m_red = 32;
		m_gold = 8;
	
	
		
	}

	/**
	 * Each field is copied into a small scratch buffer and decoded with ByteUtils, and the reads
	 * run at fixed offsets. The four length checks mark where each stage ends, so a maintainer who
	 * adds a field must keep its offset below the next guard.
	 */
	public UserDetailInfo(byte[] Data) {
		byte[] intBuffer = new byte[4];
		byte[] shortBuffer = new byte[2];
		byte[] cBuffer = new byte[24];

		byte[] lBuffer = new byte[128];

		// Under 64 bytes the method returns before reading anything, so every field keeps its
		// initial value.
		if(Data.length < 64)
			return;

		// The user id sits at bytes 16 to 19.
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 16 ];
		m_iUserId = ByteUtils.readInt32LE(intBuffer);

		// The name fills the 24 bytes from 20 to 43, which is why the first guard is 64 and not
		// smaller.
		for(int i=0;i<24;i++)
			cBuffer[i] = Data[ i + 16 + 4 ];
		m_cUserName = ByteUtils.readGbkString(cBuffer,24); 
		
		// With a 100-byte buffer, for example, decoding stops here with only the id and name set.
		if(Data.length < 112)
			return;
		// The icon is at 44 to 45. The next reads skip 46 to 51 and take sex at 52, age at 54,
		// city at 58, birthday at 60 to 63, year at 64 and day at 66.
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 16 + 28 ];
		m_imyIcon = ByteUtils.readUint16LE(shortBuffer);

		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 16 + 36 ];
		m_iSex = ByteUtils.readUint16LE(shortBuffer);
		
		// A sex code of 1 picks the first text, and any other value, including 0, picks the
		// second.
		if(m_iSex == 1)
			m_cSex = "男";
		else
			m_cSex = "女";
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 16 + 38 ];
		m_iAge = ByteUtils.readUint16LE(shortBuffer);
		
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 16 + 42 ];
		m_iCity = ByteUtils.readUint16LE(shortBuffer);
				
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 16 + 44 ];
		m_iBirthDay = ByteUtils.readInt32LE(intBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 16 + 48 ];
		m_iYear = ByteUtils.readUint16LE(shortBuffer);
		
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 16 + 50 ];
		m_imDay = ByteUtils.readUint16LE(shortBuffer);
		

		// Real name, phones and the animal, blood and star fields need bytes up to 191, hence the
		// 192 guard.
		if(Data.length < 192)
			return;
		
		// cBuffer is 24 bytes and is reused. The 12-, 4-, 2- and 6-byte reads below refresh only
		// their leading bytes and leave the previous field's bytes after them, so the length
		// argument is the count of fresh bytes.
		for(int i=0;i<24;i++)
			cBuffer[i] = Data[ i + 128 + 0 ];
		m_cRealName = ByteUtils.readGbkString(cBuffer,24); ;
		
		for(int i=0;i<12;i++)
			cBuffer[i] = Data[ i + 128 + 24 + 0 ];
		m_strTele = ByteUtils.readGbkString(cBuffer,12); ;
		
		for(int i=0;i<12;i++)
			cBuffer[i] = Data[ i + 128 + 36 + 0 ];
		m_strPhone = ByteUtils.readGbkString(cBuffer,12);
		
		// These are single signed Java bytes, so a stored value of 128 or more becomes negative.
		m_iAnimal = Data[ 176 + 0 ];
		m_iBlood = Data[ 177 + 0 ];
		m_iStar = Data[ 178 + 0 ];
		m_iSort = Data[ 179 + 0 ];
		
		for(int i=0;i<4;i++)
			cBuffer[i] = Data[ i + 128 + 52 ];
		m_cAnimal = ByteUtils.readGbkString(cBuffer,4); 
		
		for(int i=0;i<2;i++)
			cBuffer[i] = Data[ i + 128 + 56 ];
		m_cBlood = ByteUtils.readGbkString(cBuffer,2);

		for(int i=0;i<6;i++)
			cBuffer[i] = Data[ i + 128 + 58 ];
		m_cStar = ByteUtils.readGbkString(cBuffer,6);
		
		// The text table and the counters after it reach byte 371, so anything shorter than 372
		// stops here with the text fields unchanged.
		if(Data.length < 372)
			return;
		
		// Each text field is an (offset, length) pair at 192, pointing into the text area starting at 220
		int iBegin = 0;
		int iLen = 0;
		
		// Each of the seven texts has a 2-byte begin and a 2-byte length in the 28-byte table at
		// 192, in this order: college, profession, home page, employer, mail, signature, intro.
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 0 ]; 
		iBegin = ByteUtils.readUint16LE(shortBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 2 ]; 
		iLen = ByteUtils.readUint16LE(shortBuffer);
		// A pair outside begin 0..255 or length 1..127 is ignored, and that field keeps its
		// previous value; a length of 0 means the field is absent.
		if(iBegin >= 0 && iBegin < 256 && iLen > 0 && iLen < 128){ 
			for(int i=0;i<iLen;i++)
				lBuffer[i] = Data[ i + 28 + 192 + iBegin ]; 
	
			// A length of at most 127 leaves room in the 128-byte lBuffer for this zero
			// terminator.
			lBuffer[iLen] = 0;
			m_strCollEge = ByteUtils.readGbkString(lBuffer,iLen); 
		}
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 4 ]; 
		iBegin = ByteUtils.readUint16LE(shortBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 6 ]; 
		iLen = ByteUtils.readUint16LE(shortBuffer);
		if(iBegin >= 0 && iBegin < 256 && iLen > 0 && iLen < 128){ 
			for(int i=0;i<iLen;i++)
				lBuffer[i] = Data[ i + 28 + 192 + iBegin ]; 
	
			lBuffer[iLen] = 0;
			m_strProFess = ByteUtils.readGbkString(lBuffer,iLen); 
		}
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 8 ]; 
		iBegin = ByteUtils.readUint16LE(shortBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 10 ]; 
		iLen = ByteUtils.readUint16LE(shortBuffer);
		if(iBegin >= 0 && iBegin < 256 && iLen > 0 && iLen < 128){ 
			for(int i=0;i<iLen;i++)
				lBuffer[i] = Data[ i + 28 + 192 + iBegin ]; 
			lBuffer[iLen] = 0;
			m_strHomePage = ByteUtils.readGbkString(lBuffer,iLen); 
		}
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 12 ]; 
		iBegin = ByteUtils.readUint16LE(shortBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 14 ]; 
		iLen = ByteUtils.readUint16LE(shortBuffer);
		if(iBegin >= 0 && iBegin < 256 && iLen > 0 && iLen < 128){ 
			for(int i=0;i<iLen;i++)
				lBuffer[i] = Data[ i + 28 + 192 + iBegin ]; 
			lBuffer[iLen] = 0;
			m_strEmploy = ByteUtils.readGbkString(lBuffer,iLen); 
		}
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 16 ]; 
		iBegin = ByteUtils.readUint16LE(shortBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 18 ]; 
		iLen = ByteUtils.readUint16LE(shortBuffer);
		if(iBegin >= 0 && iBegin < 256 && iLen > 0 && iLen < 128){ 
			for(int i=0;i<iLen;i++)
				lBuffer[i] = Data[ i + 28 + 192 + iBegin ]; 
			lBuffer[iLen] = 0;
			m_strMail = ByteUtils.readGbkString(lBuffer,iLen); 
		}
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 20 ]; 
		iBegin = ByteUtils.readUint16LE(shortBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 22 ]; 
		iLen = ByteUtils.readUint16LE(shortBuffer);
		if(iBegin >= 0 && iBegin < 256 && iLen > 0 && iLen < 128){ 
			for(int i=0;i<iLen;i++)
				lBuffer[i] = Data[ i + 28 + 192 + iBegin ]; 
			lBuffer[iLen] = 0;
			m_strSignature = ByteUtils.readGbkString(lBuffer,iLen); 
		}
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 24 ]; 
		iBegin = ByteUtils.readUint16LE(shortBuffer);
		for(int i=0;i<2;i++)
			shortBuffer[i] = Data[ i + 192 + 26 ]; 
		iLen = ByteUtils.readUint16LE(shortBuffer);
		if(iBegin >= 0 && iBegin < 256 && iLen > 0 && iLen < 128){ 
			for(int i=0;i<iLen;i++)
				lBuffer[i] = Data[ i + 28 + 192 + iBegin ]; 
			lBuffer[iLen] = 0;
			m_strIntro = ByteUtils.readGbkString(lBuffer,iLen); 
		}

		// Counters follow the text table as 4-byte values: time at 344, visits at 348, points at
		// 352, score at 356, money at 360 and diamonds at 364.
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 192 + 152 ];
		m_iTimeLong = ByteUtils.readInt32LE(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 192 + 156 ];
		m_iVisitCount = ByteUtils.readInt32LE(intBuffer);
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 192 + 160 ];
		m_iPoint = ByteUtils.readInt32LE(intBuffer);
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 192 + 164 ];
		m_iScore = ByteUtils.readInt32LE(intBuffer);
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 192 + 168 ];
		m_iMoney = ByteUtils.readInt32LE(intBuffer);
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 192 + 172 ];
	    m_iDiaMond = ByteUtils.readInt32LE(intBuffer);
		
		
		// Each colour count is one signed byte widened to short, so a stored 200 reads back as
		// -56.
		m_green     = Data[364];
		m_blue      = Data[365];
		m_red       = Data[366];
		m_gold      = Data[367];



		// The pay value occupies 368 to 371, the last bytes that the 372-byte guard admits.
		for(int i=0;i<4;i++)
		intBuffer[i] = Data[ i + 192 + 176 ];
		m_iPayPass = ByteUtils.readInt32LE(intBuffer);


	}

	public UserDetailInfo(byte[] Data, int t) {
		byte[] intBuffer = new byte[4];
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 0 ];
	}

}
