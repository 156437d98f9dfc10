package com.valvira.pubqq.chat;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.pubqq.R;

/**
 * 代替百度地图页面（百度地图 SDK 不在工程里）：以文字显示给定的位置；选位置时取设备最后已知的位置返回经纬度和地址
 */
public class BaiduMapActivity extends BaseActivity implements OnClickListener {

	private TextView txt_title;
	private TextView txt_location;
	private Button btn_send;

	private double latitude;
	private double longitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);

		initView();
		initData();
		setListener();
	}

	protected void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_location = (TextView) findViewById(R.id.tv_location);
		btn_send = (Button) findViewById(R.id.btn_location_send);
	}

	protected void initData() {
		latitude = getIntent().getDoubleExtra("latitude", 0);
		if (latitude == 0) {
			// 没有给出位置：选择自己的位置发送
			txt_title.setText("发送位置");
			btn_send.setVisibility(View.VISIBLE);
			Location location = getLastKnownLocation();
			if (location == null) {
				txt_location.setText(R.string.unable_to_get_loaction);
				return;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			address = "纬度 " + latitude + "，经度 " + longitude;
			txt_location.setText(address);
		} else {
			// 显示消息里的位置
			txt_title.setText("位置");
			longitude = getIntent().getDoubleExtra("longitude", 0);
			address = getIntent().getStringExtra("address");
			txt_location.setText(address + "\n纬度 " + latitude + "，经度 " + longitude);
		}
	}

	/**
	 * 各定位来源中最新的最后已知位置，没有或没有定位权限时为 null
	 */
	private Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return best;
	}

	protected void setListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_location_send:
			Intent intent = getIntent();
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
