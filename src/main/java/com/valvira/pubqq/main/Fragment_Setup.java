/*
 * Builds the account page: a header with the signed-in user's name, id, sex icon and stored head
 * picture, all read from GloableParams, above entries that open further screens. onCreateView
 * inflates and fills the layout once. initViews must run before initData, because initData draws
 * into the image view that initViews looks up. Every entry registered in setOnListener goes to the
 * single onClick switch. That switch starts a settings activity, opens WebViewActivity with a
 * title and an address, or calls BaseApplication's exit. refreshNewUser rewrites the text and the
 * sex icon when the signed-in user changes.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.PathUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.setup.SetupBasicActivity;
import com.valvira.pubqq.setup.SetupContactActivity;
import com.valvira.pubqq.setup.SetupExtendActivity;
import com.valvira.pubqq.setup.SetupLogoffActivity;
import com.valvira.pubqq.setup.SetupMoneyActivity;
import com.valvira.pubqq.setup.SetupMoneyPswActivity;
import com.valvira.pubqq.setup.SetupPasswordActivity;
import com.valvira.pubqq.setup.SetupRegoutActivity;

import java.io.File;

/**
 * 设置界面
 */
public class Fragment_Setup extends Fragment implements View.OnClickListener {

    private Activity ctx;

    private View layout;

    private TextView tvname;
    private TextView tv_accout;
    
    private ImageView img_userpic;
    private ImageView img_sex;

	
	private void initData() {
		// curPlayId is set before getHeadPath is called, and the picture file is named by user id:
		// user 12345 gives <head path>/12345.jpg.
		PathUtil.curPlayId = GloableParams.m_szUserId;
		String path = PathUtil.getInstance().getHeadPath() + "/"
				+ GloableParams.m_szUserId + ".jpg";
		// When no picture file exists, img_userpic keeps the image from the layout.
		if (path != null && new File(path).exists()) {
			UserheadUtils.displayImage(path, img_userpic);
		}
	}
    
	private void initViews() {

		img_userpic = (ImageView) layout.findViewById(R.id.head);
		img_sex = (ImageView) layout.findViewById(R.id.iv_sex);
		tvname = (TextView) layout.findViewById(R.id.tvname);
		tv_accout = (TextView) layout.findViewById(R.id.tvmsg);
		String m_szUserName = GloableParams.m_szUserName ;
		int m_szUserId = GloableParams.m_szUserId ;
		
		// A null or empty name leaves the text from the layout unchanged.
		if(m_szUserName != null && !TextUtils.isEmpty(m_szUserName))
			tvname.setText(m_szUserName);
		
		// A fixed label prefix followed by the numeric user id.
		tv_accout.setText("\u6773\u4fe1\u53f7\uff1a"+ m_szUserId);
		
		// Only the value 2 selects the female icon, and 0, 1 or any other value shows the male
		// icon.
		if(  GloableParams.myUserInfo.m_iSex == 2)
			img_sex.setImageResource(R.drawable.ic_sex_female);
		else
			img_sex.setImageResource(R.drawable.ic_sex_male);

	}

