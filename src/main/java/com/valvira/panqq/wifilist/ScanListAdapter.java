package com.valvira.panqq.wifilist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valvira.pubqq.R;

import java.util.List;

/**
 * 局域网扫描结果列表：每行一台主机（名称、IP）和一个按钮
 */
public class ScanListAdapter extends BaseAdapter {

	public interface OnMyButClickListener {
		void onButClicked(int position);
	}

	private final LayoutInflater inflater;
	private final List<IPScanBean> list;
	private OnMyButClickListener butClickListener;

	public ScanListAdapter(Context context, List<IPScanBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setButListener(OnMyButClickListener listener) {
		butClickListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IPScanBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_memberlist, null);

		IPScanBean item = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		Button command = (Button) convertView.findViewById(R.id.command);
		name.setText(item.getHostName());
		content.setText((position + 1) + "," + item.getIp());
		command.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (butClickListener != null)
					butClickListener.onButClicked(position);
			}
		});
		return convertView;
	}
}
