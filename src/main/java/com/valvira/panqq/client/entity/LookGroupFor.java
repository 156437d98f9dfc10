/*
 * Builds a 164-byte group search request and keeps per-type search results for the caller. Each
 * LookForGroup overload sets keyword mode (0) or range mode (1), resets the paging positions and
 * maps the request type to a header session id. MadeTransData then serialises the request.
 * saveSearchDate and the get accessors store and return results in three slot sets chosen by type.
 * SetStartId writes paging positions into the shared GloableParams.lookGroupFor instance, so it
 * only affects that instance.
 */
package com.valvira.panqq.client.entity;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.common.GloableParams;

import java.io.UnsupportedEncodingException;

/**
 * 查找群
 *
 */
public class LookGroupFor {

	/**
	 * Header defaults. ToByteArray replaces targetId with groupKey and reloads sourceId and flags
	 * from NetConfig.
	 */
	private int sessionId = 0x0787;
	private int seqNo = 0x0080;
	private int sourceId = 10008;
	private int targetId = 10008;
	private int flags = 0x2345;

	/**
	 * searchType is 3 at start and is only ever set to 3 again, by the default branch of
	 * LookForGroup.
	 */
	private int searchType = 3;
	private int requestType = 2;  //请求数据包类型
	private int pageSize = 50;	//分页每页数量 pagenum
	
	private int mode = 1; // 0 keyword 1 range
	private int groupKey = 10058;
	private String keyword = "abcd";
	private int rangeStart = 664;
	private int rangeEnd = 40;
	
	/**
	 * Saved search results in three slot sets: type 8 uses the alt fields, type 6 the page fields,
	 * and every other type the plain fields. None of them is written into the request.
	 */
	private int destId = 10058;
	private String destName = "abcd";
	private int keyWord = 664;
	private int address = 40;
	
	private int altDestId = 10058;
	private String altDestName = "abcd";
	private int altKeyWord = 24;
	private int altAddress = 1995;

	private int pageDestId = 10058;
	private String pageDestName = "abcd";
	private int pageKeyWord = 664;
	private int pageAddress = 30;
	
	/**
	 * Paging positions. Both LookForGroup overloads reset them to 0; SetStartId and setLastPos set
	 * them afterwards.
	 */
	private int lastPos = 0;// 查询对象位于最后
	private int prePos = 0;// 查询对象位于前
	private int cursor = 0;// 游标位置
	
	/**
	 * Range form. Maps type to sessionId: 5 gives 0x785, 8 gives 0x786, 6 gives 0x775, 9 gives
	 * 0x773, 2 gives 0x727, 11 gives 0x777, and 7 or any other value gives 0x787. requestType
	 * keeps the raw type for getType.
	 */
	public void LookForGroup(int type, int keywordStart, int keywordEnd) {
		mode = 1;
		rangeStart = keywordStart;
		rangeEnd = keywordEnd;
		lastPos = 0;
		prePos = 0;
		cursor = 0;
		
		switch (type) {
		case 5: {
			sessionId = 0x785;	
		}
			break;
		case 8: {
			sessionId = 0x786;	
		}
			break;
		case 6: {
			sessionId = 0x775;		
		}
			break;
		case 9: {
			sessionId = 0x773;		
		}
			break;
		case 2: {
			sessionId = 0x727;
		}
			break;
		case 11: {
			sessionId = 0x777;		
		}
			break;
		case 7: {
			sessionId = 0x787;
		}
			break;
		default: {
			sessionId = 0x787;
			searchType = 3;
		}
			break;
		}
		
		requestType = type;
	}
	
