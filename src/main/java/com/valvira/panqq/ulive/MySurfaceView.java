/*
 * Redraws the surface continuously on a background thread for as long as the surface exists. The
 * view registers itself as its holder's callback, and surfaceCreated raises the running flag and
 * starts a thread that calls drawFrame in a loop. surfaceDestroyed lowers the flag, so that thread
 * exits after its current frame.
 */
package com.valvira.panqq.ulive;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * MySurfaceView
 * 在独立线程中循环绘制的 SurfaceView
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    // 线程总开关
    private volatile boolean running;

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    public MySurfaceView(Context context) {
        super(context);
        initSurface();
    }

    private void drawFrame() {
        try {
            // lockCanvas returns null when the surface is not ready, and that frame is skipped.
            // Any canvas obtained is posted in the finally block, so the surface is not left
            // locked.
            canvas = surfaceHolder.lockCanvas();
            if (canvas == null) return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void initSurface() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        new Thread(this).start();
    }

    // 真正绘制的地方
    @Override
    public void run() {
        while (running) {
            drawFrame();
        }
    }

    // 不可见了  回收线程
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 总开关关闭   就结束启动的线程了
        running = false;
        // With the callback removed, a later recreation of the surface no longer reaches
        // surfaceCreated, so no new drawing thread starts.
        surfaceHolder.removeCallback(this);
    }
}
