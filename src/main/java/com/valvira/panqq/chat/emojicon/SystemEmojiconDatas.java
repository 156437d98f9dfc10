/*
 * Turns a table of Unicode code points into system emoticons once, when the class loads. Each int
 * becomes its UTF-16 string and is wrapped in an EMEmojicon of type SYSEMOJI whose id is the code
 * point itself. getData hands out the resulting array.
 */
package com.valvira.panqq.chat.emojicon;

public class SystemEmojiconDatas {

    /**
     * Every value here lies above 0xFFFF, so each converts to a two-char surrogate pair. The array
     * is public and writable, but later writes do not reach emoticons already built.
     */
    public static int[] emojiint = new int[] {
		0x1F601,
		0x1F602,
		0x1F603,
		0x1F604,
		0x1F605,
		0x1F606,
		0x1F609,
		0x1F60A,
		0x1F60B,
		0x1F60C,
		0x1F60D,
		0x1F60E,
		0x1F60F,
		0x1F612,
    0x1F613,
    0x1F614,
    0x1F616,
    0x1F618,
    0x1F61A,
    0x1F61C,
    0x1F61D,
    0x1F61E,
    0x1F620,
		0x1F621,
		0x1F622,
		0x1F623,
		0x1F624,
		0x1F625,
		0x1F628,
		0x1F629,
		0x1F62A,
		0x1F62B,
		0x1F62D,
		0x1F630,
		0x1F631,
		0x1F632,
		0x1F633,
		0x1F634,
		0x1F635,
		0x1F637,
		0x1F638,
		0x1F639,
		0x1F63A,
		0x1F63B,
		0x1F63C,
		0x1F63D,
		0x1F63E,
    0x1F63F
    };
    
    // the first six entries are UTF-16 surrogate pairs packed into one int
    public static int[] emojiint1 = new int[] {
            0xd83dde01,
            0xd83dde02,
            0xd83dde03,
            0xd83dde04,
            0xd83dde05,
            0xd83dde06,
            0x1F609,
            0x1F60A,
            0x1F60B,
            0x1F60C,
            0x1F60D,
            0x1F60E,
            0x1F60F,
            0x1F612,
            0x1F613,
            0x1F614,
            0x1F616,
            0x1F618,
            0x1F61A,
            0x1F61C,
            0x1F61D,
            0x1F61E,
            0x1F620,
            0x1F621,
            0x1F622,
            0x1F623,
            0x1F624,
            0x1F625,
            0x1F628,
            0x1F629,
            0x1F62A,
            0x1F62B,
            0x1F62D,
            0x1F630,
            0x1F631,
            0x1F632,
            0x1F633,
            0x1F634,
            0x1F635,
            0x1F637,
            0x1F638,
            0x1F639,
            0x1F63A,
            0x1F63B,
            0x1F63C,
            0x1F63D,
            0x1F63E,
            0x1F63F };
    
    /**
     * Declared after both tables because static initialisers run in source order; placed above
     * emojiint, it would read a null array.
     */
    private static final EMEmojicon[] emojicons = buildEmojicons();

    private static EMEmojicon[] buildEmojicons() {
        int count = emojiint.length;
        EMEmojicon[] datas = new EMEmojicon[count];
        for (int i = 0; i < count; i++) {
            String emojiText= codePointToString(emojiint[i]);
            
            datas[i] = new EMEmojicon(emojiint[i], emojiText, EMEmojicon.Type.SYSEMOJI);
        }
        return datas;
    }
    
    private static String codePointToString(int intval){
        // Character.toChars throws IllegalArgumentException for any value that is not a valid code
        // point. The packed pairs of emojiint1 are negative as ints, so they cannot be passed
        // here.
        return new String(Character.toChars(intval));
    }

    /**
     * Returns the shared array itself, not a copy, so a write by one caller is seen by every later
     * caller.
     */
    public static EMEmojicon[] getData() {
        return emojicons;
    }
}
