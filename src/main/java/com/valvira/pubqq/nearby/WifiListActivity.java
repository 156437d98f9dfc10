package com.valvira.pubqq.nearby;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 附近的 WLAN 热点：信号强的在前，标题栏右键重新扫描，点一个热点到系统 WLAN 设置去连接
 */
public class WifiListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_LOCATION = 1;

	private ImageView img_back;
	private ImageView img_right;
	private TextView txt_title;
	private TextView tv_state;
	private ListView lv_list;

	private WifiManager wifiManager;
	private List<ScanResult> results = new ArrayList<ScanResult>();
	private WifiAdapter adapter;
	private boolean isRegistered = false;

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showResults();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wifi_activity_wifilist);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.wifi_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setImageResource(android.R.drawable.ic_popup_sync);
		tv_state = (TextView) findViewById(R.id.tv_state);
		lv_list = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void initView() {
		adapter = new WifiAdapter();
		lv_list.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		isRegistered = true;
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_LOCATION);
			return;
		}
		startScan();
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		img_right.setOnClickListener(this);
		lv_list.setOnItemClickListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE_LOCATION)
			return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startScan();
		else
			tv_state.setText("没有位置权限，不能扫描热点");
	}

	private void startScan() {
		if (!wifiManager.isWifiEnabled()) {
			tv_state.setText("WLAN 没有打开");
			return;
		}
		tv_state.setText("正在扫描热点...");
		// 先显示上次的扫描结果
		showResults();
		wifiManager.startScan();
	}

	private void showResults() {
		List<ScanResult> scanResults = new ArrayList<ScanResult>(wifiManager.getScanResults());
		Collections.sort(scanResults, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult r1, ScanResult r2) {
				return r2.level - r1.level;
			}
		});
		results.clear();
		List<String> ssids = new ArrayList<String>();
		for (ScanResult result : scanResults) {
			// 同名热点只留信号最强的一个
			if (TextUtils.isEmpty(result.SSID) || ssids.contains(result.SSID))
				continue;
			ssids.add(result.SSID);
			results.add(result);
		}
		adapter.notifyDataSetChanged();
		tv_state.setText("发现" + results.size() + "个热点");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back)
			Utils.finish(this);
		else if (id == R.id.img_right)
			startScan();
	}

	@Override
	protected void onDestroy() {
		if (isRegistered)
			unregisterReceiver(scanReceiver);
		super.onDestroy();
	}

	private class WifiAdapter extends ArrayAdapter<ScanResult> {

		WifiAdapter() {
			super(WifiListActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, results);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ScanResult result = getItem(position);
			WifiInfo info = wifiManager.getConnectionInfo();
			boolean connected = info != null && result.BSSID != null && result.BSSID.equals(info.getBSSID());
			((TextView) view.findViewById(android.R.id.text1)).setText(result.SSID + (connected ? "（已连接）" : ""));
			String security = result.capabilities.contains("WPA") || result.capabilities.contains("WEP")
					? "加密" : "开放";
			((TextView) view.findViewById(android.R.id.text2)).setText("信号"
					+ WifiManager.calculateSignalLevel(result.level, 5) + "格  " + security);
			return view;
		}
	}
}
