/*
 * Shows departments and their colleagues as an expandable list backed by the shared
 * GloableParams.Departs and GloableParams.DepartMents lists. Shortcut rows cover creating,
 * searching, listing, notices and refreshing. Row taps reach this screen through listeners
 * registered on DepartAdpter rather than on the list view, and the adapter tells a tap on a row
 * apart from a tap on its name. onCreate sets up views, then the list and adapter, then adapter
 * listeners, captions and click listeners, in that order.
 */
package com.valvira.pubqq.extend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.valvira.panqq.list.ExDepartListView;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.picker.MenuDialog;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InformListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.MytypeListActivity;
import com.valvira.pubqq.activity.NewGroupActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.main.adpter.DepartAdpter;

import java.util.List;

public class DepartActivity extends BaseActivity implements View.OnClickListener{
	
	
	private TextView txt_title;
	private ImageView img_back;
	private TextView txt_right;
	private LinearLayout lay_right;
	private ImageView img_right;
	private ExDepartListView TreeView;
	private ScrollView qqScroll=null;
	/**
	 * Both fields start as the global list objects. The status callback repoints them after a
	 * successful load, and the refresh row passes them to the adapter.
	 */
	private List<Depart> Departs = GloableParams.Departs;
	private List<DepartMent> DepartMents = GloableParams.DepartMents;
	private DepartAdpter departAdpter;
	/**
	 * Built-in captions used when the loaded text is empty or at most 20 characters. Entries 1, 2,
	 * 3, 4, 6 and 7 of the split result label the shortcut rows and set the refresh toast.
	 */
	private String strCaption = "部门,搜索部门,部门通知,会议室,部门申请,新建部门,我的部门和同事,刷新我参加的部门";
	private String[] arrCaption = null;
	private String strTip = "刷新我参加的部门";

	/**
	 * 获取界面的 标题 数据
	 * */
	protected void initCaption(){
		// A non-empty loaded caption longer than 20 characters takes priority over strCaption. If
		// neither qualifies, arrCaption stays null and the layout labels are kept.
		String strCall = CaptionUtils.LoadCaption("IDS_DEPART_WELCOME");	
		if(!TextUtils.isEmpty(strCall) && strCall.length()>20){			
			arrCaption = CaptionUtils.SplitCaption(strCall);
		}else if(!TextUtils.isEmpty(strCaption) && strCaption.length()>20){
			arrCaption = CaptionUtils.SplitCaption(strCaption);
		}
		// At least eight entries are needed because index 7 is read; entries 0 and 5 go unused
		// here.
		if(arrCaption !=null && arrCaption.length>7){
			((TextView)findViewById(R.id.txt_search)).setText(arrCaption[1]);
			((TextView)findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
			((TextView)findViewById(R.id.cap_group)).setText(arrCaption[3]);
			((TextView)findViewById(R.id.cap_public)).setText(arrCaption[4]);
			((TextView)findViewById(R.id.cap_table)).setText(arrCaption[6]);
			strTip = arrCaption[7];
		}
	}

	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
	}

	protected void initData() {
		// Creates TreeView and departAdpter, which initView, setAdpterListener and the refresh row
		// depend on.
		TreeView = (ExDepartListView) findViewById(R.id.treeview);
		TreeView.setStatusListener(new listCallBack(){
			// Failures keep the current lists; success repoints both fields at what GloableParams
			// holds at that moment.
			public void onSuccess(int t, byte[] status) {
				Departs = GloableParams.Departs;
				DepartMents = GloableParams.DepartMents;
			}
			public void onFailure(int errorNo, String strMsg) {
			}
		});
		TreeView.initData();
		// Built from the global lists directly; the fields start as these same list objects until
		// a callback changes them.
		departAdpter = new DepartAdpter(DepartActivity.this, GloableParams.Departs,GloableParams.DepartMents);
		ListUtil.setListViewHeightBasedOnChildren(TreeView);
		TreeView.setAdapter(departAdpter);
		TreeView.setDataAdapter(departAdpter);
	}

	protected void initView() {
		// Needs departAdpter from initData, so initView must run after it.
		setAdpterListener();
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
		qqScroll.smoothScrollTo(0, 0);
	}

	protected void setListener() {
		img_back.setOnClickListener(this);
		findViewById(R.id.layout_addfriend).setOnClickListener(this);
		findViewById(R.id.layout_search).setOnClickListener(this);
		findViewById(R.id.layout_group).setOnClickListener(this);				
		findViewById(R.id.layout_public).setOnClickListener(this);
		findViewById(R.id.layout_refresh).setOnClickListener(this);	
	}

