/*
 * Decodes a fixed-layout binary status record for another user and applies it to that user's
 * ContactRecord. The constructor copies each field's bytes from fixed offsets into small scratch
 * buffers and hands them to ByteDecoder. updateStatus then copies the decoded values onto the
 * record found for the given uid and derives a status code from the relation field and PowerUtils
 * friendship checks.
 */
package com.valvira.panqq;

import com.valvira.panqq.common.utils.PowerUtils;

import java.util.Date;

public class PeerStatusPacket {
    private int protocolType;
    private int clientVersion;
    private int userId;
    private int sessionId;
    private int groupId;
    private String signature;
    private int gender;
    private long registerTime;
    private long pingTime;
    private long onlineTime;
    private int level;
    private int rank;
    private int region;
    private int platform;
    private long lastActiveTime;
    private int score;
    private int badge;
    private int coins;
    private int vipLevel;
    private int vipScore;
    private int loginDays;
    private int mood;
    private int relation;
    private int extraFlags;

    /**
     * data must hold at least 96 bytes, since the last field is read from offsets 92–95; bytes
     * 12–15 and 46–47 are never read.
     */
    public PeerStatusPacket(byte[] data) {
        ByteDecoder decoder = new ByteDecoder();
        byte[] buffer = new byte[4];
        byte[] shortBuffer = new byte[2];
        byte[] list = new byte[32];
        int count = 0;
        count = 0;

        int i;
        for(i = 0; count < 2; ++count) {
            shortBuffer[count] = data[count];
        }

        this.protocolType = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 2];
        }

        this.clientVersion = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 4];
        }

        this.userId = decoder.readInt(buffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 8];
        }

        this.sessionId = decoder.readInt(buffer);
        i = 0;

        // Offset 16, not 12: the group id follows a four-byte gap after the session id.
        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 16];
        }

        this.groupId = decoder.readInt(buffer);
        i = 0;

        // The signature occupies offsets 20–43; it is copied into the first 24 slots of a 32-byte
        // buffer and decoded with length 24.
        for(i = 0; i < 24; ++i) {
            list[i] = data[i + 20];
        }

        this.signature = decoder.readString(list, 24);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 44];
        }

        this.gender = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 48];
        }

        // Each long field here is decoded by readLong from four bytes, taken at offsets 48, 52, 56
        // and later 68.
        this.registerTime = decoder.readLong(buffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 52];
        }

        this.pingTime = decoder.readLong(buffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 56];
        }

        this.onlineTime = decoder.readLong(buffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 60];
        }

        this.level = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 62];
        }

        this.rank = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 64];
        }

        this.region = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 66];
        }

        this.platform = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 68];
        }

        this.lastActiveTime = decoder.readLong(buffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 72];
        }

        this.score = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 74];
        }

        this.badge = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 76];
        }

        this.coins = decoder.readInt(buffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 80];
        }

        this.vipLevel = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 82];
        }

        this.vipScore = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 84];
        }

        this.loginDays = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 2; ++i) {
            shortBuffer[i] = data[i + 86];
        }

        this.mood = decoder.readShort(shortBuffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 88];
        }

        this.relation = decoder.readInt(buffer);
        i = 0;

        for(i = 0; i < 4; ++i) {
            buffer[i] = data[i + 92];
        }

        this.extraFlags = decoder.readInt(buffer);
    }

    public void updateStatus(int uid) {
        // The fields below are written straight onto the object returned for this uid.
        ContactRecord member = ContactRecord.find(uid, 0);
        // pingTime is narrowed back to int when stored.
        member.pingTime = (int)this.pingTime;
        member.coins = this.coins;
        ++member.updateCount;
        // activeTime becomes the current time in whole seconds since the Unix epoch.
        member.activeTime = (int)(new Date().getTime() / 1000L);
        member.region = this.region;
        member.platform = this.platform;
        member.onlineTime = this.onlineTime;
        member.level = this.level;
        member.rank = this.rank;
        member.lastActive = this.lastActiveTime;
        member.score = this.score;
        member.badge = this.badge;
        member.state = this.relation;
        member.mood = this.mood;
        // Maps relation and the isMyFriend result to a code: 99 gives -2, 98 gives 1, and anything
        // above 99 gives 0; values below 98 follow the branches below.
        int status = this.relation;
        int _isFriend = PowerUtils.isMyFriend(uid);
        int myStatus = 0;
        if (status < 98) {
            // When either value is not positive, a friend with status 0 gives 4 and a non-friend
            // with status 50 gives 5. A non-friend with status 0 gives 3 if isTogether is
            // positive, and 0 otherwise.
            if (status <= 0 || _isFriend <= 0) {
                if (_isFriend > 0) {
                    myStatus = 4;
                } else if (status > 0) {
                    myStatus = 5;
                } else if (PowerUtils.isTogether(uid) > 0) {
                    myStatus = 3;
                }
            } else if (_isFriend == 99) {
                myStatus = 2;
            } else if (status == 98) {
                myStatus = 6;
            }
        } else if (status == 99) {
            myStatus = -2;
        } else if (status == 98) {
            myStatus = 1;
        }

        // status holds the derived code, while state keeps the raw relation value.
        member.status = myStatus;
    }
}
