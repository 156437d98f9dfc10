/*
 * Plays a frame-by-frame animation on a SurfaceView, decoding one bitmap per frame from either
 * resource ids or file paths and sleeping gapTime milliseconds between frames. start() spawns a
 * worker thread running run(), which loops drawFrame() while the running flag stays true. stop(),
 * reStart(), the back key and surface destruction all clear running, so the loop exits and the
 * listener's onStop fires on the worker thread. The static surfaceDestroyed flag is set by the
 * surface callbacks and gates start(). Most other public methods have empty bodies or return 0,
 * false or null.
 */
package com.valvira.panqq.ulive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class UVideoView extends SurfaceView
                implements SurfaceHolder.Callback,Runnable{
	
	private SurfaceHolder holder;
	/**
	 * Read by the worker loop and written from stop(), reStart(), onKeyDown(), surfaceDestroyed()
	 * and drawFrame().
	 */
	private boolean running=true;

	/**
	 * Index of the frame drawFrame decodes next; it wraps back to 0 once it reaches frameCount.
	 */
	private int currentIndex;
	/**
	 * Recycled at the end of every drawFrame, so it is only usable while that frame is being
	 * drawn.
	 */
	private Bitmap currentBitmap;
	/**
	 * Milliseconds; also used by surfaceDestroyed() as its wait before setting the flag.
	 */
	private int gapTime=150;
	private boolean paused=false;
	
	/**
	 * Comes from whichever of the two source setters was called last.
	 */
	private int frameCount;

	private int[] bitmapResourceIds;
	private ArrayList<String> bitmapResourcePaths;

	private Canvas canvas;
	private OnFrameFinishedListener onFrameFinishedListener;
	
	/**
	 * 设置帧与帧之间的间隔时间
	 * @param gapTime	毫秒单位
	 */
	public void setGapTime(int gapTime){
		this.gapTime=gapTime;
	}

	/**
	 * 设置bitmap资源对象
	 * @param bitmapResourceIds
	 */
	public void setBitmapResoursID(int[] bitmapResourceIds){
		this.bitmapResourceIds = bitmapResourceIds;
		// A null array throws NullPointerException here.
		frameCount=bitmapResourceIds.length;
	}

	/**
	 * 设置bitmap路径
	 * @param bitmapResourcePaths
	 */
	public void setmBitmapResourcePath(ArrayList bitmapResourcePaths){
		this.bitmapResourcePaths = bitmapResourcePaths;
		frameCount=bitmapResourcePaths.size();
	}
	public void start(){
		// surfaceDestroyed is static and defaults to false, so a call before any surface exists
		// still starts a thread, and each call starts another one.
		if(!surfaceDestroyed){
			currentIndex=0;
			running=true;
			new Thread(this).start();
		}else{
			// The exception is caught right away, so the caller sees only a printed stack trace
			// and no error.
			try {
				throw new Exception("IllegalArgumentException:Are you sure the " +
						"SurfaceHolder is not destroyed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stop(){
		this.running=false;
	}
	
	/**
	 * Only clears running, with the same effect as stop(); no new thread is started.
	 */
	public void reStart(){
		this.running=false;
	}
	
	public void setOnFrameFinisedListener(OnFrameFinishedListener l){
		this.onFrameFinishedListener=l;
	}
	
	/**
	 * Both callbacks run on the animation thread, not the UI thread.
	 */
	public static interface OnFrameFinishedListener{
		public void onStart();
		public void onStop();
	}
	

	@Override
	public void run() {
		if(onFrameFinishedListener!=null)
			onFrameFinishedListener.onStart();
		
		// running is checked once per frame, so a stop takes effect after the current frame and
		// its sleep.
		while(running){
			drawFrame();
			try {
				Thread.sleep(gapTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(onFrameFinishedListener!=null)
			onFrameFinishedListener.onStop();
	}
	
	private void drawFrame(){

		// With no source set, clearing running ends the loop, and run() then still calls onStop.
		if(bitmapResourceIds==null&&bitmapResourcePaths==null){
			Log.e("frameview","the bitmapsrcIDs is null");
			running=false;
			return;
		}else{
			// lockCanvas returns null while the surface is not ready; nothing is drawn then, but
			// finally still advances the index.
			if(holder!=null)
				canvas = holder.lockCanvas();
			try {
				if(holder!=null&&canvas!=null){
					canvas.drawColor(Color.WHITE);
						// Resource ids are checked first, so when both sources are set the paths
						// are ignored.
						if (bitmapResourceIds!=null&&bitmapResourceIds.length>0) {
							currentBitmap=BitmapFactory.decodeResource(getResources(),bitmapResourceIds[currentIndex]);
						}else if (bitmapResourcePaths!=null&&bitmapResourcePaths.size() > 0){
							currentBitmap=BitmapFactory.decodeFile(bitmapResourcePaths.get(currentIndex));
						}
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.STROKE);
					// The whole bitmap is stretched to the whole view without keeping its aspect
					// ratio: a 100x200 frame on a 400x400 view is scaled 4x across and 2x down.
					Rect src = new Rect(0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight());
					Rect dst = new Rect(0, 0, this.getWidth(), this.getHeight());
					canvas.drawBitmap(this.currentBitmap, src, dst, paint);
					// With frameCount 3, index 2 becomes -1 here and the increment in finally
					// brings it to 0.
					if(currentIndex==(frameCount-1))
						currentIndex=-1;
				}
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				// This runs even when drawing throws, so a frame that fails is skipped rather than
				// retried.
				currentIndex++;
				if(currentIndex>=frameCount)
					currentIndex=0;

				// The canvas is posted before the bitmap is recycled, since drawing used that
				// bitmap.
				if(canvas!=null&&holder!=null)
					holder.unlockCanvasAndPost(canvas);
				if (currentBitmap !=null) {
					currentBitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Static, so one value is shared by every instance and set by whichever surface reports last.
	 */
	public static boolean surfaceDestroyed;

	public UVideoView(Context context) {
		this(context, null);
		initSurface();
	}

	public UVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initSurface();
	}

	public UVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initSurface();
	}

	/**
	 * Registering this as the holder's callback lets surfaceCreated and surfaceDestroyed drive the
	 * flags; the z-order calls put the surface above the window.
	 */
	private void initSurface() {
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		setZOrderMediaOverlay(true);
	}

	public void setVideoPath(String path) {
	}

	public void setPlayType(PlayType type) {
	}

	public void registerCallback(Callback callback) {
	}

	public void setVideoInfo(UVideoInfo info) {
	}

	public int getDecoder(){return 0;}
	public void setHistoryOffset(int historyOffset) {
	}

	public void setVolume(int leftVolume, int rightVolume) {
	}

	public void setPlayMode(PlayMode playMode) {
	}

	public void setRatio(int ratio) {
	}

	public int getRatio() {
		return 0;
	}

	public void resume() {
	}

	public void pause() {
	}

	public void suspend() {
	}

	public void release(boolean cleartargetstate) {
	}

	public void releaseWithoutStop() {
	}

	public void stopPlayback() {
	}

	public void stopPlayback(boolean async) {
	}

	public boolean canPause() {
		return false;
	}

	public boolean canSeekBackward() {
		return false;
	}

	public boolean canSeekForward() {
		return false;
	}

	public boolean isInPlaybackState() {
		return false;
	}

	public boolean isPlaying() {
		return false;
	}

	public int getCurrentPosition() {
		return 0;
	}

	public int getDuration() {
		return 0;
	}

	public int getBufferPercentage() {
		return 0;
	}

	public int getAudioSessionId() {
		return 0;
	}

	public void seekTo(int seek) {
	}

	public DefinitionType getDefaultDefinition() {
		return null;
	}

	public List getDefinitions() {
		return null;
	}

	public void toggleDefinition(DefinitionType type) {
	}

	public void setDecoder(int decoder) {
	}

	public void toggleDecoder(int decoder) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDestroyed=false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing running, then sleeping one frame gap on this thread, gives the worker about one
		// frame interval to leave its loop before the flag is set.
		running=false;

		try {
			Thread.sleep(gapTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		surfaceDestroyed=true;
	}

	/**
	 * The fields hold 1 through 10; find and name return null and index returns 0.
	 */
	public static class DefinitionType {
		int code1 = 1;
		int code2 = 2;
		int code3 = 3;
		int code4 = 4;
		int code5 = 5;
		int code6 = 6;
		int code7 = 7;
		int code8 = 8;
		int code9 = 9;
		int code10 = 10;

		public static DefinitionType find(String number) {
			return null;
		}

		public String name() {
			return null;
		}

		public int index() {
			return 0;
		}
	}

	public interface Callback {
		void onEvent(int arg, String arg1);
	}

	public enum PlayMode {
		CREATE,
		SUCCESS,
		FAIL,
		INPROGRESS,
		REPEAT,
		NORMAL
	}

	public enum PlayType {
		CREATE,
		SUCCESS,
		FAIL,
		INPROGRESS,
		LIVE
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is still passed to super, so default back handling continues after the
		// animation is told to stop.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			running=false;
		return super.onKeyDown(keyCode, event);
	}
}
