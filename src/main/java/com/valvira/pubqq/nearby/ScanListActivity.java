/*
 * Lists the devices found by a Wi-Fi IP scan as chat targets. One list, mIpList, is shared: the
 * adapter displays it and IPScanConnThread fills it, calling back so the adapter is refreshed on
 * the UI thread. Pull-to-refresh and load-more each switch both gestures off and pick local or
 * remote loading depending on whether a server IP is set. onLoadStatus stops the indicators and
 * switches the gestures back on.
 */
package com.valvira.pubqq.nearby;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.widget.list.XListView;
import com.valvira.panqq.wifilist.IPScanBean;
import com.valvira.panqq.wifilist.IPScanConnThread;
import com.valvira.panqq.wifilist.ScanListAdapter;
import com.valvira.pubqq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * WI-FI扫描聊天对象
 *
 */
public class ScanListActivity extends BaseActivity implements
        View.OnClickListener,XListView.IXListViewListener {

    /**
     * State codes passed to the loaders to tell a first load, a refresh and a load-more apart.
     */
    public static final int FRIST_GET_DATE = 0x6f;
    public static final int REFRESH_GET_DATE = 0x70;
    public static final int LOADMORE_GET_DATE = 0x71;
    private XListView mListView;
    private ScanListAdapter mAdapter;
    private List<IPScanBean> mIpList;
    private static int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wifi_activity_scanlist);
        mListView = (XListView) findViewById(R.id.user_xListView);
        mListView.setPullLoadEnable(true);
        // The same list instance goes to the adapter and, in resetData, to the scan thread, so
        // items the thread adds appear after notifyDataSetChanged.
        mIpList = new ArrayList<>();
        mAdapter = new ScanListAdapter(this,mIpList);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toast.makeText(context, "I am ",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // The scan starts only after the adapter exists and is attached, since its callback calls
        // notifyDataSetChanged on mAdapter.
        resetData();
        // Forwards each row's button tap to onItemButtonClick with that row's position.
        mAdapter.setButListener(new ScanListAdapter.OnMyButClickListener() {// 利用回调重写添加 按钮的点击事件
            @Override
            public void onButClicked(int position) {
                onItemButtonClick(position);
            }
        });
    }

    public void onItemButtonClick(int which) {
    }

    protected void initData() {
    }

    private void LoadLocalItems(int curState) {
    }

    private void getRemoteItems(int curState) {
    }

    /**
     * Both indicators are stopped first; a negative curSize skips the timestamp and footer update,
     * yet both pull gestures are re-enabled in every case, undoing what onRefresh and onLoadMore
     * switched off.
     */
    @SuppressLint("SimpleDateFormat")
    private void onLoadStatus(int count, int curSize) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (curSize >= 0) {
            SimpleDateFormat dataformat = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
            String date = dataformat.format(new Date(System.currentTimeMillis()));
            mListView.setRefreshTime(date);
            mListView.setFooterCount(count, curSize);
        }
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            Utils.finish(this);
        }

    }

    private void resetData(){
        IPScanConnThread threadRun = new IPScanConnThread(this,mIpList);
        threadRun.setnetCallBack(new IPScanConnThread.OnDataListener() {
            @Override
            public void onSelect(int pos) {
                // Adapter updates run on the UI thread; after each refresh the list moves to
                // position 1.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(1);
                    }
                });
            }

            // Progress messages from the scan thread are shown as long toasts on the UI thread.
            public void onProcess(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(ScanListActivity.this,message);
                    }
                });
            }
        });
        threadRun.startIPScanThread();
    }

    @Override
    public void onRefresh() {

        // Both gestures stay off until onLoadStatus re-enables them, so a second refresh or
        // load-more cannot start meanwhile; an empty GloableParams.m_szServerIp selects local
        // loading, otherwise remote.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        if (TextUtils.isEmpty(GloableParams.m_szServerIp))
        {
            LoadLocalItems(REFRESH_GET_DATE);
        }
        else
        {
            getRemoteItems(REFRESH_GET_DATE);
        }
    }

    @Override
    public void onLoadMore() {
        // Mirrors onRefresh but passes LOADMORE_GET_DATE as the state.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        if (TextUtils.isEmpty(GloableParams.m_szServerIp))
        {
            LoadLocalItems(LOADMORE_GET_DATE);
        }
        else
        {
            getRemoteItems(LOADMORE_GET_DATE);
        }
    }

}
