/*
 * Binds a list of chat messages to list rows, each showing the sender and the text of the message
 * body. A row view is inflated only when none is recycled, and a ViewHolder stored in its tag
 * keeps the two text views so each view is looked up only once.
 */
package com.valvira.panqq.ulive.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.pubqq.R;

import java.util.List;

public class LiveMessageAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Kept by reference, so getCount and getItem read the caller's list as it changes.
	 */
	private List<EMMessage> messages;
	private LayoutInflater inflater;

	public LiveMessageAdapter(List<EMMessage> messages, Context context) {
		this.messages=messages;
		this.context=context;
		this.inflater= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int i) {
		return messages.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids move when items are inserted or removed.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		EMMessage message=getItem(i);

		if(convertView==null){
			convertView=inflater.inflate(R.layout.live_item_chat, viewGroup,false);
		}

		// A freshly inflated view has no tag, which is what triggers the lookup below.
		ViewHolder holder=(ViewHolder) convertView.getTag();

		if(holder==null){
			holder=new ViewHolder();

			holder.nickView=(TextView) convertView.findViewById(R.id.tv_nick);
			holder.contentView=(TextView) convertView.findViewById(R.id.tv_content);

			convertView.setTag(holder);
		}
		// Every message body must be a TextMessageBody; any other body throws ClassCastException.
		TextMessageBody body=(TextMessageBody) message.getBody();
		holder.nickView.setText(message.getFrom());
		holder.contentView.setText(body.getMessage());
		return convertView;
	}

	private static class ViewHolder{
		TextView nickView;
		TextView contentView;
	}
}
