/*
 * An activity that runs a live video session: onCreate loads the layout, asks for camera and
 * phone-state permissions, fixes the publish id and live mode, then wires two SurfaceViews to
 * EMLiveCallHelper and a CameraHelper. It also starts an elapsed-time chronometer, sets up the
 * chat and gesture-control views, and registers an EMLiveManager listener that writes room events
 * into the message view and status text. mPublishId decides which surface shows the camera
 * preview, and mIsListViewOn tracks whether the chat list is shown. onDestroy signals the handler,
 * detaches the surface and stops capture before finishing.
 */
package com.valvira.pubqq.ulive;

import android.Manifest;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseLiveActivity;
import com.valvira.panqq.chat.EMLiveCallHelper;
import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.entity.EMLiveStateChangeListener;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.PermissionChecker;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.ulive.UControlView;
import com.valvira.panqq.ulive.UMessageView;
import com.valvira.pubqq.R;

/**
 * 直播学习主界面
 */
public class LearnWatchActivity extends BaseLiveActivity
{
    public static final String TAG = "LearnWatchActivity";
    private String mUri;


    /**
     * 显示摄像头的surfaceview
     */
    private SurfaceView localSurface;

    private SurfaceHolder localSurfaceHolder;

    private SurfaceHolder mainSurfaceHolder;

    /**
     * Held statically, so every instance of this activity shares one reference; initSurface
     * reassigns it each time.
     */
    private static SurfaceView mainSurface;

    private LinearLayout liveStateContainer;

    private TextView liveStateTextView;
    private Chronometer chronometer;

