/*
 * Serializable contact entry with a name, description, address, birthday, email, group name, phone
 * number and an icon as raw bytes, all private and reached through getters and setters. Every
 * field is a String or a byte array, so the whole record serializes with standard Java
 * serialization.
 */
package com.valvira.panqq.list.bean;

import java.io.Serializable;

public class MyContacts implements Serializable {


    public byte[] getContactIcon() {
        return contactIcon;
    }

    /**
     * Stores the caller's array itself without copying, so later changes to that array show
     * through getContactIcon.
     */
    public void setContactIcon(byte[] contactIcon) {
        this.contactIcon = contactIcon;
    }

    private byte[] contactIcon;

    private String name;
    private String description;

    private String address;
    /**
     * Kept as free text; nothing here parses it as a date.
     */
    private String birthday;
    private String email;
    private String groupName;
    private String telPhone;
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;

    }

}
