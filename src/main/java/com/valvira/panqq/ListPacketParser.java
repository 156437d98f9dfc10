package com.valvira.panqq;

import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.FriendType;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser of a type/group list reply: 16-byte header (record count at 2..3), then 64-byte records.
 */
public class ListPacketParser {

	private byte[] data;

	public ListPacketParser(byte[] data) {
		this.data = data;
	}

	public List<EMGroup> getGroups() {
		int count = recordCount();
		if (count <= 0)
			return null;
		List<EMGroup> groups = new ArrayList<EMGroup>();
		for (int i = 0; i < count; i++) {
			int m = 16 + 64 * i;
			EMGroup group = new EMGroup();
			group.Id = readInt(m + 4);
			group.nickname = readName(m + 8);
			group.imageid = readShort(m + 32);
			group.index = readShort(m + 34);
			group.mypower = readShort(m + 36);
			group.type = readInt(m + 40);
			group.enyear = readInt(m + 44);
			groups.add(group);
		}
		return groups;
	}

	public List<Depart> getDeparts() {
		int count = recordCount();
		if (count <= 0)
			return null;
		List<Depart> departs = new ArrayList<Depart>();
		for (int i = 0; i < count; i++) {
			int m = 16 + 64 * i;
			Depart depart = new Depart();
			depart.Id = readInt(m + 4);
			depart.deptname = readName(m + 8);
			depart.imageid = readShort(m + 32);
			depart.index = readShort(m + 34);
			depart.mypower = readShort(m + 36);
			depart.type = readInt(m + 40);
			departs.add(depart);
		}
		return departs;
	}

	public List<FriendType> getFriendTypes() {
		int count = recordCount();
		if (count <= 0)
			return null;
		List<FriendType> types = new ArrayList<FriendType>();
		for (int i = 0; i < count; i++) {
			int m = 16 + 64 * i;
			FriendType type = new FriendType();
			type.typeId = readInt(m + 4);
			type.typename = readName(m + 8);
			type.index = readShort(m + 34);
			types.add(type);
		}
		return types;
	}

	// count from header bytes 2..3, capped at the whole records present in the buffer
	private int recordCount() {
		if (data == null || data.length < 16)
			return 0;
		int count = readShort(2);
		int max = (data.length - 16) / 64;
		return count <= max ? count : max;
	}

	private int readInt(int off) {
		byte[] b = new byte[4];
		System.arraycopy(data, off, b, 0, 4);
		return new ByteDecoder().readInt(b);
	}

	private int readShort(int off) {
		byte[] b = new byte[2];
		System.arraycopy(data, off, b, 0, 2);
		return new ByteDecoder().readShort(b);
	}

	private String readName(int off) {
		byte[] b = new byte[24];
		System.arraycopy(data, off, b, 0, 24);
		return new ByteDecoder().readString(b, 24);
	}
}
