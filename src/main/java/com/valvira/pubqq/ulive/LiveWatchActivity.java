/*
 * Shows a live room. onCreate lays out the play screen, sets up the live session through the base
 * class, starts an elapsed-time clock and binds the video surface. It also registers a state
 * listener whose callbacks add room events and chat text to the message list or update the status
 * line. mPublishId decides the surface's role: below 1005 a localCallback starts camera capture,
 * otherwise an oppositeCallback forwards window size changes to the call helper. onDestroy
 * detaches the surface and stops capture before finishing.
 */
package com.valvira.pubqq.ulive;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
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
import com.valvira.panqq.ulive.UMessageView;
import com.valvira.panqq.ulive.USurfaceMainView;
import com.valvira.panqq.ulive.widget.URotateSurfaceView;
import com.valvira.pubqq.R;

public class LiveWatchActivity extends BaseLiveActivity {
    private LinearLayout liveStateContainer;
    private TextView liveStateTextView;
	private ProgressDialog progressDialog;
    private Chronometer chronometer; // cost time
    private TextView nickTextView;
	
    private SurfaceView surFaceView = null;
    private SurfaceHolder surFaceHolder;
    private EMLiveCallHelper callHelper;
    private CameraHelper cameraHelper;
    public static final String TAG = "LiveWatchActivity";
    
    private USurfaceMainView mSurfaceMainView;	

    protected int pagesize = 20;
    private boolean mIsListViewOn = false;        
    UMessageView mMessageView = null;					/// 信息列表
    
    URotateSurfaceView mRotateView;
   
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Looks the message list up only once; later calls return early, so the play-button callback
	 * can call this repeatedly without finding the view again.
	 */
	private void initMessageView(){
		if (null != mMessageView)
			return;
		
		mMessageView=(UMessageView) findViewById(R.id.message_view);	
	}
	
	/**
	 * Sends a fixed 64-byte buffer through the base-class overload, passing its length explicitly,
	 * then posts a local notice to the message list.
	 */
	private void sendCustomMessage(){
		byte[] e2elegalg = new byte[64];
		sendCustomMessage(e2elegalg, 64);
		mMessageView.insertMesaage(10000, "自己定义消息");
	}
	
	/**
	 * onError and onProgress post their work to the UI thread with runOnUiThread, while the text,
	 * join, exit and custom callbacks call insertMesaage directly.
	 */
	void addLiveStateListener(){
		     EMLiveManager.getInstance().addLiveStateChangeListener(new EMLiveStateChangeListener() {
					
					@Override
					public void onLiveStateChanged(final LiveState state, LiveError error) {
					}
					
					@Override
					public void onError(int error, final String msg) {
			      
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								liveStateTextView.setText(msg);
							}
						});
					}
					
					@Override
					public void onUserTextCome(int ssrc, String texts){
						mMessageView.insertMesaage(ssrc,texts);
					}
					
					@Override
					public void onUserExitRoom(int nUserId, String strUserDesc){
						// The user id sits inside full-width parentheses; for example, user 42
						// leaving gives "自己（42）退出了".
						String szText = "自己"+"（" + nUserId + "）" + "退出了";
						mMessageView.insertMesaage(10000,szText);
					}
		
					@Override
					public void onUserJoinRoom(int nUserId, String strUserDesc){
						String szText = "自己"+"（" + nUserId + "）" + "进入了";
						mMessageView.insertMesaage(10000, szText);
					}
					
