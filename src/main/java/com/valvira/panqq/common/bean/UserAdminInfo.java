/*
 * Carries a user's profile fields and a set of counters. The one-argument byte constructor decodes
 * a full 164-byte packet, a 16-byte header and then a body from offset 16, and derives display
 * strings and scaled values from the raw counters. The two-argument one decodes only the profile
 * part of a bare body from offset 0. ToByteArray writes a subset of fields the other way, the
 * header little-endian at 0 and the body from offset 32 of a 164-byte buffer, and overwrites
 * sendid, token and length as it does so.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ByteDecoder;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.utils.IPUtils;
import com.valvira.panqq.utils.TimeUtil;

import java.io.UnsupportedEncodingException;

public class UserAdminInfo {
    public int sendid;//发送方id
    public int recvid;//接收方id
    public int msg;//消息数据域
    /**
     * Starts at 0x2345; the full-packet constructor replaces it with header bytes 12-15, and
     * ToByteArray with NetConfig.sessionId.
     */
    private int token = 0x2345;

    public int userid;
    public int destid;
    public String username = "";
    public String nickname = "";
    public int imageid;
    private int length;
    public int index;
    public String sex;

    public int age;
    public int userhead;
    public long m_iUserHead;
    public int m_iStatus;
    public int nport;
    public long  m_iLastIP;
    public int address;
    public int power;
    public long jointime;
    public long m_iDiamond;
    public int  m_iTimeLong;
    public int  m_iPoint;
    public int  m_iScore;
    public int  m_iMoney;
    public long m_iMarket;
    public long m_iReport;
    public int  m_iVisitCount;
    public int  m_iSpeakCount;
    public int  m_iFlower;
    public int  m_iEge;
    public int  m_iSave;
    public int  m_iKick;
    public long m_iLastip;
    public long m_iLasttime;
    public int m_iPower;

    public String m_TimeLong;
    public int m_iGoldDiamond;
    public int  m_iGreenDiamond;
    public int  m_iBlueDiamond;
    public int  m_iRedDiamond;
    public String m_Lastip;
    public String m_Lasttime;
    public String m_Address;

    public int type;

    public UserAdminInfo(){

    }

    /**
     * type receives the same value as power, so a record built here writes the power value into
     * ToByteArray's type slot as well.
     */
    public UserAdminInfo(int userid,int destid,String nickname,int imageid,int power,int index){
        this.userid = userid;
        this.destid = destid;
        this.nickname = nickname;
        this.imageid = imageid;
        this.power = power;
        this.index = index;
        this.type = power;
    }

    /**
     * Header: msg and length are 2-byte values at 0 and 2; sendid, recvid and token are 4-byte
     * values at 4, 8 and 12. The last read ends at index 163, so data needs at least 164 bytes.
     */
    public UserAdminInfo(byte[] data){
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


        for (int i =0 ;i<4;i++){
            temp[i] = data[i+4];
        }
        sendid = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[i+8];
        }
        recvid = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[i+12];
        }
        token= decoder.readInt(temp);


        //userid
        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i];
        }
        userid= decoder.readInt(temp);

        //destid
        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+4];
        }
        destid = decoder.readInt(temp);

        // Body slots from offset 16: userid 16, destid 20, username 24-47 and nickname 48-71 as
        // 24-byte strings, then imageid 72, index 74, sex 76 as a 2-byte string, age 78, userhead
        // 80, type 84, nport 88 and m_iLastIP 92.
        for (int i =0 ;i<24;i++){
            stringtemp[i] = data[16+i+8];
        }
        username = decoder.readString(stringtemp,24);

        for (int i =0 ;i<24;i++){
            stringtemp[i] = data[16+i+8+24];
        }
        nickname = decoder.readString(stringtemp,24);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+32+24];
        }
        imageid = decoder.readShort(shorttemp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+34+24];
        }
        index= decoder.readShort(shorttemp) ;

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+36+24];
        }
        sex = decoder.readString(shorttemp, 2);



        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+38+24];
        }
        age = decoder.readShort(shorttemp);


        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+40+24];
        }
        userhead= decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+44+24];
        }
        type= decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+48+24];
        }
        nport = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+52+24];
        }
        m_iLastIP = decoder.readLong(temp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+60+24];
        }
        // Bytes 96-99 are not read; address and power sit at 100 and 102, and bytes 104-107 are
        // skipped before jointime at 108.
        address = decoder.readShort(shorttemp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+62+24];
        }
        power = decoder.readShort(shorttemp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+68+24];
        }
        jointime = decoder.readLong(temp);


        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+96];
        }
        // From 112 the counters run back to back: 4-byte diamond, time, point, score, money,
        // market, report, visit and speak values at 112-147, 2-byte flower, ege, save and kick at
        // 148-155, then m_iLastip at 156 and m_iLasttime at 160.
        m_iDiamond = decoder.readLong(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+100];
        }
        m_iTimeLong = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+104];
        }
        m_iPoint = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+108];
        }
        m_iScore = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+112];
        }
        m_iMoney = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+116];
        }
        m_iMarket = decoder.readLong(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+120];
        }
        m_iReport = decoder.readLong(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+124];
        }
        m_iVisitCount = decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+128];
        }
        m_iSpeakCount = decoder.readInt(temp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+132];
        }
        m_iFlower = decoder.readShort(shorttemp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+134];
        }
        m_iEge = decoder.readShort(shorttemp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+136];
        }
        m_iSave= decoder.readShort(shorttemp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[16+i+138];
        }
        m_iKick= decoder.readShort(shorttemp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+140];
        }
        m_iLastip = decoder.readLong(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[16+i+144];
        }
        m_iLasttime= decoder.readLong(temp);

        int hour=0,minite=0,sec=0;
        // Splits the seconds count into hours, minutes and seconds with no zero padding: 3725
        // gives hour 1 and remainder 125, so 2 minutes and 5 seconds, and m_TimeLong becomes
        // "1:2:5".
        hour= m_iTimeLong / 3600;
        sec=m_iTimeLong % 3600;
        minite=sec / 60;
        sec=sec % 60;

        m_TimeLong = hour*1+":"+minite+":"+sec+"";

        // Each byte of m_iDiamond holds one colour count, keeping only its low 4 bits: 0x03020105
        // gives gold 3 (bits 24-27), red 2 (16-19), blue 1 (8-11) and green 5 (0-3).
        m_iGoldDiamond=(int)((m_iDiamond>>24   ) & (0x0f));
        m_iGreenDiamond=(int)((m_iDiamond   ) & (0x0f));
        m_iBlueDiamond=(int)((m_iDiamond>>8   ) & (0x0f));
        m_iRedDiamond=(int)((m_iDiamond>>16   ) & (0x0f));

        // The display IP comes from m_iLastip at offset 156, not from m_iLastIP at offset 92.
        m_Lastip= IPUtils.longToIP(m_iLastip);
        // m_iLasttime is a long, so the product by 1000 is computed in long arithmetic and cannot
        // overflow int.
        m_Lasttime = TimeUtil.getMinTime(m_iLasttime*1000);
        m_Address = AddressUtils.getAddress(address);

        // Runs after the derived strings are built and truncates by integer division: a raw
        // m_iPoint of 12345 becomes 123, and negative values round toward zero.
        m_iPoint /=100;
        m_iScore /=100;
        m_iMoney /=100;
    }

    // the start argument is not used; the data is always read from offset 0
    public UserAdminInfo(byte[] data,int start){
        // Reads the same body slots as the full-packet constructor but from offset 0 with no
        // header, stopping at jointime at 92-95, so data needs at least 96 bytes. nport, m_iLastIP
        // and every counter from m_iDiamond on keep their defaults, and no derived strings are
        // built.
        ByteDecoder decoder = new ByteDecoder();
        byte[] temp = new byte[4];
        byte[] shorttemp = new byte[2];
        byte[] stringtemp = new byte[24];

        //userid
        for (int i =0 ;i<4;i++){
            temp[i] = data[0+i];
        }
        userid= decoder.readInt(temp);

        //destid
        for (int i =0 ;i<4;i++){
            temp[i] = data[0+i+4];
        }
        destid = decoder.readInt(temp);

        for (int i =0 ;i<24;i++){
            stringtemp[i] = data[0+i+8];
        }
        username = decoder.readString(stringtemp,24);

        for (int i =0 ;i<24;i++){
            stringtemp[i] = data[0+i+8+24];
        }
        nickname = decoder.readString(stringtemp,24);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[0+i+32+24];
        }
        imageid = decoder.readShort(shorttemp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[0+i+34+24];
        }
        index= decoder.readShort(shorttemp) ;

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[0+i+36+24];
        }
        sex = decoder.readString(shorttemp, 2);



        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[0+i+38+24];
        }
        age = decoder.readShort(shorttemp);


        for (int i =0 ;i<4;i++){
            temp[i] = data[0+i+40+24];
        }
        userhead= decoder.readInt(temp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[0+i+44+24];
        }
        type= decoder.readInt(temp);


        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[0+i+60+24];
        }
        address = decoder.readShort(shorttemp);

        for (int i =0 ;i<2;i++){
            shorttemp[i] = data[0+i+62+24];
        }
        power = decoder.readShort(shorttemp);

        for (int i =0 ;i<4;i++){
            temp[i] = data[0+i+68+24];
        }
        jointime = decoder.readLong(temp);
    }

    /**
     * Bytes 16-31 are left zero and the body starts at 32; length 132 is the byte count from
     * offset 32 to the end of the 164-byte buffer.
     */
    public byte[] ToByteArray(){
        sendid = NetConfig.localUdpPort;
        token = NetConfig.sessionId;
        length = 132;

        byte[] sengData = new byte[164];
        int pos = 32;
        int value32=0;
        byte[] strByte;

        // Header values go low byte first; msg and length keep only their low 16 bits.
        sengData[0] = (byte) (( msg ) & 0xff);
        sengData[1] = (byte) (( msg >> 8 ) & 0xff);
        sengData[2] = (byte) (( length ) & 0xff);
        sengData[3] = (byte) (( length >> 8 ) & 0xff);
        sengData[4] = (byte) ((sendid  ) & 0xff);
        sengData[5] = (byte) ((sendid  >> 8) & 0xff);
        sengData[6] = (byte) ((sendid  >> 16) & 0xff);
        sengData[7] = (byte) ((sendid  >> 24) & 0xff);
        sengData[8] = (byte) (( recvid ) & 0xff);
        sengData[9] = (byte) (( recvid >> 8 ) & 0xff);
        sengData[10] = (byte) (( recvid >> 16 ) & 0xff);
        sengData[11] = (byte) (( recvid >> 24) & 0xff);
        sengData[12] = (byte) (( token ) & 0xff);
        sengData[13] = (byte) (( token >> 8 ) & 0xff);
        sengData[14] = (byte) (( token >> 16 ) & 0xff);
        sengData[15] = (byte) (( token >> 24) & 0xff);

        //userid
        value32 = userid;
        sengData[pos++] = (byte) ((value32) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 8) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 16) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 24) & 0xff);

        //destid
        value32 = destid;
        sengData[pos++] = (byte) ((value32 ) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 8) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 16) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 24) & 0xff);

        //username
        strByte = null;
        try {
            strByte = username.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Copies the GBK bytes, then skips the rest of the 24-byte slot: "abc" fills 3 bytes and
        // pos advances 21 more, leaving zeros. ASCII takes one byte and Chinese characters two, so
        // a slot holds 12 Chinese characters; a longer name runs into the next slot, and the
        // negative skip moves pos back so the next field is written over it.
        for (int i = 0; i < strByte.length; i++) {
            sengData[pos++] = strByte[i];
        }
        pos += (24 - strByte.length);

        //nickname
        try {
            strByte = nickname.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < strByte.length; i++) {
            sengData[pos++] = strByte[i];
        }
        pos += (24 - strByte.length);

        //imageid
        sengData[pos++] = (byte) ((imageid ) & 0xff);
        // With names that fit, the body so far is userid 32, destid 36, username 40-63, nickname
        // 64-87, imageid 88-89 and index 90-91, each number low byte first.
        sengData[pos++] = (byte) ((imageid >> 8) & 0xff);

        //index
        sengData[pos++] = (byte) ((index ) & 0xff);
        sengData[pos++] = (byte) ((index >> 8) & 0xff);

        // Leaves bytes 92-99 zero so that type lands at 100-103.
        pos += 8;
        //badmin
        value32 = type;
        sengData[pos++] = (byte) ((value32 ) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 8) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 16) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 24) & 0xff);

        //power
        pos += 14;
        // The skip of 14 leaves 104-117 zero and puts the low 16 bits of power at 118-119; bytes
        // 120-163 stay zero.
        value32 = power;
        sengData[pos++] = (byte) ((value32 ) & 0xff);
        sengData[pos++] = (byte) ((value32 >> 8) & 0xff);


        return sengData;

    }
}
