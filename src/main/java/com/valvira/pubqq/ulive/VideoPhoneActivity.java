package com.valvira.pubqq.ulive;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvira.panqq.chat.BasePhoneActivity;
import com.valvira.panqq.chat.EMPhoneCallHelper;
import com.valvira.panqq.chat.EMPhoneManager;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.CallScreen;

/**
 * 视频呼叫：点通话消息打开的视频通话页面（EMPhoneManager）；extras destid、message（消息 id），或 userid、isComingCall
 */
public class VideoPhoneActivity extends BasePhoneActivity {

	private CallScreen screen;

	/** 视频通话；语音页面（VoicePhoneActivity）覆盖为 false */
	protected boolean isVideo() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destid = getIntent().getIntExtra("userid", 0);
		isInComingCall = getIntent().getBooleanExtra("isComingCall", isInComingCall);
		initPhone();
		screen = new CallScreen(this, stHandler, isVideo(), isInComingCall, destname != null ? destname : String.valueOf(destid)) {
			@Override
			protected void onAccepted() {
				if (isVideo())
					openSpeakerOn();
				else
					closeSpeakerOn();
			}

			@Override
			protected void setCallingState(String state) {
				callingState = CallingState.valueOf(state);
			}

			@Override
			protected void onCallEnded(String duration) {
				callDruationText = duration;
				saveCallRecord(isVideo() ? 1 : 0);
			}
		};
		if (isVideo()) {
			SurfaceHolder localHolder = screen.initSurface();
			EMPhoneCallHelper callHelper = EMPhoneCallHelper.getInstance();
			callHelper.setSurfaceView(destid, (SurfaceView) findViewById(R.id.opposite_surface));
			screen.setCamera(new CameraHelper(callHelper, localHolder));
		}
		EMPhoneManager.getInstance().addVoiceCallStateChangeListener(screen);
		screen.waitAnswer();
	}

	@Override
	protected void onDestroy() {
		screen.stopCapture();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stHandler.sendEmptyMessage(isVideo() ? MSG_CALL_END_VIDEO : MSG_CALL_END_VOICE);
		super.onBackPressed();
	}
}
