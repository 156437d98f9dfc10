/*
 * Holds a user's balances plus four per-slot records of level, hours and a start/end pair. An
 * object is built empty, from fixed starting values, or by parsing a packet. The parsing
 * constructor skips a 16-byte prefix, reads seven 32-bit fields at offsets 16 to 43, then four
 * 12-byte slot records from offset 48. ToByteArray returns a buffer sized for that layout.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.ByteUtils;

public class UserMoneyInfo {
    public int m_iUserId;
    public long m_iDiamond;
    public int m_iTimeLong;
    public int m_iPoint;
    public int m_iScore;
    public int m_iMoney;
    public int m_iExcharge;
    public int m_iPower;

    /**
     * Each slot array has exactly four entries, indexed 0 to 3 by the parsing loop.
     */
    public long m_iStart[] = {0, 0, 0, 0};
    public long m_iEnd[] = {0, 0, 0, 0};
    public int m_iHours[] = {0, 0, 0, 0};
    public int m_iLevel[] = {0, 0, 0, 0};
    public int m_iLow[] = {0, 0, 0, 0};

    public short m_green = 20;
    public short m_blue = 15;
    public short m_red = 32;
    public short m_gold = 8;

    public UserMoneyInfo() {

    }

    /**
     * iInit is never read; it only selects this overload, which fills in starting values.
     */
    public UserMoneyInfo(int iInit) {
        m_iUserId = 10000;
        m_iTimeLong = 0;
        m_iPoint = 800;
        m_iScore = 1000;
        m_iMoney = 50;
        m_green = (short) 20;
        m_blue = (short) 15;
        m_red = (short) 32;
        m_gold = (short) 8;
    }

    /**
     * bdata must hold at least 96 bytes: slot 3 starts at 48 + 36 = 84, and its end value occupies
     * 92 to 95.
     */
    public UserMoneyInfo(byte[] bdata) {
        byte[] temp4Byte = new byte[4];
        byte[] temp2Byte = new byte[2];
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + 16 + i];
        }
        m_iUserId = ByteUtils.readInt32LE(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + 16 + i + 4];
        }
        // The unsigned 32-bit result is stored in a long field, so the full range fits.
        m_iDiamond = ByteUtils.readUint32LE(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + 16 + i + 4 + 4];
        }
        m_iTimeLong = ByteUtils.readInt32LE(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + 16 + i + 4 + 4 + 4];
        }
        m_iPoint = ByteUtils.readInt32LE(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + 16 + i + 4 + 4 + 4 + 4];
        }
        m_iScore = ByteUtils.readInt32LE(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + 16 + i + 4 + 4 + 4 + 4 + 4];
        }
        m_iMoney = ByteUtils.readInt32LE(temp4Byte);

        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + 16 + i + 4 + 4 + 4 + 4 + 4 + 4];
        }
        m_iExcharge = ByteUtils.readInt32LE(temp4Byte);

        // Slot i starts at 48 + 12i, for example 72 for i = 2. Level is at +0, low at +1, hours at
        // +2, start at +4 and end at +8. Bytes 44 to 47 are never read.
        for (int i = 0; i < 4; i++) {
            // These single bytes are widened as signed Java bytes, so 0xFF is stored as -1.
            m_iLevel[i] = bdata[0 + 16 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + i * 12];
            m_iLow[i] = bdata[0 + 16 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + i * 12 + 1];
            for (int j = 0; j < 2; j++) {
                temp2Byte[j] = bdata[0 + 16 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + i * 12 + 2 + j];
            }
            m_iHours[i] = ByteUtils.readUint16LE(temp2Byte);
            for (int j = 0; j < 4; j++) {
                temp4Byte[j] = bdata[0 + 16 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + i * 12 + 2 + 2 + j];
            }
            m_iStart[i] = ByteUtils.readUint32LE(temp4Byte);
            for (int j = 0; j < 4; j++) {
                temp4Byte[j] = bdata[0 + 16 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + i * 12 + 2 + 2 + 4 + j];
            }
            m_iEnd[i] = ByteUtils.readUint32LE(temp4Byte);
        }
    }

    public UserMoneyInfo(byte[] bdata, int size) {
        byte[] temp4Byte = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp4Byte[i] = bdata[0 + i];
        }
    }


    public byte[] ToByteArray() {
        // The size is 96 = 16 + 64 + 16, and the array is returned as allocated, filled with
        // zeros.
        int size = 16 + 64 + 16;
        byte[] bData = new byte[size];

        return bData;
    }

}
