/*
 * Lets the user confirm and send a request that adds a picked user id to the current group,
 * reusing the friend-picking screen it extends. The group id, type and name arrive as "Chat_ID",
 * "Chat_Type" and "Chat_Name" extras and are kept in static fields, so every instance sees the
 * values read last. A list pick or a typed id above 10000 opens a confirmation dialog. Confirming
 * runs AddnewMember, which checks permissions and the server address before it sends the request.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valvira.panqq.client.EditClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.utils.GroupManger;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.PickFriendActivity;

public class AddnewMemberActivity extends PickFriendActivity {
    /**
     * Static, so the group read by one instance stays visible to the instances this screen
     * launches of itself; these initial values apply only until an intent's extras are read.
     */
    private static int groupId = 10001;
    private static int groupType = 5;
    private static String groupName = "";


    @Override
    protected void initExtendData() {
        // The chat extras are read only when the inherited mType is 0; the fallback values here
        // are used when an extra is absent.
        if (mType == 0) {
            groupId = this.getIntent().getIntExtra("Chat_ID", 10006);
            groupType = this.getIntent().getIntExtra("Chat_Type", 9);
            groupName = this.getIntent().getStringExtra("Chat_Name");
            deaultTitle = "添加成员";
            TextView title = (TextView) findViewById(R.id.txt_title);
            title.setText(deaultTitle);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls read the newest extras instead
        // of those the activity was first started with.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            Utils.finish(this);
        } else if (id == R.id.rl_pick_friend) {
            // Each picker row relaunches this same screen with only a "type" extra; unlike
            // postNewIntent, no chat extras are attached.
            Intent itnt = new Intent(AddnewMemberActivity.this, AddnewMemberActivity.class);
            itnt.putExtra("type", 2);
            startActivity(itnt);
        } else if (id == R.id.rl_pick_depart) {
            Intent itnt = new Intent(AddnewMemberActivity.this, AddnewMemberActivity.class);
            itnt.putExtra("type", 5);
            startActivity(itnt);
        } else if (id == R.id.rl_pick_crowd) {
            Intent itnt = new Intent(AddnewMemberActivity.this, AddnewMemberActivity.class);
            itnt.putExtra("type", 7);
            startActivity(itnt);
        } else if (id == R.id.rl_pick_class) {
            Intent itnt = new Intent(AddnewMemberActivity.this, AddnewMemberActivity.class);
            itnt.putExtra("type", 8);
            startActivity(itnt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init ui
        if (mType == 0) {
            // Same reads as initExtendData but with different fallback values, so which defaults
            // apply depends on which of the two paths runs.
            groupId = this.getIntent().getIntExtra("Chat_ID", 10002);
            groupType = this.getIntent().getIntExtra("Chat_Type", 6);
            groupName = this.getIntent().getStringExtra("Chat_Name");
            deaultTitle = "添加成员";
            TextView title = (TextView) findViewById(R.id.txt_title);
            title.setText(deaultTitle);
        }
    }

    @Override
    protected void onListItemClick(int position) {
    }

    @Override
    protected void onListItemSelected(final int nDestid, int type) {
        // Ids of 10000 or below are ignored without a dialog; for example, 10000 does nothing
        // while 10001 asks for confirmation.
        if (nDestid > 10000) {
            String content = "确定添加新成员：" + nDestid;
            MyAlertDialog mdlg = new MyAlertDialog(this, "添加新成员?", content, new MyAlertDialog.OnSetListener() {
                @Override
                public void onSelect(int num) {
                    // The request pairs the picked id with the static groupId as it stands when
                    // the dialog is confirmed, not when it was opened.
                    UserInfo suerinfo = new UserInfo(nDestid, groupId, "", 5, 1, 50);
                    AddnewMember(suerinfo);
                }
            });
            mdlg.show();
        }
    }

    @Override
    protected void onUseridTextInput(final int nDestid) {
        if (nDestid > 10000) {
            String content = "确定添加新成员：" + nDestid;
            MyAlertDialog mdlg = new MyAlertDialog(this, "添加新成员?", content, new MyAlertDialog.OnSetListener() {
                @Override
                public void onSelect(int num) {
                    UserInfo suerinfo = new UserInfo(nDestid, groupId, "", 5, 1, 50);
                    AddnewMember(suerinfo);
                }
            });
            mdlg.show();
        }
    }

    @Override
    protected void postNewIntent(int type) {
        Intent intent = new Intent(AddnewMemberActivity.this, AddnewMemberActivity.class);
        intent.putExtra("type", type);
        // Carries the static group fields forward so the relaunched screen still targets the same
        // group.
        intent.putExtra("Chat_ID", groupId);
        intent.putExtra("Chat_Type", groupType);
        intent.putExtra("Chat_Name", groupName);
        setIntent(intent);
        startActivity(intent);
    }

    public void AddnewMember(UserInfo suserinfo) {
        int nDestid = suserinfo.destid;
        // Adding needs either a positive global admin power or a positive member power in this
        // group for the logged-in user; otherwise only a toast with the group id, type and user id
        // is shown.
        int myNAdminPower = GroupManger.getMyAdminPower();
        // 如果有管理或成员权限

        if (myNAdminPower > 0 || GroupManger.getMemberPower(groupType, GloableParams.m_szUserId, groupId) > 0) {
            // An empty server address is treated as not logged in, so the request is not sent.
            if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
                Utils.showLongToast(AddnewMemberActivity.this, "你还没有登录服务器!");
                return;
            }
            getLoadingDialog("正在发送请求...").show();
            EditClient.NewMember(groupType, suserinfo, new askCallBack() {
                @Override
                public void onFailure(int errorNo, final String szWarnMsg) {
                    // Both callbacks dismiss the loading dialog first and then post the server's
                    // message as a toast on the UI thread.
                    getLoadingDialog("正在发送请求...").dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showLongToast(AddnewMemberActivity.this, szWarnMsg);
                        }
                    });
                }

                @Override
                public void onSuccess(int errorNo, final String szWarnMsg) {
                    getLoadingDialog("正在发送请求...").dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showLongToast(AddnewMemberActivity.this, szWarnMsg);
                        }
                    });
                }
            });
        } else {
            Utils.showLongToast(AddnewMemberActivity.this, "你没有添加成员的权限:\n" + groupId + ":" + groupType + ":" + GloableParams.m_szUserId);
        }

    }

}
