package com.valvira.panqq.chat.utils;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.valvira.panqq.chat.EMLiveCallHelper;
import com.valvira.panqq.chat.EMMediaCallHelper;
import com.valvira.panqq.chat.EMPhoneCallHelper;
import com.valvira.panqq.chat.EMTeleCallHelper;
import com.valvira.panqq.chat.EMVideoCallHelper;

/**
 * 摄像头采集：在 SurfaceHolder 上预览，开始标志打开后把每帧 NV21 数据交给通话助手编码发送
 */
public class CameraHelper implements Camera.PreviewCallback {

	private interface FrameSink {
		void processPreviewData(int width, int height, byte[] data);
	}

	private interface SizeSink {
		void setResolution(int width, int height);
	}

	/** 希望的预览尺寸，取摄像头支持的最接近的一种 */
	private static final int PREFERRED_WIDTH = 320;
	private static final int PREFERRED_HEIGHT = 240;

	private final SurfaceHolder holder;
	private final FrameSink frameSink;
	private final SizeSink sizeSink;
	private Camera camera;
	private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private int width;
	private int height;
	private boolean started;

	private CameraHelper(SurfaceHolder holder, FrameSink frameSink, SizeSink sizeSink) {
		this.holder = holder;
		this.frameSink = frameSink;
		this.sizeSink = sizeSink;
	}

	public CameraHelper(EMTeleCallHelper callHelper, SurfaceHolder holder) {
		this(holder, callHelper::processPreviewData, callHelper::setResolution);
	}

	public CameraHelper(EMVideoCallHelper callHelper, SurfaceHolder holder) {
		this(holder, callHelper::processPreviewData, callHelper::setResolution);
	}

	public CameraHelper(EMPhoneCallHelper callHelper, SurfaceHolder holder) {
		this(holder, callHelper::processPreviewData, callHelper::setResolution);
	}

	public CameraHelper(EMMediaCallHelper callHelper, SurfaceHolder holder) {
		this(holder, callHelper::processPreviewData, callHelper::setResolution);
	}

	public CameraHelper(EMLiveCallHelper callHelper, SurfaceHolder holder) {
		this(holder, callHelper::processPreviewData, callHelper::setResolution);
	}

	/**
	 * 打开摄像头（已打开时重新设置）并开始预览；预览面还没准备好时关闭摄像头，等 surfaceChanged 再调用
	 */
	public void startCapture() {
		try {
			if (camera == null)
				camera = openCamera(facing);
			camera.stopPreview();
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = choosePreviewSize(parameters);
			parameters.setPreviewSize(size.width, size.height);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
			width = size.width;
			height = size.height;
			sizeSink.setResolution(width, height);

			camera.setPreviewDisplay(holder);
			camera.addCallbackBuffer(new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
			camera.setPreviewCallbackWithBuffer(this);
			camera.startPreview();
		} catch (Exception e) {
			releaseCamera();
		}
	}

	/** 停止发送和预览，释放摄像头 */
	public void stopCapture() {
		started = false;
		releaseCamera();
	}

	/** 前后摄像头互换 */
	public void switchCamera() {
		facing = (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		releaseCamera();
		startCapture();
	}

	/** 为 true 时每帧预览数据交给通话助手 */
	public void setStartFlag(boolean start) {
		started = start;
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (started)
			frameSink.processPreviewData(width, height, data);
		camera.addCallbackBuffer(data);
	}

	private static Camera openCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return Camera.open(i);
		}
		return Camera.open();
	}

	private static Camera.Size choosePreviewSize(Camera.Parameters parameters) {
		Camera.Size best = parameters.getPreviewSize();
		int wanted = PREFERRED_WIDTH * PREFERRED_HEIGHT;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (Math.abs(size.width * size.height - wanted) < Math.abs(best.width * best.height - wanted))
				best = size;
		}
		return best;
	}

	private void releaseCamera() {
		if (camera == null)
			return;
		camera.setPreviewCallbackWithBuffer(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
