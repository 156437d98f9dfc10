/*
 * Holds one typed message: a command, user id, type, power level and admin position, plus header
 * ids. The byte-array constructors decode it from a received buffer, and the int constructors
 * build one for sending. ToByteArray and getBodyByteArray encode a 16-byte little-endian body into
 * a 64-byte buffer, with or without a PacketHeader in front. ToByteArray overwrites sendid and
 * length on every call, so those fields reflect the last encode.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.PacketHeader;

public class TypeInfo {


    private int length;

    public int recvid;//接收方id
    public int sendid;//发送方id
    public int userid;//消息数据域
    public int type;
    public int msg;
    public int adminpos;
    /**
     * Starts as NetConfig.sessionId at construction; only the full-packet constructor replaces it,
     * with bytes 12-15.
     */
    public int userpos = NetConfig.sessionId;
    public int command;//命令

    public int power;//权限


    /**
     * Header: msg and length are 2-byte values at 0 and 2; sendid, recvid and userpos are 4-byte
     * values at 4, 8 and 12. The body gives userid at 16 and type at 20. The last loop reads up to
     * index 47, so data needs at least 48 bytes or an ArrayIndexOutOfBoundsException is thrown.
     */
    public TypeInfo(byte[] data){

        ByteDecoder decoder = new ByteDecoder();
        byte[] temp = new byte[4];
        byte[] shorttemp = new byte[2];
        byte[] stringtemp = new byte[24];

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[i+0];
        }
        msg= decoder.readShort(shorttemp);




        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[i+2];
        }
        length= decoder.readShort(shorttemp) ;


        //sendid
        for (int i =0 ;i<4;i++){
            temp[i] = data[i+4];
        }
        sendid = decoder.readInt(temp);


        //recvid
        for (int i =0 ;i<4;i++){
            temp[i] = data[i+8];
        }
        recvid = decoder.readInt(temp);

        //userpos
        for (int i =0 ;i<4;i++){
            temp[i] = data[i+12];
        }
        userpos= decoder.readInt(temp);

        //userid
        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i];
        }
        userid= decoder.readInt(temp);


        //type
        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+4];
        }
        type= decoder.readInt(temp);

        for (int i =0 ;i<24;i++){
            stringtemp[i] = data[16+i+8];
        }

    }
    public TypeInfo(){

    }
    /**
     * Each of m and t fills two fields: new TypeInfo(5, 7, 9) sets msg and command to 5, userid to
     * 7, and type and recvid to 9.
     */
    public TypeInfo(int m,int u, int t){
        msg = m;
        userid = u;
        type = t;
        command = m;
        recvid = t;
    }

    /**
     * Same pairing as the three-argument constructor, adding power and adminpos, the last two body
     * fields.
     */
    public TypeInfo(int m,int u, int t,int p,int a ){
        msg = m;
        userid = u;
        type = t;
        command = m;
        recvid = t;
        power = p;
        adminpos = a;
    }
    // the start argument is not used; the data is always read from offset 0
    public TypeInfo(byte[] data,int start){

        // Reads a bare body with no header: userid from bytes 0-3 and type from 4-7. The loop
        // after them reads up to index 31, so data needs at least 32 bytes; header fields keep
        // their defaults.
        ByteDecoder decoder = new ByteDecoder();
        byte[] temp = new byte[4];
        byte[] stringtemp = new byte[24];


        //userid
        for (int i =0 ;i<4;i++){
            temp[i] = data[0+i];
        }
        userid= decoder.readInt(temp);


        //type
        for (int i =0 ;i<4;i++){
            temp[i] = data[0+i+4];
        }
        type= decoder.readInt(temp);

        for (int i =0 ;i<24;i++){
            stringtemp[i] = data[0+i+8];
        }

    }
    public byte[] MadeTransData(){
        return ToByteArray();
    }

    /**
     * The header is written at the front of a 64-byte buffer through PacketHeader, and the body
     * starts at offset 32.
     */
    public byte[] ToByteArray(){
        sendid = NetConfig.localUdpPort;
        length = 16;

        byte[] sendArray = new byte[64];

        PacketHeader ph = new PacketHeader(msg, recvid, sendid);
        ph.length = 16 * 2;
        ph.writeTo(sendArray);

        // Body, low byte first: userid 32-35, type 36-39, command 40-41, power 42-43, adminpos
        // 44-47; bytes 48-63 stay zero.
        int pos = 32;

        int value32 = userid;
        // Low byte first, so userid 0x01020304 is stored as 04 03 02 01.
        sendArray[pos++] = (byte) ((value32 ) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 8) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 16) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 24) & 0xff);

        value32 = type;
        sendArray[pos++] = (byte) ((value32 ) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 8) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 16) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 24) & 0xff);

        // Only the low 16 bits of command and of power are kept: command 0x12345 is written as 45
        // 23.
        value32 = command;
        sendArray[pos++] = (byte) ((value32 ) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 8) & 0xff);

        value32 = power;
        sendArray[pos++] = (byte) ((value32 ) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 8) & 0xff);

        value32 = adminpos;
        sendArray[pos++] = (byte) ((value32 ) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 8) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 16) & 0xff);
        sendArray[pos++] = (byte) ((value32 >> 24) & 0xff);

        return sendArray;

    }

    /**
     * Writes the same 16 body bytes as ToByteArray but at offset 0 with no header, so bytes 16-63
     * stay zero; sendid and length are left unchanged.
     */
    public byte[] getBodyByteArray(){
        byte[] sendData = new byte[64];

        int pos = 0;

        int value32 = userid;
        sendData[pos++] = (byte) ((value32 ) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 8) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 16) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 24) & 0xff);

        value32 = type;
        sendData[pos++] = (byte) ((value32 ) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 8) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 16) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 24) & 0xff);

        value32 = command;
        sendData[pos++] = (byte) ((value32 ) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 8) & 0xff);

        value32 = power;
        sendData[pos++] = (byte) ((value32 ) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 8) & 0xff);

        value32 = adminpos;
        sendData[pos++] = (byte) ((value32 ) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 8) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 16) & 0xff);
        sendData[pos++] = (byte) ((value32 >> 24) & 0xff);

        return sendData;
    }
}
