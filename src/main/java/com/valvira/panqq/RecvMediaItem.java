package com.valvira.panqq;

import com.valvira.panqq.common.DefineMedia;

import java.net.Socket;
import java.util.List;

/** Receive-side record of a media stream (one peer or room), kept in DefineMedia.RecvMediaList. */
public class RecvMediaItem {
    public int id;
    public int type;
    public int time;
    public int state = 0; // 2 and above: frames of this stream may be drawn
    public Socket socket = null;

    public static RecvMediaItem obtain(int id, int type) {
        List<RecvMediaItem> list = DefineMedia.RecvMediaList;
        if (list != null && list.size() > 0) {
            for (RecvMediaItem item : DefineMedia.RecvMediaList) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        RecvMediaItem item = new RecvMediaItem();
        item.id = id;
        item.type = type;
        item.time = 0;
        item.state = 0;
        item.socket = null;
        DefineMedia.RecvMediaList.add(item);
        return item;
    }
}
