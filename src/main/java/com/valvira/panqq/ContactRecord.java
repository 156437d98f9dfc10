package com.valvira.panqq;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.utils.FriendUtil;

import java.net.Socket;

/** Address and state of a peer (GloableParams.ConnectList) or of a group member (group address lists). */
public class ContactRecord {

	public int userId;
	public int userFace; // group of the record, 0 = the user's own 1:1 record
	public String nickname;
	public int imageid;

	public long ip;
	public int port; // TCP port
	public int udpPort;
	public long secondIp; // relay candidates from the connect packets
	public int secondPort;
	public long thirdIp;
	public int thirdPort;
	public long lanIp; // used when the peer is behind our own public address
	public int lanPort;

	public int nodeId; // chat keyA seed
	public int state; // 99/98: the peer does not take our messages, > 0: we are its friend
	public int onlineState;
	public int activeTime; // when the record was last refreshed (s)
	public int updateTime; // when the peer's address was last set (s)
	public int status;
	public int rank; // > 0: the member can be sent to
	public int level;
	public int power;
	public int typeCode;
	public int seqNo;
	public int extraCount;
	public long pingTime;

	public int coins;
	public int updateCount;
	public int region;
	public int platform;
	public long onlineTime;
	public long lastActive;
	public int score;
	public int badge;
	public int mood;

	public int acked; // group fan-out: the member has the message
	public int sendCount;

	public Socket socket; // long link to the peer
	public int keepAliveFlag;

	/** The record of (userId, userFace) in ConnectList; created and added when there is none. */
	public static ContactRecord find(int userId, int userFace) {
		synchronized (GloableParams.ConnectList) {
			for (ContactRecord r : GloableParams.ConnectList) {
				if (r.userId == userId && r.userFace == userFace)
					return r;
			}
			ContactRecord r = new ContactRecord();
			r.userId = userId;
			r.userFace = userFace;
			GloableParams.ConnectList.add(r);
			return r;
		}
	}

	public String getNickname() {
		if (nickname != null && nickname.length() > 0)
			return nickname;
		return FriendUtil.getMemberName(userId);
	}
}
