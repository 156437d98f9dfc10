package com.valvira.panqq;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.common.GloableParams;

public class MediaPacketHandler extends BaseMessage {

    public MediaPacketHandler(byte[] data) {
        super.parse(data);
        if ((this.valid <= 0)) {
            return;
        }

        if (this.valid > 0) {
            this.valid = 0;
        } else {
            return;
        }

        this.frameKind = 6;
        this.valid = 1;
    }


    public void dispatchPacket() {

        if (this.valid <= 0) {
            return;
        }

        GloableParams.n_MediaRecvCount ++;

        int tmpPacketType = this.callType;

        if (tmpPacketType < 2
                || tmpPacketType > 11) {
            return;
        }

        if (tmpPacketType == 3) {
            dispatchLiveBroadcast();
            return;
        }

        if (tmpPacketType == 4) {
            dispatchLiveHead();
            return;
        }

        int tmpSubType = this.subType;

        // 视频，语音的数据包
        if (tmpSubType == 1) {
            dispatchMediaThumb();
            return;
        }

        // 集群视频数据包
        if (tmpSubType == 2) {
            dispatchMeetingThumb();
        }

        // 异常数据包,不处理
    }

    public void dispatchLiveBroadcast() {
        EMLiveManager.getInstance().oppoBroadCome(this.sender, this.payload);
    }

    // 派发视频，语音的数据包
    public void dispatchMediaThumb() {
        EMMediaManager.getInstance().oppoThumbCome(this.sender, this.payload);
    }

    // 派发集群视频数据包
    public void dispatchMeetingThumb() {
        EMMeetingManager.getInstance().oppoThumbCome(this.sender, this.payload);
    }

    public void dispatchLiveHead() {
        EMLiveManager.getInstance().oppoHeadCome(this.sender, this.payload);
    }


}
