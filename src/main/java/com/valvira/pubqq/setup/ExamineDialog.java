/*
 * Shows an approval dialog built on AlertDialog with three buttons and a custom view inflated from
 * alert_examine. The base constructor inflates that view and binds its text and image views; the
 * four-argument constructor then stores the message and listener and fills those views from the
 * InformMessage. Only the positive button reaches the listener, which receives a new UserInfo.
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

public class ExamineDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private TextView txt_title;
	private ImageView img_photo;

	private TextView txt_name;
	private TextView txt_time;
	private TextView txt_content;
	private TextView txt_file;
	
    private OnSetListener	mCallBack;
    private InformMessage uinfo;

    public interface OnSetListener {

        void onSelect(UserInfo userInfo);
    }
    

	/**
	 * The theme argument is not used: the dialog always gets THEME_HOLO_LIGHT, and every button
	 * routes to this class's onClick.
	 */
	public ExamineDialog(Context context, int theme) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		 Context mContext = getContext();
		 setButton(BUTTON_POSITIVE, "\u7ec8\u5ba1\u901a\u8fc7", this);
		 setButton(BUTTON_NEGATIVE, "\u4e0d\u540c\u610f", this);
		 setButton(BUTTON_NEUTRAL, "\u6d41\u8f6c\u5230", this);
		 
		 setTitle("\u5ba1\u6279\u7533\u8bf7");
		 setIcon(0);


		 /* Inflate the layout to use as dialog content */
		 LayoutInflater inflater = (LayoutInflater) mContext
		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View v = inflater.inflate(R.layout.alert_examine, null);
		 setView(v);
		 
		 initControl(v);
	}

	/**
	 * Chaining to the base constructor first binds the views that initData writes to; uinfo is
	 * dereferenced there, so it must be non-null.
	 */
	public ExamineDialog(Context context, InformMessage uinfo, int theme, OnSetListener callBack) {
		this(context,theme);
		this.uinfo=uinfo;
		this.mCallBack = callBack;
		initData();
	}

	/**
	 * Does nothing without a listener; otherwise it passes a freshly built UserInfo, not data
	 * taken from uinfo.
	 */
	private void tryNotifyDateSet() {
    	if(mCallBack != null) {
    		UserInfo user= new UserInfo();
    		mCallBack.onSelect(user);
    	}
	}
	
	
	protected void initControl(View v) {
		img_photo=(ImageView)v.findViewById(R.id.iv_image);
		
		txt_name=(TextView)v.findViewById(R.id.tv_name);
		txt_time=(TextView)v.findViewById(R.id.tv_time);
		
		txt_title=(TextView)v.findViewById(R.id.tv_title);
		txt_content=(TextView)v.findViewById(R.id.tv_content);
		
		txt_file=(TextView)v.findViewById(R.id.tv_file);
		
	}

	protected void initData() {
		String user=uinfo.getFrom();
		txt_name.setText(user);

		txt_time.setText(TimeUtil.getMsgTime(uinfo.getTime()));
		
		txt_title.setText("\u7533\u8bf7\uff1a"+uinfo.getTitle());
		txt_content.setText(uinfo.getContent());
		
		txt_file.setText("\u62a5\u9500\u4e8b\u7531\u548c\u7968\u636e.docx");
		

		// Maps imageid onto an index into ImagesUtils.images: -85 becomes 85, then 85 % 80 gives
		// 5, while 80 itself is kept, so indexes run from 0 to 80.
		int iid = uinfo.imageid;
		if (iid < 0) {
			iid = -iid;
		}
		if (iid > 80) {
			iid = iid % 80;
		}

		img_photo.setImageResource(ImagesUtils.images[iid]);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative and neutral clicks fall through the switch; AlertDialog still dismisses the
		// dialog after any button.
		switch (which) {
		case BUTTON_POSITIVE:
			tryNotifyDateSet();
			break;
		}
	}

}
