/*
 * Builds, once when the class loads, one big-expression emoticon group from two parallel arrays of
 * drawable ids, naming and coding each entry by its position.
 */
package com.valvira.panqq.chat.emojicon;

import com.valvira.pubqq.R;

import java.util.Arrays;

public class EmojiconExampleGroupData {

    private static int[] emojiIds = new int[] { };
	
	private static int[] bigIconIds = new int[] { };
	
    private final static EMEmojiconGroupEntity exampleGroup = buildExampleGroup();
    
    private static EMEmojiconGroupEntity buildExampleGroup(){
        EMEmojiconGroupEntity exampleGroup = new EMEmojiconGroupEntity();
        
        // bigIconIds is read at the same index as emojiIds, so it needs at least as many entries.
        // Entry 0 becomes Icon1 with code em1001, and entry 1 becomes Icon2 with em1002. With both
        // arrays empty, the group gets an empty list.
        EMEmojicon[] datas = new EMEmojicon[emojiIds.length];
        for(int i = 0; i < emojiIds.length; i++){
			datas[i] = new EMEmojicon(emojiIds[i], null, EMEmojicon.Type.BIG_EXPRESSION);
			datas[i].setBigIcon(bigIconIds[i]);
            datas[i].setName("Icon" + (i+1));
            datas[i].setEmojiText("Icon" + (i+1));
			datas[i].setIdentityCode("em" + (i + 1001));
        }
        exampleGroup.setEmojicons(Arrays.asList(datas));
        exampleGroup.setIcon(R.drawable.h020);
        exampleGroup.setType(EMEmojicon.Type.BIG_EXPRESSION);
        
        return exampleGroup;
    }
}
