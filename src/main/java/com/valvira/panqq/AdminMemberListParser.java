package com.valvira.panqq;

import com.valvira.panqq.list.bean.UserAdminNode;

import java.util.ArrayList;
import java.util.List;

public class AdminMemberListParser {
  private int userId;
  private String username = "127.0.0.1";
  private String sex;
  private int age;
  private String ipAddress = "127.0.0.1"; 
  private int imageId;
  private int status; 
  private int power; 
  private int diamond;
  private int market;
  private int report;
  
  public List<UserAdminNode> users;
  
  public List<UserAdminNode> getUsers() {
    return users;
  }
 
  public AdminMemberListParser(byte[] recvBuffer) { // 解析服务器端收发回来的数据列表
    int length = recvBuffer.length;
 
    this.users = new ArrayList();
    ByteDecoder byteDecoder = new ByteDecoder();
    byte[] intBytes = new byte[4];
    byte[] shortBytes = new byte[2];
    byte[] stringBytes = new byte[24];
    
    // 16 字节包头
    for (int m = 0;; m++) {
      if (m >= 2)
        break;
      shortBytes[m] = recvBuffer[m];
    }
    byteDecoder.readShort(shortBytes);
    for (int k = 0;; k++) {
      if (k >= 2)
        break;
      shortBytes[k] = recvBuffer[k + 2];
    }
    byteDecoder.readShort(shortBytes);
    for (int j = 0;; j++) {
      if (j >= 4)
        break;
      intBytes[j] = recvBuffer[j + 4];
    }
    byteDecoder.readInt(intBytes);
    for (int n = 0;; n++) {
      if (n >= 4)
        break;
      intBytes[n] = recvBuffer[n + 8];
    }
    byteDecoder.readInt(intBytes);
    for (int n = 0;; n++) {
      if (n >= 4)
        break;
      intBytes[n] = recvBuffer[n + 12];
    }
    byteDecoder.readInt(intBytes);
     
    // 每条用户记录 76 字节
    int count = length / 76;  
    for (int index = 0;; index++) {
      if (index >= count)
        break;
 
      int offset = index * 76;
      for (int idIdx = 0;; idIdx++) {
        if (idIdx >= 4)
          break;
        intBytes[idIdx] = recvBuffer[(idIdx + 16 + offset)];
      }
      this.userId = byteDecoder.readInt(intBytes);
      int nameIdx = 0;
      for (;;) {
        if (nameIdx >= 24)
          break; 
        stringBytes[nameIdx] = recvBuffer[(nameIdx + 4 + 16 + offset)];
        nameIdx++;
      }
       
      // ******************** 图 字符串 特别 注意 补零问题
      username = byteDecoder.readString(stringBytes, 24);
      int sexIdx = 0;
      for (;;) {
        if (sexIdx >= 2)
          break;
          
        shortBytes[sexIdx] = recvBuffer[(sexIdx + 28 + 16 + offset)];
        sexIdx++;
      }
      sex = byteDecoder.readString(shortBytes, 2);
      int ageIdx = 0;
      for (;;) {
        if (ageIdx >= 2)
          break;
        shortBytes[ageIdx] = recvBuffer[(ageIdx + 30 + 16 + offset)];
        ageIdx++;
      }
      age = byteDecoder.readShort(shortBytes);
      int ipIdx = 0;
      for (;;) {
        if (ipIdx >= 16)
          break;
        stringBytes[ipIdx] = recvBuffer[(ipIdx + 32 + 16 + offset)];
        ipIdx++;
      }
      this.ipAddress = byteDecoder.readString(stringBytes, 16);
      int imageIdx = 0;
      for (;;) {
        if (imageIdx >= 2)
          break;
        shortBytes[imageIdx] = recvBuffer[(imageIdx + 48 + 16 + offset)];
        imageIdx++;
      }
      this.imageId = byteDecoder.readShort(shortBytes);
      int statusIdx = 0;
      for (;;) {
        if (statusIdx >= 4)
          break;
        intBytes[statusIdx] = recvBuffer[(statusIdx + 52 + 16 + offset)];
        statusIdx++;
      }
      this.status = byteDecoder.readInt(intBytes);
      int powerIdx = 0;
      for (;;) {
        if (powerIdx >= 4)
          break;
        intBytes[powerIdx] = recvBuffer[(powerIdx + 56 + 16 + offset)];
        powerIdx++;
      }
      this.power = byteDecoder.readInt(intBytes);
      int diamondIdx = 0;
      for (;;) {
        if (diamondIdx >= 4)
          break;
        intBytes[diamondIdx] = recvBuffer[(diamondIdx + 60 + 16 + offset)];
        diamondIdx++;
      }
      this.diamond = byteDecoder.readInt(intBytes);
      int marketIdx = 0;
      for (;;) {
        if (marketIdx >= 4)
          break;
        intBytes[marketIdx] = recvBuffer[(marketIdx + 64 + 16 + offset)];
        marketIdx++;
      }
      this.market = byteDecoder.readInt(intBytes);
      int reportIdx = 0;
      for (;;) {
        if (reportIdx >= 4)
          break;
        intBytes[reportIdx] = recvBuffer[(reportIdx + 68 + 16 + offset)];
        reportIdx++;
      }
      this.report = byteDecoder.readInt(intBytes);
      if ((this.imageId < 0) || (this.imageId > 120)) {
        if (this.imageId < 0)
          this.imageId = (-this.imageId);
        this.imageId %= 80;
      }
      
      if ((this.userId >= 10000) && (this.userId <= 100000)) {
        UserAdminNode userNode = new UserAdminNode();
        
        if (this.userId > 10000)
          userNode.userId = this.userId;
        else
          userNode.userId = 10000;
        
        userNode.age = age;
        userNode.sex = sex;
        userNode.username = username;
        userNode.address = 0;
        userNode.straddress = ipAddress;
        userNode.imageid = imageId;
        userNode.status = status;
        userNode.power = power;
        userNode.diamond = diamond;
        userNode.market = market;
        userNode.report = report;
        
        this.users.add(userNode);
      }
    }
  }

}