	/**
	 * Group taps open the department chat and group-name taps its info screen. Member taps open a
	 * one-to-one chat and member-name taps the member info screen. Long presses on either kind of
	 * row show a menu.
	 */
	private void setAdpterListener(){
		//通过adpter设置监听事件
        departAdpter.setGroupListener(new DepartAdpter.OnMyGroupClickListener() {
            public boolean onGroupClicked(DepartAdpter.GroupView groupView,final Depart dept, final int position) {
        		Intent intent = new Intent(DepartActivity.this,EMChatActivity.class);	
        		intent.putExtra("Chat_ID",dept.getId());
        		intent.putExtra("Chat_Type", 5);
        		intent.putExtra("Chat_Name",dept.getName());
        		Utils.start_Activity(context, intent);	
                return true;
            }
            public boolean onGroupNameClicked(DepartAdpter.GroupView groupView,final Depart dept, final int position) {
            	Intent intent = new Intent(DepartActivity.this,MytypeInfoActivity.class);
            	intent.putExtra("TypeID",dept.getId());
            	intent.putExtra("Info_GroupType",5);
            	intent.putExtra("Info_NickName",dept.getName());
            	Utils.start_Activity(context, intent);		
                return true;
            }
        });
        departAdpter.setChildListener(new DepartAdpter.OnMyChildClickListener() {
            public void onChildClicked(DepartAdpter.ChildView childView,final DepartMent member, final int position) {
        		// Shows the member's name in a toast before the chat opens.
        		Toast.makeText(DepartActivity.this.context, "I am " + member.getName(), Toast.LENGTH_SHORT).show();
        		Intent chatIntent = new Intent(DepartActivity.this,EMChatActivity.class);	
        		chatIntent.putExtra("Chat_ID",member.getId());
        		chatIntent.putExtra("Chat_Type", 2); 			//跳转到对话
        		chatIntent.putExtra("Chat_Name",member.getName());
        		Utils.start_Activity(context, chatIntent);    		
            }
            public void onChildNameClicked(DepartAdpter.ChildView childView,final DepartMent member, final int position) {
        		Intent minfoIntent = new Intent(DepartActivity.this,MemberInfoActivity.class);	
        		// Passes the member's own type as TypeID, plus its image, power and index fields,
        		// alongside the value 5 used for TypeType and Info_GroupType.
        		minfoIntent.putExtra("TypeID",member.type);
        		minfoIntent.putExtra("TypeType",5);
        		minfoIntent.putExtra("Info_GroupType",5);
        		minfoIntent.putExtra("Info_UserId",member.getId());	
        		minfoIntent.putExtra("Info_NickName",member.getName());	
        		minfoIntent.putExtra("Info_Image",member.imageid);
        		minfoIntent.putExtra("Info_Power",member.power);
        		minfoIntent.putExtra("Info_Index",member.index);
        		Utils.start_Activity(context, minfoIntent); 
            }
        });
        departAdpter.setChildLongListener(new DepartAdpter.OnMyChildLongClickListener() {
            public void onChildLongClicked(DepartAdpter.ChildView childView, DepartMent member, int position) {
            	String[] arraycontent = {"刷新同事","刷新部门","保密设置","接待设置","退出部门","申请创建","申请主管"};
            	new MenuDialog.Builder(DepartActivity.this)
	            .setItems(arraycontent, new DialogInterface.OnClickListener() {								
					public void onClick(DialogInterface dialog, int which) {
					    Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
					}
				})
				.show();
            }
        });
        departAdpter.setGroupLongListener(new DepartAdpter.OnMyGroupLongClickListener() {
            public void onGroupLongClicked(DepartAdpter.GroupView groupView, Depart group, int position) {
            	String[] arraycontent = {"新建部门","修改部门","合并部门","移动部门","删除部门","添加成员","清空成员"};
	            new MenuDialog.Builder(DepartActivity.this)
	            .setItems(arraycontent, new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int which) {
					    // Same as the member menu: tapping an entry only shows its index.
					    Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
					}
				})
				.show();
            }
        });
        
	}
	@Override
	public void onClick(View v) {
		// Only the branches that open another screen fill in this Intent.
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.img_back) {
			Utils.finish(DepartActivity.this);
		} else if (id == R.id.layout_addfriend) {
			intent.setClass(this, NewGroupActivity.class);
			intent.putExtra("Info_GroupType", 6);    //部门
			Utils.start_Activity(context, intent);
		} else if (id == R.id.layout_search) {
			intent.setClass(DepartActivity.this, GroupSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			intent.putExtra("SEARCH_TYPE", 6);
			// Started for a result with request code 20; the other rows use Utils.start_Activity.
			startActivityForResult(intent,20);
		} else if (id == R.id.layout_group) {
			intent.setClass(DepartActivity.this, MytypeListActivity.class);
			// TypeID here is a fixed value rather than one taken from a department row.
			intent.putExtra("TypeID", 10058);
			intent.putExtra("TypeType", 5);
			Utils.start_Activity(context, intent);
		} else if (id == R.id.layout_public) {
			intent.setClass(DepartActivity.this, InformListActivity.class);
			Utils.start_Activity(context, intent);
		} else if (id == R.id.layout_refresh) {
			Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
			// Reloads the list, then passes the current Departs and DepartMents fields to the
			// adapter and redraws.
			TreeView.refreshData();
			departAdpter.setData(Departs, DepartMents);
			departAdpter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart);
		// Order matters: initData builds the adapter that initView wires up, and setListener needs
		// img_back from initControl.
		initControl();
		initData();
		initView();
		initCaption();
		setListener();
	}

}
