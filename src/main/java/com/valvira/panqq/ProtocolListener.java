/*
 * Contract for a protocol endpoint: writing data, managing channel callbacks, handling events,
 * closing and flushing.
 */
package com.valvira.panqq;

/**
 * @desc : 接口形式定义协议相关方法
 */
public interface ProtocolListener {
	public void write(char[] v, int mtu, int size);
	public void addEntry(ChannelCallback entry);
	public void removeEntry(ChannelCallback entry);
	public void handleEvent(ProtocolConstants event);
	public void close();
	public void flush();
	

}
