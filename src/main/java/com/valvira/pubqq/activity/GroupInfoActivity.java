/*
 * Shows the profile of one group-like entity (group, class, club, region, department, meeting room
 * or category) and lets the user change its picture, its two descriptive rows and its open level,
 * or act on it. onCreate finds the views, reads the entity from Intent extras, sets captions by
 * group type, fills the values and wires clicks. The int fields are shared state: setGroupInfo
 * reads them to fill the screen, and each picker callback writes its choice back and refreshes the
 * rows. groupType decides the captions, which lookup utility formats the two rows, and which
 * picker a row click opens. Buttons lead to a join request sent through AskClient, a member list,
 * a chat screen or a blacklist confirmation.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.utils.KeywordUtils;
import com.valvira.panqq.common.utils.OpenLevelUtils;
import com.valvira.panqq.edit.AddFriendDialog;
import com.valvira.panqq.edit.AskJoinDialog;
import com.valvira.panqq.edit.EditOpenLevelDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.CollegeUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.list.utils.GroupManger;
import com.valvira.panqq.main.EMContactManager;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.CityPickerDialog;
import com.valvira.panqq.picker.DeptPickerDialog;
import com.valvira.panqq.picker.GradePickerDialog;
import com.valvira.panqq.picker.ImagePickerDialog;
import com.valvira.panqq.picker.KeyPickerDialog;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.EMChatActivity;

/**
 * Handles its own clicks through onClick. Anonymous listeners are used only where a dialog must
 * report a choice back into this activity's fields.
 */
public class GroupInfoActivity extends BaseActivity implements OnClickListener {


    private ImageView		img_back;
    private ImageView		img_photo;
    private ImageView		img_right;

    private TextView		    txt_groupid;
    private EditText            txt_groupname;
    private TextView		    txt_type;
    private TextView		    txt_enyear;
    private TextView            txt_number;
    private TextView            txt_openlevel;

    private TextView		    txt_title;
    private TextView		    txt_right;
    private TextView		    cap_groupid;
    private TextView		    cap_groupname;
    private TextView		    cap_type;
    private TextView		    cap_enyear;

    private Button btn_joingroup;
    private Button btn_editgroup;
    private Button btn_jubao;
    private Button btn_listmember;

    private RelativeLayout lay_image;
    private RelativeLayout lay_groupname;
    private RelativeLayout lay_type;
    private RelativeLayout lay_enyear;
    private RelativeLayout lay_openlevel;
    private LinearLayout   lay_right;

    /**
     * These starting values are overwritten by initView and initData from the Intent extras (or
     * their defaults) before anything is shown.
     */
    private int nGroupId   = 10100;
    private String strGroupName = "情已停机";
    private int    groupType=7;
    private int    nImage = 10;

    /**
     * Codes passed to the lookup utilities and pickers. Their meaning depends on groupType: for a
     * class, nKeyword and nAddress carry college and entry year; for a club or region, nAddress
     * carries the city code; for a department or meeting room, it carries the department code.
     */
    int            nKeyword = 2;
    int            nAddress = 2;
    int            nCollege = 2;
    int            nEnyear = 2;
    int            nDept = 30;
    int            nCity = 2;
    /**
     * Member count and open-level code. Both are only displayed here; iLevel can also be changed
     * through EditOpenLevelDialog.
     */
    private int    iNumber =20;
    private int    iLevel =2;

