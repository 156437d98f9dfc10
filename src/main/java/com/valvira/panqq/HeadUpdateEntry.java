package com.valvira.panqq;

import com.valvira.panqq.common.DefineMedia;

import java.util.List;

public class HeadUpdateEntry {
    public int mediaId;
    public long  lastUpdateTime;
    public int updateCount;
    public int updateState;

    public static HeadUpdateEntry findOrCreate(int targetUserId) {

        List<HeadUpdateEntry> list = DefineMedia.HeadUpdataList;
        if (null != list && list.size() > 0) {

            for (HeadUpdateEntry eachHead : DefineMedia.HeadUpdataList) {

                if (eachHead.mediaId == targetUserId) {
                    return eachHead;
                }

            }
        }

        HeadUpdateEntry newHead = new HeadUpdateEntry();
        newHead.mediaId = targetUserId;
        newHead.updateState = 0;
        newHead.updateCount = 0;
        newHead.lastUpdateTime = 0;

        DefineMedia.HeadUpdataList.add(newHead);

        return newHead;
    }

}
