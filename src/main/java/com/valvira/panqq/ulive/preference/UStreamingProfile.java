/*
 * Declares a streaming profile with a Builder whose setters all return null, and a Stream class
 * whose constructor keeps nothing and whose lookups return null.
 */
package com.valvira.panqq.ulive.preference;

import com.valvira.panqq.ulive.UVideoView;

public class UStreamingProfile {
	/**
	 * Builder is a non-static inner class, so it needs an enclosing instance to create, as in new
	 * UStreamingProfile().new Builder().
	 */
	public class Builder {

		/**
		 * Returns null, so chaining another call onto the result throws NullPointerException.
		 */
		public Settings setStream(int streamID) {
			return null;
		}

		public Settings setVideoEncodingFrameRate(int videoEncodingFrameRate) {
			return null;
		}

		public Settings setVideoEncodingBitrate(int videoEncodingBitrate) {
			return null;
		}

		public Settings setAudioEncodingBitrate(int audioEncodingBitrate) {
			return null;
		}

		public Settings setVideoCaptureWidth(int videoCaptureWidth) {
			return null;
		}

		public Settings setVideoCaptureHeight(int videoCaptureHeight) {
			return null;
		}

		public Settings setVideoCaptureOrientation(int videoCaptureOrientation) {
			return null;
		}
	}

	public static class Stream{

		/**
		 * The package-private fields hold 1 through 10 and are not read in this class.
		 */
		int code1 =1;
		int code2 =2;
		int code3 =3;
		int code4 =4;
		int code5 =5;
		int code6 =6;
		int code7 =7;
		int code8 =8;
		int code9 =9;
		int code10 =10;

		/**
		 * Both arguments are discarded.
		 */
		public Stream(String streamUrl, String streamName) {
		}

		/**
		 * Always returns null.
		 */
		public static UVideoView.DefinitionType find(String name) {
			return null;
		}

		public String name() {
			return null;
		}
	}
}
