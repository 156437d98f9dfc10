/*
 * Reads department and member lists out of the binary user.dat under PathUtil.SAVE_PATH. Each
 * loader opens the file and reads a 12-byte header at byte 40 plus a per-id offset. The header's
 * first int is the file position of the first record, and each record starts with the position of
 * the next one, forming a chain. Record fields are unmasked with xorKey and cut into ints, shorts
 * and fixed-width strings by ByteDecoder through small scratch arrays, then copied into Depart,
 * GroupNode or DepartMent beans. A loader returns null if anything in its try block throws, and an
 * empty list if the chain is empty.
 */
package com.valvira.panqq;

import android.content.Context;

import com.valvira.panqq.client.entity.LookGroupFor;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class CityDataLoader {

	// 16-byte key used to unmask the record fields read from user.dat
	static short[] xorKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Builds one Depart per record in the department chain for departId, stopping at a
	 * next-position of zero or below or after 200 records.
	 */
	public static List<Depart> loadDeparts(int departId) {
		List<Depart> departs = null;
		int offset = 0;

		// Each known id has its Depart header at byte 40 plus this offset, e.g. id 6 reads its
		// header at 208; loadDepartMents uses the 12-byte slot just after it for the same id.
		switch (departId) {
		case 5:
			offset = 60;
			break;

		case 6:
			offset = 168;
			break;

		case 7:
			offset = 108;
			break;

		case 8:
			offset = 84;
			break;

		case 9:
			offset = 216;
			break;

		case 11:
			offset = 192;
			break;

		// Any other id keeps offset 0, so the header at byte 40 itself is read.
		default:

			break;
		}

		departs = new ArrayList<Depart>();

		try {
			RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH
					+ "/user.dat", "r");

			byte[] buf = new byte[12];
			byte[] temp = new byte[4];
			byte[] temp1 = new byte[24];
			ByteDecoder decoder = new ByteDecoder();
			raf.seek(40);
			raf.skipBytes(offset);
			// Header layout: bytes 0-3 hold the first record's position, followed by an int and
			// two shorts that are decoded but not kept.
			raf.read(buf, 0, 12);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[i];
			}
			int startoff = decoder.readInt(temp);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[4 + i];
			}
			decoder.readInt(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[8 + i];
			}
			decoder.readShort(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[10 + i];
			}
			decoder.readShort(temp);

			// A record at position p holds the next position at p, and the 68 bytes read below
			// start at p+12, after the 4-byte read and the 8-byte skip.
			long offset123 = startoff;
			long num = 0;
			byte[] str = new byte[96];
			// A next-position of 0 or below ends the chain; the 200-record cap also stops a chain
			// that points back into itself.
			while (offset123 > 0 && num < 200) {
				raf.seek(offset123);
				raf.read(temp, 0, 4);
				offset123 = decoder.readInt(temp);
				raf.skipBytes(8);
				raf.read(str, 0, 68);
				
				// Byte 4 onward is XORed with the 16-byte key, repeating by position, so byte 20
				// uses key entry 4; the id in bytes 0-3 is read without unmasking.
				for (int i = 4; i < 68; i++) {
					int idx = i % 16;
					str[i] ^= xorKey[idx];
				}
				for (int i = 0; i < 4; i++) {
					temp[i] = str[i];
				}
				int deptid = decoder.readInt(temp);
				for (int i = 0; i < 24; i++) {
					temp1[i] = str[4 + i];
				}
				// The name occupies record bytes 4-27; bytes 28-31 are not read, and type and
				// parent id follow at 32 and 34.
				String deptname = decoder.readString(temp1, 24);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[32 + i];
				}
				int type = decoder.readShort(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[34 + i];
				}

				int parentId = decoder.readShort(temp);
				Depart depart = new Depart();
				depart.Id = deptid;
				depart.type = type;
				depart.deptname = deptname;
				depart.index = parentId;
				departs.add(depart);
				num++;
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return departs;
	}

	/**
	 * Reads the same chain as loadDeparts for departId and keeps only records that match the
	 * search settings in GloableParams.lookGroupFor, building a GroupNode for each.
	 */
	public static List<GroupNode> loadGroupNodes(int departId) {
		List<GroupNode> groupnodes = null;
		int offset = 0;

		switch (departId) {
		case 5:
			offset = 60;
			break;

		case 6:
			offset = 168;
			break;

		case 7:
			offset = 108;
			break;

		case 8:
			offset = 84;
			break;

		case 9:
			offset = 216;
			break;

		case 11:
			offset = 192;
			break;

		default:

			break;
		}

		groupnodes = new ArrayList<GroupNode>();
		// These lookups run before the try block, so an exception from them reaches the caller
		// instead of becoming a null return.
		LookGroupFor lookGroupFor = GloableParams.lookGroupFor;
		int deptId = lookGroupFor.getDestId(departId);
		String deptName = lookGroupFor.getDestName(departId);
		int keyword = lookGroupFor.getKeyWord(departId);
		lookGroupFor.getAddRess(departId);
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
			int startoff = decoder.readInt(temp);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[4 + i];
			}
			decoder.readInt(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[8 + i];
			}
			decoder.readShort(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[10 + i];
			}
			decoder.readShort(temp);

			long offset123 = startoff;
			long num = 0;
			byte[] str = new byte[96];
			// num counts only accepted records here, so the 200 cap limits matches, not records
			// scanned.
			while (offset123 > 0 && num < 200) {
				raf.seek(offset123);
				raf.read(temp, 0, 4);
				offset123 = decoder.readInt(temp);
				raf.skipBytes(8);
				raf.read(str, 0, 68);

				for (int i = 4; i < 68; i++) {
					int idx = i % 16;
					str[i] ^= xorKey[idx];
				}

				for (int i = 0; i < 4; i++) {
					temp[i] = str[i];
				}
				int deptid = decoder.readInt(temp);
				for (int i = 0; i < 24; i++) {
					temp1[i] = str[4 + i];
				}
				String classname = decoder.readString(temp1, 24);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[32 + i];
				}
				int type = decoder.readShort(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[34 + i];
				}

				int parentId = decoder.readShort(temp);
				boolean isSearch = false;
				// Mode 0 searches for one department: by id when the target id is in 1..1000000,
				// otherwise by exact name; a null name rejects every record.
				if (lookGroupFor.getMode() == 0) {
					if (deptId > 0 && deptId <= 1000000) {
						if (deptid != deptId) {
							continue;
						} else {
							isSearch = true;
						}

					} else {
						if (deptName == null || !deptName.equals(classname)) {
							continue;
						} else {
							isSearch = true;
						}
					}
				} else {

					// In any other mode, ids 5 and 11 filter by keyword: 0 accepts all, otherwise
					// a record passes if its type or parent id equals the keyword, e.g. keyword 3
					// admits type 3 or parent 3. Other ids accept every record.
					if (departId == 5) {
						if (keyword == 0) {
							isSearch = true;
						} else {
							if (type != keyword) {
								if (parentId != keyword) {
									continue;
								} else {
									isSearch = true;
								}
							} else {
								isSearch = true;
							}
						}
					} else if (departId == 11) {
						if (keyword == 0) {
							isSearch = true;
						} else {
							if (type != keyword) {
								if (parentId != keyword) {
									continue;
								} else {
									isSearch = true;
								}
							} else {
								isSearch = true;
							}
						}
					} else {
						isSearch = true;
					}

				}

				if (isSearch == true) {
					GroupNode groupnode = new GroupNode();
					groupnode.classId = deptid;
					groupnode.classname = classname;
					// Both address and keyword take the record's type; imageid, number and
					// maxcount are the same fixed values for every node.
					groupnode.address = type;
					groupnode.keyword = type;
					groupnode.imageid = 8;
					groupnode.number = 3;
					groupnode.maxcount = 10;
					groupnodes.add(groupnode);
					num++;
				}
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return groupnodes;
	}

	/**
	 * Builds one DepartMent per record in the member chain for departId, up to 330 records,
	 * decoding a wider 88-byte record than the department loaders.
	 */
	public static List<DepartMent> loadDepartMents(int departId) {
		List<DepartMent> departments = null;
		int offset = 0;

		// Each offset is the Depart offset for the same id plus 12, the next header slot; id 5
		// reads its header at byte 112.
		switch (departId) {
		case 5:
			offset = 72;
			break;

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

		case 11:
			offset = 204;
			break;

		default:

			break;
		}

		departments = new ArrayList<DepartMent>();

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
			int startoff = decoder.readInt(temp);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[4 + i];
			}
			decoder.readInt(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[8 + i];
			}
			decoder.readShort(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[10 + i];
			}
			decoder.readShort(temp);

			long offset123 = startoff;
			long num = 0;
			byte[] str = new byte[96];
			while (offset123 > 0 && num < 330) {
				raf.seek(offset123);
				raf.read(temp, 0, 4);
				offset123 = decoder.readInt(temp);
				// Records here skip 12 bytes after the next-position, so the 88 bytes read start
				// at p+16.
				raf.skipBytes(12);
				raf.read(str, 0, 88);

				// Masking starts at byte 8, so the user id and type in bytes 0-7 are read as
				// stored.
				for (int i = 8; i < 88; i++) {
					int idx = i % 16;
					str[i] ^= xorKey[idx];
				}

				for (int i = 0; i < 4; i++) {
					temp[i] = str[i];
				}
				int userid = decoder.readInt(temp);

				for (int i = 0; i < 4; i++) {
					temp[i] = str[4 + i];
				}
				int usertype = decoder.readInt(temp);

				for (int i = 0; i < 24; i++) {
					temp1[i] = str[8 + i];
				}
				// After the name come a status short at 32, an int at 36 stored as userhead, index
				// and power shorts at 40 and 42, age at 56 and a 2-byte sex string at 62; other
				// bytes up to 87 are not read.
				String nickname = decoder.readString(temp1, 24);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[32 + i];
				}
				int statusid = decoder.readShort(temp);

				for (int i = 0; i < 4; i++) {
					temp[i] = str[36 + i];
				}
				int userid1 = decoder.readInt(temp);

				for (int i = 0; i < 2; i++) {
					temp[i] = str[40 + i];
				}
				int indexCode = decoder.readShort(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[42 + i];
				}
				int power = decoder.readShort(temp);

				for (int i = 0; i < 2; i++) {
					temp[i] = str[56 + i];
				}
				int age = decoder.readShort(temp);

				for (int i = 0; i < 2; i++) {
					temp[i] = str[62 + i];
				}
				String sex = decoder.readString(temp, 2);

				DepartMent department = new DepartMent();
				department.userId = userid;
				department.type = usertype;
				department.nickname = nickname;
				department.imageid = statusid;
				department.userhead = userid1;
				department.index = indexCode;
				department.power = power;
				department.age = age;
				department.sex = sex;
				departments.add(department);
				num++;
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return departments;
	}

	/**
	 * Same decoding as loadDeparts with the offset fixed at 60, giving the chain that
	 * loadDeparts(5) reads, from user.dat under SAVE_PATH.
	 */
	public static List<Depart> loadDepartsWithContext(Context context,
			String fileName) {
		List<Depart> departs = null;

		try {
			String cityFilePath = PathUtil.SAVE_PATH + "/user.dat";
			RandomAccessFile raf = new RandomAccessFile(cityFilePath, "r");
			byte[] buf = new byte[12];
			byte[] temp = new byte[4];
			byte[] temp1 = new byte[24];
			departs = new ArrayList<Depart>();
			ByteDecoder decoder = new ByteDecoder();

			// The header position is 40 + 60 = 100.
			int offset = 60;

			raf.seek(40);
			raf.skipBytes(offset);

			raf.read(buf, 0, 12);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[i];
			}
			int startoff = decoder.readInt(temp);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[4 + i];
			}
			decoder.readInt(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[8 + i];
			}
			decoder.readShort(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[10 + i];
			}
			decoder.readShort(temp);

			long offset123 = startoff;
			long num = 0;
			byte[] str = new byte[96];
			while (offset123 > 0 && num < 200) {
				raf.seek(offset123);
				raf.read(temp, 0, 4);
				offset123 = decoder.readInt(temp);
				raf.skipBytes(8);
				raf.read(str, 0, 68);
				
				for (int i = 4; i < 68; i++) {
					int idx = i % 16;
					str[i] ^= xorKey[idx];
				}
				for (int i = 0; i < 4; i++) {
					temp[i] = str[i];
				}
				int deptid = decoder.readInt(temp);
				for (int i = 0; i < 24; i++) {
					temp1[i] = str[4 + i];
				}
				String deptname = decoder.readString(temp1, 24);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[32 + i];
				}
				int type = decoder.readShort(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[34 + i];
				}

				int parentId = decoder.readShort(temp);
				Depart depart = new Depart();
				depart.Id = deptid;
				depart.type = type;
				depart.deptname = deptname;
				depart.index = parentId;
				departs.add(depart);

				num++;
			}

			raf.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return departs;
	}

	/**
	 * Reads the member chain that loadDepartMents(5) reads, header at 40 + 72 = 112, but leaves
	 * age and sex unset on each DepartMent.
	 */
	public static List<DepartMent> loadDepartMentsWithContext(Context context,
			String fileName) {
		List<DepartMent> departments = null;
		try {
			String cityFilePath = PathUtil.SAVE_PATH + "/user.dat";

			RandomAccessFile raf = new RandomAccessFile(cityFilePath, "r");
			byte[] buf = new byte[12];
			byte[] temp = new byte[4];
			byte[] temp1 = new byte[24];
			departments = new ArrayList<DepartMent>();
			ByteDecoder decoder = new ByteDecoder();

			int offset = 72;

			raf.seek(40);
			raf.skipBytes(offset);

			raf.read(buf, 0, 12);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[i];
			}
			int startoff = decoder.readInt(temp);

			for (int i = 0; i < 4; i++) {
				temp[i] = buf[4 + i];
			}
			decoder.readInt(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[8 + i];
			}
			decoder.readShort(temp);

			for (int i = 0; i < 2; i++) {
				temp[i] = buf[10 + i];
			}
			decoder.readShort(temp);

			long offset123 = startoff;
			long num = 0;
			byte[] str = new byte[96];
			while (offset123 > 0 && num < 330) {
				raf.seek(offset123);
				raf.read(temp, 0, 4);
				offset123 = decoder.readInt(temp);
				raf.skipBytes(12);
				raf.read(str, 0, 88);

				for (int i = 8; i < 88; i++) {
					int idx = i % 16;
					str[i] ^= xorKey[idx];
				}

				for (int i = 0; i < 4; i++) {
					temp[i] = str[i];
				}
				int userid = decoder.readInt(temp);

				for (int i = 0; i < 4; i++) {
					temp[i] = str[4 + i];
				}
				int usertype = decoder.readInt(temp);

				for (int i = 0; i < 24; i++) {
					temp1[i] = str[8 + i];
				}
				String nickname = decoder.readString(temp1, 24);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[32 + i];
				}
				int statusid = decoder.readShort(temp);

				for (int i = 0; i < 4; i++) {
					temp[i] = str[36 + i];
				}
				int userid1 = decoder.readInt(temp);

				for (int i = 0; i < 2; i++) {
					temp[i] = str[40 + i];
				}
				int indexCode = decoder.readShort(temp);
				for (int i = 0; i < 2; i++) {
					temp[i] = str[42 + i];
				}
				// Decoding stops at power; bytes 44-87 of each record are unmasked but not read
				// here.
				int power = decoder.readShort(temp);

				DepartMent department = new DepartMent();
				department.userId = userid;
				department.type = usertype;
				department.nickname = nickname;
				department.imageid = statusid;
				department.userhead = userid1;
				department.index = indexCode;
				department.power = power;
				departments.add(department);

				num++;
			}

			raf.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return departments;

	}
}
