package com.valvira.pubqq.chat;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvira.panqq.chat.BaseTeleActivity;
import com.valvira.panqq.chat.EMTeleCallHelper;
import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.pubqq.R;

/**
 * 视频直拨：与对方直连的视频通话页面（EMTeleManager，画面经 EMTeleCallHelper）；extras userid、username、isComingCall
 */
public class VideoTeleActivity extends BaseTeleActivity {

	private CallScreen screen;

	/** 视频通话；语音页面（VoiceTeleActivity）覆盖为 false */
	protected boolean isVideo() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid = getIntent().getIntExtra("userid", 0);
		username = getIntent().getStringExtra("username");
		isInComingCall = getIntent().getBooleanExtra("isComingCall", false);
		initTeleInfo();
		screen = new CallScreen(this, stHandler, isVideo(), isInComingCall, username) {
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
			EMTeleCallHelper callHelper = EMTeleCallHelper.getInstance();
			callHelper.setSurfaceView(userid, (SurfaceView) findViewById(R.id.opposite_surface));
			screen.setCamera(new CameraHelper(callHelper, localHolder));
		}
		EMTeleManager.getInstance().addVoiceCallStateChangeListener(screen);
		ringtone = screen.dial(userid, audioManager);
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
