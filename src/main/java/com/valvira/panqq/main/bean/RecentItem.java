/*
 * One row of a recent-chats list: user id, chat type, name, last message, unread count and time.
 * Sorting orders rows by time, while equality and hashing use userId only, so two rows for the
 * same user are equal even when their times differ.
 */
package com.valvira.panqq.main.bean;

public class RecentItem implements Comparable<RecentItem> {
	public int userId;

	private String name;

	private int headImg = 0;

	private int nStatus;

	private int nSign;

	private String message;

	private String date;

	private long time;

	public int newNum;

	public int type;

	public RecentItem() {

	}

	public RecentItem(int userId, int mType, String name, String message, int newNum, long time) {
		this.userId = userId;
		this.type = mType;
		this.name = name;
		this.message = message;
		this.newNum = newNum;
		this.time = time;
	}

	/**
	 * Sorts newest first: comparing a row at time 5 with one at time 9 gives Long.compare(9, 5) =
	 * 1, so the older row sorts after the newer one.
	 */
	@Override
	public int compareTo(RecentItem another) {
		return Long.compare(another.time, this.time);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		if (!(o instanceof RecentItem))
			return false;
		RecentItem other = (RecentItem) o;
		return (other.userId == this.userId);
	}

	public int getChatType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public int getHeadImg() {
		return headImg;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public int getNewNum() {
		return newNum;
	}

	public long getTime() {
		return time;
	}

	public int getUserId() {
		return userId;
	}

	public int getnSign() {
		return nSign;
	}

	public int getnStatus() {
		return nStatus;
	}

	/**
	 * Depends only on userId, matching equals; userId 4 gives (4 * 31) >> 2 = 124 >> 2 = 31.
	 */
	@Override
	public int hashCode() {
		return (userId * 31) >> 2;
	}

	public void setChatType(int chatType) {
		this.type = chatType;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHeadImg(int img) {
		this.headImg = img;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setnSign(int nSign) {
		this.nSign = nSign;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}

}
