/*
 * Receives a file for one message over a socket already stored in a FileLink, writes it to the
 * save path in the message body, and reports progress and the outcome through a msgCallBack.
 * start() launches a single worker thread, and run() looks up the socket before handing off to
 * receiveFile(). receiveFile() first answers the peer with a 16-byte reply, then reads until the
 * peer ends the stream, and finally updates the message status and local URL. setCallback must be
 * called before start(), because every path through run() calls the callback.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class BigFileReceiver implements Runnable {
	private EMMessage message;
	private Thread thread;
	private Socket socket = null;
	private InputStream inputStream = null;
	private DataInputStream dataInput; // socket数据输入流
	private boolean running;

	private msgCallBack callback;

	private long fileSize;
	private String savePath;

	public BigFileReceiver(EMMessage message, int requestCodeToPut,
			int resultCodeToPut) {

		this.message = message;
	}

	/**
	 * Looks up the FileLink keyed by the sender, the receiver, the constant 2 and the message
	 * time, and returns its socket. Returns null when there is no link or the link has no socket.
	 */
	protected Socket getSocket() {
		FileLink fl = FileLink.findFileLink(message.getSendId(),
				message.getRecvId(), 2, message.getMsgTime());
		if (fl == null)
			return null;
		if (fl.socket != null) {
			return fl.socket;
		}
		return null;
	}

	/**
	 * Returns 1 only after the whole stream is written and onSuccess has fired. Returns 0 in three
	 * cases: a message type other than 7 (with no callback), an empty save path, or an IO error
	 * (status FAIL and onFailure).
	 */
	protected int receiveFile() {
		savePath = "1234567";
		int type = message.getMsgType();
		if(type != 7)
			return 0;
		
		if(type == 7)
		{
			NormalFileMessageBody body = (NormalFileMessageBody) this.message.getBody();
			savePath =  body.getSaveUrl();
			fileSize = body.getFileSize();
		}
		callback.onProgress(0, savePath);

		try {
			// The 16-byte reply is written even when there is no save path, so the peer gets an
			// answer either way. Only its first byte carries meaning: 100 when a path exists, 0
			// when it does not.
			OutputStream outstream = socket.getOutputStream();
			// 首字节：有保存路径为100，否则为0
			byte[] buf = new byte[16];
			buf[0] = 100;
			if (savePath == null || "".equals(savePath)) {
				buf[0] = 0;
			}
			outstream.write(buf);
			
		} catch (IOException e) {
			this.message.status = EMMessage.Status.FAIL;
			callback.onFailure(0, "不能有效连接对方");
			return 0;
		}
			if(savePath == null || "".equals(savePath))
				return 0;
		
			byte[] buf = new byte[1024 * 4];
			try {
				inputStream = socket.getInputStream();
				dataInput = new DataInputStream(inputStream);
				FileOutputStream fileOutputStream = new FileOutputStream(
						new File(savePath));
				BufferedOutputStream bufferedOut = new BufferedOutputStream(
						fileOutputStream);
				long accptedBytes = 0; // 已接收字节计数器
				long startTime = System.currentTimeMillis(); // 开始时间
				int len = -1;
				int cont = 0;
				// read returns -1 only when the peer closes its side, so the file is complete only
				// if the sender closes the connection after the last byte.
				while (-1 != (len = dataInput.read(buf))) {
					bufferedOut.write(buf, 0, len); // 保存文件
					accptedBytes = accptedBytes + len;
					cont++;
					// Progress is reported on every tenth read. The count is multiplied before
					// dividing, in long arithmetic. Example: 10 full 4 KB reads of a 100000-byte
					// file give 40960*100/100000 = 40.
					if(cont % 10 == 0)
					{
						int pro = (int) (accptedBytes*100/fileSize); 
						this.message.progress = pro;
						callback.onProgress(pro,"已经接收--");
					}
				}
				bufferedOut.flush();
				socket.shutdownInput(); // 关闭socket输入流
				inputStream.close();
				dataInput.close();
				bufferedOut.close();
				fileOutputStream.close();
				
				this.message.status = EMMessage.Status.CREATE;
				if ((type==7)) 
				{
					this.message.status = EMMessage.Status.SUCCESS;
					NormalFileMessageBody body = (NormalFileMessageBody) this.message.getBody();
					// Points the body's local URL at the received file, so the message refers to
					// what was saved.
					body.setLocalUrl(savePath);
				}
				callback.onSuccess(0, "接收成功！");
			} catch (IOException e) {
				this.message.status = EMMessage.Status.FAIL;
				e.printStackTrace();
				callback.onFailure(0, "接收失败");
				return 0;
			}

		return 1;
	}

	public void setCallback(msgCallBack callBack) {
		callback = callBack;
	}

	public void start() {

		// Only the first call creates a thread, so calling start() again never runs a second
		// receive.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		running = true;
		return;
	}

	@Override
	public void run() {
		// The socket lookup happens on the worker thread, not in start().
		socket = getSocket();
		if (socket == null) {
			message.status = EMMessage.Status.FAIL;
			callback.onFailure(0, "socket已经过时！");
			return;
		}
		receiveFile();
		return;
	}

}
