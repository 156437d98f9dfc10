/*
 * Lists live rooms of one group type in a refreshable list and opens a watch screen for the tapped
 * room. onCreate reads the type from the launching intent, wires the list view to the adapter, and
 * starts loading. The right-hand button opens a group search for the same type, and a successful
 * return with request code 20 refreshes the list. joinGroup sends a join request for that type,
 * shows a loading dialog, and then shows the server's reply as a toast.
 */
package com.valvira.pubqq.ulive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.list.ExLivesList;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.ulive.adpter.LiveSearchAdapter;

import java.util.List;

public class LivesListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_back,img_right;
    /**
     * Starts at 7, but onCreate overwrites it from the intent extra, or with 3 when the extra is
     * absent. joinGroup and the search screen use whatever value it holds at call time.
     */
    private int groupType = 7;
    private LiveSearchAdapter mAdapter;
    private List<LivePerson> livesList;
    private ExLivesList mListView;

    
    /**
     * Calls FriendUtils.getFriendList for the destination first, then stops with a toast if no
     * server IP is set. Otherwise both callbacks dismiss the dialog and post the message toast
     * through runOnUiThread, so the toast runs on the UI thread whichever thread calls back.
     */
    public void joinGroup(final AskInfo ask){
        FriendUtils.getFriendList(ask.destid);

        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            Utils.showLongToast(LivesListActivity.this, "你还没有登录服务器!");
            return;
        }
        getLoadingDialog("正在发送请求...").show();
        AskClient.AskJoinGroup(groupType,ask, new askCallBack() {
            @Override
            public void onFailure(int code, String message) {
                getLoadingDialog("正在发送请求...").dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(LivesListActivity.this, message);
                    }
                });
            }

            @Override
            public void onSuccess(int code, String message) {
                getLoadingDialog("正在发送请求...").dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(LivesListActivity.this, message);
                    }
                });
            }
        });
    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20 matches the request code used in onClick. Any other result code, such as a cancelled
        // search, leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 20) {
            mListView.onRefresh();
        }
    }    
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            Utils.finish(this);
        } else if (id == R.id.img_right) {
            Intent intent1 = new Intent();
            intent1.setClass(this, GroupSearchActivity.class);
            // Tells the search screen it was opened from here (1) and which group type to search.
            intent1.putExtra("REQUEST_FROM", 1);
            intent1.putExtra("SEARCH_TYPE", groupType);
            startActivityForResult(intent1, 20);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livelist);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        
        mListView = (ExLivesList) findViewById(R.id.live_xListView);
        mListView.setPullLoadEnable(true);
        // Read before setType, so the list gets the launched type rather than the field's initial
        // 7.
        groupType = getIntent().getIntExtra("Info_GroupType", 3);
        mListView.setType(groupType);
        mAdapter = new LiveSearchAdapter(this, livesList);
        mListView.setAdapter(mAdapter);
        mListView.setDataAdapter(livesList, mAdapter);
        
        // Both callbacks are empty, so load results get no extra handling here.
        mListView.setStatusListener(new listCallBack() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onSuccess(int code, byte[] obj) {

            }
        });
        
        mListView.initData();
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Toast.makeText(context, "I am ", Toast.LENGTH_SHORT).show();	
            
            Intent intent = new Intent(LivesListActivity.this, LiveWatchActivity.class);
            // The position is shifted down by one before indexing the adapter, so a tap at
            // position 1 reads adapter item 0.
            LivePerson person = mAdapter.getItem(position - 1);
            // The publisher id, watcher id and room name travel under these exact keys, spelled as
            // shown.
            intent.putExtra("Publishid", person.getSendId());
            intent.putExtra("Watchid", person.getRecvId());
            intent.putExtra("RommName", person.getRoomName());
            startActivity(intent);
        }
        });

        mListView.resetData();
    }

}
