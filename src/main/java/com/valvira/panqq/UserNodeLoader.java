package com.valvira.panqq;

import android.content.Context;

import com.valvira.panqq.client.entity.LookUserFor;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline user lookup and user search (GloableParams.lookUserFor) over the city member list of user.dat.
 */
public class UserNodeLoader {

	// XOR key for the records in user.dat (placeholder values)
	static short[] xorKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static UserNode loadUserNode(Context context, long userId) {
		UserNode node = new UserNode();
		try {
			RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH
					+ "/user.dat", "r");
			long pos = firstRecord(raf);
			int num = 0;
			while (pos > 0 && num < 330) {
				UserNode user = new UserNode();
				pos = readRecord(raf, pos, user);
				num++;
				if (user.userId == userId) {
					node = user;
					break;
				}
			}
			raf.close();
			return node;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<UserNode> reloadUserNodes(Context context, String fileName) {
		return searchUsers(0);
	}

	public static List<UserNode> loadUserNodes(Context context, String fileName) {
		long pos = GloableParams.lookUserFor.getLastPos();
		if (pos <= 0)
			return new ArrayList<UserNode>();
		return searchUsers(pos);
	}

	// one page (50) of matching users from record position start (0 = first record); remembers where it stopped
	private static List<UserNode> searchUsers(long start) {
		LookUserFor look = GloableParams.lookUserFor;
		List<UserNode> users = new ArrayList<UserNode>();
		try {
			RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH
					+ "/user.dat", "r");
			if (start <= 0)
				start = firstRecord(raf);
			long pos = start;
			int num = 0;
			while (pos > 0 && num < 330 && users.size() < 50) {
				UserNode user = new UserNode();
				pos = readRecord(raf, pos, user);
				num++;
				if (matches(look, user))
					users.add(user);
			}
			raf.close();
			look.setLastPos((int) pos, (int) start);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}

	private static boolean matches(LookUserFor look, UserNode user) {
		if (look.getMode() == 1) {
			if (look.getDestId() > 10000)
				return user.userId == look.getDestId();
			return look.getDestName().equals(user.username);
		}
		if (look.getAddRess() != 0 && user.address != look.getAddRess())
			return false;
		if (user.age < look.getAgeMin() || user.age > look.getAgeMax())
			return false;
		return look.getiSex() == 0 || look.getSex().equals(user.sex);
	}

	private static long firstRecord(RandomAccessFile raf) throws Exception {
		byte[] temp = new byte[4];
		raf.seek(40);
		raf.skipBytes(204);
		raf.read(temp, 0, 4);
		return new ByteDecoder().readInt(temp);
	}

	// reads the member record at pos into user and returns the position of the next record
	private static long readRecord(RandomAccessFile raf, long pos, UserNode user) throws Exception {
		byte[] temp = new byte[4];
		byte[] temp1 = new byte[24];
		byte[] str = new byte[96];
		ByteDecoder decoder = new ByteDecoder();
		raf.seek(pos);
		raf.read(temp, 0, 4);
		long next = decoder.readInt(temp);
		raf.skipBytes(12);
		raf.read(str, 0, 88);
		for (int i = 8; i < 88; i++) {
			str[i] ^= xorKey[i % 16];
		}
		for (int i = 0; i < 4; i++) {
			temp[i] = str[i];
		}
		user.userId = decoder.readInt(temp);
		for (int i = 0; i < 4; i++) {
			temp[i] = str[4 + i];
		}
		user.address = decoder.readInt(temp);
		for (int i = 0; i < 24; i++) {
			temp1[i] = str[8 + i];
		}
		user.username = decoder.readString(temp1, 24);
		for (int i = 0; i < 2; i++) {
			temp[i] = str[32 + i];
		}
		user.imageid = decoder.readShort(temp);
		for (int i = 0; i < 4; i++) {
			temp[i] = str[36 + i];
		}
		user.userhead = decoder.readInt(temp);
		for (int i = 0; i < 2; i++) {
			temp[i] = str[56 + i];
		}
		user.age = decoder.readShort(temp);
		for (int i = 0; i < 2; i++) {
			temp[i] = str[62 + i];
		}
		user.sex = decoder.readString(temp, 2);
		user.straddress = AddressUtils.getAddress(user.address);
		return next;
	}
}
