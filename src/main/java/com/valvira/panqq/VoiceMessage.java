package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息包，对应class VoiceMessageBody.
 * 
 */
public class VoiceMessage extends MessagePacket{

	/**
	 * On the wire, content holds "fileName,localUrl,length,duration". A comma inside the name or
	 * URL shifts the fields.
	 */
	private String voiceFileName,voiceLocalUrl;
	private int voiceLength=0,voiceDuration=0;
	
	public VoiceMessage(EMMessage msg, int packetType, int token) {
		super.bindMessage(msg, packetType, token);
		
		version=4;
		
		VoiceMessageBody msgBody=(VoiceMessageBody)message.getBody();
		voiceLength=msgBody.getLength();
		voiceDuration=msgBody.getDuration();
		voiceFileName=msgBody.getFileName();
		voiceLocalUrl=msgBody.getLocalUrl();
		
		// With version 4, chatType 2 gives packetType 0x24.
		this.packetType=chatType*0x10+version;
		parsed =1;
	}
	
	public VoiceMessage(byte[] packetBytes) {
		super.parsePacket(packetBytes);
		if (parsed<=0)return;
		parsed=0;
		if(this.content==null)return;
		// Content of 10 characters or fewer, or with fewer than 4 fields, leaves parsed at 0. A
		// non-numeric length or duration throws NumberFormatException out of the constructor.
		if(this.content.length()<=10)return;
		String[] splitArray=this.content.toString().split("\\,");
		if(splitArray.length <4)return;

		voiceFileName=splitArray[0];
		voiceLocalUrl=splitArray[1];
		voiceLength=Integer.parseInt(splitArray[2]);
		voiceDuration=Integer.parseInt(splitArray[3]);
		String voiceDir=String.valueOf(PathUtil.getInstance().getVoicePath());
		String voicePath=voiceDir+File.separator+voiceFileName;
		// The received file name must resolve inside the voice directory. A name such as "../x"
		// that leaves it keeps parsed at 0 and title unset.
		if(!isInsideFolder(new File(voiceDir+File.separator),new File(voicePath)))return;
		this.title=voicePath;
		parsed=1;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. Any ancestor may match, so
	 * files in subfolders pass, but the folder itself does not. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			File base = folder.getCanonicalFile();
			for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
				if (p.equals(base)) return true;
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Unlike the bytes-only constructor, this builds and checks no local path, so title is not set
	 * here.
	 */
	public VoiceMessage(byte[]packetBytes,int tochatId,int fromchatId,int chatType,int keyId,long timestamp)
	{
		super.parseFields(packetBytes, tochatId, fromchatId, chatType, keyId, timestamp);
		version=4;
		
		if (parsed<=0)return;
		parsed=0;
		if(this.content==null)return;
		if(this.content.length()<=10)return;
		String[] splitArray=this.content.toString().split("\\,");
		if(splitArray.length <4)return;

		voiceFileName=splitArray[0];
		voiceLocalUrl=splitArray[1];
		voiceLength=Integer.parseInt(splitArray[2]);
		voiceDuration=Integer.parseInt(splitArray[3]);
		parsed=1;
	}
	
	@Override
	public void deliver() {
		if (parsed<=0)return;
		if(this.content==null)return;
		if(this.content.length()<=0)return;

		this.message = EMMessage.createRecvMessage(4);
		VoiceMessageBody msgBody = new VoiceMessageBody(voiceFileName,voiceLocalUrl,voiceLength,voiceDuration);
		this.message.addBody(msgBody);
		
		super.deliver();
	}

	@Override
	public void updateRecent() {
		if (parsed<=0)return;
		// content is replaced by a placeholder, but the voice fields keep their own copies, so
		// buildPacket can still rebuild the list.
		this.content="[声音]";
		
		super.updateRecent();
	}
	
	@Override
	public int addToConversation(EMConversation conversation, int chatItemType, int destChatId, long packetTime) {
		if (parsed<=0)return 0;
		if(this.content==null)return 0;
		if(this.content.length()<=0)return 0;
		
		this.message = EMMessage.createRecvMessage(4);
		VoiceMessageBody msgBody = new VoiceMessageBody(voiceFileName,voiceLocalUrl,voiceLength,voiceDuration,chatItemType);
		this.message.addBody(msgBody);
		
		super.addToConversation(conversation, chatItemType, destChatId, packetTime);
		return 1;
	}
	
	@Override
	public int createRecent(int chatItemType, boolean destChatId) {
		if (parsed<=0)return 0;
		this.content="[声音]";
		
		super.createRecent(chatItemType, destChatId);
		return 1;
	}
	
	@Override
	public byte[] buildPacket() {
		//替换内容信息为特定格式
		this.content=voiceFileName+","+voiceLocalUrl+","+voiceLength+","+voiceDuration;
		return super.buildPacket();
	}

	
	public int getVoiceLength(){
		return voiceLength;
	}

	public String getFileName(){
		return voiceFileName;
	}
	
	public String getLocalFilePath(){
		if (parsed<=0)return "";
		return this.title;
	}
	
	public String getTvFileName() {
	    if (parsed<=0)return "";
	    // Only the last extension is replaced: "a.b.amr" becomes "a.b.tv", and "a" becomes "a.tv".
	    int dot=voiceFileName.lastIndexOf(".");
	    String voiceFile=dot<0?voiceFileName:voiceFileName.substring(0, dot);
	    return voiceFile + ".tv";
	}

}
