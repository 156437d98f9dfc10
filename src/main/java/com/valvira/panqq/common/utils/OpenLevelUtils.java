/*
 * Maps a group open level to one of four labels.
 */
package com.valvira.panqq.common.utils;

/**
 * 群组开放等级
 */
public class OpenLevelUtils {
    public static String[] myOpenLevelText = {
            "任何人都可以加入",
            "需要审批才能加入",
            "不开放主动加入",
            "暂时关闭拒绝加入"};

    /**
     * 根据开放等级获取开放等级文字
     *
     * @param nOpenLevel 开放等级
     * @return 开放等级文字
     */
    public static String getOpenLevelText(int nOpenLevel) {
        if (nOpenLevel < 0)
            nOpenLevel = 0;

        // Negatives have already become 0, and values of 4 or more become 2.
        if (nOpenLevel >= 4)
            nOpenLevel = 2;

        // The table is read backwards, so level 0 gives index 3 and level 3 gives index 0.
        return myOpenLevelText[3 - nOpenLevel];
    }
}
