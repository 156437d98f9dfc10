/*
 * Holds the data for a generic file attachment in a chat message: display name, remote path, byte
 * size, a stored name (thumbName) and a local path. Two constructors start from a local file,
 * count its bytes and build thumbName from the file's extension, appended either to the user id
 * and secretId or to a given name. Two rebuild a received file from its fields. Local paths are
 * resolved lazily in the file directory, from thumbName (getLocalUrl) or from fileName
 * (getLocalBigUrl).
 */
package com.valvira.panqq.chat.entity;

import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * chat message body
 * 
 */

public class NormalFileMessageBody {

	/**
	 * Stays 0 unless the secretId constructor sets 35 or setIsOff changes it.
	 */
	private int isOff = 0;
	private msgCallBack downloadCallback;
	private String fileName;
	private String remoteUrl;
	private long fileSize;
	private String thumbName;
	private String localUrl;

	public NormalFileMessageBody(File file, long secretId) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
		long size = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buf = new byte[1024];

			int bufLen;

			// Counts bytes by reading 1 KiB chunks; if reading throws, the partial count is kept.
			while ((bufLen = fis.read(buf)) != -1) {
				size += bufLen;
			}
			fis.close();
		} catch (Exception e) {

		}
		this.fileSize = size;
		this.isOff = 35;

		// The extension keeps its dot and is empty when there is none; "report.pdf" with user id
		// "u1" and secretId 7 gives "u1_7.pdf".
		int dot = this.fileName.lastIndexOf(".");
		String extention = dot < 0 ? "" : this.fileName.substring(
				dot, this.fileName.length());
		this.thumbName = GloableParams.m_szUserId + "_" + secretId + extention;

		// The remote path starts as the bare file name, not a full path.
		this.remoteUrl = fileName;
	}

	public NormalFileMessageBody(File file, String thumbName) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
		long size = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buf = new byte[1024];

			int bufLen;

			while ((bufLen = fis.read(buf)) != -1) {
				size += bufLen;
			}
			fis.close();
		} catch (Exception e) {

		}
		this.fileSize = size;
		this.isOff = 0;
		int dot = this.fileName.lastIndexOf(".");
		String extention = dot < 0 ? "" : this.fileName.substring(
				dot, this.fileName.length());
		// E.g. thumbName "abc" and file "a.pdf" give "abc.pdf".
		this.thumbName = thumbName + extention;
	}

	public NormalFileMessageBody(String fileName, String remoteUrl,
			String thumbName, long fileSize, int isFileTransfer) {
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
		this.thumbName = thumbName;
		this.fileSize = fileSize;
		// A positive flag uses the remote path locally; otherwise getLocalUrl runs while localUrl
		// is null and yields filePath/thumbName, or null when thumbName is empty.
		if (isFileTransfer > 0) {
			this.localUrl = remoteUrl;
		} else {
			this.localUrl = getLocalUrl();
		}
	}

	/**
	 * localUrl stays null here and is resolved on the first getLocalUrl or getLocalBigUrl call.
	 */
	public NormalFileMessageBody(String fileName, String remoteUrl,
			String thumbName, long fileSize) {
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
		this.thumbName = thumbName;
		this.fileSize = fileSize;
	}

	public msgCallBack getDownloadCallback() {
		return downloadCallback;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Get file length
	 * 
	 * @return
	 */
	public long getFileSize() {
		return fileSize;
	}

	public int getIsOff() {
		return this.isOff;
	}

	/**
	 * Returns the stored path if the file exists; otherwise it caches and returns
	 * filePath/fileName.
	 */
	public String getLocalBigUrl() {
		if (localUrl != null && new File(localUrl).exists()) {

			return localUrl;

		}

		this.localUrl = PathUtil.getInstance().getFilePath() + File.separator
				+ this.fileName;
		return localUrl;
	}

	/**
	 * Get file local path string
	 * 
	 * @return file local path string
	 */
	public String getLocalUrl() {

		if (localUrl != null && new File(localUrl).exists()) {

			return localUrl;

		}

		// Only a null or empty path is rebuilt; a non-empty path to a missing file is returned
		// unchanged.
		if (this.localUrl == null || "".equals(this.localUrl)) {
			if (this.thumbName == null || "".equals(this.thumbName)) {
				return null;
			}
			this.localUrl = PathUtil.getInstance().getFilePath()
					+ File.separator
					+ this.thumbName;
		}
		if (this.localUrl != null) {
			return this.localUrl;
		}
		return null;
	}

	/**
	 * Get remote path of image url
	 * 
	 * @return remote path string
	 */
	public String getRemoteUrl() {
		return this.remoteUrl;
	}

	/**
	 * Always filePath/thumbName, independent of localUrl.
	 */
	public String getSaveUrl() {

		String path = PathUtil.getInstance().getFilePath() + File.separator
				+ thumbName;
		return path;
	}

	public String getThumbName() {
		return thumbName;
	}

	public String getTimestampUrl() {
		// Replaces the extension with ".flh", so "u1_7.pdf" becomes "u1_7.flh"; a name without a
		// dot just gets ".flh" appended.
		int dot = thumbName.lastIndexOf(".");
		return (dot < 0 ? thumbName : thumbName.substring(0, dot)) + ".flh";
	}

	/**
	 * Returns the raw field without resolution, so it can be null.
	 */
	public String getTransUrl() {

		return localUrl;
	}

	public void setDownloadCallback(msgCallBack downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	public void setIsOff(int isOff) {
		this.isOff = isOff;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

}