					@Override
					public void onProgress(int code, String msg) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Built from the global send and receive counters, not from code
								// or msg; counts of 120 and 98 give "发送120 接收98".
								String appendMsg = "发送"+GloableParams.n_MediaSendCount+" "+"接收"+GloableParams.n_MediaRecvCount;
								liveStateTextView.setText(appendMsg);
							}
						});
						
					}
					
					@Override
					public void onUserCustomCome(int nUserId, byte[] data, int nLen){
						mMessageView.insertMesaage(nUserId,"自己去定义");
					}
		});
	}
	/**
	 * The chronometer's base is set to the current elapsed time, so it counts from zero starting
	 * when the screen is built.
	 */
	protected void initStateContainer(){
		liveStateTextView = (TextView) findViewById(R.id.tv_live_state);
		liveStateContainer = (LinearLayout) findViewById(R.id.ll_state_container);	
		nickTextView = (TextView) findViewById(R.id.tv_nick);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		chronometer.setVisibility(View.VISIBLE);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		nickTextView.setText(mRommName);
	}
	
    /**
     * Must run after mSurfaceMainView is assigned in onCreate, since the surface is taken from it.
     */
    public void initSurface(){
        surFaceView = mSurfaceMainView.getSurfaceView();
        surFaceHolder = surFaceView.getHolder();
        surFaceHolder.setType(surFaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        callHelper = EMLiveCallHelper.getInstance();
        callHelper.setSurfaceView(mPublishId, surFaceView);

        // cameraHelper is created in both branches, so oppositeCallback can still query isStarted
        // on it.
        cameraHelper = new CameraHelper(callHelper, surFaceHolder);
        // 本地发布用摄像头采集，其他则显示对方画面
        if(mPublishId<1005)
        	surFaceHolder.addCallback(new localCallback());
        else
        	surFaceHolder.addCallback(new oppositeCallback());
    }    
    
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.live_activity_liveplay);	
			
	    // 动态请求相机和电话状态权限
		String[] permissions = new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE
		};
		PermissionChecker permissionChecker = new PermissionChecker(this);
		permissionChecker.checkPermissions(this,permissions,new PermissionChecker.PermissionCheckCallback(){
				@Override
				public void onGrantSuccess(){
				// 权限申请已经通过
				}

				@Override
				public void onGranted(){
				}

				@Override
				public void onRequest()
				{
				// 延时3秒
				try {
					Thread.sleep(3000);
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
				}
				
				@Override
				public void onGrantFail(){
				// 权限申请失败
				}
		   });

		// The main view must be found before initSurface, which reads its surface.
		mSurfaceMainView = (USurfaceMainView)findViewById(R.id.video_main_view);
		mRotateView = (URotateSurfaceView)mSurfaceMainView.findViewById(R.id.videoview);
		mSurfaceMainView.initProgressView();
		nLiveMode  = 3;
		
		initLive();
		//创建相关的view
		initStateContainer();	
		initSurface();		
		
		// Only the remote-view branch, the one that chose oppositeCallback, posts message 5 with
		// the publish id to the base-class handler.
		if(mPublishId >= 1005){
			postHanderMessage(5,mPublishId);
		}
		// The message view is found before the listener is added, because the listener callbacks
		// write into mMessageView.
		initMessageView();
		addLiveStateListener();
		
		mSurfaceMainView.registerCallback(new USurfaceMainView.MainCallback() {
				@Override
				public void onPlayButtonClick(boolean start){
					initMessageView();					
				}
			
				@Override
				public void onPlayDoubleClick(boolean start) {
					// The start flag from the double-click decides whether the message list is
					// shown or hidden.
					if (start) {
						mMessageView.setVisibility(View.VISIBLE);
					}
					else{
						mMessageView.setVisibility(View.GONE);
					}
				}
			
				@Override
				public void onBrightnessButtonClick(boolean enable) {
				}
		});
		
	}
	
 
    class oppositeCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width, int height) {
	         // Each size or format change of the remote surface is forwarded to the call helper.
	         callHelper.onWindowResize(width, height, format);
	         if (cameraHelper.isStarted()) {
	             surFaceView.setVisibility(View.VISIBLE);
	         }
	         surFaceView.setVisibility(View.VISIBLE);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    class localCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width, int height) {
            // Capture starts in surfaceChanged rather than surfaceCreated, once the surface has
            // dimensions, and this runs again on every later size change.
            cameraHelper.startCapture();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
    @Override
    protected void onPause(){
    	super.onPause();	
    }    
    
    @Override
    protected void onDestroy() {	   
        // Message 9 is sent to the handler before any teardown.
        stHandler.sendEmptyMessage(9);
        // Exceptions are swallowed so that Utils.finish and super.onDestroy still run if detaching
        // or stopping capture throws.
        try {
        	if(callHelper!=null){
                callHelper.setSurfaceView(10000, null);
        	}
        	
            if(cameraHelper != null){
                cameraHelper.stopCapture();
            }
            // cameraHelper is cleared after capture stops, so a later callback's null check skips
            // it.
            cameraHelper = null;
        } catch (Exception e) {
        }

		Utils.finish(this);
		
        super.onDestroy();
    } 

}
