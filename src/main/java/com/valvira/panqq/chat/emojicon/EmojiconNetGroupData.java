/*
 * Builds the downloaded emoticon group once, when the class loads, from netEmojicon.ini under
 * PathUtil.SAVE_PATH, and getGroup returns that one shared instance. The section named
 * EmojiconEntity sets the group name. Every other section becomes one big-expression emoticon with
 * its text, icon path, big-icon path and identity code, added in the order GetAllSections lists
 * the sections.
 */
package com.valvira.panqq.chat.emojicon;

import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.main.PathUtil;
import com.valvira.pubqq.R;

import java.io.File;
import java.util.ArrayList;

public class EmojiconNetGroupData {
	private final static EMEmojiconGroupEntity group = buildNetGroup();

	private static EMEmojiconGroupEntity buildNetGroup() {
		EMEmojiconGroupEntity group = new EMEmojiconGroupEntity(1);

		group.setIcon(R.drawable.h001);
		group.setType(EMEmojicon.Type.BIG_EXPRESSION);

		IniFile iniFile = new IniFile();
		iniFile.loadFromFile(new File(PathUtil.SAVE_PATH + "/netEmojicon.ini"));

		ArrayList<String> Sections = new ArrayList<String>();
		iniFile.GetAllSections(Sections);

		for (int i = 0; i < Sections.size(); i++) {
			String sectionname = Sections.get(i);
			if (Sections.get(i).equals("EmojiconEntity")) {
				group.setGroupName(iniFile.GetKeyValue(sectionname, "GroupName"));
				group.setIcon(R.drawable.h001);
				group.setType(EMEmojicon.Type.BIG_EXPRESSION);
			} else {
				String emojitext = iniFile.GetKeyValue(sectionname, "EmojiText");
				String iconpath = iniFile.GetKeyValue(sectionname, "IconPath");
				String bigiconpath = iniFile.GetKeyValue(sectionname, "BigIconPath");
				String identityCode = iniFile.GetKeyValue(sectionname, "IdentityCode");

				// Resource id 0 leaves the picture to come from IconPath, which
				// EmojiconGridAdapter then loads through Glide.
				EMEmojicon emojicon = new EMEmojicon(0, emojitext, EMEmojicon.Type.BIG_EXPRESSION);
				emojicon.setEmojiText(emojitext);
				emojicon.setBigIconPath(bigiconpath);
				emojicon.setIconPath(iconpath);

				emojicon.setIdentityCode(identityCode);
				group.addEmojicon(emojicon);
			}
		}
		return group;
	}

	public static EMEmojiconGroupEntity getGroup() {
		return group;
	}
}
