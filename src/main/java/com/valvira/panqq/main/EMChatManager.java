/*
 * Keeps the chat state for the process in one lazily created instance: an in-memory list of
 * EMConversation objects, looked up by nickname or by destination id and chat type. Static helpers
 * forward a message and record it in GloableParams.RecentList. forwardMessage reuses or creates
 * the target conversation, then adds and sends a copy through EMSendManager. It builds a short
 * preview, and saveToRecent stores that preview before broadcasting the new-message action that
 * BaseFragmentActivity's msgReceiver listens for.
 */
package com.valvira.panqq.main;

import android.content.Intent;
import android.text.TextUtils;

import com.valvira.panqq.MsgFileUtil;
import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.BigExpressMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.LocationMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.RecentItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EMChatManager {

    private static EMChatManager instance;

    private List<EMConversation> conversations = new ArrayList<EMConversation>();

    public String filePath;
    public int duration;
    public String title;
    public int id;
    public int size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return title;
    }

    public void setGroupName(String title) {
        this.title = title;
    }

    private EMChatManager() {
    }

    /**
     * Created on the first call; every caller after that shares the same conversations list.
     */
    public static EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /**
     * Matches with TextUtils.equals, so two nulls also match; an unknown nickname adds a new
     * conversation that has only the nickname set.
     */
    public EMConversation getConversation(String nickname) {

        for (EMConversation c : conversations) {
            if (TextUtils.equals(c.nickname, nickname))
                return c;
        }

        EMConversation c = new EMConversation();
        c.nickname = nickname;

        conversations.add(c);

        return c;
    }


    /**
     * Returns null for an unknown pair instead of creating one, unlike getornewConversation.
     */
    public EMConversation getConversation(int userId, int type) {

        for (EMConversation c : conversations) {
            if (c.destid == userId && c.type == type)
                return c;
        }

        return null;
    }

    public EMConversation getornewConversation(int userId, int type) {

        for (EMConversation c : conversations) {
            if (c.destid == userId && c.type == type)
                return c;
        }

        // A new conversation gets its id, type and setPlayDefault before it joins the list, so
        // later lookups with the same pair find it.
        EMConversation c = new EMConversation();
        c.destid = userId;
        c.type = type;
        c.setPlayDefault(userId, type);
        conversations.add(c);

        return c;
    }


    public EMMessage getMessage(String key) {
        return null;

    }


    /**
     * The loop does not stop at a match, so when several conversations share the id and type, the
     * last one is searched. Within it, the first message with that msgId is returned, or null if
     * there is none.
     */
    public EMMessage getMessage(int userId, int type,
                                int key) {

        EMConversation c = null;

        for (EMConversation ec : conversations) {
            if (ec.destid == userId && ec.type == type)
                c = ec;
        }

        if (c == null)
            return null;

        for (EMMessage ec : c.getMsgList()) {
            if (ec.getMsgId() == key)
                return ec;
        }

        return null;

    }

    public EMConversation clearConversation(String username) {


        return null;
    }

    public String getAccessToken() {

        return title;
    }

    public void activityResumed() {


    }

    public void loadAllConversations() {


    }

    public int getCount() {
        return conversations.size();
    }

    /**
     * Adapter-style access by list position; an index outside 0 to getCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return conversations.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public void acceptInvitation(String username) {


    }

    public void ackMessageRead(String username, int msgId) {


    }

    /**
     * Only clears the stored flag bits through MsgFileUtil; the conversation stays in the
     * in-memory list and the result is always true.
     */
    public Boolean deleteConversation(int userId, int chattype) {
        MsgFileUtil.clearFlagBits(userId, chattype);
        return true;
    }

    public static boolean forwardMessage(int destid, int chatType, com.valvira.panqq.chat.entity.EMMessage forward_msg) {

        EMConversation conversation = EMChatManager.getInstance().getornewConversation(destid, chatType);

        // The copy comes from createSendMessage with 10000 and the original's message type, and it
        // shares the original's body object.
        EMMessage messageText = EMMessage
                .createSendMessage(10000, forward_msg.getMsgType());

        messageText.addBody(forward_msg.getBody());
        messageText.setChatType(chatType);
        messageText.setSendRecvId(destid);
        // The current time in whole seconds is written to forward_msg, the original message,
        // before the copy is added to the conversation.
        forward_msg.setMsgTime(new Date().getTime() / 1000);
        conversation.addSendMessage(messageText); // 发送者、昵称和时间按会话填入

        // The recent entry below is written right after the send starts, without waiting for any
        // of these callbacks.
        EMSendManager.sendMessage(messageText, new msgCallBack() {
            @Override
            public void onSuccess(int resultCode, Object returnData) {
            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int errorCode, String desc) {
            }
        });
        String msg = null;

        // The preview depends on the message type: 1 takes the text itself, 6 and 7 prefix the
        // file name, 9 uses the emoji text, and any type not listed is cast to a location body and
        // prefixed with its address.
        if (messageText.getMsgType() == 1) {
            TextMessageBody text = (TextMessageBody) forward_msg.getBody();
            msg = text.getMessage();
        } else if (messageText.getMsgType() == 2) {
            msg = "[图片]";
        } else if (messageText.getMsgType() == 4) {
            msg = "[语音]";
        } else if (messageText.getMsgType() == 5) {
            msg = "[视频]";
        } else if (messageText.getMsgType() == 6 || messageText.getMsgType() == 7) { // 7: a big file
            NormalFileMessageBody filebody = (NormalFileMessageBody) forward_msg.getBody();
            msg = "[文件]" + filebody.getFileName();
        } else if (messageText.getMsgType() == 8) { // the chat's own senders name 8, 9 and 10 so
            msg = "[呼叫视频]";
        } else if (messageText.getMsgType() == 9) {
            msg = ((BigExpressMessageBody) forward_msg.getBody()).getEmojiText();
        } else if (messageText.getMsgType() == 10) {
            msg = "[自定义]";
        } else {
            LocationMessageBody location = (LocationMessageBody) forward_msg.getBody();
            msg = "[位置]" + location.getAddress();
        }


        saveToRecent(destid, chatType, msg);

        return false;
    }

    /**
     * Takes the recent item for destid and type (the last match if there are several), or appends
     * a new one. It stores the content cut to 30 characters, so a 45-character text keeps its
     * first 30, along with the time in seconds. A null content throws NullPointerException at
     * length().
     */
    public static void saveToRecent(int destid, int type, String content) {

        RecentItem item1 = null;

        for (RecentItem r : GloableParams.RecentList) {
            if (r.userId == destid && r.type == type)
                item1 = r;
        }

        if (item1 == null) {
            item1 = new RecentItem();
            item1.setUserId(destid);
            item1.setChatType(type);

            GloableParams.RecentList.add(item1);
        }

        int len = content.length();
        int size = 30;
        if (len > size) {
            content = content.substring(0, size);
        } else {
            content = content.substring(0, len);
        }

        Date date = new Date();

        long stamp = date.getTime();

        int tt = (int) (stamp / 1000);

        item1.setMessage(content);
        item1.setTime(tt);

        // A plain broadcast carrying Chat_ID and Chat_Type on the action that BaseFragmentActivity
        // registers msgReceiver for.
        Intent intent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
        intent.putExtra("Chat_ID", destid);
        intent.putExtra("Chat_Type", type);
        BaseApplication.getInstance().sendBroadcast(intent);


    }


}
