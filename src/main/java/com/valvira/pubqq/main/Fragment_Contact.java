/*
 * Shows phone contacts from GloableParams.Contacts in a list with a header row of actions and a
 * SideBar attached to the list. A TextView is added as a floating window through WindowManager and
 * handed to the SideBar; onDestroy removes it again. onCreateView fetches the window manager
 * first, then builds the views, then fills the adapter, then wires the listeners, because each
 * step uses objects made by the one before. As in the class tab, the layout is inflated once and
 * re-attached on later calls.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.bean.ContactUser;
import com.valvira.pubqq.R;
import com.valvira.pubqq.main.adpter.ContactAdapter;
import com.valvira.pubqq.main.widght.SideBar;
import com.valvira.pubqq.sms.ContactActivity;
import com.valvira.pubqq.sms.SMSActivity;

public class Fragment_Contact extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View layout;
    private View layout_head;
    private View layout_foot;
    private Activity ctx;
    private SideBar indexBar;
    /**
     * Fetched in onCreateView before initViews, which adds the overlay through it.
     */
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private ListView lvContact;

    /**********************************************************************************/
    //app Default Name
    private String strCaption = "通讯簿,搜索手机号,手机联系人,群发短信,我的用户,通讯设置,手机联系人,刷新手机联系人";
    private String[] arrCaption = null;
    private String strTip = "刷新手机联系人";


    /****************************************
     *
     * 初始化控件，名称绑定
     *
     ****************************************/
    private void initData() {
        // A non-empty global list is shown as is; only an empty list gets the entries below.
        if (GloableParams.Contacts != null && GloableParams.Contacts.size() > 0) {
            lvContact.setAdapter(new ContactAdapter(getActivity(), GloableParams.Contacts));
            return;
        }

        ContactUser user = new ContactUser();
        user.setUserName("kefu");
        user.setTelephone("12345");
        user.setSex("");
        user.setId("1");
        // Each entry is inserted at index 0, so after all four the list order is ids 4, 3, 2, 1.
        GloableParams.Contacts.add(0, user);

        ContactUser user1 = new ContactUser();
        user1.setUserName("王小二");
        user1.setTelephone("12345");
        user1.setSex("");
        user1.setId("2");
        GloableParams.Contacts.add(0, user1);

        ContactUser user4 = new ContactUser();
        user4.setUserName("fox");
        user4.setTelephone("12345");
        user4.setSex("");
        user4.setId("3");
        GloableParams.Contacts.add(0, user4);

        ContactUser user3 = new ContactUser();
        user3.setUserName("12345");
        user3.setTelephone("12345");
        user3.setSex("");
        user3.setId("4");
        GloableParams.Contacts.add(0, user3);

        // A new adapter is created on every call, including each refresh.
        lvContact.setAdapter(new ContactAdapter(getActivity(), GloableParams.Contacts));

    }


    private void initViews() {
        lvContact = (ListView) layout.findViewById(R.id.lvContact);

        mDialogText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar = (SideBar) layout.findViewById(R.id.sideBar);
        indexBar.setListView(lvContact);
        // The not-focusable and not-touchable flags let touches and key input pass through the
        // overlay to the views beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);

        layout_head = ctx.getLayoutInflater().inflate(R.layout.layout_head_contact, null);
        // The header is added here, before initData sets the adapter, because older Android
        // versions reject addHeaderView after setAdapter.
        lvContact.addHeaderView(layout_head);

    }


    private void setOnListener() {
        lvContact.setOnItemClickListener(this);

        layout_head.findViewById(R.id.layout_addfriend).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_search).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_group).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_public).setOnClickListener(this);

    }


    /****************************************
     *
     * 开启相应的业务中心
     *
     ****************************************/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these two header ids start an activity; the search and public rows are registered
        // in setOnListener but do nothing here.
        if (id == R.id.layout_addfriend) {
            Utils.start_Activity(getActivity(), ContactActivity.class);
        } else if (id == R.id.layout_group) {
            Utils.start_Activity(getActivity(), SMSActivity.class);
        }
    }

    /****************************************
     *
     * 设置通讯簿主页面
     *
     ****************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_contact, null);

            // Passing "window" is the same as Context.WINDOW_SERVICE.
            mWindowManager = (WindowManager) ctx.getSystemService("window");

            initViews();

            initData();

            setOnListener();
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }


    /****************************************
     *
     * 子列表的点击监听
     *
     ****************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onDestroy() {
        // The overlay was added directly to the window, not to the layout, so it must be removed
        // here or it stays attached after the fragment is gone.
        mWindowManager.removeView(mDialogText);
        super.onDestroy();
    }


    public void refresh() {
        // This reuses initData, so a list emptied elsewhere gets the four entries again.
        initData();
    }


}
