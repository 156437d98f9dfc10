/*
 * Shows one friend category whose id, name and icon index arrive as Intent extras, along with its
 * member count from FriendUtils, and lets the user edit it, add a new one, delete it or open its
 * member list. onCreate binds views, reads the extras into the fields, then wires the click
 * listeners. Each category button opens a NewFriendTypeDialog with its own operation code: 2073
 * for edit, 2071 for new and 2081 for delete. The dialog's callback refreshes the labels and hands
 * the result to editTypename. editTypename validates it, then either applies it locally through
 * EditResult or sends it through EditClient behind a loading dialog.
 */
package com.valvira.pubqq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvira.panqq.client.EditClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.EditResult;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.edit.NewFriendTypeDialog;
import com.valvira.panqq.list.utils.FriendUtil;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.nio.charset.Charset;

/**
 * 好友分类的信息
 * 更改分类名，
 * 添加分类，
 * 删除分类，
 * 查看该分类的好友列表
 */

public class FriendTypeInfoActivity extends BaseActivity implements OnClickListener {
    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 225;
    public static final int REQUEST_CODE_ADD_TO_CONTACT = 226;
    private TextView txt_title;
    private ImageView img_back;
    private LinearLayout lay_right;
    private TextView txt_right;
    private ImageView img_right;

    private TextView txt_typeid;
    private TextView txt_typename;
    private ImageView img_photo;
    private TextView txt_number;
    private TextView txt_index;
    private Button btn_edittype;
    private Button btn_newtype;
    private Button btn_deltype;
    private Button btn_listmember;

    /**
     * Placeholder defaults; initData overwrites nTypeId, strTypeName and image from the Intent
     * before any click can read them.
     */
    private int nType = 10100;
    private int nTypeId = 1;
    private String strTypeName = "情已停机";
    /**
     * Passed to EditResult.EditTypeName when there is no server address.
     */
    private int groupType = 2;    //好友

