package com.valvira.panqq;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.common.GloableParams;

public class MediaPacketHandler extends BaseMessage {

    public MediaPacketHandler(byte[] data) {
        super.parse(data);
        if ((this.prefixLength <= 0)) {
            return;
        }

        if (this.prefixLength > 0) {
            this.prefixLength = 0;
        } else {
            return;
        }

        this.headerType = 6;
        this.prefixLength = 1;
    }


    public void dispatchPacket() {

        if (this.prefixLength <= 0) {
            return;
        }

        GloableParams.n_MediaRecvCount ++;

        int tmpPacketType = this.packetType;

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
        EMLiveManager.getInstance().oppoBroadCome(this.body, this.bodyLength);
    }

    // 派发视频，语音的数据包
    public void dispatchMediaThumb() {
        EMMediaManager.getInstance().oppoThumbCome(this.body, this.bodyLength);
    }

    // 派发集群视频数据包
    public void dispatchMeetingThumb() {
        EMMeetingManager.getInstance().oppoThumbCome(this.body, this.bodyLength);
    }

    public void dispatchLiveHead() {
        EMLiveManager.getInstance().oppoHeadCome(this.body, this.bodyLength);
    }


}