    /**
     * The order matters. initControl must run first because initView and initData write into the
     * views it looks up, and setListener needs those same view references to be non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupinfo);
        initControl();
        initView();
        initData();
        setListener();
    }

    protected void initControl() {
        txt_title 	= (TextView) findViewById(R.id.txt_title);
        img_back 	= (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);

        txt_groupid 	= (TextView) findViewById(R.id.tv_groupid);
        txt_groupname 	= (EditText) findViewById(R.id.tv_groupname);
        img_photo 	= (ImageView) findViewById(R.id.iv_image);
        txt_type 	= (TextView) findViewById(R.id.tv_type);
        txt_enyear 	= (TextView) findViewById(R.id.tv_enyear);
        txt_number 	= (TextView) findViewById(R.id.tv_number1);
        txt_openlevel 	= (TextView) findViewById(R.id.tv_openlevel);

        cap_groupid = (TextView) findViewById(R.id.tv_groupid_cap);
        cap_groupname = (TextView) findViewById(R.id.tv_groupname_cap);
        cap_type = (TextView) findViewById(R.id.tv_type_cap);
        cap_enyear = (TextView) findViewById(R.id.tv_enyear_cap);

        lay_image = (RelativeLayout) findViewById(R.id.rl_group_pic);
        lay_groupname = (RelativeLayout) findViewById(R.id.rl_groupname);
        lay_type = (RelativeLayout) findViewById(R.id.rl_type);
        lay_enyear = (RelativeLayout) findViewById(R.id.rl_enyear);
        lay_openlevel = (RelativeLayout) findViewById(R.id.rl_openlevel);

        btn_joingroup	= (Button) findViewById(R.id.btn_joingroup);
        btn_editgroup	= (Button) findViewById(R.id.btn_editgroup);
        btn_jubao		= (Button) findViewById(R.id.btn_jubao);
        btn_listmember	= (Button) findViewById(R.id.btn_listmember);

        lay_right = (LinearLayout) findViewById(R.id.layout_right);
        txt_right = (TextView) findViewById(R.id.tv_right);
     }

    protected void initView() {
        // groupType must be read here, before setCaption, because the captions branch on it.
        // initData reads the same extras again.
        nGroupId = getIntent().getIntExtra("Info_GroupId",10010);
        // getStringExtra returns null when the extra is absent, so strGroupName can be null and is
        // later put into the EditText and AskInfo as is.
        strGroupName = getIntent().getStringExtra("Info_GroupName");
        groupType = getIntent().getIntExtra("Info_GroupType",3);
        setCaption();
    }

    protected void initData() {
        nGroupId = getIntent().getIntExtra("Info_GroupId",10010);
        strGroupName = getIntent().getStringExtra("Info_GroupName");
        groupType = getIntent().getIntExtra("Info_GroupType",3);

        // Only two generic codes arrive (Info_Type and Info_Enyear). They are copied into nKeyword
        // and nAddress/nDept because setGroupInfo reads those. For example, a class with Info_Type
        // 4 and Info_Enyear 2015 gets nKeyword 4 and nAddress 2015, which setGroupInfo turns back
        // into nCollege 4 and nEnyear 2015.
        nCollege = getIntent().getIntExtra("Info_Type",20);
        nEnyear = getIntent().getIntExtra("Info_Enyear",10);
        nKeyword = nCollege;
        nAddress = nEnyear;
        nDept = nEnyear;

        nImage = getIntent().getIntExtra("Info_Image",23);
        iNumber = getIntent().getIntExtra("Info_Number",10);
        iLevel = getIntent().getIntExtra("Info_Open",10);

        // Runs after every code field is set, so the switch in setGroupInfo sees the values just
        // read.
        setGroupInfo();
    }

    // group types: 2 category, 5 department, 6 meeting room, 7 group, 8 class, 9 club, 11 region
    protected void setGroupInfo(){
        txt_groupid.setText(""+nGroupId);
        txt_groupname.setText(strGroupName);
        // Folds the picture index into an array position. A negative value is negated and anything
        // above 80 is reduced modulo 80, so -85 becomes 85 and then 5, while 0 to 80 pass through
        // unchanged.
        if(nImage<0) nImage = -nImage;
        if(nImage>80)  nImage = nImage%80;
        img_photo.setImageResource(ImagesUtils.images[nImage]);
        txt_number.setText(""+iNumber);
        txt_openlevel.setText(OpenLevelUtils.getOpenLevelText(iLevel));

        // Picks how the type and enyear rows are rendered. Classes show a college name and a raw
        // year; clubs and regions show province and city; departments and meeting rooms show a
        // department name and its type. Every other type, including 2 and 7, shows a keyword and
        // an address.
        switch (groupType){
            case 8:
                nCollege=nKeyword;
                nEnyear = nAddress;
                txt_type.setText(CollegeUtils.getCollege(nCollege));
                txt_enyear.setText(""+nEnyear);
                break;
            case 9:
            case 11:
                nCity=nAddress;
                txt_type.setText(CityUtils.getCityTypeName(nCity));
                txt_enyear.setText(CityUtils.getCityName(nCity));
                break;
            case 5:
            case 6:
                nDept=nAddress;
                txt_type.setText(DepartUtils.getDepartName(nDept));
                txt_enyear.setText(DepartUtils.getDepartTypeName(nDept));
                break;
            default:
                txt_type.setText(KeywordUtils.getKeyword(nKeyword));
                txt_enyear.setText(AddressUtils.getAddress(nAddress));
                break;
        }
    };

    /**
     * Sets the title and the four row captions for the current groupType. Type 2 builds its labels
     * from szCaption. Any type without its own branch gets the generic group labels, with a
     * different name caption from type 7.
     */
    protected void setCaption(){
        String szCaption = "分类";
        if(groupType == 2){
            txt_title.setText(szCaption);
            cap_groupid.setText(szCaption+"ID");
            cap_groupname.setText(szCaption+"名称");
            cap_type.setText("关  键  字");
            cap_enyear.setText("兴趣地域");
        } else if(groupType == 5) {
            szCaption = "部门";
            txt_title.setText(szCaption+"资料");
            cap_groupid.setText(szCaption+"ID");
            cap_groupname.setText(szCaption+"名称");
            cap_type.setText("所属父项");
            cap_enyear.setText("主管部门");
        } else if(groupType == 6) {
            txt_title.setText("会议室资料");
            cap_groupid.setText("会议ID");
            cap_groupname.setText("会议名称");
            cap_type.setText("所属父项");
            cap_enyear.setText("主管部门");
        } else if(groupType == 8){
            txt_title.setText("班资料");
            cap_groupid.setText("班ID");
            cap_groupname.setText("班名称");
            cap_type.setText("所属院系");
            cap_enyear.setText("入学年份");
        } else if(groupType == 9) {
            txt_title.setText("俱乐部资料");
            cap_groupid.setText("输入部ID");
            cap_groupname.setText("输入部名");
            cap_type.setText("所属省份");
            cap_enyear.setText("所在城市");
        } else if(groupType == 11) {
            txt_title.setText("地域资料");
            cap_groupid.setText("地域ID");
            cap_groupname.setText("地域名称");
            cap_type.setText("所属省份");
            cap_enyear.setText("所在城市");
        } else if(groupType == 7) {
            txt_title.setText("群资料");
            cap_groupid.setText("群ID");
            cap_groupname.setText("群名称");
            cap_type.setText("关  键  字");
            cap_enyear.setText("兴趣地域");
        } else {
            txt_title.setText("群资料");
            cap_groupid.setText("群ID");
            cap_groupname.setText("输入群名称");
            cap_type.setText("关  键  字");
            cap_enyear.setText("兴趣地域");
        }
    }

