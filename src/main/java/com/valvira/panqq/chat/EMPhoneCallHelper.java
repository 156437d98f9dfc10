/*
 * Singleton that links a video call's local camera preview, the network and an on-screen
 * SurfaceView. Preview frames arrive as NV21 bytes, are JPEG-compressed and passed to
 * EMPhoneManager. Incoming packets from the user registered through setSurfaceView are decoded and
 * painted on that surface. SendVideo walks the shared send-session list, starting a
 * RoomVideoSendThread for a session or queueing stream data to its thread. The isDrawing and
 * isSendingFrame flags make an overlapping call return at once instead of waiting.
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
import com.valvira.panqq.RoomVideoSendThread;
import com.valvira.panqq.MediaSession;

import java.io.ByteArrayOutputStream;

public class EMPhoneCallHelper
{
	private static EMPhoneCallHelper instance = null;
		
	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static EMPhoneCallHelper getInstance()
	{
		if (instance == null)
			instance = new EMPhoneCallHelper();
		return instance;
	}
	
	public void oppoDataCome(PacketHeader header, byte[] data, int bytesRead)
	{
		// Only packets from the registered user, with a surface set and more than 8000 bytes read,
		// are drawn; anything else falls through to the receive-list scan.
		if (header.senderId == userId && surfaceView != null && bytesRead > 8000)
		{
			drawFrame(data, bytesRead);
			return;
		}
		for(RecvMediaItem item: DefineMedia.RecvMediaList)
		{
			if (item.id == header.senderId )
			{
			}
		}
	}
	
	public void SendVideo(ByteArrayOutputStream data, int pakid, int len)
	{
		for(MediaSession item: DefineMedia.SendMediaList)
		{
			if (item.status == 1)
				continue;

			// status 0 starts a new sender thread; negative values count back toward 0
			if (item.status <= 0)
			{
				if(item.status == 0)
				{
					item.status = -50;
					RoomVideoSendThread receiver = new RoomVideoSendThread(item.id );
					receiver.startThread();
					item.owner = receiver;
					continue;
				}
				item.status++;
				continue;
			}

			RoomVideoSendThread thSender = item.owner;
			if(thSender == null)
				continue;
			

			// The caller's pakid is passed through, and the packet type is always 0x29.
			thSender.queueStream(data, pakid, 0x29);
		}
	
	}
	 
	/**
	 * A userId of 0 means no surface is registered; delSurfaceView restores it.
	 */
	private int userId = 0;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private boolean isSendingFrame = true;
	private boolean isDrawing = true;
	
	public void setSurfaceView(int myId, SurfaceView surfaceView)
	{
		this.userId = myId;
		this.surfaceView = surfaceView;
		this.surfaceHolder = surfaceView.getHolder();
	}
	
	public void delSurfaceView(int userId)
	{
		this.userId = 0;
		this.surfaceView = null;
	}
	
	public void setResolution(int width, int height)
	{
		
	}
	
	public void processPreviewData(int w, int h, byte[] data)
	{
		sendOuserData(w, h, data);
	}

	
	/**
	 * The data must be an encoded image that BitmapFactory can read, such as the JPEG built by
	 * sendOuserData.
	 */
	private void drawFrame(byte[] data, int len)
	{
		if(!isDrawing)
			return;
		isDrawing = false;
		
		surfaceHolder = surfaceView.getHolder();
		if(surfaceHolder == null)
		{
			// The flag is reset on every early return so later frames are not skipped forever.
			isDrawing = true;
			return;
		}
		Canvas canvas = surfaceHolder.lockCanvas();
		if(canvas == null)
		{
			isDrawing = true;
			return;
		}
		
		Bitmap bmp = null;
		try
		{
	    	bmp = BitmapFactory.decodeByteArray(data, 0, len);
			if (bmp != null)
			{
				int canvasHeight = canvas.getHeight();
				int canvasWidth  = canvas.getWidth();
				
				bmp = scaleBitmap(bmp, canvasWidth, canvasHeight);
				
				Paint   paint   =   new   Paint();
		    	paint.setAntiAlias(true);
		    	paint.setStyle(Paint.Style.FILL);
		    	
		    	// The canvas is filled black first so that stale pixels are covered before the
		    	// bitmap is drawn at the origin.
		    	paint.setColor(Color.BLACK);

		    	Rect rect = new Rect(0, 0, canvasWidth, canvasHeight);
		    	canvas.drawRect(rect, paint);
	    		canvas.drawBitmap(bmp, 0, 0, paint);
	    	}
		}
		catch(Exception ex)
		{}
		finally
		{
			// Runs even when decoding throws, so the locked canvas is always posted and the flag
			// cleared.
			surfaceHolder.unlockCanvasAndPost(canvas);
			if(bmp != null)
				bmp.recycle();
			isDrawing = true;
		}
	}
	
	public void onWindowResize(int h, int w, int ow)
	{
		
	}

	/**
	 * Stretches each axis on its own, so aspect ratio is not kept: 320x240 into 1080x1920 scales
	 * by 3.375 and 8.0.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizeBmp;
	}
 
	
	
	public void sendOuserData(int w, int h, byte[] data)
	{
		if(!isSendingFrame)
			return;
		isSendingFrame = false;
		
		try{
            YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);  
            ByteArrayOutputStream stream = new ByteArrayOutputStream();  
            // The whole frame is compressed at JPEG quality 80.
            image.compressToJpeg(new Rect(0, 0, w, h), 80, stream);  
            stream.flush();
          
            EMPhoneManager.getInstance().SendVideo(stream, stream.size(), 0x29);
            
		}catch(Exception ex){
			
		}
		// Exceptions are caught above, so this line always runs and the next frame can be sent.
		isSendingFrame = true;

		
	}
	
}
