/*
 * Shows a received notice as a sign-in prompt with two buttons. The short constructor builds the
 * dialog, inflates its layout and binds the views. The longer one chains to it and then fills
 * those views from the InformMessage, so the views exist before any data is written. Only the
 * positive button reports back, through OnSetListener.
 */
package com.valvira.pubqq.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.R;

public class SigninDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener{
	private OnSetListener mCallBack;
	private InformMessage uinfo;
	
	private ImageView img_photo;
	private TextView txt_name;
	private TextView txt_time;
	private TextView txt_title;
	private TextView txt_content;
	private TextView txt_file;
	
	public interface OnSetListener{
		void onSelect(UserInfo ui);
	}
	//初始化
	public SigninDialog(Context context, int mode) {
		super(context, THEME_HOLO_LIGHT);
		Context mContext = this.getContext();
				
		// Both buttons route to this dialog's onClick, which filters by which button was pressed.
		setButton(BUTTON_POSITIVE, "到  岗", this);
		setButton(BUTTON_NEGATIVE, "有  事", this);
		setTitle("通知你签到");
		setIcon(0);
		
		//显示控件
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myview = inflater.inflate(R.layout.alert_signin, null);
		setView(myview);		
		//初始化控件
		initControl(myview);
	}
	//初始化	
	public SigninDialog(Context context, InformMessage ui, int mode, final OnSetListener callBack) {
		// This call must run first, because initData writes into the views it binds.
		this(context, mode);
		uinfo=ui;
		mCallBack = callBack;
		//显示数据
		initData();
							
	}
	
	private void tryNotifyDateSet() {
		if (mCallBack != null) {
			// The listener receives a new UserInfo built here, not data taken from the notice.
			UserInfo ui=new UserInfo();
			//通知回调
			mCallBack.onSelect(ui);
		}
	}	
			
    //初始化控件
	protected void initControl(View view){		
		img_photo=(ImageView) view.findViewById(R.id.iv_image);	
		txt_name=(TextView) view.findViewById(R.id.tv_name);
		txt_time=(TextView) view.findViewById(R.id.tv_time);
		txt_title=(TextView) view.findViewById(R.id.tv_title);
		txt_content=(TextView) view.findViewById(R.id.tv_content);
		txt_file=(TextView) view.findViewById(R.id.tv_file);
		
	}

	protected void initData() {	
			//发送人		
			String user=uinfo.getFrom();
		 	//设置显示姓名	
			txt_name.setText(user);
			txt_time.setText(TimeUtil.getMsgTime(uinfo.getTime()));
			txt_title.setText("通知："+uinfo.getTitle());
			txt_content.setText(uinfo.getContent());	
			//显示图标
			int id=uinfo.imageid;
			// Turns the stored image id into an index. Negative ids are made positive and values
			// above 80 wrap: -85 becomes 85 and then 5. An id of 80 stays 80, so
			// ImagesUtils.images needs at least 81 entries.
			if(id<0) id=-id;
			if(id>80) id=id%80;			
			img_photo.setImageResource(ImagesUtils.images[id]);	
							
	}
				
	//拦截对话框按钮回调
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button calls no listener; the dialog still closes, as AlertDialog buttons
		// do by default.
		if (which==BUTTON_POSITIVE) {//好
			tryNotifyDateSet();
		}
	}
}