    /**
     * Dispatches a click on the enyear row. For types 8, 5, 6, 9 and 11 it opens the same picker
     * as Select_Type, because those pickers set both rows at once. Only the default types get a
     * picker for the address row alone.
     */
    protected void Select_Enyear(){
        switch(groupType){
            case 8:
                change_grade();
                break;
            case 11:
                change_city();
                break;
            case 5:
            case 6:
                change_depart();
                break;
            case 9:
                change_city();
                break;
            default:
                change_address();
                break;
        }
    }

    /**
     * Same dispatch as Select_Enyear except in the default case, which opens the keyword picker
     * for the type row.
     */
    protected void Select_Type(){
        switch(groupType){
            case 8:
                change_grade();
                break;
            case 11:
                change_city();
                break;
            case 5:
            case 6:
                change_depart();
                break;
            case 9:
                change_city();
                break;
            default:
                change_keyword();
                break;
        }
    }

    /**
     * Registers this activity as the listener for the back image, the buttons and the editable
     * rows. The name row is not registered, so its text is edited in place.
     */
    protected void setListener() {
        img_back.setOnClickListener(this);
        lay_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_joingroup.setOnClickListener(this);
        btn_editgroup.setOnClickListener(this);
        btn_jubao.setOnClickListener(this);
        btn_listmember.setOnClickListener(this);

        lay_image.setOnClickListener(this);
        lay_type.setOnClickListener(this);
        lay_enyear.setOnClickListener(this);
        lay_openlevel.setOnClickListener(this);
     }

