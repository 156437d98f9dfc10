/*
 * Binds a list of RecentItem conversations to swipeable rows that show avatar, name with user id,
 * last message, time, unread count and a category label. Each row's delete button stores its
 * position in deleteID and opens a WarnTipDialog. The shared onclick listener then reads that
 * position, deletes the conversation through EMChatManager, removes it from the list and
 * refreshes. The list given to the constructor is kept as the same reference, so removals are
 * visible to the caller too.
 */
package com.valvira.pubqq.main.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.main.widght.SwipeLayout;
import com.valvira.pubqq.main.widght.ViewHolder;
import com.valvira.pubqq.main.widght.WarnTipDialog;

import java.util.Hashtable;
import java.util.List;

/**
 * 会话列表
 * 
 */
public class RecentAdpter extends ExListAdapter {

	private String userid;
	private List<RecentItem> conversationList;
	private String ChatID;
	private Hashtable<String, String> ChatRecord = new Hashtable<String, String>();
	
	private WarnTipDialog Tipdialog;
	/**
	 * Position of the row whose delete button was tapped last. The row listener writes it and
	 * onclick reads it later, so only one pending deletion is tracked at a time.
	 */
	private int deleteID;

	public RecentAdpter(Context context, List<RecentItem> groupList) {
		super(context);
		this.conversationList = groupList;
		userid = "1003";
	}

	/**
	 * Picks a label from the chat type, and for types 0 and 2 also from user id ranges. For
	 * example, type 0 with id 250 gives the second label, and type 2 with id 12000 passes both
	 * ranges and falls to the FriendUtils lookup. Any type outside 0 to 9 yields an empty string.
	 */
	private String getMessageDigest(int userID, int chatType) {
		if (chatType == 0) {
			if (userID < 200) {
				return "申请";
			} else if (userID < 300) {
				return "办公";
			}
			return "私聊";
		} else if (chatType == 2) {
			if (userID < 1005) {
				return "调试";
			} else if (userID < 10000) {
				return "附近";
			}

			// A positive result selects the friend label; zero or below selects the private-chat
			// label.
			int FriendID = FriendUtils.getFriendList(userID);
			if (FriendID > 0) {
				return "好友";
			} else {
				return "私聊";
			}
		} else if (chatType == 1) {
			return "定制";
		} else if (chatType == 3) {
			return "电话";
		} else if (chatType == 4) {
			return "附近";
		} else if (chatType == 5) {
			return "部门";
		} else if (chatType == 6) {
			return "会议室";
		} else if (chatType == 7) {
			return "群";
		} else if (chatType == 8) {
			return "班";
		}else if (chatType == 9) {
			return "俱乐部";
		}

		return "";
	}

	public Hashtable<String, String> getChatRecord() {
		return ChatRecord;
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return conversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	String getStrng(Context context, int id) {
		return context.getResources().getString(id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_msg, parent, false);
	    }
			
		RecentItem item;
		ImageView avatar = (ImageView) ViewHolder.get(convertView,R.id.contactitem_avatar_iv);
		TextView txtName = (TextView) ViewHolder.get(convertView,R.id.txt_name);
		TextView txtState = (TextView) ViewHolder.get(convertView,R.id.txt_state);
		TextView txtDel = (TextView) ViewHolder.get(convertView,R.id.txt_del);
		TextView txtContent = (TextView) ViewHolder.get(convertView,R.id.txt_content);
		TextView txtTime = (TextView) ViewHolder.get(convertView,R.id.txt_time);
		TextView unreadLabel = (TextView)ViewHolder.get(convertView,R.id.unread_msg_number);
		SwipeLayout swipeLayout = (SwipeLayout)ViewHolder.get(convertView,R.id.swipe);
			
		if (position < 0) {
			swipeLayout.setSwipeEnabled(false);
			txtName.setText("订阅号");
			avatar.setImageResource(R.drawable.icon_public);
			unreadLabel.setText("3");
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			swipeLayout.setSwipeEnabled(true);
			item = conversationList.get(position);
			int ChatType = item.getChatType();
			int userID = item.getUserId();
			String roomName = item.getName();
			int nNewNum = item.getNewNum();
			// Overwritten on every bind, so it holds the name of the row bound most recently, not
			// of a selected row.
			ChatID = item.getName();
			txtDel.setTag(ChatID);
			txtName.setText(item.getName() + "(" + item.getUserId() + ")");

			if (item.getNewNum() > 0) {
				unreadLabel.setText(String.valueOf(item.getNewNum()));
				unreadLabel.setVisibility(View.VISIBLE);
			} else {
				unreadLabel.setVisibility(View.INVISIBLE);
			}
			
			// Head image ids above 80 wrap by modulo, so 165 becomes 5; ids up to and including 80
			// index ImagesUtils.images unchanged.
			int icon = item.getHeadImg();
			if (icon > 80) {
				icon = icon % 80;
			}
			avatar.setImageResource(ImagesUtils.images[icon]);
			// A negative unread count skips this block, so content, time and label keep whatever
			// the recycled view showed before.
			if (item.getNewNum() >= 0) {
				txtContent.setText(item.getMessage());
				long time = item.getTime();
				// A positive timestamp is formatted by TimeUtil; zero or below falls back to the
				// stored date string.
				if (time > 0) {
					txtTime.setText(TimeUtil.getMsgTime(item.getTime()));
				} else {
					txtTime.setText(item.getDate());
				}

				String digest = getMessageDigest(userID, ChatType);
				txtState.setText(digest);
				txtState.setVisibility(View.VISIBLE);
			}
			
			// Captures position as final so that confirming deletes the row that was tapped,
			// provided the list has not changed in between.
			txtDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					deleteID = position;
					Tipdialog = new WarnTipDialog((Activity)mContext, "您确定要删除该聊天吗？");
	            	Tipdialog.setBtnOkLinstener(onclick);
	            	Tipdialog.show();
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Shared by every dialog this adapter opens; it acts on deleteID, not on the dialog or button
	 * passed in.
	 */
	private DialogInterface.OnClickListener onclick=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			RecentItem item = conversationList.get(deleteID);
			int userID = item.getUserId();
			int chatType = item.getChatType();
			
			// Removed from the chat manager first, then from the list; notifyDataSetChanged then
			// redraws, and later rows shift up one position.
			EMChatManager.getInstance().deleteConversation(userID, chatType);
			conversationList.remove(deleteID);
			notifyDataSetChanged();
			Tipdialog.dismiss();
		}
	};
	
	@Override
	public void setData(Object data) {

	}

}
