package com.valvira.panqq;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * One selector and selector thread are shared by every connection: only the first registration
 * opens them, and later channels register on the same selector.
 */
public class Connection {
	private static Selector selector;
	private SocketChannel channel;
	private int connectionId;
	private static SelectorThread selectorThread;
	public static List<Connection> connections = new ArrayList<Connection>();

	/**
	 * The result of connect() is not checked, so the connection is returned even when registration
	 * failed.
	 */
	public static Connection create(int connectionId,SocketChannel socketClient) {
		Connection connection = new Connection();
		connection.channel = socketClient;
		connection.connectionId=connectionId;
		connection.connect();
		return connection;
	}

	/**
	 * 注册通道
	 */
	private int registerChannel() throws IOException {
		channel.configureBlocking(false);
		if (selectorThread == null) {
			selector = Selector.open();
			selectorThread = new SelectorThread(selector);
		}

	    if(selectorThread !=null)
	    {
	        //为此通道注册读取事件
	    	channel.register(selector, SelectionKey.OP_READ);
	        return 1;
	    }
	    return 0;
	}

	public int close()
	{
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Returns 1 once the channel is registered for reads, or -1 if switching to non-blocking mode
	 * or registering threw.
	 */
	public int connect()
	{
		try {
			return registerChannel();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Loops until every byte is written or a write throws. A write exception is printed and ends
	 * the loop without reaching the caller.
	 */
	public void send(byte[] data) throws ClosedChannelException
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		while(buffer.hasRemaining())
		{
			int byteWritten = 0;
			try {
				byteWritten = channel.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			// Zero bytes written with data left means the socket send buffer is full, so a
			// temporary selector blocks until the channel becomes writable, then the write is
			// retried.
			if (byteWritten == 0 && buffer.remaining() > 0) {
                final SocketChannel socketChannel = channel;
                socketChannel.register(selector, SelectionKey.OP_READ);
                try {
                    Selector writeSelector = Selector.open();
                    try {
                        socketChannel.register(writeSelector, SelectionKey.OP_WRITE);
                        writeSelector.select();
                    } finally {
                        writeSelector.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                continue;
            }
			 
			SocketChannel socketChannel = channel;
		    socketChannel.register(selector, SelectionKey.OP_WRITE);
				
		}
		
	}
}
