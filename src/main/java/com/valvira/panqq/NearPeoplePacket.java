/*
 * Builds, parses and applies a nearby-peer packet made of a 32-byte header written by
 * PacketHeader, a 24-byte little-endian body and a GBK text of four comma-separated fields.
 * Outgoing packets come from the two field-setting constructors followed by encode(). Incoming
 * ones come from the byte-array constructor, whose state must reach 1 before any handle or update
 * method acts. Those methods search the shared GloableParams.NearPeoples list by IP or by id pair,
 * rewrite or add entries, set currentPeople and send the new-near-people broadcast. They return 0
 * when the state or id-range checks reject the packet; the meaning of 1, 2 and 3 differs per
 * method.
 */
package com.valvira.panqq;

import android.content.Intent;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NearPeoplePacket {
	public int command;
	public int sendId;
	public int recvId;
	private long recvIp;
	private long sendIp;
	private String ip;
	private int groupId;
	private int dataLength;
	/**
	 * Profile defaults are read from GloableParams when the object is created, so an outgoing
	 * packet carries the local picture, name and signal, and a parsed packet keeps these defaults
	 * when its body is too short to overwrite them.
	 */
	private int imagePos = GloableParams.myLocImage;
	private int sex = 1;
	private String userName = GloableParams.myLocName;
	private String signal = GloableParams.locSignal;
	private String message;
	/**
	 * Set by the handlers to the list entry they touched or added; it stays null until a handler
	 * does so.
	 */
	public NearPeople currentPeople = null;
	
	/* 0 ignore; 1 recv ok; */
	private int state = 0;
	
	public NearPeoplePacket(int cmd) {
		ip = NearbyBroadcastThread.getLocalIp();
		int p = ip.lastIndexOf(".");
		String host = ip.substring(p + 1);
		int localid = Integer.parseInt(host);
		sendId = 5000 + localid;
		sendIp = IPUtils.ipToLongLittleEndian(ip);
		
		recvId = 0;
		recvIp = 0;
		
		command = 4112;
		state = 1;
	}
	
	/**
	 * Builds a packet aimed at a known peer: each case picks which ids and IPs are mirrored from
	 * oPeople (its send values become the receive values here) and which are taken locally or
	 * newly allocated; every path sets state to 1.
	 */
	public NearPeoplePacket(NearPeople oPeople, int cmd) {
		state = 1;
		ip = NearbyBroadcastThread.getLocalIp();
		int p = ip.lastIndexOf(".");
		String host = ip.substring(p + 1);
		
		switch(cmd) {
		// Takes a fresh local id computed as in the one-argument constructor: 5000 plus the last
		// octet.
		case 4113:
			command = cmd;
			sendId = 5000 + Integer.parseInt(host);
			recvId = oPeople.getSendId();
			sendIp = IPUtils.ipToLongLittleEndian(ip);
			recvIp = oPeople.getSendIp();
			break;
			
		case 4119:
		case 4120:
		case 4121:
			command = cmd;
			sendId = oPeople.getRecvId();
			recvId = oPeople.getSendId();
			sendIp = oPeople.getRecvIp();
			recvIp = oPeople.getSendIp();
			break;
			
		// These commands swap the peer's ids but use the local IP as sender instead of oPeople's
		// receive IP.
		case 4115:
		case 4117:
		case 4122:
		case 4129:
		case 4130:
			sendId = oPeople.getRecvId();
			recvId = oPeople.getSendId();
			sendIp = IPUtils.ipToLongLittleEndian(ip);
			recvIp = oPeople.getSendIp();
			command = cmd;
			break;
			
		// groupId carries the peer's current send id, which handleReply compares against an
		// entry's receive id; recvId is newly allocated by findFreeIdFrom3000.
		case 4114:
			groupId = oPeople.getSendId();
			sendId = oPeople.getRecvId();
			recvId = NearbyBroadcastThread.findFreeIdFrom3000();
			sendIp = IPUtils.ipToLongLittleEndian(ip);
			recvIp = oPeople.getSendIp();
			command = cmd;
			break;
		// Same as 4114, but the new receive id comes from findFreeIdFrom2000.
		case 4116:
			groupId = oPeople.getSendId();
			sendId = oPeople.getRecvId();
			recvId = NearbyBroadcastThread.findFreeIdFrom2000();
			sendIp = IPUtils.ipToLongLittleEndian(ip);
			recvIp = oPeople.getSendIp();
			command = cmd;
			break;
		// Puts the peer's send id in both groupId and recvId and mirrors both IPs.
		case 4118:
			groupId = oPeople.getSendId();
			sendId = oPeople.getRecvId();
			recvId = oPeople.getSendId();
			sendIp = oPeople.getRecvIp();
			recvIp = oPeople.getSendIp();
			command = cmd;
			break;
		// Any other command is sent as 4122 with ids and IPs mirrored.
		default:
			sendId = oPeople.getRecvId();
			recvId = oPeople.getSendId();
			sendIp = oPeople.getRecvIp();
			recvIp = oPeople.getSendIp();
			command = 4122;
			break;
		}
		
	}

	/**
	 * Reads fixed offsets after the 32-byte header: command at 0, length 2, send IP 4, receive IP
	 * 8, send id 12, receive id 14, group id 16, picture 20, sex 22, text from 24; any early
	 * return leaves state at 0.
	 */
	public NearPeoplePacket(byte[] buffer) {
		
		int headLength = 32;
		
		byte[] b = new byte[4];
		byte[] w = new byte[2];
		
		/* cmd: 2 bytes */
		for(int i =0; i < w.length; i++) {
			w[i] = buffer[headLength + i];
		}
		command = ByteUtils.readUint16LE(w);
		
		/* length: 2 bytes */
		for(int i =0; i < w.length; i++) {
			w[i] = buffer[headLength + 2 + i];
		}
		dataLength = ByteUtils.readUint16LE(w);
		
		/* send ip: 4 bytes */
		for(int i = 0; i < b.length; i++) {
			b[i] = buffer[headLength + 4 + i];
		}
		sendIp = ByteUtils.readUint32BE(b);
		
		/* recv ip: 4 bytes */
		for(int i = 0; i < b.length; i++) {
			b[i] = buffer[headLength + 8 + i];
		}
		recvIp = ByteUtils.readUint32LE(b);
		
		/* send id: 2 bytes */
		for(int i = 0; i < w.length; i++) {
			w[i] = buffer[headLength + 12 + i];
		}
		sendId = ByteUtils.readUint16LE(w);
		
		/* recv id: 2 bytes */
		for(int i = 0; i < w.length; i++) {
			w[i] = buffer[headLength + 14 + i];
		}
		recvId = ByteUtils.readUint16LE(w);
		
		// Counts the bytes left for text after 32 + 24; e.g. a 100-byte buffer leaves 44, so a
		// declared length of 50 is dropped here.
		int dataLen = buffer.length - 24 - headLength;
		
		if(dataLen < dataLength) {
			return;
		}
		
		// The declared text length must be 17 to 232 bytes; at this point only the routing fields
		// have been read.
		if(dataLength <= 16 || dataLength > 232) {
			return;
		}
		
		/* group id */
		for(int i = 0; i < b.length; i++) {
			b[i] = buffer[headLength + 16 + i];
		}
		groupId = ByteUtils.readInt32LE(b);
		
		for(int i =0; i < w.length; i++) {
			w[i] = buffer[headLength + 20 + i];
		}
		imagePos = ByteUtils.readUint16LE(w);
		
		for(int i =0; i < w.length; i++) {
			w[i] = buffer[headLength + 22 + i];
		}
		sex = ByteUtils.readUint16LE(w);
		
		/* message */
		String msg = "";
		try {
			// If GBK is unsupported, msg stays empty and the length check below drops the packet.
			msg = new String(buffer, headLength+24, dataLength, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(msg.length() <= 10) {
			return;
		}
		String[] s = msg.split("\\,");
		
		if(s.length < 4) {
			return;
		}
		userName = s[0];
		ip = s[1];
		signal = s[2];
		message = s[3];
		
		//ok
		state = 1;
	}
	
	/**
	 * Joins userName, ip, signal and message with commas in GBK, so a null message is written as
	 * the text "null"; the buffer holds 32 header bytes plus 28 plus the text, and dataLength is
	 * overwritten with the text length.
	 */
	public byte[] encode() {
		
		byte[] data = null;
		byte[] contents = null;
		
		String msg = userName + "," + ip + "," + signal + "," + message;
	
		try {
			contents = msg.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int dload = contents.length;
		int head = 32;
		data = new byte[head + 28 + dload];
		dataLength = dload;
		
		//header
		PacketHeader mhd = new PacketHeader(command, recvId, sendId);
		// PacketHeader gets 28 plus the text length, while the body's own length field at offset 2
		// holds only the text length.
		mhd.length = 28 + dload;
		mhd.writeTo(data);
		
		int p = head;
		data[p] = (byte) (command & 0xFF);
		data[p + 1] = (byte) ((command>>8) & 0xFF);
		
		data[p + 2] = (byte) (dataLength & 0xFF);
		data[p + 3] = (byte) ((dataLength>>8) & 0xFF);
		
		// Each multi-byte field is written low byte first at the same offsets the parsing
		// constructor reads; the body fills 24 of its 28 bytes before the text.
		data[p+4] = (byte) (sendIp & 0xFF);
		data[p+5] = (byte) ((sendIp >> 8) & 0xFF);
		data[p+6] = (byte) ((sendIp >> 16) & 0xFF);
		data[p+7] = (byte) ((sendIp >> 24) & 0xFF);
		
		data[p+8] = (byte) (recvIp & 0xFF);
		data[p+9] = (byte) ((recvIp >> 8) & 0xFF);
		data[p+10] = (byte) ((recvIp >> 16) & 0xFF);
		data[p+11] = (byte) ((recvIp >> 24) & 0xFF);
		
		data[p+12] = (byte) (sendId & 0xFF);
		data[p+13] = (byte) ((sendId >> 8) & 0xFF);
		
		data[p+14] = (byte) (recvId & 0xFF);
		data[p+15] = (byte) ((recvId >> 8) & 0xFF);
		
		data[p+16] = (byte) (groupId & 0xFF);
		data[p+17] = (byte) ((groupId >> 8) & 0xFF);
		data[p+18] = (byte) ((groupId >> 16) & 0xFF);
		data[p+19] = (byte) ((groupId >> 24) & 0xFF);
		
		data[p+20] = (byte) (imagePos & 0xFF);
		data[p+21] = (byte) ((imagePos >> 8) & 0xFF);
		
		data[p+22] = (byte) (sex & 0xFF);
		data[p+23] = (byte) ((sex >> 8) & 0xFF);
		
		System.arraycopy(contents, 0, data, p+24, dataLength);
		
		// Runs last so it sees the completed buffer.
		PacketCipher.packHeaderKeys(data);
		
		return data;
	}
	
	/**
	 * 更新已存在的附近的人
	 * @return
	 */
	public int updateNearPeer() {
		// Only packets with sendId above 3000 are applied, and only the first list entry with the
		// same send IP decides the result.
		if(state <= 0) return 0;
		
		if(sendId <= 3000) {
			return 0;
		}
		
		Intent intent;
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			/* ip must be right */
			if(!(pList.get(i).getSendIp() == sendIp)) {
				continue;
			}
			
			// When both of the entry's ids are 5000 or above, it takes the packet's receive id and
			// a new send id from findFreeIdFrom3000, the UI is notified and 1 returned.
			if(pList.get(i).getRecvId() >= 5000 &&
					pList.get(i).getSendId() >= 5000 ) {
				pList.get(i).setRecvId(recvId);
				pList.get(i).setSendId(NearbyBroadcastThread.findFreeIdFrom3000());
				
				currentPeople = pList.get(i);
				//notify ui
				intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
				BaseApplication.getInstance().sendBroadcast(intent);	
				return 1;
			}
			
			// Both ids below 5000 leaves the entry unchanged and returns 2.
			if(pList.get(i).getRecvId() < 5000 &&
					pList.get(i).getSendId() < 5000 ) {
				return 2;
			}
		
			if(!(pList.get(i).getSendIp() == sendIp)) {
				pList.get(i).setOnlineTime(System.currentTimeMillis());
				return 2;
			}
		
			// Mixed case, e.g. entry send 5023 and receive 2100: the receive id is replaced, and a
			// send id above 5000 is swapped for one from the 3000 pool, otherwise the packet's
			// sendId is copied.
			pList.get(i).setRecvId(recvId);
			if(pList.get(i).getSendId() > 5000){
				pList.get(i).setSendId(NearbyBroadcastThread.findFreeIdFrom3000());
			} else {
			    pList.get(i).setSendId(sendId);
			}
			currentPeople = pList.get(i);
			//notify ui
			intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
			BaseApplication.getInstance().sendBroadcast(intent);	
			return 1;
		}
		
		// No entry with this send IP gives 2.
		return 2;
	}
	
	/**
	 * Accepts only sendId 3001 to 4999 and recvId 1101 to 2999; the first entry with the same send
	 * id is stamped, stored through FriendStore.saveFriend and returns 1, or 2 if none.
	 */
	public int handleReply() {
		if(state <= 0) return 0;
		
		if(sendId <= 3000 || sendId >= 5000) {
			return 0;
		}
		
		if(recvId <= 1100 || recvId >= 3000) {
			return 0;
		}
		
		Intent intent;
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			if(pList.get(i).getSendId() != sendId) {
				continue;
			}
			
			// Ids change, and the UI is notified, only when the entry's receive id equals groupId;
			// e.g. groupId 5023 matches an entry with recvId 5023, which then takes recvId and a
			// new id from findFreeIdFrom2000.
			if(pList.get(i).getRecvId() == groupId) {
				pList.get(i).setRecvId(recvId);
				pList.get(i).setSendId(NearbyBroadcastThread.findFreeIdFrom2000());
				
				//notify ui
				intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
				BaseApplication.getInstance().sendBroadcast(intent);	
			}
			
			pList.get(i).setOnlineTime(System.currentTimeMillis());
			
			currentPeople = pList.get(i);
			FriendStore.saveFriend(null, currentPeople);
			
			return 1;
		}
		
		return 2;
	}
	
	/**
	 * id is used in list ?
	 * @param id
	 * @return
	 */
	public boolean isIdUsed(int id) {
		// Ids outside 1101 to 4999 always count as used; inside that range an id is used when any
		// entry already has it as send id.
		if(id <= 1100 || id >= 5000 ) {
			return true;
		}
		
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			if(pList.get(i).getSendId() == id) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 更新或添加附近的人
	 * @return
	 */
	public int updateOrAddPeer() {
		// Requires sendId above 5000.
		if(state <= 0) return 0;
		
		if(sendId <= 5000) {
			return 0;
		}
		
		Intent intent;
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			/* ip must be right */
			if(!(pList.get(i).getSendIp() == sendIp)) {
				continue;
			}
			
			// Entries with send id below 3000 go by onlineTime: 0 becomes 1 and returns 3, 1 skips
			// to the next entry, any other value returns 0.
			if(pList.get(i).getSendId() < 3000) {
				if(pList.get(i).getOnlineTime() == 0) {
					pList.get(i).setOnlineTime(1);
					return 3;  //send reply
				} else if(pList.get(i).getOnlineTime() == 1) {
					continue;
				}
				return 0;
			} else if(pList.get(i).getSendId() == 3000) {
				return 1;
			}
			
			/* userInfo may be updated*/
			if(!pList.get(i).getUserName().equals(userName)) {
				pList.get(i).setUserName(userName);
			}
			
			if(!pList.get(i).getIp().equals(ip)) {
				pList.get(i).setIp(ip);
			}
			
			if(pList.get(i).getImagePos() != imagePos) {
				pList.get(i).setImagePos(imagePos);
			}
			
			if(pList.get(i).getSex() != sex) {
				pList.get(i).setSex(sex);
			}
			
			if(!pList.get(i).getSignal().equals(signal)) {
				pList.get(i).setSignal(signal);
			}
			
			if(!pList.get(i).getMessage().equals(message)) {
				pList.get(i).setMessage(message);
			}
			
			// Profile fields were copied only where they differed; the entry is then stamped with
			// the current time.
			pList.get(i).setOnlineTime(System.currentTimeMillis());
			return 1;
		}
		
		// With no usable entry, a new one is added whose receive id and IP come from
		// GloableParams.NearByme, the UI is notified and 2 returned.
		NearPeople people = new NearPeople(userName, ip, System.currentTimeMillis());
		people.sendid = sendId;
		people.sendip = sendIp;
		
		people.recvid = GloableParams.NearByme.getSendId();
		people.recvip = GloableParams.NearByme.getSendIp();
		
		people.setIp(ip);
		people.setImagePos(imagePos);
		people.setSex(sex);
		people.setSignal(signal);
		people.setMessage(message);
		
		pList.add(people);
		
		currentPeople = people;
		
		//notify ui
		intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
		BaseApplication.getInstance().sendBroadcast(intent);	
		
		return 2;
	}	

	/**
	 * Requires sendId 3001 to 4999; the first entry with the same send IP takes both packet ids
	 * via setSendRecvId, is announced and stamped, giving 1, or 2 when none.
	 */
	public int handleForward() {
		if(state <= 0) return 0;
		
		if(sendId <= 3000 || sendId >= 5000) {
			return 0;
		}
		
		Intent intent;
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			if(!(pList.get(i).getSendIp() == sendIp)) {
				continue;
			}
			
			if(pList.get(i).getRecvId() >= 5000) {
				pList.get(i).getSendId();
			}
			pList.get(i).setSendRecvId(sendId, recvId);
				
			//notify ui
			intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
			BaseApplication.getInstance().sendBroadcast(intent);
			pList.get(i).setOnlineTime(System.currentTimeMillis());
				
			return 1;
		}
		
		return 2;
	}
	
	/**
	 * Requires sendId 1101 to 2999; for the first entry with the same send IP, ids change only if
	 * its receive IP matches too, but the broadcast, timestamp and saveFriend happen either way.
	 */
	public int handleAck() {
		if(state <= 0) return 0;
		
		if(sendId <= 1100 || sendId >= 3000) {
			return 0;
		}
		
		Intent intent;
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			if(!(pList.get(i).getSendIp() == sendIp)) {
				continue;
			}
			
			if(pList.get(i).getRecvIp() == recvIp) {
				pList.get(i).setSendRecvId(sendId, recvId);
			}
				
			//notify ui
			intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
			BaseApplication.getInstance().sendBroadcast(intent);
			pList.get(i).setOnlineTime(System.currentTimeMillis());
			
			currentPeople = pList.get(i);
			FriendStore.saveFriend(null, currentPeople);
				
			return 1;
		}
		
		return 2;
	}
	
	/**
	 * Same id range, but matches by send id; the broadcast is sent only when the receive id also
	 * matches, while any send-id match is stamped.
	 */
	public int handleAckById() {
		if(state <= 0) return 0;
		
		if(sendId <= 1100 || sendId >= 3000) {
			return 0;
		}
		
		Intent intent;
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			if(!(pList.get(i).getSendId() == sendId)) {
				continue;
			}
			
			if(pList.get(i).getRecvId() == recvId) {
				pList.get(i).setSendRecvId(sendId, recvId);
		
				//notify ui
				intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
				BaseApplication.getInstance().sendBroadcast(intent);	
			}
			pList.get(i).setOnlineTime(System.currentTimeMillis());
		
			return 1;
		}
		
		return 2;
	}
	
	//无则添加，有则更新
	public int syncPeerInfo() {
		// Like updateOrAddPeer, except an entry below 3000 returns 0 at once, 3000 is only
		// stamped, and a new entry keeps the packet's own receive id and IP instead of those of
		// GloableParams.NearByme.
		if(state <= 0) return 0;
		
		if(sendId <= 5000) {
			return 0;
		}
		
		Intent intent;
		List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			/* ip must be right */
			if(!(pList.get(i).getSendIp() == sendIp)) {
				continue;
			}
			
			int id = pList.get(i).getSendId();
			if(id < 3000) {
				return 0;
			} else if(id == 3000) {
				pList.get(i).setOnlineTime(System.currentTimeMillis());
				return 1;
			}
			
			/* userInfo may be updated*/
			if(!pList.get(i).getUserName().equals(userName)) {
				pList.get(i).setUserName(userName);
			}
			
			if(!pList.get(i).getIp().equals(ip)) {
				pList.get(i).setIp(ip);
			}
			
			if(pList.get(i).getImagePos() != imagePos) {
				pList.get(i).setImagePos(imagePos);
			}
			
			if(pList.get(i).getSex() != sex) {
				pList.get(i).setSex(sex);
			}
			
			if(!pList.get(i).getSignal().equals(signal)) {
				pList.get(i).setSignal(signal);
			}
			
			if(!pList.get(i).getMessage().equals(message)) {
				pList.get(i).setMessage(message);
			}
			
			pList.get(i).setOnlineTime(System.currentTimeMillis());
			return 1;
		}
		
		NearPeople people = new NearPeople(userName, ip, System.currentTimeMillis());
		people.sendid = sendId;
		people.sendip = sendIp;
		people.recvid = recvId;
		people.recvip = recvIp;
		
		people.setIp(ip);
		people.setImagePos(imagePos);
		people.setSex(sex);
		people.setSignal(signal);
		people.setMessage(message);
		
		pList.add(people);
		
		currentPeople = people;
		
		//notify ui
		intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
		BaseApplication.getInstance().sendBroadcast(intent);	
		
		return 2;
	}
	
	public int handleUserUpdate() {
	 	if(state <= 0) return 0;
	 	
	 	// Accepts sendId up to and including 5000; the first pass looks for the exact send and
	 	// receive id pair.
	 	if(sendId > 5000) {
	 		return 0;
	 	}
	 	
	 	List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			if(pList.get(i).getSendId() == sendId &&
					pList.get(i).getRecvId() == recvId) {
				pList.get(i).setSendIp(sendIp);
				int userInfoChanged = 0;
				
				/* userInfo may be updated*/
				if(!pList.get(i).getUserName().equals(userName)) {
					pList.get(i).setUserName(userName);
					userInfoChanged ++;
				}
				
				if(!pList.get(i).getIp().equals(ip)) {
					pList.get(i).setIp(ip);
					userInfoChanged ++;
				}
				
				if(pList.get(i).getImagePos() != imagePos) {
					pList.get(i).setImagePos(imagePos);
					userInfoChanged ++;
				}
				
				if(pList.get(i).getSex() != sex) {
					pList.get(i).setSex(sex);
					userInfoChanged ++;
				}
				
				if(!pList.get(i).getSignal().equals(signal)) {
					pList.get(i).setSignal(signal);
					userInfoChanged ++;
				}
				
				if(!pList.get(i).getMessage().equals(message)) {
					pList.get(i).setMessage(message);
				}
				
				// The message is not counted, so a message-only change updates the entry without
				// notifying the UI.
				if(userInfoChanged > 0) {
					//notify ui if user info changed
					Intent intent = new Intent(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
					BaseApplication.getInstance().sendBroadcast(intent);
				}
				pList.get(i).setOnlineTime(System.currentTimeMillis());
				return 1;
			}
		}
		
		// Without a pair match, ids below 3000 are dropped and ids from 3000 to 5000 continue.
		if(sendId < 3000) {
			return 0;
		}
		
	 	// Compares the IP values as numbers; a receive IP below the local send IP ends with 0.
	 	if(recvIp < GloableParams.NearByme.getSendIp()) {
            return 0;
        }
	 	
	 	for(int i = 0; i < pList.size(); i++) {
			/* ip must be right */
			if(!(pList.get(i).getSendIp() == sendIp)) {
				continue;
			}
			
			int id = pList.get(i).getSendId();
			if(!(pList.get(i).getRecvIp() == recvIp)) {
				continue;
			}
			
			// For the first entry matching both IPs with send id above 5000, the receive id is
			// adopted and the packet's send id too when isIdUsed reports it free (1); otherwise a
			// fresh id from findFreeIdFrom2000 is set and currentPeople points at it (2).
			if(id > 5000) {
				pList.get(i).setRecvId(recvId);
				if(!isIdUsed(sendId)) {
					pList.get(i).setSendId(sendId);
					return 1;
				} else {
					pList.get(i).setSendId(NearbyBroadcastThread.findFreeIdFrom2000());
					currentPeople = pList.get(i);
					return 2;
				}
			}
			
			pList.get(i).setOnlineTime(System.currentTimeMillis());
			return 1;
	 	}
	
	 	// Returns 1 even when no entry matched.
	 	return 1;
	}
	
	public int handleIpUpdate() {
	 	if(state <= 0) return 0;
	 	
	 	// Requires sendId 1101 to 2999 and an exact id pair; the matching entry's send IP and text
	 	// IP are overwritten from the packet, giving 1, or 2 with no match.
	 	if(!(sendId > 1100 && sendId < 3000)) {
	 		return 0;
	 	}
	 	
	 	List<NearPeople> pList = GloableParams.NearPeoples;
		for(int i = 0; i < pList.size(); i++) {
			if(pList.get(i).getSendId() == sendId &&
					pList.get(i).getRecvId() == recvId) {
				/* ip may be updated*/
				if(!(pList.get(i).getRecvIp() == recvIp)) {
					pList.get(i).getSendIp();
				}
				pList.get(i).setSendIp(sendIp);
				pList.get(i).setIp(ip);
				pList.get(i).setOnlineTime(System.currentTimeMillis());
				
				currentPeople = pList.get(i);
				
				return 1;
			}
		}
		
		return 2;
	}
}