    private TextView nickTextView;
    private CameraHelper cameraHelper;
    private ProgressDialog progressDialog;
    UMessageView mMessageView = null;
    /**
     * 直播控制中心
     */
    UControlView controlCenter = null;
    /**
     * 聊天listview是否显示
     */
    private boolean mIsListViewOn = true;
    FrameLayout flLoading;
    TextView    tvLoadingBuffer;
    EMLiveCallHelper callHelper;
    /**
     * Restarts capture on every size or format change of the surface it is attached to. It is used
     * for the small local surface, and for the main surface when mPublishId is below 1005.
     */
    class localCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            cameraHelper.startCapture();
        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
        }
    }

    /**
     * Attached to the main surface only when mPublishId is 1005 or more, where that surface shows
     * the other side's video.
     */
    class oppositeCallback implements SurfaceHolder.Callback{

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Only the flag is cleared here; the message view's visibility is left unchanged, so
            // the next double click takes the "show" branch.
            mIsListViewOn = false;
            mainSurface.setVisibility(View.VISIBLE);
            callHelper.onWindowResize(width, height, format);
            // Capture is flagged to start only when it is not already running and isInComingCall
            // is false.
            if(!cameraHelper.isStarted() && !isInComingCall){
                cameraHelper.setStartFlag(true);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }


    /**
     * 初始化控制界面
     */
    private void initControlView(){
        controlCenter = (UControlView) findViewById(R.id.control_center);
        controlCenter.initVolumeWithLight(this);
        // Callbacks from the control view's gestures; volume and brightness changes also force the
        // control view visible.
        controlCenter.registerCallback(new UControlView.CtrlCallback() {
            @Override
            public void onDoubleClick(int viewId) {
                // A double click toggles the chat list between GONE and VISIBLE and keeps
                // mIsListViewOn in step with it.
                if(mIsListViewOn){
                    mMessageView.setVisibility(View.GONE);
                    mIsListViewOn = false;
                }else{
                    mMessageView.setVisibility(View.VISIBLE);
                    mIsListViewOn = true;
                }
            }
            @Override
            public void onVolumeChange(int newValue) {
                controlCenter.setVisibility(View.VISIBLE);
            }
            @Override
            public void onBrightnessChange(int newValue) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Maps the 0 to 255 value onto the window's 0 to 1 brightness scale, for example
                // 128 / 255 gives about 0.502.
                lp.screenBrightness = (float)newValue/255f;
                getWindow().setAttributes(lp);
                controlCenter.setVisibility(View.VISIBLE);
            }
            @Override
            public void onShowControlView(boolean show) {
                if(show){
                    controlCenter.setVisibility(View.VISIBLE);
                }else{
                    controlCenter.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化聊天listview
     */
    private void initMessageView(){
        // Makes repeated calls harmless: the view is looked up only once.
        if(mMessageView != null){
            return;
        }
        mMessageView = (UMessageView) findViewById(R.id.message_view);
    }

    /**
     * 增加消息变换监听
     */
    void addLiveStateListener() {
        // onError and onProgress post their text changes through runOnUiThread; the other
        // callbacks call mMessageView directly.
        EMLiveManager.getInstance().addLiveStateChangeListener(new EMLiveStateChangeListener() {
            @Override
            public void onLiveStateChanged(LiveState newState, LiveError error) {

            }

            @Override
            public void onUserJoinRoom(int groupId, String nick) {
                String str = "自己（" + groupId + "）进入了";
                // Join and exit notices are inserted under id 10000 rather than the group id that
                // arrives.
                mMessageView.insertMesaage(10000, str);
            }

            @Override
            public void onUserExitRoom(int groupId, String nick) {
                String str = "自己（" + groupId + "）退出了";
                mMessageView.insertMesaage(10000, str);
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveStateTextView.setText(error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the global send and receive counters, not the progress or status
                        // arguments.
                        String str = "发送" + GloableParams.n_MediaSendCount + " 接收" + GloableParams.n_MediaRecvCount;
                        liveStateTextView.setText(str);
                    }
                });
            }

            @Override
            public void onUserTextCome(int groupId, String message) {
                mMessageView.insertMesaage(groupId, message);

            }

            @Override
            public void onUserCustomCome(int groupId, byte[] data, int length) {
                // Custom payloads are not decoded; a fixed placeholder text is shown for the
                // sender's group.
                String str = "自己去定义";
                mMessageView.insertMesaage(groupId, str);
            }
        });


    }


    protected void initStateContainer() {
        liveStateTextView = (TextView) findViewById(R.id.tv_live_state);
        liveStateContainer = (LinearLayout) findViewById(R.id.ll_state_container);
        nickTextView = (TextView) findViewById(R.id.tv_nick);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        chronometer.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the chronometer count up from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // 显示群名称

        nickTextView.setText(mRommName);
    }


    protected void initSurface() {

        localSurface = (SurfaceView) findViewById(R.id.local_surface);
        // Both z-order calls put the local preview above the main video surface.
        localSurface.setZOrderMediaOverlay(true);
        localSurface.setZOrderOnTop(true);
        localSurfaceHolder = localSurface.getHolder();
        localSurfaceHolder.addCallback(new localCallback());
        localSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Assigns the static main surface and takes its holder in one expression; the helper is
        // then bound to it under mPublishId.
        mainSurfaceHolder = (mainSurface = (SurfaceView) findViewById(R.id.videoview)).getHolder();
        callHelper = EMLiveCallHelper.getInstance();
        callHelper.setSurfaceView(mPublishId, mainSurface);

        // With mPublishId fixed at 1001 in onCreate, this first branch runs, and the camera
        // preview renders into the main surface. The else branch sends the preview to the small
        // local surface and leaves the main surface to oppositeCallback.
        if(mPublishId < 1005){
            mainSurfaceHolder.addCallback(new localCallback());
            mainSurface.setVisibility(View.VISIBLE);
            mainSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            cameraHelper = new CameraHelper(callHelper, mainSurfaceHolder);
        }else{
            mainSurfaceHolder.addCallback(new oppositeCallback());
            mainSurface.setVisibility(View.VISIBLE);
            mainSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            cameraHelper = new CameraHelper(callHelper, localSurfaceHolder);
        }
        // Capture starts immediately, and localCallback starts it again once the surface reports
        // its size.
        cameraHelper.startCapture();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // With percent 40 the label reads 直播已缓冲40%...
        flLoading.setVisibility(View.VISIBLE);
        tvLoadingBuffer.setText("直播已缓冲" + percent + "%...");
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // controlCenter is null until initControlView runs, so touches before then go only to the
        // superclass.
        if(controlCenter != null){
            controlCenter.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity_learnwatch);

        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        PermissionChecker permissionChecker = new PermissionChecker(this);
        permissionChecker.checkPermissions(this, permissions, new PermissionChecker.PermissionCheckCallback() {
            @Override
            public void onRequest() {
                // While a permission request is pending, the calling thread sleeps for 3000 ms;
                // the other result callbacks do nothing.
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGranted() {

            }

            @Override
            public void onGrantSuccess() {

            }

            @Override
            public void onGrantFail() {

            }
        });


        flLoading = (FrameLayout) findViewById(R.id.fl_loading);
        mUri = getIntent().getStringExtra("videoPath");
        // 1001 is below 1005, so initSurface takes its camera-on-main branch, and the
        // postHanderMessage call below is skipped. Both fields are set before initLive and
        // initSurface run.
        mPublishId = 1001;
        nLiveMode = 4;

        initLive();
        initSurface();
        if (mPublishId>= 1005) {
            postHanderMessage(5, mPublishId);
        }
        initStateContainer();
        // 初始化聊天listview
        initMessageView();
        //初始化控制view
        initControlView();
        // Registered after initMessageView, so mMessageView is set when events arrive.
        addLiveStateListener();
        if (progressDialog != null && progressDialog.isShowing()) {

        }
    }

    @Override
    protected void onDestroy() {

        // The handler message is sent before teardown, and outside the try block.
        stHandler.sendEmptyMessage(9);
        try{
            // Unbinds the video surface by passing null under id 10000.
            if(callHelper != null) callHelper.setSurfaceView(10000, (SurfaceView) null);

            // Any exception from unbinding or stopping capture is swallowed, so Utils.finish and
            // super.onDestroy still run.
            if(cameraHelper != null) cameraHelper.stopCapture();
            cameraHelper = null;

        }catch(Exception e){
        }
        Utils.finish(this);

        super.onDestroy();

    }
}
