/*
 * Wraps audio frames: one constructor parses received bytes, the other builds an outgoing packet
 * from raw audio, and both set frame kind 5 and mark the packet valid. dispatchAudio then hands a
 * valid packet's sender and payload to the live, media or meeting manager chosen by callType and
 * subType.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.common.GloableParams;

public class AudioPacket extends BaseMessage {

    public AudioPacket(byte[] data) {

        super.parse(data);

        if (valid <= 0) return;

        valid = 0;
        frameKind = 5;
        valid = 1;
    }

    @Override
    public byte[] toBytes() {
        return super.toBytes();
    }

    /**
     * <p>Description: 直接构造音频的数据包</p>
     */
    public AudioPacket(byte[] audioByteArray, int sockType, int callType, int streamId, int bufLen) {
        this.streamId = streamId;
        this.token = sockType;
        this.callType = callType;
        payload = audioByteArray;
        payloadLength = payload.length;
        super.build(payload, streamId, sockType);
        // Combines callType times 16 plus subType, using subType as left by build; for example
        // callType 3 with subType 1 gives 49.
        command = this.callType * 16 + subType;
        frameKind = 5;
        valid = 1;
    }

    public void dispatchAudio() {
        if (valid <= 0) return;
        // Counted for every valid packet, even one whose types match no branch below and is
        // dropped.
        GloableParams.n_MediaRecvCount++;

        if (callType >= 2 && callType <= 11) {

            // callType 3 and 4 both reach the live manager whatever the subType; other types in
            // range need subType 1 for media or 2 for meeting.
            if (callType == 3) {
                this.playLiveAudio();
            } else if (callType == 4) {
                this.playLiveRelayAudio();
            } else if (subType == 1) {
                this.playMediaAudio();
            } else if (subType == 2) {
                this.playMeetingAudio();
            }
        }

    }

    public void playLiveAudio() {
        EMLiveManager.getInstance().PlayAudio(sender, payload);
    }

    public void playMediaAudio() {
        EMMediaManager.getInstance().PlayAudio(sender, payload);
    }

    public void playMeetingAudio() {
        EMMeetingManager.getInstance().PlayAudio(sender, payload);
    }

    public void playLiveRelayAudio() {
        EMLiveManager.getInstance().PlayAudio(sender, payload);
    }
}
