/*
 * Android screen for searching groups of several kinds, either exactly by ID or name or by codes
 * picked in dialogs. The intent's group type decides the captions, which picker each row opens,
 * the validation messages and which pair of codes is sent. Query state lives in a LookGroupFor
 * object taken from GloableParams when the screen opens and written back there after a search.
 * Picker callbacks update the int fields and labels, and the search button validates, saves and
 * runs the lookup. It then either opens GroupListActivity or returns RESULT_OK to the caller, and
 * finishes.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.entity.LookGroupFor;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.KeywordUtils;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.CollegeUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.CityPickerDialog;
import com.valvira.panqq.picker.DeptPickerDialog;
import com.valvira.panqq.picker.GradePickerDialog;
import com.valvira.panqq.picker.ImagePickerDialog;
import com.valvira.panqq.picker.KeyPickerDialog;
import com.valvira.pubqq.R;

public class GroupSearchActivity extends BaseActivity implements View.OnClickListener{

	private TextView 		txt_title; 		//标题
	private ImageView       img_back;       //返回
	private Button          btn_startsearch;//搜索按钮      
	private EditText        txt_groupid;    //群ID
	private EditText        txt_groupname;  //群名称
	private TextView        txt_keyword;	//关键字
	private TextView        txt_address;	//地址
	
	private ImageView       img_right;   // 选择图像
	
	private TextView        cap_groupid;
	private TextView        cap_groupname;
	private TextView        cap_keyword;
	private TextView        cap_address;
	
	
	private RelativeLayout  lay_keyword;
	private RelativeLayout  lay_address;
	
	private RadioGroup      rag_select1;
	private RadioGroup      rag_select2;
	
	private RadioButton     rab_search_base;
	private RadioButton     rab_search_super;
	
	private LookGroupFor    lookGroupFor;
	
	
	/**
	 * Defaults to 7 when the extra is absent; 5, 6, 8, 9 and 11 get their own captions, pickers
	 * and messages, and every other value is handled as a plain group search.
	 */
	int 	groupType = 7;                 //查询群组类型
	/**
	 * Starts at 2, so condition search is in effect until the user checks the base radio button.
	 */
	int     searchMode = 2;                //查询方式 精确查询还是条件查询， 精确查询为1，条件查询为2
	/**
	 * These starting values are replaced in setData by the values stored in lookGroupFor for the
	 * current type.
	 */
	private int nDestId  = 10058;          //群id
	private String strName = "abcd";      	  //群name
	int 	nKeyword  = 0x0100;            //关键字或院系
	int 	nAddress  = 0x002;             //地域或年份
	/**
	 * nCollege and nEnyear are used only for type 8, nDept for types 5 and 6, nCity for types 9
	 * and 11; other types use nKeyword and nAddress.
	 */
	int     nCollege  = 0x0018;            //院系
	int     nEnyear   = 2002;	           //年份
	int     nDept	  = 10;                //部门
	int     nCity     = 0x02;              //城市
	private String UserId;
	private String Name;
	
	/**
	 * 0 means the search opens the result list; any other value makes it return RESULT_OK to the
	 * calling activity instead.
	 */
	int RequestFrom = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupsearch);
		super.onCreate(savedInstanceState);
		// Order matters: initView reads groupType and the views set up by initControl, and
		// setListener needs those views to exist.
		initControl();
		initView();
		initData();
		setListener();
	}
	
	protected void initControl(){
		txt_title       = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("群组查找");
		
		img_back        = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		btn_startsearch = (Button) findViewById(R.id.btn_startsearch);
		
		btn_startsearch.setTag("1");
		// The extras are read here, before initView runs, so setCaption and setData see the
		// requested group type.
		RequestFrom = this.getIntent().getIntExtra("REQUEST_FROM", 0);
		if(RequestFrom == 0){
			groupType = this.getIntent().getIntExtra("SEARCH_TYPE", 7);
		}				
		if(RequestFrom == 1){
			groupType = this.getIntent().getIntExtra("SEARCH_TYPE", 7);
		}	
		
		txt_groupid 	= (EditText)findViewById(R.id.tv_groupid);
		txt_groupname 	= (EditText)findViewById(R.id.tv_groupname);
		txt_keyword 	= (TextView)findViewById(R.id.tv_keyword);
		txt_address 	= (TextView)findViewById(R.id.tv_address);
		
		cap_groupid		= (TextView)findViewById(R.id.tv_groupid_cap);
		cap_groupname	= (TextView)findViewById(R.id.tv_groupname_cap);
		cap_keyword  	= (TextView)findViewById(R.id.tv_keyword_cap);
		cap_address   	= (TextView)findViewById(R.id.tv_address_cap);
		
		lay_keyword    = (RelativeLayout)findViewById(R.id.rl_keyword);
		lay_address    = (RelativeLayout)findViewById(R.id.rl_address);
		
		rag_select1    = (RadioGroup)findViewById(R.id.rg_select1);
		rag_select2    = (RadioGroup)findViewById(R.id.rg_select2);
		
		
		rab_search_base = (RadioButton)findViewById(R.id.rb_search_base);
		rab_search_super = (RadioButton)findViewById(R.id.rb_search_super);
	}

	protected void initData(){
				
	}
	
	protected void setListener() {
		img_back.setOnClickListener(this);
		btn_startsearch.setOnClickListener(this);
		lay_keyword.setOnClickListener(this);
		lay_address.setOnClickListener(this);
		
		// Each mode's radio button sits in its own group, so each listener clears the other group
		// to keep only one mode checked; the cleared group reports -1, which fails its id test, so
		// the listeners do not trigger each other.
		rag_select1.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rab_search_base.getId()){
					searchMode = 1;
					rag_select2.clearCheck();
					rag_select1.check(rab_search_base.getId());
				}
			}
		});
		
		rag_select2.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rab_search_super.getId()){
					searchMode = 2;
					rag_select1.clearCheck();
					rag_select2.check(rab_search_super.getId());
				}
			}
		});
	}

	protected void initView(){
		setCaption();
		setData();
	}
	
	public void getData(){
		
	}
	
	/**
	 * Returns 1 when the exact-search input passes and 0 after showing a type-specific toast; it
	 * relies on onStartSearch having already confirmed that the ID text parses as an int.
	 */
	private int checkIsVaild(){
		String strGroupID = txt_groupid.getText().toString().trim();
		String strGroupName = txt_groupname.getText().toString().trim();
		int    nGroupID = Integer.parseInt(txt_groupid.getText().toString().trim());
		
		// An ID of 0 means search by name, so an empty name after trimming leaves nothing to
		// search for.
		if(nGroupID == 0 && strGroupName.length() == 0){
			switch(groupType){
				case 5:
					Utils.showShortToast(this, "请输入部门ID！");
					break;
				case 6:
					Utils.showShortToast(this, "请输入会议室ID！");
					break;
				case 8:
					Utils.showShortToast(this, "请输入班ID！");
					break;
				case 9:
					Utils.showShortToast(this, "请输入俱乐部ID！");
					break;
				case 11:
					Utils.showShortToast(this, "请输入地域ID！");
					break;
				default:
					Utils.showShortToast(this, "请输入群ID！");
					break;
			}			
			return 0;
		}
		
		// With ID 0 the name must be at least 3 characters long after trimming, e.g. "ab" is
		// rejected and "abc" passes.
		if(nGroupID == 0 && strGroupName.length() < 3){
			switch(groupType){
				case 5:
					Utils.showShortToast(this, "不是有效的部门名！");
					break;
				case 6:
					Utils.showShortToast(this, "不是有效的会议室名！");
					break;
				case 8:
					Utils.showShortToast(this, "不是有效的班名！");
					break;
				case 9:
					Utils.showShortToast(this, "不是有效的俱乐部名！");
					break;
				case 11:
					Utils.showShortToast(this, "不是有效的地域名！");
					break;
				default:
					Utils.showShortToast(this, "不是有效的群名！");
					break;
			}			
			return 0;
		}
		
		// A nonzero ID must exceed a per-type floor: 10000 for types 6, 9 and the default, 1000
		// for type 8. Example: type 8 with ID 500 is rejected, while type 7 with ID 10001 passes.
		switch(groupType){
		case 2:
			if(nGroupID != 0 && nGroupID <= 0){
				Utils.showShortToast(this, "不是有效的群ID！");
				return 0;
			}
			break;
		case 5:
			if(nGroupID != 0 && nGroupID <= 0){
				Utils.showShortToast(this, "不是有效的部门ID！");
				return 0;
			}
			break;
		case 6:
			if(nGroupID != 0 && nGroupID <= 10000){
				Utils.showShortToast(this, "不是有效的会议室ID！");
				return 0;
			}
			break;
		case 8:
			if(nGroupID != 0 && nGroupID <= 1000){
				Utils.showShortToast(this, "不是有效的班ID！");
				return 0;
			}
			break;
		case 9:
			if(nGroupID != 0 && nGroupID <= 10000){
				Utils.showShortToast(this, "不是有效的俱乐部ID！");
				return 0;
			}
			break;
		case 11:
			if(nGroupID != 0 && nGroupID <= 0){
				Utils.showShortToast(this, "不是有效的地域ID！");
				return 0;
			}
			break;
		default:
			if(nGroupID != 0 && nGroupID <= 10000){
				Utils.showShortToast(this, "不是有效的群ID！");
				return 0;
			}			
			break;
		}
		return 1;
	}
	
	
	/**
	 * The search is taken from the screen's current fields; every path that reaches the end
	 * publishes lookGroupFor and closes this screen.
	 */
	private void onStartSearch(){
		if(searchMode != 1 && searchMode != 2){
			Utils.showShortToast(this, "请选择精确查找或者条件查找！");
			return;
		}
		
		if(searchMode == 1){//精确查询
			String strGroupID = txt_groupid.getText().toString().trim();
			String strGroupName = txt_groupname.getText().toString().trim();
			
			// An empty ID is refused rather than read as 0; the user has to type 0 explicitly to
			// search by name.
			if(TextUtils.isEmpty(strGroupID) ){
				Utils.showShortToast(this, "群组ID不能为空！\n如果要按照群组名查找,请置此项为0");
				txt_groupid.requestFocus();
				return;
			}
			
			int nGroupID;
			try {
				nGroupID = Integer.parseInt( txt_groupid.getText().toString().trim());
			} catch (NumberFormatException e) {
				Utils.showShortToast(this, "不是有效的群ID！");
				txt_groupid.requestFocus();
				return;
			}
			
			if(checkIsVaild() == 0)
				return ;
			
			// Saving before the lookup keeps these values in the shared object, so setData shows
			// them again the next time this screen opens for the same type.
			lookGroupFor.saveSearchDate(groupType,nGroupID,strGroupName);
			lookGroupFor.LookForGroup(groupType,nGroupID,strGroupName);
			
		}
		else{
			// Condition search sends two codes chosen by type; types 5 and 6 and types 9 and 11
			// pass the same code twice. Any other type skips both calls but still reaches the
			// publishing and navigation below.
			switch(groupType){
			//群查询
			case 7:
				lookGroupFor.saveSearchDate(groupType,nKeyword,nAddress);
				lookGroupFor.LookForGroup(groupType,nKeyword,nAddress);
				break;
				//院系查询
			case 8:
				lookGroupFor.saveSearchDate(groupType,nCollege,nEnyear);
				lookGroupFor.LookForGroup(groupType,nCollege,nEnyear);
				break;
				//主管部门查询	
			case 5:
			case 6:
				lookGroupFor.saveSearchDate(groupType,nDept,nDept);
				lookGroupFor.LookForGroup(groupType,nDept,nDept);
				break;
				//城市查询
			case 11:
			case 9:
				lookGroupFor.saveSearchDate(groupType,nCity,nCity);
				lookGroupFor.LookForGroup(groupType,nCity,nCity);
				break;
		}
		}
			
		//把数据对象保存在全局对象中
		GloableParams.lookGroupFor = this.lookGroupFor;
		
		// Because the object is stored in GloableParams first, the list screen or the caller can
		// read the query; the list screen also receives the group type as an extra.
		if(RequestFrom == 0){
			Intent intent = new Intent(this,GroupListActivity.class);
			intent.putExtra("Info_GroupType", groupType);
			startActivity(intent);
		}else
		{
			setResult(RESULT_OK);
		}
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		finish();
	}
	
	
	/**
	 * For types 5, 6, 8, 9 and 11 the keyword and address rows open the same picker, because that
	 * one dialog fills both labels; only plain group search has separate pickers.
	 */
	protected void Select_Address(){
		switch(groupType){
		case 8://班级，院系id和用户id
			change_grade();
			break;
		case 5:
		case 6:
			change_depart();
			break;
		case 11://地域
		case 9:
			change_city();
			break;
		//群查询
		default:
			change_address();
			break;
		}
	}
	
	protected void Select_Keyword(){
		
		switch(groupType){
			//院系查询
		case 8:
			change_grade();
			break;	
		case 5:
		case 6:
			change_depart();
			break;
		case 11://地域
		case 9:
			change_city();
			break;	
		//群查询
		default:
			change_keyword();
			break;
		}
	}
    @Override
	public void onClick(View viewID) {
		int id = viewID.getId();
		if(id == R.id.img_back){
			Utils.finish(this);
		}else if(id == R.id.btn_startsearch){
			onStartSearch();
		}else if(id == R.id.rl_address){
			Select_Address();
		}else if(id == R.id.rl_keyword){
			Select_Keyword();
		}
	}

	/**
	 * Title and field captions follow groupType, which initControl must have read beforehand.
	 */
	protected void setCaption(){
		switch(groupType){
		case 8:
			txt_title.setText("查找班");
			cap_groupid.setText("输入班ID");
			cap_groupname.setText("输入班名");
			cap_keyword.setText("所属院系");
			cap_address.setText("入学年份");
			break;
		case 9:
			txt_title.setText("查找俱乐部");
			cap_groupid.setText("输入部ID");
			cap_groupname.setText("输入部名");
			cap_keyword.setText("所属省份");
			cap_address.setText("所在城市");
			break;
		case 5:
			txt_title.setText("查找部门");
			cap_groupid.setText("输入部门ID");
			cap_groupname.setText("输入部门名");
			cap_keyword.setText("所属父项");
			cap_address.setText("主管部门");
			break;
		case 6:
			txt_title.setText("查找会议室");
			cap_groupid.setText("输入会议ID");
			cap_groupname.setText("输入会议名");
			cap_keyword.setText("所属父项");
			cap_address.setText("主管部门");
			break;
		case 11://地域
			txt_title.setText("查找地域");
			cap_groupid.setText("输入地域ID");
			cap_groupname.setText("输入地域名");
			cap_keyword.setText("所属省份");
			cap_address.setText("所在城市");
			break;
		default:
			txt_title.setText("查找群");
			cap_groupid.setText("输入群ID");
			cap_groupname.setText("输入群名");
			cap_keyword.setText("关  键  字");
			cap_address.setText("兴趣地域");
			break;
		}
	}
		
	/**
	 * Reuses the shared query object if one exists, otherwise starts a new one, and reads the
	 * stored ID, name, keyword and address for the current type.
	 */
	protected void setData(){
		lookGroupFor	= GloableParams.lookGroupFor;
		if(lookGroupFor == null){
			lookGroupFor = new LookGroupFor();
		}
		
		nDestId = lookGroupFor.getDestId(groupType);
		strName = lookGroupFor.getDestName(groupType);
		nKeyword  = lookGroupFor.getKeyWord(groupType);
		nAddress = lookGroupFor.getAddRess(groupType);
		
		// The ID is shown as decimal text, so a stored 0 appears as "0", which exact search treats
		// as a search by name.
		txt_groupid.setText(nDestId+"");
		txt_groupname.setText(strName);
		// For type 8 the stored keyword becomes the college and the stored address becomes the
		// year; types 9, 11, 5 and 6 take only the stored address as their city or department
		// code.
		switch(groupType){
				//院系查询
			case 8:
				nCollege = nKeyword;
				nEnyear = nAddress;
				txt_keyword.setText(CollegeUtils.getCollege(nCollege));	
				txt_address.setText(nEnyear+"");
				break;
			case 9:
			case 11://地域
				nCity = nAddress;
				txt_keyword.setText(CityUtils.getCityTypeName(nCity));
				txt_address.setText(CityUtils.getCityName(nCity));
				break;
				//主管部门查询	
			case 5:
			case 6:
				nDept   = nAddress;
				txt_keyword.setText(DepartUtils.getDepartName(nDept));
				txt_address.setText(DepartUtils.getDepartTypeName(nDept));
				break;	
			//群查询
			default:
				txt_keyword.setText(KeywordUtils.getKeyword(nKeyword));
				txt_address.setText(AddressUtils.getAddress(nAddress));
				break;
		}
	}
	
	/**
	 * Opens the address picker at the current code; the callback stores the chosen code, refreshes
	 * the label and toasts the raw number.
	 */
	public void change_address(){
		new AddressPickerDialog(this, 3, nAddress, true, new AddressPickerDialog.OnAddressSetListener() {
			
			@Override
			public void onAddressSelect(int address) {
				nAddress = address;
				txt_address.setText(AddressUtils.getAddress(nAddress));
				
				String summary =  address + "";
				Utils.showLongToast(GroupSearchActivity.this, summary);
			}
		}).show();
	}
	
	/**
	 * A single city code drives both labels: the keyword row shows its type name and the address
	 * row shows its city name.
	 */
	public void change_city(){
		new CityPickerDialog(this, 3, nCity, true, new CityPickerDialog.OnCitySetListener() {
			@Override
			public void onCitySelect(int city) {
				nCity = city;
				txt_keyword.setText(CityUtils.getCityTypeName(nCity));	
				txt_address.setText(CityUtils.getCityName(nCity));
				
				String summary =  city + "";
				Utils.showLongToast(GroupSearchActivity.this, summary);
			}
		}).show();
	}
	
	/**
	 * As with cities, one department code fills both rows: its name goes to the keyword row and
	 * its type name to the address row.
	 */
	public void change_depart(){
		new DeptPickerDialog(this, 3, nDept, true, new DeptPickerDialog.OnDeptSetListener() {
			@Override
			public void onDeptSelect(int dept) {
				
				nDept = dept;
				
				txt_keyword.setText(DepartUtils.getDepartName(nDept));	
				txt_address.setText(DepartUtils.getDepartTypeName(nDept));
				
				String summary =  dept + "";
				Utils.showLongToast(GroupSearchActivity.this, summary);
			}
		}).show();
	}
	
	/**
	 * Preset with the current college and year; the toast shows them as "college-year", so the
	 * starting values give "24-2002".
	 */
	public void change_grade(){
		new GradePickerDialog(this, 3, nCollege, nEnyear, new GradePickerDialog.OnGradeSetListener() {
			@Override
			public void onGradeSelect(int college,int year) {
				nCollege = college;
				nEnyear = year;
				txt_keyword.setText(CollegeUtils.getCollege(nCollege));
				txt_address.setText(nEnyear+"");
				
				String summary =  college + "-" + year;
				Utils.showLongToast(GroupSearchActivity.this, summary);
			}
		}).show();
	}
	
	
	/**
	 * Sets the keyword code from the picked image index and refreshes the keyword label.
	 */
	public void change_image(){
		new ImagePickerDialog(this, 3, new ImagePickerDialog.OnImageSetListener() {
			@Override
			public void onImageSelect(int image) {
				KeywordUtils.getKeyword(image);
				nKeyword = image;
				txt_keyword.setText(KeywordUtils.getKeyword(nKeyword));
			}
		}).show();
	}
	/**
	 * Opens the keyword picker at the current code and stores the choice in nKeyword, which
	 * condition search sends for type 7.
	 */
	public void change_keyword(){
		new KeyPickerDialog(this, 3, nKeyword, new KeyPickerDialog.OnKeySetListener() {
			@Override
			public void onKeySelect(int image) {
				KeywordUtils.getKeyword(image);
				nKeyword = image;
				txt_keyword.setText(KeywordUtils.getKeyword(nKeyword));
			}
		}).show();
	}

}
