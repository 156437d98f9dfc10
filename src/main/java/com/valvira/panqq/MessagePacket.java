/*
 * Builds and reads the chat message packet: a 16-byte header (type and version, body length,
 * sender id, receiver id, time), zero-filled to 32 bytes, followed by a body of icon id, nickname
 * length, message length, a 4-byte stamp, then GB18030 nickname and text or voice bytes, padded to
 * a multiple of four. The body is masked in two layers: an XOR with keyB derived from the two ids
 * plus a four-way byte interleave, and an outer XOR with keyA taken from filePos or seedKey.
 * bindMessage then buildPacket produce an outgoing packet, while parsePacket or parseFields fill
 * the fields from received or stored bytes. decode, deliver, updateRecent and updateFilePos return
 * early until a parse sets parsed, and deliver and updateFilePos use the message that decode or
 * bindMessage set.
 */
package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.main.bean.RecentItem;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

// 消息包头说明（共32字节，前16字节有效）
// 信息类型  + 消息版本  2字节 
// bodyLength 2 byte
// senderId  4 byte
// revcId 4 byte
// msgTime 4 byte

// -》 正文前8个字节：1 byte图片、1 byte 昵称字节长度  2 byte 内容长度  4 byte 时间
public class MessagePacket
{

	/**
	 * Set by bindMessage or decode; deliver, addToConversation and updateFilePos dereference it,
	 * so one of those must run first.
	 */
	public EMMessage message;

	private byte[] rawPacket;// 存放要发送的加密的byte[]

	// 默认的包体异或密钥种子
	private int seedKey = 826439046;
	/**
	 * Outer body mask, rebuilt from filePos or seedKey by parsePacket and buildPacket before use;
	 * parseFields refreshes it only in the chatType 2, sourceid above 10000 case and otherwise
	 * reuses the bytes it last held.
	 */
	byte[] keyA = new byte[] { 0, 0, 0, 0 };
	/**
	 * Inner body mask from the seed senderId*receiverId + senderId + receiverId; the seed is
	 * symmetric in the two ids, so swapping them, as resolveNearPeer does, yields the same key.
	 */
	byte[] keyB = new byte[] { 0, 0, 0, 0 };

	/**
	 * Example: chatType 2 and version 1 give 2*16+1 = 33, which parsePacket splits back with
	 * data[0]/16 = 2 and data[0]%16 = 1.
	 */
	protected int packetType = 16;// 信息类型+消息版本 2个字节 记录的值  packetType = chatType * 16 + version;
	protected int bodyLength;// 记录正文的长度 2字节
	public int msgTime;// 记录时间 发送时间戳  4个字节

	protected int senderId = 10001;// 发送者ID 4个字节
	protected int receiverId = 10002;// 接收者ID 4个字节

    protected String title;

	public String sender;//发送者
	public String content;//发送内容

	protected byte[] voiceData;
	protected int voiceLength;

	protected int chatType = 2;//消息类型
    public int version = 1;//消息版本

	protected int tranType = 0x20;//传输类型
	/**
	 * Both parse methods overwrite this with NetConfig.tcpSendCount; above 10000 it keys keyA in
	 * buildPacket and selects the session-key write in updateFilePos.
	 */
	public long filePos = 1990L;//信息序列号

	/**
	 * Only buildPacket sets this to 1 and parsePacket resets it to 0; updateFilePos picks its
	 * storage call from it.
	 */
	protected int encrypted = 0; // 是否已生成加密包
	protected int parsed = 0;// 是否已成功解析

	protected int imageId = GloableParams.m_szImage; //图片ID

	/**
	 * Copy of the first 16 wire bytes, saved onto message by deliver and addToConversation.
	 */
	private byte[] msgHead; //16字节消息头

    //将EMMessage信息转化为 存储文件信息
	public void bindMessage(EMMessage msg,int senderId,int receiverId2) {
		message = msg;
		this.chatType = msg.getChatType();

		this.sender = message.getFrom().trim();

		this.msgTime = (int) message.getMsgTime();

		this.senderId = senderId; //自己
		this.receiverId = receiverId2;//对方

		this.packetType = this.chatType * 16 + this.version;

		PathUtil.curPlayId = senderId;
	}

