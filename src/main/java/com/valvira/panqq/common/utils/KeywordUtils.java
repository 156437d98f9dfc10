/*
 * Turns a bit mask into a space-separated list of keywords, one for each set bit among the low
 * thirty.
 */
package com.valvira.panqq.common.utils;

/**
 * 关键字
 */
public class KeywordUtils {

    public static String[] myKeyword = {
            "读书",
            "运动",
            "棋牌",
            "旅游",
            "游戏",
            "美容",
            "美食",
            "健康",
            "服饰",
            "购物",
            "电脑",
            "家私",
            "汽车",
            "房产",
            "投资",
            "考试",
            "求职",
            "营销",
            "工作",
            "家居",
            "明星",
            "人文",
            "社会",
            "单位",
            "孩子",
            "同学",
            "同乡",
            "技术",
            "缘份",
            "情感"};

    /**
     * 根据钥匙获取关键字
     *
     * @param lockKey 钥匙
     * @return 关键字
     */
    public static String getKeyword(int lockKey) {
        String sKeyword = "";
        // Bit i selects myKeyword[i]. The bound of 30 matches the array length, so bits 30 and 31
        // are never read. For lockKey 5 (binary 101) the result is entries 0 and 2, each followed
        // by a space.
        for (int i = 0; i < 30; i++) {
            if ((lockKey & 0x1) == 1) {
                sKeyword += myKeyword[i];
                sKeyword = sKeyword + " ";
            }
            lockKey = lockKey >> 1;
        }
        // When no bit is set, the fixed fallback text is returned instead of an empty string.
        String strKeyword = "".equals(sKeyword) ? "不限" : sKeyword;
        return strKeyword;
    }
}
