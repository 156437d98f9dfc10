package com.valvira.panqq.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;

import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 可以更换自定义头像（拍照或相册）的页面的基类
 */
public abstract class BaseHeadActivity extends BaseActivity {

	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_LOCAL = 2;

	// 头像保存成边长 HEAD_SIZE 的正方形
	private static final int HEAD_SIZE = 160;

	private String headPath;

	/**
	 * 显示新头像
	 */
	protected abstract void draw_UserHead(Bitmap bitmap);

	/**
	 * 新头像已存到 path，上传等后续处理
	 */
	protected abstract void post_UserHead(String path);

	/**
	 * 更换头像：mode 0 附近的我（1000.jpg），1 登录用户（用户号.jpg）
	 */
	public void change_Userhead(int mode) {
		int id = mode == 0 ? 1000 : GloableParams.m_szUserId;
		PathUtil.curPlayId = id;
		headPath = PathUtil.getInstance().getHeadPath() + "/" + id + ".jpg";

		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							selectHeadFromCamera();
						else
							selectHeadFromLocal();
					}
				}).show();
	}

	private void selectHeadFromCamera() {
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA);
			return;
		}
		// 不给输出文件，相机返回缩略图，做头像足够
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
	}

	private void selectHeadFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE_CAMERA)
			return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			selectHeadFromCamera();
		else
			Utils.showShortToast(this, "没有相机权限，不能拍照");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || headPath == null)
			return;
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (data.getExtras() != null)
				bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_CODE_LOCAL) {
			if (data.getData() != null)
				bitmap = decodeImage(data);
		} else {
			return;
		}
		if (bitmap == null) {
			Utils.showShortToast(this, "读取图片失败");
			return;
		}
		Bitmap head = toHead(bitmap);
		if (!saveHead(head)) {
			Utils.showShortToast(this, "保存头像失败");
			return;
		}
		draw_UserHead(head);
		post_UserHead(headPath);
	}

	/**
	 * 读相册图片，按头像大小缩小取样
	 */
	private Bitmap decodeImage(Intent data) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(data.getData());
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / (sample * 2) >= HEAD_SIZE && options.outHeight / (sample * 2) >= HEAD_SIZE)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取中间的正方形，缩放到头像大小
	 */
	private static Bitmap toHead(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		return Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
	}

	private boolean saveHead(Bitmap head) {
		File file = new File(headPath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
