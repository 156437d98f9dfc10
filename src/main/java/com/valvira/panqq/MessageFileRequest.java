/*
 * Builds a request packet with command 1088 whose payload is a URL encoded as GBK. The first
 * constructor picks the URL and a local path from the message body according to the message type.
 * The second takes the URL directly and addresses the packet to the message's sender. toBytes then
 * refreshes the sender id and session field from NetConfig and lays out a 40-byte header followed
 * by the payload, padded to a multiple of four.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;

import java.io.UnsupportedEncodingException;

public class MessageFileRequest {
    private int bodyLength;
    private int cmdType = 1088;
    private byte[] gbkBytes;
    private int recvId;
    private int sendTypeId;
    private String thumbUrl;
    private String localThumb;
    private int flagA;
    private int flagB;
    private int flagC;
    static byte[] keyBytes = new byte[]{0, 0, 0, 0};
    public MessageFileRequest(EMMessage msg, int senttypeid, int recvid)
    {
        // The sender and receiver ids start as fixed values; toBytes overwrites sendTypeId, while
        // recvId stays 10002 for packets made through this constructor.
        this.sendTypeId = 10001;
        this.recvId = 10002;
        this.flagA = NetConfig.sessionId;
        this.flagB = 0;
        this.flagC = 0;
        int msgtype = msg.getMsgType();
        // Types 2 and 5 use the body's thumbnail fields, 4 and 6 its url fields, and 7 the url
        // with the big local file; any other type is read as a voice body using its remote url.
        if (msgtype == 2)
        {
            ImageMessageBody ibody = (ImageMessageBody)msg.getBody();
            this.thumbUrl = ibody.getTimestampThumb();
            this.localThumb = ibody.getLocalThumb();
        }
        else if (msgtype == 4)
        {
            VoiceMessageBody body = (VoiceMessageBody)msg.getBody();
            this.thumbUrl = body.getTimestampUrl();
            this.localThumb = body.getLocalUrl();
        }
        else if (msgtype == 6)
        {
            NormalFileMessageBody body = (NormalFileMessageBody)msg.getBody();
            this.thumbUrl = body.getTimestampUrl();
            this.localThumb = body.getLocalUrl();
        }
        else if (msgtype == 7)
        {
            NormalFileMessageBody body = (NormalFileMessageBody)msg.getBody();
            this.thumbUrl = body.getTimestampUrl();
            this.localThumb = body.getLocalBigUrl();
        }
        else
        {

            if (msgtype == 5) {

                VideoMessageBody vbody = (VideoMessageBody)msg.getBody();
                this.thumbUrl = vbody.getTimestampThumb();
                this.localThumb = vbody.getLocalThumb();
            }
            else {
                VoiceMessageBody body = (VoiceMessageBody) msg.getBody();
                this.thumbUrl = body.getRemoteUrl();
                this.localThumb = body.getLocalUrl();
            }
        }
    }

    public MessageFileRequest(EMMessage msg, String fileurl) {
        this.sendTypeId = 10001;
        this.recvId = 10002;
        this.flagA = NetConfig.sessionId;
        this.flagB = 0;
        this.flagC = 0;
        // Overrides the 10002 set just above, so the request goes to the message's sender.
        this.recvId = msg.getSendId();
        this.thumbUrl = fileurl;
    }

    public byte[] toBytes()
    {
        this.sendTypeId = NetConfig.localUdpPort;
        this.flagA = NetConfig.sessionId;
        int step = 32;

        try
        {
            this.gbkBytes = (this.thumbUrl.getBytes("GBK"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // The size is the 40-byte header plus the payload, rounded up to a multiple of 4: a
        // 10-byte URL gives 50, rounded to 52, leaving two zero bytes after the URL.
        int totalSize = 40 + this.gbkBytes.length;
        if (totalSize % 4 != 0) {
            totalSize = totalSize / 4 * 4 + 4;
        }
        byte[] output = new byte[totalSize];

        int i;
        // The payload starts at offset 40 (step 32 plus 8).
        for (i = 0; i < this.gbkBytes.length; ++i) {
            output[(step + 8 + i)] = this.gbkBytes[i];
        }
        // bodyLength counts the 8 bytes at 32 to 39 plus the payload, e.g. 18 for a 10-byte URL;
        // only its low 16 bits fit in bytes 2 and 3.
        this.bodyLength = (8 + this.gbkBytes.length);

        // Fields are little-endian: 1088 (0x0440) becomes 0x40 then 0x04. Bytes 16 to 31 stay
        // zero.
        output[0] = ((byte)(this.cmdType & 0xFF));
        output[1] = ((byte)(this.cmdType >> 8 & 0xFF));
        output[2] = ((byte)(this.bodyLength & 0xFF));
        output[3] = ((byte)(this.bodyLength >> 8 & 0xFF));

        output[4] = ((byte)(this.sendTypeId & 0xFF));
        output[5] = ((byte)(this.sendTypeId >> 8 & 0xFF));
        output[6] = ((byte)(this.sendTypeId >> 16 & 0xFF));
        output[7] = ((byte)(this.sendTypeId >> 24 & 0xFF));

        output[8] = ((byte)(this.recvId & 0xFF));
        output[9] = ((byte)(this.recvId >> 8 & 0xFF));
        output[10] = ((byte)(this.recvId >> 16 & 0xFF));
        output[11] = ((byte)(this.recvId >> 24 & 0xFF));

        output[12] = ((byte)(this.flagA & 0xFF));
        output[13] = ((byte)(this.flagA >> 8 & 0xFF));
        output[14] = ((byte)(this.flagA >> 16 & 0xFF));
        output[15] = ((byte)(this.flagA >> 24 & 0xFF));

        // Both 32 to 35 and 36 to 39 carry flagB, which both constructors set to 0.
        output[32] = ((byte)(this.flagB & 0xFF));
        output[33] = ((byte)(this.flagB >> 8 & 0xFF));
        output[34] = ((byte)(this.flagB >> 16 & 0xFF));
        output[35] = ((byte)(this.flagB >> 24 & 0xFF));

        output[36] = ((byte)(this.flagB & 0xFF));
        output[37] = ((byte)(this.flagB >> 8 & 0xFF));
        output[38] = ((byte)(this.flagB >> 16 & 0xFF));
        output[39] = ((byte)(this.flagB >> 24 & 0xFF));

        return output;
    }
    /**
     * Local path chosen by the first constructor; null for requests made with an explicit URL.
     */
    public String getLocalThumb() {  return this.localThumb;}
}
