/*
 * Holds the fields sent for a big-expression message: emoji text, drawable id, image path,
 * identity code and a type flag. The constructor chosen sets the flag: copying an emoticon or
 * passing a path and code gives 2, while text plus drawable id gives 1.
 */
package com.valvira.panqq.chat.entity;

import com.valvira.panqq.chat.emojicon.EMEmojicon;

public class BigExpressMessageBody {

	private String emojiText;
	private int bigIcon;
	private String bigIconPath;
	private String identityCode;
	private int type; //大表情类型：1-系统大表情；2-自定义大表情

	/**
	 * Copies the emoticon's values at construction, so later edits to the emoticon do not change
	 * this body.
	 */
	public BigExpressMessageBody(EMEmojicon emojicon) {
		this.emojiText = emojicon.getEmojiText();
		this.bigIcon=emojicon.getBigIcon();
		this.bigIconPath=emojicon.getBigIconPath();
		this.identityCode=emojicon.getIdentityCode();
		this.type =2;
	}
	
	public BigExpressMessageBody(String emojiText,int bigIcon) {
		this.emojiText = emojiText;
		this.bigIcon=bigIcon;
		// For this form, path and code become empty strings rather than null.
		this.bigIconPath="";
		this.identityCode="";
		this.type =1;
	}
	
	public BigExpressMessageBody(String emojiText, int bigIcon,String bigIconPath,
			String identifyCode) {
		this.emojiText = emojiText;
		this.bigIcon=bigIcon;
		this.bigIconPath=bigIconPath;
		this.identityCode=identifyCode;
		this.type =2;
	}
	
	public int getBigIcon() {
		return bigIcon;
	}
	
	public String getBigIconPath() {
		return bigIconPath;
	}

	public String getEmojiText() {
		return emojiText;
	}
	
	public String getIdentityCode(){
		return identityCode;
	}
	
	public int getType(){
		return type;
	}
	
	public void setBigIcon(int bigIcon) {
		this.bigIcon = bigIcon;
	}

	public void setBigIconPath(String bigIconPath) {
		this.bigIconPath = bigIconPath;
	}
	
	public void setEmojiText(String emojiText) {
		this.emojiText = emojiText;
	}
	
	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}
	
	public void setType(int type){
		this.type = type;
	}
}
