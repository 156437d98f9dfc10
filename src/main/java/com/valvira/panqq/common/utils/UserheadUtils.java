package com.valvira.panqq.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valvira.panqq.HeadUpdateEntry;
import com.valvira.panqq.main.PathUtil;

import java.io.File;

/**
 * 自定义头像：头像目录下的 <用户ID>.jpg，显示在内置头像之上；缺少或过期的记入 DefineMedia.HeadUpdataList
 */
public class UserheadUtils {

	/**
	 * 显示图片文件
	 */
	public static void displayImage(String path, ImageView iv) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null)
			iv.setImageBitmap(bitmap);
	}

	private static File headFile(int userId) {
		PathUtil.curPlayId = userId;
		return new File(PathUtil.getInstance().getHeadPath() + "/" + userId + ".jpg");
	}

	/**
	 * 查看用户头像文件：1 已有且不比 headStamp 旧；2 缺少或过期，记入待更新列表（updateState 为要取的版本）
	 */
	public static int seekUserHead(int userId, long headStamp) {
		File file = headFile(userId);
		HeadUpdateEntry entry = HeadUpdateEntry.findOrCreate(userId);
		if (file.exists() && file.lastModified() / 1000 >= headStamp) {
			entry.updateState = 0;
			return 1;
		}
		entry.updateState = (int) headStamp;
		entry.updateCount++;
		entry.lastUpdateTime = System.currentTimeMillis();
		return 2;
	}

	/**
	 * 有头像文件就显示；返回值同 seekUserHead，大于1时调用者去服务器取头像
	 */
	public static int showUserHead(int userId, long userHead, ImageView iv) {
		File file = headFile(userId);
		if (file.exists())
			displayImage(file.getPath(), iv);
		return seekUserHead(userId, userHead);
	}

	/**
	 * 列表中的头像（type 为列表的类别，头像文件只按用户区分）
	 */
	public static int showUserHead(int userId, long userHead, ImageView iv, int type) {
		return showUserHead(userId, userHead, iv);
	}

	/**
	 * 附近的人（局域网用户）的头像
	 */
	public static int showUserHead(int sendId, ImageView iv) {
		File file = headFile(sendId);
		if (!file.exists())
			return 2;
		displayImage(file.getPath(), iv);
		return 1;
	}
}
