/*
 * Generic page whose title is taken from the Intent's "NAME" extra, with a back button that closes
 * it.
 */
package com.valvira.pubqq.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.pubqq.R;

/**
 * 通用页面，标题取自 Intent 的 NAME
 *
 */
public class PublicActivity extends BaseActivity implements View.OnClickListener{
	private ImageView img_back; // 返回上一层
	private TextView txt_title; // 文本标题

	/**
	 * Looks up the views that setListener then uses, so onCreate calls it first.
	 */
	protected void initControl() {
		txt_title = (TextView) findViewById( R.id.txt_title );
		// The title is set once here and is not read again after creation.
		String strTitle = getIntent().getStringExtra("NAME");
		txt_title.setText(strTitle);
		img_back = (ImageView)findViewById( R.id.img_back);
		img_back.setVisibility( View.VISIBLE);
	}

	protected void initData() {
		
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		setContentView(R.layout.activity_web);
		super.onCreate( savedInstanceState );
		initControl();
		initView();
		initData();
		setListener();
	}

	protected void initView() { }

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.img_back:
			Utils.finish( this );
			break;
		}
	}

	/**
	 * Only the back button gets a listener; onClick handles just img_back.
	 */
	protected void setListener() {
		img_back.setOnClickListener(this);
	}

}
