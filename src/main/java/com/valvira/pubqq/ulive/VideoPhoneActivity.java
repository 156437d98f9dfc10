package com.valvira.pubqq.ulive;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.valvira.panqq.chat.BasePhoneActivity;
import com.valvira.panqq.chat.EMPhoneCallHelper;
import com.valvira.panqq.chat.EMPhoneManager;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener.CallError;
import com.valvira.panqq.chat.entity.EMCallStateChangeListener.CallState;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.pubqq.R;

/**
 * 视频呼叫：点通话消息打开的视频通话页面（EMPhoneManager）；extras destid、message（消息 id），或 userid、isComingCall
 */
public class VideoPhoneActivity extends BasePhoneActivity implements View.OnClickListener {

	private View comingBtnContainer;
	private Button hangupBtn;
	private TextView callStateTextView;
	private Chronometer chronometer;
	private CameraHelper cameraHelper;
	private boolean callEnded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_video_call);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		comingBtnContainer = findViewById(R.id.ll_coming_call);
		hangupBtn = (Button) findViewById(R.id.btn_hangup_call);
		callStateTextView = (TextView) findViewById(R.id.tv_call_state);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		findViewById(R.id.btn_refuse_call).setOnClickListener(this);
		findViewById(R.id.btn_answer_call).setOnClickListener(this);
		hangupBtn.setOnClickListener(this);

		destid = getIntent().getIntExtra("userid", 0);
		isInComingCall = getIntent().getBooleanExtra("isComingCall", isInComingCall);
		initPhone();
		((TextView) findViewById(R.id.tv_nick)).setText(destname != null ? destname : String.valueOf(destid));
		initSurface();
		addCallStateListener();

		if (isInComingCall) {
			comingBtnContainer.setVisibility(View.VISIBLE);
			hangupBtn.setVisibility(View.GONE);
			callStateTextView.setText("视频通话请求");
		} else {
			callStateTextView.setText("等待对方接听...");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_answer_call:
			comingBtnContainer.setVisibility(View.GONE);
			hangupBtn.setVisibility(View.VISIBLE);
			stHandler.sendEmptyMessage(MSG_CALL_ANSWER_VIDEO);
			break;
		case R.id.btn_refuse_call:
			stHandler.sendEmptyMessage(MSG_CALL_REJECT_VIDEO);
			break;
		case R.id.btn_hangup_call:
			hangupBtn.setEnabled(false);
			stHandler.sendEmptyMessage(MSG_CALL_END_VIDEO);
			break;
		}
	}

	/** 小窗预览本方摄像头，大窗显示对方画面 */
	private void initSurface() {
		SurfaceView localSurface = (SurfaceView) findViewById(R.id.local_surface);
		localSurface.setZOrderMediaOverlay(true);
		localSurface.setZOrderOnTop(true);
		SurfaceHolder localHolder = localSurface.getHolder();
		localHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		localHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				cameraHelper.startCapture();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		EMPhoneCallHelper callHelper = EMPhoneCallHelper.getInstance();
		callHelper.setSurfaceView(destid, (SurfaceView) findViewById(R.id.opposite_surface));
		cameraHelper = new CameraHelper(callHelper, localHolder);
	}

	@Override
	protected void onDestroy() {
		cameraHelper.stopCapture();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stHandler.sendEmptyMessage(MSG_CALL_END_VIDEO);
		super.onBackPressed();
	}

	private void addCallStateListener() {
		EMPhoneManager.getInstance().addVoiceCallStateChangeListener(new EMCallStateChangeListener() {
			@Override
			public void onCallStateChanged(final CallState callState, final CallError error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCallState(callState, error);
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				showState(error);
			}

			@Override
			public void onProgress(int code, String message) {
				showState(message);
			}
		});
	}

	private void showState(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callStateTextView.setText(text);
			}
		});
	}

	private void onCallState(CallState callState, CallError error) {
		switch (callState) {
		case CONNECTING:
			callStateTextView.setText("正在连接对方...");
			break;
		case ACCEPTED:
			openSpeakerOn();
			cameraHelper.setStartFlag(true);
			callingState = CallingState.NORMAL;
			callStateTextView.setText("通话中...");
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			break;
		case BUSY:
			callingState = CallingState.BUSY;
			endCall();
			break;
		case DISCONNNECTED:
			if (error == CallError.REJECTED)
				callingState = isInComingCall ? CallingState.REFUESD : CallingState.BEREFUESD;
			else if (error == CallError.CANCED && isInComingCall)
				callingState = CallingState.UNANSWERED;
			endCall();
			break;
		default:
			break;
		}
	}

	/** 通话结束：记下时长和结果，稍后关闭页面 */
	private void endCall() {
		if (callEnded)
			return;
		callEnded = true;
		chronometer.stop();
		callDruationText = chronometer.getText().toString();
		saveCallRecord(1);
		callStateTextView.setText("通话已结束");
		stHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}
}
