/*
 * Runs one background loop, started by the constructor, over an NIO Selector: each ready key is
 * taken once and passed to a handler that finishes a connection, hands reads to a new
 * NioConnection thread, or turns a writable channel back to read interest. An IOException cancels
 * only the key that raised it; one from select ends the thread.
 */
package com.valvira.panqq;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class SelectorThread implements Runnable {
	private Selector selector;


	public SelectorThread(Selector selector) {
		this.selector = selector;
		Thread th = new Thread(this); // 事件轮询线程
		th.start();

	}

	public void handleConnect(SelectionKey key) throws IOException {
		ByteBuffer.allocateDirect(1024);
		if (key.isValid() && key.isConnectable()) {
			SocketChannel client = (SocketChannel) key.channel();
			boolean f = client.finishConnect();
			if (!f) {
				key.cancel();
			}
		}
	}

	public void handleRead(SelectionKey key) {
		// 在第一次处理后就马上取消读事件的注册，防止重复处理，也就是避免重复通知
		key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
		//将消息交给Task进行操作
		new NioConnection(key, null).start();
	}

	public void handleWrite(SelectionKey key) throws ClosedChannelException {
		ByteBuffer.allocateDirect(1024);
		if (key.isValid() && key.isWritable()) {

			SocketChannel client = (SocketChannel) key.channel();
			// Registering a channel already registered with this selector updates its existing
			// key, so the key's interest becomes read only.
			client.register(selector, SelectionKey.OP_READ);
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				this.selector.select(); // 有注册的事件发生时会唤醒
			} catch (IOException e) {
				break;
			}

			Iterator<SelectionKey> it = this.selector.selectedKeys().iterator();// 返回所有已经通知的事件状态（即事件集合）
			while (it.hasNext()) {
				SelectionKey key = it.next();
				// The selector does not clear its selected set, so without this the next select
				// would report the key again.
				it.remove();
				try {
					if (key.isAcceptable()) { // 接受连接事件发生
						handleConnect(key);
					} else if (key.isReadable()) { // 读事件发生
						handleRead(key);
					} else if (key.isWritable()) {
						handleWrite(key);// 写
					}
				} catch (IOException e) {
					key.cancel();
				}
			}
		}

	}

}
