/*
 * Builds and renders custom chat commands, such as a window shake, that are carried in a
 * CustomMessageBase byte record. DealwithCustom stores the chat type and context, then fills a
 * caption and a message template holding #RENDER and #TARGET placeholders. getMessageHtml
 * re-parses the stored bytes and turns the template into display text. It picks the group form
 * when chatType is 5 or above and the one-to-one form otherwise.
 */
package com.valvira.panqq.common.bean;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.DefineChat;

public class CustomMessage extends CustomMessageBase {

    public CustomMessage() {

    }

    /**
     * Sets only the header fields, so the caption and message stay empty until DealwithCustom or a
     * parse fills them.
     */
    public CustomMessage(int nCommand, int nGiveId, int nTargId) {
        this.nCommand = nCommand;
        this.nGiveId = nGiveId;
        this.nTargId = nTargId;
    }

    public CustomMessage(EMMessage message, int nGiveId, int nTargId) {
        super(message, nGiveId, nTargId);
    }

    /**
     * The chat type and context must be stored before the dispatch, because later name and power
     * lookups read them.
     */
    public void DealwithCustom(int chatType, int contextId) {
        CustomMessageSet(chatType, contextId);
        if (chatType >= 5) // 群聊
            DealwithGroup(chatType);
        else // 私聊
            DealwithPerson(chatType);
    }

    public void DealwithGroup(int chatType) {
        switch (nCommand) {
            case DefineChat.EM_SHAKEWINDOW:// 抖动
                strCaption = "振屏";
                strMessage = "#RENDER发送了一个窗口抖动";
                break;

            case 30:// 拉拉手
                strCaption = "拉拉手";
                strMessage = "#RENDER朝#TARGET挥了挥手";
                break;

            default:
                break;
        }
    }

    public void DealwithPerson(int chatType) {
        switch (nCommand) {
            case DefineChat.EM_SHAKEWINDOW:// 抖动
                strCaption = "振屏";
                strMessage = "#RENDER发送了一个窗口抖动";
                break;

            case 30:// 拉拉手
                strCaption = "拉拉手";
                strMessage = "#RENDER朝#TARGET挥了挥手";
                break;

            default:
                break;
        }
    }

    public String getCaption() {
        return strCaption;
    }

    public String getGroupHtml(boolean isMe) {
        // 播发消息
        String szRender = "";
        String szTarget = "";
        String szName = getMemberName(nGiveId);
        int nPower = getMemberPower(nGiveId);
        String szSend = "";
        switch (nCommand) {
            case DefineChat.EM_SHAKEWINDOW:
                // A shake returns text built here at once and skips the template. When isMe is
                // set, the sender's name is replaced by a second-person phrase.
                if (isMe)
                    szSend = "你敲了敲桌子";
                else {
                    // Power 4 or more gets the owner prefix, 2 or 3 the admin prefix, and anything
                    // lower gets none. For example, power 3 from id 20001 gives 管理员-name(20001)
                    // followed by the knock text.
                    if (nPower >= 4)
                        szSend = "群主-" + szName + "(" + nGiveId + ")" + "敲了敲桌子";
                    else if (nPower >= 2)
                        szSend = "管理员-" + szName + "(" + nGiveId + ")" + "敲了敲桌子";
                    else
                        szSend = szName + "(" + nGiveId + ")" + "敲了敲桌子";
                }
                return szSend;

            case 30:
                szName = getMemberName(nTargId);
                break;

            default:
                break;
        }
        szRender = getMemberName(nGiveId) + "(" + nGiveId + ")";
        // The target id picks the wording: below 10000 means everyone, exactly 10000 means
        // oneself, and anything higher shows name(id), so 20001 gives name(20001).
        if (nTargId < 10000)
            szTarget = "所有人";
        else if (nTargId == 10000)
            szTarget = "自己";
        else
            szTarget = getMemberName(nTargId) + "(" + nTargId + ")";

        return strMessage.replace("#RENDER", szRender).replace("#TARGET", szTarget);
    }

    public int getLength() {
        return nLength;
    }

    public String getMessageHtml(boolean isMe) {
        // Re-parsing first overwrites the command, ids, caption and message with what the stored
        // bytes hold, so the rendering follows the received record rather than earlier setters.
        CustomMessageGet();
        if (chatType >= 5)// 群聊
            return getGroupHtml(isMe);
        else
            return getPersonHtml(isMe);
    }

    public String getPersonHtml(boolean isMe) {
        switch (nCommand) {
            case DefineChat.EM_SHAKEWINDOW:
                if (isMe) {
                    return "你向对方发送了一个窗口抖动";
                } else {
                    return "对方向你发送了一个窗口抖动";
                }
            default:
                break;
        }
        String szRender = "对方";
        String szTarget = "你";
        // Roles swap by viewpoint, with the local user shown as 你 and the peer as 对方, so one
        // template serves both sides.
        if (isMe) {
            szRender = "你";
            szTarget = "对方";
        }
        return strMessage.replace("#RENDER", szRender).replace("#TARGET", szTarget);
    }

}
