/*
 * Holds a custom chat record and converts it between its fields and a byte layout. The layout is a
 * 32-byte header (command, sender id, target id, four flag bytes and a 16-byte GBK caption)
 * followed by a GBK message body. DoCustomMessage reads that layout into the fields, and
 * ToByteArray writes the fields back and also replaces the stored bytes and length. The chat type
 * and context id are kept so that getMemberName and getMemberPower can route lookups to the list
 * utility for that chat type.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.ByteUtils;
import com.valvira.panqq.chat.entity.CustomMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.utils.CityShopUtils;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.ClassUtils;
import com.valvira.panqq.list.utils.CrowdUtils;
import com.valvira.panqq.list.utils.DepartMentUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.list.utils.GroupUtils;
import com.valvira.panqq.list.utils.PartyUtils;

import java.io.UnsupportedEncodingException;

public class CustomMessageBase {

    protected int nCommand;
    protected int nGiveId;
    protected int nTargId;
    protected String strCaption = "";

    // 消息内容
    protected String strMessage = "";
    protected byte[] bCustomAttr = null;
    protected int nLength = 0;
    private int headerFlag0;
    private int headerFlag1;
    private int headerFlag2;
    private int headerFlag3;
    protected int chatType;
    private int contextId;

    public CustomMessageBase() {
    }

    /**
     * The context starts as the target id and can be replaced later through CustomMessageSet. The
     * body must be a CustomMessageBody, or the cast throws ClassCastException.
     */
    public CustomMessageBase(EMMessage message, int nGiveId, int nTargId) {
        this.nGiveId = nGiveId;
        this.nTargId = nTargId;
        this.contextId = nTargId;
        chatType = message.getChatType();
        CustomMessageBody body = (CustomMessageBody) message.getBody();
        bCustomAttr = body.getByteArray();
        nLength = body.getLength();
    }

    // 获得自定义消息内容
    public void CustomMessageGet() {
        DoCustomMessage(bCustomAttr, nLength);
    }

    public void CustomMessageSet(int chatType, int contextId) {
        this.chatType = chatType;
        this.contextId = contextId;
    }

    // 头部32字节：命令、发送方、目标、4个标志字节、16字节标题；其后为GBK编码的消息内容
    public void DoCustomMessage(byte[] bCustomAttr, int nLength) {
        // Null data, or fewer than 32 bytes by either nLength or the array size, leaves every
        // field unchanged, since the full header is needed before anything is read.
        if (bCustomAttr == null) {
            return;
        }
        if (nLength < 32)
            return;
        if (bCustomAttr.length < 32)
            return;
        byte[] temp = new byte[4];
        byte[] temp2 = new byte[24];
        for (int i = 0; i < 4; i++) {
            temp[i] = bCustomAttr[0 + i];
        }
        nCommand = ByteUtils.readInt32LE(temp);
        for (int i = 0; i < 4; i++) {
            temp[i] = bCustomAttr[0 + i + 4];
        }
        nGiveId = ByteUtils.readInt32LE(temp);
        for (int i = 0; i < 4; i++) {
            temp[i] = bCustomAttr[0 + i + 8];
        }
        nTargId = ByteUtils.readInt32LE(temp);
        headerFlag0 = bCustomAttr[12];
        headerFlag1 = bCustomAttr[13];
        headerFlag2 = bCustomAttr[14];
        headerFlag3 = bCustomAttr[15];
        // The caption occupies bytes 16 to 31. Only 16 bytes are copied, so the rest of the
        // 24-byte buffer stays zero.
        for (int i = 0; i < 16; i++) {
            temp2[i] = bCustomAttr[0 + i + 16];
        }
        strCaption = ByteUtils.readGbkString(temp2, 16);
        // Everything after the header up to nLength is the message, so nLength 40 gives an 8-byte
        // GBK body. nLength must not exceed the array length, or the copy throws.
        byte[] strMessageByte = new byte[nLength - 32];
        for (int i = 0; i < nLength - 32; i++) {
            strMessageByte[i] = bCustomAttr[i + 32];
        }
        try {
            // If GBK is unavailable, the exception is printed and strMessage keeps its previous
            // value.
            strMessage = new String(strMessageByte, 0, strMessageByte.length, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public byte[] ToByteArray() {
        byte[] message = null;
        byte[] caption = null;
        try {
            message = strMessage.getBytes("GBK");
            caption = strCaption.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int messageLen = message.length;
        int captionLen = caption.length;

        // The buffer is the 32-byte header plus the whole message, so a 10-byte GBK message gives
        // 42 bytes.
        int customLen = messageLen + 32;
        byte[] strBuf = new byte[customLen];
        for (int i = 0; i < caption.length; i++) {
            // Captions longer than 16 GBK bytes are cut to their first 16 bytes, and shorter ones
            // leave the remaining slot bytes zero.
            if (i < 16) {
                strBuf[i + 16] = caption[i];
            }
        }

        for (int i = 0; i < message.length; i++) {
            if (i < messageLen) {
                strBuf[i + 32] = message[i];
            }
        }

        int mCommand = nCommand;
        // Integers are written low byte first, in the same positions DoCustomMessage reads, so
        // command 0x0102 becomes 02 01 00 00.
        strBuf[0] = (byte) (mCommand & 0xff);
        strBuf[1] = (byte) ((mCommand >> 8) & 0xff);
        strBuf[2] = (byte) ((mCommand >> 16) & 0xff);
        strBuf[3] = (byte) ((mCommand >> 24) & 0xff);

        int mGiveId = nGiveId;
        strBuf[4] = (byte) (mGiveId & 0xff);
        strBuf[5] = (byte) ((mGiveId >> 8) & 0xff);
        strBuf[6] = (byte) ((mGiveId >> 16) & 0xff);
        strBuf[7] = (byte) ((mGiveId >> 24) & 0xff);

        int mTargId = nTargId;
        strBuf[8] = (byte) (mTargId & 0xff);
        strBuf[9] = (byte) ((mTargId >> 8) & 0xff);
        strBuf[10] = (byte) ((mTargId >> 16) & 0xff);
        strBuf[11] = (byte) ((mTargId >> 24) & 0xff);

        strBuf[12] = (byte) headerFlag0;
        strBuf[13] = (byte) headerFlag1;
        strBuf[14] = (byte) headerFlag2;
        strBuf[15] = (byte) headerFlag3;

        // Storing the new encoding means a later CustomMessageGet parses exactly what was just
        // built.
        bCustomAttr = strBuf;
        nLength = strBuf.length;
        return strBuf;
    }

    protected String getMemberName(int id) {
        // The chat type picks where the name comes from. Types 6 to 9 look up the member within
        // contextId, 5 and 10 look up by id alone, and 2 or any other type falls back to the
        // global user name.
        switch (chatType) {
            case 5:
                return DepartMentUtils.getDepartmentName(id);
            case 7:
                return CrowdUtils.getMemberName(id, contextId);
            case 8:
                return ClassUtils.getMemberName(id, contextId);
            case 6:
                return PartyUtils.getMemberName(id, contextId);
            case 10:
                return CityShopUtils.getCityShopName(id);
            case 9:
                return GroupUtils.getMemberName(id, contextId);
            case 2:
                return GloableParams.m_szUserName;
        }
        return GloableParams.m_szUserName;
    }

    protected int getMemberPower(int id) {
        int power = 0;
        // Types not listed here, such as 10, leave the power at 0, which getGroupHtml renders with
        // no role prefix.
        switch (chatType) {
            case 7:
                power = CrowdUtils.getMemberPower(id, contextId);
                break;
            case 8:
                power = ClassUtils.getMemberPower(id, contextId);
                break;
            case 6:
                power = PartyUtils.getMemberPower(id, contextId);
                break;
            case 9:
                power = GroupUtils.getMemberPower(id, contextId);
                break;
            case 5:
                power = DepartUtils.getMemberPower(id, contextId);
                break;
            case 11:
                power = CityUtils.getMemberPower(id, contextId);
                break;
        }
        return power;
    }
}