    /**
     * Closes the screen through Utils.finish, the same call used by the img_back case in onClick.
     */
    public void back(View v) {
        Utils.finish(this);
    }

    /**
     * The chosen index goes straight into nImage and the images array, without the range folding
     * applied in setGroupInfo.
     */
    public void change_image() {
        ImagePickerDialog dialog = new ImagePickerDialog(this,3, new ImagePickerDialog.OnImageSetListener() {
            @Override
            public void onImageSelect(int sel) {
                nImage = sel;
                img_photo.setImageResource(ImagesUtils.images[nImage]);
            }
        });
        dialog.show();
    }
    /**
     * One city code drives both rows: CityUtils supplies the province-level type name and the city
     * name. The raw code is also shown as a toast.
     */
    public void change_city() {
        CityPickerDialog dialog = new CityPickerDialog(this,3,nCity, false,new CityPickerDialog.OnCitySetListener() {
            @Override
            public void onCitySelect(int city) {
                nCity = city;
                txt_type.setText(CityUtils.getCityTypeName(nCity));
                txt_enyear.setText(CityUtils.getCityName(nCity));
                String showText = "" + nCity;
                Utils.showLongToast(GroupInfoActivity.this, showText);
            }
        });
        dialog.show();
    }

    /**
     * Updates only nAddress and the enyear row. The keyword row is left as it was.
     */
    public void change_address() {
        AddressPickerDialog dialog = new AddressPickerDialog(this,3, nAddress,false, new AddressPickerDialog.OnAddressSetListener() {
            @Override
            public void onAddressSelect(int address) {
                nAddress = address;
                txt_enyear.setText(AddressUtils.getAddress(nAddress));
                String showText = "" + nAddress;
                Utils.showLongToast(GroupInfoActivity.this, showText);

            }
        });
        dialog.show();
    }

    /**
     * The picker is seeded with the current college and year and returns both. A choice of college
     * 3 and year 2018 sets both fields, shows the college name and "2018", and toasts "3-2018".
     */
    public void change_grade() {
        GradePickerDialog dialog = new GradePickerDialog(this,3,nCollege, nEnyear, new GradePickerDialog.OnGradeSetListener() {
            @Override
            public void onGradeSelect(int college,int enyear) {
                nCollege 	= college;
                nEnyear = enyear;
                txt_type.setText(CollegeUtils.getCollege(nCollege));
                txt_enyear.setText(""+nEnyear);
                String showText = college + "-" + enyear;
                Utils.showLongToast(GroupInfoActivity.this, showText);
            }
        });
        dialog.show();
    }

    /**
     * Like change_city, one department code fills both rows: the name on the type row and the
     * department type on the enyear row.
     */
    public void change_depart() {
        DeptPickerDialog dialog = new DeptPickerDialog(this,3,nDept,false, new DeptPickerDialog.OnDeptSetListener() {
            @Override
            public void onDeptSelect(int dept) {
                nDept = dept;
                txt_type.setText(DepartUtils.getDepartName(nDept));
                txt_enyear.setText(DepartUtils.getDepartTypeName(nDept));
                String showText = "" + nDept;
                Utils.showLongToast(GroupInfoActivity.this, showText);
            }
        });
        dialog.show();
    }

    /**
     * Updates only nKeyword and the type row. The toast shows the keyword text rather than the
     * code.
     */
    public void change_keyword() {
        KeyPickerDialog dialog = new KeyPickerDialog(this,3,nKeyword, new KeyPickerDialog.OnKeySetListener() {
            @Override
            public void onKeySelect(int sel) {
                String keyword = KeywordUtils.getKeyword(sel);
                nKeyword = sel;
                txt_type.setText(KeywordUtils.getKeyword(nKeyword));
                Utils.showLongToast(GroupInfoActivity.this, keyword);
            }
        });
        dialog.show();
    }

