package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.main.PathUtil;
import com.valvira.pubqq.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择在某服务器上登录过的用户账号（SerVer.ini 中以服务器IP为节名保存：账号=用户名）
 */
public class UseridPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private ScrollerPicker useridPicker;
	private ScrollerPicker usernamePicker;
	private OnUserSetListener listener;

	private ArrayList<String> useridList = new ArrayList<String>();
	private ArrayList<String> usernameList = new ArrayList<String>();
	private int pickedIndex = -1;

	public UseridPickerDialog(Context context, int theme, String servIp,
			OnUserSetListener callBack) {
		super(context, theme);
		listener = callBack;
		setButton(AlertDialog.BUTTON_POSITIVE, "确 定", this);
		setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		View view = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.picker_item1, null);
		setView(view);
		useridPicker = (ScrollerPicker) view.findViewById(R.id.province);
		usernamePicker = (ScrollerPicker) view.findViewById(R.id.city);

		int count = loadUsers(servIp);
		useridPicker.setData(useridList);
		usernamePicker.setData(usernameList);
		if (count > 0) {
			// 最后一个是最近一次登录的账号
			pickedIndex = count - 1;
			useridPicker.setDefault(pickedIndex);
			usernamePicker.setDefault(pickedIndex);
		}

		// 两列同步：选中账号时名称跟着滚动，反之亦然
		useridPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				pickedIndex = id;
				usernamePicker.setDefault(id);
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
		usernamePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				pickedIndex = id;
				useridPicker.setDefault(id);
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
	}

	/**
	 * 读出在服务器 servIp 上保存的账号和用户名
	 * 
	 * @return 账号个数
	 */
	private int loadUsers(String servIp) {
		IniFile ini = new IniFile();
		if (!ini.loadFromFile(new File(PathUtil.SAVE_PATH + "/SerVer.ini")))
			return 0;
		if (!ini.SectionExist(servIp))
			return 0;
		return ini.GetAllKeysAndValues(servIp, useridList, usernameList);
	}

	/**
	 * 将当前所选择的账号和用户名通知给监听器
	 */
	private void confirm() {
		if (listener != null && pickedIndex >= 0) {
			useridPicker.clearFocus();
			listener.onSelect(useridList.get(pickedIndex), usernameList.get(pickedIndex));
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			confirm();
			break;
		case BUTTON_NEGATIVE:
			break;
		}
	}

	public interface OnUserSetListener {
		public void onSelect(String userid, String username);
	}

}
