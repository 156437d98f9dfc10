/*
 * Shows a pull-to-refresh list of groups of one type and lets the user open a group's details or
 * ask to join it. The list comes from the server when a server address is set and from local
 * storage otherwise. The group type comes from the "Info_GroupType" extra and is used by every
 * load and join request. Each load first disables both pull gestures, then replaces or extends
 * groupList and rebuilds or notifies the adapter according to an action code. It ends in
 * onLoadStatus, which stops the animations, updates the footer and re-enables pulling. A row's
 * button opens a join dialog, and a confirmed choice is sent through AskClient.
 */
package com.valvira.pubqq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.adminGroupClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.AdminGroupFor;
import com.valvira.panqq.client.entity.AdminGroupList;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.edit.AskJoinDialog;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.EMGroupManager;
import com.valvira.panqq.widget.list.XListView;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.GroupListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdminGroupActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Action codes: a first load only reports status, a refresh replaces the list and builds a new
     * adapter, and a load-more appends to the list and notifies the existing adapter.
     */
    public static final int FRIST_GET_DATE = 111;
    public static final int REFRESH_GET_DATE = 112;
    public static final int LOADMORE_GET_DATE = 113;
    /**
     * Page counter shared by all instances; it is reset to 1 after a first or refresh load and
     * increased by one after a load-more.
     */
    private static int page;

    private ImageView img_back, img_right;
    private XListView mListView;
    private GroupListAdapter mAdapter;
    /**
     * Backing list handed to the adapter; a refresh assigns whatever list the load returned.
     */
    private List<GroupNode> groupList;//原始数据
    private int groupType = 7;
    AdminGroupFor groupFor;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0x14 matches the search screen launched from the right-hand button;
            // when that screen returns RESULT_OK, the list is reloaded.
            if (requestCode == 0x14) {
                onRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            Utils.finish(this);

        } else if (id == R.id.img_right) {
            Intent intent = new Intent();
            intent.setClass(this, UserSearchActivity.class);
            // Marks the search as coming from this screen.
            intent.putExtra("REQUEST_FROM", 1);
            startActivityForResult(intent, 0x14);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouplist);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.group_xListView);
        mListView.setPullLoadEnable(true);
        // Overwrites the field's default with the extra, falling back to 3 when the extra is
        // absent.
        groupType = this.getIntent().getIntExtra("Info_GroupType", 3);

        // Must run before the adapter is built because it fills groupList; its first-load path
        // touches only the list view, so it works while mAdapter is still null.
        initData();
        mAdapter = new GroupListAdapter(this, groupList);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(context, "I am ", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AdminGroupActivity.this, GroupInfoActivity.class);
                GroupNode obj = mAdapter.getItem(position - 1);
                intent.putExtra("Info_GroupId", obj.classId);
                intent.putExtra("Info_GroupName", obj.classname);
                intent.putExtra("Info_GroupType", groupType);
                intent.putExtra("Info_Type", obj.keyword);
                intent.putExtra("Info_Enyear", obj.address);
                intent.putExtra("Info_Number", obj.number);
                intent.putExtra("Info_Open", obj.maxcount);
                startActivity(intent);
            }

        });

        mAdapter.setButListener(new GroupListAdapter.OnMyButClickListener() {
            @Override
            public void onButClicked(int position) {
                onItemButtonClick(position);
            }
        });
        // Follows the local first load with a refresh, from the server when an address is set, so
        // the list built above is replaced once that refresh completes.
        resetData();

    }


    /**
     * Builds the join request from the row's group id, name and image id, and sends it only if the
     * dialog reports a selection.
     */
    public void onItemButtonClick(int position) {
        GroupNode node = mAdapter.getItem(position);
        int destId = node.getClassId();
        String stitle = node.getName();
        int szFriendLogo = node.imageid;
        AskInfo askinfo = new AskInfo(destId, stitle, szFriendLogo);
        new AskJoinDialog(AdminGroupActivity.this, askinfo, new AskJoinDialog.OnSetListener() {
            @Override
            public void onSelect(AskInfo askinfo) {
                joinGroup(askinfo);
            }
        }).show();
    }

    /**
     * 申请加群好友，群，
     *
     * @param pickAskinfo
     */
    public void joinGroup(AskInfo pickAskinfo) {
        int groupId = pickAskinfo.destid;
        int myid = GloableParams.m_szUserId;
        // 申请加入群里或频道，是我要加群，别人干不了。
        FriendUtils.getFriendList(groupId);
        // The loading dialog shown here is dismissed by whichever callback fires, before the
        // server's message is shown as a toast on the UI thread.
        getLoadingDialog("正在发送请求...").show();
        AskClient.AskJoinGroup(groupType, pickAskinfo, new askCallBack() {
            @Override
            public void onFailure(int errorNo, final String szWarnMsg) {
                getLoadingDialog("正在发送请求...").dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(AdminGroupActivity.this, szWarnMsg);
                    }
                });
            }

            @Override
            public void onSuccess(int errorNo, final String szWarnMsg) {
                getLoadingDialog("正在发送请求...").dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(AdminGroupActivity.this, szWarnMsg);
                    }
                });
            }
        });

    }

    protected void initData() {

        // Loads only when there is no data yet; pulling is disabled first so no gesture starts
        // during the load.
        if ((null == groupList || groupList.size() <= 0)) {// 如果没有数据，只有列表头
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            LoadLocalItems(FRIST_GET_DATE);
        }
    }

    private void resetData() {
        // Disabling both pulls keeps a second load from starting until onLoadStatus re-enables
        // them.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            LoadLocalItems(REFRESH_GET_DATE);
        } else {
            getRemoteItems(REFRESH_GET_DATE);
        }
    }

    @Override
    public void onLoadMore() {
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            LoadLocalItems(REFRESH_GET_DATE);
        } else {
            getRemoteItems(REFRESH_GET_DATE);
        }
    }


    @Override
    public void onRefresh() {
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            LoadLocalItems(REFRESH_GET_DATE);
        } else {
            getRemoteItems(REFRESH_GET_DATE);
        }
    }


    private void getRemoteItems(final int ACTION) {
        // The action code is passed to the server search and kept for the callback, which decides
        // whether to replace the list or append to it.
        adminGroupClient.searGroup(ACTION, new updataCallBack() {
            @Override
            public void onSuccess(int errorNo, byte[] jsonbyte) {
                // The reply is parsed in the callback; every change to groupList and the adapter
                // is posted to the UI thread.
                AdminGroupList adminGroupList = new AdminGroupList(jsonbyte);
                final List<GroupNode> newgroupList = adminGroupList.getGroupList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int itemCount = 0;
                        int resultSize = 0;
                        // A null result counts as zero new items.
                        if (null == newgroupList) {
                            resultSize = 0;
                        } else {
                            resultSize = newgroupList.size();
                        }
                        // First and refresh loads replace groupList with the new list; any other
                        // action appends each new item to the existing one.
                        if (ACTION == REFRESH_GET_DATE || ACTION == FRIST_GET_DATE) {// refresh
                            groupList = newgroupList;
                        } else {
                            if (newgroupList != null) {
                                for (int i = 0; i < newgroupList.size(); i++) {
                                    groupList.add(newgroupList.get(i));
                                }
                            }
                        }
                        // Example: 20 items already shown and 10 appended by a load-more give
                        // itemCount 30 and resultSize 10 for the footer.
                        itemCount = groupList.size();

                        switch (ACTION) {
                            case FRIST_GET_DATE:
                                onLoadStatus(itemCount, resultSize);
                                page = 1;
                                break;
                            case REFRESH_GET_DATE:
                                // A new adapter and button listener are created because groupList
                                // may now be a different list object from the one the old adapter
                                // was given.
                                mAdapter = new GroupListAdapter(AdminGroupActivity.this, groupList);
                                mListView.setAdapter(mAdapter);
                                mAdapter.setButListener(new GroupListAdapter.OnMyButClickListener() {
                                    @Override
                                    public void onButClicked(int position) {
                                        onItemButtonClick(position);
                                    }
                                });
                                onLoadStatus(itemCount, resultSize);
                                page = 1;
                                break;
                            case LOADMORE_GET_DATE:
                                mAdapter.notifyDataSetChanged();
                                onLoadStatus(itemCount, resultSize);
                                page++;
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorNo, final String szWarnMsg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(AdminGroupActivity.this, szWarnMsg, Toast.LENGTH_SHORT).show();
                        // A resultSize of -1 makes onLoadStatus skip the refresh time and footer
                        // but still re-enable pulling.
                        onLoadStatus(0, -1);
                    }
                });
            }
        });
    }


    /**
     * Same flow as getRemoteItems but synchronous, reading every group of groupType from
     * EMGroupManager for either action.
     */
    private void LoadLocalItems(int ACTION) {
        int itemCount = 0;
        int resultSize = 0;
        List<GroupNode> newgroupList;// 原始基础数据
        if (ACTION == REFRESH_GET_DATE || ACTION == FRIST_GET_DATE) {// refresh
            newgroupList = EMGroupManager.getInstance().loadGroup(groupType);
            // A null local result becomes an empty list, so the size calls below always have a
            // list to work on.
            groupList = newgroupList == null ? new ArrayList<GroupNode>() : newgroupList;
            resultSize = groupList == null ? 0 : groupList.size();
        } else {
            // The non-refresh path appends the whole local set again onto the current list.
            newgroupList = EMGroupManager.getInstance().loadGroup(groupType);
            resultSize = newgroupList == null ? 0 : newgroupList.size();
            if (newgroupList != null) {
                for (int i = 0; i < newgroupList.size(); i++) {
                    groupList.add(newgroupList.get(i));
                }
            }
        }
        itemCount = groupList.size();

        switch (ACTION) {
            case FRIST_GET_DATE:
                onLoadStatus(itemCount, resultSize);
                page = 1;
                break;
            case REFRESH_GET_DATE:
                mAdapter = new GroupListAdapter(this, groupList);
                mListView.setAdapter(mAdapter);
                mAdapter.setButListener(new GroupListAdapter.OnMyButClickListener() {
                    @Override
                    public void onButClicked(int position) {
                        onItemButtonClick(position);
                    }
                });
                onLoadStatus(itemCount, resultSize);
                page = 1;
                break;
            case LOADMORE_GET_DATE:
                mAdapter.notifyDataSetChanged();
                onLoadStatus(itemCount, resultSize);
                page++;
                break;
        }
    }

    /**
     * Stops both the refresh and the load-more animations, whichever action finished.
     */
    @SuppressLint("SimpleDateFormat")
    private void onLoadStatus(int totalNum, int resultSize) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // A negative size marks a failed load, so the refresh time and footer count stay as they
        // were.
        if (resultSize >= 0) {
            // refresh time
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = format.format(curDate);
            mListView.setRefreshTime(str);
            // the footer item num
            mListView.setFooterCount(totalNum, resultSize);
        }
        // Pulling is re-enabled in every case, undoing the disable done before each load.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }
}
