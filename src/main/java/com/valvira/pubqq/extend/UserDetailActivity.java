/*
 * Shows one user's profile built from intent extras (id, type, name) and offers sending a message
 * or opening a mode-transfer dialog. onCreate runs initControl, initView, initData and setListener
 * in order, and initData writes into the views found by initControl. Ids below 10000 take their
 * details from nearby-people data. Other ids are read from the local user store only when no
 * server IP is set; otherwise the address and signature stay empty and the male icon is shown.
 */
package com.valvira.pubqq.extend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.ModeTransUserDialog;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.NearbyUtil;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

import java.io.File;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener
{
	/** from component */
	private ImageView img_back, img_userpic, img_sex, img_right;
	private TextView txt_title, tv_name, tv_accout, tv_address, tv_signal;
	private Button btn_sendmsg, btn_transmode;

	private int userId;
	private int userType;
	private String userName;

	private String UserId;
	private String Name;
	private int nImage, nSex, nAge;
	private String strAddress="", strSignaTure="";

	protected void initControl() 
	{
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("详细资料");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		btn_sendmsg = (Button) findViewById(R.id.btn_sendmsg);
		// The tag "1" is what onClick checks before opening a chat; any other tag leaves the
		// button inert.
		btn_sendmsg.setTag("1");
		btn_transmode = (Button) findViewById(R.id.btn_mode_trans);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_signal = (TextView) findViewById(R.id.tv_signal);
		img_userpic = (ImageView) findViewById(R.id.iv_avatar);
		img_sex = (ImageView) findViewById(R.id.iv_sex);
	}

	protected void initData() 
	{
		// Falls back to id 10002 and type 1 when the extras are missing.
		userId = getIntent().getIntExtra("USER_ID", 10002);
		userType = getIntent().getIntExtra("USER_Type", 1);
		userName = getIntent().getStringExtra("USER_Name");
		
		tv_name.setText(userName);
		tv_accout.setText("杳信号：" + userId);
		PathUtil.curPlayId = userId;
		String path = PathUtil.getInstance().getHeadPath();
		String imageName = String.valueOf(userId);
		// The avatar path is the head directory plus "/<userId>.jpg", for example ".../10002.jpg".
		// It is displayed only if that file exists, otherwise the layout's default image stays.
		path += "/" + imageName + ".jpg";
    	if (path != null)
    	{
	        File file = new File(path);
	        if (file != null && !file.exists()) { }
	        else UserheadUtils.displayImage(path, img_userpic);
	    }
    	
    	if (userId < 10000)
    	{
    		NearPeople nearPeople = NearbyUtil.getNearPeople(userId);
			strAddress = "附近的人";
			strSignaTure = nearPeople.getSignal();
			nImage = nearPeople.getImagePos();
			int nTmp = 0;
			nTmp = nearPeople.getSex();
			// Sex codes 9 or at most 4 map to 1 (male icon). Every other value is above 4, so it
			// meets the second test and maps to 2. For example, code 3 gives 1 and code 7 gives 2.
			if (nTmp == 9 || nTmp <= 4) nSex = 1;
			 else if (nTmp == 10 || nTmp > 4) nSex = 2;
    	}
    	else
    	if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
    		UserNode node = UserUtil.readOneUser(UserDetailActivity.this, userId);
			nAge = node.age;
			strAddress = node.straddress;
			strSignaTure = node.getName();
			nImage = node.imageid;
			// The stored sex text equal to the literal "男" gives 1, and any other text gives 2.
			if (node.sex.equals("男")) nSex = 1; else nSex = 2;
    	}
    	
		// nSex stays 0 when neither branch ran, which shows the male icon.
		if (nSex == 2) img_sex.setImageResource(R.drawable.ic_sex_female);
		else img_sex.setImageResource(R.drawable.ic_sex_male);
		tv_address.setText(strAddress);
		tv_signal.setText(strSignaTure);
	}

	protected void initView() 
	{

	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if (id == R.id.img_back) Utils.finish(this); 
		else if (id == R.id.btn_sendmsg) 
		{
			String strState = (v.getTag().toString());
			if ("1".equals(strState)) 
			{				
				Intent intent = new Intent(this, EMChatActivity.class);
				intent.putExtra("Chat_ID", userId);
				intent.putExtra("Chat_Type", userType);
				intent.putExtra("Chat_Name", userName);
				Utils.start_Activity(context, intent);
			}
		} 
		else if (id == R.id.btn_mode_trans) 
		{
			// The friend list is requested only for ids of 10000 or more. The dialog opens either
			// way, and its selection callback has an empty body.
			if (userId >= 10000)
			{
				FriendUtils.getFriendList(userId);
			}
			
			new ModeTransUserDialog(UserDetailActivity.this, userId, new ModeTransUserDialog.OnSetListener() {
				@Override
				public void onSelect(int id) {
				}
			}).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_friendmsg);
		super.onCreate(savedInstanceState);

		initControl();
		initView();
		initData();
		setListener();
	}

	protected void setListener() 
	{
		img_back.setOnClickListener(this);
		btn_sendmsg.setOnClickListener(this);
		btn_transmode.setOnClickListener(this);
	}
}
