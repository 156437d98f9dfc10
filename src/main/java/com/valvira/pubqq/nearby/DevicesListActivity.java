package com.valvira.pubqq.nearby;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import java.util.List;

/**
 * 蓝牙设备：已配对的和搜索到的设备，点一个未配对的设备去配对，标题栏右键重新搜索
 */
public class DevicesListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_PERMISSION = 1;
	private static final int REQUEST_CODE_ENABLE = 2;

	private ImageView img_back;
	private ImageView img_right;
	private TextView txt_title;
	private TextView tv_state;
	private ListView lv_list;

	private BluetoothAdapter bluetoothAdapter;
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private DeviceAdapter adapter;
	private boolean isRegistered = false;
	private boolean isSearching = false;

	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && !devices.contains(device)) {
					devices.add(device);
					adapter.notifyDataSetChanged();
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				adapter.notifyDataSetChanged();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				tv_state.setText("搜索完毕，共" + devices.size() + "个设备");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wifi_activity_devicelist);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.bluetooth_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setImageResource(android.R.drawable.ic_popup_sync);
		tv_state = (TextView) findViewById(R.id.tv_state);
		lv_list = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void initView() {
		adapter = new DeviceAdapter();
		lv_list.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			tv_state.setText("本机没有蓝牙");
			return;
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(deviceReceiver, filter);
		isRegistered = true;
		checkAndSearch();
	}

	/**
	 * 没有蓝牙权限先申请，有了再搜索
	 */
	private void checkAndSearch() {
		String[] permissions = Build.VERSION.SDK_INT >= 31
				? new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }
				: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
		if (Build.VERSION.SDK_INT >= 23) {
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(permissions, REQUEST_CODE_PERMISSION);
					return;
				}
			}
		}
		startSearch();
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
		if (requestCode != REQUEST_CODE_PERMISSION)
			return;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				tv_state.setText("没有蓝牙权限，不能搜索设备");
				return;
			}
		}
		startSearch();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_ENABLE)
			return;
		if (resultCode == RESULT_OK)
			startSearch();
		else
			tv_state.setText("蓝牙没有打开");
	}

	/**
	 * 先列出已配对的设备，再搜索附近的设备
	 */
	private void startSearch() {
		if (!bluetoothAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE);
			return;
		}
		devices.clear();
		devices.addAll(bluetoothAdapter.getBondedDevices());
		adapter.notifyDataSetChanged();
		if (bluetoothAdapter.isDiscovering())
			bluetoothAdapter.cancelDiscovery();
		bluetoothAdapter.startDiscovery();
		isSearching = true;
		tv_state.setText("正在搜索蓝牙设备...");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BluetoothDevice device = devices.get(position);
		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			bluetoothAdapter.cancelDiscovery();
			device.createBond();
		} else {
			Utils.showShortToast(this, "已经配对");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back)
			Utils.finish(this);
		else if (id == R.id.img_right && bluetoothAdapter != null)
			checkAndSearch();
	}

	@Override
	protected void onDestroy() {
		if (isSearching)
			bluetoothAdapter.cancelDiscovery();
		if (isRegistered)
			unregisterReceiver(deviceReceiver);
		super.onDestroy();
	}

	private class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {

		DeviceAdapter() {
			super(DevicesListActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, devices);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			BluetoothDevice device = getItem(position);
			String name = device.getName();
			((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(name) ? device.getAddress() : name);
			String state;
			if (device.getBondState() == BluetoothDevice.BOND_BONDED)
				state = "已配对";
			else if (device.getBondState() == BluetoothDevice.BOND_BONDING)
				state = "正在配对";
			else
				state = "未配对";
			((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress() + "  " + state);
			return view;
		}
	}
}
