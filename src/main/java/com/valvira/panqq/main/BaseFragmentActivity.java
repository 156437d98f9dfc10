/*
 * Base activity for the main screens. It fills the shared contact lists in GloableParams,
 * registers broadcast receivers whose onReceive methods pass each intent on to an abstract hook
 * that the subclass implements, and starts the network session, TCP listener, alarm and timer
 * service through NetConfig. The unread count and recent-chat names come from
 * GloableParams.RecentList, which EMChatManager.saveToRecent fills. Avatar refreshes pick user ids
 * from DefineMedia.HeadUpdataList and pass them to getHeadClient. onCreate only calls super, so
 * the subclass must call initData, initReceiver and initService itself, and must set
 * unreaMsgdLabel before any unread update runs.
 */
package com.valvira.panqq.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.AssetJsonLoader;
import com.valvira.panqq.ConnectionManager;
import com.valvira.panqq.DataLoader;
import com.valvira.panqq.HeadUpdateEntry;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.TcpListener;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.list.utils.NearbyUtil;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.panqq.thread.service.AlarmManagerReceiver;
import com.valvira.panqq.thread.service.MyOnTimerCastReceiver;
import com.valvira.panqq.thread.service.MyOnTimerService;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {

	protected static final String TAG = "MainActivity";

    public int layBottomVisible = 1;

    private EditUserCastReceiver edituserReceiver;

    private ImageView img_right;


    private NewLivePersonCastReceiver liveReceiver;
    private NewUserLoginCastReceiver logReceiver;
    private NewMessageBroadcastReceiver msgReceiver;
    private MyOnTimerCastReceiver ontimerReceiver;
    private NewNearPeopleCastReceiver nearReceiver;
    private SystemRightCastReceiver rightReceiver;
    private SysMessageBroadcastReceiver sysReceiver;
    private UpdataCastReceiver updataReceiver;
    private TextView txt_left, txt_title;
    private int keyBackClickCount;

    /**
     * Hooks called from the matching receiver's onReceive, which runs on the main thread; the
     * subclass decides how the screen reacts to each broadcast.
     */
    protected abstract void EditUserCastonReceive(Context context, Intent intent);

    protected abstract void NewLivePersonCastonReceive(Context context, Intent intent);

    protected abstract void NewMessageBroadcastonReceive(Context context, Intent intent);

    protected abstract void NewNearPeopleCastonReceive(Context context, Intent intent);

    protected abstract void NewUserLoginCastonReceive(Context context, Intent intent);

    protected abstract void SysMessageBroadcastonReceive(Context context, Intent intent);

    protected abstract void UpdataCastonReceive(Context context, Intent intent);

    private class EditUserCastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // For an ordered broadcast, abortBroadcast stops the intent from reaching
            // lower-priority receivers of the same action, so this activity consumes it.
            abortBroadcast();
            EditUserCastonReceive(context, intent);
        }
    }

    private class UpdataCastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            UpdataCastonReceive(context, intent);
        }
    }

    private class NewLivePersonCastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            NewLivePersonCastonReceive(context, intent);
        }
    }

    private class NewNearPeopleCastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // This is the one receiver that does not abort, so lower-priority receivers of the
            // near-people action still get the intent.
            NewNearPeopleCastonReceive(context, intent);
        }
    }

    private class NewUserLoginCastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            NewUserLoginCastonReceive(context, intent);
        }
    }

    private class SysMessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * initReceiver sets this before registration, and onReceive calls through it, so an
         * instance registered without it would throw a NullPointerException.
         */
        BaseFragmentActivity activity;

        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            activity.SysMessageBroadcastonReceive(context, intent);
        }
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            NewMessageBroadcastonReceive(context, intent);
        }
    }


    private class SystemRightCastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            String title = getIntent().getStringExtra("Msg_Title");
            String message = getIntent().getStringExtra("Msg_Message");
        }
    }


    // 用于接收消息回执的BroadcastReceiver
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            ackMessageCastonReceive(context, intent);
        }

    };

    /**
     * Called for each read-receipt broadcast that ackMessageReceiver gets, after that broadcast
     * has been aborted.
     */
    protected abstract void ackMessageCastonReceive(Context context, Intent intent);


    // 收到CMD消息后刷新未读消息数
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            updateUnreadLabel();
        }
    };


    /**
     * Loads friends, the area.json address list and departments into GloableParams, then appends
     * fixed entries; it only ever adds, so a second call duplicates every fixed type and friend.
     */
    protected void initData() {

        DataLoader.loadFriends(getApplicationContext());
        GloableParams.AddressList = AssetJsonLoader.loadAddressList(getApplicationContext(), "area.json");
        DataLoader.loadDeparts(getApplicationContext());


        // Type 5 groups twenty friends built in the loop: for i from 0 to 19 the userId is 10001 +
        // i and the nickname is 好友 followed by i + 1, so ids 10001 to 10020 get 好友1 to 好友20.
        FriendType ft = new FriendType();
        ft.typeId = 5;
        ft.typename = "调试";
        GloableParams.FriendTypes.add(ft);

        for (int i = 0; i < 20; i++) {
            Friend f = new Friend();
            f.userId = 10001 + i;
            f.type = 5;
            f.nickname = "好友" + (i + 1);
            GloableParams.Friends.add(f);
        }

        // Type 6 holds four fixed friends with ids 1001 to 1004, each with its own imageid.
        FriendType ft2 = new FriendType();
        ft2.typeId = 6;
        ft2.typename = "本机";
        GloableParams.FriendTypes.add(ft2);

        Friend f2 = new Friend();
        f2.userId = 1001;
        f2.type = 6;
        f2.imageid = 16;
        f2.nickname = "应声虫";
        GloableParams.Friends.add(f2);
        Friend f3 = new Friend();
        f3.userId = 1002;
        f3.type = 6;
        f3.imageid = 13;
        f3.nickname = "你的影子";
        GloableParams.Friends.add(f3);
        Friend f4 = new Friend();
        f4.userId = 1003;
        f4.type = 6;
        f4.imageid = 52;
        f4.nickname = "叶三多";
        GloableParams.Friends.add(f4);
        Friend f5 = new Friend();
        f5.userId = 1004;
        f5.type = 6;
        f5.imageid = 57;
        f5.nickname = "温柔一小刀";
        GloableParams.Friends.add(f5);
        NearbyUtil.loadNearbyMe();
    }

    /**
     * Registers ten receivers, each on an action string from BaseApplication, so they only fire
     * while they are registered with this activity's context.
     */
    protected void initReceiver() {
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter1 = new IntentFilter(BaseApplication.getInstance().getNewMessageBroadcastAction());
        // Priority only matters for ordered broadcasts, where receivers of the same action are
        // called from high to low priority.
        intentFilter1.setPriority(3);
        registerReceiver(msgReceiver, intentFilter1);

        sysReceiver = new SysMessageBroadcastReceiver();
        sysReceiver.activity = this;
        IntentFilter intentFilter2 = new IntentFilter(BaseApplication.getInstance().getSysMessageBroadcastAction());
        intentFilter2.setPriority(3);
        registerReceiver(sysReceiver, intentFilter2);

        logReceiver = new NewUserLoginCastReceiver();
        IntentFilter intentFilter3 = new IntentFilter(BaseApplication.getInstance().getNewUserLoginBroadcastAction());
        intentFilter3.setPriority(3);
        registerReceiver(logReceiver, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter(BaseApplication.getInstance().getAckMessageBroadcastAction());
        intentFilter4.setPriority(3);
        registerReceiver(ackMessageReceiver, intentFilter4);

        nearReceiver = new NewNearPeopleCastReceiver();
        IntentFilter intentFilter5 = new IntentFilter(BaseApplication.getInstance().getNewNearPeopleBroadcastAction());
        intentFilter5.setPriority(3);
        registerReceiver(nearReceiver, intentFilter5);

        liveReceiver = new NewLivePersonCastReceiver();
        IntentFilter intentFilter6 = new IntentFilter(BaseApplication.getInstance().getNewLivePersonBroadcastAction());
        intentFilter6.setPriority(3);
        registerReceiver(liveReceiver, intentFilter6);


        updataReceiver = new UpdataCastReceiver();
        IntentFilter intentFilter7 = new IntentFilter(BaseApplication.getInstance().getUpdataUserBroadcastAction());
        // User update and edit actions use priority 5, and the timer receiver uses 4, above the 3
        // that most actions use.
        intentFilter7.setPriority(5);
        registerReceiver(updataReceiver, intentFilter7);

        edituserReceiver = new EditUserCastReceiver();
        IntentFilter intentFilter8 = new IntentFilter(BaseApplication.getInstance().getEditUserBroadcastAction());
        intentFilter8.setPriority(5);
        registerReceiver(edituserReceiver, intentFilter8);

        ontimerReceiver = new MyOnTimerCastReceiver();
        IntentFilter intentFilter9 = new IntentFilter(BaseApplication.getInstance().getMyOnTimerBroadcastAction());
        intentFilter9.setPriority(4);
        registerReceiver(ontimerReceiver, intentFilter9);

        rightReceiver = new SystemRightCastReceiver();
        IntentFilter intentFilter10 = new IntentFilter(BaseApplication.getInstance().getSystemRightcastAction());
        intentFilter10.setPriority(3);
        registerReceiver(rightReceiver, intentFilter10);
    }


    /**
     * Creates the connection session and starts it in NetConfig.session, then binds the TCP
     * listener port into NetConfig.loginState; other code reaches both through those static
     * fields. Last, it schedules the alarm and starts MyOnTimerService.
     */
    protected void initService() {
        NetConfig.session = ConnectionManager.getInstance(BaseApplication.getInstance(), getApplicationContext());
        NetConfig.session.start();
        NetConfig.loginState = TcpListener.getInstance(BaseApplication.getInstance(), getApplicationContext());
        NetConfig.loginState.bindPort();
        AlarmManagerReceiver.scheduleAlarm(getApplicationContext());
        Intent ontimerService = new Intent(this, MyOnTimerService.class);
        startService(ontimerService);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown ends the whole app: the alarm is cancelled, BaseApplication threads are
        // stopped, the home screen is brought to the front, and System.exit(0) kills the process.
        AlarmManagerReceiver.cancelAlarm(getApplicationContext());
        BaseApplication.getInstance().exitAllThread();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        System.exit(0);
    }


    /**
     * The subclass sets this to its unread badge; updateUnreadLabel uses it without a null check.
     */
    protected TextView unreaMsgdLabel;


    /**
     * Rewrites each recent item's name and head image from the comma-separated text of
     * getRecentName, so "Tom,16" gives the name Tom and head image 16. The first item whose text
     * has no second part ends the whole method, so the items after it keep their old values. A
     * non-numeric second part makes parseInt throw NumberFormatException.
     */
    public void updateRecentNames() {

        for (int i = 0; i < GloableParams.RecentList.size(); i++) {
            RecentItem item = GloableParams.RecentList.get(i);
            String names = BaseApplication.getInstance().getRecentName(item.userId, item.type).toString();
            String[] arr = names.split("\\,");
            if (arr.length < 2) {
                return;
            }
            String name = arr[0];
            int headImg = Integer.parseInt(arr[1]);
            item.setName(name);
            item.setHeadImg(headImg);
        }
    }


    /**
     * Sums newNum over every recent item, so counts 2, 0 and 5 show "7". A total of 0 hides the
     * badge with INVISIBLE, which still keeps its layout space.
     */
    public void updateUnreadLabel() {

        int count = 0;


        for (int i = 0; i < GloableParams.RecentList.size(); i++) {
            RecentItem item = GloableParams.RecentList.get(i);
            count += item.newNum;
        }

        if (count > 0) {
            unreaMsgdLabel.setText(String.valueOf(count));
            unreaMsgdLabel.setVisibility(View.VISIBLE);
        } else {
            unreaMsgdLabel.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Uses localUdpPort as the media id and connectRetryCount as the second argument to
     * seekUserHead. Nothing happens unless that count is above 65536, and the remote fetch only
     * runs when seekUserHead returns more than 1.
     */
    protected void updataMyUserHead() {

        // 自己的用户头像
        int mediaId = NetConfig.localUdpPort;

        long i = NetConfig.connectRetryCount;

        if (i > 65536) {
            int hid = UserheadUtils.seekUserHead(mediaId, i);
            if (hid > 1) {
                getRemoteUserHead(mediaId);
            }
        }
    }

    /**
     * Picks up to ten media ids whose updateState is above 1024 and requests their heads; entries
     * at 1024 or below are ignored.
     */
    protected void updataUserHeadEx() {

        // 需要更新头像的用户列表
        List<HeadUpdateEntry> hs = DefineMedia.HeadUpdataList;

        if (hs == null || hs.size() == 0) {
            return;
        }

        int mediaids[] = new int[10];
        int updates[] = new int[10];
        int pos = 0;
        int state;
        int max = 1024;
        int min;
        int mindex = 0;

        // The first nine qualifying entries fill slots 0 to 8 in list order, because min is reset
        // to 1024 and their state is always above it. Later entries take the slot found by the
        // scan for the lowest stored value. Slot 9 still holds 0, so the tenth entry lands there.
        // After that, a new entry only replaces a slot when its state is at least that lowest
        // value.
        for (HeadUpdateEntry mu : DefineMedia.HeadUpdataList) {
            state = mu.updateState;
            min = max;
            if (state > max) {
                if (pos < 9) {
                    mindex = pos;
                    pos += 1;
                } else {
                    // 已满时替换更新值最小的一项
                    min = updates[0];
                    for (int i = 1; i < 10; i++) {
                        if (updates[i] < min) {
                            min = updates[i];
                            mindex = i;
                        }
                    }
                }
                state = mu.updateState;
                if (state >= min) {
                    mediaids[mindex] = mu.mediaId;
                    updates[mindex] = state;
                }
            }
        }

        // An id of 10000 or less counts as empty, and unused slots stay 0. For example, states
        // 2000 and 1500 for ids 20001 and 20002 fill slots 0 and 1, so the batch call gets the
        // whole ten-slot array with its trailing zeros; with only 20001 the single call is made.
        if (mediaids[0] <= 10000) {
            return;
        } else if (mediaids[1] <= 10000) {
            // 只有一个人需要更新用户头像
            getRemoteUserHead(mediaids[0]);
        } else {
            // 多于一个人需要更新用户头像
            getRemoteUserHeadEx(mediaids);
        }

    }

    /**
     * Requests one user's head with request type 1. Both callbacks post their work to the UI
     * thread with runOnUiThread.
     */
    private void getRemoteUserHead(int userId) {
        getHeadClient.GetUserHead(1, userId, new getCallBack() {

            @Override
            public void onSuccess(int resultCode, byte[] returnData) {
                BaseFragmentActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                BaseFragmentActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Batch form of getRemoteUserHead: the whole array, zero slots included, goes to GetUserHeadEx
     * with the same request type 1.
     */
    private void getRemoteUserHeadEx(int userIds[]) {
        getHeadClient.GetUserHeadEx(1, userIds, new getCallBack() {

            @Override
            public void onSuccess(int resultCode, byte[] returnData) {
                BaseFragmentActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                BaseFragmentActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }
        });
    }
}
