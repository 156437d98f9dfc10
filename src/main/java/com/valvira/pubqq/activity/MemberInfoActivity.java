/*
 * Shows one user's profile inside a group or department and offers chat, friend, ban, vote, money,
 * nickname, power and removal actions on that user. onCreate binds the views, disables actions
 * that do not apply in initView, fills the fields from GroupManger's local record in initData,
 * then getRemoteMemberInfo overwrites them from the server or the local user store and redraws
 * through reSetData. The profile fields are shared state: onClick reads them to build dialogs and
 * intents. Most edit actions share one pattern: a permission check, then a local EditResult update
 * when GloableParams.m_szServerIp is empty, or a client request with a loading dialog and a toast
 * of the reply.
 */
package com.valvira.pubqq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.EditClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getClient;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.EditResult;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.edit.BanMemberDialog;
import com.valvira.panqq.edit.EditFriendPowerDialog;
import com.valvira.panqq.edit.EditNicknameDialog;
import com.valvira.panqq.edit.EditPowerDialog;
import com.valvira.panqq.edit.MarkUserDialog;
import com.valvira.panqq.edit.MoneyGiveUserDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.FriendUtil;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.GroupManger;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

/**
 * Registers itself as the click listener, so one onClick dispatches every button and row by view
 * id.
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView txt_title;
	/**
	 * Both defaults are replaced from intent extras in initView and initData before anything reads
	 * them.
	 */
	private int nUserId = 10100, nTypeId = 10001;
	private RelativeLayout lay_nickname, lay_power, lay_index;;
	/**
	 * Placeholder values that initData replaces; strUserName and strNickName both start from the
	 * same "Info_NickName" extra, and only the later lookups can make them differ.
	 */
	private String strUserName = "情已停机", strNickName="赵八方", Sex="男";	
	/**
	 * image is an index into ImagesUtils.images and is folded into range before each lookup;
	 * groupType 5 or 11 makes initData read a DepartMent record instead of a Member.
	 */
	private int image = 10, groupType=7, iAge=20, iAddress=10, iPower=1, iIndex=10;
	/**
	 * Set only by the remote refresh; reSetData ignores joinTime at or below 1000000 and userHead
	 * at or below 64 KiB, so their zero defaults show nothing.
	 */
	private long userHead=0, joinTime = 0;
	private ImageView img_photo, img_back;
	private Button btn_satrtchat, btn_addfriend,  btn_delmember, btn_toblack, btn_markuser, btn_givemoney, btn_detail, btn_admin;
	private TextView txt_userid, txt_username, txt_nickname, txt_age, txt_address, txt_power, txt_index, txt_sex, txt_jointime;
	/**
	 * Snapshot built at the end of initData and handed to the nickname and power dialogs; the
	 * remote refresh uses its own local of the same name, so this field keeps the initData values.
	 */
	private UserInfo  userInfo;
	private LinearLayout 	lay_right;
	private TextView  		txt_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initControl must bind the views before the others use them, and
		// getRemoteMemberInfo runs last so its values replace what initData showed.
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_memberinfo);	
		initControl();
		initView(); 
		initData(); 
		setListener();    
		getRemoteMemberInfo();
	}
	protected void initControl(){ 
		txt_title=(TextView) findViewById(R.id.txt_title); 
		img_back = (ImageView)findViewById(R.id.img_back); 
		// The back arrow starts hidden in the shared layout, so it is shown here; its click goes
		// through onClick to Utils.finish.
		img_back.setVisibility(View.VISIBLE);
		
		txt_userid =(TextView) findViewById(R.id.tv_user_userid);
		txt_username =(TextView) findViewById(R.id.tv_user_username);
		img_photo =(ImageView) findViewById(R.id.iv_user_image);
		txt_nickname =(TextView) findViewById(R.id.tv_user_nickname);
		txt_sex =(TextView) findViewById(R.id.tv_user_sex);
		txt_age =(TextView) findViewById(R.id.tv_user_age);
		txt_address =(TextView) findViewById(R.id.tv_user_address);
		txt_power =(TextView) findViewById(R.id.tv_user_power);
		txt_index =(TextView) findViewById(R.id.tv_user_index);
		txt_jointime =(TextView) findViewById(R.id.tv_user_jointime);
		
		lay_nickname =(RelativeLayout)findViewById(R.id.rl_user_nickname); 
		lay_power =(RelativeLayout)findViewById(R.id.rl_user_power);
		lay_index =(RelativeLayout)findViewById(R.id.rl_user_index);
		
		btn_satrtchat = (Button)findViewById(R.id.btn_startchat);
		btn_addfriend = (Button)findViewById(R.id.btn_addfriend);
		btn_delmember = (Button)findViewById(R.id.btn_delmember);		
		btn_toblack = (Button)findViewById(R.id.btn_toblack);
		btn_markuser = (Button)findViewById(R.id.btn_markuser);
		btn_givemoney = (Button)findViewById(R.id.btn_givemoney); 
        btn_detail = (Button)findViewById(R.id.btn_detail);
        btn_admin = (Button)findViewById(R.id.btn_admin);
        
        lay_right = (LinearLayout)findViewById(R.id.layout_right);		
		txt_right = (TextView)findViewById(R.id.tv_right);   		
	}
	/**
	 * Reads the ids and group type from the intent, then loads the member's stored attributes and
	 * writes them straight into the views.
	 */
	protected void initData(){		
		nTypeId = getIntent().getIntExtra("TypeID", 10010);	
		groupType = getIntent().getIntExtra("Info_GroupType", 3);	
		
		nUserId = getIntent().getIntExtra("Info_UserId", 10010);
		strUserName = getIntent().getStringExtra("Info_NickName");
		strNickName = getIntent().getStringExtra("Info_NickName");
		
		// Department types 5 and 11 are looked up by group type and user id only; every other type
		// also needs nTypeId to pick the group.
		if(groupType != 5&&groupType != 11){
			Member mm = GroupManger.getMember(groupType, nUserId, nTypeId);
			strNickName = mm.getName()	;
			image = mm.imageid;
			iAge = mm.age;
			iAddress = mm.address;
			Sex = mm.sex;
			iPower = mm.getPower();			
			iIndex = mm.index;
		}else{			 
			DepartMent dd = GroupManger.getDepartMent(groupType, nUserId);
			strNickName = dd.getName();
			image = dd.imageid;
			iAge = dd.age;
			iAddress = dd.address;
			Sex = dd.sex;
			iPower = dd.getPower();			
			iIndex = dd.index;
		}
		
		
		// With no server address the locally saved user record wins for name, age, address, image
		// and sex, while nickname, power and index keep the group values.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			UserNode mNode = UserUtil.readOneUser(this, nUserId);	
			if(mNode != null){
				strUserName = mNode.getName();
				iAge = mNode.age;
				iAddress = mNode.address;
				image = mNode.imageid;
				Sex = mNode.sex;
			}
		}
		
		txt_userid.setText("" +nUserId);  	
		txt_username.setText(strUserName);
		txt_nickname.setText(strNickName);
		
		// Folds the picture index into 0..80: -5 becomes 5, 170 becomes 170 % 80 = 10, and 80
		// itself is kept, so the lookup relies on images having at least 81 entries.
		if(image < 0)  image = 0 - image;
    	if(image > 80)  image %= 80;    
	    img_photo.setImageResource(ImagesUtils.images[image]);
		
		txt_address.setText(AddressUtils.getAddress(iAddress));
		txt_power.setText(PowerUtils.getPowerText(groupType, iPower));
		txt_index.setText(iIndex+"");
		
		txt_sex.setText(Sex);
		txt_age.setText(""+iAge);		
		
		// Built with nUserId and nTypeId as its first two arguments, from the values just shown.
		userInfo = new UserInfo(nUserId, nTypeId, strNickName, image, iPower, iIndex);
	}
	/**
	 * Disables actions that make no sense for the viewed user before any data is loaded.
	 */
	protected void initView(){		
		nUserId = getIntent().getIntExtra("Info_UserId", 10010);
		// Viewing one's own profile turns off chat, add friend, ban and money giving.
		if( nUserId == GloableParams.m_szUserId){
			 txt_right.setText("我的故事");	
			 
			 btn_satrtchat.setEnabled(false);
			 btn_addfriend.setEnabled(false);			
			 btn_toblack.setEnabled(false);
			 btn_givemoney.setEnabled(false);
		}
		// A result above zero is treated as already being a friend, which blocks the add-friend
		// button.
		int isFriend = FriendUtils.getFriendList(nUserId); 
		if(    isFriend > 0 )  btn_addfriend.setEnabled(false);
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id; each branch either starts an activity or builds a dialog whose
		// listener sends the change.
		int id = v.getId();
		Intent intent; 
		AlertDialog  dlg;
		if(id == R.id.img_back){  
			Utils.finish(MemberInfoActivity.this); 
		}else if(id == R.id.btn_startchat){	 
	    	intent = new Intent(MemberInfoActivity.this, EMChatActivity.class);
			intent.putExtra("Chat_ID", nUserId);
			intent.putExtra("Chat_Type", 2);
			intent.putExtra("Chat_Name", strNickName);
			startActivity(intent);	 		 
		}
		else if(id == R.id.btn_addfriend){ 
			// Friendship is checked again at click time: a friend gets the friend-power dialog,
			// anyone else gets the add-friend request dialog.
			int isFriend = FriendUtils.getFriendList(nUserId); 
			if(    isFriend > 0 ){
				// Built with the signed-in user's id first and the viewed user's id second;
				// editFriendPower reads destid as the friend's id.
				UserInfo member = new UserInfo(GloableParams.m_szUserId, nUserId, strNickName, image, iPower, iIndex);
				dlg = new EditFriendPowerDialog(this, member, iPower, new EditFriendPowerDialog.OnSetListener() {
	    			@Override
	    			public void onSelect(UserInfo member) { 
	    				// The label is updated from the chosen group before editFriendPower runs
	    				// its checks or the server answers.
	    				txt_power.setText(FriendUtil.getGroupName(member.power));
	    				editFriendPower(member);// Send message to server
	    			}
	    		});		
			}else{
				AskInfo  ask = new AskInfo( nUserId, strNickName, image);
				dlg = new AddFriendDialog(this, ask, new AddFriendDialog.OnSetListener() {
		    			@Override
		    			public void onSelect(AskInfo member) { 
		    				addFriend(member);// Send message to server
		    			}
		    		});
			}
			dlg.show();
		}else if(id == R.id.btn_delmember){ 
			// Confirms first; only the confirm callback builds the request.
			dlg = new MyAlertDialog(this, "删除成员？", "你确定要从此群中删除该成员吗？", new MyAlertDialog.OnSetListener() {
            	@Override
				public void onSelect(int bb) {
    				// Built from the current fields, so it carries any values loaded by the remote
    				// refresh, unlike the userInfo snapshot.
    				UserInfo member = new UserInfo(nUserId, nTypeId, strNickName, image, iPower, iIndex);
    				deleteMember(member);// Send message to server
	 			}
			});
			dlg.show();
		}else if(id == R.id.btn_toblack){ 
			dlg = new BanMemberDialog(this, groupType, nTypeId, nUserId, strNickName, new BanMemberDialog.OnSetListener() {
    			@Override
    			public void onSelect(int power) { 
    				// The ban dialog reports a plain number, written into the power label without
    				// PowerUtils formatting.
    				txt_power.setText(power+"");
    			}
    		});
			dlg.show();
		}else if(id == R.id.btn_markuser){ 
			// The one-argument callback sends the vote through MarkUser; the two-argument one only
			// shows the summary.
			dlg = new MarkUserDialog(this, nUserId, strNickName, new MarkUserDialog.OnSetListener() {
		    			@Override
		    			public void onSelect(int coin) { 
		    				
		    				MarkUser(coin);
		    			}
		    			@Override
		    			public void onSelect(int temp, int coin) { 
		    				
		    				String str = "投票成功。\n你今天已经投票"+temp+"次，" ;
		    				// Example: temp 3 and coin 21 give bb 18 and report 18 votes left;
		    				// temp 21 and coin 21 fail temp < coin and show the daily-limit text
		    				// instead.
		    				int bb = coin - temp;
		    				if(temp < coin){
		    					str += "\n还可以投票"+bb+"次\n";
		    				}
		    				else str += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
		    				Utils.showLongToast(	MemberInfoActivity.this, str );
		    			}
		    		});
			dlg.show();
		}else if(id == R.id.btn_givemoney){ 
			dlg = new MoneyGiveUserDialog(this, nUserId, strNickName, new MoneyGiveUserDialog.OnSetListener() {
    			@Override
    			public void onSelect(int points, int balance) { 
    				// The returned balance is written into the power label.
    				txt_power.setText(balance+"");
    			}
    		});
			dlg.show();
		}else if(id == R.id.btn_detail){
			// Passes the current profile fields as extras; the admin button below sends the same
			// extras to a different activity.
			intent = new Intent(MemberInfoActivity.this, UserDetailInfoActivity.class);
			intent.putExtra("Info_UserId", nUserId);	   
		    intent.putExtra("Info_UserName", strUserName);
			intent.putExtra("Info_Age", iAge);
			intent.putExtra("Info_Sex", Sex);
			intent.putExtra("Info_Address", iAddress);
			intent.putExtra("Info_Image", image);
			
			startActivity(intent);	
		}else if(id == R.id.btn_admin){			 
			intent = new Intent(MemberInfoActivity.this, UserSuperInfoActivity.class);
						intent.putExtra("Info_UserId", nUserId);	   
			intent.putExtra("Info_UserName", strUserName);
			intent.putExtra("Info_Age", iAge);
			intent.putExtra("Info_Sex", Sex);
			intent.putExtra("Info_Address", iAddress);
			intent.putExtra("Info_Image", image);
			
			startActivity(intent);	
		}else if(id == R.id.rl_user_nickname){	//	我的昵称   
			// The nickname dialog edits both nickname and index, so its listener refreshes both
			// labels; the index row opens the same dialog.
			dlg = new EditNicknameDialog(this, userInfo, strUserName, iIndex, new EditNicknameDialog.OnSetListener() {
		    			@Override
		    			public void onSelect(UserInfo member) { 
		    				String str = member.nickname;
		    				txt_nickname.setText(str);
		    				txt_index.setText(member.index+"");
		    				editNickname(member);// Send message to server
		    			}
		    		});
			dlg.show();
		}else if(id == R.id.rl_user_power){
			dlg = new EditPowerDialog(this, userInfo, iPower, new EditPowerDialog.OnSetListener() {
    			@Override
    			public void onSelect(UserInfo member) { 
    				// The label changes before editPower checks permission or the server replies.
    				txt_power.setText(PowerUtils.getPowerText(groupType, member.power));
    				editPower(member);// Send message to server
    			}
    		});
			dlg.show();
		}else if(id == R.id.rl_user_index){
			dlg = new EditNicknameDialog(this, userInfo, strUserName, iIndex, new EditNicknameDialog.OnSetListener() {
    			@Override
    			public void onSelect(UserInfo member) { 
    				String str = member.nickname;
    				txt_nickname.setText(str);
    				txt_index.setText(member.index+"");
    				editNickname(member);// Send message to server
    			}
    		});
			dlg.show();
		}
	}
	 	
	protected void setListener(){ 
		img_back.setOnClickListener(this);	
		lay_right.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) { 
				
			}
		});
		
		// Every button and editable row goes through this activity's onClick.
		btn_satrtchat.setOnClickListener(this);
		btn_addfriend.setOnClickListener(this);
		btn_delmember.setOnClickListener(this);
		btn_toblack.setOnClickListener(this);
		btn_markuser.setOnClickListener(this);
		btn_givemoney.setOnClickListener(this);
		btn_detail.setOnClickListener(this); 
		btn_admin.setOnClickListener(this);
		
		lay_nickname.setOnClickListener(this);
		lay_power.setOnClickListener(this);
		lay_index.setOnClickListener(this); 
	}
	/**
	 * Sends the chosen friend group for the viewed user; rejects the signed-in user's own id and
	 * ids the friend list already counts.
	 */
	public void editFriendPower(UserInfo member){
		int fid = member.destid;
		if(fid == GloableParams.m_szUserId){
			Utils.showLongToast(MemberInfoActivity.this, "不能添加自己!");
			return;
		}
		if(FriendUtils.getFriendList(fid) > 0){
			Utils.showLongToast(MemberInfoActivity.this, "此用户已是你的好友!");
			return;
		}
		// Offline, the change is applied locally through EditResult with group type 2, followed by
		// a not-logged-in toast.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){ 			 
			EditResult.EditMemberPower(2, member );
			
			Utils.showLongToast(	MemberInfoActivity.this, "你还没有登录服务器!");
			return;
		}else{
			getLoadingDialog("正在发送请求...").show(); 
			// The request callbacks may run off the UI thread: the loading dialog is dismissed
			// directly, while each toast is posted with runOnUiThread.
			EditClient.EditFriend(member, 2066, new askCallBack(){
				@Override
				public void onFailure(int statusCode, final String error) {
					getLoadingDialog("正在发送请求...").dismiss();
					runOnUiThread(new Runnable(){
					    public void run(){ 
							Utils.showLongToast(	MemberInfoActivity.this, error );
					    }
					});	
				}
				@Override
				public void onSuccess(int statusCode,String result) {   
					getLoadingDialog("正在发送请求...").dismiss();
					final String str = result; 
					runOnUiThread(new Runnable(){
					    public void run(){
							Utils.showLongToast(	MemberInfoActivity.this, str );
					    }
					});
				}
			});
		}
	}
	/**
	 * Permission: editing one's own record is allowed, an admin power above zero is allowed,
	 * otherwise the signed-in user's power in this group must exceed 1 (power 1 is refused, 2
	 * passes).
	 */
	public void editNickname(UserInfo member){
		int toId = member.destid;
		if( member.userid == GloableParams.m_szUserId )
			;
		else if(GroupManger.getMyAdminPower() > 0) ;
		else if(GroupManger.getMemberPower(groupType, GloableParams.m_szUserId, nTypeId) <= 1){ 
			Utils.showLongToast(	MemberInfoActivity.this, "你没有修改权限!");
			return;
		}		 
		// Offline, the nickname is stored locally through EditResult and the request ends after
		// the toast.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){ 			 
			EditResult.EditMemberName(groupType, member );
 	    	
 	    	Utils.showLongToast(	MemberInfoActivity.this, "你还没有登录服务器!");
 	    	return;
 		}else{
 			getLoadingDialog("正在发送请求...").show(); 
 			// Sends the group type and edited member; the reply text is shown as a toast on
 			// success or failure.
 			EditClient.EditMemberName(groupType, member, new askCallBack(){
    			@Override
				public void onFailure(int statusCode, final String error) {
    				getLoadingDialog("正在发送请求...").dismiss();
    				runOnUiThread(new Runnable(){
   					    public void run(){ 
   							Utils.showLongToast(	MemberInfoActivity.this, error );
   					    }
   					});	
   				}
   				@Override
				public void onSuccess(int statusCode,String result) {   
   					getLoadingDialog("正在发送请求...").dismiss();
   					final String str = result; 
   					runOnUiThread(new Runnable(){
   					    public void run(){
   							Utils.showLongToast(	MemberInfoActivity.this, str );
   					     }
   				    });
 				}
			});
 		}
	}
	/**
	 * Power changes need admin power above zero or a group power above 3: power 3 is refused, 4
	 * passes.
	 */
	public void editPower(UserInfo member){
		int toId = member.destid;
		if(GroupManger.getMyAdminPower() > 0)  ;
		else if(GroupManger.getMemberPower(groupType, GloableParams.m_szUserId, nTypeId) <= 3){ 
			Utils.showLongToast(	MemberInfoActivity.this, "你没有修改权限!");
			return;
		}
		
		// Offline, the new power is stored locally and nothing is sent.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){ 			 
 			EditResult.EditMemberPower(groupType, member );
 	    	
 	    	Utils.showLongToast(	MemberInfoActivity.this, "你还没有登录服务器!");
 	    	return;
 		}else{
 			getLoadingDialog("正在发送请求...").show(); 
			EditClient.EditMemberPower(groupType, member, new askCallBack(){
				@Override
				public void onFailure(int statusCode, final String error) {
					getLoadingDialog("正在发送请求...").dismiss();
					runOnUiThread(new Runnable(){
					    public void run(){ 
							Utils.showLongToast(	MemberInfoActivity.this, error );
					    }
					});	
				}
				@Override
				public void onSuccess(int statusCode,String result) {   
					getLoadingDialog("正在发送请求...").dismiss();
					final String str = result; 
					runOnUiThread(new Runnable(){
					    public void run(){
							Utils.showLongToast(MemberInfoActivity.this, str ); 
						}
					});
				}
			});
 		}
	}
	
	/**
	 * Removal needs admin power above zero or a group power above 2: power 2 is refused, 3 passes.
	 */
	public void deleteMember(UserInfo member){
		int toId = member.destid; 
		if( GroupManger.getMyAdminPower() > 0 ) ;
		else if(GroupManger.getMemberPower(groupType, GloableParams.m_szUserId, nTypeId) <= 2){ 
			Utils.showLongToast(	MemberInfoActivity.this, "你没有修改权限!");
			return;
		}		 
		// Offline, the member is removed from local data through EditResult.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){ 			 
 			EditResult.DeleteMember(groupType, member );
 	    	
 	    	Utils.showLongToast(	MemberInfoActivity.this, "你还没有登录服务器!");
 	    	return;
 		}else{
 			getLoadingDialog("正在发送请求...").show(); 
 			EditClient.DeleteMember(groupType, member, new askCallBack(){
    			@Override
				public void onFailure(int statusCode, final String error) {
    				getLoadingDialog("正在发送请求...").dismiss();
    				runOnUiThread(new Runnable(){
   					    public void run(){ 
   							Utils.showLongToast(	MemberInfoActivity.this, error );
   					    }
   					});	
   				}
   				@Override
				public void onSuccess(int statusCode,String result) {   
   					getLoadingDialog("正在发送请求...").dismiss();
   					final String str = result; 
   					runOnUiThread(new Runnable(){
   					    public void run(){
   							Utils.showLongToast(	MemberInfoActivity.this, str );
   					     }
   				    });
 				}
			});
 		}
	}
	/**
	 * Requests friendship with ask.destid after rejecting the signed-in user's own id and existing
	 * friends; unlike the edits there is no offline fallback, only the toast.
	 */
	public void addFriend(AskInfo ask){
    	int fid = ask.destid;
    	int isFriend;
    	if(fid == GloableParams.m_szUserId){
 			Utils.showLongToast(MemberInfoActivity.this, "不能添加自己!");
			return;
    	}   
    	else isFriend = FriendUtils.getFriendList(fid); 
    	if(    isFriend > 0 ){ 
			
			Utils.showLongToast(MemberInfoActivity.this, "此用户已是你的好友!");	
			return;
		}
    	
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){  
 			Utils.showLongToast(MemberInfoActivity.this, "你还没有登录服务器!");
 	    	return;
 		}else{
 			getLoadingDialog("正在发送请求...").show();
 			// The server reply is shown verbatim as a toast.
 			AskClient.AskAddFriend(ask, new askCallBack(){
				@Override
				public void onFailure(int statusCode, final String error) {
					getLoadingDialog("正在发送请求...").dismiss();
					runOnUiThread(new Runnable(){
					    public void run(){ 
							Utils.showLongToast(MemberInfoActivity.this, error);
					    }
					});
				}
				@Override
				public void onSuccess(int statusCode,String rankList) {  
					getLoadingDialog("正在发送请求...").dismiss();
					final String str = rankList; 
					runOnUiThread(new Runnable(){
					    public void run(){ 
							Utils.showLongToast(MemberInfoActivity.this, str); 
					    }
					});
				}
			});
 		}
    }
	/**
	 * 为该用户投票
	 */
	private void MarkUser(int voteCount) {
		// Votes for the viewed user; with no server address nothing is stored and only a toast is
		// shown.
		int toId = nUserId;
		int myId = GloableParams.m_szUserId; 
		// 判断是不是好友
		int isFriend = FriendUtils.getFriendList(toId); 
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){ 
			Utils.showLongToast(	MemberInfoActivity.this, "你还没有登录服务器!");
			return;
		}else{
			getLoadingDialog("正在投票中...").show(); 
			// The fixed first argument 2 and the requested vote count are sent to markClient.
			markClient.putMarkVote(2, toId, voteCount, new getCallBack(){
    			@Override
				public void onFailure(int statusCode, final String error) {
    				runOnUiThread(new Runnable(){
    					public void run(){
    						getLoadingDialog("正在正在投票中...").dismiss();
    						Utils.showLongToast(	MemberInfoActivity.this, error );
    					}
    				});
   				}

   				@Override
				public void onSuccess(int statusCode,final byte[] result) {   
   					// Reads today's vote count from byte 4 and the allowed total from byte 8, so
   					// the reply must hold at least 9 bytes, and each value is a signed byte in
   					// -128..127.
   					final int temp = result[4];
   					final int coin = result[8];
   					runOnUiThread(new Runnable(){
   						public void run(){
   							getLoadingDialog("正在投票中...").dismiss();
							String str = "投票成功。\n你今天已经投票"+temp+"次，" ;
		    				int bb = coin - temp;
		    				if(temp < coin){
		    					str += "\n还可以投票"+bb+"次\n";
		    				}
		    				else str += "\n每天的投票最大次数为20+金钻等级。\n超过的每次投票花费0.2个PQ币。\n";
   							Utils.showLongToast(	MemberInfoActivity.this, str );
   						}
   					});
   				}
			});
 		} 
	}
	
	/**
	 * Refreshes the profile: from the local user store when offline, otherwise from the server,
	 * then redraws through reSetData.
	 */
	private void getRemoteMemberInfo(){		
		int toId = nUserId;
		int myId = GloableParams.m_szUserId; 
		// 判断是不是好友
		int isFriend = FriendUtils.getFriendList(toId); 
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			// Offline, a found local record replaces name, address, age, sex and image, but not
			// nickname or power; the not-logged-in toast appears whether or not a record was
			// found.
			UserNode info = UserUtil.readOneUser(MemberInfoActivity.this, toId);
			if(info != null){
				strUserName = info.username;
				iAddress = info.address;
				iAge = info.age;
				Sex = info.sex;
				image = info.imageid;
				 
			    reSetData();
			}
			Utils.showLongToast(	MemberInfoActivity.this, "你还没有登录服务器!");
			return;
		}else{
			getLoadingDialog("正在刷新数据...").show();
			// Asks for the member's edit info by group type, user id and group id.
			getClient.GetEditUser( groupType, nUserId, nTypeId, new getCallBack(){
    			@Override
				public void onFailure(int statusCode, final String error) {
    				runOnUiThread(new Runnable(){
    					public void run(){
    						getLoadingDialog("正在刷新数据...").dismiss();
    						Utils.showLongToast(	MemberInfoActivity.this, error );
    					}
    				});
   				}

   				@Override
				public void onSuccess(int statusCode,final byte[] result) {    	 		
   					// The reply is parsed on the callback thread; only the field updates and
   					// redraw are moved to the UI thread.
   					final UserEditInfo userInfo = new UserEditInfo(result)	;
   					runOnUiThread(new Runnable(){
						public void run(){ 
							getLoadingDialog("正在刷新数据...").dismiss();
   	        				strUserName = userInfo.username; 
   	        				strNickName = userInfo.nickname; 
   	        				iAddress	  = userInfo.address;
   	        				iAge   		  = userInfo.age;
   	        				Sex   		  = userInfo.sex;
   	        				image   		  = userInfo.imageid;
   	        				// userHead and joinTime are set only here, which lets reSetData show
   	        				// the join time and the custom head picture.
   	        				userHead    = userInfo.userhead;
   	        				
   	        				iPower      = userInfo.power;
   	        				iIndex   = userInfo.index;
   	        				joinTime   = userInfo.jointime; 
   	        				
						    reSetData(); 
						}
					});  
   				}
			});
		}
	}	
	/**
	 * Fetches the viewed user's head picture; a failure only closes the loading dialog, with no
	 * message.
	 */
	private void getRemoteUserHead(){
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){ 
			Utils.showLongToast(	MemberInfoActivity.this, "你还没有登录服务器!");
			return;
		}else{
			getLoadingDialog("正在刷新头像...").show(); 
			getHeadClient.GetUserHead(2, nUserId, new getCallBack(){
    			@Override
				public void onFailure(int statusCode, final String error) {
    				runOnUiThread(new Runnable(){
    					public void run(){
    						getLoadingDialog("正在刷新头像...").dismiss();
    						
    					}
    				});
   				}

   				@Override
				public void onSuccess(int statusCode,final byte[] result) {   
   					runOnUiThread(new Runnable(){
   						public void run(){
   							getLoadingDialog("正在刷新头像...").dismiss();
   				        	// The returned bytes are not read here; the picture is shown again
   				        	// through UserheadUtils with the current userHead value.
   				        	UserheadUtils.showUserHead(nUserId, userHead, img_photo); 
   	  
   				      } 
   				          
   				   });	
   				}
			});
 		} 
	}
    /**
     * Redraws every profile label from the fields, repeating initData's display steps and adding
     * join time and head picture.
     */
    protected void reSetData(){
		txt_userid.setText(nUserId+"");  
		txt_username.setText(strUserName);
		txt_nickname.setText(strNickName);
		
		// Same folding as initData: negative indexes are negated and values above 80 reduced
		// modulo 80.
		if(image < 0)  image = 0 - image;
    	if(image > 80)  image %= 80;    
	    img_photo.setImageResource(ImagesUtils.images[image]);
		
		txt_address.setText(AddressUtils.getAddress(iAddress));
		txt_power.setText(PowerUtils.getPowerText(groupType, iPower));
		txt_index.setText(iIndex+"");
		
		txt_sex.setText(Sex);
		txt_age.setText(""+iAge);
		// joinTime
		if(joinTime > 1000000){			
			String sTime = TimeUtil.getMinTime(joinTime * 1000);
			txt_jointime.setText(sTime);
		}
		// Only head values above 65536 are treated as a custom picture; a showUserHead result
		// above 1 triggers a server fetch, which calls showUserHead again when it finishes.
		if(userHead > 64 * 1024){
 			int type = UserheadUtils.showUserHead(nUserId, userHead, img_photo);
 			if(type > 1){
 				getRemoteUserHead();
 			}
 			    		
 		}
    }
    
}
