package com.valvira.panqq;

import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the members of one group (party 6, crowd 7, class 8, group 9) from the member lists of user.dat.
 */
public class GroupMemberLoader {

	// XOR key for the records in user.dat (placeholder values)
	static short[] xorKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static List<Member> findMembersByLevel(int level, int groupId) {
		int offset = 0;
		switch (level) {
		case 6:
			offset = 180;
			break;
		case 7:
			offset = 120;
			break;
		case 8:
			offset = 96;
			break;
		case 9:
			offset = 228;
			break;
		}

		List<Member> members = new ArrayList<Member>();
		try {
			RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH
					+ "/user.dat", "r");
			byte[] buf = new byte[12];
			byte[] temp = new byte[4];
			byte[] temp1 = new byte[24];
			ByteDecoder decoder = new ByteDecoder();
			raf.seek(40);
			raf.skipBytes(offset);
			raf.read(buf, 0, 12);
			for (int i = 0; i < 4; i++) {
				temp[i] = buf[i];
			}
			long pos = decoder.readInt(temp);

			int num = 0;
			byte[] str = new byte[96];
			while (pos > 0 && num < 330) {
				raf.seek(pos);
				raf.read(temp, 0, 4);
				pos = decoder.readInt(temp);
				raf.skipBytes(12);
				raf.read(str, 0, 88);
				num++;

				for (int i = 0; i < 4; i++) {
					temp[i] = str[4 + i];
				}
				if (decoder.readInt(temp) != groupId) {
					continue;
				}
				for (int i = 8; i < 88; i++) {
					str[i] ^= xorKey[i % 16];
				}

				Member member = new Member();
				for (int i = 0; i < 4; i++) {
					temp[i] = str[i];
				}
				member.userId = decoder.readInt(temp);
				member.type = groupId;
				for (int i = 0; i < 24; i++) {
					temp1[i] = str[8 + i];
				}
				member.nickname = decoder.readString(temp1, 24);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[32 + i];
				}
				member.imageid = decoder.readShort(temp);
				for (int i = 0; i < 4; i++) {
					temp[i] = str[36 + i];
				}
				member.userhead = decoder.readInt(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[40 + i];
				}
				member.index = decoder.readShort(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[42 + i];
				}
				member.setPower(decoder.readShort(temp));
				for (int i = 0; i < 2; i++) {
					temp[i] = str[56 + i];
				}
				member.age = decoder.readShort(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[62 + i];
				}
				member.sex = decoder.readString(temp, 2);
				members.add(member);
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return members;
	}
}
