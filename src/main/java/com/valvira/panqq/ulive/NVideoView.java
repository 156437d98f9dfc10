/*
 * Ties a MediaPlayer's lifetime to a SurfaceView. Video stores the widgets and calls init, and
 * init hooks a SurfaceCallback onto the view's holder and records the screen size. The callback
 * creates the player when the surface appears, attaches it as the display when the surface
 * changes, and releases it when the surface goes away. As a Runnable, the class also runs a loop
 * that calls updateFrame every 150 ms until stopped is set.
 */
package com.valvira.panqq.ulive;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * NVideoView
 * 视频播放
 */
public class NVideoView implements Runnable {

    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private Context context;


    private ImageView logoImage;
    private ImageView coverImage;
    private TextView titleText;
    // 屏幕宽高
    private int screenWidth;
    private int screenHeight;

    // 是否正在播放
    private boolean playing = false;

    private boolean stopped = false;

    // 是否已经准备
    private boolean ready = false;

    private void updateFrame() {
    }

    // 设置播放所需的控件
    public void Video(Context context, MediaPlayer mediaPlayer, SurfaceView surfaceView, ProgressBar progressBar,
                      SeekBar seekBar, TextView titleText, ImageView coverImage, ImageView logoImage) {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.surfaceView = surfaceView;
        this.progressBar = progressBar;
        this.seekBar = seekBar;
        this.titleText = titleText;
        this.coverImage = coverImage;
        this.logoImage = logoImage;
        this.init();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public SurfaceView getSurfaveView() {
        return surfaceView;
    }

    // 当前不提供线程
    public Thread getThread() {
        return null;
    }


    // 生成Surface
    public void init() {
        // Requires Video to have set surfaceView and context first; otherwise these calls throw a
        // NullPointerException.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceCallback());
        // 获取屏幕尺寸
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) { // 创建
            // The player is created here, so a MediaPlayer passed into Video is replaced once the
            // surface exists.
            playVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { // 改变
            // surfaceChanged follows surfaceCreated, so the player created there is non-null when
            // it is attached.
            mediaPlayer.setDisplay(surfaceHolder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) { // 销毁
            if (mediaPlayer != null) {
                // Releasing the player and clearing the field means a new surface gets a fresh
                // player from playVideo instead of reusing a released one.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void playVideo() {
        // 播放
        mediaPlayer = new MediaPlayer();
        // reset puts the new player in the idle state, from which a data source can then be set.
        mediaPlayer.reset();
        // 播放类型...
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }



    // 循环调用 updateFrame()，每150毫秒一次，直到停止
    @Override
    public void run() {
        while (!stopped) {
            updateFrame();
            try {
                // An interrupt is caught and printed and the loop keeps going, so only the stopped
                // flag ends it.
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
