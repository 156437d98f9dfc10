/*
 * Carries a file message (file name, local URL, thumbnail name, size and offline flag) between an
 * EMMessage body and a comma-separated text packet. The first constructor copies the fields from
 * an outgoing message. The other two parse them from received bytes. Every later method returns
 * early unless construction left parsed above zero. buildPacket writes the five fields into
 * content in the same order the parsing constructors read them.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.io.IOException;

public class FileMessagePacket extends MessagePacket {
	
	
	String fileName;
	private String localUrl;
	private String thumbName;
	private long fileSize = 0;
	private int isOff = 0;
	
	public FileMessagePacket(EMMessage msg, int fromId, int destId, int netType){
		super.bindMessage(msg, fromId, destId);
		this.version = netType;
		NormalFileMessageBody body = (NormalFileMessageBody)this.message.getBody();
		this.fileSize = body.getFileSize();
		this.fileName = body.getFileName();
		this.localUrl = body.getLocalUrl();
		this.thumbName = body.getThumbName();
		this.isOff = body.getIsOff();
		// Puts the chat type in the high nibble and the version in the low one, so chatType 2 and
		// version 3 give 0x23; a version above 15 would carry into the chat-type bits.
		this.packetType = this.chatType * 0x10 + this.version;
		this.parsed = 1;
	}
	
	
	public FileMessagePacket(byte[] buf){
		super.parsePacket(buf);
		if(this.parsed<=0)return;
		// Reset here so any early return below leaves the packet unparsed even though the base
		// parse succeeded.
		this.parsed = 0;
		if(this.content == null)return;
		if(this.content.length()<=10)return;
		// The split happens on every comma, so a name containing a comma shifts the later fields.
		// Parts past the fifth are ignored. A non-numeric size or flag throws
		// NumberFormatException out of the constructor.
		String strArr[] = this.content.toString().split("\\,");
		if(strArr.length < 5)return;
		this.fileName = strArr[0];
		this.localUrl = strArr[1];
		this.thumbName = strArr[2];
		this.fileSize = Integer.parseInt(strArr[3]);
		this.isOff = Integer.parseInt(strArr[4]);
		this.parsed = 1;
	}
	
	public FileMessagePacket(byte[] buf, int offset, int len, int fromId, int destId, long time, int netType){
		super.parseFields(buf, offset, len, fromId, destId, time);
		this.version = 6;
		this.version = netType;
		if(this.parsed<=0)return;
		this.parsed = 0;
		if(this.content == null)return;
		if(this.content.length()<=10)return;
		String strArr[] = this.content.toString().split("\\,");
		if(strArr.length < 5)return;
		this.fileName = strArr[0];
		this.localUrl = strArr[1];
		this.thumbName = strArr[2];
		this.fileSize = Integer.parseInt(strArr[3]);
		this.isOff = Integer.parseInt(strArr[4]);
		this.parsed = 1;
	}
	
	@Override
	public void deliver(){
		if(this.parsed<=0)return;
		message = EMMessage.createRecvMessage(this.version);
		NormalFileMessageBody body = new NormalFileMessageBody(this.fileName, this.localUrl, this.thumbName, this.fileSize);
		body.setIsOff(isOff);
		message.addBody(body);
		super.deliver();
	}
	@Override
	public void updateRecent(){
		if(this.parsed<=0)return;
		// Replaces the comma record with a fixed display label before the base class uses it, so
		// content no longer holds the fields until buildPacket rebuilds them.
		this.content = "[文件]";
		super.updateRecent();
	}

	@Override
	public int addToConversation(EMConversation conv, int id, int inout, long unread){
		// Returns 1 only after a body has been attached; 0 means the packet was unparsed or had no
		// content.
		if(this.parsed<=0)return 0;
		if(this.content == null)return 0;
		if(this.content.length()<=0)return 0;

		message = EMMessage.createRecvMessage(this.version);
		NormalFileMessageBody body = new NormalFileMessageBody(this.fileName, this
				.localUrl, 
				this.thumbName, 
				this.fileSize,
				id
				);
		body.setIsOff(isOff);
		message.addBody(body);
		
		super.addToConversation(conv, id, inout, unread);
		return 1;
	}
	@Override
	public int createRecent(int id, boolean inout){
		if(this.parsed<=0)return 0;
		this.content = "[文件]";
		super.createRecent(id, inout);
		return 1;
	}

	@Override
	public byte[] buildPacket(){
		this.content = this.fileName
				+ "," + this.localUrl
				+ "," + this.thumbName
				+ "," + this.fileSize
				+ "," + this.isOff
				;
		byte[] ret = super.buildPacket();
		return ret;
	}
	
	public long getFileSize(){
		return fileSize;
	}

	public String getFileName(){
		return fileName;
	}
	
	public String getLocalFilePath(){
		if(this.parsed<=0){return "";}
		String localPath = PathUtil.getInstance().getFilePath()+"/"+thumbName;
		try {
			// Both paths are canonicalized so ".." segments resolve before the comparison; a
			// thumbName of "../x" lands outside the files directory and yields "". The appended
			// separator stops a sibling such as ".../files2" from passing as inside ".../files".
			// The method returns the uncanonicalized localPath.
			String basePath = new File(String.valueOf(PathUtil.getInstance().getFilePath())).getCanonicalPath();
			String filePath = new File(localPath).getCanonicalPath();
			if(!basePath.endsWith(File.separator)){basePath += File.separator;}
			if(!filePath.startsWith(basePath)){return "";}
		} catch (IOException e) {
			return "";
		}
		return localPath;
	}
	public String getFlhFileName(){
		if(this.parsed<=0){return "";}
		// Replaces only the last extension, so "a.b.jpg" becomes "a.b.flh", and a name with no dot
		// gets ".flh" appended.
		int dot = this.thumbName.lastIndexOf(".");
		String idx = (dot >= 0 ? this.thumbName.substring(0,dot) : this.thumbName)+".flh";
		return idx;
	}
}