	private void setOnListener() {
		// Each id registered here needs a matching case in onClick, or the tap reaches default and
		// does nothing.
		layout.findViewById(R.id.view_user).setOnClickListener(this);
		layout.findViewById(R.id.txt_basicsetup).setOnClickListener(this);
		layout.findViewById(R.id.txt_extendsetup).setOnClickListener(this);
		layout.findViewById(R.id.txt_contactsetup).setOnClickListener(this);
		layout.findViewById(R.id.txt_editpsw).setOnClickListener(this);

		layout.findViewById(R.id.txt_album).setOnClickListener(this);
		layout.findViewById(R.id.txt_collect).setOnClickListener(this);
		layout.findViewById(R.id.txt_money).setOnClickListener(this);
		layout.findViewById(R.id.txt_card).setOnClickListener(this);
		layout.findViewById(R.id.txt_smail).setOnClickListener(this);
		layout.findViewById(R.id.txt_setting).setOnClickListener(this);
		layout.findViewById(R.id.txt_admin).setOnClickListener(this);
		layout.findViewById(R.id.txt_check).setOnClickListener(this);
		layout.findViewById(R.id.txt_logoff).setOnClickListener(this);
		layout.findViewById(R.id.txt_regout).setOnClickListener(this);
		layout.findViewById(R.id.txt_exit).setOnClickListener(this);

	}

	
	@Override
	public void onClick(View v) {
		
		// Only the web entries fill map. Each puts a Title string resource and a URL, and the map
		// goes with WebViewActivity to Utils.start_Activity.
		ContentValues map;

		switch (v.getId()) {
		case R.id.view_user:
			Utils.start_Activity(getActivity(), MyCodeActivity.class);
			break;
		case R.id.txt_basicsetup:
			Utils.start_Activity(getActivity(), SetupBasicActivity.class);
			break;
		case R.id.txt_extendsetup:
			Utils.start_Activity(getActivity(), SetupExtendActivity.class);
			break;
		case R.id.txt_contactsetup:
			Utils.start_Activity(getActivity(), SetupContactActivity.class);
			break;
		case R.id.txt_money:
			Utils.start_Activity(getActivity(), SetupMoneyActivity.class);
			break;
		case R.id.txt_album:
			map = new ContentValues();
			map.put("Title", getString(R.string.collection));
			map.put("URL", "http://www.iqiyi.com/");
			Utils.start_Activity(getActivity(), WebViewActivity.class, map);
			break;
		case R.id.txt_collect:
			map = new ContentValues();
			map.put("Title", getString(R.string.collection));
			map.put("URL", "https://www.taobao.com/");
			Utils.start_Activity(getActivity(), WebViewActivity.class, map);
			break;
		case R.id.txt_card:
			map = new ContentValues();
			map.put("Title", getString(R.string.games));
			map.put("URL", "https://www.taobao.com/");
			Utils.start_Activity(getActivity(), WebViewActivity.class, map);
			break;
		case R.id.txt_smail:
			map = new ContentValues();
			map.put("Title", getString(R.string.games));
			map.put("URL", "https://www.taobao.com/");
			Utils.start_Activity(getActivity(), WebViewActivity.class, map);
			break;
		case R.id.txt_editpsw:
			// 跳转操作的代码
			Utils.start_Activity(getActivity(), SetupPasswordActivity.class);
			break;
		case R.id.txt_setting:
			// 跳转操作的代码
			Utils.start_Activity(getActivity(), SettingActivity.class);
			break;
		case R.id.txt_check:
			// 跳转 绑定、修改支付密码界面
			Utils.start_Activity(this.getActivity(), SetupMoneyPswActivity.class);
			break;
		case R.id.txt_logoff:	
			// 跳转注销账号界面
			Utils.start_Activity(this.getActivity(), SetupLogoffActivity.class);
			break;
		case R.id.txt_regout:
			// 跳转注销账号界面
			Utils.start_Activity(this.getActivity(), SetupRegoutActivity.class);
			break;
		case R.id.txt_admin:
			// 跳转操作的代码
			Utils.start_Activity(getActivity(), AdminLogActivity.class);
			break;
		case R.id.txt_exit:
			// 完全退出
			BaseApplication.getInstance().exit();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout outlives the fragment's view. On a later call it is detached from its earlier
		// parent and returned again without re-reading user data.
		if (layout == null) {
			ctx = getActivity();
			layout = ctx.getLayoutInflater().inflate(R.layout.fragment_setup,
					null);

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

	/**
	 * 刷新登录用户信息
	 */
	void refreshNewUser(){
		// This is valid only after onCreateView has built the layout, because tvname, tv_accout
		// and img_sex are looked up there.
		String m_szUserName = GloableParams.m_szUserName ;
		int m_szUserId = GloableParams.m_szUserId ;
		
		if(m_szUserName != null && !TextUtils.isEmpty(m_szUserName))
			tvname.setText(m_szUserName);
		
		tv_accout.setText("\u6773\u4fe1\u53f7\uff1a"+ m_szUserId);
		if( GloableParams.myUserInfo.m_iSex == 2)
			img_sex.setImageResource(R.drawable.ic_sex_female);
		else
			img_sex.setImageResource(R.drawable.ic_sex_male);
	}

}
