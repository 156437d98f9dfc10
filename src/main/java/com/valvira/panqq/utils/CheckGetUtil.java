/*
 * Supports a four-character image verification code: checkNum compares typed input with the
 * expected characters, and getLine and getPoint return random coordinates inside a given width and
 * height for interference lines and points.
 */
package com.valvira.panqq.utils;

public class CheckGetUtil {     //  用来存储图形验证的类和方法

    public static boolean checkNum(String getCode, String[] newTagArray) {
        if (getCode.length() != 4)      //  验证码长度不为4
            return false;

        //  此处使用newTagArray数组重新拼装成验证码字符串
        String checkCode = "";
        // Only the first four entries of newTagArray are used, so the array needs at least four.
        // The match is case-sensitive: entries A, b, 3, x match "Ab3x" but not "ab3x".
        for (int i = 0; i < 4; i++) {
            checkCode += newTagArray[i];
        }

        if (getCode.equals(checkCode))      //  两个字符串相等
            return true;
        else
            return false;
    }


    public static int[] getLine(int height, int width) {        // 产生干扰线的坐标
        final int line_points = 4;
        int[] lineArray = {0, 0, 0, 0, 0};
        // i takes the values 0 and 2, filling x1, y1 and x2, y2 at indices 0 to 3, with x in [0,
        // width) and y in [0, height); index 4 stays 0.
        for (int i = 0; i < line_points; i += 2) {      //  起点终点坐标都要一一产生
            lineArray[i] = (int) (Math.random() * width);
            lineArray[i + 1] = (int) (Math.random() * height);
        }
        return lineArray;
    }
    public static int[] getPoint(int height, int width) {   // 产生干扰点的坐标
        int[] pointArray = {0, 0, 0, 0, 0};
        final int point_numbers = 1;
        for (int i = 0; i < point_numbers; i += 2) {
            pointArray[i] = (int) (Math.random() * width);
            pointArray[i + 1] = (int) (Math.random() * height);
        }
        return pointArray;
    }
}
