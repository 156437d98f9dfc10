/*
 * Moves live video images between the camera, the network and a SurfaceView. Frames that arrive
 * from the watched remote user are decoded with BitmapFactory and stretched over the view. Camera
 * previews are thinned to one in ten, shrunk so the longer side is 100 pixels and queued on the
 * live broadcast thread, while sendOuserData compresses whole frames and sends them out on each
 * channel in DefineMedia.SendLiveList. Shared state is the view and remote id set by
 * setSurfaceView, the frame counter, and two flags that drop work while earlier work is still
 * running.
 */
package com.valvira.panqq.chat;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvira.panqq.RecvMediaItem;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.MediaSendThread;
import com.valvira.panqq.LiveSession;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class EMRoomCallHelper {
	private static EMRoomCallHelper  instance=null;
	private int remoteUserId=0;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private int frameCount=0;
	private boolean isSendingOuser=true;
	/**
	 * Cleared while a frame is being drawn, so frames that arrive meanwhile are dropped instead of
	 * waiting.
	 */
	private boolean isDrawing=true;
	private void drawFrame(byte[] imgbuf, int imgsize) {
		if(!isDrawing) {
			return;
		}
		isDrawing = false;
		// Requires setSurfaceView to have been called, since surfaceView is used without a check.
		surfaceHolder = surfaceView.getHolder();
		Canvas canvas = surfaceHolder.lockCanvas();
			if ((canvas != null)&& (surfaceHolder != null)) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeByteArray(imgbuf, 0,imgsize);
					if (bitmap != null) {
						int viewHeight = canvas.getHeight();
						int viewWidth = canvas.getWidth();
						bitmap = scaleBitmap(bitmap, viewWidth, viewHeight);
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setStyle(Style.FILL);
						paint.setColor(Color.BLACK);
						canvas.drawRect(new Rect(0, 0, viewWidth,viewHeight), paint);
						canvas.drawBitmap(bitmap, 0, 0, paint);
					}
				} catch (Exception e) {	
				} finally {
					// Unlocking in finally posts the canvas even when decoding or scaling throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
					if (bitmap != null) {
						bitmap.recycle();
					}
					isDrawing = true;
				}
				isDrawing = true;
			} 
			else {
				isDrawing = true;
			}
	}
	/**
	 * Scales each axis on its own, so the aspect ratio is not kept: 320x240 into 640x240 gives
	 * factors 2.0 and 1.0.
	 */
	private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth=(float) newWidth / width;
		float scaleHeight=(float) newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height,
				matrix, true);
		return newBM;
	}
	// 发送图片
	private void sendPreviewThumb(int srcWidth, int srcHeight, byte[] imgBuf) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
		if (bitmap == null) return;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The longer side is scaled to 100 pixels: 640x480 gives 100/640 = 0.15625, so the result
		// is 100x75.
		float fscale=100;
		if (bw < bh) fscale /= bh;
		else fscale /= bw;
		matrix.postScale(fscale, fscale);
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
		int bytes = resultBitmap.getByteCount();
		int width = resultBitmap.getWidth();
		int height = resultBitmap.getHeight();
		ByteBuffer buf = ByteBuffer.allocate(bytes);
		resultBitmap.copyPixelsToBuffer(buf);
		byte[] abret = buf.array();
		try {
			ByteArrayOutputStream saveBitmapStream = new ByteArrayOutputStream();
			resultBitmap.compress(CompressFormat.JPEG, 80, saveBitmapStream);
			saveBitmapStream.flush();
			// The compressed size is passed where a sequence number is expected.
			SendThumb(saveBitmapStream,saveBitmapStream.size(),41);
		} catch (Exception e) {
		}
		return;
	}
	// 发送帧
	private void sendPreviewFrame(int srcWidth, int srcHeight, byte[] imgBuf) {
		byte[] abretPreview=null;
		try {
			YuvImage yuvImage = new YuvImage(imgBuf, ImageFormat.NV21,srcWidth, srcHeight, null);
			ByteArrayOutputStream saveBitmapStream = new ByteArrayOutputStream();
			yuvImage.compressToJpeg(new Rect(0, 0, srcWidth, srcHeight), 90,saveBitmapStream);
			saveBitmapStream.flush();
			abretPreview=saveBitmapStream.toByteArray();
			if(abretPreview==null)return;
		} 
		catch (Exception e) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(abretPreview, 0, abretPreview.length);
		int bw2 = bitmap.getWidth();
		int bh2 = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float fscale=100;
		if (bw2 < bh2) fscale /= bh2;
		else fscale /= bw2;
		matrix.postScale(fscale, fscale);
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw2, bh2, matrix, true);
		resultBitmap.getByteCount();
		ByteArrayOutputStream saveBitmapStream = new ByteArrayOutputStream();
		resultBitmap.compress(CompressFormat.JPEG, 90, saveBitmapStream);
		SendThumb(saveBitmapStream,saveBitmapStream.size(),41);
		return;
	}
    /**
     * Created lazily and without locking, like the phone manager.
     */
    public static EMRoomCallHelper getInstance() {
        if (instance == null) {  
        	instance = new EMRoomCallHelper();  
        }  
        return instance;  
    }
  	public void setResolution(int width,int height){
  		
  	}
	public void onWindowResize(int width, int height, int remoteUserId) {
	}	
	public void setSurfaceView(int userid, SurfaceView surfaceView) {
		remoteUserId = userid;
		this.surfaceView = surfaceView;
		surfaceHolder = surfaceView.getHolder();
		return;
	}
	/**
	 * Clears the view and remote id whatever id is passed.
	 */
	public void delSurfaceView(int remoteUserId) {
		this.remoteUserId = 0;
		this.surfaceView = null;
		return;
	}
	//接收到主播端数据，绘在surfaceview中
	public void oppoDataCome(PacketHeader msgHead, byte[] body, int bodysize) {
		int destId = msgHead.senderId;
		// Only bodies larger than 8000 bytes from the chosen user are drawn, and only while a view
		// is set.
		if ((destId == remoteUserId)&&(this.surfaceView!=null)&&(bodysize > 8000)) {
			drawFrame(body, bodysize);
		}
		else{
			for (RecvMediaItem t :DefineMedia.RecvMediaList) {
				int id=t.id;
			}
		}
	}
	public void oppoBroadCome(PacketHeader pHeader, byte[] body) {
		int ownerId=pHeader.senderId;
	}
	public void StudentHeadCome(PacketHeader pHeader, byte[] body) {
	}
	//主播预览数据处理入口，每10帧发送一帧
	public void processPreviewData(int width, int height, byte[]  imgData) {
		// Frames 2, 12, 22 and so on are sent; for example, frame 12 gives 12 % 10 = 2. Publishing
		// takes priority over live mode 1.
		frameCount++;
		if(EMLiveManager.getInstance().isInPublish){
			if(frameCount%10==2){
				sendPreviewFrame(width, height, imgData);//图片帧
			}
		} else if(EMLiveManager.getInstance().nLiveMode==1){
			if(frameCount%10==2){
				sendPreviewThumb(width, height, imgData);
			}
		}
		return;
	}
	
	public void sendOuserData(int width, int height, byte[] imgData) {
		// The flag makes a call return at once while an earlier one is still compressing.
		if(!isSendingOuser)return;
		isSendingOuser=false;
		try {
			YuvImage yuvImage = new YuvImage(imgData, ImageFormat.NV21,width,height, null);
			ByteArrayOutputStream saveBitmapStream = new ByteArrayOutputStream();
			yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80,	saveBitmapStream);
			saveBitmapStream.flush();
			SendVideo(saveBitmapStream,saveBitmapStream.size(),41);
		} catch (Exception e) {
		}
		isSendingOuser=true;
		return;
	}
	public void SendThumb(ByteArrayOutputStream saveBitmapStream,int videoseq,int busyType) {
		// Requires the live manager's broadcast thread to exist; every image goes out with type
		// 41.
		EMLiveManager.getInstance().thLiveBroadThread.offerMedia(saveBitmapStream,videoseq,41);
		return;
	}
	/**
	 * Channel status drives the sending: 1 is skipped; 0 starts a MediaSendThread and sets the
	 * status to -50; any other negative value rises by one per call; positive values other than 1
	 * queue the frame on the channel's sender.
	 */
	public void SendVideo(ByteArrayOutputStream saveBitmapStream,int videoseq,int busyType) {
			for (LiveSession t :DefineMedia.SendLiveList) {
				if(t.status==1){
					continue;
				}
				if(t.status<=0){//通道不在工作状态
					if(t.status==0){
						t.status=-50;
						MediaSendThread  sendMediaThread = new MediaSendThread(t.channelId);
						sendMediaThread.start();
						t.sender=sendMediaThread;
					}
					else{//负数为等待计数，每次加一
						t.status++;
					}
					continue;
				}
				if(t.sender!=null){				
					t.sender.queueStream(saveBitmapStream,videoseq,41);
				}
			}
	}
}
