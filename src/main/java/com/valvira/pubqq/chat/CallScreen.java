package com.valvira.pubqq.chat;

import android.app.Activity;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMCallStateChangeListener;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.pubqq.R;

/**
 * 音视频通话页面（Video/Voice Call、Tele、Phone Activity）的共用部分，也是交给通话管理器的状态监听；按钮经页面基类的 stHandler 发出
 */
public abstract class CallScreen extends EMCallStateChangeListener implements View.OnClickListener {

	/** stHandler 的消息号，与各通话基类相同 */
	private static final int MSG_CALL_MAKE_VIDEO = 1;
	private static final int MSG_CALL_MAKE_VOICE = 2;
	private static final int MSG_CALL_ANSWER_VIDEO = 3;
	private static final int MSG_CALL_ANSWER_VOICE = 4;
	private static final int MSG_CALL_REJECT_VIDEO = 5;
	private static final int MSG_CALL_REJECT_VOICE = 6;
	private static final int MSG_CALL_END_VIDEO = 7;
	private static final int MSG_CALL_END_VOICE = 8;

	private final Activity activity;
	private final Handler stHandler;
	private final boolean video;
	private final boolean isInComingCall;
	private View comingBtnContainer;
	private Button hangupBtn;
	private TextView callStateTextView;
	private Chronometer chronometer;
	private CameraHelper cameraHelper;
	private Ringtone ringtone;
	private boolean callEnded;

	public CallScreen(Activity activity, Handler stHandler, boolean video, boolean isInComingCall, String nick) {
		this.activity = activity;
		this.stHandler = stHandler;
		this.video = video;
		this.isInComingCall = isInComingCall;
		activity.setContentView(video ? R.layout.em_activity_video_call : R.layout.em_activity_voice_call);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		comingBtnContainer = activity.findViewById(R.id.ll_coming_call);
		hangupBtn = (Button) activity.findViewById(R.id.btn_hangup_call);
		callStateTextView = (TextView) activity.findViewById(R.id.tv_call_state);
		chronometer = (Chronometer) activity.findViewById(R.id.chronometer);
		activity.findViewById(R.id.btn_refuse_call).setOnClickListener(this);
		activity.findViewById(R.id.btn_answer_call).setOnClickListener(this);
		hangupBtn.setOnClickListener(this);
		((TextView) activity.findViewById(R.id.tv_nick)).setText(nick);
	}

	/** 接通后切换扬声器：视频开（openSpeakerOn），语音关（closeSpeakerOn） */
	protected abstract void onAccepted();

	/** 记下通话结果，state 为页面基类 CallingState 的名字 */
	protected abstract void setCallingState(String state);

	/** 通话结束：记下时长，存通话记录（saveCallRecord） */
	protected abstract void onCallEnded(String duration);

	/** 小窗预览本方摄像头，返回其 SurfaceHolder；页面再用自己的通话助手建 CameraHelper 交给 setCamera */
	public SurfaceHolder initSurface() {
		SurfaceView localSurface = (SurfaceView) activity.findViewById(R.id.local_surface);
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
		return localHolder;
	}

	public void setCamera(CameraHelper cameraHelper) {
		this.cameraHelper = cameraHelper;
	}

	/** 关闭摄像头（语音通话没有） */
	public void stopCapture() {
		if (cameraHelper != null)
			cameraHelper.stopCapture();
	}

	/** 来电显示接听/拒绝按钮并响铃，返回铃声；去电经 stHandler 呼叫 userid */
	public Ringtone dial(int userid, AudioManager audioManager) {
		if (isInComingCall) {
			showComingCall();
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(true);
			ringtone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			if (ringtone != null)
				ringtone.play();
		} else {
			callStateTextView.setText("正在呼叫...");
			stHandler.sendMessage(stHandler.obtainMessage(video ? MSG_CALL_MAKE_VIDEO : MSG_CALL_MAKE_VOICE, userid, 0));
		}
		return ringtone;
	}

	/** 点通话消息打开：来电显示接听/拒绝按钮，去电等对方接听 */
	public void waitAnswer() {
		if (isInComingCall)
			showComingCall();
		else
			callStateTextView.setText("等待对方接听...");
	}

	private void showComingCall() {
		comingBtnContainer.setVisibility(View.VISIBLE);
		hangupBtn.setVisibility(View.GONE);
		callStateTextView.setText(video ? "视频通话请求" : "语音通话请求");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_answer_call:
			stopRingtone();
			comingBtnContainer.setVisibility(View.GONE);
			hangupBtn.setVisibility(View.VISIBLE);
			stHandler.sendEmptyMessage(video ? MSG_CALL_ANSWER_VIDEO : MSG_CALL_ANSWER_VOICE);
			break;
		case R.id.btn_refuse_call:
			stopRingtone();
			stHandler.sendEmptyMessage(video ? MSG_CALL_REJECT_VIDEO : MSG_CALL_REJECT_VOICE);
			break;
		case R.id.btn_hangup_call:
			hangupBtn.setEnabled(false);
			stHandler.sendEmptyMessage(video ? MSG_CALL_END_VIDEO : MSG_CALL_END_VOICE);
			break;
		}
	}

	@Override
	public void onCallStateChanged(final CallState callState, final CallError error) {
		activity.runOnUiThread(new Runnable() {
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

	private void showState(final String text) {
		activity.runOnUiThread(new Runnable() {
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
			stopRingtone();
			onAccepted();
			if (video)
				cameraHelper.setStartFlag(true);
			setCallingState("NORMAL");
			callStateTextView.setText("通话中...");
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			break;
		case BUSY:
			setCallingState("BUSY");
			endCall();
			break;
		case DISCONNNECTED:
			if (error == CallError.REJECTED)
				setCallingState(isInComingCall ? "REFUESD" : "BEREFUESD");
			else if (error == CallError.CANCED && isInComingCall)
				setCallingState("UNANSWERED");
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
		stopRingtone();
		chronometer.stop();
		onCallEnded(chronometer.getText().toString());
		callStateTextView.setText("通话已结束");
		stHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		}, 1000);
	}

	private void stopRingtone() {
		if (ringtone != null && ringtone.isPlaying())
			ringtone.stop();
	}
}
