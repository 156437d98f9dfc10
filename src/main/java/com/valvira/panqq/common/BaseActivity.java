package com.valvira.panqq.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.widget.FlippingLoadingDialog;
import com.valvira.pubqq.R;

/**
 * 页面的基类：context、加载对话框、标题栏返回键；子类在 onCreate 里自己调用 initControl 等
 */
public class BaseActivity extends Activity {

	protected Activity context;

	private FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		BaseApplication.getInstance().addActivity(this);
	}

	/**
	 * 标题栏的 img_back 没有设置点击事件时：交给页面的 onClick，页面不是 OnClickListener 就关闭页面
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.img_back);
		if (back == null || back.hasOnClickListeners())
			return;
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseActivity.this instanceof View.OnClickListener)
					((View.OnClickListener) BaseActivity.this).onClick(v);
				else
					Utils.finish(BaseActivity.this);
			}
		});
	}

	public FlippingLoadingDialog getLoadingDialog(String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(this, msg);
		}
		return mLoadingDialog;
	}

	public void finish(Activity activity) {
		Utils.finish(activity);
	}

	protected void initControl() {
	}

	protected void initView() {
	}

	protected void initData() {
	}

	protected void setListener() {
	}
}