    /**
     * Any exception from EMContactManager is caught, printed and reported as a failure toast, so
     * the screen stays open. Duration 0 is Toast.LENGTH_SHORT.
     */
    private void addUserToBlacklist(String username){
        try {
            EMContactManager.getInstance().addUserToBlackList(username, true);
            Toast.makeText(getApplicationContext(), "移入黑名单成功" , 0).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "移入黑名单失败", 0).show();
        }
    }

    /**
     * Returns silently if GroupManger reports a member power above zero for this user in this
     * group. It stops with a toast if no server IP is set. Otherwise it shows a loading dialog and
     * sends the request through AskClient.
     */
    public void joinGroup(AskInfo info){
        int objid = info.destid;
        int userid = GloableParams.m_szUserId;
        if(GroupManger.getMemberPower(groupType,userid,nGroupId)>0) return;
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            Utils.showLongToast(this,"你还没有登录服务器!");
            return;
        }
        getLoadingDialog("正在发送请求...").show();
        // Both outcomes dismiss the loading dialog and show the server's message. The toast is
        // posted through runOnUiThread, so showing it does not depend on which thread calls back.
        askCallBack callBack = new askCallBack() {
            @Override
            public void onFailure(int errorno, final String strMsg) {
                getLoadingDialog("正在发送请求...").dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(GroupInfoActivity.this,strMsg);
                    }
                });
            }
            @Override
            public void onSuccess(int result, final String  strReturn) {
                getLoadingDialog("正在发送请求...").dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(GroupInfoActivity.this,strReturn);
                    }
                });
            }

        };
        AskClient.AskJoinGroup(groupType,info,callBack);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.btn_joingroup: {
                // The AskInfo is built from the current id, name and picture index. The dialog
                // hands an AskInfo back to joinGroup, which reads destid from it.
                AskInfo info = new AskInfo(nGroupId,strGroupName,nImage);
                AskJoinDialog dialog = new AskJoinDialog(this,info, new AskJoinDialog.OnSetListener() {
                    @Override
                    public void onSelect(AskInfo info) {
                        joinGroup(info);
                    }
                });
                dialog.show();
            } break;

            case R.id.btn_jubao: {
                AskInfo info = new AskInfo(nGroupId,strGroupName,nImage);
                AddFriendDialog dialog = new AddFriendDialog(this, info, new AddFriendDialog.OnSetListener() {
                    @Override
                    public void onSelect(AskInfo info) {
                    }
                });
                dialog.show();
            } break;

            // Opens the chat screen for this entity, passing its id, type and name under the Chat_
            // extras.
            case R.id.btn_startchat: {
                Intent intent = new Intent(this,com.valvira.pubqq.chat.EMChatActivity.class);
                intent.putExtra("Chat_ID",nGroupId);
                intent.putExtra("Chat_Type",groupType);
                intent.putExtra("Chat_Name",strGroupName);
                startActivity(intent);
            } break;

            // Hands the entity id and type to MemberListActivity under TypeID and TypeType.
            case R.id.btn_listmember: {
                Intent intent = new Intent(this,MemberListActivity.class);
                intent.putExtra("TypeID",nGroupId);
                intent.putExtra("TypeType",groupType);
                startActivity(intent);
            } break;

            case R.id.btn_toblack: {
                // The blacklist action runs only after confirmation in the dialog. The dialog's
                // int argument is ignored, and the entity id, as a string, is passed as the user
                // name.
                MyAlertDialog dialog = new MyAlertDialog(this,"移入到黑名单？","你确定要将该成员移入到黑名单吗？",new MyAlertDialog.OnSetListener() {
                    @Override
                    public void onSelect(int dept) {
                        addUserToBlacklist(nGroupId + "");
                    }
                });
                dialog.show();
            } break;

            case R.id.rl_openlevel:
            {
                // The dialog is seeded with the current level. The chosen level replaces iLevel
                // and is shown as text through OpenLevelUtils.
                EditOpenLevelDialog dialog = new EditOpenLevelDialog(this,iLevel, new EditOpenLevelDialog.OnSetListener() {
                    @Override
                    public void onSelect(int level) {
                        iLevel = level;
                        txt_openlevel.setText(OpenLevelUtils.getOpenLevelText(iLevel));
                    }
                });
                dialog.show();
            } break;

            // Which picker opens depends on groupType, so this row's behaviour differs per entity
            // kind.
            case R.id.rl_type:
                Select_Type();
                break;

            case R.id.rl_enyear:
                Select_Enyear();
                break;

            case R.id.rl_group_pic:
                change_image();
                break;
        }
    }
}
