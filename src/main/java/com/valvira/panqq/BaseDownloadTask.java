package com.valvira.panqq;

import android.os.AsyncTask;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.callback.msgCallBack;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/** Shared part of the downloads of a message's file: runs the subclass's transferFile() in the background, then closes its socket; receives the file after the reply head. */
public abstract class BaseDownloadTask {
	protected Socket socket = null;
	protected EMMessage message;
	protected msgCallBack callback;

	protected BaseDownloadTask(EMMessage msg) {
		message = msg;
	}

	public void execute() {
		new FetchTask().execute();
	}

	class FetchTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = transferFile();
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	/** Asks for the file and receives it; returns "RECV_MSG_OK" or an error name. */
	protected abstract String transferFile();

	/** The file length at bytes 2..5 of the reply head (low byte first). */
	static long fileSize(byte[] head) {
		long filesize = 0;
		for (int i = 2; i < 6; i++)
			filesize += (long) (head[i] & 0xFF) << ((i - 2) * 8);
		return filesize;
	}

	/** Writes what follows until the sender closes to localPath, keeping message.progress (told to the callback when reportProgress), then reports the end. */
	protected String receiveFile(InputStream in, String localPath, long filesize, boolean reportProgress) {
		byte[] inByte = new byte[4096];
		long total = 0;
		int count = 0;
		int length;
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(localPath));
			while ((length = in.read(inByte)) != -1) {
				out.write(inByte, 0, length);
				total += length;
				if (++count % 10 == 0 && filesize > 0) {
					message.progress = (int) (total * 100 / filesize);
					if (reportProgress && callback != null)
						callback.onProgress(message.progress, "已经接收--");
				}
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			message.status = EMMessage.Status.FAIL;
			fail("");
			return "RECV_MSG_ERROR";
		}
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null)
			callback.onSuccess(1, "");
		return "RECV_MSG_OK";
	}

	protected void fail(String text) {
		if (callback != null)
			callback.onFailure(0, text);
	}
}
