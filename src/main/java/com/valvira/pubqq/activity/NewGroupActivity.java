/*
 * Collects the details of a new department, meeting room, class, interest group, club or region,
 * and sends them either as a creation request or as a direct creation by a system administrator.
 * The groupType passed in by the launching intent decides the captions, the hints, which picker
 * each row opens and the wording of the validation toasts. Each picker writes its choice into the
 * shared fields nType and nEnyear and into the row labels. checkValid then rereads the name and
 * the reason text, and the button handlers build an AskInfo or GroupInfo from these fields. Server
 * replies arrive through askCallBack handlers that post toasts to the UI thread.
 */
package com.valvira.pubqq.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.EditClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.utils.KeywordUtils;
import com.valvira.panqq.common.utils.OpenLevelUtils;
import com.valvira.panqq.edit.EditOpenLevelDialog;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.CollegeUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.GroupManger;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.CityPickerDialog;
import com.valvira.panqq.picker.DeptPickerDialog;
import com.valvira.panqq.picker.GradePickerDialog;
import com.valvira.panqq.picker.ImagePickerDialog;
import com.valvira.panqq.picker.KeyPickerDialog;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.nio.charset.Charset;

public class NewGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for started activities; onActivityResult only matches
	 * REQUEST_CODE_ADD_TO_CONTACT.
	 */
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 225;
	public static final int REQUEST_CODE_ADD_TO_CONTACT = 226;
	
	private TextView txt_title;
	private ImageView img_back;
	private LinearLayout lay_right;
	private TextView txt_right; 
	/**
	 * Replaced in initView by the intent extra, falling back to 10010 when the extra is absent.
	 */
	private int nGroupId = 10100;
	/**
	 * Seeded from the intent, but checkValid overwrites it with the trimmed text of the name box
	 * before every submit, so the submitted name always comes from the edit text.
	 */
	private String strGroupName = "";
	/**
	 * Replaced in initView; the fallback there is 3, which matches no explicit case and so takes
	 * every switch's default branch.
	 */
	private int groupType = 7;
	
	private RelativeLayout lay_image;
	private ImageView img_photo;
	private RelativeLayout lay_groupname;
	private EditText txt_groupname;
	private RelativeLayout lay_type;
	private TextView txt_type;
	private RelativeLayout lay_enyear;
	private TextView txt_enyear;
	private RelativeLayout lay_openlevel;
	private TextView txt_openlevel;
	private TextView cap_groupid;
	private TextView txt_groupid;
	private TextView cap_groupname;
	private TextView cap_type;
	private TextView cap_enyear;
	
	/**
	 * Index into ImagesUtils.images for the group picture; updated by the image picker and sent as
	 * the image of the new entry.
	 */
	private int nImage = 10;
	/**
	 * Reason text, refreshed by checkValid from the reason box and attached to AskInfo.message on
	 * the request paths.
	 */
	private String strMessage = "";
	private EditText txt_editreason;
	private Button btn_askcreate;
	private Button btn_paycreate;
	private Button btn_admincreate;
	private TextView txt_number;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newgroup);
		// Views must be looked up first, because initView, initData and setListener all
		// dereference them.
		initControl();
		initView();
		initData();
		setListener();
	}
	
	public void back(View view){
		Utils.finish(this);
	}
	
	public void change_image(){
		// The callback stores the chosen index and shows the matching drawable at once, so the
		// preview and nImage stay in step.
		new ImagePickerDialog(this, 3, new ImagePickerDialog.OnImageSetListener(){  
			   @Override  
			   public void onImageSelect(int imageIndex) {
				  nImage = imageIndex;
				  img_photo.setImageResource(ImagesUtils.images[nImage]);
			   }
		}).show(); 
	}
	/**
	 * Picks the chooser for the type row. Department and meeting room share the department picker,
	 * class uses the grade picker, and club and region use the city picker; each of these fills
	 * both the type and the second label. Type 7 and unknown types use the keyword picker, which
	 * fills only nType.
	 */
	protected void Select_Type(){
		switch ( groupType) {
		case 5://部门
			change_depart();
			break;
		case 6://会议室
			change_depart();
			break;
		case 8://班
			change_grade();
			break;
		case 7://群
			change_keyword();
			break;
		case 9://俱乐部
			change_city();
			break;
		case 11://地域
			change_city();
			break;
		default:
			change_keyword();
			break;
		}
	}
	/**
	 * Same routing as Select_Type for types 5, 6, 8, 9 and 11, so either row opens the same
	 * two-value picker; type 7 and unknown types instead open the address picker, which fills only
	 * nEnyear.
	 */
	protected void Select_Enyear(){
		switch ( groupType) {
		case 5://部门
			change_depart();
			break;
		case 6://会议室
			change_depart();
			break;
		case 8://班
			change_grade();
			break;
		case 9://俱乐部
			change_city();
			break;
		case 11://地域
			change_city();
			break;
		default:
			change_address();
			break;
		}
	}
	protected void initControl(){
		txt_title = (TextView)findViewById(R.id.txt_title);
		img_back = (ImageView)findViewById(R.id.img_back);	
		img_back.setVisibility(View.VISIBLE);
		
		txt_groupid = (TextView)findViewById(R.id.tv_groupid);
		txt_groupname = (EditText)findViewById(R.id.tv_groupname);
		img_photo = (ImageView)findViewById(R.id.iv_image);
		txt_type = (TextView)findViewById(R.id.tv_type);
		txt_enyear = (TextView)findViewById(R.id.tv_enyear);
		txt_number = (TextView)findViewById(R.id.tv_number1);
		txt_openlevel = (TextView)findViewById(R.id.tv_openlevel);
		
		cap_groupid = (TextView)findViewById(R.id.tv_groupid_cap);
		cap_groupname = (TextView)findViewById(R.id.tv_groupname_cap);
		cap_type = (TextView)findViewById(R.id.tv_type_cap);
		cap_enyear = (TextView)findViewById(R.id.tv_enyear_cap);
		
		lay_image = (RelativeLayout)findViewById(R.id.rl_group_pic);
		lay_groupname = (RelativeLayout)findViewById(R.id.rl_groupname);
		lay_type = (RelativeLayout)findViewById(R.id.rl_type);
		lay_enyear = (RelativeLayout)findViewById(R.id.rl_enyear);
		lay_openlevel = (RelativeLayout)findViewById(R.id.rl_openlevel);
		
		txt_editreason = (EditText)findViewById(R.id.tv_editreason);
		btn_askcreate = (Button)findViewById(R.id.btn_askcreate);
		btn_paycreate = (Button)findViewById(R.id.btn_paycreate);
		btn_admincreate = (Button)findViewById(R.id.btn_admincreate);
		
		lay_right = (LinearLayout)findViewById(R.id.layout_right);
		txt_right = (TextView)findViewById(R.id.tv_right);
	}
	
	protected void initView(){
		nGroupId = getIntent().getIntExtra("Info_GroupId", 10010);
		strGroupName = getIntent().getStringExtra("Info_GroupName");
		groupType = getIntent().getIntExtra("Info_GroupType", 3);
		// setCaption runs before setHint; for an unlisted type, setHint's default branch
		// overwrites the title and captions it set, so the later text wins.
		setCaption();	
		setHint();
	}
	
	/**
	 * Shared selection state written by the pickers and read by checkValid and the submit
	 * handlers; 0 means nothing chosen yet, and checkValid rejects any value of 0 or below.
	 */
	int nType = 0;
	int nEnyear = 0;
	protected void initData(){
		// iLevel is a field initialiser, so it already holds 2 here and the row shows that level's
		// text before the user opens the dialog.
		txt_openlevel.setText(OpenLevelUtils.getOpenLevelText(this.iLevel));
	}
	
	protected void setCaption(){
		switch ( groupType) {
		case 2://分类
			txt_title.setText("分类");
			cap_groupid.setText("分类ID");
			cap_groupname.setText("分类名称");
			cap_type.setText("关  键  字");	
			cap_enyear.setText("兴趣地域");
			break;
		case 5://部门
			txt_title.setText("创建部门");
			cap_groupid.setText("部门ID");
			cap_groupname.setText("部门名称");
			cap_type.setText("所属父项");	
			cap_enyear.setText("主管部门");
			break;
		case 6://会议室
			txt_title.setText("创建会议室");
			cap_groupid.setText("会议ID");
			cap_groupname.setText("会议名称");
			cap_type.setText("所属父项");	
			cap_enyear.setText("主管部门");
			break;
		case 8://班
			txt_title.setText("创建班");
			cap_groupid.setText("班ID");
			cap_groupname.setText("班名称");
			cap_type.setText("所属院系");	
			cap_enyear.setText("入学年份");
			break;
		case 7://群
			txt_title.setText("创建群");
			cap_groupid.setText("群ID");
			cap_groupname.setText("群名称");
			cap_type.setText("关  键  字");	
			cap_enyear.setText("兴趣地域");
			break;
		case 9://俱乐部
			txt_title.setText("创建俱乐部");
			cap_groupid.setText("输入部ID");
			cap_groupname.setText("输入部名");
			cap_type.setText("所属省份");	
			cap_enyear.setText("所在城市");
			break;
		case 11://地域
			txt_title.setText("创建地域");
			cap_groupid.setText("地域ID");
			cap_groupname.setText("地域名称");
			cap_type.setText("所属省份");	
			cap_enyear.setText("所在城市");
			break;
			default:
			txt_title.setText("创建群");
			cap_groupid.setText("群ID");
			cap_groupname.setText("输入群名称");
			cap_type.setText("关  键  字");	
			cap_enyear.setText("兴趣地域");
			break;
		}
	}
	
	/**
	 * Shows the server-assigned-ID notice and placeholder hints per type; type 2 leaves them
	 * unset.
	 */
	protected void setHint(){
		switch ( groupType) {
		case 2://分类不设置提示
			break;
		case 5://部门
			txt_groupid.setText("部门ID由服务器决定");
			SpannableString span1 = new SpannableString("请输入部门名称");
			txt_groupname.setHint(span1);
			SpannableString span2 = new SpannableString("请选择所属父项");
			txt_type.setHint(span2);
			SpannableString span3 = new SpannableString("请选择主管部门");
			txt_enyear.setHint(span3);	
			SpannableString span4 = new SpannableString("请选择开放级别"); 
			txt_openlevel.setHint(span4);
			break;
		case 6://会议室
			txt_groupid.setText("会议室ID由服务器决定");
			SpannableString span1_meeting = new SpannableString("请输入会议室名称");
			txt_groupname.setHint(span1_meeting);
			SpannableString span2_meeting = new SpannableString("请选择所属父项");
			txt_type.setHint(span2_meeting);
			SpannableString span3_meeting = new SpannableString("请选择主管部门");
			txt_enyear.setHint(span3_meeting);	
			SpannableString span4_meeting = new SpannableString("请选择开放级别"); 
			txt_openlevel.setHint(span4_meeting);
			break;
		case 8://班
			txt_groupid.setText("班ID由服务器决定");
			SpannableString span2_class = new SpannableString("请输入班名称");
			txt_groupname.setHint(span2_class);
			SpannableString span1_class = new SpannableString("请选择所属院系");
			txt_type.setHint(span1_class);
			SpannableString span3_class = new SpannableString("请选择入学年份");
			txt_enyear.setHint(span3_class);	
			SpannableString span4_class = new SpannableString("请选择开放级别");
			txt_openlevel.setHint(span4_class);
			break;
		case 7://群
			txt_groupid.setText("群ID由服务器决定");
			SpannableString span1_community = new SpannableString("请输入群名称");
			txt_groupname.setHint(span1_community);
			SpannableString span2_community = new SpannableString("请选择关键字");
			txt_type.setHint(span2_community);
			SpannableString span3_community = new SpannableString("请选择兴趣地域");
			txt_enyear.setHint(span3_community);	
			SpannableString span4_community = new SpannableString("请选择开放级别");
			txt_openlevel.setHint(span4_community);
			break;
		case 9://俱乐部
			txt_groupid.setText("俱乐部ID由服务器决定");
			SpannableString span1_region = new SpannableString("请输入俱乐部名称");
			txt_groupname.setHint(span1_region);
			SpannableString span2_region = new SpannableString("请选择所属省份");
			txt_type.setHint(span2_region);
			SpannableString span3_region = new SpannableString("请选择所在城市");
			txt_enyear.setHint(span3_region);	
			SpannableString span4_region = new SpannableString("请选择开放级别");
			txt_openlevel.setHint(span4_region);
			break;
		case 11://地域
			txt_groupid.setText("地域ID由服务器决定");
			SpannableString span1_address = new SpannableString("请输入地域名称");
			txt_groupname.setHint(span1_address);
			SpannableString span2_address = new SpannableString("请选择所属省份");
			txt_type.setHint(span2_address);
			SpannableString span3_address = new SpannableString("请选择所在城市");
			txt_enyear.setHint(span3_address);	
			SpannableString span4_address = new SpannableString("请选择开放级别");
			txt_openlevel.setHint(span4_address);
			break;
			default:
			txt_title.setText("群资料");
			cap_groupid.setText("群ID");
			cap_groupname.setText("输入群名称");
			cap_type.setText("关  键  字");	
			cap_enyear.setText("兴趣地域");
			break;
		}
	}
	protected void setListener(){
		img_back.setOnClickListener(this);
		
		// Clicks on the right-hand header area are consumed and do nothing.
		lay_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		btn_askcreate.setOnClickListener(this);
		btn_paycreate.setOnClickListener(this);
		btn_admincreate.setOnClickListener(this);
		// These rows share onClick, which tells them apart by view id.
		lay_image.setOnClickListener(this);
		lay_type.setOnClickListener(this);
		lay_enyear.setOnClickListener(this);
		
		lay_openlevel.setOnClickListener(this);
	}

	public void change_grade(){
		// The year wheel starts at the last chosen year, or at 2000 before any choice; for
		// example, after picking 2015, reopening the dialog starts at 2015.
		new GradePickerDialog(this, 3, 24, nEnyear > 0 ? nEnyear : 2000, new GradePickerDialog.OnGradeSetListener() {  
			   @Override  
			   public void onGradeSelect(int nType,int enyear) { 
		    	// The callback parameter shadows the field, so the qualified name is needed to
		    	// store the selection; the toast shows both values, such as "4-2015".
		    	NewGroupActivity.this.nType = nType;
		    	nEnyear = enyear;
		    	txt_type.setText(CollegeUtils.getCollege(NewGroupActivity.this.nType));
		    	txt_enyear.setText("" +nEnyear);
		    	String strTemp = nType + "-" + enyear;
		    	Utils.showLongToast(NewGroupActivity.this, strTemp);
			   }
		}).show(); 
	}
	
	public void change_keyword(){
		// Sets only nType; the second value for this path comes from change_address.
		new KeyPickerDialog(this, 3, 256, new KeyPickerDialog.OnKeySetListener() {  
			   @Override  
			   public void onKeySelect(int nType) { 
				String strTypeDepart = KeywordUtils.getKeyword(nType);
		    	NewGroupActivity.this.nType = nType;
		    	txt_type.setText(KeywordUtils.getKeyword(NewGroupActivity.this.nType));
		    	Utils.showLongToast(NewGroupActivity.this, strTypeDepart);
			   }
		}).show(); 
	}
	public void change_address(){
		// Sets only nEnyear and labels it through AddressUtils; nType is left as it was.
		new AddressPickerDialog(this, 3, 2, false, new 
				AddressPickerDialog.OnAddressSetListener() {  
			   @Override  
			   public void onAddressSelect(int nAddress) { 
		    	nEnyear = nAddress;
		    	txt_enyear.setText(AddressUtils.getAddress(nEnyear));
		    	String strTemp = nAddress + "";
		    	Utils.showLongToast(NewGroupActivity.this, strTemp);
			   }
		}).show(); 
	}
	
	public void change_depart(){
		// One index drives both labels, the department name and its type name, but only nType is
		// stored; checkValid later copies nType into nEnyear for these types.
		new DeptPickerDialog(this, 3, 15, false, new 
				DeptPickerDialog.OnDeptSetListener() {  
			   @Override  
			   public void onDeptSelect(int nDeptType) { 
		    	NewGroupActivity.this.nType = nDeptType;
		    	txt_type.setText(DepartUtils.getDepartName(NewGroupActivity.this.nType));
		    	txt_enyear.setText(DepartUtils.getDepartTypeName(nDeptType));
		    	String strTemp = nDeptType + "";
		    	Utils.showLongToast(NewGroupActivity.this, strTemp);
			   }
		}).show(); 
	}
	
	public void change_city(){
		// As with change_depart, the single city index fills both labels and only nType, leaving
		// nEnyear for checkValid to fill.
		new CityPickerDialog(this, 3, 16, false, new 
				CityPickerDialog.OnCitySetListener() {  
			   @Override  
			   public void onCitySelect(int nCity) {
		    	NewGroupActivity.this.nType = nCity;
		    	txt_type.setText(CityUtils.getCityTypeName(NewGroupActivity.this.nType));
		    	txt_enyear.setText(CityUtils.getCityName(nCity));
		    	String strTemp = nCity + "";
		    	Utils.showLongToast(NewGroupActivity.this, strTemp);
			   }
		}).show(); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; only RESULT_OK reaches the request-code switch.
		if (resultCode == RESULT_OK) {
		    switch (requestCode) {
		    
		    case REQUEST_CODE_ADD_TO_CONTACT:
		        data.getStringExtra("edittext");
		        break;

		    }
		}
	}
	
	/**
	 * Open level chosen through EditOpenLevelDialog; only the administrator path sends it, as
	 * GroupInfo.openlevel.
	 */
	private int iLevel = 2;
    
	@Override
	public void onClick(View v) {
		int nViewId = v.getId();
		if(nViewId == R.id.img_back){//返回
			Utils.finish(NewGroupActivity.this);
		}else if(nViewId == R.id.btn_askcreate){//申请创建群
			// checkValid(0) also requires a reason; any nonzero code means a toast was shown and
			// focus moved, so the handler just stops.
			if(checkValid(0) > 0) return;
			AskInfo askInfo = new AskInfo(strGroupName,nImage,nType,nEnyear);
			askInfo.message = strMessage;
			createGroup(askInfo);
		}else if(nViewId == R.id.btn_paycreate){//支付创建群
			// Follows the same steps as the request button: same validation, same AskInfo, same
			// createGroup call.
			if(checkValid(0) > 0) return;
			AskInfo askInfo = new AskInfo(strGroupName,nImage,nType,nEnyear);
			askInfo.message = strMessage;
			createGroup(askInfo);
		}else if(nViewId == R.id.btn_admincreate){//系统管理员创建群
			// Passing 1 skips the reason check, so an administrator can create without filling the
			// reason box.
			if(checkValid(1) > 0) return;
			GroupInfo info = new GroupInfo(strGroupName,nImage,nType,nEnyear);
			// level is fixed at 2 and index at 10 (0x0000000a) on this path; only openlevel comes
			// from the user.
			info.level = 2;
			info.index = 0x0000000a;
			info.openlevel = iLevel;
			newGroup(info);
		}else if(nViewId == R.id.rl_openlevel){//开放级别
			// The dialog opens on the current level, and its callback updates both iLevel and the
			// label.
			new EditOpenLevelDialog(this, iLevel, new EditOpenLevelDialog.OnSetListener(){
				@Override
				public void onSelect(int level) {
					iLevel = level;
					txt_openlevel.setText(OpenLevelUtils.getOpenLevelText(iLevel));
				}
			}).show(); 
		}else if(nViewId == R.id.rl_type){//类别
			Select_Type();
		}else if(nViewId == R.id.rl_enyear){//主管
			Select_Enyear();
		}else if(nViewId == R.id.rl_group_pic){
			change_image();
		}
	}
        
	/**
	 * Checks run in order: a login to a server (non-empty server IP), then admin power above 0.
	 * Either failure shows a toast and returns before any dialog or request.
	 */
	public void newGroup(GroupInfo info){
		// This local shadows the field, so the messages built here leave the reason text
		// untouched.
		String strMessage = "";
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			strMessage = "你还没有登录服务器!";
			Utils.showLongToast(NewGroupActivity.this, strMessage);
			return;
		}
		if(GroupManger.getMyAdminPower() <= 0){
			strMessage = "你不是系统管理员，无权创建!";
			Utils.showLongToast(NewGroupActivity.this, strMessage);
			return;
		}
		getLoadingDialog("正在发送请求...").show();
		boolean bResult = EditClient.newGroup(groupType,info, new askCallBack(){

			@Override
			public void onFailure(int nCode, final String strMessage) {
				// The toast is posted through runOnUiThread so it shows on the UI thread,
				// whichever thread delivers the callback.
				getLoadingDialog("正在发送请求...").dismiss();
				NewGroupActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(NewGroupActivity.this, strMessage);
					}
				});
			}

			@Override
			public void onSuccess(int nCode, final String strMessage) {
				getLoadingDialog("正在发送请求...").dismiss();
				NewGroupActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(NewGroupActivity.this, strMessage);
					}
				});
			}
			
		});
		// true means the request was issued and a callback will dismiss the dialog; on false no
		// callback is expected, so the dialog is closed here and a busy message is shown.
		if(bResult == true) return;
		getLoadingDialog("正在发送请求...").dismiss(); 
		strMessage = "系统忙，稍后再试!";
		Utils.showLongToast(NewGroupActivity.this, strMessage);
	}
     
    /**
     * Returns 0 when the form is complete, otherwise a positive code: 1 empty name, 2 name too
     * short, 3 no type or no reason, 4 no second value. It also refreshes strGroupName and
     * strMessage and may copy nType into nEnyear. Callers only test for a result above 0.
     */
    private int checkValid(int needReason){
    	strGroupName = txt_groupname.getText().toString().trim();
    	strMessage = txt_editreason.getText().toString().trim();
		if(TextUtils.isEmpty(strGroupName)){
			String strToast = "请填写群组名！";
			switch(groupType){
			default:
				strToast = "请填写群组名！";
				break;
			case 8:				
				strToast = "请填写班级名！";
				break;
			case 5:				
				strToast = "请填写部门名！";
				break;
			case 6:				
				strToast = "请填写会议室名！";
				break;
			case 11:				
				strToast = "请填写地域名！";
				break;
			case 9:				
				strToast = "请填写俱乐部名！";
				break;
			}
			Utils.showShortToast(NewGroupActivity.this, strToast);
			txt_groupname.requestFocus();
			return 1;
		}
		// Length is measured in GBK bytes, where an ASCII letter takes one byte and a common
		// Chinese character two. So "ab" (2) fails and "abc" (3) passes, while one Chinese
		// character (2) fails and two (4) pass.
		if(strGroupName.getBytes(Charset.forName("GBK")).length < 3){
			Utils.showShortToast(NewGroupActivity.this, "群组名至少要3个英文字符或者两个汉字！");
			txt_groupname.requestFocus();
			return 2;
		}
		
		// Each type gets its own prompt, and focus moves to the type row.
		if (nType <= 0) {
			String strToast = "请选择所属部门！";
			switch(groupType){
			default:
				strToast = "请选择所属部门！";
				break;
			case 8:				
				strToast = "请选择所属院系！";
				break;
			case 5:				
				strToast = "请选择所属部门！";
				break;
			case 6:				
				strToast = "请选择所属部门！";
				break;
			case 11:				
				strToast = "请选择所属地区！";
				break;
			case 9:				
				strToast = "请选择所属地区！";
				break;
			case 7:				
				strToast = "请选择关键字！";
				break;
			}
			Utils.showShortToast(NewGroupActivity.this, strToast);
			txt_type.requestFocus();
			return 3;
		}
		// 部门、会议室、俱乐部、地域未选第二项时沿用类别
		if (nEnyear <= 0) {
			// For types 5, 6, 9 and 11 the missing value is filled from nType, so picking
			// department index 4 sets nEnyear to 4 and the check passes. Types 7 and 8 and unknown
			// types keep 0 and are rejected below.
			String strToast = "请选择所属部门！";
			switch(groupType){
			default:
				strToast = "请选择所属部门！";
				break;
			case 8:				
				strToast = "请选择所属院系！";
				break;
			case 5:				
				nEnyear = nType;
				strToast = "请选择所属部门！";
				break;
			case 6:				
				nEnyear = nType;
				strToast = "请选择所属部门！";
				break;
			case 11:				
				nEnyear = nType;
				strToast = "请选择所属部门！";
				break;
			case 9:				
				nEnyear = nType;
				strToast = "请选择所属部门！";
				break;
			case 7:				
				strToast = "请选择兴趣地域！";
				break;
			}
			// Rechecks after the copy above, so only types without that fallback reach the error.
			if (nEnyear <= 0) {
				Utils.showShortToast(NewGroupActivity.this, strToast);
				txt_enyear.requestFocus();
				return 4;
			}
		}		
		// A positive argument marks the administrator path, which returns before the reason check.
		if(needReason > 0){
			return 0;
		}
		if(TextUtils.isEmpty(strMessage)){
			Utils.showShortToast(NewGroupActivity.this, "请填写申请理由!");
			txt_editreason.requestFocus();
			return 3;
		}

    	return 0;
    }

    /**
     * Reads the destination id and calls FriendUtils.getFriendList with it before the login check.
     * The only guard is a non-empty server IP; there is no admin check and no loading dialog shown
     * here.
     */
    public void createGroup(AskInfo info){
    	int groupId = info.destid;
    	int userId = GloableParams.m_szUserId;
    	FriendUtils.getFriendList(groupId);
		String strMessage = "";
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)){
			strMessage = "你还没有登录服务器!";
			Utils.showLongToast(NewGroupActivity.this, strMessage);
			return;
		}
				
		// The result of AskCreateGroup is not checked; feedback comes only through the callbacks.
		AskClient.AskCreateGroup(groupType,info, new askCallBack(){

			@Override
			public void onFailure(int nCode, final String strMessage) {
				// Failure dismisses the loading dialog and posts the server message to the UI
				// thread.
				getLoadingDialog("正在发送请求...").dismiss();
				NewGroupActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(NewGroupActivity.this, strMessage);
					}
				});
			}

			@Override
			public void onSuccess(int nCode, final String strMessage) {
				// Success only posts the server message; the activity stays open.
				NewGroupActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Utils.showLongToast(NewGroupActivity.this, strMessage);
					}
				});
			}
			
		});
    }
}
