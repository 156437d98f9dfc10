/*
 * Dialog showing a grid of thirty keyword labels through KeywordGridAdapter, with confirm and
 * cancel buttons. The chosen keywords travel as an int selection mask. The second constructor
 * loads a mask into the adapter, and confirming hands the adapter's current mask to an
 * OnKeySetListener. The constructor does not show the dialog.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.valvira.panqq.KeywordGridAdapter;
import com.valvira.pubqq.R;

public class KeyPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	public interface OnKeySetListener {
		void onKeySelect(int selectionMask);
	}

	KeywordGridAdapter adapter;
	private OnKeySetListener listener;
	private GridView gridView;

	/**
	 * Thirty labels, given to the adapter in this order. Moving or inserting entries changes the
	 * grid position of each label.
	 */
	private static String[] keywords = new String[] { "读书", "运动", "棋牌",
			"旅游", "游戏", "美容", "美食", "健康", "服饰", "购物", "电脑", "家私", "汽车",
			"房产", "投资", "考试", "求职", "营销", "工作", "家居", "明星", "人文",
			"社会", "单位", "孩子", "同学", "同乡", "技术", "缘份", "情感", };

	public KeyPickerDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater;
		context = getContext();
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.picker_key_dialog, null);
		setView(layout);
		listener = null;
		gridView = (GridView) layout.findViewById(R.id.gridview);
		adapter = new KeywordGridAdapter(keywords, layout.getContext());
		gridView.setAdapter(adapter);
	}

	public KeyPickerDialog(Context context, int theme, int selectionMask,
			OnKeySetListener listener) {
		this(context, theme);
		this.listener = listener;
		// Runs after this(...), so the adapter already exists.
		adapter.setSelectionMask(selectionMask);
	}

	private void notifyKeySelected() {
		if (listener != null) {
			// Only the confirm button reaches here. The mask is whatever the adapter holds after
			// the user's toggles.
			listener.onKeySelect(adapter.getSelectionMask());
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON1:
			notifyKeySelected();
			break;
		case DialogInterface.BUTTON2:
			break;
		default:
		}
	}
}
