package com.valvira.panqq.chat.utils;

import java.text.DecimalFormat;

/**
 * 文件大小的显示文字
 */
public class TextFormater {

	/** 字节数显示为 B / KB / MB / GB */
	public static String getDataSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size < 1024L)
			return size + "B";
		if (size < 1024L * 1024L)
			return format.format(size / 1024.0) + "KB";
		if (size < 1024L * 1024L * 1024L)
			return format.format(size / 1024.0 / 1024.0) + "MB";
		return format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}
}
