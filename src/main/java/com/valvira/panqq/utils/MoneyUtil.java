/*
 * Static helpers for account figures and money operation codes. Three getters read NetConfig
 * fields, nine constants numbered 1 to 9 have matching getters, and two converters build unsigned
 * little-endian integers from single bytes.
 */
package com.valvira.panqq.utils;

import com.valvira.panqq.NetConfig;

public class MoneyUtil 
{
	
	public static int getMyPoint()   // 存储值为1000倍
	{
		// Integer division truncates, so a stored 2500 yields 2.
		return NetConfig.readBufferSize/1000;
	}

	public static int getMyScore() // 存储值为1000倍
	{
		return NetConfig.maxBufferSize/1000;
	}
	public static int getTimelong()
	{
		return NetConfig.packetCount;
	}
	
	
	   /**
	    * The getters below return these codes unchanged.
	    */
	   public static   final int MONEY_BUY = 2;
	    public static    final int MONEY_GIVE = 1;
	    public static    final int MONEY_DIAMOND = 3;
	    public static  final int MONEY_EXCHARGE = 4;
	    public static  final int MONEY_GROUP = 5;
	    public static  final int MONEY_PASSWORD = 6;
	    public static  final int MONEY_TRANSFER = 7;
	    public static  final int MONEY_COUNT = 8;
	    public static  final int MONEY_GROUPDIAMOND = 9;

	public static  int getMoneyBUY()
	{
		return MONEY_BUY;
	}
	public static int getMoneyGIVE(){
		return MONEY_GIVE;
	}
	public static int getMoneyDIAMOND(){
		return MONEY_DIAMOND;
	}
	public static int getMoneyEXCHARGE(){
		return MONEY_EXCHARGE;
	}
	public static int getMoneyGROUP(){
		return MONEY_GROUP;
	}
	public static int getMoneyPASSWORD(){
		return MONEY_PASSWORD;
	}
	public static int getMoneyTRANSFER(){
		return MONEY_TRANSFER;
	}
	public static int getMoneyCOUNT(){
		return MONEY_COUNT;
	}
	public static int getMoneyGROUPDIAMOND(){
		return MONEY_GROUPDIAMOND;
	}
	public static int ByteArrayToShort(byte H, byte L)
	{
		int result = 0;
		// Adding 256 maps a negative byte into 0..255. Here H is the low byte and L is shifted
		// into the high byte, so H=-1, L=1 gives 255 + 256 = 511.
		result += (H < 0) ? 256 + H : H;
		result += ((L < 0) ? 256 + L : L) << 8;
		return result;
	}
	
	public static int ByteArrayToInt(byte H, byte H1, byte L, byte L1)
	{
		int result = 0;
		result += (H < 0) ? 256 + H : H;
		result += ((H1 < 0) ? 256 + H1 : H1) << 8;
		result += ((L < 0) ? 256 + L : L) << 16;
		// The top byte lands in the sign bit, so an L1 of -1 (255) makes the result negative: 255
		// << 24 = -16777216.
		result += ((L1 < 0) ? 256 + L1 : L1) << 24;
		return result;
	}
}
