/*
 * Moves live video frames between the network and the screen. Incoming compressed frames are drawn
 * onto a registered SurfaceView, and remote broadcast snapshots are cached and announced to the
 * app. Local NV21 camera preview frames become JPEG thumbnails and full JPEG frames, which are
 * handed to EMLiveManager. getInstance supplies the one shared instance. Drawing needs
 * setSurfaceView first, and delSurfaceView stops it.
 */
package com.valvira.panqq.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import com.valvira.panqq.MediaSendThread;
import com.valvira.panqq.list.adpter.BaseLiveLocalAdapter;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.panqq.LiveSession;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * getInstance creates the shared instance lazily without locking; the surface, frame counter and
 * two busy flags live here.
 */
public class EMLiveCallHelper {
	private static EMLiveCallHelper instance = null;
	private int surfaceId = 0;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * processPreviewData adds one per preview frame, and the count's remainder mod 10 picks the
	 * thumbnail frames.
	 */
	private int frameCount = 0;

	/**
	 * These plain flags make sendOuserData and drawFrame drop a frame that arrives while the
	 * previous one is still being handled.
	 */
	private boolean sending = true;
	private boolean drawing = true;

	private void drawFrame(byte[] data, int datalen) {
		if (drawing == false) {
			return;
		}
		// skip incoming frames while the previous one is still being drawn
		drawing = false;
		Canvas canvas = null;
		surfaceHolder = surfaceView.getHolder();
		// lockCanvas returns null while the surface is not ready; the flag is then restored and
		// the frame is dropped.
		canvas = surfaceHolder.lockCanvas();
		if (canvas == null || surfaceHolder == null) {
			drawing = true;
			return;
		}

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, datalen);
			// view的宽高，用于放大bitmap，以适应屏幕。
			if (bitmap != null) {
				int iHeight = canvas.getHeight();
				int iWidth = canvas.getWidth();
				// Width and height are scaled separately, so the aspect ratio is not kept; for
				// example, 320x240 on a 1080x1920 canvas scales by 3.375 and 8.
				bitmap = scaleBitmap(bitmap, iWidth, iHeight);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xff000000);
				// The black fill clears the previous frame before the new bitmap is drawn.
				canvas.drawRect(new Rect(0, 0, iWidth, iHeight), paint);
				canvas.drawBitmap(bitmap, 0f, 0f, paint);
			}
		} catch (Exception e) {
			// Even on this early return, the finally block still posts the canvas, resets the flag
			// and recycles the bitmap.
			return;
		} finally {
			surfaceHolder.unlockCanvasAndPost(canvas);
			drawing = true;
			if (null != bitmap)
				bitmap.recycle(); // 释放内存
		}
		drawing = true;
	}
	private Bitmap decodeBitmap( byte[] data){
		// Decodes the whole array and, as a side effect inside the argument, stores its length in
		// GloableParams.n_MediaRecvCount; the result is null if the bytes are not a decodable
		// image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, GloableParams.n_MediaRecvCount= data.length);
		return bitmap;
	}
	private Bitmap scaleBitmap(Bitmap bitmap, int iWidth, int iHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) iWidth / w);
		float scaleHeight = ((float) iHeight / h);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	private void makeThumbFromRaw(int width, int height, byte[] b) {
		// The bytes are decoded as an encoded image, so the width and height arguments are not
		// used here.
		Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
		if (bmp == null) {
			return;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		// scale the longer side down to 100 pixels
		float big = w;
		if (w < h)
			big = h;
		// For example, a 640x480 image gives 100/640 = 0.15625, which produces 100x75.
		float scale = 100.0f / big;
		matrix.postScale(scale, scale);
		bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		int bytes = bmp.getByteCount();
		int w2 = bmp.getWidth();
		int h2 = bmp.getHeight();
		ByteBuffer buf = ByteBuffer.allocate(bytes);
		bmp.copyPixelsToBuffer(buf);
		byte[] imagebyte = buf.array();
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The thumbnail is sent as JPEG at quality 80; SendThumb does not forward the type 41.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.flush();
			SendThumb(stream, stream.size(), 41);
		} catch (Exception ex) {
			return;
		}
	}

	private void makeThumbFromYuv(int width, int height, byte[] data) {
		byte[] b;
		try {
			YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height,
					null);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The whole frame is compressed to JPEG and then decoded back so it can be scaled as a
			// bitmap.
			image.compressToJpeg(new Rect(0, 0, width, height), 90, stream);
			stream.flush();
			b = stream.toByteArray();
			if (b == null) {
				return;
			}
		} catch (Exception ex) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		// scale the longer side down to 100 pixels
		float big = w;
		if (w < h)
			big = h;
		float scale = 100.0f / big;
		matrix.postScale(scale, scale);
		bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		bmp.getByteCount();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();   
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		SendThumb(bos, bos.size(), 41);
	}

	public static EMLiveCallHelper getInstance() {
		if (instance == null) {
			instance = new EMLiveCallHelper();
		}
		return instance;
	}

	public void oppoBroadCome(PacketHeader header, byte[] mediadata) {
		int n = header.senderId;
		// Senders with an id below 1000 are ignored.
		if (n < 1000)
			return;

		Bitmap bm = decodeBitmap(mediadata);

		String nid = "" + n;
		// Stores the snapshot under the sender id string, replacing that sender's earlier one.
		BaseLiveLocalAdapter.putBitmaptoMemCache(nid, bm);

		Boolean found = false;
		for (int i = 0; i < GloableParams.LivePersons.size(); i++) {
			LivePerson lout = GloableParams.LivePersons.get(i);
			if (n == lout.getSendId()) {
				found = true;
				break;
			}
		}
		if (found == false) {
			// An unknown sender gets a placeholder entry named by its id with image position 24,
			// and its broadcast carries UserID 1.
			LivePerson lout = new LivePerson();
			lout.sendid = n;
			lout.setNickName("" + n);
			lout.setRoomName("" + n);
			lout.setImagePos(24);
			String strIp = "strIp";
			lout.setIp(strIp);
			GloableParams.LivePersons.add(lout);

			Intent intent = new Intent(BaseApplication.getInstance().getNewLivePersonBroadcastAction());
			intent.putExtra("UserID", 1);
			BaseApplication.getInstance().sendBroadcast(intent);
			return;
		}

		// A known sender's broadcast carries its own id.
		Intent intent = new Intent(BaseApplication.getInstance().getNewLivePersonBroadcastAction());
		intent.putExtra("UserID", n);
		BaseApplication.getInstance().sendBroadcast(intent);
	}

	public void oppoThumbCome(PacketHeader header, byte[] mediadata) {
	}

	public void StudentHeadCome(PacketHeader header, byte[] mediadata) {
	}

	public void oppoDataCome(PacketHeader header, byte[] mediadata,
			int nLiveMode) {
		int n = header.senderId;
		if (surfaceView != null) {
			// Frames are drawn only while a surface is registered and nLiveMode is above 8000;
			// that value is passed as the byte count to decode.
			if (nLiveMode > 8000) {
				drawFrame(mediadata, nLiveMode);
				return;
			}
		}
		for (RecvMediaItem recv : DefineMedia.RecvMediaList) {
			int id = recv.id;
		}

	}

	public void onWindowResize(int width, int height, int rotateDegrees) {// window大小改变时调用
	}

	public void setResolution(int previewWidth, int previewHeight) {
		// 回调预览的分辨率
	}

	public void setSurfaceView(int id, SurfaceView mSurfaceView) {
		surfaceId = id;
		surfaceView = mSurfaceView;
		surfaceHolder = surfaceView.getHolder();
	}

	public void delSurfaceView(int id) {
		surfaceId = 0;
		// With surfaceView null, oppoDataCome no longer draws.
		surfaceView = null;
	}

	public void SendThumb(ByteArrayOutputStream stream, int data_len,
			int nMediaType) {
		EMLiveManager.getInstance().SendThumb(stream, data_len);
	}

	public void SendVideo(ByteArrayOutputStream stream, int data_len,
			int nMediaType) {
		List<LiveSession> Sessions = DefineMedia.SendLiveList;
		if (Sessions == null || Sessions.size() == 0) {
			return;
		}
		// Every session that has a sender queues the same stream object with type 41, and sessions
		// without one are skipped.
		for (LiveSession session : DefineMedia.SendLiveList) {
			MediaSendThread sender = session.sender;
			if (sender != null) {
				sender.queueStream(stream, data_len,
						41);
			}
		}
	}

	public void processPreviewData(int width, int height, byte[] data) {
		frameCount++;

		// a thumbnail is made from every tenth frame
		if (EMLiveManager.getInstance().isInPublish) {
			// Frames 2, 12, 22 and so on make a thumbnail: from YUV while publishing, or by image
			// decoding when not publishing and nLiveMode is 4.
			if (frameCount % 10 == 2) {
				makeThumbFromYuv(width, height, data);
			}
		} else {
			if (EMLiveManager.getInstance().nLiveMode == 4) {
				if (frameCount % 10 == 2) {
					makeThumbFromRaw( width, height, data);
				}
			}
		}

		List<LiveSession> Sessions = DefineMedia.SendLiveList;
		if (Sessions == null || Sessions.size() == 0) {
			return;
		}
		// Full frames go out only when at least one send session exists.
		sendOuserData(width, height, data);
	}
	public void sendOuserData(int width , int height , byte[] data)
	{
		if( sending == false ) return;
		// The flag is cleared before compressing, and any exception is swallowed so that the flag
		// is always reset afterwards.
		sending = false ;
		
		try {
			YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null );
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
			stream.flush();
			// Sends a quality-80 JPEG through EMLiveManager.SendVideo, not through this class's
			// SendVideo.
			EMLiveManager.getInstance().SendVideo( stream , stream.size(), 41 );
		} catch (Exception e) {
			
		}

		sending = true ;
	}
}
