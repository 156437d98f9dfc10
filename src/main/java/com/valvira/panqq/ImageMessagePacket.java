/*
 * Carries an image message as five comma-joined fields: file name, remote URL, thumbnail name,
 * size and transferred length. The first constructor fills them from an outgoing ImageMessageBody.
 * The two byte-array constructors parse them from received data and set parsed to 1 only when all
 * five fields are present. deliver, addToConversation, updateRecent and createRecent do nothing or
 * return 0 until parsed is positive; then they build a received image message or set the summary
 * text before calling the superclass. getFilePath and getThumbnailKey derive local names from the
 * same fields.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.main.PathUtil;

import java.io.File;

public class ImageMessagePacket extends MessagePacket 
{
	private String fileName; //文件名
	private String remoteUrl; //原始图片的远程地址
	private String thumbnailName;  //缩略图URL
	private long fileSize; //文件实际大小
	private int length;  //文件部分发送时后一次传送的长度
	public ImageMessagePacket(EMMessage emessage, int chatType,
			int destId) 
	{
		super.bindMessage(emessage, chatType, destId);
		
		this.version = 2;
		ImageMessageBody body = (ImageMessageBody) message.getBody();
		this.fileName = body.getTimestamp();
		this.remoteUrl = body.getRemoteUrl();
		this.thumbnailName = body.getThumbnailName();
		this.fileSize = body.getSize();
		this.length = body.getlength();
		this.sendOriginal = body.getSendOriginalImage();
		
		// chatType fills the bits above the low four, which hold version 2, so chatType 1 gives
		// 1*16+2 = 18.
		this.packetType = this.chatType* 16 + this.version;
		
		this.parsed = 1;
	}
	
	/**
	 * Set from the body when sending and from the fifth field when parsing. buildPacket does not
	 * write it.
	 */
	boolean sendOriginal;

	/**
	 * parsed is reset to 0 after the header parse, so each early return below leaves the packet
	 * unparsed.
	 */
	public ImageMessagePacket(byte[] inputData) 
	{
		super.parsePacket(inputData);
		if(parsed <= 0)
		{
			return;
		}
		
		parsed = 0;
		if(this.content == null)
		{
			return;
		}
		int length = content.length();
		// Content of 10 characters or fewer is rejected before splitting.
		if(length <= 10)
		{
			return;
		}
		
		String txt = content.toString();
		String[] result = txt.split(",");
		
		if(result.length < 5)
		{
			return;
		}
		
		String timeStamp=result[0];
		String mark=result[4];
		
		this.fileName = result[0];
		this.remoteUrl = result[1];
		this.thumbnailName = result[2];
		// A non-numeric fourth or fifth field makes parseLong or parseInt throw
		// NumberFormatException out of the constructor.
		this.fileSize = Long.parseLong(result[3]);
		this.length = Integer.parseInt(result[4]);
		
		if("isOriginal".equals(mark)){
			sendOriginal = true;
		}else{
			sendOriginal = false;
		}
		
		parsed = 1;
	}
	
	/**
	 * The header fields arrive already decoded, and version is forced to 2 after parseFields.
	 */
	public ImageMessagePacket(byte[] inputData,int version,int contentLenght,int chatType,int recipientId,long timestamp) 
	{
		
		super.parseFields(inputData, version, contentLenght, chatType,recipientId,timestamp);
		this.version = 2;
		if(parsed <= 0)
		{
			return;
		}
		
		parsed = 0;
		if(this.content == null)
		{
			return;
		}
		
		int length = content.length();
		if(length <= 10)
		{
			return;
		}
		
		String txt = content.toString();
		String[] result = txt.split(",");
		
		if(result.length < 5)
		{
			return;
		}
		
		
		String timeStamp=result[0];
		String mark=result[4];
		
		
		this.fileName = result[0];
		this.remoteUrl = result[1];
		this.thumbnailName = result[2];
		this.fileSize = Long.parseLong(result[3]);
		this.length = Integer.parseInt(result[4]);
		
		if("isOriginal".equals(mark)){
			sendOriginal = true;
		}else{
			sendOriginal = false;
		}
		
		parsed = 1;
	}

	@Override
	public void deliver()
	{
		if (this.parsed <= 0) {
			return;
		}
		
		// Replaces any bound message with a fresh received type-2 message built from the parsed
		// fields.
		this.message = EMMessage.createRecvMessage(2);
		ImageMessageBody body = new ImageMessageBody(this.fileName,
				this.remoteUrl, this.thumbnailName, this.fileSize, this.length);
		this.message.addBody(body);
		super.deliver();
	}

	@Override
	public void updateRecent()
	{
		if (this.parsed <= 0) {
			return;
		}
		
		// Recent-chat lists show this fixed text instead of the comma-joined content.
		this.content = "[图片]";
		super.updateRecent();
	}

	

	
	@Override
	public int addToConversation(EMConversation conversation, int type,
			int chatType, long time)
	{
		if(this.parsed <= 0){
			return 0;
		}
		// The type argument reaches both the body and the superclass.
		this.message = EMMessage.createRecvMessage(2);

		ImageMessageBody body = new ImageMessageBody(this.fileName,
				this.remoteUrl, this.thumbnailName, this.fileSize, this.length, type);
		this.message.addBody(body);
		super.addToConversation(conversation, type, chatType, time);

		return 1;
	}
	
	@Override
	public int createRecent(int destId,boolean chatType) {
		if (this.parsed <= 0) {
			return 0;
		}
		
		this.content = "[图片]";
		
		super.createRecent( destId, chatType);

		return 1;
	}
	
	@Override
	public byte[] buildPacket() 
	{
		// The fields are joined in the order the parsing constructors read them.
		this.content = this.fileName + "," + this.remoteUrl + "," + this.thumbnailName + "," + this.fileSize+","+ this.length;
		
		return super.buildPacket();
	}
	public String getFilePath()
	{
		if(parsed <= 0){
			return "";
		}
		
		String localDir=PathUtil.getInstance().getImagePath();
		
		
		// The extension is taken from the thumbnail name with its dot, so x.jpg gives .jpg. A name
		// without a dot makes substring throw.
		String last=thumbnailName.substring(thumbnailName.lastIndexOf("."), thumbnailName.length());
		
		String thPath="th"+fileName+last;
		
		// A complete image (length equals fileSize) uses fileName plus the extension. Otherwise
		// the thumbnail name is used, so 123 and x.jpg give th123.jpg.
		String localBody =  (length==fileSize)?(fileName+last):thPath;
		// The name must be one path segment so the result stays inside the image directory;
		// otherwise an empty path is returned.
		if(!isSingleName(localBody)){
			return "";
		}
		return localDir+File.separator+localBody;
	}
	
	private static boolean isSingleName(String name)
	{
		return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !".".equals(name) && !"..".equals(name);
	}
	
	public int getBodyLength() {
		return length;
	}
	public String getFileName() {
		return fileName;
	}
	public String getThumbnailKey()
	{
		if(parsed <= 0){
			return "";
		}
		
		// Unparsed packets give an empty key instead of appending .th to a null name.
		return fileName+".th";
	}

}
