/*
 * Declares a live-streaming control API in which every method has an empty body and
 * getNetworkUnstableStats returns null, so calls have no effect. State and Callback are empty
 * interfaces, UStreamingStateListener declares three callbacks, and two enums list play modes and
 * encoding types.
 */
package com.valvira.panqq.ulive.preference;

import com.valvira.pubqq.main.widght.UAspectFrameLayout;

public class ULiveStreaming {

	public void setAspectWithStreamingProfile(UAspectFrameLayout aspectFrameLayout, UStreamingProfile streamingProfile) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestory() {
	}

	public void switchCamera() {
	}

	public void startRecording() {
	}

	public void stopRecording() {
	}

	public void toggleFlashMode() {
	}

	public void toggleFilter() {
	}

	public void applyFilter(String fbf) {
	}

	public String getNetworkUnstableStats() {
	return null;
	}

	public interface State {
	}

	public interface Callback {
	}

	/**
	 * No method of this class calls these callbacks.
	 */
	public interface UStreamingStateListener {
		void onStateChanged(int state, Object info);

		void onSuccess();

		void onProgress(int progress, String message);
	}

	public static enum PlayMode {
		CREATE,
		SUCCESS,
		FAIL,
		INPROGRESS;

		private PlayMode() {
		}
	}

	public static enum UEncodingType {
		MEDIA_X264,
		MEDIA_CODEC;

		private UEncodingType() {
		}
	}
}
