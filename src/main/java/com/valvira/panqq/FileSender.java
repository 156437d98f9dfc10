package com.valvira.panqq;

import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.PathUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

// 响应文件下载请求，发送文件.
public class FileSender {
	private Socket socket = null;
	private InputStream input = null;
	private int state = 1;
	private msgCallBack callback = null;
	private byte[] buffer;
	private byte[] header;
	
	public FileSender(Socket clientSocket, InputStream clientInput, byte[] data) {
		socket = clientSocket;
		header = data;
		input = clientInput;
		state = 1;
	}

	public void serve() { 
		
		if (state == 1) {
			byte[] bytes = new byte[380 + 100];
			try {
				socket.setTcpNoDelay(true);
				int len = input.read(bytes); // 从数据流取数据
				
				// 把长度补齐到原来的32个字节，并且利用现存的方法构建协议
				buffer = new byte[512];
				for(int i = 0; i < 32; i ++) 
					buffer[i] = header[i];
				for(int i = 0; i < len; i ++)
					buffer[i + 32] = bytes[i];
				
			} catch (IOException e) {
				return;
			}
		}

		MessageRequest bean = new MessageRequest(buffer);
		bean.findMatchingMessage();
		
		
		String filePath = bean.strParam;
	    OutputStream outputStream;
	    byte[] endByte;
	    long lenbyte = 0x00;
		try {
			outputStream = socket.getOutputStream();
			endByte = new byte[8];
			endByte[0] = 100; 
			if ((filePath == null) || ("".equals(filePath))) {
				endByte[0] = 0; 
			}
			File file = new File(filePath);
			// a peer gets only a file under the app's folder
			if (!file.exists() || !file.getCanonicalPath().startsWith(
					new File(PathUtil.getInstance().getAppPath()).getCanonicalPath() + File.separator)) {
				endByte[0] = 0; 
			}

			try {
				if (endByte[0] == 100) {
					InputStream in = new FileInputStream(new File(filePath));
					byte[] temp = new byte[1024];
					// 记录读取的长度 必须是long类型
					while (true) {
						int read = in.read(temp);
						if (read == -1) {
							break; // 结束循环
						}
						long readLen = read;
						lenbyte += readLen;
					}  // 获取文件的长度
					in.close();
				}
			} catch (Exception e) {
				endByte[0] = 0; // 读取失败
			}
			if (endByte[0] == 100) {
				endByte[2] = ((byte)(int)(lenbyte & 0xFF));
				endByte[3] = ((byte)(int)(lenbyte >> 8 & 0xFF));
				endByte[4] = ((byte)(int)(lenbyte >> 16 & 0xFF));
				endByte[5] = ((byte)(int)(lenbyte >> 24 & 0xFF));
			}
			outputStream.write(endByte);
			if (endByte[0] != 100)
				return;
		} catch (IOException e) {
			return;
		}
	    

	    byte[] sendBuffer = new byte[4096];
		try {
			FileInputStream fis = new FileInputStream(new File(filePath));
			DataOutputStream dos = new DataOutputStream(outputStream);
			int length = fis.available(); // 文件长度.
			int start = 0, len = 0;
			long total = 0;
			while (-1 != (len = fis.read(sendBuffer))) {
				total += len;
				dos.write(sendBuffer, 0, len);
				start++;
				if(start % 10 == 0) { // 10 次提示一下
					// 告诉应用程序文件已经发送了多少. 
					if (callback != null)
						callback.onProgress((int)(total * 100 / length), "已经发送--");
				}
				dos.flush();
			}
			
			outputStream.close();
			dos.close();
			socket.close();

			if (callback != null) {
				callback.onSuccess(1 , "");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
