/*
 * Models one chat message and decodes the packed ints that describe it. The low four bits of a
 * message type give the content kind from MsgType, and the bits above give the chat type from
 * ChatType; chat types below 5 yield mode 1, the rest mode 2. Extension bits set the read,
 * acknowledge, cancel and delete flags and the transfer type. Sender and receiver ids are resolved
 * against the user ids held in GloableParams.
 */
package com.valvira.panqq.chat.entity;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.PathUtil;

import java.util.Date;

public class EMMessage {
	/**
	 * Holds Direct.SEND (0) or Direct.RECEIVE (1); left at its default of 0, a message from
	 * createMessage reads as sent.
	 */
	public int direct;
	public boolean isAcked = true;
	public boolean isCancel = false;
	public boolean isRead = true;
	public boolean isDeleted = false;
	public int nSendType; //0-离线消息；1-实时消息
	public int progress;
	public Status status;
	private Object body;
	private byte[] msgHead;
	private int msgId;
	private int msgType;
	private int sendId;  //发送id
	private int recvId;  //接收方id
	private long msgTime;
	/**
	 * 32 is the value setExtendType produces when the low three extension bits are 0.
	 */
	private int tranType = 32;
	private int chatType;  //会话类型
	private long filePos= 0;//文件断点
	private String from;
	private int imageId;

	/**
	 * Stores the argument as msgType, not chatType, and leaves direct, status and time at their
	 * defaults.
	 */
	public static EMMessage createMessage(int chatType)
	{
		EMMessage msg = new EMMessage();
		msg.msgType = chatType;
		return msg;            
	}
	
	public static EMMessage createRecvMessage(int chatType)
	{
		EMMessage msg = new EMMessage();
		msg.msgType = chatType;
		msg.direct = Direct.RECEIVE;
		return msg;            
	}

	public static EMMessage createSendMessage(int userId, int chatType) {
		EMMessage msg = new EMMessage();
		msg.msgType = chatType;
		msg.direct = Direct.SEND;
		msg.status = Status.CREATE;
		
		Date date = new Date();
		msg.msgTime = (int) (date.getTime()/1000);  //秒
		// Also records userId in the shared PathUtil.curPlayId, which
		// EMVoiceRecorder.setVoiceFileName writes as well.
		PathUtil.curPlayId = userId;

		return msg;
	}

	//获取会话模式：点对点、点对多
	public static int getChatMode(int nMsgType){
		// Example: 57 gives chat type 3, which is below 5, so mode 1; 89 gives chat type 5, so
		// mode 2.
		int mode = getChatType(nMsgType);
		if (mode < 5){
			mode = 1;}
		else {
			mode = 2;}
		return mode;
	}
	
	//获取消息类型：文件、文本、图片
	public static int getMsgType(int nMsgType){
		int type = nMsgType %16;
		return type;
	}
	
	//获取会话类型
	public static int getChatType(int nMsgType){
		// Example: 57 is 3*16+9, so the chat type is 3 and getMsgType gives 9 (MSG_EMOTION). A
		// value such as 313 divides to 19, which is reduced to 3.
		int type = nMsgType /16;
		if (type >=16)
			type = type%16;
		
		return type;
	}
	
	public void SaveMsgHead(byte[] msgHead_param) {
		msgHead = msgHead_param;
	}
	
	public void addBody(Object msgBody) {
		body = msgBody;
	}
	
	public void addBody(Object msgBody, long msgTime) {
		body = msgBody;
		this.msgTime = msgTime;
	}

	public Object getBody() {
		return body;
	}

	public int getChatMode() {
		
		if (chatType < 5){
			return 1;
		}
		else {
			return 2;
		}
	}
	
	public int getChatType() {
		return chatType;
	}

	public int getDestId(){
		// Starts from the sender for chat types below 5 and from the receiver otherwise. A
		// candidate of 10000 or more is checked against m_szUserId, and one from 1000 to 9999
		// against m_lanUserId; when the sender matches, recvId is returned. Example: chatType 3,
		// sendId 12345 equal to m_szUserId and recvId 20000 gives 20000.
		int nDestId = sendId;
		
		if (chatType >= 5)
			nDestId = recvId;
		
		if (nDestId >= 10000)
		{
			if (sendId == GloableParams.m_szUserId)
				nDestId = recvId;
		}
		else if (nDestId >= 1000){
			if (sendId == GloableParams.m_lanUserId)
				nDestId = recvId;
		}
			
		return nDestId;
	}
	