	//把传递过来的数据转化为 信息
	public void parsePacket(byte[] data) {
		
		// Header fields are read from fixed offsets 0, 2, 4, 8 and 12; bytes 16 to 31 are skipped.
		ByteDecoder decoder = new ByteDecoder();
		
		byte[] sof = new byte[4]; // Int 32
		byte[] sofShort = new byte[2];
		encrypted = 0;
		for(int i=0;i<2;i++)
			sofShort[i] = data[i+0];
		packetType = decoder.readShort(sofShort);
		
		for(int i=0;i<2;i++)
			sofShort[i] = data[i+2];
		bodyLength = decoder.readShort(sofShort);
		
		for(int i=0;i<4;i++)
			sof[i] = data[i+4];
		senderId = decoder.readInt(sof);

		for(int i=0;i<4;i++)
			sof[i] = data[i+8];
		receiverId = decoder.readInt(sof);
		
		for(int i=0;i<4;i++)
			sof[i] = data[i+12];
		msgTime = decoder.readInt(sof);

		// Returns with parsed unset when the array holds fewer than 32 + bodyLength bytes, so the
		// body copy below never reads past the end.
		if(data.length - 16 - 16 < bodyLength) //数据长度不够
			return;
		
		// chatType and version come from the first header byte alone, its high and low four bits.
		chatType = data[0] / 16;
		version = data[0] % 16;
		
		byte[] body = new byte[bodyLength];
		for (int i = 0; i < bodyLength; i++)//去掉前面的32byte包头   正文内容
			body[i] = data[i + 32];
		filePos = NetConfig.tcpSendCount;
		
		{
			// Group packets from ids above 10000 are unmasked with the low four bytes of the send
			// counter, all others with seedKey; byte i uses key byte i % 4.
			if(chatType == 2 && senderId>10000)
			{
				keyA[0] = (byte)(filePos & 0xFF);
				keyA[1] =  (byte)((filePos >> 8) & 0xFF);
				keyA[2] =  (byte)((filePos >> 16) & 0xFF);
				keyA[3] =  (byte)((filePos >> 24) & 0xFF);
				
			}
			else
			{
				keyA[0] = (byte)(seedKey & 0xFF);
				keyA[1] = (byte) ((seedKey >> 8) & 0xFFL);
				keyA[2] = (byte) ((seedKey >> 16) & 0xFFL);
				keyA[3] = (byte) ((seedKey >> 24) & 0xFFL);
			}
			for (int i = 0; i < bodyLength; i++)
				body[i] = (byte) (body[i] ^ (keyA[i % 4]));
			// 群和局域网的包存入消息文件时不带 seedKey，与发出的记录一样，parseFields 读回时不再解
			if(!(chatType == 2 && senderId>10000))
				System.arraycopy(body, 0, data, 32, bodyLength);
		}
		// decode

		byte[] content = new byte[bodyLength + 1];

		// Undoes the buildPacket interleave: with bodyLength 28, size is 7 and wire byte 4k+h
		// returns to position 7h+k, so the four byte columns become four consecutive runs; the
		// extra last slot of content stays zero.
		int size = bodyLength / 4;
		for (int h = 0; h < 4; h++)
			for (int k = 0; k < size; k++)
				content[size * h + k] = body[k * 4 + h];

		{
			byte[] key = keyB;
			// int multiplication wraps on overflow; with ids 10001 and 10002 the seed is
			// 100050005.
			int seed = senderId * receiverId + senderId + receiverId;
			key[0] = (byte) (seed & 255);
			key[1] = (byte) ((seed >> 8) & 0xFFL);
			key[2] = (byte) ((seed >> 16) & 0xFFL);
			key[3] = (byte) ((seed >> 24) & 0xFFL);
			key = keyB;

			for (int i = 0; i < bodyLength; i++)
				content[i] = (byte) (content[i] ^ (key[i % 4]));
		}

		// Decoded body layout: [0] icon id, [1] nickname length, [2..3] message length, [4..7] a
		// stamp that is read and discarded, then nickname and message.
		imageId = content[0];// 记录图标

		byte nickNameLength = content[1]; 
		for(int i=0;i<2;i++)
			sof[i] = content[i+2];
		int messageLength = decoder.readShort(sof);//记录 信息长度
		
		for(int i=0;i<4;i++)
			sof[i] = content[i+4];
		decoder.readLong(sof);

		// Any failed check returns before parsed is set, so the later steps skip this packet.
		boolean bad = false;
		if (imageId < 0 || imageId > 120)
			bad = true;
		if (nickNameLength < 0 || nickNameLength > 24)
			bad = true;
		if (messageLength <= 0 || messageLength > 8000)
			bad = true;
		
		// Nickname plus message must fit after the 8-byte prefix and leave 0 to 3 padding bytes;
		// example: body 28, nickname 6, message 11 leaves 3.
		if (nickNameLength > bodyLength - 8)
			bad = true;
		if (nickNameLength + messageLength > bodyLength - 8)
			bad = true;
		// 补齐的字节数只能是0~3
		if ((long) (bodyLength - messageLength - nickNameLength - 8) >= 4
				|| (bodyLength - messageLength - nickNameLength - 8) < 0)
			bad = true;
		if (bad)
			return;
		try {
			// An encoding error only prints a stack trace, leaving sender or content at their
			// previous values.
			sender = new String(content, 8, nickNameLength, "GB18030");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}//昵称文字取出

		try {
			this.content = new String(content, 8 + nickNameLength, messageLength, "GB18030");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}//信息文字取出

		PathUtil.curPlayId = senderId;
		//记录语音播放

		if (version == 0x0A) {
			// Version 0x0A carries voice: the message bytes are also kept raw in voiceData so
			// buildPacket can resend them unchanged.
			voiceLength = messageLength;
			voiceData = new byte[messageLength];
			System.arraycopy(content, nickNameLength + 8, voiceData, 0,messageLength);
		}

		// msgHead and rawPacket keep the received array, whose body already has keyA removed
		// unless it was a group packet from an id above 10000; resolveNearPeer replaces both for
		// relayed traffic.
		msgHead = new byte[16];
		System.arraycopy(data, 0, msgHead, 0,msgHead.length);

		parsed = 1;
		rawPacket = data;
		
		
		//这里是聊天室聊天中转消息
		if(receiverId > 1000 && receiverId<1005)
		{
			// Receiver ids 1001 to 1004 mark chat-room relay traffic, which resolveNearPeer
			// re-addresses and rebuilds.
			resolveNearPeer();
		}
	}

