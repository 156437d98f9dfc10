/*
 * Send-side media session record, found or created by id in the shared DefineMedia.SendMediaList
 * so each id maps to one entry across callers.
 */
package com.valvira.panqq;

import com.valvira.panqq.common.DefineMedia;

import java.net.Socket;
import java.util.List;

public class MediaSession {
    public int id;
    public int type;
    public int channel;
    public long startTime;
    public long lastActiveTime;
    public int frameIndex;
    public int retries;
    public Socket socket = null;
    public int status = 0;
    public RoomVideoSendThread owner = null;

    public MediaSession() {
        this.socket = null;
    }

    /**
     * Linear search by id; an existing session is returned unchanged even when its type differs,
     * otherwise a zeroed session is appended to the shared list and returned.
     */
    public static MediaSession findOrCreate(int key, int type) {
        List<MediaSession> list = DefineMedia.SendMediaList;
        if (list != null && list.size() > 0) {
            for (MediaSession ms : DefineMedia.SendMediaList) {
                if (ms.id == key) {
                    return ms;
                }
            }
        }
        MediaSession ms2 = new MediaSession();
        ms2.id = key;
        ms2.type = type;
        ms2.startTime = 0;
        ms2.frameIndex = 0;
        ms2.lastActiveTime = 0;
        ms2.retries = 0;
        ms2.status = 0;
        ms2.socket = null;
        DefineMedia.SendMediaList.add(ms2);
        return ms2;
    }
}
