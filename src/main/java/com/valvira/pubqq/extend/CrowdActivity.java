/*
 * Shows the user's joined groups as an expandable list of groups and their members, with shortcut
 * rows for creating, searching, inviting and refreshing. onCreate runs setup in a fixed order:
 * look up views, build the list and its GroupAdpter over the shared GloableParams.MyCrowds list,
 * add expand and collapse hooks, apply captions, and finally attach click listeners. A touch
 * listener stores where each touch landed. The group and child click handlers use that horizontal
 * position to choose between an info screen and a chat. Long presses open menus whose entries only
 * report their index in a toast.
 */
package com.valvira.pubqq.extend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.ExCrowdListView;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.picker.MenuDialog;
import com.valvira.panqq.utils.DensityUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.NewGroupActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.main.adpter.GroupAdpter;

import java.util.List;

public class CrowdActivity extends BaseActivity implements View.OnClickListener{
	
	
	private TextView txt_title;
	private ImageView img_back;
	private TextView txt_right;
	private LinearLayout lay_right;
	private ImageView img_right;
	private ExCrowdListView CrowdView;
	private GroupAdpter crowdAdpter;
	/**
	 * Starts as the same list object held in GloableParams. The status callback in initData points
	 * it at GloableParams.MyCrowds again after a successful load, and the refresh row hands it to
	 * the adapter. Click handlers index into this list, so it must hold groups and members in the
	 * order the adapter shows them.
	 */
	private List<EMGroup> MyCrowds = GloableParams.MyCrowds;
	/**
	 * Built-in captions used when the loaded text is empty or 20 characters or shorter.
	 * initCaption reads entries 1, 2, 3, 4, 6 and 7 of the split result, so the order of entries
	 * matters.
	 */
	private String strCaption = "群,搜索群,新建群,关键字,群申请,群通知,我加入的群,刷新我加入的群";
	private  String[] arrCaption = null;
	/**
	 * Toast text for the refresh row. Its default equals the last entry of strCaption, and
	 * initCaption replaces it with entry 7 when captions are applied.
	 */
	private String strTip="刷新我加入的群";

	//最近一次触摸的坐标
	private float curTouchPosx;
	/**
	 * The group and child click handlers read curTouchPosx to decide what a tap opens. Both values
	 * are overwritten on every touch event the list receives.
	 */
	private float curTouchPosy;
	private ScrollView qqScroll=null;

	

	/**
	 * 获取界面的 标题 数据
	 * */
	protected void initCaption(){
		// The loaded caption wins when it is non-empty and longer than 20 characters; otherwise
		// the built-in strCaption is split. If neither qualifies, arrCaption stays null and the
		// layout's own labels remain.
		String strCall = CaptionUtils.LoadCaption("IDS_CROWD_WELCOME");	
		if(!TextUtils.isEmpty(strCall) && strCall.length()>20){			
			arrCaption = CaptionUtils.SplitCaption(strCall);
		}else if(!TextUtils.isEmpty(strCaption) && strCaption.length()>20){
			arrCaption = CaptionUtils.SplitCaption(strCaption);
		}
		// At least eight entries are needed because index 7 is read; entries 0 and 5 are not used
		// on this screen.
		if(arrCaption !=null && arrCaption.length>7){
			((TextView)findViewById(R.id.txt_search)).setText(arrCaption[1]);
			((TextView)findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
			((TextView)findViewById(R.id.cap_group)).setText(arrCaption[3]);
			((TextView)findViewById(R.id.cap_public)).setText(arrCaption[4]);
			((TextView)findViewById(R.id.cap_table)).setText(arrCaption[6]);
			strTip = arrCaption[7];
		}
	}

	/**
	 * Must run before setListener, which attaches the back handler to img_back.
	 */
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
	}

