/*
 * Decodes a group-list response body into GroupNode objects. A 16-byte header supplies two counts,
 * and fixed 60-byte records follow from offset 16. The constructor fills groupList eagerly and
 * reuses the scalar fields as scratch for the record being decoded, so after construction they
 * hold the last record's values. The no-argument constructor leaves groupList null.
 */
package com.valvira.panqq.client.entity;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.list.bean.GroupNode;

import java.util.ArrayList;
import java.util.List;

public class AdminGroupList {
	public List<GroupNode> groupList;
	
	private int classId;
	private String className;
	private int keyword;
	private int address;
	private int imageId;
	private int maxCount;
	private int memberCount;

	public AdminGroupList() {
		
	}
	
	public byte[] ToByteArray() 
	{	
		byte[] ret = new byte[16];
		
		/**
		 * section RESP_GETDATALIST struct uint16+uint16+uint32+uint32+uint32 end
		 * section PARTYITEM        struct uint32+char24+uint32+uint32+ushort+ushort+ushort end
		 */
		return ret;
	}
	
	/**
	 * msgbody must hold at least 16 bytes. The values at offsets 0, 2 and 8 are decoded but
	 * discarded; only total at 4 and count at 12 are kept.
	 */
	public AdminGroupList(byte[] msgbody) {
		
		int recv_Size = msgbody.length;
		groupList = new ArrayList<GroupNode>();
		
		ByteDecoder convert = new ByteDecoder();
		
		byte[] intbyte = new byte[4];
		byte[] shortbyte = new byte[2];
		byte[] bytecontent = new byte[24];
		
		for (int i = 0; i < 2; i ++)
			shortbyte[i] = msgbody[i];
		convert.readShort(shortbyte);

		for (int i = 0; i < 2; i ++)
			shortbyte[i] = msgbody[i + 2];
		convert.readShort(shortbyte);

		for (int i = 0; i < 4; i ++)
			intbyte[i] = msgbody[i + 4];
		int total = convert.readInt(intbyte);
		
		for (int i = 0; i < 4; i ++)
			intbyte[i] = msgbody[i + 8];
		convert.readInt(intbyte);
		
		for (int i = 0; i < 4; i ++)
			intbyte[i] = msgbody[i + 12];
		int count = convert.readInt(intbyte);
		
		// The record count is the smallest of length/60, total and count. For example, a 196-byte
		// body with total 5 and count 2 yields 2 records, at offsets 16 and 76.
		int max = (recv_Size / 60);
		
		if (max > total)
			max = total;
		
		if (max > count)
			max = count;
		
		int offset = 16;
		
		for (int k = 0; k < max; k ++) {
			
			for (int i = 0; i < 4; i ++)
				intbyte[i] = msgbody[i + offset];
			classId = convert.readInt(intbyte);
			
			
			// The name is a fixed 24-byte slot at record offset 4, decoded by
			// ByteDecoder.readString. The numeric fields follow it at offsets 28 to 41.
			for (int i = 0; i < 24; i ++)
				bytecontent[i] = msgbody[i + offset + 4 ];
			className = convert.readString(bytecontent, 24);
			

			for (int i = 0; i < 4; i ++)
				intbyte[i] = msgbody[i + offset + 28 ];
			keyword = convert.readInt(intbyte);

			
			for (int i = 0; i < 4; i ++)
				intbyte[i] = msgbody[i + offset + 32 ];
			address = convert.readInt(intbyte);
			

			for (int i = 0; i < 2; i ++)
				shortbyte[i] = msgbody[i + offset + 36 ];
			imageId = convert.readShort(shortbyte);
			

			for (int i = 0; i < 2; i ++)
				shortbyte[i] = msgbody[i + offset + 38 ];
			memberCount = convert.readShort(shortbyte);
			

			for (int i = 0; i < 2; i ++)
				shortbyte[i] = msgbody[i + offset + 40 ];
			maxCount = convert.readShort(shortbyte);
			// The decoded value is replaced, so every node gets a maxcount of 100. Image ids
			// outside 0 to 120 fall back to 6.
			maxCount = 100;
			if (imageId < 0 || imageId > 120) 
				imageId = 6;
			
			GroupNode groupNode = new GroupNode();
			groupNode.classId = classId;
			groupNode.classname = className;
			groupNode.address = address;
			groupNode.keyword = keyword;
			groupNode.imageid = imageId;
			groupNode.number = memberCount;
			groupNode.maxcount = maxCount;
			groupList.add(groupNode);
			
			offset += 60;
		}
	}
	
	public List<GroupNode> getGroupList() {
		return groupList;
	}
	

	
}
