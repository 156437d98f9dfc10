/*
 * Runs the broadcaster's side of a live room. It starts on a welcome panel and opens a camera
 * preview on a SurfaceView, either directly with a countdown (local button) or after the server
 * accepts a publish request (follow button). A worker thread posts the countdown values 3, 2, 1 to
 * UiHandler on the main looper, which shows each number with a shrinking animation. When an
 * animation ends, the elapsed-time ticker starts and the camera helper's start flag is set. The
 * ticker shows the shared send and receive counters from GloableParams each second until the close
 * button sets isStopCountTime. Room events from EMLiveManager are added to the message view, and
 * touches go to the control layer for brightness changes and for switching between the comment
 * list and the bottom buttons.
 */
package com.valvira.pubqq.ulive;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseLiveActivity;
import com.valvira.panqq.chat.EMLiveCallHelper;
import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.entity.EMLiveStateChangeListener;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.panqq.client.askLiveClient;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.PermissionChecker;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.ulive.UControlView;
import com.valvira.panqq.ulive.UMessageView;
import com.valvira.panqq.ulive.preference.Settings;
import com.valvira.panqq.ulive.preference.ULiveStreaming;
import com.valvira.pubqq.R;

public class LivePublishActivity extends BaseLiveActivity {

	public static final String TAG = "LivePublishActivity";

	/**
	 * The countdown runs from 3 down to 1 inclusive, one step per COUNTDOWN_DELAY ms, so three
	 * values are posted. The same delay is each scale animation's duration, so a number shrinks
	 * away just as the next one arrives.
	 */
	public static final int COUNTDOWN_START_INDEX = 3;
	public static final int COUNTDOWN_END_INDEX = 1;
	public static final int COUNTDOWN_DELAY = 1000;
	/**
	 * UiHandler handles only MSG_UPDATE_COUNTDOWN; the elapsed-time ticker is posted as a Runnable
	 * instead of a message.
	 */
	public static final int MSG_UPDATE_COUNTDOWN = 1;
	public static final int MSG_UPDATE_COUNTTIME = 2;

	
	/**
	 * init() binds this handler to the main looper, so countdown messages from the worker thread
	 * and the ticker's postDelayed calls both run on the UI thread.
	 */
	protected UiHandler uiHandler;

	/**
	 * This class does not assign it itself, and every use is null-checked, so the flash, filter,
	 * stop and start actions do nothing while it is unset.
	 */
	protected ULiveStreaming mLiveStreaming;
	protected Settings mSettings;

	protected TextView mCountDownTxtv;
	protected TextView mRecordedTimeTxtv;
	protected TextView mOutputStreamInfoTxtv;
	protected TextView mBufferOverfloInfoTxtv;
	protected ImageButton mCloseRecorderImgBtn;
	protected ImageButton mToggleFilterImgBtn;

	// for welcome status
	protected ImageView mCameraToggleIv;
	protected ImageView mLampToggleIv;
	protected Button mLocalImgBtn;
	protected Button mFollowImgBtn;
	protected Button mWebImgBtn;
	protected Button mDebugImgBtn;
	protected Button mBackImgBtn;
	protected Button mEndImgBtn;

	protected ViewGroup mEndContainer;
	protected ViewGroup mWelContainer;
	protected ViewGroup mButContainer;

	// control whether shutdown the countdown
	protected boolean isShutDownCountdown = false;
	// control whether shutdown the countTime
	protected boolean isStopCountTime = false;
	
	//留言版...
	UMessageView mMessageView = null; 
	//控制层
	UControlView controlCenter = null;
	//是否显示评论..
	private boolean mIsListViewOn = false;
	 
	/**
	 * These stay null until initSurface runs; onDestroy checks callHelper and cameraHelper before
	 * releasing them.
	 */
	private SurfaceHolder  surFaceHolder;
	SurfaceView surFaceView = null;
	private CameraHelper cameraHelper;
	EMLiveCallHelper callHelper;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
 
	/**
	 * Needs a server IP in GloableParams; without one it shows a toast and returns without
	 * contacting the server. On success it opens the camera preview in place of the welcome panel,
	 * with no countdown.
	 */
	private void askLivePublish(){
		final int userId = GloableParams.m_szUserId;
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(LivePublishActivity.this, "你还没有登录服务器!");
			return;
		}else{
			getLoadingDialog("正在请求连接...").show();
			askLiveClient.askLivePublish(2, userId, new getCallBack() {

				@Override
				public void onSuccess(int code, byte[] result) {
					// Both callbacks go through runOnUiThread because they touch the dialog and
					// views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getLoadingDialog("正在请求连接...").dismiss();
							initSurface();
							mWelContainer.setVisibility(View.INVISIBLE);
							surFaceView.setVisibility(View.VISIBLE); 
						}
					});
				}

