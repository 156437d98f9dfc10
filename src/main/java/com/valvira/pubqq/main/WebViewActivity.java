package com.valvira.pubqq.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.pubqq.R;

/**
 * 网页：标题取自 Intent 的 Title，打开 URL
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView txt_title;
	private WebView mWebView;
	private ProgressBar progressbar;
	private String strurl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getIntent().getStringExtra("Title"));
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.mwebview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		strurl = getIntent().getStringExtra("URL");
		if (TextUtils.isEmpty(strurl))
			return;
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		mWebView.loadUrl(strurl);
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back)
			Utils.finish(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回到上一页网页
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
