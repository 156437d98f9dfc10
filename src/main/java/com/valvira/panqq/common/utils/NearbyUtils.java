/*
 * Maps an identity number to one of ten display labels.
 */
package com.valvira.panqq.common.utils;

/**
 * 附近
 */
public class NearbyUtils {

    public static String[] myIdentityText = {
            "正太",
            "大叔",
            "青蛙",
            "帅哥",
            "萝莉",
            "师太",
            "恐龙",
            "美眉",
            "秀才",
            "公主"};

    /**
     * 根据身份获取身份文字
     *
     * @param nIdentity 身份
     * @return 身份文字
     */
    public static String getIdentityText(int nIdentity) {
        // Clamps the input to the range 1 to 10 so that any int gives a valid index. For example,
        // 0 or -3 gives the first label, 12 gives the last, and 4 gives index 3.
        if (nIdentity <= 0)
            nIdentity = 1;

        if (nIdentity >= 10)
            nIdentity = 10;

        return myIdentityText[nIdentity - 1];
    }
}