    /**
     * Index into ImagesUtils.images; initData folds it into range before use.
     */
    private int image = 10;
    private int iNumber = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendtypeinfo);
        initControl();
        initView();
        initData();
        setListener();
    }

    /**
     * Must run before initData and setListener, which dereference the views bound here.
     */
    protected void initControl() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);

        txt_typeid = (TextView) findViewById(R.id.tv_typeid);
        txt_typename = (TextView) findViewById(R.id.tv_typename);
        img_photo = (ImageView) findViewById(R.id.iv_image);
        txt_number = (TextView) findViewById(R.id.tv_number);
        txt_index = (TextView) findViewById(R.id.tv_index);

        btn_edittype = (Button) findViewById(R.id.btn_edittype);
        btn_newtype = (Button) findViewById(R.id.btn_newtype);
        btn_deltype = (Button) findViewById(R.id.btn_deltype);
        btn_listmember = (Button) findViewById(R.id.btn_listmember);

        lay_right = (LinearLayout) findViewById(R.id.layout_right);
        txt_right = (TextView) findViewById(R.id.tv_right);
    }

    protected void initView() {

    }

    protected void initData() {
        // Each extra falls back to its default when absent, except TypeName, which has no default
        // and may leave strTypeName null.
        nType = getIntent().getIntExtra("TypeType", 5);
        nTypeId = getIntent().getIntExtra("TypeID", 1);
        strTypeName = getIntent().getStringExtra("TypeName");
        image = getIntent().getIntExtra("Info_Image", 23);

        txt_typeid.setText("" + nTypeId);
        txt_typename.setText(strTypeName);
        iNumber = FriendUtils.getFriendCount(nTypeId);
        txt_number.setText("" + iNumber);
        // Negatives are flipped and values over 80 wrap by 80, e.g. -85 becomes 85 and then 5,
        // while 80 passes unchanged. The array therefore needs at least 81 entries.
        if (image < 0) image = -image;
        if (image > 80) image = image % 80;
        img_photo.setImageResource(ImagesUtils.images[image]);

    }

    protected void setListener() {
        img_back.setOnClickListener(this);
        lay_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_edittype.setOnClickListener(this);
        btn_newtype.setOnClickListener(this);
        btn_deltype.setOnClickListener(this);
        btn_listmember.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = null;
        Intent intent = new Intent();
        // Dispatches on the clicked view's id; every button except the right layout shares this
        // listener.
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(FriendTypeInfoActivity.this);
                break;
            case R.id.btn_edittype:
                // The dialog starts from the fields read in initData, so it always opens on the
                // category passed in.
                GroupInfo info = new GroupInfo(nTypeId, strTypeName, image);
                // The callback sets the labels from the returned info before editTypename
                // validates it, so the labels show the new values even when the edit is rejected.
                dialog = new NewFriendTypeDialog(FriendTypeInfoActivity.this, info, 2073, new NewFriendTypeDialog.OnSetListener() {
                    @Override
                    public void onSelect(GroupInfo info) {
                        String ins = info.nickname;
                        txt_typename.setText(ins);
                        int id = info.groupid;
                        txt_typeid.setText("" + id);
                        editTypename(info, 2073);
                    }
                });
                dialog.show();
                break;
            case R.id.btn_newtype:
                info = new GroupInfo(nTypeId, strTypeName, image);
                dialog = new NewFriendTypeDialog(FriendTypeInfoActivity.this, info, 2071, new NewFriendTypeDialog.OnSetListener() {
                    @Override
                    public void onSelect(GroupInfo info) {
                        String ins = info.nickname;
                        txt_typename.setText(ins);
                        int id = info.groupid;
                        txt_typeid.setText("" + id);
                        editTypename(info, 2071);
                    }
                });
                dialog.show();
                break;
            case R.id.btn_deltype:
                info = new GroupInfo(nTypeId, strTypeName, image);
                // Unlike edit and new, the delete callback leaves the id label as it is.
                dialog = new NewFriendTypeDialog(FriendTypeInfoActivity.this, info, 2081, new NewFriendTypeDialog.OnSetListener() {
                    @Override
                    public void onSelect(GroupInfo info) {
                        String ins = info.nickname;
                        txt_typename.setText(ins);
                        editTypename(info, 2081);
                    }
                });
                dialog.show();
                break;
            case R.id.btn_listmember:
                // Always passes TypeType 2, the same value groupType holds, with this category's
                // id.
                intent = new Intent(FriendTypeInfoActivity.this, MemberListActivity.class);
                intent.putExtra("TypeID", nTypeId);
                intent.putExtra("TypeType", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The nType parameter shadows the field and carries the dialog's operation code. Checks run in
     * order: id range, zero id on edit, id clash, non-empty delete, name length; the first failure
     * shows a toast and returns.
     */
    public void editTypename(GroupInfo info, int nType) {
        int id = info.groupid;
        // Accepts 0 to 99; only the next check rejects 0, and only for the edit code.
        if (id < 0 || id >= 100) {
            //组ID超过范围了
            Utils.showLongToast(FriendTypeInfoActivity.this, "好友分类ID只能在1-99之间!");
            return;
        }
        if (id == 0) {
            //修改分类时组ID不能为0
            if (nType == 2073) {
                Utils.showLongToast(FriendTypeInfoActivity.this, "好友分类ID只能在1-99之间!");
                return;
            }
        }
        // The clash check is skipped when the id is unchanged, so renaming a category does not
        // fail against itself.
        if (id != nTypeId) {
            //判断该ID是否已经被占用
            if (FriendUtil.isTypeExist(id)) {
                Utils.showLongToast(FriendTypeInfoActivity.this, "该分类ID已经被使用,\n不能重复使用!");
                return;
            }
        }

        if (nType == 2081) {
            // Counts the dialog's id, not the field, so deletion is blocked if that category still
            // has any friends in the local list.
            if (FriendUtils.getFriendCount(id) > 0) {
                Utils.showLongToast(FriendTypeInfoActivity.this, "该分类不为空,不能被删除!\n如果你已经删空该分类,\n请刷新该分类好友列表后再试试!");
                return;
            }
        }
        String szName = info.groupname;
        // Length is measured in GBK bytes: "ab" is 2 and fails, "abc" is 3 and passes, one Chinese
        // character is 2 and fails, and two are 4 and pass.
        if (TextUtils.isEmpty(szName) || szName.getBytes(Charset.forName("GBK")).length < 3) {
            Utils.showShortToast(FriendTypeInfoActivity.this, "类型名至少要3个英文字符或者两个汉字！");
            return;
        }
        // With no server address the change is applied only through EditResult, then the user is
        // told they are not logged in.
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            EditResult.EditTypeName(groupType, info);
            Utils.showLongToast(FriendTypeInfoActivity.this, "你还没有登录服务器!");
        } else {
            getLoadingDialog("正在发送请求...").show();
            // Both callbacks dismiss the loading dialog and post the server's message to the UI
            // thread, so success and failure differ only in the text shown.
            EditClient.EditFriendType(info, nType, new askCallBack() {
                @Override
                public void onFailure(int s, final String ss) {
                    getLoadingDialog("正在发送请求...").dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showLongToast(FriendTypeInfoActivity.this, ss);
                        }
                    });
                }

                @Override
                public void onSuccess(int s, final String ss) {
                    getLoadingDialog("正在发送请求...").dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showLongToast(FriendTypeInfoActivity.this, ss);
                        }
                    });
                }
            });
        }
    }
}
