package com.valvira.panqq.picker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvira.panqq.common.BaseHeadActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.main.PathUtil;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 对话框样式的页面：拍照或从相册选一张图作登录用户的自定义头像
 */
public class HeadPickerDialog extends BaseHeadActivity implements View.OnClickListener {

	private ImageView img_head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.picker_head_dialog);
		super.onCreate(savedInstanceState);
		initControl();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		img_head = (ImageView) findViewById(R.id.iv_head);
	}

	@Override
	protected void initData() {
		PathUtil.curPlayId = GloableParams.m_szUserId;
		String path = PathUtil.getInstance().getHeadPath() + "/" + GloableParams.m_szUserId + ".jpg";
		if (new File(path).exists())
			UserheadUtils.displayImage(path, img_head);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btn_change).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_change) {
			change_Userhead(1);
		} else if (id == R.id.btn_close) {
			finish();
		}
	}

	@Override
	protected void draw_UserHead(Bitmap bitmap) {
		img_head.setImageBitmap(bitmap);
	}

	@Override
	protected void post_UserHead(String path) {
		setResult(RESULT_OK);
	}
}
