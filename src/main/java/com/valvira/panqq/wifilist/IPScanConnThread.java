package com.valvira.panqq.wifilist;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描本机所在 /24 网段（.1 到 .254）的主机，把应答的主机加入列表并回调
 */
public class IPScanConnThread implements Runnable {

	public interface OnDataListener {
		/** 列表第 pos 项是新发现的主机 */
		void onSelect(int pos);

		/** 扫描进度文字 */
		void onProcess(String message);
	}

	private static final int TIMEOUT = 1000;

	private final List<IPScanBean> ipList;
	private final Handler mainHandler;
	private OnDataListener listener;

	public IPScanConnThread(Context context, List<IPScanBean> ipList) {
		this.ipList = ipList;
		this.mainHandler = new Handler(context.getMainLooper());
	}

	public void setnetCallBack(OnDataListener listener) {
		this.listener = listener;
	}

	public void startIPScanThread() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		String hostIp = IPScanThread.getHostIP();
		if (hostIp == null) {
			listener.onProcess("没有连接网络，无法扫描");
			return;
		}
		String prefix = hostIp.substring(0, hostIp.lastIndexOf('.') + 1);
		listener.onProcess("正在扫描 " + prefix + "1-254");

		List<IPScanThread> workers = new ArrayList<IPScanThread>();
		for (int i = 1; i < 255; i++) {
			String ip = prefix + i;
			if (ip.equals(hostIp))
				continue;
			IPScanThread worker = new IPScanThread(ip, TIMEOUT);
			worker.start();
			workers.add(worker);
		}

		int found = 0;
		for (IPScanThread worker : workers) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				return;
			}
			if (worker.isReachable()) {
				addHost(new IPScanBean(worker.getIp(), worker.getHostName()));
				found++;
			}
		}
		listener.onProcess("扫描完成，发现 " + found + " 台主机");
	}

	/** 在主线程里改列表，列表也是界面适配器的数据 */
	private void addHost(final IPScanBean bean) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ipList.add(bean);
				listener.onSelect(ipList.size() - 1);
			}
		});
	}
}
