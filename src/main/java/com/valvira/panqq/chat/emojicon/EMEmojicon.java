package com.valvira.panqq.chat.emojicon;

/**
 * 一个表情：系统 emoji 字符、或带图标/网络图片路径的大表情
 */
public class EMEmojicon {

	public enum Type {
		/** 系统 emoji（文字） */
		SYSEMOJI,
		/** 大表情 */
		BIG_EXPRESSION,
		/** 普通小图标表情 */
		NORMAL
	}

	private int icon;
	private int bigIcon;
	private String emojiText;
	private String name;
	private Type type;
	private String iconPath;
	private String bigIconPath;
	private String identityCode;

	public EMEmojicon(int icon, String emojiText, Type type) {
		this.icon = icon;
		this.emojiText = emojiText;
		this.type = type;
	}

	public int getIcon() {
		return icon;
	}

	public int getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(int bigIcon) {
		this.bigIcon = bigIcon;
	}

	public String getEmojiText() {
		return emojiText;
	}

	public void setEmojiText(String emojiText) {
		this.emojiText = emojiText;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getBigIconPath() {
		return bigIconPath;
	}

	public void setBigIconPath(String bigIconPath) {
		this.bigIconPath = bigIconPath;
	}

	public String getIdentityCode() {
		return identityCode;
	}

	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}
}