	protected void initData() {
		// CrowdView is created here, and initView and setListener both use it, so this method must
		// run before them.
		CrowdView = (ExCrowdListView) findViewById(R.id.exlistcrowd);
		CrowdView.setStatusListener(new listCallBack(){
			public void onSuccess(int t, byte[] status) {
				// Failures are ignored and keep the current list; a success repoints the field at
				// whatever GloableParams holds at that moment.
				MyCrowds = GloableParams.MyCrowds;
			}
			public void onFailure(int errorNo, String strMsg) {
			}
		});
		CrowdView.initData();
		// The adapter receives the list MyCrowds points to now. A later reassignment of the field
		// reaches the adapter only through setData in the refresh handler.
		crowdAdpter = new GroupAdpter(CrowdActivity.this, MyCrowds, 7); 	//最后一个是grouptype
		CrowdView.setAdapter(crowdAdpter);
		CrowdView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));//分组前的默认图标
		// The list sits inside qq_scroll, so its height is computed from its rows here, once the
		// adapter is set.
		ListUtil.setListViewHeightBasedOnChildren(CrowdView);
		CrowdView.setDataAdapter(crowdAdpter);
	}

	protected void initView() {
        //记录触摸的X坐标，点击时据此判断是进入会话还是详情
        CrowdView.setOnTouchListener(new View.OnTouchListener(){  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                curTouchPosx = event.getX();  
                curTouchPosy = event.getY();
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // raises its normal click and long-click callbacks after the coordinates are
                // stored.
                return false;  
            }                
           });
        //分组展开后，增加行数后，修改ScroolView中ListView的高度
        CrowdView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                ListUtil.setListViewHeightBasedOnChildren(CrowdView);
                
            }
        });
        //分组折叠后，减少行数，修改ScroolView中ListView的高度
        CrowdView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPosition) {
				ListUtil.setListViewHeightBasedOnChildren(CrowdView);
			}
        });
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
		// Puts the outer scroll view back at its top once the list has been sized.
		qqScroll.smoothScrollTo(0, 0);
	}

	protected void setListener() {
		// Must run after initControl and initData, since it uses img_back and CrowdView.
		img_back.setOnClickListener(this);	
		findViewById(R.id.layout_addfriend).setOnClickListener(this);
		findViewById(R.id.layout_search).setOnClickListener(this);
		findViewById(R.id.layout_group).setOnClickListener(this);				
		findViewById(R.id.layout_public).setOnClickListener(this);
		findViewById(R.id.layout_refresh).setOnClickListener(this);	
		CrowdView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				return onMyItemLongClick(parent,view,position,id);
			}});
        //分组单击监听
		//curTouchPosx 较小时按默认方式展开或者折叠列表，否则交给onMyGroupClick处理
        CrowdView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            int ret=0;
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            	// Compares the raw pixel x. A tap at x=100 returns false, so the list expands or
            	// collapses the group as usual. A tap at x=300 is consumed: the group does not
            	// toggle, and onMyGroupClick opens a screen instead.
            	if(curTouchPosx<250) return false;
                onMyGroupClick(parent,v,groupPosition,id);
            	return true;               
            }
        });
        //监听列表及组内节点，单击，获取信息
        CrowdView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return onMyChildClick(parent,v,groupPosition,childPosition,id);
            }
        }); 
	}
	
    /**
     * 列表子节点点击事件处理函数<br>
     * 
     * @param parent
     * @param view
     * @param groupPosition
     * @param childPosition
     * @param id
     * @return
     */
    public boolean onMyChildClick(final ExpandableListView parent, final View view, final int groupPosition,final int childPosition, final long id) {
    	// The member is looked up through MyCrowds rather than the adapter, so both positions must
    	// be valid for that list; otherwise List.get throws IndexOutOfBoundsException.
    	Member child = MyCrowds.get(groupPosition).members.get(childPosition);
    	int ChildID = child.getUserId();
    	String Name = child.getName();
    	// The touch x is converted from pixels to dip and compared with 200. Left of that opens
    	// the member's info screen; otherwise a one-to-one chat with the member opens.
    	if(DensityUtils.pxToDip(this,curTouchPosx)<200){
    	int TypeID = MyCrowds.get(groupPosition).getId();
        String TypeName =  MyCrowds.get(groupPosition).getGroupName();
		Intent minfoIntent = new Intent(CrowdActivity.this,MemberInfoActivity.class);	
		minfoIntent.putExtra("TypeID",TypeID);
		// The same value 7 is given to GroupAdpter as the group type in initData.
		minfoIntent.putExtra("Info_GroupType",7);
		
		minfoIntent.putExtra("Info_UserId",child.userId);	
		minfoIntent.putExtra("Info_NickName",child.getName());	
		Utils.start_Activity(context, minfoIntent);
    	}else{
    		Intent chatIntent = new Intent(this,EMChatActivity.class);	
			chatIntent.putExtra("Chat_ID",ChildID);
			chatIntent.putExtra("Chat_Type", 2); 	//跳转到对话界面
			chatIntent.putExtra("Chat_Name",Name);
			Utils.start_Activity(context, chatIntent);
    	}
   	
        // Returning false reports the child click as not handled to ExpandableListView.
        return false;
    }
    
    /**
     * 列表分组节点点击事件处理函数<br>
     * 
     * @param parent
     * @param view
     * @param groupPosition
     * @param id
     * @return
     */
    public boolean onMyGroupClick(final ExpandableListView parent, final View view,final int groupPosition, final long id) {
    	EMGroup group = MyCrowds.get(groupPosition);
    	int GroupID = group.getId();
    	String Name = group.getName();
    	// Reached only when the raw x was at least 250 pixels. Here the same x is converted to
    	// dip: below 200 dip opens the group's info screen, otherwise the group chat opens.
    	if(DensityUtils.pxToDip(this,curTouchPosx)<200){	
	 		Intent intent = new Intent(CrowdActivity.this,MytypeInfoActivity.class);
	 		intent.putExtra("TypeID",GroupID);
	 		intent.putExtra("Info_NickName",group.getName());
	 		intent.putExtra("Info_GroupType",7);
	 		Utils.start_Activity(context, intent);		
    	}else{
    		Intent chatIntent = new Intent(this,EMChatActivity.class);	
			chatIntent.putExtra("Chat_ID",GroupID);
			chatIntent.putExtra("Chat_Type", 7); 	//跳转到对话界面
			chatIntent.putExtra("Chat_Name",Name);
			Utils.start_Activity(context, chatIntent);
    	}
        // The group click listener ignores this value and returns true itself.
        return false;
    }
    
    /**
     * 列表长按事件处理函数<br>
     * 
     * @param parent
     * @param view
     * @param itemPosition
     * @param id
     * @return
     */
    public boolean onMyItemLongClick(AdapterView<?> parent, View view, int itemPosition, long id) {
        // Turns the flat row index of the long-pressed item into a packed position that holds
        // group and child indexes.
        long packedPosition = ((ExpandableListView) parent).getExpandableListPosition(itemPosition);
        int itemType = ExpandableListView.getPackedPositionType(id);
        int groupPosition;
        int childPosition;
      
        // Child rows get a member menu and group rows a group menu. Both branches return true so
        // the long press is consumed; any other row returns false.
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
           	String[] arraycontent = {"个人资料","加为好友","赠送礼物","给Ta评价","修改昵称","聘撤群委","删除群友"};
        	new MenuDialog.Builder(CrowdActivity.this)
            .setItems(arraycontent, new DialogInterface.OnClickListener() {							
				public void onClick(DialogInterface dialog, int which) {
				    Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
				}
			})
			.show();
            return true;
        } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
           	String[] arraycontent = {"刷新成员","保密设置","接待设置","退出该群"};
        	new MenuDialog.Builder(CrowdActivity.this)
            .setItems(arraycontent, new DialogInterface.OnClickListener() {
							
				public void onClick(DialogInterface dialog, int which) {
				    Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
				}
			})
			.show();
            return true;
        } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
            return false;
        }
        return false;
    }
    

	@Override
	public void onClick(View v) {
		// One Intent is created per click, and only the branches that open another screen fill it
		// in.
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.img_back) {
			Utils.finish(CrowdActivity.this);
		} else if (id == R.id.layout_addfriend) {
			intent.setClass(this, NewGroupActivity.class);
			intent.putExtra("Info_GroupType", 7);    //添加群
			Utils.start_Activity(context, intent);
		} else if (id == R.id.layout_search) {
			intent.setClass(CrowdActivity.this, GroupSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			intent.putExtra("SEARCH_TYPE", 7);
			// Started for a result with request code 20, while the other rows open their screens
			// through Utils.start_Activity.
			startActivityForResult(intent,20);
		} else if (id == R.id.layout_group) {
			//暂无操作
		} else if (id == R.id.layout_public) {
			intent.setClass(CrowdActivity.this, InviteListActivity.class);
			intent.putExtra("mSendId", 0);    
			intent.putExtra("mChatType", 7);    //跳转到邀请界面
			Utils.start_Activity(context, intent);
		} else if (id == R.id.layout_refresh) {
			Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
			// Asks the list to reload, then pushes the MyCrowds field into the adapter and
			// redraws. The field holds whatever the status callback last assigned.
			CrowdView.refreshData();
			crowdAdpter.setData(MyCrowds);
			crowdAdpter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crowd);
		// The order matters: initData creates CrowdView and the adapter that initView and
		// setListener dereference, and every step needs the layout set just above.
		initControl();
		initData();		
		initView();
		initCaption();
		setListener();
	}
	
}
