package com.valvira.panqq.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valvira.panqq.main.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件和目录的小工具：存储卡目录、建目录、复制、用其他程序打开
 */
public class FileUtils {

	/**
	 * 存储卡上本程序的目录，没有存储卡时返回 null
	 */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File dir = BaseApplication.getInstance().getExternalFilesDir(null);
		return dir == null ? null : dir.toString();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean createDirFile(String path) {
		return new File(path).mkdirs();
	}

	public static void copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按扩展名找合适的程序打开文件
	 */
	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, "没有找到可以打开这个文件的程序", Toast.LENGTH_LONG).show();
		}
	}
}
