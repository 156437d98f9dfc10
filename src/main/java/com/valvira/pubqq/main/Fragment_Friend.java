/*
 * Shows the friend list as an expandable list of friend types and their friends, built from
 * GloableParams.FriendTypes and GloableParams.Friends, inside a scroll view with header buttons.
 * onCreateView builds the view once and reuses it, running initData, initViews, initCaption and
 * setOnListener in that order. A touch listener stores the last touch position, and the group and
 * child click handlers read it to choose between default behavior and opening type info, a profile
 * or a chat. Header buttons open search, member and invite screens or refresh the list, and long
 * presses open a per-row menu.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.ExFriendListView;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.picker.MenuDialog;
import com.valvira.panqq.utils.DensityUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.FriendInfoActivity;
import com.valvira.pubqq.activity.FriendTypeInfoActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberAdminListActivity;
import com.valvira.pubqq.activity.MemberListActivity;
import com.valvira.pubqq.activity.UserSearchActivity;
import com.valvira.pubqq.chat.IMChatActivity;
import com.valvira.pubqq.main.adpter.FriendAdpter;

import java.util.List;

public class Fragment_Friend extends Fragment implements View.OnClickListener{

	private View layout = null;
	private Activity ctx = null;
	private ScrollView qqScroll = null;
	private ExFriendListView FriendView = null;
	private FriendAdpter friendAdpter = null;
	/**
	 * Start as the global lists; they are reassigned from GloableParams when a load succeeds and
	 * in refreshNewUser, and the refresh button hands them to the adapter.
	 */
	private List<FriendType> FriendTypes = GloableParams.FriendTypes;
	private List<Friend> Friends = GloableParams.Friends;
	private String strCaption = "好友,搜索用户,粉丝列表,好友秘密,好友申请,好友分类,我的好友,刷新我的好友";
	/**
	 * Filled by initCaption; it is used only when it has more than 7 entries.
	 */
	private String[] arrCaption = null;
	/**
	 * Toast text for the refresh button; initCaption replaces it with caption entry 7.
	 */
	private String strTip = "刷新我的好友";
	/**
	 * Last touch coordinates on the list, written by the touch listener before the click callbacks
	 * run and read by the group and child click handlers.
	 */
	private float curTouchPosx = 0;
	private float curTouchPosy = 0;
	
	public Fragment_Friend() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once, so list state and listeners survive when the
		// fragment is shown again.
		if (layout == null) {
			ctx = getActivity();
			layout = ctx.getLayoutInflater().inflate(R.layout.fragment_friend,null);
			
			initData();
			initViews();
			initCaption();
			setOnListener();
		}else {
		    // A cached view may still be attached to its previous container, and Android throws if
		    // a view with a parent is added again, so it is detached first.
		    ViewGroup parent = (ViewGroup) layout.getParent();  
	        if (parent != null) {  
	            parent.removeView(layout); 
	        }
		}
		
		return layout;
	}
	
	private void initData(){
		FriendView = (ExFriendListView) layout
				.findViewById(R.id.friend);
		// On a successful load, the fields are pointed at the current global lists; failures are
		// ignored.
		FriendView.setStatusListener(new listCallBack(){
			@Override
			public void onFailure(int ERRORID, String ERRORMSG) {
			}
			@Override
			public void onSuccess(int SUCCESSID, byte[] SUCCESSMSG) {
				FriendTypes = GloableParams.FriendTypes;
				Friends = GloableParams.Friends;
			}
			
		});
		// The listener is set before initData so that the load's result reaches it.
		FriendView.initData();

		friendAdpter = new FriendAdpter(getActivity(), GloableParams.FriendTypes, GloableParams.Friends);
		
		FriendView.setAdapter(friendAdpter);
		FriendView.setGroupIndicator(this.getResources().getDrawable(
                R.drawable.expander_ic_folder));
		
		// Sizes the list to its rows so that it fits inside the enclosing scroll view; the expand
		// and collapse listeners repeat this because the row count changes.
		ListUtil.setListViewHeightBasedOnChildren(FriendView);
        FriendView.setDataAdapter(friendAdpter);
	}

	private void initViews() {
		
		// Returns false so the list still handles the event; it only records where the finger is
		// for the click handlers.
		FriendView.setOnTouchListener(new View.OnTouchListener(){ 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				curTouchPosx = event.getX();
				curTouchPosy = event.getY();
				
				return false;
			}  
			});
		
		FriendView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {  
            @Override  
            public void onGroupExpand(int groupPosition) {  
                ListUtil.setListViewHeightBasedOnChildren(FriendView);  
            }  
        });  
  
        FriendView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {  
            @Override  
            public void onGroupCollapse(int groupPosition) {  
            	ListUtil.setListViewHeightBasedOnChildren(FriendView);  
            	
            }  
        });  
        // Scrolls back to the top once the list height has been set.
        qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
        qqScroll.smoothScrollTo(0, 0);
	}
	
	private void setOnListener(){
		layout.findViewById(R.id.layout_addfriend).setOnClickListener(this);
		layout.findViewById(R.id.layout_search).setOnClickListener(this);
		layout.findViewById(R.id.layout_group).setOnClickListener(this);
		layout.findViewById(R.id.layout_public).setOnClickListener(this);
		layout.findViewById(R.id.layout_refresh).setOnClickListener(this);
		
        FriendView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  

	     @Override
	     public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
	         return onMyItemLongClick(parent, view, position, id);  
	     }  
     });  
		
        FriendView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
		// Not read by onGroupClick.
		int ret = 0;
			
            @Override  
            public boolean onGroupClick(ExpandableListView parent, View v,  
                    int groupPosition, long id) { 
            		// Only a touch on the right part of the group row opens the type info
            		if(curTouchPosx < 100)
            			return false;
            		
            		// Both checks must pass before the type info screen opens, the first on the
            		// raw pixel value and the second on the value from pxToDip; for example, x =
            		// 80 px fails the first check, so the group simply toggles.
            		if(DensityUtils.pxToDip(getActivity(), curTouchPosx) < 100)
            			return  false;
            		
            		// The group position indexes the global type list directly, so it assumes the
            		// adapter shows GloableParams.FriendTypes in the same order.
            		int 	TypeID = GloableParams.FriendTypes.get(groupPosition).typeId;
        	       	String 	TypeName = GloableParams.FriendTypes.get(groupPosition).typename;

            		Intent intent = new Intent(getActivity(), FriendTypeInfoActivity.class);
            		intent.putExtra("TypeID",  TypeID);
            		intent.putExtra("TypeName",  TypeName);
            		intent.putExtra("Info_Image",  1);
            		intent.putExtra("Info_Number",  10);
            		Utils.start_Activity(getActivity(), intent);

           		 	// Returning true consumes the click, so the group does not expand or collapse
           		 	// when its info screen opens.
           		 	return true;
            }  
        });
        
        FriendView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {  
                @Override  
                public boolean onChildClick(ExpandableListView parent, View v,  
                        int groupPosition, int childPosition, long id) {  
                    return onMyChildClick(parent, v, groupPosition, childPosition, id);  
                }  
        });  
	}
	
	protected void initCaption() {
		String tmpCaption = null;
		
		// A loaded caption longer than 20 characters wins; otherwise the built-in strCaption is
		// split, and if neither qualifies arrCaption stays null and the layout's texts are kept.
		tmpCaption = CaptionUtils.LoadCaption("IDS_FRIEND_WELCOME");
		if(!TextUtils.isEmpty(tmpCaption)&&(tmpCaption.length() > 20))
			arrCaption = CaptionUtils.SplitCaption(tmpCaption);
		else if(!TextUtils.isEmpty(strCaption)&&(strCaption.length() > 20))
			arrCaption = CaptionUtils.SplitCaption(strCaption);
		
		// Entries 1 to 4, 6 and 7 are used, so more than 7 entries are required.
		if (arrCaption != null&&arrCaption.length > 7){
			((TextView) layout.findViewById(R.id.txt_search)).setText(arrCaption[1]);
			((TextView) layout.findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
			((TextView) layout.findViewById(R.id.cap_group)).setText(arrCaption[3]);
			((TextView) layout.findViewById(R.id.cap_public)).setText(arrCaption[4]);
			((TextView) layout.findViewById(R.id.cap_table)).setText(arrCaption[6]);
			strTip = arrCaption[7];
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_search:
			intent.setClass(getActivity(), UserSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			// Search is started for a result with request code 20, so the shared start_Activity
			// call below skips it.
			startActivityForResult(intent, 20);
			break;
		case R.id.layout_addfriend:
			intent.setClass(getActivity(), MemberListActivity.class);
			intent.putExtra("TypeID",  1);
			intent.putExtra("TypeType",  14);
			break;
		case R.id.layout_group:
			intent.setClass(getActivity(), MemberAdminListActivity.class);
			intent.putExtra("TypeID",  1);
			intent.putExtra("TypeType",  15);
			break;
		case R.id.layout_public:
			intent.setClass(getActivity(), InviteListActivity.class);
			break;
		case R.id.layout_refresh:
			Toast.makeText(ctx, strTip, Toast.LENGTH_SHORT).show();
			
			// Reloads the list, then rebinds the adapter to the current FriendTypes and Friends
			// fields, which are reassigned when a load succeeds.
			FriendView.refreshData();
			friendAdpter.setData(FriendTypes, Friends);
			friendAdpter.notifyDataSetChanged();
			// Returns here so no activity is launched for refresh.
			return;

		default:
			return;
		}
		
		if (v.getId() != R.id.layout_search)
			Utils.start_Activity(getActivity(), intent);
	}	
	
	public boolean onMyChildClick(ExpandableListView parent, View v,  
            int groupPosition, int childPosition, long id) {
       // The row is looked up through FriendUtils by group and child position, not through the
       // adapter.
       Friend friend = FriendUtils.getChild(groupPosition, childPosition);
       Intent intent = null;
       
       // A touch on the left part of the row opens the profile, elsewhere the chat
       if(DensityUtils.pxToDip(getActivity(), curTouchPosx)<200){
           	intent = new Intent(getActivity(), FriendInfoActivity.class);
           	intent.putExtra("Info_UserId",  friend.userId);
           	intent.putExtra("Info_NickName",  friend.getName());
        	intent.putExtra("Info_Image",  friend.imageid);
       }else{
        	intent = new Intent(getActivity(), IMChatActivity.class);
        	intent.putExtra("Chat_ID",  friend.getUserId());
        	intent.putExtra("Chat_Type",  2);
        	intent.putExtra("Chat_Name",  friend.getName());       	
       }
       
       Utils.start_Activity(getActivity(), intent);
       
       // Returns false even though an activity was started.
       return false;  
   } 
	
	public boolean onMyItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
		MenuDialog.Builder dialog = null;
		
		// The menu depends on whether the id's packed position type is a group or a child; any
		// other type returns false and shows nothing.
		if(ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
			ExpandableListView listView = (ExpandableListView)parent;
			long packedPos = listView.getExpandableListPosition(position);
			
			int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
			int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
			
			dialog = new MenuDialog.Builder(getActivity())
				.setItems(new String[] { "刷新成员", "刷新分类", "修改组名", "添加分类", "删除分类"}, 
						new DialogInterface.OnClickListener() {    
					           @Override
					           public void onClick(DialogInterface dialog, int which) {  
					           	// Each menu entry only shows a toast with its index.
					           	Toast.makeText(ctx, "I am " + which, Toast.LENGTH_SHORT).show();
					           }    
					           });
		} else if(ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			ExpandableListView listView = (ExpandableListView)parent;
			long packedPos = listView.getExpandableListPosition(position);
			
			int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
			int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
			
			dialog = new MenuDialog.Builder(getActivity())
				.setItems(new String[] { "查看资料", "修改备注", "移至分组", "保密设置", "接待设置"}, 
						new DialogInterface.OnClickListener() {    
					           @Override
					           public void onClick(DialogInterface dialog, int which) {    
					           	Toast.makeText(ctx, "I am " + which, Toast.LENGTH_SHORT).show();
					           }    
					           });  
		} else
			return false;
		
		// dialog is non-null here because both branches above assign it and every other case has
		// already returned.
		dialog.show();

        // Returning true consumes the long press, so no click follows it.
        return true;
	}
	
	/**
	 * Redraws without rebinding, so the rows reflect whatever the adapter's current lists hold.
	 */
	public void refresh(){
		friendAdpter.notifyDataSetChanged();
	}

	/**
	 * Reads the global lists again before rebinding, for use after they have been replaced.
	 */
	public void refreshNewUser(){
		FriendTypes = GloableParams.FriendTypes;
		Friends = GloableParams.Friends;
		friendAdpter.setData(FriendTypes, Friends);
		friendAdpter.notifyDataSetChanged();
	}

}
