/*
 * Plain data holder for one entry in a live list: nickname, address, room name, picture link,
 * mode, online count and time, plus send and receive ids. Setters store values as given, and
 * sendid and recvid are also public fields that code may change directly.
 */
package com.valvira.panqq.main.bean;

public class LivePerson {

	private String nickName = "";// 昵称

	private String ip = ""; // ip
	
	private String roomName = "";// 房间名称
	
	private String pictureUrl="";//图片URL
	
	private int mode;			// 模式
	
	/**
	 * Stays 2014 unless a constructor or setOnlineNum gives another count; imagePos likewise
	 * starts at 3.
	 */
	private int onlineNum = 2014; // 在线人数
	
	private long onlineTime; // 上线时间
	
	public int sendid = 0;
	
	public int recvid = 0;
	
	private int imagePos = 3;

	public LivePerson() {

	}

	public LivePerson(String name, String ip) {
		this.nickName = name;
		this.ip = ip;
	}

	/**
	 * The msgCount argument is stored as the online count.
	 */
	public LivePerson(String name, String ip, int msgCount, long msgTime) {
		this.nickName = name;
		this.ip = ip;
		this.onlineNum = msgCount;
		this.onlineTime = msgTime;
	}
	
	/**
	 * Leaves onlineNum at 2014 and mode at 0.
	 */
	public LivePerson(String name, String ip, long msgTime) {
		this.nickName = name;
		this.ip = ip;
		this.onlineTime = msgTime;
	}

	public int getImagePos() {
		return imagePos;
	}

	public String getIp() {
		return ip;
	}

	public int getMode() {
		return mode;
	}

	public String getNickName() {
		return nickName;
	}

	public int getOnlineNum() {
		return onlineNum;
	}

	public long getOnlineTime() {
		return onlineTime;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getRecvId() {
		return recvid;
	}

	public String getRoomName() {
		return roomName;
	}

	public int getSendId() {
		return sendid;
	}

	public void setImagePos(int pos) {
		this.imagePos = pos;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOnlineNum(int onlineNum) {
		this.onlineNum = onlineNum;
	}

	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setRecvId(int recvid) {
		this.recvid = recvid;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setSendId(int sendid) {
		this.sendid = sendid;
	}
	
}
