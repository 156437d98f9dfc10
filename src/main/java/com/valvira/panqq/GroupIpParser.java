/*
 * Decodes a group member list packet into ContactRecord objects. A 16-byte header is read first,
 * and then fixed 80-byte records follow one after another. Each record's fields are read into
 * instance fields. Those fields are copied into a new ContactRecord, which is appended to the list
 * that getMembers returns. The instance fields therefore hold only the values of the last record
 * parsed.
 */
package com.valvira.panqq;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupIpParser
{
  /**
   * The fields below serve as scratch storage, overwritten once per record; only the members list
   * keeps data from every record.
   */
  private int headerType;
  private int version;
  private int sequence;
  private int sessionId;
  private List<ContactRecord> members;
  private int userId;
  private String userName;
  private int status;
  private long ipAddress;
  private long localIp;
  private long lastActive;
  private int level;
  private int state;
  private int groupId;
  private int roleFlag;
  private long pingTime;
  private int seqNo;
  private int extraCount;
  private int rank;
  private int typeCode;
  private int reserved82;
  private int reserved84;
  private int reserved86;
  private int reserved88;
  private int reserved92;

  /**
   * All decoding happens here. Data shorter than 12 bytes throws while the header is read. A
   * length from 12 to 15 gives (len - 16) / 80 = 0 records, because integer division truncates
   * toward zero.
   */
  public GroupIpParser(byte[] data)
  {
    int totalLen = data.length;
    this.members = new ArrayList();
    ByteDecoder r = new ByteDecoder();

    byte[] intBytes = new byte[4];
    byte[] shortBytes = new byte[2];
    byte[] stringBytes = new byte[32];

    // Header layout: bytes 0-1 headerType, 2-3 version, 4-7 sequence, 8-11 sessionId; bytes 12-15
    // are not read.
    for (int i = 0; i < 2; i++) {
      shortBytes[i] = data[i];
    }
    this.headerType = r.readShort(shortBytes);
    for (int i = 0; i < 2; i++) {
      shortBytes[i] = data[(i + 2)];
    }
    this.version = r.readShort(shortBytes);
    for (int i = 0; i < 4; i++) {
      intBytes[i] = data[(i + 4)];
    }
    this.sequence = r.readInt(intBytes);

    for (int i = 0; i < 4; i++) {
      intBytes[i] = data[(i + 8)];
    }
    this.sessionId = r.readInt(intBytes);

    int recordSize = 16;
    int recordBytes = 80;
    // Any trailing partial record is ignored: a 200-byte packet gives (200 - 16) / 80 = 2 records,
    // and its last 24 bytes are skipped.
    int recordCount = (totalLen - recordSize) / recordBytes;
    for (int i = 0; i < recordCount; i++) {
      // Records start at 16, 96, 176 and so on. Inside a record: userId 0-3, name 4-27, status
      // 28-29, three 4-byte values at 32, 36 and 40, then shorts at 44, 46, 48 and 50, pingTime
      // 52-55, shorts at 56 and 58, rank 60-63, typeCode 64-65, and the rest up to byte 79.
      int startPos = 16 + i * 80;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      this.userId = r.readInt(intBytes);

      startPos += 4;
      // The name field is 24 bytes, copied into a 32-byte buffer and decoded with an explicit
      // length of 24, so the buffer's last 8 bytes play no part.
      for (int j = 0; j < 24; j++) {
        stringBytes[j] = data[(j + startPos)];
      }
      this.userName = r.readString(stringBytes, 24);
      startPos += 24;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.status = r.readShort(shortBytes);
      // status is followed by two padding bytes
      startPos += 4;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      // readLong is given 4-byte buffers here, so these values come from 32-bit fields widened
      // into long fields.
      this.ipAddress = r.readLong(intBytes);
      startPos += 4;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      this.localIp = r.readLong(intBytes);
      startPos += 4;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      this.lastActive = r.readLong(intBytes);
      startPos += 4;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.level = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.state = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.groupId = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.roleFlag = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      this.pingTime = r.readLong(intBytes);
      startPos += 4;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.seqNo = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.extraCount = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      this.rank = r.readInt(intBytes);
      startPos += 4;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.typeCode = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.reserved82 = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.reserved84 = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 2; j++) {
        shortBytes[j] = data[(j + startPos)];
      }
      this.reserved86 = r.readShort(shortBytes);
      startPos += 2;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      this.reserved88 = r.readInt(intBytes);
      startPos += 4;
      for (int j = 0; j < 4; j++) {
        intBytes[j] = data[(j + startPos)];
      }
      this.reserved92 = r.readInt(intBytes);

      // The record's fields are mapped by position, not by matching name: the value read at record
      // offset 40 becomes ip, and the short at 44 becomes port.
      ContactRecord pr = new ContactRecord();
      pr.userId = this.userId;
      pr.nickname = this.userName;
      pr.status = this.status;
      pr.typeCode = this.typeCode;
      pr.lanIp = this.localIp;
      // activeTime is the parse time in Unix seconds, cast to int, and is not taken from the
      // packet.
      pr.activeTime = ((int)((new Date().getTime() / 1000L)));
      pr.userFace = this.groupId;
      pr.power = this.roleFlag;
      pr.ip = this.lastActive;
      pr.port = this.level;
      pr.onlineState = this.state;
      pr.pingTime = this.pingTime;
      pr.seqNo = this.seqNo;
      pr.extraCount = this.extraCount;
      pr.rank = this.rank;
      this.members.add(pr);
    }
  }
  public List<ContactRecord> getMembers() {
    return this.members;
  }
}
