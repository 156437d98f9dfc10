package com.valvira.panqq.chat.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.chat.entity.EMVoiceRecorder;
import com.valvira.pubqq.R;

/**
 * 按住说话时浮在聊天页面中间的录音提示（话筒音量、上滑取消），录音交给 EMVoiceRecorder
 */
public class EMVoiceRecorderView extends RelativeLayout {

	protected Context context;
	protected ImageView micImage;
	protected TextView recordingHint;
	protected EMVoiceRecorder voiceRecorder;

	/** EMVoiceRecorder 每 200ms 发来 0..13，换算成话筒图的显示高度 */
	protected Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			micImage.setImageLevel((msg.what + 1) * 10000 / 14);
		}
	};

	public EMVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.em_widget_voice_recorder, this);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		voiceRecorder = new EMVoiceRecorder(micImageHandler);
	}

	/**
	 * 按住说话按钮的触摸：按下开始录音，上滑到按钮外松开取消，松开完成并回调
	 */
	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EMVoiceRecorderCallback recorderCallback) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				v.setPressed(true);
				startRecording(recorderCallback);
			} catch (Exception e) {
				v.setPressed(false);
				discardRecording();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() < 0) {
				recordingHint.setText("松开手指，取消发送");
			} else {
				recordingHint.setText("手指上滑，取消发送");
			}
			return true;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			if (event.getY() < 0) {
				discardRecording();
			} else {
				try {
					int length = stopRecoding();
					if (length > 0) {
						recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
					} else if (length == -1) {
						Toast.makeText(context, "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		default:
			discardRecording();
			return false;
		}
	}

	/**
	 * 开始录音：先让页面通过 setVoiceFileName 定下文件名
	 */
	private void startRecording(EMVoiceRecorderCallback recorderCallback) {
		recorderCallback.onVoiceStartRecording(voiceRecorder.getVoiceFilePath());
		setVisibility(View.VISIBLE);
		recordingHint.setText("手指上滑，取消发送");
		voiceRecorder.startRecording(context);
	}

	private void discardRecording() {
		voiceRecorder.discardRecording();
		setVisibility(View.INVISIBLE);
	}

	private int stopRecoding() {
		setVisibility(View.INVISIBLE);
		return voiceRecorder.stopRecoding();
	}

	public void setVoiceFileName(int playId, String timestamp) {
		voiceRecorder.setVoiceFileName(playId, timestamp);
	}

	private String getVoiceFilePath() {
		return voiceRecorder.getVoiceFilePath();
	}

	public interface EMVoiceRecorderCallback {
		/** 开始录音前调用 */
		void onVoiceStartRecording(String voiceFilePath);

		/** 录音完成：文件路径和时长（秒） */
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}
}
