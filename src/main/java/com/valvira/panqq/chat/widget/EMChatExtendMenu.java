package com.valvira.panqq.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.widget.ExpandGridView;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入栏“+”展开的扩展菜单：注册的菜单项（图标+名称）排成网格
 */
public class EMChatExtendMenu extends ExpandGridView {

	private List<MenuItem> itemModels = new ArrayList<MenuItem>();
	private ItemAdapter adapter;

	public EMChatExtendMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ItemAdapter(context, itemModels);
		setAdapter(adapter);
	}

	/**
	 * 注册一个菜单项
	 * 
	 * @param nameRes 名称
	 * @param drawableRes 图标
	 * @param itemId 点击时回传的 id
	 * @param listener 点击监听
	 */
	public void registerMenuItem(int nameRes, int drawableRes, int itemId, EMChatExtendMenuItemClickListener listener) {
		MenuItem item = new MenuItem();
		item.name = getContext().getString(nameRes);
		item.image = drawableRes;
		item.id = itemId;
		item.clickListener = listener;
		itemModels.add(item);
		adapter.notifyDataSetChanged();
	}

	private class ItemAdapter extends ArrayAdapter<MenuItem> {

		public ItemAdapter(Context context, List<MenuItem> objects) {
			super(context, 1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.em_chat_menu_item, null);
			}
			final MenuItem item = getItem(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.image);
			((TextView) convertView.findViewById(R.id.text)).setText(item.name);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.clickListener != null) {
						item.clickListener.onClick(item.id, v);
					}
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (item.clickListener != null) {
						item.clickListener.onLongClick(item.id, v);
						return true;
					}
					return false;
				}
			});
			return convertView;
		}
	}

	private static class MenuItem {
		String name;
		int image;
		int id;
		EMChatExtendMenuItemClickListener clickListener;
	}

	public interface EMChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);

		void onLongClick(int itemId, View view);
	}
}
