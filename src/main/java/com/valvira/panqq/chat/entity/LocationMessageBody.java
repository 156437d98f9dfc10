package com.valvira.panqq.chat.entity;

// 位置消息体（消息类型3）：地址与经纬度
public class LocationMessageBody {
	private String address;
	private double latitude;
	private double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
