/*
 * Plain data holder for one existing contact: type, id, name, phone, head picture link, password,
 * sex, signature, location and birthday, all kept as strings. Getters and setters only store and
 * return the fields, with no checks or conversion.
 */
package com.valvira.panqq.main.bean;

public class ContactUser {
	private String type;//类型

	private String id;//已有联系人id号

	private String userName;//已有联系人用户名称

	private String telephone;//已有联系人联系电话

	private String headUrl;//已有联系人头像链接

	/**
	 * Kept exactly as set, in a plain field, with no hashing or encoding.
	 */
	private String password;//已有联系人密码

	private String sex;//已有联系人性别

	private String signature;//已有联系人个性签名
	
	private String location;//已有联系人位置信息

	private String birthday;//已有联系人生日

	/**
	 * Every field starts as null, so callers must set each value they later read or else handle
	 * null.
	 */
	public ContactUser(){
		super();
	}

	public String getBirthday() {
		return birthday;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getPassword() {
		return password;
	}

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
