/*
 * Decodes a member-list reply into Member objects. The reply starts with a 16-byte header whose
 * first short is a service type and whose second is a record count, followed by fixed 76-byte
 * records. The count is limited by the header's page value and by the buffer length. Each record
 * is decoded into the instance fields and then copied into a new Member, so afterwards those
 * fields hold only the last record while memberList holds all of them. getDepartMents and
 * getFriendList build DepartMent or Friend copies of that list, keeping only user ids strictly
 * between 1000 and 10000000.
 */
package com.valvira.panqq.client.entity;

import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.Member;

import java.util.ArrayList;
import java.util.List;

public class SearMemberList {
	// 返回的用户id
	public int userid;
	// 部门id
	public int destid;
	// 头像id
	public int imageid;
	// 该用户的在线状态,userstatus标志id
	public int index;
	// 角色
	public int power;
	// userhead
	public long userhead;
	//年龄
	private int age;
	//性别
	private String sex;
	//地址
	public int address;

	private String nickname = "127.0.0.1";


	/**
	 * Null only after the no-argument constructor. Both decoding constructors create it, and it
	 * stays empty when the clamped count is 0.
	 */
	public List<Member> memberList;

	public SearMemberList() {

	}

	/**
	 * The service type is kept because it decides the id mapping below. The ints at offsets 8 and
	 * 12 are read, but their values are dropped.
	 */
	public SearMemberList(byte[] bytesReceived) {

		int len = bytesReceived.length;
		memberList = new ArrayList<Member>();
		byte[] serviceBytes;
		int i;
		ByteDecoder decoder = new ByteDecoder();

		byte[] tmpbyte = new byte[4];
		serviceBytes = new byte[2];
		byte[] nickBytes = new byte[24];

		i = 0;
		while (i < 2) {
			serviceBytes[i] = bytesReceived[i];
			++i;
		}
		// 服务类型
		int sType = decoder.readShort(serviceBytes);
		i = 0;
		while (i < 2) {
			serviceBytes[i] = bytesReceived[i + 2];
			++i;
		}
		// 个数
		int nTrueNum = decoder.readShort(serviceBytes);
		i = 0;
		// 最大页数
		while (i < 4) {
			tmpbyte[i] = bytesReceived[i + 4];
			++i;
		}
		int nMaxPage = decoder.readInt(tmpbyte);
		i = 0;
		// 最大索引
		while (i < 4) {
			tmpbyte[i] = bytesReceived[i + 8];
			++i;
		}
		decoder.readInt(tmpbyte);
		i = 0;
		while (i < 4) {
			tmpbyte[i] = bytesReceived[i + 12];
			++i;
		}
		decoder.readInt(tmpbyte);

		// The record count becomes the smallest of len / 76, the header's page value and the
		// header's count. For example, a 400-byte reply with count 10 and page value 8 gives 400 /
		// 76 = 5, so 5 records are decoded.
		nMaxPage = (len / 76) <= nMaxPage ? (len / 76) : nMaxPage;
		nTrueNum = nMaxPage <= nTrueNum ? nMaxPage : nTrueNum;
		for (int j = 0; j < nTrueNum; j++) {
			// Record j starts at 16 + 76 * j, so record 0 is at 16 and record 2 at 168. Every
			// field below is read at a fixed offset from m.
			int m = 16 + 76 * j;
			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m];
			}
			this.userid = decoder.readInt(tmpbyte);

			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m + 4];
			}
			this.destid = decoder.readInt(tmpbyte);

			for (int i1 = 0; i1 < 24; i1++) {
				nickBytes[i1] = bytesReceived[i1 + m + 8];
			}
			// The nickname comes from the 24 bytes at m+8 through ByteDecoder.readString. The same
			// nickBytes array is reused for every record.
			this.nickname = decoder.readString(nickBytes, 24);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 32];
			}
			// 用户头像id
			this.imageid = decoder.readShort(serviceBytes);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 34];
			}
			// 在线状态 0：不在线 1：在线
			this.index = decoder.readShort(serviceBytes);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 36];
			}
		    // Sex is decoded as a 2-byte string, not as a number.
		    this.sex = decoder.readString(serviceBytes,2);
			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 38];
			}
			//年龄
			this.age = decoder.readShort(serviceBytes);
			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m + 40];
			}
		    // Only 4 bytes are passed to readLong here, and the result is later cast to int when
		    // stored in the Member.
		    this.userhead = decoder.readLong(tmpbyte);

			// 特定服务类型下作为成员的type
			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m + 44];
			}
			// extType is kept for the service-type mapping below. The values at m+48, m+52 and
			// m+56 are read and dropped, and bytes m+64 to m+75 are never read.
			int extType = decoder.readInt(tmpbyte);

			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m + 48];
			}
			decoder.readInt(tmpbyte);

			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m + 52];
			}
			decoder.readLong(tmpbyte);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 56];
			}
			decoder.readShort(serviceBytes);

			// 用户地址
			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 60];
			}
			this.address = decoder.readShort(serviceBytes);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 62];
			}
			// 角色
			this.power = decoder.readShort(serviceBytes);

			// Image ids outside 0–120 are replaced by 0, so -1 and 121 both become 0.
			if (this.imageid < 0 || this.imageid > 120) {
				this.imageid = 0;
			}
			Member member = new Member();
			member.userId = this.userid;
			member.type = this.destid;
			// For service types 1824, 1586 and 1876, the record's second int becomes the member id
			// and extType its type. For any other service type, the first int is the id and the
			// second is the type.
			if (sType == 1824 || sType == 1586 || sType == 1876) {
				member.userId = this.destid;
				member.type = extType;
			}

			member.nickname = this.nickname;

			member.imageid = this.imageid;
			member.userhead = (int) this.userhead;
			member.index = this.index;
			member.setPower(this.power);
			member.age = this.age;
			member.address = address;
			member.sex = this.sex;
			memberList.add(member);
		}
	}

	/**
	 * Uses the same header, clamp and 76-byte records as the other constructor, but ignores the
	 * service type and skips offsets m+44 to m+59. Every member gets the first int as its id and
	 * the second as its type.
	 */
	public SearMemberList(byte[] bytesReceived, int flag) {
		int len = bytesReceived.length;
		memberList = new ArrayList<Member>();
		byte[] serviceBytes;
		int i;
		ByteDecoder decoder = new ByteDecoder();

		byte[] tmpbyte = new byte[4];
		serviceBytes = new byte[2];
		byte[] nickBytes = new byte[24];

		i = 0;
		while (i < 2) {
			serviceBytes[i] = bytesReceived[i];
			++i;
		}
		// 服务类型
		decoder.readShort(serviceBytes);
		i = 0;
		while (i < 2) {
			serviceBytes[i] = bytesReceived[i + 2];
			++i;
		}
		// 个数
		int nTrueNum = decoder.readShort(serviceBytes);
		i = 0;
		// 最大页数
		while (i < 4) {
			tmpbyte[i] = bytesReceived[i + 4];
			++i;
		}
		int nMaxPage = decoder.readInt(tmpbyte);
		i = 0;
		// 最大索引
		while (i < 4) {
			tmpbyte[i] = bytesReceived[i + 8];
			++i;
		}
		decoder.readInt(tmpbyte);
		i = 0;
		while (i < 4) {
			tmpbyte[i] = bytesReceived[i + 12];
			++i;
		}
		decoder.readInt(tmpbyte);

		nMaxPage = (len / 76) <= nMaxPage ? (len / 76) : nMaxPage;
		nTrueNum = nMaxPage <= nTrueNum ? nMaxPage : nTrueNum;
		for (int j = 0; j < nTrueNum; j++) {
			int m = 16 + 76 * j;
			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m];
			}
			this.userid = decoder.readInt(tmpbyte);

			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m + 4];
			}
			this.destid = decoder.readInt(tmpbyte);

			for (int i1 = 0; i1 < 24; i1++) {
				nickBytes[i1] = bytesReceived[i1 + m + 8];
			}
			this.nickname = decoder.readString(nickBytes, 24);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 32];
			}
			// 用户头像id
			this.imageid = decoder.readShort(serviceBytes);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 34];
			}
			// 在线状态 0：不在线 1：在线
			this.index = decoder.readShort(serviceBytes);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 36];
			}
		    this.sex = decoder.readString(serviceBytes,2);
			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 38];
			}
			//年龄
			this.age = decoder.readShort(serviceBytes);
			for (int i1 = 0; i1 < 4; i1++) {
				tmpbyte[i1] = bytesReceived[i1 + m + 40];
			}
		    this.userhead = decoder.readLong(tmpbyte);
			
			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 60];
			}
			this.address = decoder.readShort(serviceBytes);

			for (int i1 = 0; i1 < 2; i1++) {
				serviceBytes[i1] = bytesReceived[i1 + m + 62];
			}
			// 角色
			this.power = decoder.readShort(serviceBytes);

			if (this.imageid < 0 || this.imageid > 120) {
				this.imageid = 0;
			}
			Member member = new Member();
			member.userId = this.userid;
			member.type = this.destid;
			
			member.nickname = this.nickname;
			member.imageid = this.imageid;
			member.userhead = (int) this.userhead;
			member.index = this.index;
			member.setPower(this.power);
			member.age = age;
			member.address = address;
			member.sex = this.sex;
			memberList.add(member);
		}
	}

	public byte[] ToByteArray() {
		int MaxLength = 16;
		byte[] bytesTemp = new byte[MaxLength];
		return bytesTemp;
	}

	/**
	 * Returns null when memberList was never created, and otherwise a new list. Ids 1000 and
	 * 10000000 are both excluded, while 1001 is kept. Power is copied along with the other fields.
	 */
	public List<DepartMent> getDepartMents() {
		if (memberList == null)
			return null;
		List<DepartMent> list = new ArrayList<DepartMent>();
		for (int i = 0; i < memberList.size(); i++) {
			if (memberList.get(i).getUserId() > 1000
					&& memberList.get(i).getUserId() < 10000000) {
				DepartMent dp = new DepartMent();
				dp.userId = memberList.get(i).getUserId();
				dp.nickname = memberList.get(i).nickname;
				dp.type = memberList.get(i).type;
				dp.imageid = memberList.get(i).imageid;
				dp.userhead = memberList.get(i).userhead;
				dp.index = memberList.get(i).index;
				dp.power = memberList.get(i).getPower();
				dp.age = memberList.get(i).age;
				dp.address = memberList.get(i).address;
				dp.sex = memberList.get(i).sex;
				list.add(dp);
			}
		}
		return list;
	}

	/**
	 * Applies the same id filter as getDepartMents. Each Friend gets every copied field except
	 * power.
	 */
	public List<Friend> getFriendList() {
		if (memberList == null)
			return null;
		List<Friend> list = new ArrayList<Friend>();
		for (int i = 0; i < memberList.size(); i++) {
			if (memberList.get(i).getUserId() > 1000
					&& memberList.get(i).getUserId() < 10000000) {
				Friend f = new Friend();
				f.userId = memberList.get(i).getUserId();
				f.nickname = memberList.get(i).nickname;
				f.type = memberList.get(i).type;
				f.imageid = memberList.get(i).imageid;
				f.userhead = memberList.get(i).userhead;
				f.index = memberList.get(i).index;
				f.age = memberList.get(i).age;
				f.address = memberList.get(i).address;
				f.sex = memberList.get(i).sex;
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Returns the list held by this object, so changes made through it show up in later
	 * getDepartMents and getFriendList results.
	 */
	public List<Member> getMemberList() {
		return memberList;
	}

}
