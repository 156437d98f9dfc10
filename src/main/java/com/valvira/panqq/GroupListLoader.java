/*
 * Reads the current user's group list from user.dat under PathUtil.SAVE_PATH. Each method seeks to
 * a 12-byte header whose first int gives the file position of the first group record. Records form
 * a chain: each starts with the position of the next, then 12 skipped bytes, then a 96-byte info
 * block. Blocks whose first int equals GloableParams.m_szUserId are unmasked from byte 8 onward
 * and turned into EMGroup entries. The three methods differ only in where the header sits, and
 * each returns null if any read or decode throws.
 */
package com.valvira.panqq;

import android.content.Context;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class GroupListLoader {
	// XOR mask for the encrypted part of each group record
	static short KEY[] = new short[]{
			0x0000,0x0000,0x0000,0x0000,0x0000,0x0000,0x0000,0x0000,
			0x0000,0x0000,0x0000,0x0000,0x0000,0x0000,0x0000,0x0000
		};

	public static List<EMGroup> loadGroups(Context context, String strIp){
		int m_userId = GloableParams.m_szUserId;
		try
		{
			RandomAccessFile file = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
			byte[] buffer = new byte[12];
			byte[] b = new byte[4];
			byte[] b1 = new byte[24];
			List<EMGroup> items = new ArrayList<EMGroup>();
			ByteDecoder decoder = new ByteDecoder();
			// The header for this method lies at byte 40 + 96 = 136: seek sets the absolute
			// position and skipBytes advances from it.
			int nPos = 40;
			file.seek(nPos);
			
			int offset = 96;
			file.skipBytes(offset);
			// Only the first int of the header is kept; the second int and the two shorts are
			// decoded and discarded.
			file.read(buffer, 0, 12);
			for(int i = 0; i < 4; i++) {b[i] = buffer[i];}
			int g_nGroupsIdxPos = decoder.readInt(b);
			for(int i = 0; i < 4; i++) {b[i] = buffer[4 + i];}
			decoder.readInt(b);
			for(int i = 0; i < 2; i++) {b[i] = buffer[8 + i];}
			decoder.readShort(b);
			for(int i = 0; i < 2; i++) {b[i] = buffer[10 + i];}
			decoder.readShort(b);
			int j;
			byte[] groupInfo = new byte[128];
			long nGroupPos = g_nGroupsIdxPos;
			int n_iLoop = 0;	
			
			// The loop stops when the next position is zero or below. n_iLoop rises only for
			// records owned by the current user, so the 130 cap bounds the groups returned, not
			// the records visited.
			while(nGroupPos>0 && n_iLoop<130){
				file.seek(nGroupPos);
				file.read(b, 0, 4); 
				
				
				nGroupPos = decoder.readInt(b);  //读取下一个群的索引位置
				// Twelve bytes between the link and the info block are skipped unread, and only 96
				// of groupInfo's 128 bytes are filled.
				file.skipBytes(12);
				file.read(groupInfo, 0, 96);
				for(int i = 0; i < 4; i++) {b[i] = groupInfo[i];}
				int m_nUserId=decoder.readInt(b);
				for(int i = 0; i < 4; i++) {b[i] = groupInfo[4+i];}
				int groupId = decoder.readInt(b);
				//对当前用户id的群进行解密
				if(m_nUserId==m_userId) {
					for (j = 8; j < 96; j++) {
						int nMod = j % 16;
						// The mask repeats every 16 bytes through j % 16. Only the low 8 bits of
						// each short entry take effect, because the compound XOR narrows the
						// result back to byte.
						groupInfo[j] ^= KEY[nMod];
					}
					// The unmasked block holds a discarded short at 40, the power at 42, the order
					// number at 58 and a 24-byte name at 64 to 87.
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[40 + i];}
					decoder.readShort(b);
					
					for(int i = 0; i < 24; i++) {b1[i] = groupInfo[64 + i];}
					String groupName = decoder.readString(b1, 24);
					int myPower=0;
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[42 + i];}
					myPower = decoder.readShort(b);
					
					int orderNo = 0;
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[58 + i];}
					orderNo = decoder.readShort(b);
					
					EMGroup grp = new EMGroup();
					grp.Id = groupId;
					grp.type = groupId;
					grp.nickname = groupName;
					grp.mypower = myPower;
					grp.index = orderNo;
					
					items.add(grp);
					n_iLoop++;
				}
			}		
			file.close();
			
			return items;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			// Any exception before this point returns null rather than the groups read so far.
			return null;
		}
	}

	public static List<EMGroup> loadGroupsLegacy(Context context, String strIp){
		int m_userId = GloableParams.m_szUserId;
		try
		{
			RandomAccessFile file = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
			byte[] buffer = new byte[12];
			byte[] b = new byte[4];
			byte[] b1 = new byte[24];
			List<EMGroup> items = new ArrayList<EMGroup>();
			ByteDecoder decoder = new ByteDecoder();
			int nPos = 40;
			file.seek(nPos);
			
			// Same procedure as loadGroups, but the header sits 24 bytes later, at byte 40 + 120 =
			// 160.
			int offset = 96+24;
			file.skipBytes(offset);
			file.read(buffer, 0, 12);
			for(int i = 0; i < 4; i++) {b[i] = buffer[i];}
			int g_nGroupsIdxPos = decoder.readInt(b);
			for(int i = 0; i < 4; i++) {b[i] = buffer[4 + i];}
			decoder.readInt(b);
			for(int i = 0; i < 2; i++) {b[i] = buffer[8 + i];}
			decoder.readShort(b);
			for(int i = 0; i < 2; i++) {b[i] = buffer[10 + i];}
			decoder.readShort(b);
			int j;
			byte[] groupInfo = new byte[128];
			long nGroupPos = g_nGroupsIdxPos;
			int n_iLoop = 0;	
			
			while(nGroupPos>0 && n_iLoop<130){
				file.seek(nGroupPos);
				file.read(b, 0, 4); 
				
				
				nGroupPos = decoder.readInt(b);  //读取下一个群的索引位置
				file.skipBytes(12);
				file.read(groupInfo, 0, 96);
				for(int i = 0; i < 4; i++) {b[i] = groupInfo[i];}
				int m_nUserId=decoder.readInt(b);
				for(int i = 0; i < 4; i++) {b[i] = groupInfo[4+i];}
				int groupId = decoder.readInt(b);
				//对当前用户id的群进行解密
				if(m_nUserId==m_userId) {
					for (j = 8; j < 96; j++) {
						int nMod = j % 16;
						groupInfo[j] ^= KEY[nMod];
					}
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[40 + i];}
					decoder.readShort(b);
					
					for(int i = 0; i < 24; i++) {b1[i] = groupInfo[64 + i];}
					String groupName = decoder.readString(b1, 24);
					int myPower=0;
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[42 + i];}
					myPower = decoder.readShort(b);
					
					int orderNo = 0;
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[58 + i];}
					orderNo = decoder.readShort(b);
					
					EMGroup grp = new EMGroup();
					grp.Id = groupId;
					grp.type = groupId;
					grp.nickname = groupName;
					grp.mypower = myPower;
					grp.index = orderNo;
					
					items.add(grp);
					n_iLoop++;
				}
			}		
			file.close();
			
			return items;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			return null;
		}
	}

	/**
	 * Picks the header offset from grpType. Type 8 gives 96, the header loadGroups reads, and type
	 * 7 gives 120, as in loadGroupsLegacy. Unlisted types keep 0, so the header is read directly
	 * at byte 40.
	 */
	public static List<EMGroup> loadGroupsByType(int grpType){
		int offsetLen = 0;
		switch(grpType)
		{
		case 5:
			offsetLen = 72;
			break;
		case 6:
			offsetLen = 180;
			break;
		case 7:
			offsetLen = 120;
			break;
		case 8:
			offsetLen = 96;
			break;
		case 9:
			offsetLen = 228;
			break;
		case 11:
			offsetLen = 204;
			break;
		}
		
		int m_userId = GloableParams.m_szUserId;
		// The list is created before the try, yet a failure still returns null rather than this
		// list.
		List<EMGroup> items = new ArrayList<EMGroup>();
		try
		{
			RandomAccessFile file = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
			byte[] buffer = new byte[12];
			byte[] b = new byte[4];
			byte[] b1 = new byte[24];
			ByteDecoder decoder = new ByteDecoder();
			int nPos = 40;
			file.seek(nPos);
			
			int offset = offsetLen;
			file.skipBytes(offset);
			file.read(buffer, 0, 12);
			for(int i = 0; i < 4; i++) {b[i] = buffer[i];}
			int g_nGroupsIdxPos = decoder.readInt(b);
			for(int i = 0; i < 4; i++) {b[i] = buffer[4 + i];}
			decoder.readInt(b);
			for(int i = 0; i < 2; i++) {b[i] = buffer[8 + i];}
			decoder.readShort(b);
			for(int i = 0; i < 2; i++) {b[i] = buffer[10 + i];}
			decoder.readShort(b);
			int j;
			byte[] groupInfo = new byte[128];
			long nGroupPos = g_nGroupsIdxPos;
			int n_iLoop = 0;	
			
			while(nGroupPos>0 && n_iLoop<130){
				file.seek(nGroupPos);
				file.read(b, 0, 4); 
				
				
				nGroupPos = decoder.readInt(b);  //读取下一个群的索引位置
				file.skipBytes(12);
				file.read(groupInfo, 0, 96);
				for(int i = 0; i < 4; i++) {b[i] = groupInfo[i];}
				int m_nUserId=decoder.readInt(b);
				for(int i = 0; i < 4; i++) {b[i] = groupInfo[4+i];}
				int groupId = decoder.readInt(b);
				//对当前用户id的群进行解密
				if(m_nUserId==m_userId) {
					for (j = 8; j < 96; j++) {
						int nMod = j % 16;
						groupInfo[j] ^= KEY[nMod];
					}
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[40 + i];}
					decoder.readShort(b);
					
					for(int i = 0; i < 24; i++) {b1[i] = groupInfo[64 + i];}
					String groupName = decoder.readString(b1, 24);
					int myPower=0;
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[42 + i];}
					myPower = decoder.readShort(b);
					
					int orderNo = 0;
					for(int i = 0; i < 2; i++) {b[i] = groupInfo[58 + i];}
					orderNo = decoder.readShort(b);
					
					EMGroup grp = new EMGroup();
					grp.Id = groupId;
					grp.type = groupId;
					grp.nickname = groupName;
					grp.mypower = myPower;
					grp.index = orderNo;
					
					items.add(grp);
					n_iLoop++;
				}
			}		
			file.close();
			
			return items;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			return null;
		}
	}

}
