package com.valvira.panqq.chat.entity;

import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * voice message
 * 
 */
public class VoiceMessageBody {

	private int duration;
	private int length = 100;
	private String fileName;
	private String remoteUrl;

	private msgCallBack downloadCallback;
	private String localUrl;

	/**
	 * load voice message
	 * 
	 * @param file
	 *            local path of audio file
	 * @param length
	 *            length of voice message
	 */
	public VoiceMessageBody(File file, int length) {
		this.fileName = file.getName();
		// The int argument is the voice duration; length is recomputed below as the byte count.
		this.duration = length;

		this.localUrl = file.getAbsolutePath();
		long len = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buf = new byte[1024];

			int bufLen;

			while ((bufLen = fis.read(buf)) != -1) {
				len += bufLen;
			}
			fis.close();
		} catch (Exception e) {

		}
		// The byte count is truncated to int. A file that cannot be opened gives 0.
		this.length = (int) len;
	}

	public VoiceMessageBody(String fileName, String remoteUrl, int length,
			int voiceTime) {
		this.duration = voiceTime;
		this.length = length;

		this.fileName = fileName;
		this.remoteUrl = remoteUrl;

		// localUrl is still null here, so this yields the voice directory + fileName.
		this.localUrl = getLocalUrl();
	}

	public VoiceMessageBody(String fileName, String remoteUrl, int length,
			int voiceTime, int isFileTransfer) {
		this.duration = voiceTime;
		this.length = length;

		this.fileName = fileName;
		this.remoteUrl = remoteUrl;

		// Cleared first so getLocalUrl rebuilds the path from fileName.
		this.localUrl = null;

		if (isFileTransfer > 0) {
			this.localUrl = remoteUrl;
		} else {
			this.localUrl = getLocalUrl();
		}
	}

	public msgCallBack getDownloadCallback() {
		return downloadCallback;
	}

	/**
	 * get file elapse of the voice
	 * 
	 * @return file elapse
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * get file name of the audio
	 * 
	 * @return voice file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * get file length the audio file
	 * 
	 * @return
	 */
	public int getLength() {
		return length;
	}

	/**
	 * get local path of the audio file
	 * 
	 * @return local path of the audio file
	 */
	public String getLocalUrl() {

		// Only a null or empty path is rebuilt; a set path is returned without checking the file.
		// null is returned when fileName is empty too.
		if (this.localUrl == null || "".equals(this.localUrl)) {
			if (this.fileName == null || "".equals(this.fileName)) {
				return null;
			}

			this.localUrl = PathUtil.getInstance().getVoicePath()
					+ File.separator + this.fileName;
		}
		if (this.localUrl != null) {
			return this.localUrl;
		}
		return null;
	}

	/**
	 * get remote path of the audio file
	 * 
	 * @return remote path of the audio file
	 */
	public String getRemoteUrl() {
		return this.remoteUrl;
	}

	public String getTimestampUrl() {
		// "abc.amr" → "abc.tv"; a fileName without "." throws.
		return fileName.substring(0, fileName.lastIndexOf(".")) + ".tv";
	}

	/**
	 * get audio file url recorded file is stored here
	 * 
	 * @return
	 */
	public String getTransUrl() {

		return localUrl;
	}

	public void setDownloadCallback(msgCallBack downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	/**
	 * set the remote path of the audio file
	 * 
	 * @param remoteUrl
	 */
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

}