	public String getFilePath() {
		return null;
	}
	
	public long getFilePos(){
		return filePos;
	}

	public String getFrom() {
		return from;
	}

	public int getImageId() {
		return imageId;
	}

	public byte[] getMsgHead() {
		return msgHead;
	}

	public int getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public int getMsgType() {
		return msgType;
	}
	public int getRecvId() {
		return recvId;
	}

	public int getSendId() {
		return sendId;
	}

	public int getSendMode(){
		if (msgHead == null)
			return 0;
		
		// Needs a head of at least two bytes saved by SaveMsgHead; a null head reads as 0.
		return (int) msgHead[1];   //0-未发送；1-发送；2-退回；3-取消发送，重新发送
	}

	public Status getStatus() {
		return status;
	}

	public int getTranType() {
		return tranType;
	}

	public void setAttribute(String key, boolean value) {

	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * Example: nExtend 0x62 (98) with nImportent 1 has bit 0x20 set, so isAcked becomes false. Bit
	 * 0x40 is set, so neither the cancel nor the delete flag changes. tranType becomes 2 + 32 =
	 * 34. isCancel and isDeleted are only ever set to true here.
	 */
	public void setExtendType(int nImportent, int nExtend) {
		
		if (nImportent > 0)
		{	
			if ((nExtend & 0x20) == 32)
				isAcked = false;  //对方未读
			else
				isAcked = true;  //对方已读
		}else
		{
			if ((nExtend & 0x20) == 32)
				isRead = false;
			else
				isRead = true;
		}
		
		if ((nExtend & 0x40) == 0){
			if ((nExtend & 0x8) == 8)      //取消发送或退回
				isCancel = true;
			else
				isDeleted = true;   //目标端删除
		}

		tranType = nExtend & 0x7;
		tranType += 32;                      //普通消息，重要消息，加急消息
	}
	
	public void setFilePos(long filePos) {
		this.filePos = filePos;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setRecvId(int recvId) {
		this.recvId = recvId;
	}

	public void setSendId(int sendId) {
		this.sendId = sendId;
	}

	public void setSendMode(int nmode){
		// Writes into the head from SaveMsgHead without a null check, so SaveMsgHead must be
		// called first with at least two bytes.
		msgHead[1] = (byte) nmode;
	}
	
	public void setSendRecvId(int nRecvId){
		
		// Reads chatType, so setChatType must be called first. A receiver below 10000 in a chat
		// type below 5 gets m_lanUserId as sender; any other case gets m_szUserId.
		recvId = nRecvId;
		if (( recvId < 10000 )&&(chatType < 5))
			sendId = GloableParams.m_lanUserId;
		else
			sendId = GloableParams.m_szUserId;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	public void setTranType(int tranType) {
		this.tranType = tranType;
	}

	public enum Status {
		CREATE, SUCCESS, FAIL, INPROGRESS, READY;
	}

	public interface ChatType {
		int ChatType_CHAT = 11;  //聊天
		int ChatType_CITY = 10;  //城市服务
		int ChatType_CLASS = 8;  //专场
		int ChatType_CONTACT = 3; // 点对点
		int ChatType_CROWD = 7;  //自建群
		int ChatType_DEPART = 5;
		int ChatType_GROUP = 9; // 点对多群组消息
		int ChatType_NEARBY = 4;  //附近的人
		int ChatType_PARTY = 6;  //组织
		int ChatType_PHONE = 1;
		int ChatType_USER = 2;
	}
	
	public interface MsgType {
		int MSG_ADMIN = 15;  //系统通知
		int MSG_BIGFILE = 7;  //大文件
		int MSG_CALL = 8; // 视频通话消息
		int MSG_CARD = 11;  //名片消息
		int MSG_CUSTOM = 10; // 自定义消息
		int MSG_DEFAULT = 0;
		int MSG_EMOTION = 9; // 大表情
		int MSG_EVENT = 12;  //会议
		int MSG_FILE = 6; // 文件消息
		int MSG_IMAGE = 2; // 图片消息
		int MSG_INVITE = 13;  //邀请
		int MSG_LOCATION = 3; // 定位消息
		int MSG_STATUS = 14;  //系统状态
		int MSG_TEXT = 1; // 文字消息
		int MSG_VIDEO = 5; // 视频消息
		int MSG_VOICE = 4; // 音频消息
	}
	
	public interface Direct {
		int RECEIVE = 1;
		int SEND = 0;
	}
}
