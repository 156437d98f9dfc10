/*
 * Carries one chat message on the wire. A 32-byte header is followed by a scrambled body. The body
 * holds a 16-byte inner header and the text. encode scrambles the body in three steps: XOR with a
 * key taken from the two ids, spreading into four columns, then XOR with a fixed key. parse
 * reverses these steps, checks the inner header and sets parsed. findMatchingMessage runs only
 * after parse has succeeded. idXorKey is static, so each parse or encode call overwrites the key
 * seen by every instance.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.PathUtil;

import java.io.UnsupportedEncodingException;

public class MessageBase
{
  public int sessionId;
  public String title;
  public String strParam;
  public String strContent;
  public int datalen;
  public byte[] sender;
  public long msgTime;
  public long ackId;
  protected String text;
  private int magicNumber = 826439046;
  protected byte[] msgHead;
  /**
   * Fixed 4-byte XOR key, refilled with the same values before each use in parse and encode.
   */
  byte[] xorKey = { 0, 0, 0, 0 };
  static byte[] idXorKey = { 0, 0, 0, 0 };
  private int packetType = 16;
  protected int protocolVersion = 81;
  private int playId = 10001;
  private int targetId = 10002;
  private int chatType = 0;
  protected int msgType = 3;
  private int bodyLength;
  private byte[] body;
  protected int parsed = 0;

  private int statusCode = GloableParams.m_szImage;

  private byte[] encodedText;

  /**
   * Copies the time, ids and types from an EMMessage, and records peerid in the static
   * PathUtil.curPlayId.
   */
  public void setMessage(EMMessage message, int peerid, int sendid)
  {
    this.msgTime = (int)message.getMsgTime();    
    this.playId = peerid;
    this.targetId = sendid;    
    this.chatType = message.getChatType();
    this.msgType = message.getMsgType();
    // The type byte packs chat type in the high nibble and message type in the low one: chat type
    // 2 and message type 1 give 33.
    this.packetType = (chatType * 16 + msgType);    
    PathUtil.curPlayId = peerid;
  }

  /**
   * Outer header: 0-1 packet type, 2-3 body length, 4-7 playId, 8-11 targetId, 12-15 sessionId;
   * the body starts at offset 32.
   */
  public void parse(byte[] body)  {
	  ByteDecoder decoder = new ByteDecoder();
	  byte[] intBuf = new byte[4];
	  byte[] shortBuf = new byte[2];

	  for (int i = 0; i < 2; i++) {
		  shortBuf[i] = body[i];
	  }
	  this.packetType = decoder.readShort(shortBuf);

	  for (int i = 0; i < 2; i++) {
		  shortBuf[i] = body[(i + 2)];
	  }
	  this.bodyLength = decoder.readShort(shortBuf);

	  for (int i = 0; i < 4; i++) {
		  intBuf[i] = body[(i + 4)];
	  }
	  this.playId = decoder.readInt(intBuf);

	  for (int i = 0; i < 4; i++) {
		  intBuf[i] = body[(i + 8)];
	  }
	  this.targetId = decoder.readInt(intBuf);

	  for (int i = 0; i < 4; i++) {
		  intBuf[i] = body[(i + 12)];
	  }
	  this.sessionId = decoder.readInt(intBuf);

	  int totalBytes = body.length;
	  int messageLen = this.bodyLength;

	  // These read the raw first byte of the body parameter, not the decoded body field.
	  this.chatType = (body[0] / 16);
	  this.msgType = (body[0] % 16);
	  this.body = new byte[messageLen];

	  for (int i = 0; i < messageLen; i++) {
		  this.body[i] = body[(i + 32)];
	  }

	  this.xorKey[0] = (byte)134L;
	  this.xorKey[1] = (byte)117L;
	  this.xorKey[2] = (byte)66L;
	  this.xorKey[3] = (byte)49L;

	  for (int i = 0; i < messageLen; i++) {
		  this.body[i] = (byte)(this.body[i] ^ this.xorKey[(i & 0x3)]);
	  }

	  // undo the four-column interleaving
	  byte[] tmpBody = new byte[messageLen + 1];
	  // This reverses encode's column spreading, where tmpBody[w*i+j] = body[j*4+i]. For length 8
	  // (w = 2), the order becomes body[0], body[4], body[1], body[5], and so on. When the length
	  // is not a multiple of 4, the last bytes come out as zero.
	  int w = messageLen / 4;
	  for (int i = 0; i < 4; i++) {
		  for (int j = 0; j < w; j++) {
			  tmpBody[(w * i + j)] = this.body[(j * 4 + i)];
		  }
	  }
	  for (int i = 0; i < messageLen; i++) {
		  this.body[i] = tmpBody[i];
	  }

	  // second key is derived from both ids
	  int k = this.playId * this.targetId + this.playId + this.targetId;
	  // k = (playId + 1) * (targetId + 1) - 1, with int overflow wrapping. For ids 3 and 5 this
	  // gives 23, so the key bytes are 23, 0, 0, 0. Because the formula is symmetric, swapping the
	  // two ids gives the same key.
	  idXorKey[0] = (byte)(k & 0xFF);
	  idXorKey[1] = (byte)(k >> 8 & 0xFF);
	  idXorKey[2] = (byte)(k >> 16 & 0xFF);
	  idXorKey[3] = (byte)(k >> 24 & 0xFF);
	  for (int i = 0; i < messageLen; i++) {
		  this.body[i] = (byte)(this.body[i] ^ idXorKey[(i & 0x3)]);
	  }

	  // Inner header: 0 status code, 1 status, 2-3 text length, 8-11 message time, 12-15 ack id;
	  // the text starts at offset 16.
	  this.statusCode = this.body[0];
	  int status = this.body[1];
	  for (int i = 0; i < 2; i++) {
		  intBuf[i] = this.body[(i + 2)];
	  }
	  int length = decoder.readShort(intBuf);

	  for (int i = 0; i < 4; i++) {
		  intBuf[i] = this.body[(i + 8)];
	  }
	  this.msgTime = decoder.readLong(intBuf);

	  for (int i = 0; i < 4; i++) {
		  intBuf[i] = this.body[(i + 12)];
	  }
	  this.ackId = decoder.readLong(intBuf);

	  // The text is decoded only for a status code of 0-120 and a length of 1-800 bytes. A length
	  // that runs past the body end makes the String constructor throw.
	  if ((this.statusCode >= 0) && (this.statusCode <= 120) && (length > 0) && (length <= 800))
	  {
		  String realText = "";
		  try
		  {
			  realText = new String(this.body, 16, length, "gb2312");
		  } catch (UnsupportedEncodingException e1) {
			  e1.printStackTrace();
		  }
		  this.text = realText;
		  // The decoded text is kept in any case, but a message only counts as parsed when the
		  // text is longer than 10 characters.
		  if (realText.length() <= 10)
			  return;

		  this.chatType = (body[0] / 16);
		  PathUtil.curPlayId = this.playId;

		  this.parsed = 1;
	  }
  }

  /**
   * Does nothing unless parse has succeeded. It looks up or creates the conversation for playId
   * and chatType. It then scans for a message with the same time whose head bytes 1-15 match
   * msgHead, and stops at the first match.
   */
  public void findMatchingMessage() {
	if (this.parsed <= 0)
      return;

    EMConversation conversation = EMChatManager.getInstance().getornewConversation(this.playId, this.chatType);

    if (conversation == null)
      return;

    for (EMMessage message : conversation.getMsgList()) {
      if (message.getMsgTime() != this.msgTime)
        continue;
      
      byte[] head = message.getMsgHead();
      
      int matches = 0;
      // Byte 0 is not compared. matches reaches 15 only if all 15 compared bytes are equal.
      for (int i = 1; i < 16; ++i) {
        if (head[i] != this.msgHead[i]) {
          break;
        }
        
        matches++;
      }
      if (matches >= 15) {
        break;
      }
    }
  }

  /**
   * Encoding runs parse in reverse: the text becomes GBK bytes, it is placed after a 16-byte inner
   * header, then XOR with the id key, then column spreading, then XOR with the fixed key.
   */
  public byte[] encode() {
    try {
      this.encodedText = this.text.getBytes("GBK");
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    int textLen = this.encodedText.length;
    int fullLen = textLen + 16;
    // The body is padded up to a multiple of 4: 5 text bytes give 21, which rounds up to 24, so w
    // = 6.
    if (fullLen % 4 != 0) {
      fullLen = fullLen / 4 * 4 + 4;
    }
    int w = fullLen / 4;

    byte[] tmpBody = new byte[fullLen];

    tmpBody[0] = (byte)(this.statusCode & 0xFF);
    tmpBody[1] = (byte)(this.statusCode & 0xFF);
    tmpBody[2] = (byte)(textLen & 0xFF);
    tmpBody[3] = (byte)(textLen >> 8 & 0xFF);

    tmpBody[4] = (byte)(this.sessionId & 0xFF);
    tmpBody[5] = (byte)(this.sessionId >> 8 & 0xFF);
    tmpBody[6] = (byte)(this.sessionId >> 16 & 0xFF);
    tmpBody[7] = (byte)(this.sessionId >> 24 & 0xFF);
    
    tmpBody[8] = (byte)(int)(this.msgTime & 0xFF);
    tmpBody[9] = (byte)(int)(this.msgTime >> 8 & 0xFF);
    tmpBody[10] = (byte)(int)(this.msgTime >> 16 & 0xFF);
    tmpBody[11] = (byte)(int)(this.msgTime >> 24 & 0xFF);
    
    tmpBody[12] = (byte)(int)(this.ackId & 0xFF);
    tmpBody[13] = (byte)(int)(this.ackId >> 8 & 0xFF);
    tmpBody[14] = (byte)(int)(this.ackId >> 16 & 0xFF);
    tmpBody[15] = (byte)(int)(this.ackId >> 24 & 0xFF);

    for (int i = 0; i < this.encodedText.length; i++) {
      tmpBody[(i + 16)] = this.encodedText[i];
    }
    // key derived from both ids
    int k = this.playId * this.targetId + this.playId + this.targetId;
    idXorKey[0] = (byte)(k & 0xFF);
    idXorKey[1] = (byte)(k >> 8 & 0xFF);
    idXorKey[2] = (byte)(k >> 16 & 0xFF);
    idXorKey[3] = (byte)(k >> 24 & 0xFF);
    for (int i = 0; i < fullLen; i++) {
      tmpBody[i] = (byte)(tmpBody[i] ^ idXorKey[(i & 0x3)]);
    }
    // interleave the body into four columns after the 32-byte header
    byte[] message = new byte[fullLen + 32];
    // Row i of the output takes byte i from each of the four quarters of tmpBody, which is what
    // parse's un-spreading step expects.
    for (int i = 0; i < w; i++) {
      message[(32 + i * 4)] = tmpBody[i];
      message[(32 + i * 4 + 1)] = tmpBody[(w + i)];
      message[(32 + i * 4 + 2)] = tmpBody[(w * 2 + i)];
      message[(32 + i * 4 + 3)] = tmpBody[(w * 3 + i)];
    }
    this.xorKey[0] = (byte)134L;
    this.xorKey[1] = (byte)117L;
    this.xorKey[2] = (byte)66L;
    this.xorKey[3] = (byte)49L;
    // The fixed key is applied to the padding bytes too, so parse must process the whole padded
    // length.
    for (int i = 0; i < fullLen; i++) {
      message[(32 + i)] = (byte)(message[(32 + i)] ^ this.xorKey[(i & 0x3)]);
    }
    this.bodyLength = fullLen;

    message[0] = (byte)(this.packetType & 0xFF);
    message[1] = (byte)(this.packetType >> 8 & 0xFF);
    // Byte 1 is written three times; the protocol version's low byte, written last, is the value
    // that remains.
    message[1] = (byte)(this.protocolVersion >> 8 & 0xFF);

    message[2] = (byte)(fullLen & 0xFF);
    message[3] = (byte)(fullLen >> 8 & 0xFF);

    // targetId goes at 4-7 and playId at 8-11, the reverse of where parse reads them. The
    // symmetric id key still decodes, but the ids come out swapped.
    message[4] = (byte)(this.targetId & 0xFF);
    message[5] = (byte)(this.targetId >> 8 & 0xFF);
    message[6] = (byte)(this.targetId >> 16 & 0xFF);
    message[7] = (byte)(this.targetId >> 24 & 0xFF);
    message[8] = (byte)(this.playId & 0xFF);
    message[9] = (byte)(this.playId >> 8 & 0xFF);
    message[10] = (byte)(this.playId >> 16 & 0xFF);
    message[11] = (byte)(this.playId >> 24 & 0xFF);

    message[12] = (byte)(this.sessionId & 0xFF);
    message[13] = (byte)(this.sessionId >> 8 & 0xFF);
    message[14] = (byte)(this.sessionId >> 16 & 0xFF);
    message[15] = (byte)(this.sessionId >> 24 & 0xFF);
    message[1] = (byte)(this.protocolVersion & 0xFF);
    return message;
  }
}