	/**
	 * Keyword form with the same type mapping. For example, LookForGroup(5, 10058, "abcd") sets
	 * mode 0 and sessionId 0x785, and ToByteArray later sends 10058 as the header target.
	 */
	public void LookForGroup(int type, int groupkey, String keyword) {
		mode = 0;
		groupKey = groupkey;
		this.keyword = keyword;
		lastPos = 0;
		prePos = 0;
		cursor = 0;
		
		switch (type) {
		case 5: {
			sessionId = 0x785;	
		}
			break;
		case 8: {
			sessionId = 0x786;	
		}
			break;
		case 6: {
			sessionId = 0x775;		
		}
			break;
		case 9: {
			sessionId = 0x773;		
		}
			break;
		case 2: {
			sessionId = 0x727;
		}
			break;
		case 11: {
			sessionId = 0x777;		
		}
			break;
		case 7: {
			sessionId = 0x787;
		}
			break;
		default: {
			sessionId = 0x787;
			searchType = 3;
		}
			break;
		}
		
		requestType = type;
	}
	
	/**
	 * Static: it changes the shared GloableParams.lookGroupFor, not the instance it is called
	 * through, and throws NullPointerException if that field is null.
	 */
	public static void SetStartId(int last,int pre,int cursor) {
		
		LookGroupFor lookGroupFor = GloableParams.lookGroupFor;
		lookGroupFor.lastPos = last;
		lookGroupFor.prePos = pre;
		lookGroupFor.cursor = cursor;
	}
	
	/**
	 * Loads sourceId and flags from NetConfig, then serialises. The seqNo it sets is not passed to
	 * PacketHeader.
	 */
	public byte[] MadeTransData() {

		
		seqNo = 128 + 16;

		sourceId = NetConfig.localUdpPort;
		flags = NetConfig.sessionId;

		byte[] newByte = this.ToByteArray();
		
		return newByte;
	}

	public LookGroupFor() {

	}

	/**
	 * Reads the first 16 bytes as two 16-bit values and three 32-bit values in ByteDecoder's byte
	 * order. tbyte needs at least 16 bytes.
	 */
	public LookGroupFor(byte[] tbyte) {
		ByteDecoder convert = new ByteDecoder();

		byte[] intbyte = new byte[4];
		byte[] shortbyte = new byte[2];

		for (int i = 0; i < 2; i++)
			shortbyte[i] = tbyte[i];
		sessionId = convert.readShort(shortbyte);

		for (int i = 0; i < 2; i++)
			shortbyte[i] = tbyte[i + 2];
		seqNo = convert.readShort(shortbyte);

		for (int i = 0; i < 4; i++)
			intbyte[i] = tbyte[i + 4];
		sourceId = convert.readInt(intbyte);

		for (int i = 0; i < 4; i++)
			intbyte[i] = tbyte[i + 8];
		targetId = convert.readInt(intbyte);

		for (int i = 0; i < 4; i++)
			intbyte[i] = tbyte[i + 12];
		flags = convert.readInt(intbyte);
	}