	/**
	 * Decodes a stored body without a header, taking header fields as parameters; the keyA pass
	 * works in place, so the caller's array changes. Unlike parsePacket it rejects a zero-length
	 * nickname, skips the padding check and sets neither msgHead nor rawPacket.
	 */
	public void parseFields(byte[] data, int sourceid, int destid,int chatType, int datalen, long sendtime) {

		senderId = sourceid;
		receiverId = destid;
		PathUtil.curPlayId = sourceid;
		bodyLength = datalen;
		this.chatType = chatType;
		msgTime = (int) sendtime;
		
		filePos = NetConfig.tcpSendCount;
		
		{
			if(chatType == 2 && sourceid>10000)
			{
				keyA[0] = (byte)(filePos & 0xFF);
				keyA[1] =  (byte)((filePos >> 8) & 0xFF);
				keyA[2] =  (byte)((filePos >> 16) & 0xFF);
				keyA[3] =  (byte)((filePos >> 24) & 0xFF);
			}
		}

		// When destid is below 10000, senderId is cut to its low 16 bits before the keyB seed is
		// computed.
		if(chatType<5 && sourceid>10000)
		{
			if(sourceid<10000)
				receiverId = receiverId & 65535;
			else if(destid<10000)
				senderId = sourceid & 65535;
		}
		
		for (int i = 0; i < bodyLength; i++)
			data[i] = (byte) (data[i] ^ (keyA[i % 4]));

		// decode

		byte[] content = new byte[bodyLength + 1];

		int size = bodyLength / 4;
		for (int h = 0; h < 4; h++)
			for (int k = 0; k < size; k++)
				content[size * h + k] = data[k * 4 + h];

		{
			byte[] key = keyB;
			int seed = senderId * receiverId + senderId + receiverId;
			key[0] = (byte) (seed & 255);
			key[1] = (byte) ((seed >> 8) & 0xFFL);
			key[2] = (byte) ((seed >> 16) & 0xFFL);
			key[3] = (byte) ((seed >> 24) & 0xFFL);
			
			for (int i = 0; i < bodyLength; i++)
				content[i] = (byte) (content[i] ^ (key[i % 4]));
			
		}

		imageId = content[0];// 记录图标
		byte nickNameLength = content[1];
		byte[] buf = new byte[] { 0, 0, 0, 0 }; // Int 32
		for(int i=0;i<2;i++)
			buf[i] = content[i+2];
		// Message length comes from content[2..3]; the stamp in content[4..7] is not read here.
		int messageLength = ByteUtils.readUint16LE(buf);//记录 信息长度
		
		boolean bad = false;
		if (imageId < 0 || imageId > 120)
			bad = true;
		if (nickNameLength <= 0 || nickNameLength > 24)
			bad = true;
		if (messageLength <= 0 || messageLength > 8000)
			bad = true;

		if (nickNameLength > bodyLength - 8)
			bad = true;
		if (nickNameLength + messageLength > bodyLength - 8)
			bad = true;

		if (bad)
			return;

		try {
			sender = new String(content, 8, nickNameLength, "GB18030");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			this.content = new String(content, 8 + nickNameLength, messageLength, "GB18030");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if (version == 0x0A) {
			voiceLength = messageLength;
			voiceData = new byte[messageLength];
			System.arraycopy(content, nickNameLength + 8, voiceData, 0,
					messageLength);
		}
		
		parsed = 1;
	}

	/**
	 * Copies the parsed fields onto message; with a non-null conversation it inserts at index 0
	 * and returns 1, otherwise the message is still updated and 0 is returned. Positive flags mark
	 * direction 0 with SUCCESS, or FAIL when from is 0x60 or more.
	 */
	public int addToConversation(EMConversation conversation, int flags,
			int from, long filePos) {
		message.setFrom(sender);
		
		if(flags > 0)
		{
			message.direct = 0;
			message.status = EMMessage.Status.SUCCESS;
			if(from>=0x60)
			{
				message.status = EMMessage.Status.FAIL;
			}
		}
		message.setSendId(senderId);
		message.setRecvId(receiverId);
		message.setMsgTime(msgTime);
		message.setImageId(imageId);
		message.setChatType(chatType);
		message.SaveMsgHead(msgHead);
		message.setFilePos(filePos);
		message.setExtendType(flags,from);
		
		if (conversation == null)
			return 0;
		
		conversation.addMessage(0, message);
		return 1;
	}

	/**
	 * Appends without searching for an existing entry, so repeated calls add duplicates; the name
	 * is the sender's nickname only when toId equals senderId, otherwise the id as text.
	 */
	public int createRecent(int toId, boolean unread) {
		RecentItem ritem = new RecentItem();

		ritem.setUserId(toId);

		ritem.setName(senderId==toId?sender:(new StringBuilder()).append(toId).toString());

		ritem.setTime(msgTime);
		ritem.setMessage(content);
		ritem.setNewNum(unread ? 1 : 0);
		ritem.setHeadImg(imageId);
		ritem.setChatType(chatType);

		GloableParams.RecentList.add(ritem);

		return 1;
	}

	// 由解析出的正文生成接收消息（文字格式），子类按各自的消息体覆盖
	public void decode() {
		if (parsed <= 0)
			return;

		// The receive message is made from version alone; sender, ids and time are copied on later
		// by deliver or addToConversation.
		message = EMMessage.createRecvMessage(version);
		message.addBody(new TextMessageBody(content));
	}

	public void deliver() {
		if (parsed <= 0)
			return;

		message.setFrom(sender);
		message.setSendId(senderId);
		message.setRecvId(receiverId);
		message.setMsgTime(msgTime);
		message.setImageId(imageId);
		message.setChatType(chatType);
		message.setTranType(tranType);
		
		message.SaveMsgHead(msgHead);
		
		// Conversations with chatType 5 or above are keyed by receiverId, lower types by senderId.
		int to = senderId;
		if(chatType>=5)
			to = receiverId;

		EMConversation conversation = EMChatManager.getInstance().getornewConversation(to, chatType);//获取或者新建会话
		if (conversation == null) {
			return;
		}
		// The sender's nickname names the conversation only when it has none yet.
		if(TextUtils.isEmpty(conversation.getDestName()))
			conversation.setDestName(sender);
		//将一个消息添加到会话中。
		conversation.addMessage(message);
	}

	public void updateRecent() {
		if (parsed <= 0)
			return;

		int to = senderId;
		if(chatType>=5)
			to = receiverId;

		// Linear scan where the last entry matching both id and chatType wins.
		RecentItem ritem = null;
		Iterator<RecentItem> iter = GloableParams.RecentList.iterator();
		while (iter.hasNext()) {
			RecentItem item = iter.next();
			if (item.userId == to && item.type == chatType) {
				ritem = item;
			}
		}

		// A new entry starts at 0 unread, named from the conversation's destName when set, else
		// the sender; the increment below brings it to 1.
		if (ritem == null) {
			ritem = new RecentItem();
			ritem.setNewNum(0);

			EMConversation conversation = EMChatManager.getInstance().getornewConversation(to, chatType);
				
			ritem.setName(conversation!=null && !TextUtils.isEmpty(conversation.getDestName())?conversation.getDestName():sender);
			GloableParams.RecentList.add(ritem);
		}

		ritem.setUserId(to);
		ritem.setTime(msgTime);
		ritem.setMessage(content);
		ritem.setNewNum(ritem.newNum + 1);
		ritem.setHeadImg(imageId);
		ritem.setChatType(chatType);

		// 启动检查 信息更新
		Utils.sendText(BaseApplication.getInstance(), "新消息", sender,content, null);
	}

	public void updateFilePos() {
		if (parsed <= 0)
			return;
		
		long pos;
		// Senders with ids up to 10000 and chatType below 5 go to the app-path writer whatever
		// encrypted holds; others choose by encrypted and by the chatType 2, filePos above 10000
		// case.
		if(chatType<5 && senderId <=10000)
		{
			if(encrypted > 0)
				pos = MessageFile.writeEncryptedRecordToAppPath(this.senderId,receiverId, packetType, encrypted,bodyLength, rawPacket);
			else
				pos = MessageFile.writeEncryptedRecordToAppPath(this.senderId,receiverId, packetType, encrypted,bodyLength, rawPacket);
		}
		else
		{
			if (encrypted > 0)
			{
				if(chatType == 2 && filePos>10000L)
					pos = MessageFile.writeRecordWithSessionKey(this.senderId,receiverId, packetType, bodyLength, rawPacket);
				else
					pos = MessageFile.writeEncryptedRecord(senderId,	receiverId, packetType, bodyLength, rawPacket);
			}
			else
				pos = MessageFile.insertIfAbsent(senderId, receiverId,packetType, bodyLength, rawPacket);
		}
		// The returned file position is stored on message, so message must be set.
		message.setFilePos(pos);
	}

	/**
	 * Returns the full wire packet and leaves rawPacket with the same header but the body before
	 * the keyA pass, which updateFilePos stores; content and sender must be non-null.
	 */
	public byte[] buildPacket() {

		byte[] dest = null;
		byte[] title = null;
		try {
			dest = content.getBytes("GB18030");
			title = sender.getBytes("GB18030");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int messageLength = dest.length;
		int nickNameLength = title.length;
		if (version == 0x0A) //语音播放
		{
			// For voice the nickname stays text but the payload becomes voiceData and voiceLength.
			dest = voiceData;
			messageLength = voiceLength;
		}

		{
			// Example: nickname 6 bytes and message 11 give 25, padded to 28 with size 7; the
			// lengths are written into one and two bytes, so the nickname must stay under 256 and
			// the message under 65536 bytes.
			int length = messageLength + nickNameLength + 8; // 8字节存放图片、昵称长度、内容长度、时间
			// 信息（语音或文字）+ 昵称

			if (length % 4 != 0) 
				length = length / 4 * 4 + 4; //补齐为4的倍数

			int size = length / 4;  //获取到整4配的值

			byte[] body = new byte[length];
			
			// Body bytes 4 to 7 take the low 32 bits of NetConfig.sendBytes.
			long timeStamp = NetConfig.sendBytes;
			body[0] = (byte) (imageId & 255);
			body[1] = (byte) (nickNameLength & 255);
			body[2] = (byte) (messageLength & 255);
			body[3] = (byte) ((messageLength >> 8) & 255);
			body[4] = (byte) ((timeStamp) & 0xFFL); 
			body[5] = (byte) ((timeStamp >> 8) & 0xFFL); 
			body[6] = (byte) ((timeStamp >> 16) & 0xFFL); 
			body[7] = (byte) ((timeStamp >> 24) & 0xFFL); 

			for(int i=0 ;i< title.length ; i++) //昵称字节数组转义
				body[i+8] = title[i] ;
			
			for(int i=0 ;i< dest.length ; i++) //文字信息转义
				body[i+8+nickNameLength] = dest[i] ;

			// encrypt stage 1
			{
				// Stage 1 XORs the whole padded body, padding included, before the interleave;
				// parsePacket removes it after de-interleaving, so the two orders match.
				byte[] key = keyB;

				int seed = senderId * receiverId + senderId + receiverId;

				key[0] = (byte) (seed & 0xFFL);
				key[1] = (byte) ((seed >> 8) & 0xFFL);
				key[2] = (byte) ((seed >> 16) & 0xFFL);
				key[3] = (byte) ((seed >> 24) & 0xFFL);

				key = keyB;

				for (int i = 0; i < length; i++)
					body[i] = (byte) (body[i] ^ (key[i % 4]));
			}

			byte[] encData = new byte[length + 32];
			// Byte k of each quarter of body goes to column 0..3 of wire word k, offset past the
			// 32-byte header.
			for (int k = 0; k < size; k++) {
				encData[k * 4 + 0 + 32] = body[k];
				encData[k * 4 + 1 + 32] = body[size + k];
				encData[k * 4 + 2 + 32] = body[2 * size + k];
				encData[k * 4 + 3 + 32] = body[3 * size + k];
			}
			
			encrypted = 1;

			// stage 2

			rawPacket = new byte[length + 32];
			// rawPacket gets the body before the keyA pass below; the time bytes written next are
			// overwritten when the header is copied in at the end.
			System.arraycopy(encData, 32, rawPacket, 32, length); // --放入缓存
			rawPacket[12] = (byte)(msgTime & 255);
			rawPacket[13] = (byte)((msgTime >> 8) & 255);
			rawPacket[14] = (byte)((msgTime >> 16)& 255);
			rawPacket[15] = (byte)((msgTime >> 24) & 255);
			// keyA comes from filePos only for group packets from ids above 10000 with filePos
			// above 10000; otherwise its four bytes are cleared.
			if(chatType == 2 && senderId>10000 && filePos>10000)
			{
				keyA[0] = (byte)(filePos & 0xFF);
				keyA[1] =  (byte)((filePos >> 8) & 0xFF);
				keyA[2] =  (byte)((filePos >> 16) & 0xFF);
				keyA[3] =  (byte)((filePos >> 24) & 0xFF);
			}
			else
			{
				keyA[0] = (byte) 0x00;
				keyA[1] = (byte) 0x00;
				keyA[2] = (byte) 0x00;
				keyA[3] = (byte) 0x00;
			}
			
			for (int i = 0; i < length; i++)
				encData[i + 32] = (byte) (encData[i + 32] ^ (keyA[i % 4]));
			
			bodyLength = length;

			// Header fields are written least-significant byte first; bytes 16 to 31 stay zero.
			encData[0] = (byte) (packetType & 255);
			encData[1] = (byte) ((packetType >> 8) & 255); //赋值信息类型和版本号
			encData[2] = (byte) (length & 255);
			encData[3] = (byte) ((length >> 8) & 255); //赋值包大小
			
			encData[4] = (byte) (senderId & 0xFFL); // senderId
			encData[5] = (byte) ((senderId >> 8) & 0xFFL);
			encData[6] = (byte) ((senderId >> 16) & 0xFFL);
			encData[7] = (byte) ((senderId >> 24) & 0xFFL);
			
			encData[8] = (byte) (receiverId & 0xFFL); // receiverId
			encData[9] = (byte) ((receiverId >> 8) & 0xFFL);
			encData[10] = (byte) ((receiverId >> 16) & 0xFFL);
			encData[11] = (byte) ((receiverId >> 24)& 0xFFL);

			encData[12] = (byte) (msgTime & 0xFFL); // time
			encData[13] = (byte) ((msgTime >> 8) & 0xFFL);
			encData[14] = (byte) ((msgTime >> 16) & 0xFFL);
			encData[15] = (byte) ((msgTime >> 24) & 0xFFL);

			msgHead = new byte[16];
			System.arraycopy(encData, 0, msgHead, 0,msgHead.length);

			if(chatType == 2 && senderId>10000)
				System.arraycopy(encData, 0, rawPacket, 0, 16);
			else
				System.arraycopy(encData, 0, rawPacket, 0, 16);
			
			return encData;
		}

	}

	/**
	 * Swaps the ids so the relay id becomes the sender, takes nickname and icon from
	 * FriendStore.loadFriend for that id and rebuilds; rawPacket then holds the full wire packet,
	 * keyA pass included, and encrypted becomes 1.
	 */
	public void resolveNearPeer()
	{
		//信息转让：交换发送者与接收者后重新打包
		if(receiverId<1005 && receiverId>1000)
		{
			int peerId = receiverId;
			receiverId = senderId;
			senderId = peerId;
			
			{
				NearPeople people = FriendStore.loadFriend(peerId);
				sender = people.getNickName();
				imageId = people.getImagePos();
				
				byte[] res = buildPacket();
				
				parsed = 1;
				rawPacket = res;
			}
		}		
	}
	
	public void setTranType(int tranType)
	{
		// message gets the value too when present; deliver also copies tranType onto message.
		this.tranType = tranType;
		if(message!=null)
			message.setTranType(tranType);
	}
}
