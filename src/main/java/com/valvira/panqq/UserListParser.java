package com.valvira.panqq;

import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.AddressUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser of the user-search reply: 16-byte header (record count at 2..3), then 60-byte user records.
 */
public class UserListParser {

	public List<UserNode> users;

	public List<UserNode> getUsers() {
		return users;
	}

	public UserListParser(byte[] recvBuffer) {
		users = new ArrayList<UserNode>();
		ByteDecoder decoder = new ByteDecoder();
		byte[] intBytes = new byte[4];
		byte[] shortBytes = new byte[2];
		byte[] stringBytes = new byte[24];

		for (int i = 0; i < 2; i++)
			shortBytes[i] = recvBuffer[i + 2];
		int count = decoder.readShort(shortBytes);
		int max = (recvBuffer.length - 16) / 60;
		if (count > max)
			count = max;

		for (int j = 0; j < count; j++) {
			int m = 16 + 60 * j;
			UserNode user = new UserNode();
			for (int i = 0; i < 4; i++)
				intBytes[i] = recvBuffer[i + m];
			user.userId = decoder.readInt(intBytes);
			for (int i = 0; i < 24; i++)
				stringBytes[i] = recvBuffer[i + m + 8];
			user.username = decoder.readString(stringBytes, 24);
			for (int i = 0; i < 2; i++)
				shortBytes[i] = recvBuffer[i + m + 32];
			user.imageid = decoder.readShort(shortBytes);
			for (int i = 0; i < 2; i++)
				shortBytes[i] = recvBuffer[i + m + 34];
			user.status = decoder.readShort(shortBytes);
			for (int i = 0; i < 2; i++)
				shortBytes[i] = recvBuffer[i + m + 36];
			user.sex = decoder.readString(shortBytes, 2);
			for (int i = 0; i < 2; i++)
				shortBytes[i] = recvBuffer[i + m + 38];
			user.age = decoder.readShort(shortBytes);
			for (int i = 0; i < 4; i++)
				intBytes[i] = recvBuffer[i + m + 40];
			user.userhead = decoder.readLong(intBytes);
			for (int i = 0; i < 2; i++)
				shortBytes[i] = recvBuffer[i + m + 56];
			user.address = decoder.readShort(shortBytes);
			user.straddress = AddressUtils.getAddress(user.address);
			if (user.imageid < 0 || user.imageid > 120)
				user.imageid = 0;
			users.add(user);
		}
	}
}
