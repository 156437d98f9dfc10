/*
 * Shows received JPEG frames on a SurfaceView and encodes NV21 camera preview frames as JPEG.
 * oppoDataCome passes incoming bytes to drawStream or drawByteArray, which decode them, stretch
 * them to the canvas with scaleToFit, and post the frame. processPreviewData calls sendOuserData,
 * which draws locally when version is below 1005 and otherwise sends through EMTeleManager. The
 * decoding and sending flags turn away calls made while a frame is in progress. A single lazily
 * created instance needs setSurfaceView before anything is drawn.
 */
package com.valvira.panqq.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class EMVideoCallHelper {
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private static Matrix matrix = new Matrix();
	/**
	 * Until setSurfaceView sets a version below 1005, sendOuserData sends frames instead of
	 * drawing them.
	 */
	private int version = 10000;
	private boolean sending = true;
	private boolean decoding = true;

	/**
	 * 渲染bitmap
	 * 
	 * @param data
	 */
	private void drawStream(byte[] data) {
		if (surfaceView == null) {
			return;
		}
		surfaceHolder = surfaceView.getHolder();
		// A null canvas means the surface is not available yet, so the frame is skipped.
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		if (surfaceHolder == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
			if (bitmap != null) {
				int canvasHeight = canvas.getHeight();
				int canvasWidth = canvas.getWidth();
				// Width and height are scaled separately, so a 640x480 frame on a 1080x1920 canvas
				// is stretched by 1.6875 and 4.
				bitmap = scaleToFit(bitmap, canvasWidth, canvasHeight);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				canvas.drawRect(
						new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
						paint);
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		} catch (Exception e) {
		}finally{
			// The canvas is always posted back, even after a decode exception, and only the scaled
			// bitmap is recycled.
			surfaceHolder.unlockCanvasAndPost(canvas);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

	}

	/**
	 * 渲染bitmap
	 * 
	 * @param data
	 */
	private void drawByteArray(byte[] data, int length) {
		// While a frame is being drawn, further calls return at once, dropping those frames.
		if (!decoding) {
			return;
		}
		decoding = false;
		if (surfaceView == null) {
			decoding = true;
			return;
		}
		surfaceHolder = surfaceView.getHolder();
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas == null) {
			decoding = true;
			return;
		}
		if (surfaceHolder == null) {
			decoding = true;
			return;
		}
		Bitmap bitmap = null;
		try {
			// Only the first length bytes are decoded, which allows a partly filled buffer.
			bitmap = BitmapFactory.decodeByteArray(data, 0, length);
			if (bitmap != null) {
				int canvasHeight = canvas.getHeight();
				int canvasWidth = canvas.getWidth();
				bitmap = scaleToFit(bitmap, canvasWidth, canvasHeight);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				canvas.drawRect(
						new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
						paint);
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		} catch (Exception e) {
			// The finally block still resets decoding after this return.
			return;
		}finally{
			surfaceHolder.unlockCanvasAndPost(canvas);
			if (bitmap != null) {
				bitmap.recycle();
			}
			decoding = true;
		}
		decoding = true;
	}
	
	/**
	 * 图片适配屏幕大小
	 * 
	 * @param bm
	 * @param screenWidth
	 * @param screenHeight
	 * @return
	 */
	private Bitmap scaleToFit(Bitmap bm, int screenWidth, int screenHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		Matrix mtx = new Matrix();
		// The float casts keep ratios such as 1080/640 = 1.6875 from being truncated to 1.
		mtx.postScale((float) screenWidth / width, (float) screenHeight / height);
		return Bitmap.createBitmap(bm, 0, 0, width, height, mtx, true);
	}

	private static EMVideoCallHelper instance;

	public static EMVideoCallHelper getInstance() {
		if (instance == null) {
			instance = new EMVideoCallHelper();
		}
		return instance;
	}

	/**
	 * 设置SurfaceView
	 * 
	 * @param sv
	 */
	public void setSurfaceView(int version, SurfaceView sv) {
		this.surfaceView = sv;
		this.surfaceHolder = sv.getHolder();
		this.version = version;
	}

	/**
	 * 设置分辨率，用于屏幕适配
	 * 
	 * @param width
	 * @param height
	 */
	public void setResolution(int width, int height) {

	}
	
	/**
	 * 窗口变化结果
	 * 
	 * @param oientation
	 */
	public void onWindowResize(int width, int height, int oientation) {
	}
	
	/**
	 * 视频数据，Bitmap格式数据
	 * 
	 * @param data
	 */
	public void oppoDataCome(byte[] data) {
		drawStream(data);
	}

	/**
	 * 视频数据，Bitmap格式数据
	 * 
	 * @param data
	 */
	public void oppoDataCome(byte[] data, int length) {
		drawByteArray(data, length);
	}

	public void oppoDataCome(int type, int userId, byte[] data) {
		
	}
	
	/**
	 * 原数据信息，未做处理的数据
	 * 
	 * @param data
	 */
	public void processPreviewData(int width, int height, byte[] data) {
		sendOuserData(width, height, data);
	}

	public void sendOuserData(int width, int height, byte[] data) {
		if (!sending) {
			return;
		}

		sending = false;
		try {
			YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height,null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The JPEG is compressed at quality 80 over the whole frame rectangle.
			yuv.compressToJpeg(new Rect(0, 0, width, height), 80, out);
			out.flush();
			if (version < 1005) {
				oppoDataCome(out.toByteArray());
			} else {
				EMTeleManager.getInstance().SendVideo(out, out.size(), 41);
			}
		} catch (Exception e) {
		}
		// Resetting the flag outside the try lets later frames through even if encoding failed.
		sending = true;
	}
	
	public void sendOuserData12(int width,int height ,byte[] yuv) {
	}
}
