package com.valvira.panqq.chat.entity;

import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.PathUtil;

import java.io.File;

/**
 * chat message body
 * 
 */

public class VideoMessageBody {
	private String remoteUrl;
	private int secret;
	private String thumbName;
	private int timeLength;
	private long videoFileLength;
	private int picFileLength;
	private msgCallBack downloadCallback;
	private String localUrl;
	private String fileName;

	/**
	 * create an instance of video message with local url of a video file
	 * 
	 * @param thumbName
	 *            local thumbnail file path
	 * @param timeLength
	 *            video time length
	 * @param videofileLength
	 *            file length of video
	 */
	public VideoMessageBody(File file, String thumbName, int timeLength,
			long videofileLength) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
		this.thumbName = thumbName;
		this.timeLength = timeLength;
		this.videoFileLength = videofileLength;
		// The thumbnail length is fixed at 102400 for local videos, not measured.
		this.picFileLength = 100*1024;
		// Keeps the part after the last "/" and removes every "tv", even one inside the name. For
		// example "/v/tv123.jpg" → "123.jpg". getLocalThumb puts the "tv" prefix back.
		this.thumbName = thumbName.substring(
				thumbName.lastIndexOf("/") + 1, thumbName.length()).replace(
				"tv", "");

	}

	/**
	 * create an instance of video message with remote url
	 * 
	 * @param remoteurl
	 *            video remote url
	 * @param thumbName
	 *            thumbnail remote url
	 * @param timeLength
	 *            vidio time length
	 * @param videoFileLength
	 *            file length of video
	 */
	public VideoMessageBody(String thumbName, int picFileLength,
			String remoteUrl, long videoFileLength, int timeLength) {
		this.timeLength = timeLength;
		this.videoFileLength = videoFileLength;
		this.picFileLength = picFileLength;

		this.thumbName = thumbName;
		this.remoteUrl = remoteUrl;
	}

	public VideoMessageBody(String thumbName, int picFileLength,
			String remoteUrl, long videoFileLength, int timeLength,
			int isFileTransfer) {
		this.timeLength = timeLength;
		this.videoFileLength = videoFileLength;
		this.picFileLength = picFileLength;

		this.thumbName = thumbName;
		this.remoteUrl = remoteUrl;
		// A positive flag means remoteUrl is already a local path.
		if (isFileTransfer > 0) {
			this.localUrl = remoteUrl;
		} else {
			this.localUrl = getLocalUrl();
		}
	}

	public msgCallBack getDownloadCallback() {
		return downloadCallback;
	}

	public String getLocalThumb() {

		String path = PathUtil.getInstance().getVideoPath() + File.separator
				+ "tv" + thumbName;
		return path;

	}

	/**
	 * Get local path of local video, noted here if the local path has not been
	 * found, will compose the video path with video remote url
	 * 
	 * @return the local path
	 */
	public String getLocalUrl() {
		// Only a null or empty path is rebuilt; a set path is returned without checking the file
		// exists. A remoteUrl ending in "/" gives null.
		if (localUrl == null || "".equals(localUrl)) {

			String rrr = remoteUrl;
			fileName = rrr.substring(rrr.lastIndexOf("/") + 1, rrr.length());
			if (fileName == null || "".equals(fileName)) {
				return null;
			}
			// local path is built from the thumbnail name and the remote file extension
			String ddd = PathUtil.getInstance().getVideoPath();
			// Both names need a "." or substring throws. Example: thumb "123.jpg", remote
			// ".../x.mp4" → video directory + "/123.mp4".
			String thumb = thumbName.substring(0, thumbName.lastIndexOf("."));
			String end = remoteUrl.substring(remoteUrl.lastIndexOf("."),
					remoteUrl.length());
			localUrl = ddd + File.separator + thumb + end;
		}
		return localUrl;
	}

	/**
	 * Get file length of the thumbnail picture
	 * 
	 * @return file length of the thumbnail picture
	 */
	public int getPicFileLength() {
		return picFileLength;
	}

	/**
	 * Get video remote url
	 * 
	 * @return video remote url
	 */
	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return "" + secret;
	}

	/**
	 * Get thumbnail name
	 * 
	 * @return thumbnail name
	 */
	public String getThumbName() {
		return thumbName;
	}

	/**
	 * Get video time length
	 * 
	 * @return video time length
	 */
	public int getTimeLength() {
		return timeLength;
	}

	public String getTimestampThumb() {
		// "123.jpg" → "123.td"; a thumbName without "." throws.
		return (thumbName.substring(0, thumbName.lastIndexOf(".")) + ".td");
	}

	public String getTimestampUrl() {
		// The result depends only on thumbName, e.g. "123.jpg" → "123.dfg". The getLocalUrl call
		// may fill localUrl as a side effect.
		String localUrl = thumbName.substring(0, thumbName.lastIndexOf("."));
		String abc = getLocalUrl();
		abc = abc.substring(abc.lastIndexOf("."), abc.length());
		return localUrl + ".dfg";
	}

	/**
	 * Get file length of video file
	 * 
	 * @return file length of video file
	 */
	public long getVideoFileLength() {
		return videoFileLength;
	}

	public void setDownloadCallback(msgCallBack downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	public void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}
}
