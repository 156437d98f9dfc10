/*
 * Routes camera preview frames out to per-session send threads, and routes incoming frames and
 * thumbnails to the UI. processPreviewData counts frames and, once every ten frames, turns one
 * into a small JPEG thumbnail that is both sent and shown locally. While EMMediaManager reports a
 * send count above zero, every frame is also JPEG-encoded and handed to SendVideo. Incoming video
 * is drawn on the SurfaceView from setSurfaceView, and incoming thumbnails go to the adapter
 * cache. setChatType, setGridAdapter and setSurfaceView must run before data arrives, because the
 * handlers dereference groupId, the adapters and surfaceView.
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

import com.valvira.panqq.RecvMediaItem;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.RoomVideoSendThread;
import com.valvira.panqq.list.adpter.BaseRoomAdapter;
import com.valvira.panqq.MediaSession;

import java.io.ByteArrayOutputStream;

public class EMMediaCallHelper {
	/**
	 * Lazily created shared instance; getInstance does no locking.
	 */
	private static EMMediaCallHelper instance = null;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private BaseRoomAdapter headAdapter = null;
	private BaseRoomAdapter thumbAdapter = null;
	private int       chatType = 0;
	private int       surfaceId = 0;
	private int       groupId = 0;
	private int       frameCount = 0;
	/**
	 * Busy flags: while one is false, new frames are dropped rather than queued.
	 */
	private boolean   sendingPreview = true;
	private boolean   drawingPreview = true;

	/**
	 * Decodes the first size bytes with BitmapFactory, so the data must be an encoded image such
	 * as JPEG; if decoding yields null, the canvas is posted without drawing.
	 */
	private void drawPreview(byte[] yv12, int size) {
		if (drawingPreview == false)
			return;
		// Cleared before locking the canvas so a call arriving meanwhile returns at once; every
		// exit path sets it back to true.
		drawingPreview  = false;
		surfaceHolder = surfaceView.getHolder();
		Canvas c = surfaceHolder.lockCanvas();
		// lockCanvas gives null while the surface is not ready, and the frame is skipped.
		if (c == null) {
			drawingPreview  = true;
			return;
		}
		if (surfaceHolder == null) {
			drawingPreview  = true;
			return;
		}

		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeByteArray(yv12, 0, size);
			if (bmp != null) {
				int canvasH = c.getHeight();
				int canvasW = c.getWidth();
				// Stretches without keeping aspect ratio: for example 320x240 onto 1080x1920 uses
				// scaleX 3.375 and scaleY 8.0.
				bmp = scaleBitmap(bmp, canvasW, canvasH);
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.BLACK);
				// The black fill clears whatever the previous frame left outside the bitmap.
				c.drawRect(new Rect(0, 0, canvasW, canvasH), p);
				c.drawBitmap(bmp, 0, 0, p);
			}
		} catch (Exception e) {
		} finally {
			// Runs even when decoding throws, so the surface is never left locked.
			surfaceHolder.unlockCanvasAndPost(c);
			if (bmp != null) {
				bmp.recycle();
			}
			drawingPreview  = true;
		}
		drawingPreview  = true;
	}

	public static EMMediaCallHelper getInstance() {
		if (instance == null)
			instance = new EMMediaCallHelper();
		return instance;
	}

	private Bitmap scaleBitmap(Bitmap bitmap, int w, int h){
		int ow=bitmap.getWidth();
		int oh=bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleX=(float)w/(float)(ow);
		float scaleY=(float)h/(float)oh;
		matrix.postScale(scaleX, scaleY);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, ow, oh, matrix, true);
		return bitmap;
        }
	
	// 发送头像
	public void SendThumb(ByteArrayOutputStream outstr, int len, int ver) {
		EMMediaManager.getInstance().SendThumb(outstr, len);
		PacketHeader pkt = new PacketHeader();
		pkt.senderId = GloableParams.m_szUserId;
		byte[] frame = outstr.toByteArray();
		userThumbCome(pkt, frame);
	}

	// 发送视频
	public void SendVideo(ByteArrayOutputStream outstr, int len, int ver) {
		for (MediaSession media : DefineMedia.SendMediaList) {
			if (media.status == 1)
				continue;
			if (media.status <= 0) {
				if (media.status == 0) {
					media.status = -50;
					RoomVideoSendThread th = new RoomVideoSendThread(media.id);
					th.startThread();
					media.owner = th;
				} else {
					media.status++;
				}
			} else {
				RoomVideoSendThread th = media.owner;
				if (th != null)
					th.queueStream(outstr, len, 41);
			}
		}
	}

	public void delSurfaceView(int surface_id) {
		// With groupId reset, oppoDataCome ignores frames addressed to the old group.
		groupId = 0;
		surfaceView = null;
	}

	public void onWindowResize(int surface_id, int x, int y) {
	}
	
	/**
	 * Draws only if the packet targets the current groupId and its sender is in RecvMediaList with
	 * state 2 or more; the first matching entry wins.
	 */
	public void oppoDataCome(PacketHeader header, byte[] data, int size) {
		int id = header.senderId;
		if (header.receiverId != groupId)
			return;
		for (RecvMediaItem media : DefineMedia.RecvMediaList) {
			if (media.id == id && media.state >= 2) {
				drawPreview(data, size);
				break;
			}
		}
	}

	public void oppoThumbCome(PacketHeader header, byte[] data) {
		int id = header.senderId;
		// Sender ids below 1000 are ignored.
		if (id < 1000)
			return;
		// Returns until setGridAdapter has supplied a head adapter; the bitmap is cached in
		// thumbAdapter under the decimal sender id.
		if (headAdapter == null)
			return;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		thumbAdapter.putBitmaptoMemCache("" + id, bitmap);
		thumbAdapter.updateItemHead(id);
	}

	public void processPreviewData(int width, int height, byte[] yv12) {
		frameCount++;
		// Fires on frames 2, 12, 22 and so on, one thumbnail per ten frames.
		if (frameCount % 10 == 2)
			sendPreviewThumb(width, height, yv12);
		if (EMMediaManager.getInstance().getSendCount() > 0) {
			sendOuserData(width, height, yv12);
		}
	}

	public void sendOuserData(int width, int height, byte[] yv12) {
		if (sendingPreview == false)
			return;
		sendingPreview = false;
		try {
		// The buffer is read as NV21; a buffer that is not width by height NV21 throws, and the
		// exception is swallowed.
		YuvImage image = new YuvImage(yv12, ImageFormat.NV21, width, height, null);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();  
                Rect rect = new Rect(0, 0, width, height);                  
                image.compressToJpeg(rect, 80, outstr);  
                outstr.flush();
		SendVideo(outstr, outstr.size(), 41);
		} catch (Exception e) {}
		// Reset after the send attempt whether or not it succeeded.
		sendingPreview = true;
	}

	private void sendPreviewThumb(int width, int height, byte[] yv12) {
		byte[] compressedOut;
		try {
			YuvImage image = new YuvImage(yv12, ImageFormat.NV21, width, height, null);
	                ByteArrayOutputStream outstr = new ByteArrayOutputStream();  
	                Rect rect = new Rect(0, 0, width, height);                  
	                image.compressToJpeg(rect, 90, outstr);  
	                outstr.flush();
	                compressedOut =  outstr.toByteArray();
			if (compressedOut == null)
				return;
		} catch (Exception e) {
		    return;
		}
	        // The JPEG is decoded back to a bitmap so it can be scaled.
	        Bitmap bitmap = BitmapFactory.decodeByteArray(compressedOut, 0, compressedOut.length);
		int ow = bitmap.getWidth();
		int oh = bitmap.getHeight();
		int w = 100;
		int h = 100;
		Matrix matrix = new Matrix();
		// 按长边缩放到 100 像素
		float scaleX=(float)w/(float)(ow);
		if (ow < oh) {
			scaleX = (float)w/(float)(oh);
		}
		float scaleY=scaleX;
		matrix.postScale(scaleX, scaleY);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, ow, oh, matrix, true);
		int len = bitmap.getByteCount();
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outstr);
		SendThumb(outstr, outstr.size(), 41);
	}

	public void setChatType(int nchatType, int groupId) {
		// Only video packets whose receiverId equals this value are drawn.
		this.groupId = groupId;
		this.chatType = nchatType;
	}
	
	public void setGridAdapter(BaseRoomAdapter headView, BaseRoomAdapter thumbView) {
		this.headAdapter = headView;
		this.thumbAdapter = thumbView;
	}

	public void setResolution(int e_width, int e_height) {
	}

	public void setSurfaceView(int surface_id, SurfaceView surfaceView) {
		this.surfaceId = surface_id;
		this.surfaceView = surfaceView;
		this.surfaceHolder = surfaceView.getHolder();
	}

	/**
	 * Caches the decoded bitmap under the decimal id and refreshes that member's thumbnail cell;
	 * needs setGridAdapter to have run first.
	 */
	public void userThumbCome(PacketHeader header, byte[] data) {
		int id = header.senderId;
		if (id < 1000)
			return;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		thumbAdapter.putBitmaptoMemCache("" + id, bitmap);
		thumbAdapter.updateItemThumb(id);
	}
}