	public byte[] ToByteArray() {
		// The header length field is 132, covering the bytes after the 32-byte header.
		byte[] ret = new byte[164];

		sourceId = NetConfig.localUdpPort;
		flags = NetConfig.sessionId;
		// The header target is the group key, not the default 10008.
		targetId = groupKey;

		PacketHeader headercmd = new PacketHeader(sessionId, targetId, sourceId);
		headercmd.length = (short) (ret.length - 32);

		headercmd.writeTo(ret);

		ret[32] = (byte) (searchType & 0xff);
		ret[33] = (byte) 0;
		
		ret[34] = (byte) (pageSize & 0xff);
		ret[35] = (byte) ((pageSize >> 8) & 0xff);
		
		ret[36] = (byte) (32);
		ret[37] = (byte) 0;
		ret[38] = (byte) 0;
		ret[39] = (byte) 0;

		for (int i = 24; i < 144; i++) {
			ret[i] = 0x00;
		}

		//Manually set the parameters 
		rangeStart = 0;
		// Together with the line above, this clears the stored range before any write. Every range
		// slot therefore goes out as zero, and later reads of the fields also see 0.
		rangeEnd = 0;
		
		// Writes three identical 40-byte records at offsets 40, 80 and 120. Each holds mode,
		// groupKey, 24 keyword bytes, rangeStart and rangeEnd, with 32-bit values low byte first.
		// Bytes 160 to 163 stay zero.
		ret[40] = (byte) (mode & 0xff);
		ret[41] = (byte) 0;
		ret[42] = (byte) 0;
		ret[43] = (byte) 0;
	
		ret[44] = (byte) (groupKey & 0xff);
		ret[45] = (byte) ((groupKey >> 8) & 0xff);
		ret[46] = (byte) ((groupKey >> 16) & 0xff);	
		ret[47] = (byte) ((groupKey >> 24) & 0xff);
		
		byte[] bytecontent = null;

		try {
			// The keyword is sent as GBK bytes.
			bytecontent = keyword.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Copies at most 24 bytes, so longer keywords are cut off. For example, "abcd" fills bytes
		// 48 to 51 and leaves bytes 52 to 71 zero.
		for (int i = 0; (i < 24) && (i< bytecontent.length); i ++) 
			ret[32 + 16 + i] = bytecontent[i];
		
		ret[72] = (byte) (rangeStart & 0xff);
		ret[73] = (byte) ((rangeStart >> 8) & 0xff);
		ret[74] = (byte) ((rangeStart >> 16) & 0xff);
		ret[75] = (byte) ((rangeStart >> 24) & 0xff);
		
		ret[76] = (byte) (rangeEnd & 0xff);
		ret[77] = (byte) ((rangeEnd >> 8) & 0xff);
		ret[78] = (byte) ((rangeEnd >> 16) & 0xff);
		ret[79] = (byte) ((rangeEnd >> 24) & 0xff);
		
		ret[80] = (byte) (mode & 0xff);
		ret[81] = (byte) 0;
		ret[82] = (byte) 0;
		ret[83] = (byte) 0;
		
		ret[84] = (byte) (groupKey & 0xff);
		ret[85] = (byte) ((groupKey >> 8) & 0xff);
		ret[86] = (byte) ((groupKey >> 16) & 0xff);	
		ret[87] = (byte) ((groupKey >> 24) & 0xff);
		
		// Second copy of the keyword, into bytes 88 to 111.
		for (int i = 0; i < 24 && (i < bytecontent.length); i++)
			ret[32 + 40 + 16 + i] = bytecontent[i];
			
		ret[112] = (byte) (rangeStart & 0xff);
		ret[113] = (byte) ((rangeStart >> 8) & 0xff);
		ret[114] = (byte) ((rangeStart >> 16) & 0xff);
		ret[115] = (byte) ((rangeStart >> 24) & 0xff);
		
		ret[116] = (byte) (rangeEnd & 0xff);
		ret[117] = (byte) ((rangeEnd >> 8) & 0xff);
		ret[118] = (byte) ((rangeEnd >> 16) & 0xff);
		ret[119] = (byte) ((rangeEnd >> 24) & 0xff);
		
		ret[120] = (byte) (mode & 0xff);
		ret[121] = (byte) 0;
		ret[122] = (byte) 0;
		ret[123] = (byte) 0;
		
		ret[124] = (byte) (groupKey & 0xff);
		ret[125] = (byte) ((groupKey >> 8) & 0xff);
		ret[126] = (byte) ((groupKey >> 16) & 0xff);	
		ret[127] = (byte) ((groupKey >> 24) & 0xff);
		
		// Third copy of the keyword, into bytes 128 to 151.
		for (int i = 0; i < 24 && (i < bytecontent.length); i++)
			ret[32 + 80 + 16 + i] = bytecontent[i];
		
		ret[152] = (byte) (rangeStart & 0xff);
		ret[153] = (byte) ((rangeStart >> 8) & 0xff);
		ret[154] = (byte) ((rangeStart >> 16) & 0xff);
		ret[155] = (byte) ((rangeStart >> 24) & 0xff);
		
		ret[156] = (byte) (rangeEnd & 0xff);
		ret[157] = (byte) ((rangeEnd >> 8) & 0xff);
		ret[158] = (byte) ((rangeEnd >> 16) & 0xff);
		ret[159] = (byte) ((rangeEnd >> 24) & 0xff);
		
		
		return ret;
	}

	/**
	 * Type 8 returns altAddress, type 6 returns pageAddress, and every other type returns address.
	 * getDestId, getDestName and getKeyWord use the same mapping over their own fields.
	 */
	public int getAddRess(int type) {
		int ad = 0;
		switch (type) {
		case 5: {
			ad = address;
		}
			break;
		case 8: {
			ad = altAddress;
		}
			break;
		case 6: {
			ad = pageAddress;	
		}
			break;
		case 9: {
			
			ad = address;
		}
			break;
		case 2: {

			ad = address;
		}
			break;
		case 11: {
			
			ad = address;
		}
			break;
		default: {
			ad = address;
		}
			break;
		}
		return ad;
	}

	public int getDestId(int type) {
		int ad = 0;
		switch (type) {
		case 5: {
			ad = destId;
		}
			break;
		case 8: {
			ad = altDestId;
		}
			break;
		case 6: {
			ad = pageDestId;	
		}
			break;
		case 9: {
			
			ad = destId;
		}
			break;
		case 2: {

			ad = destId;
		}
			break;
		case 11: {
			
			ad = destId;
		}
			break;
		default: {
			ad = destId;
		}
			break;
		}
		return ad;
	}

	public String getDestName(int type) {
		String ad = "";
		switch (type) {
		case 5: {
			ad = destName;
		}
			break;
		case 8: {
			ad = altDestName;
		}
			break;
		case 6: {
			ad = pageDestName;	
		}
			break;
		case 9: {
			
			ad = destName;
		}
			break;
		case 2: {

			ad = destName;
		}
			break;
		case 11: {
			
			ad = destName;
		}
			break;
		default: {
			ad = destName;
		}
			break;
		}
		return ad;
	}

	public int getKeyWord(int type) {
		int ad = 0;
		switch (type) {
		case 5: {
			ad = keyWord;
		}
			break;
		case 8: {
			ad = altKeyWord;
		}
			break;
		case 6: {
			ad = pageKeyWord;	
		}
			break;
		case 9: {
			
			ad = keyWord;
		}
			break;
		case 2: {

			ad = keyWord;
		}
			break;
		case 11: {
			
			ad = keyWord;
		}
			break;
		default: {
			ad = keyWord;
		}
			break;
		}
		return ad;
	}

	/**
	 * Stores idx and on in the slot chosen by type: alt for 8, page for 6, plain for all others. A
	 * second save for the same slot overwrites the first.
	 */
	public void saveSearchDate(int type, int idx, String on) {
		switch (type) {
		case 5: {
			destId = idx;
			destName = on;
		}
			break;
		case 8: {
			altDestId = idx;
			altDestName = on;
		}
			break;
		case 6: {
			pageDestId = idx;
			pageDestName = on;
		}
			break;
		case 9: {
			destId = idx;
			destName = on;
		}
			break;
		case 2: {
			destId = idx;
			destName = on;
		}
			break;
		case 11: {
			destId = idx;
			destName = on;
		}
			break;
		default: {
			destId = idx;
			destName = on;
		}
			break;
		}
	}

	/**
	 * Same slot choice as the String overload, but stores idx as the key word and on as the
	 * address.
	 */
	public void saveSearchDate(int type, int idx, int on) {
		switch (type) {
		case 5: {
			keyWord = idx;
			address = on;
		}
			break;
		case 8: {
			altKeyWord = idx;
			altAddress = on;
		}
			break;
		case 6: {
			pageKeyWord = idx;
			pageAddress = on;
		}
			break;
		case 9: {
			keyWord = idx;
			address = on;
		}
			break;
		case 2: {
			keyWord = idx;
			address = on;
		}
			break;
		case 11: {
			keyWord = idx;
			address = on;
		}
			break;
		default: {
			keyWord = idx;
			address = on;
		}
			break;
		}
	}

	/**
	 * Unlike SetStartId, this acts on this instance and leaves cursor unchanged.
	 */
	public void setLastPos(int last,int  per) {
		lastPos = last;
		prePos = per;
	}
	
	public int getType()
	{
		return requestType;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * The int positions are widened to long on return.
	 */
	public long getLastPos(){
		return lastPos;
	}
	
	public long getPrePos(){
		return prePos;
	}
	
}
