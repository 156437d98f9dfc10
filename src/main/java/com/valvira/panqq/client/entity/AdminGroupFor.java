/*
 * Builds a 144-byte group query packet and reads back the leading header fields of one. One of the
 * two LookForGroup overloads chooses the keyword or range form and maps the request type to a
 * header session id. saveSearchDate can then overwrite the stored id, keyword or range, and
 * MadeTransData or ToByteArray serialises whatever the fields hold at that moment. All calls
 * change one shared set of fields, so call LookForGroup before serialising if the default session
 * id 0x0787 is not wanted.
 */
package com.valvira.panqq.client.entity;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketHeader;

public class AdminGroupFor {
	
	/**
	 * Header fields. LookForGroup replaces sessionId, and every ToByteArray call reloads sourceId
	 * and flags from NetConfig.
	 */
	private int sessionId = 0x0787;
	private int seqNo = 0x0080;
	private int sourceId = 10008;
	private int targetId = 100;
	private int flags = 0x2345;
	
	private int queryId = 10058;
	private String queryKeyword = "abcd";
	private int resultCount = 0;// 结果数量
	private int subType = 2;
	private int mode = 0x2;
	private int count = 0;
	private int offsetA = 0;
	private int offsetB = 0;
	private int rowCount = 0;// 分页返回的记录数
	private int totalCount = 0;// 总数量
	private int startIndex=0;//分页开始下标
	private int pageSize=0;//分页每页数量
	private int queryFlag=0;//查询标志位
	private int timeStamp=0;
	private int tickCount=0;
	private int rangeEnd=0;
	private int rangeStart=0;

	/**
	 * Keyword form: sets subType to 1 and maps mtype to sessionId. For example, mtype 8 gives 325,
	 * and any unlisted value such as 3 gives 324. mode keeps the raw mtype.
	 */
	public void LookForGroup(int mtype, int id, String keyword){
		subType = 1;
		queryId = id;
		queryKeyword = keyword;
		resultCount = 0;
		
		switch (mtype) {
		case 5: {
			sessionId = 322;
		}
			break;
		case 8: {
			sessionId = 325;
		}
			break;
		case 6: {
			sessionId = 323;
		}
			break;
		case 9: {
			sessionId = 327;
		}
			break;
		case 2: {
			sessionId = 1831;
		}
			break;
		case 11: {
			sessionId = 326;
		}
			break;
		default: {
			sessionId = 324;
		}
			break;
		}

		mode = mtype;
	}
	
	/**
	 * Range form: uses the same mtype mapping as the keyword overload, but sets subType to 2 and
	 * stores s and e as rangeStart and rangeEnd, which ToByteArray writes at bytes 64 to 71.
	 */
	public void LookForGroup(int mtype, int s,
			int e) {
		subType = 2;
		rangeStart = s;
		rangeEnd = e;
		resultCount = 0;
		
		switch (mtype) {
		case 5: {
			sessionId = 322;
		}
			break;
		case 8: {
			sessionId = 325;
		}
			break;
		case 6: {
			sessionId = 323;
		}
			break;
		case 9: {
			sessionId = 327;
		}
			break;
		case 2: {
			sessionId = 1831;
		}
			break;
		case 11: {
			sessionId = 326;
		}
			break;
		default: {
			sessionId = 324;
		}
			break;
		}

		mode = mtype;
	}
	
	/**
	 * mtype is ignored. Only the stored id and keyword change, so subType and sessionId stay as
	 * the last LookForGroup call left them.
	 */
	public void saveSearchDate(int mtype, int idx, String on) {
		queryId = idx;
		queryKeyword = on;
	}

	public void saveSearchDate(int mtype, int idx, int on) {
		rangeStart = idx;
		rangeEnd = on;
	}
	
	public AdminGroupFor() {

	}

	/**
	 * Fixes targetId at 100, loads sourceId and flags from NetConfig, then serialises.
	 */
	public byte[] MadeTransData() {

		seqNo = 128 + 16;

		seqNo=128;
		sourceId = NetConfig.localUdpPort;
		targetId =100;
		flags = NetConfig.sessionId;

		byte[] newByte = this.ToByteArray();

		return newByte;
	}

	/**
	 * Reads the first 16 bytes as two 16-bit values and three 32-bit values, in ByteDecoder's byte
	 * order. tbyte must hold at least 16 bytes, or the copy loops throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public AdminGroupFor(byte[] tbyte) {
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
		// Bytes 72 to 143 are never written and stay zero. The header length field counts the 112
		// bytes that follow the 32-byte header.
		byte[] ret = new byte[144];

		sourceId = NetConfig.localUdpPort;
		flags = NetConfig.sessionId;

		PacketHeader headercmd = new PacketHeader(sessionId, targetId, sourceId);
		headercmd.length = (short) (ret.length - 32);

		headercmd.writeTo(ret);

		ret[32] = (byte) (subType & 0xff);
		ret[33] = (byte) 0;
		ret[34] = (byte) 0;
		ret[35] = (byte) 0;

		ret[36] = (byte) (32);
		ret[37] = (byte) 0;
		ret[38] = (byte) 0;
		ret[39] = (byte) 0;

		// 16-bit fields are written low byte first and keep only the low 16 bits. So count 0x1234
		// becomes 0x34 then 0x12, and 70000 wraps to 4464.
		ret[40] = (byte) (count & 0xff);
		ret[41] = (byte) ((count >> 8) & 0xff);
		
		ret[42] = (byte) (offsetA & 0xff);
		ret[43] = (byte) ((offsetA >> 8) & 0xff);

		ret[44] = (byte) (offsetB & 0xff);
		ret[45] = (byte) ((offsetB >> 8) & 0xff);

		ret[46] = (byte) (rowCount & 0xff);
		ret[47] = (byte) ((rowCount >> 8) & 0xff);

		ret[48] = (byte) (totalCount & 0xff);
		ret[49] = (byte) ((totalCount >> 8) & 0xff);

		ret[50] = (byte) (startIndex & 0xff);
		ret[51] = (byte) ((startIndex >> 8) & 0xff);
		
		ret[52] = (byte) (pageSize & 0xff);
		ret[53] = (byte) ((pageSize >> 8) & 0xff);
		
		ret[54] = (byte) (queryFlag & 0xff);
		ret[55] = (byte) ((queryFlag >> 8) & 0xff);
		
		// 32-bit fields use the same low-byte-first order over four bytes, so the full int value
		// is kept.
		ret[56] = (byte) (timeStamp & 0xff);
		ret[57] = (byte) ((timeStamp >> 8) & 0xff);
		ret[58] = (byte) ((timeStamp >> 16) & 0xff);
		ret[59] = (byte) ((timeStamp >> 24) & 0xff);
		
		ret[60] = (byte) (tickCount & 0xff);
		ret[61] = (byte) ((tickCount >> 8) & 0xff);
		ret[62] = (byte) ((tickCount >> 16) & 0xff);
		ret[63] = (byte) ((tickCount >> 24) & 0xff);

		ret[64] = (byte) (rangeStart & 0xff);
		ret[65] = (byte) ((rangeStart >> 8) & 0xff);
		ret[66] = (byte) ((rangeStart >> 16) & 0xff);
		ret[67] = (byte) ((rangeStart >> 24) & 0xff);

		ret[68] = (byte) (rangeEnd & 0xff);
		ret[69] = (byte) ((rangeEnd >> 8) & 0xff);
		ret[70] = (byte) ((rangeEnd >> 16) & 0xff);
		ret[71] = (byte) ((rangeEnd >> 24) & 0xff);

		return ret;
	}

}
