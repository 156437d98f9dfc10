package com.valvira.panqq;

import com.valvira.panqq.common.DefineMedia;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;

/** Send-side record of one live watcher, kept in DefineMedia.SendLiveList. */
public class LiveSession {
    public int channelId;
    public int type;
    public int flags; // time of the last connect, in seconds
    public Socket socket = null;
    public int status = 0; // 0 idle, below 0 counts back to a new connect, 1 busy, 100 ready
    public MediaSendThread sender = null;

    public static LiveSession findOrCreate(int id, int type) {
        List<LiveSession> list = DefineMedia.SendLiveList;
        if (list != null && list.size() > 0) {
            for (LiveSession session : DefineMedia.SendLiveList) {
                if (session.channelId == id) {
                    return session;
                }
            }
        }
        LiveSession session = new LiveSession();
        session.channelId = id;
        session.type = type;
        session.flags = 0;
        session.status = 0;
        session.socket = null;
        DefineMedia.SendLiveList.add(session);
        return session;
    }

    public static void removeById(int id, int type) {
        Iterator<LiveSession> it = DefineMedia.SendLiveList.iterator();
        while (it.hasNext()) {
            LiveSession session = it.next();
            if (session.channelId == id && session.type == type) {
                it.remove();
            }
        }
    }
}
