/*
 * Holds one admin account record decoded from a byte buffer. The byte[] constructor skips a
 * 16-byte prefix, copies each field from a fixed offset into small scratch arrays, and decodes it
 * with ByteUtils: numbers as little-endian, text as GBK. The fields are private and are set only
 * in that constructor.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.ByteUtils;

public class AdminUserInfo {
	
	private int adminId;
	private String adminName;
	private String adminCode;
	private int adminLevel;
	private String adminPwd;
	private int flag;
	private int groupId;
	private long createTime;
	private long lastLoginTime;
	private long expireTime;
	private long totalTime;
	private long balance;
	private int score;
	private int rank;
	private int status;
	private int permission;
	private int maxUsers;
	private int vipLevel;
	private int menuFlags;
	private int limitCount;
	private int agentId;
	
	public AdminUserInfo()
	{
		
	}
	
	public AdminUserInfo(int iTemp)
	{
		
	}
	
	/**
	 * Record offsets below are counted after the 16-byte prefix. The last field read ends at
	 * 16+72+4+20+6+2 = 120, so a shorter buffer throws ArrayIndexOutOfBoundsException.
	 */
	public AdminUserInfo(byte[] buffer)
	{
		
		// The three scratch arrays are reused from field to field, so each loop must refill every
		// slot it then decodes.
		byte[] tempint = new byte [4];
		byte[] tempshort = new byte [2];
		byte[] tempbyteName = new byte [24];

		//用户id
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16];
		}
		adminId = ByteUtils.readInt32LE(tempint);
		//用户名称
		for (int i = 0; i < 24; i++) {
			tempbyteName[i] = buffer[i + 16
					+ 4];
		}
		// The name occupies buffer bytes 20..43. The 2-byte area code after it is decoded as a GBK
		// string, not as a number.
		adminName = ByteUtils.readGbkString(tempbyteName, 24);
		//地区码
		for (int i = 0; i < 2; i++) {
			tempshort[i] = buffer[i + 16
					+ 28];
		}
		adminCode = ByteUtils.readGbkString(tempshort, 2);
		//用户等级
		for (int i = 0; i < 2; i++) {
			tempshort[i] = buffer[i + 16
					+ 30];
		}
		adminLevel = ByteUtils.readUint16LE(tempshort);
		//密码
		for (int i = 0; i < 16; i++) {
			tempbyteName[i] = buffer[i + 16
					+ 32];
		}
		// The password reuses the 24-byte name array, but only its first 16 slots are refilled,
		// and only those 16 are decoded.
		adminPwd = ByteUtils.readGbkString(tempbyteName, 16);
		//旗标
		for (int i = 0; i < 2; i++) {
			tempshort[i] = buffer[i + 16
					+ 48];
		}
		flag = ByteUtils.readUint16LE(tempshort);
		//工会id
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 52];
		}
		// groupId sits at record offsets 52..55. Offsets 50..51 and 56..71 are not read, and the
		// next field starts at record offset 72.
		groupId = ByteUtils.readInt32LE(tempint);	
		//创建时间
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72];
		}
		// The 32-bit values from record offset 72 onward are read as unsigned into long fields, so
		// values above 2^31 stay positive.
		createTime = ByteUtils.readUint32LE(tempint);
		//最后登录时间
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +4];
		}
		lastLoginTime = ByteUtils.readUint32LE(tempint);
		//过期时间
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +8];
		}
		expireTime = ByteUtils.readUint32LE(tempint);
		//总查询时间
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +12];
		}
		totalTime = ByteUtils.readUint32LE(tempint);
		//余额
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +16];
		}
		balance = ByteUtils.readUint32LE(tempint);
		
		//积分
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +4];
		}
		score = ByteUtils.readInt32LE(tempint);
		//等级
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +4 +4];
		}
		rank = ByteUtils.readInt32LE(tempint);
		//状态
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +4 +8];
		}
		status = ByteUtils.readInt32LE(tempint);
		//权限位图
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +4 +12];
		}
		permission = ByteUtils.readInt32LE(tempint);
		//最大用户数目
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 16
					+ 72 +4 +16];
		}
		maxUsers = ByteUtils.readInt32LE(tempint);
		//Vip等级
		for (int i = 0; i < 2; i++) {
			tempshort[i] = buffer[i + 16
					+ 72 +4 +20]; 
		}
		// The last four 16-bit fields lie back to back at record offsets 96, 98, 100 and 102.
		vipLevel = ByteUtils.readUint16LE(tempshort);
		//菜单旗标
		for (int i = 0; i < 2; i++) {
			tempshort[i] = buffer[i + 16
					+ 72 +4 +20 + 2];
		}
		menuFlags = ByteUtils.readUint16LE(tempshort);
		//查询时间限制
		for (int i = 0; i < 2; i++) {
			tempshort[i] = buffer[i + 16
					+ 72 +4 +20 + 4];
		}
		limitCount = ByteUtils.readUint16LE(tempshort);
		//经纪人
		for (int i = 0; i < 2; i++) {
			tempshort[i] = buffer[i + 16
					+ 72 +4 +20 + 6];
		}
		agentId = ByteUtils.readUint16LE(tempshort);
	}
	
	public AdminUserInfo(byte[] buffer, int iTemp)
	{
		byte[] tempint = new byte [4];

		//用户id
		for (int i = 0; i < 4; i++) {
			tempint[i] = buffer[i + 0];
		}

	}
	public byte[] ToByteArray()
	{
		int iLength = 96;
		byte[] returnByte = new byte[iLength];
		
		return returnByte;
	}
	
}
