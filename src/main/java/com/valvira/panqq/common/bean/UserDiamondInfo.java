/*
 * Holds a user's balances and four slots of timed level data, and decodes them from a fixed-layout
 * buffer. The header fields are read first, then four 12-byte slot records from offset 40, then
 * start and end values from offset 88. The int constructor sets fixed sample balances instead.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.ByteUtils;

public class UserDiamondInfo {
	public int  m_iUserId;
	 
	public int  m_iTimeLong;
	public int  m_iPoint;
	public int  m_iScore;
	public int  m_iExcharge;
	public int  m_iMoney;
	/**
	 * A long so the unsigned 4-byte value read at 20 to 23 stays non-negative above the int range.
	 */
	public long   m_iDiamond;

	
	public short m_green = 20;
	public short m_blue = 15;
	public short m_red = 32;
	public short m_gold = 8;
  
    public long m_iStart[] = {0,0,0,0};
    public long  m_iEnd[] = {0,0,0,0};
    public int m_iHours[] = {0,0,0,0};
    public int m_iLevel[] = {0,0,0,0};
    public int m_iPower;
    public int m_iLow[] = {0,0,0,0};
    public long  w_iStart[] = {0,0,0,0};
    public long w_iEnd[] = {0,0,0,0};

	public UserDiamondInfo(){
		
	}
	
	public byte[] ToByteArray(){
		int nSize = 96;
		byte[] Data = new byte[nSize];

		
		return Data;
	}
	
	/**
	 * t is not read; the overload sets fixed sample numbers only.
	 */
	public UserDiamondInfo(int t){
		m_iUserId = 10000;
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
	 * This has no length check, and the reads go up to index 95, so a buffer under 96 bytes throws
	 * ArrayIndexOutOfBoundsException partway through.
	 */
	public UserDiamondInfo(byte[] Data) {
		byte[] intBuffer = new byte[4];
		byte[] shortBuffer = new byte[2];

		// The id is at 16, diamonds at 20, time at 24, points at 28 and score at 32.
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 16 ];
		m_iUserId = ByteUtils.readInt32LE(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ 4 + 16 + i];
		m_iDiamond = ByteUtils.readUint32LE(intBuffer);

		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ 8 + 16 + i];
		m_iTimeLong = ByteUtils.readInt32LE(intBuffer);
		
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ 12 + 16 + i];
		m_iPoint = ByteUtils.readInt32LE(intBuffer);
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ 16 + 16 + i];
		m_iScore = ByteUtils.readInt32LE(intBuffer);
		
		for(int i=0;i<4;i++)
		{
			// Slot i begins at 40 + 12*i: level byte, low byte, 2-byte hours, then 4-byte start
			// and end. Slot 3 therefore spans 76 to 87.
			int iBaseIndex = i*12;

			// These are signed bytes, so a level of 128 or more becomes negative.
			m_iLevel[i] = (int)Data[ 20 + iBaseIndex + 20 ];
			m_iLow[i] = Data[ 21 + iBaseIndex + 20 ];
			
			for(int j =0; j<2;j++)
				shortBuffer[j] = Data[ 22+j + iBaseIndex + 20];
			m_iHours[i] =  ByteUtils.readUint16LE(shortBuffer);

			for(int j =0; j<4;j++)
				intBuffer[j] = Data[ 24+j + iBaseIndex + 20 ];
			m_iStart[i] = ByteUtils.readUint32LE(intBuffer);

			for(int j =0; j<4;j++)
				intBuffer[j] = Data[ 24+4+j + iBaseIndex + 20];
			m_iEnd[i] = ByteUtils.readUint32LE(intBuffer);

		}
		

		// This offset is the first byte after the last slot record, which ends at 87.
		int iBegin = 88; 
		for(int i=0;i<4;i++)
		{
			int iBaseIndex = i*0;
			
			for(int j =0; j<4;j++)
				intBuffer[j] = Data[ iBaseIndex + iBegin + j ];
			w_iStart[i] = ByteUtils.readUint32LE(intBuffer);

			for(int j =0; j<4;j++)
				intBuffer[j] = Data[ 4 + iBegin + iBaseIndex + j ];
			w_iEnd[i] = ByteUtils.readUint32LE(intBuffer);

		}

	}

	public UserDiamondInfo(byte[] Data, int t) {
		byte[] intBuffer = new byte[4];
		for(int i=0;i<4;i++)
			intBuffer[i] = Data[ i + 0 ];
	}

}
