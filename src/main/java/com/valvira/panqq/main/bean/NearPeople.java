/*
 * Describes a nearby user: name, nickname, address, sex code, signature, image index, unread
 * count, and send and receive ids and addresses. The two-argument constructor builds the local
 * user from stored preferences, publishes its name and image to GloableParams, and derives its
 * send id and address from the IP; the other constructors only store their arguments. getName
 * prefers the nickname, and getSexText turns the sex code into a label.
 */
package com.valvira.panqq.main.bean;

import android.os.Build;
import android.text.TextUtils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.utils.IPUtils;
import com.valvira.panqq.utils.PreferenceUtils;

public class NearPeople {
	private String userName; // 用户名称

	private int imagePos = 3;

	private String ip; // ip

	private String message; // 消息

	private String signal; // 信号

	private String nickName = "";// 别名

	private int sex = -1;// 性别

	private long onlineTime; // 上线时间

	private int unReadMsgCount = 0; // 未读消息数量

	public int sendid = 0;
	public int recvid = 0;

	public long sendip = 0;
	public long recvip = 0;

	public NearPeople() {

	}

	/**
	 * The passed name is replaced: the stored nearby nickname is used, or Build.BRAND when none is
	 * stored.
	 */
	public NearPeople(String mUserName, String mIp) {
		this.userName = mUserName;
		this.ip = mIp;
		String strName = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbyNickName();
		if (strName == null)
			this.userName = Build.BRAND;
		else
			this.userName = strName;

		// 将名字保存到本地
		GloableParams.myLocName = userName;

		// A stored image value that is not a number is ignored and leaves imagePos at 3; only a
		// missing value falls back to GloableParams.m_szImage.
		String strImage = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbyUserImage();
		if (strImage != null) {
			try {
				imagePos = Integer.parseInt(strImage);
			} catch (Exception e) {

			}
		}else{
			imagePos = GloableParams.m_szImage;
		}
		GloableParams.myLocImage = imagePos;

		// A missing or non-numeric sex value leaves -1.
		String strSex = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbyUserSex();
		if (strSex != null) {
			try {
				this.sex = Integer.parseInt(strSex);
			} catch (Exception e) {

			}
		}

		String strSignal = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbySignal();
		if (strSignal != null) {
			signal = strSignal;
		}

		// The stored signal also becomes the message.
		strSignal = PreferenceUtils.getInstance(BaseApplication.getInstance()).getNearbySignal();
		if (strSignal != null) {
			message = strSignal;
		}

		int EndPos = ip.lastIndexOf(".");
		String strIPTail = ip.substring(EndPos + 1);
		sendid = Integer.parseInt(strIPTail) + 5000;
		sendip = IPUtils.ipToLongLittleEndian(ip);
		recvid = 0;
		recvip = 0;
	}

	public NearPeople(String mUserName, String mIp, int msgCount, long msgTime) {
		this.userName = mUserName;
		this.ip = mIp;
		this.unReadMsgCount = msgCount;
		this.onlineTime = msgTime;
	}

	public NearPeople(String mUserName, String mIp, long msgTime) {
		this.userName = mUserName;
		this.ip = mIp;
		this.onlineTime = msgTime;
	}

	/**
	 * Keeps only name, address, unread count and time. It goes through the four-argument
	 * constructor, so no preferences are read, and sex, image, nickname, ids and addresses take
	 * their field defaults.
	 */
	public NearPeople getCopy() {
		return new NearPeople(userName, ip, unReadMsgCount, onlineTime);
	}

	public int getImagePos() {
		return imagePos;
	}

	public String getIp() {
		return ip;
	}

	public String getMessage() {
		return message;

	}

	/**
	 * A null or empty nickname falls back to the user name.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(nickName))
			return nickName;
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public long getOnlineTime() {
		return onlineTime;
	}

	public int getRecvId() {
		return recvid;
	}

	public long getRecvIp() {
		return recvip;
	}

	public int getSendId() {
		return sendid;
	}

	public long getSendIp() {
		return sendip;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * Codes 0 and 9 keep the starting label, 1 to 8 and 10 each get their own, and any other
	 * value, including the default -1, gets the fallback label.
	 */
	public String getSexText() {
		String strSex = "秀才";
		switch (sex) {
		case 0:
		case 9:
			break;
		case 1:
			strSex = "正太";
			break;
		case 2:
			strSex = "大叔";
			break;
		case 3:
			strSex = "青蛙";
			break;
		case 4:
			strSex = "帅哥";
			break;
		case 5:
			strSex = "萝莉";
			break;
		case 6:
			strSex = "师太";
			break;
		case 7:
			strSex = "恐龙";
			break;
		case 8:
			strSex = "美眉";
			break;
		case 10:
			strSex = "公主";
			break;
		default:
			strSex = "电脑";
			break;
		}
		return strSex;
	}

	public String getSignal() {
		return signal;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setImagePos(int pos) {
		this.imagePos = pos;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setRecvId(int recvid) {
		this.recvid = recvid;
	}

	public void setSendId(int sendid) {
		this.sendid = sendid;
	}

	public void setSendIp(long sendip) {
		this.sendip = sendip;
	}
	
	public void setSendRecvId(int sendid, int recvid) {
		this.sendid = sendid;
		this.recvid = recvid;
	}

	public void setSendRecvIp(long sendip, long recvip) {
		this.sendip = sendip;
		this.recvip = recvip;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
