/*
 * Holds the data for an image in a chat message: its local and remote paths, the original byte
 * size, the byte length of the copy that is sent, and a timestamp taken from the conversation.
 * Built from a local file, it counts the file's bytes. Files over 100 KiB get a scaled thumbnail
 * named "th" + timestamp + ".jpg" in the image directory. Smaller files keep their own name if
 * they already sit in that directory, and are otherwise copied there as timestamp plus extension.
 * The other constructors rebuild a received image. getLocalUrl and getThumbnailUrl derive paths in
 * the image directory when the stored file is absent.
 */
package com.valvira.panqq.chat.entity;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.utils.HeadUtils;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageMessageBody {
	private String localUrl;
	private String remoteUrl;
	private long size;
	/**
	 * Byte length of the thumbnail or copy; when it equals size the image counts as sent in
	 * original form.
	 */
	private int length;
	private String timestamp;

	private String thumbnailName;
	private msgCallBack downloadCallback;

	public ImageMessageBody() {
	}

	/**
	 * save image message
	 * 
	 * @param file
	 *            local image file
	 * @param session
	 *            conversation providing the timestamp
	 */
	public ImageMessageBody(File file, EMConversation session) {
		String fileStr = file.getName();
		// Both paths start as the absolute local path of the picked file.
		localUrl = remoteUrl = file.getAbsolutePath();
		// original image size
		long len = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buf = new byte[1024];

			int bufLen;

			// Counts bytes by reading the whole file in 1 KiB chunks; if opening or reading
			// throws, the count reached so far is kept.
			while ((bufLen = fis.read(buf)) != -1) {
				len += bufLen;
			}
			fis.close();
		} catch (Exception e) {

		}
		size = len;
		// The path must contain "/" and "."; e.g. "/pics/cat.png" gives directory "/pics" and
		// extension ".png".
		String ddd = localUrl.substring(0, localUrl.lastIndexOf("/"));
		String end = localUrl.substring(localUrl.lastIndexOf("."),
				localUrl.length());
		timestamp = session.getUserTimeStamp();

		if (ddd.equals(PathUtil.getInstance().getImagePath())) {
			// 100 * 1024 = 102400 bytes; a 150000-byte file takes the thumbnail branch.
			if (size > 100 * 1024) {
				String thumbName = timestamp + ".jpg";
				String tempath = PathUtil.getInstance().getImagePath() + "/th"
						+ thumbName;
				HeadUtils.decodeScaleImage(localUrl, tempath, 240, 320);
				thumbnailName = "th" + thumbName;
				// 30 * 1024 = 30720 stays as the length only if reading the thumbnail's size
				// throws.
				length = 30*1024;
				try {
					length = (int) availableSize(new File(tempath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The file is already in the image directory, so it is used as is and its length
				// equals size.
				thumbnailName = fileStr;
				length = (int) size;
			}
		} else {
			if (size > 100 * 1024) {
				String thumbName = timestamp + ".jpg";
				String tempath = PathUtil.getInstance().getImagePath() + "/th"
						+ thumbName;
				HeadUtils.decodeScaleImage(localUrl, tempath, 240, 320);
				thumbnailName = "th" + thumbName;
				length = 30*1024;
				try {
					length = (int) availableSize(new File(tempath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// E.g. timestamp "42" and extension ".png" copy the file to imagePath/42.png.
				String endd = timestamp + end;
				String p = PathUtil.getInstance().getImagePath() + "/" + endd;
				FileUtils.copyFile(localUrl, p);
				thumbnailName = endd;
				length = (int) size;
			}

		}
	}

	/**
	 * Returns FileInputStream.available() for an existing file and 0 when the file does not exist.
	 */
	private static long availableSize(File file) throws IOException {
		FileInputStream fis = null;
		long size = 0L;
		if (file.exists()) {
			fis = new FileInputStream(file);
			size = fis.available();
		}
		return size;
	}

	/**
	 * Create an image message body from remote
	 * 
	 * @param remoteUrl
	 *            image remote url
	 * @param length
	 *            image length
	 * @param size
	 *            image size
	 */
	public ImageMessageBody(String timestamp, String remoteUrl,
			String thumbName, long size, int length) {
		this.timestamp = timestamp;
		this.remoteUrl = remoteUrl;
		this.size = size;
		this.length = length;

		this.thumbnailName = thumbName;

		// localUrl is still null here, so getLocalUrl builds imagePath/timestamp plus the remote
		// extension.
		this.localUrl = getLocalUrl();
	}

	public ImageMessageBody(String timestamp, String remoteUrl,
			String thumbName, long size, int length, int isSendOriginalImage) {
		this.timestamp = timestamp;
		this.remoteUrl = remoteUrl;
		this.size = size;
		this.length = length;

		this.thumbnailName = thumbName;

		// A positive flag uses the remote path directly as the local path.
		if (isSendOriginalImage > 0) {
			this.localUrl = remoteUrl;
		} else {
			this.localUrl = getLocalUrl();
		}
	}

	public msgCallBack getDownloadCallback() {
		return downloadCallback;
	}

	public String getLocalThumb() {

		String path = PathUtil.getInstance().getImagePath() + File.separator
				+ thumbnailName;
		return path;

	}

	public String getLocalUrl() {
		// The stored path is returned only if that file exists; otherwise a path is rebuilt and
		// cached, e.g. timestamp "42" and remote "x/y.png" give imagePath/42.png.
		if (localUrl != null && new File(localUrl).exists()) {

			return localUrl;
		}

		String path = PathUtil.getInstance().getImagePath();
		String time = timestamp;
		String endd = remoteUrl.substring(remoteUrl.lastIndexOf("."),
				remoteUrl.length());
		localUrl = path + File.separator + time + endd;
		return localUrl;

	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public boolean getSendOriginalImage() {
		return length == size ? true : false;
	}

	public long getSize() {
		return size;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	/**
	 * Prefers imagePath/thumbnailName when that file exists. Otherwise it builds the name from the
	 * timestamp and thumbnailName's extension, adding the "th" prefix unless length equals size.
	 * E.g. timestamp "42", thumbnail "th42.jpg", length 30720 and size 200000 give
	 * imagePath/th42.jpg.
	 */
	public String getThumbnailUrl() {
		String path = PathUtil.getInstance().getImagePath() + File.separator
				+ thumbnailName;

		String endd = thumbnailName.substring(
				thumbnailName.lastIndexOf("."), thumbnailName.length());
		String tttn = "th"+timestamp;
		tttn = length == size ? timestamp :tttn;
		
		String p = PathUtil.getInstance().getImagePath() + File.separator
				+ tttn + endd;
		if (path != null && new File(path).exists()) {
			return path;
		}
		return p;
	}

	public String getThumbnailUrl1() {
		return thumbnailName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getTimestampThumb() {
		return timestamp + ".th";
	}

	public String getTimestampUrl() {
		return timestamp + ".big";
	}

	public String getTransUrl12() {

		return thumbnailName;
	}

	public int getlength() {
		return length;
	}

	public void setDownloadCallback(msgCallBack downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	public void setFilePath(String filePath) {
		this.localUrl = filePath;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public void setSendOriginalImage(boolean sendOriginalImage) {
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setThumbnailName(String thumbnailImagePath1) {
		this.thumbnailName = thumbnailImagePath1;
	}
}
