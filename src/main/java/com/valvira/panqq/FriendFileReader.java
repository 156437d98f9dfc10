/*
 * Reads the local file user.dat under PathUtil.SAVE_PATH and walks two chains of fixed-layout
 * records in it, one for friends and one for friend groups. Both methods seek to offset 40, skip a
 * number of 12-byte directory entries (four for friends, three for groups), and take the first int
 * of the next entry as the position of the first record. From there, each record's leading int
 * gives the position of the next one. The walk stops at a position of zero or less, or after 30
 * records. Each record body is XORed with XOR_KEY, and its fields are copied into small buffers
 * and decoded with ByteDecoder. Any exception prints its stack trace and makes the method return
 * null instead of a list.
 */
package com.valvira.panqq;

import android.content.Context;

import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FriendFileReader {

	// 本地文件的密钥，异或解密
	static short[] XOR_KEY = {0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0};

	/*
	 * 读取用户文件，把好友信息放在链表中返回。 链表中包含 nickname imageid type index age sex userId..
	 */
	public static List<Friend> readFriends(Context mContext, String name) {

		try {
			RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH
					+ "/user.dat", "r");
			
			int cpos, i, k, index, userId, imageid, userhead, type, age;
			long curPos;
			byte[] byBuf = new byte[12],
			byBufTemp = new byte[4],
			nick_name = new byte[24];
			
			List<Friend> friendlist = new ArrayList<Friend>();
			ByteDecoder tv = new ByteDecoder();
			String
			sex,
			nickname;

			Friend fd;

			// Directory entries are 12 bytes each (int, int, short, short). Skipping four entries
			// puts the read at 40 + 4 * 12 = 88, which is the fifth entry and holds the head of
			// the friend chain.
			raf.seek(40); // 移动文件指针

			// 跳过4段12字节的信息
			raf.skipBytes(4 + 4 + 2 + 2);
			raf.skipBytes(4 + 4 + 2 + 2);
			raf.skipBytes(4 + 4 + 2 + 2);
			raf.skipBytes(4 + 4 + 2 + 2);

			raf.read(byBuf, 0, 12); // 2个int和2个short，共12个字节

			// 解析数据
			for (i = 0; i < byBufTemp.length; i++)
				byBufTemp[i] = byBuf[i + 0];
			cpos = tv.readInt(byBufTemp); // 第一条好友记录的文件位置
			for (i = 0; i < byBufTemp.length; i++)
				byBufTemp[i] = byBuf[i + 4];
			// The second int and the two shorts of the entry are decoded, but their values are not
			// kept.
			tv.readInt(byBufTemp);
			for (i = 0; i < 2; i++)
				byBufTemp[i] = byBuf[i + 8];
			tv.readShort(byBufTemp);
			for (i = 0; i < 2; i++)
				byBufTemp[i] = byBuf[i + 10];
			tv.readShort(byBufTemp);
			byte[] byBuffer = new byte[96];

			int num = 0;
			curPos = cpos;
			// Whichever comes first ends the walk: a next position of zero or below, or the
			// 30-record cap. The cap also bounds the loop if the positions in the file point back
			// to an earlier record.
			while (curPos > 0 && num < 30) {
				// 直接到好友记录的文件位置
				raf.seek(curPos);
				raf.read(byBufTemp, 0, 4);
				curPos = tv.readInt(byBufTemp); // 下一条记录的文件位置
				// The 4-byte next position is followed by 12 skipped bytes, so the 88-byte body
				// starts at curPos + 16.
				raf.skipBytes(4 + 4 + 2 + 2);
				raf.read(byBuffer, 0, 88);
				// 用户数据解密 前8字节的数据没有加密
				for (k = 8; k < 88; k++) {
					index = k % XOR_KEY.length;
					byBuffer[k] = (byte) (byBuffer[k] ^ XOR_KEY[index]);
				}
				
				// Body layout: int at 0, userId int at 4, 24-byte nickname at 8, imageid short at
				// 32, age short at 34, userhead int at 36, index short at 40, type short at 42,
				// two sex bytes at 60.
				for (i = 0; i < byBufTemp.length; i++)
					byBufTemp[i] = byBuffer[i + 0];
				cpos = tv.readInt(byBufTemp);
				for (i = 0; i < byBufTemp.length; i++)
					byBufTemp[i] = byBuffer[i + 4];
				userId = tv.readInt(byBufTemp);
				for (i = 0; i < nick_name.length; i++)
					nick_name[i] = byBuffer[i + 8];
				nickname = tv.readString(nick_name, 24);
				for (i = 0; i < 2; i++) // 图片id
					byBufTemp[i] = byBuffer[i + 32];
				imageid = tv.readShort(byBufTemp);
				for (i = 0; i < byBufTemp.length; i++)
					byBufTemp[i] = byBuffer[i + 36];
				userhead = tv.readInt(byBufTemp);
				for (i = 0; i < 2; i++)
					byBufTemp[i] = byBuffer[i + 40];
				index = tv.readShort(byBufTemp);
				for (i = 0; i < 2; i++)
					byBufTemp[i] = byBuffer[i + 42];
				type = tv.readShort(byBufTemp);
	 
				for (i = 0; i < 2; i++)
					byBufTemp[i] = byBuffer[i + 34];
				age = tv.readShort(byBufTemp);
				for (i = 0; i < 2; i++)
					byBufTemp[i] = byBuffer[i + 60];

				sex = tv.readString(byBufTemp, 2);

				// 赋值
				fd = new Friend();
				fd.userId = userId;
				fd.nickname = nickname;
				fd.imageid = imageid;
				fd.userhead = userhead;
				fd.index = index;
				fd.type = type;
				fd.age = age;
				fd.sex = sex;
				// Friends are added in chain order, so the list mirrors the order of the links in
				// the file.
				friendlist.add(fd);
				num++;
			}

			raf.close();

			return friendlist;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		// Null means the file could not be opened or read. An empty list, by contrast, means the
		// head position was zero or below.
		return null;
		
	}

	/*
	 * 读取用户文件，把好友分组信息按顺序放在链表中返回。
	 */
	public static List<FriendType> readFriendTypes(Context mContext, String name){
		try {
				RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH
						+ "/user.dat", "r");
				
				int i,k,cpos = 0;
				long curPos = 0, nextPos = 0;
				byte[] byBuffer = null, byBuf = new byte[12], byBufTemp = new byte[4], name_buf = new byte[24];
				List<FriendType> fdt = new ArrayList<FriendType>();
				ByteDecoder tv = new ByteDecoder();
				String tname;
				
				// Caps the walk at 30 groups. It is decremented before each group is read, so the
				// thirtieth group is still read.
				int remaining = 30;
				
				
				// 跳过36字节
				raf.seek(40); // 读取用户文件信息
				// Skipping three entries puts the read at 40 + 3 * 12 = 76, the fourth entry,
				// which holds the head of the group chain.
				for (i = 0; i < 3; i++)
					raf.skipBytes(4 + 4 + 2 + 2);
				raf.read(byBuf, 0, 12);
				
				for (k = 0; k < byBufTemp.length; k++) {
					byBufTemp[k] = byBuf[k + 0];
				}
				cpos = tv.readInt(byBufTemp); // 第一个分组的文件位置
				
				for (k = 0; k < byBufTemp.length; k++) {
					byBufTemp[k] = byBuf[k + 4];
				}
				tv.readInt(byBufTemp);
				
				for (k = 0; k < 2; k++) {
					byBufTemp[k] = byBuf[k + 8];
				}
				tv.readShort(byBufTemp);
				
				for (k = 0; k < 2; k++) {
					byBufTemp[k] = byBuf[k + 10];
				}
				tv.readShort(byBufTemp);
				
				byBuffer = new byte[96];
				curPos = cpos;
				while (true) {
					// 最多读取30个分组
					if (curPos <= 0 || remaining == 0)
						break;
					/* 直接到好友组文件位置，读一组好友分组信息 */
					raf.seek(curPos);
					remaining--;
					raf.read(byBufTemp, 0, 4);
					// 下一个分组的文件位置
					nextPos = tv.readInt(byBufTemp);
					// Group records skip only 8 bytes after the next position, so their body
					// starts at curPos + 12, not + 16 as for friends.
					raf.skipBytes(8);
					
					raf.read(byBuffer, 0, 56);
					
					// Decoding starts at body offset 4, so bytes 0 to 3 of a group body stay as
					// read. Offset 5 uses XOR_KEY[5].
					for (k = 4; k < 56; k++) {
						// 好友分组解密
						int key = k % XOR_KEY.length;
						byBuffer[k] = (byte) ((byBuffer[k]) ^ (XOR_KEY[key]));
					}
					for (k = 0; k < 2; k++) {
						byBufTemp[k] = byBuffer[k + 4];
					}
					// The short at body offset 4 becomes the group's typeId. The name takes the 24
					// bytes at offsets 6 to 29.
					int count =tv.readShort(byBufTemp);

					for (k = 0; k < name_buf.length; k++) { // 从6个偏移保存组名24个字节的字符串
						name_buf[k] = byBuffer[k + 6];
					}
					tname = tv.readString(name_buf, 24);
					FriendType ft = new FriendType();
					ft.typeId = count;
					ft.typename = tname;
					
					fdt.add(ft);
					/* 下一个好友组 */
					curPos = nextPos;
				}
				raf.close();
				
				return fdt;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	
	
}
