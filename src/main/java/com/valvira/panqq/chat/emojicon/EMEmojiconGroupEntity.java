package com.valvira.panqq.chat.emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组表情（表情面板的一页标签）：图标、组名、类型和表情列表
 */
public class EMEmojiconGroupEntity {

	private int icon;
	private String groupName;
	private EMEmojicon.Type type;
	private List<EMEmojicon> emojicons = new ArrayList<EMEmojicon>();

	public EMEmojiconGroupEntity() {
	}

	public EMEmojiconGroupEntity(int icon) {
		this.icon = icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setType(EMEmojicon.Type type) {
		this.type = type;
	}

	public void setEmojicons(List<EMEmojicon> emojicons) {
		this.emojicons = emojicons;
	}

	public void addEmojicon(EMEmojicon emojicon) {
		emojicons.add(emojicon);
	}

	public EMEmojicon.Type getType() {
		return type;
	}

	public List<EMEmojicon> getEmojicons() {
		return emojicons;
	}
}