				@Override
				public void onFailure(int code, final String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getLoadingDialog("正在请求连接...").dismiss();
							Utils.showLongToast(LivePublishActivity.this, message);
						}
					});
				}
			});
		} 
	}
	
	long startTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_layout_live_room_view);

		// Camera and phone-state permissions are checked here; the grant callbacks do nothing, and
		// onRequest blocks its calling thread for 3 seconds before returning.
		String per[] = {Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE}; 
		PermissionChecker checker = new PermissionChecker(this);
		checker.checkPermissions(this, per, new PermissionChecker.PermissionCheckCallback(){ 
			@Override
			public void onGrantSuccess() {
				 
			}
			@Override
			public void onGrantFail() {
				
			}
			@Override
			public void onGranted() {
				
			}
 
			@Override
			public void onRequest() {
				 
				try {
				    Thread.sleep(3000);
				} catch(InterruptedException ex) {
				    ex.printStackTrace();
				}
				 
			}
		});
		
		
		// Keeps the display awake for the whole broadcast.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mSettings = new Settings(this);
		// A capture orientation of 0 selects landscape; any other value selects portrait.
		int nOrientation = mSettings.getVideoCaptureOrientation() == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(nOrientation);
		nLiveMode = 3;
		initLive();
		
		init(); 
	}

	private void init() {
		// The handler is created before the views are wired, because the countdown thread and the
		// ticker post to it.
		uiHandler = new UiHandler(getMainLooper());

		initView();
		initMessageView();
		initControlView();
		addLiveStateListener();
	}

	private void initControlView(){
		controlCenter = (UControlView) findViewById(R.id.control_center);
		controlCenter.initVolumeWithLight(this);
		controlCenter.registerCallback(new UControlView.CtrlCallback() { 
			 
			@Override
			public void onBrightnessChange(int brightLevel) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Maps a 0–255 level onto the window's 0–1 brightness scale; for example, level
				// 128 gives 128 / 255 ≈ 0.502.
				params.screenBrightness = (brightLevel / 255.0F);
				getWindow().setAttributes(params);
				controlCenter.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDoubleClick(int currentScreen) {
				// A double tap shows either the bottom buttons or the message list, never both;
				// mIsListViewOn records which one is visible.
				if(mIsListViewOn){
					mButContainer.setVisibility(View.VISIBLE);
					mMessageView.setVisibility(View.GONE);	
					mIsListViewOn = false;
				}else{
					mButContainer.setVisibility(View.GONE);
					mMessageView.setVisibility(View.VISIBLE);
					mIsListViewOn = true;
				}
				
			}

			@Override
			public void onShowControlView(boolean show) {

				controlCenter.setVisibility(show  ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onVolumeChange(int volumnLevel) {
				controlCenter.setVisibility(View.VISIBLE);
			}

		});
	}

	private void initMessageView(){
		// Looks the view up only once, so repeated calls keep the same instance.
		if (mMessageView != null) {
			return;
		}
		mMessageView = (UMessageView) findViewById(R.id.message_view);
	}
	
	private void initSurface() {
		// The guard makes repeat calls harmless when the local, debug and follow paths all reach
		// here: only the first call creates the helpers, registers the surface callback and starts
		// capture.
		if (surFaceView != null)
			return;
		
		surFaceView = (SurfaceView) findViewById(R.id.local_surface);
		surFaceHolder = surFaceView.getHolder();
		callHelper = EMLiveCallHelper.getInstance();
		cameraHelper = new CameraHelper(callHelper, surFaceHolder);
		surFaceHolder.addCallback(new localCallback());
		// The push-buffers type matters only on old Android versions; newer ones set the surface
		// type automatically.
		surFaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraHelper.startCapture();
	}


	private void initView() {
		mCameraToggleIv = (ImageView) findViewById(R.id.img_bt_switch_camera);
		mLampToggleIv = (ImageView) findViewById(R.id.img_bt_lamp);
		mCloseRecorderImgBtn = (ImageButton) findViewById(R.id.img_bt_close_record);
		mCountDownTxtv = (TextView) findViewById(R.id.countdown_txtv);
		mRecordedTimeTxtv = (TextView) findViewById(R.id.recorded_time_txtv);
		mOutputStreamInfoTxtv = (TextView) findViewById(R.id.output_url_txtv);
		mToggleFilterImgBtn = (ImageButton) findViewById(R.id.img_bt_filter);
		mBufferOverfloInfoTxtv = (TextView) findViewById(R.id.network_overflow_count);

		mEndImgBtn = (Button) findViewById(R.id.btn_finish);
		mBackImgBtn = (Button) findViewById(R.id.btn_return);
		mDebugImgBtn = (Button) findViewById(R.id.btn_debug);
		mWebImgBtn = (Button) findViewById(R.id.btn_web); 
		mFollowImgBtn = (Button) findViewById(R.id.btn_follow);
		mLocalImgBtn = (Button) findViewById(R.id.btn_Local);

		// 主要的容器...
		mEndContainer = (ViewGroup) findViewById(R.id.live_finish_container);
		mWelContainer = (ViewGroup) findViewById(R.id.live_welcome_container);
		mButContainer = (ViewGroup) findViewById(R.id.live_bottom_container);
		// The finish panel stays hidden until the close button is pressed.
		mEndContainer.setVisibility(View.INVISIBLE);

		// 切换摄像头
		mCameraToggleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraHelper.switchCamera();
			}
		});

		// 闪光灯...
		mLampToggleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLiveStreaming != null) {
					mLiveStreaming.toggleFlashMode();
				}
			}
		});

		mCloseRecorderImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags ends the ticker on its next run and makes any later countdown
				// step hide its number without animating or starting recording. Disabling the
				// button makes the stop happen only once.
				isShutDownCountdown = true;
				isStopCountTime = true;
				mCloseRecorderImgBtn.setEnabled(false);
				if (mLiveStreaming != null) {
					mLiveStreaming.stopRecording();
				}

				mEndContainer.setVisibility(View.VISIBLE);
			}
		});

		mToggleFilterImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLiveStreaming != null) {
					mLiveStreaming.toggleFilter();
				}
			}
		});
		
		mDebugImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSurface();
			}
		});

		mLocalImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The first countdown message arrives a second later. By then initSurface, which
				// runs synchronously just below, has created the cameraHelper that the
				// animation-end handler uses.
				startPlay();
				initSurface();
				mWelContainer.setVisibility(View.INVISIBLE);
				surFaceView.setVisibility(View.VISIBLE);
				postHanderMessage(1,10000);
			}
		});

		mWebImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showLongToast(LivePublishActivity.this,"目前还没有准备好转发直播的网站服务器!");
			}
		});

		mFollowImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askLivePublish();
			}
		});

		mBackImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.finish(LivePublishActivity.this);
			}
		});

		mEndImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.finish(LivePublishActivity.this);
			}
		});
	}

	//开始视频直播.
	private void startPlay() { 
		// Trace: countTime 3 is posted after 1 s and becomes 2, then 2 is posted and becomes 1,
		// then 1 is posted and becomes 0, which is below COUNTDOWN_END_INDEX, so the loop exits.
		// An interrupt is only logged, and the loop carries on.
		new Thread() {
			@Override
			public void run() {
				int countTime = COUNTDOWN_START_INDEX;
				while (true) {
					try {
						Thread.sleep(COUNTDOWN_DELAY);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_COUNTDOWN;
					msg.arg1 = countTime;
					uiHandler.sendMessage(msg);

					countTime--;

					if (countTime < COUNTDOWN_END_INDEX) {
						break;
					}
				}
			}
		}.start();
	}
	 
	private Runnable mTicker;
	private void startCount(){
		// Resets the display and the start time, runs the ticker once immediately, and the ticker
		// then reposts itself every 1000 ms through uiHandler.
		mRecordedTimeTxtv.setText("00:00:00");
		startTime = System.currentTimeMillis();   
        mTicker = new Runnable() {    
            public void run() {  
            	// The flag is checked at the top as well as before reposting, so a tick that is
            	// already queued stops without updating the views once close has been pressed.
            	if(isStopCountTime)
            		return;
            	long curTime = System.currentTimeMillis(); 
            	String s = showTimeCount(curTime-startTime); 
                mRecordedTimeTxtv.setText(s);    
                 
                // These counters are static fields in GloableParams, updated outside this
                // activity; the ticker only reads them.
                String snet = "发送"+GloableParams.n_MediaSendCount+" 接收"+GloableParams.n_MediaRecvCount;
                mOutputStreamInfoTxtv.setText(snet);
                 
                if(!isStopCountTime){
                	//每隔1秒循环执行run方法    
                	uiHandler.postDelayed(this, 1000);  
                } 
            }    
        };    
          
        mTicker.run();
	}	
	 
	/**
	 * 将long型表示的毫秒时间转换为HH:mm:ss的字符串形式
	 * 
	 * @param ms
	 *            单位毫秒
	 * @return 形如HH:mm:ss的字符串,满100小时返回00:00:00
	 */
	public String showTimeCount(long ms) {
		// 100 hours is 360,000,000 ms, which a two-digit hour field cannot show, so that value or
		// anything above it gives zeros. Each field is padded by prefixing "0" and keeping the
		// last two characters, so "07" stays "07" and "012" becomes "12".
		if (ms >= 1000 * 60 * 60 * 100)
			return "00:00:00";
		long i = ms / (1000 * 60 * 60);
		String strH = "0" + i;
		strH = strH.substring(strH.length() - 2, strH.length());
		long j = (ms - i * 1000 * 60 * 60) / (1000 * 60);
		String strM = "0" + j;
		strM = strM.substring(strM.length() - 2, strM.length());
		// Worked example: 3,725,000 ms gives i = 1, j = (3,725,000 − 3,600,000) / 60,000 = 2 and k
		// = (125,000 − 120,000) / 1000 = 5, so the result is "01:02:05".
		long k = (ms - i * 1000 * 60 * 60 - j * 1000 * 60) / 1000;
		String strS = "0" + k;
		strS = strS.substring(strS.length() - 2, strS.length());
		return strH + ":" + strM + ":" + strS;
	}

	
	
	void addLiveStateListener() {

		// Join, exit, text and custom events each add a line keyed by roomId to the message view.
		// The state, error and progress handlers make no visible change.
		EMLiveManager.getInstance().addLiveStateChangeListener(new EMLiveStateChangeListener() {
			@Override
			public void onLiveStateChanged(LiveState state, LiveError error) {
				  
			}

			@Override
			public void onError(final int error, final String errorMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() { 
					}
				});
			}

			@Override
			public void onProgress(final int progress, String desc) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int sendCount = GloableParams.n_MediaSendCount;
						int recvCount = GloableParams.n_MediaRecvCount;
					}
				});
			}

			@Override
			public void onUserJoinRoom(int roomId, final String userName) {
				// The notice shows the room id, not userName.
				String ss = "用户（"+roomId+"）进入了";
				mMessageView.insertMesaage(roomId, ss);
			}

			@Override
			public void onUserExitRoom(int roomId, String userName) {
				String ss = "用户（"+roomId+"）退出了";
				mMessageView.insertMesaage(roomId, ss);
			}

			@Override
			public void onUserTextCome(int roomId, String text) { 
				mMessageView.insertMesaage(roomId, text);

			}

			@Override
			public void onUserCustomCome(int roomId, byte[] custom, int length) {
				String ss = "自己去定义";
				mMessageView.insertMesaage(roomId, ss);
			}
		});
	}
	 
	@Override
	protected void onDestroy() {
		stHandler.sendEmptyMessage(10);
		 
		try {
			// Detaches the call helper's surface and stops capture before super.onDestroy. Any
			// exception during release is caught, so destruction still finishes.
			if(callHelper != null)
				callHelper.setSurfaceView(10000, null);
			
			if (cameraHelper != null) {
				cameraHelper.stopCapture();
			}
			cameraHelper = null;
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The control view sees every touch first, for its gestures, and the default handling
		// decides the return value.
		if(controlCenter != null)
			controlCenter.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private class UiHandler extends Handler {
		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_COUNTDOWN) {
				int countTime = msg.arg1;
				handleUpdateCountdown(countTime);
			}
		}
	}

	public void handleUpdateCountdown(int countTime) {
		// Returns early if the countdown view was never bound.
		if (mCountDownTxtv == null) {
			return;
		}
		mCountDownTxtv.setVisibility(View.VISIBLE);
		mCountDownTxtv.setText(String.format("%d", countTime));
		
		// 渐变效果...
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(COUNTDOWN_DELAY);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCountDownTxtv.setVisibility(View.GONE);
				// Recording starts only after the last number (1), and only if close has not been
				// pressed and mLiveStreaming is set.
				if (COUNTDOWN_END_INDEX == countTime) {
					if (mLiveStreaming != null && !isShutDownCountdown) {
						mLiveStreaming.startRecording();
					}
				}

				// This block runs at the end of every number's animation, so the camera start flag
				// is set and startCount resets the clock after each of 3, 2 and 1.
				if (mRecordedTimeTxtv != null) {
					mRecordedTimeTxtv.setVisibility(View.VISIBLE);
					cameraHelper.setStartFlag(true);
					startCount();
				}

				if (mOutputStreamInfoTxtv != null) {
					mOutputStreamInfoTxtv.setVisibility(View.VISIBLE);
				}

				if (mBufferOverfloInfoTxtv != null) {
					mBufferOverfloInfoTxtv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// After a shutdown the animation is skipped, so onAnimationEnd never runs and nothing more
		// is started for this step.
		if (!isShutDownCountdown) {
			mCountDownTxtv.startAnimation(animation);
		} else {
			mCountDownTxtv.setVisibility(View.GONE);
		}
	}
	
	
	 
	/**
	 * Restarts capture whenever the surface's format or size changes; creating or destroying the
	 * surface triggers nothing here.
	 */
	class localCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			 cameraHelper.startCapture();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			 

		}
	}
	
	 
}
