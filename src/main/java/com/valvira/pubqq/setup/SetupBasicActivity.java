/*
 * Shows and edits the signed-in user's basic profile: name, avatar index, sex, age, region and
 * visibility. onCreate copies fields from the shared GloableParams.myUserInfo into local fields
 * and then onto the widgets. It may then request a fresh record from the server; that record
 * replaces myUserInfo and reruns initData and initView on the UI thread. The picker dialogs write
 * iImage and iAddress directly. sendModify validates the form, packs the values into one
 * comma-separated string and sends it with SetExtendInfo. initControl must run before initView and
 * setListener, because both use the views it looks up.
 */
package com.valvira.pubqq.setup;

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

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getInfoClient;
import com.valvira.panqq.client.setInfoClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.UserDetailInfo;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.ImagePickerDialog;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.nio.charset.Charset;
import java.util.Date;

public class SetupBasicActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_back;

    private Button btn_modify;

    private Button btn_logout;

    private Button btn_exit;

    private Button btn_regoff;

    private EditText txt_username;

    private ImageView img_user;

    private EditText txt_image;

    private EditText txt_sex;

    private EditText txt_age;

    private RelativeLayout lay_image;

    private RelativeLayout lay_address;

    private TextView txt_address;

    RadioGroup rag_allow;

    RadioGroup rag_sex;

    RadioButton rab_sex_male;

    RadioButton rab_sex_female;

    RadioButton rab_allow_public;

    RadioButton rab_allow_check;

    RadioButton rab_allow_private;

    /**
     * These defaults hold only until initData overwrites them from GloableParams.myUserInfo during
     * onCreate.
     */
    private int nUserId = 10000;

    private String strUserName = "测试用户";

    /**
     * Index into ImagesUtils.images; sendModify accepts 0 to 80 and initView uses it directly as
     * an array index.
     */
    private int iImage = 10;

    /**
     * 1 and 2 map to the male and female radio buttons; initView treats any value other than 2 as
     * male.
     */
    private int iSex = 1;

    private String strSex = "男";

    private int iAge = 20;

    /**
     * Region code shown through AddressUtils.getAddress; sendModify requires a value from 1 to
     * 720.
     */
    private int iAddress = 10;

    /**
     * Visibility setting: 2 matches rb_allow_Public, 1 matches rb_allow_Friend and 0 matches
     * rb_allow_Private, in both initView and sendModify.
     */
    private int iAllow = 1;

    /**
     * Fetches the current user's record with a loading dialog shown until the callback arrives;
     * with no server IP set it returns at once and the cached profile stays on screen.
     */
    private void getRemoteInfo() {
        if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
            return;
        }

        int nMyTime = GloableParams.m_szUserId;
        int nUserId = GloableParams.myUserInfo.m_iUserId;

        Date curDate = new Date();
        int iCurTime = (int) curDate.getTime() / 1000;

        getLoadingDialog("正在刷新数据...").show();
        getInfoClient
                .GetUserInfo(1000, nMyTime, 1, new getCallBack() {
                    @Override
                    public void onFailure(final int error, final String message) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getLoadingDialog("正在刷新数据...").dismiss();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final int error, byte[] message) {
                        // The reply bytes are parsed and stored globally before the UI refresh is
                        // posted, so the initData call below reads the new record.
                        GloableParams.myUserInfo = new UserDetailInfo(message);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getLoadingDialog("正在刷新数据...").dismiss();
                                initData();
                                initView();
                            }
                        });
                    }
                });
    }

    /**
     * Each failed check shows a toast, sometimes focuses the offending field, and returns without
     * sending anything.
     */
    private void sendModify() {
        String szUserName = txt_username.getText().toString().trim();
        if (TextUtils.isEmpty(szUserName)) {
            Utils.showShortToast(this, "请填写用户名！");
            txt_username.requestFocus();
            return;
        } else if (szUserName.getBytes(Charset.forName("GBK")).length < 3) {
            Utils.showShortToast(this, "用户名至少要3个英文字符或者两个汉字！");
            txt_username.requestFocus();
            return;
        }

        try {
            iAge = Integer.parseInt(txt_age.getText().toString().trim());
        } catch (NumberFormatException e) {
            // non-numeric or empty input falls through to the range check below
            iAge = -1;
        }
        // Accepts 0 to 120 inclusive; for example "121" is rejected, and so is "abc", which was
        // parsed as -1.
        if (iAge < 0 || iAge > 120) {
            Utils.showShortToast(this, "请输入正确的年龄！");
            txt_age.requestFocus();
            return;
        }

        String szAge = "" + iAge;

        if (iImage < 0 || iImage > 80) {
            Utils.showShortToast(this, "请选择你的默认头像！");
            return;
        }
        String szImage = "" + iImage;

        // Zero is rejected here, unlike for iImage, so a region code from 1 to 720 must be set.
        if (iAddress <= 0 || iAddress > 720) {
            Utils.showShortToast(this, "请选择你的所在地区！");
            return;
        }

        // If neither sex button is checked, iSex and strSex keep their current values; the same
        // holds for iAllow below.
        int checkedRadioButtonId = rag_sex.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rb_sex_female) {
            strSex = "女";
            iSex = 2;
        } else if (checkedRadioButtonId == R.id.rb_sex_male) {
            strSex = "男";
            iSex = 1;
        }

        int checkin = rag_allow.getCheckedRadioButtonId();
        if (checkin == R.id.rb_allow_Public) {
            iAllow = 2;
        } else if (checkin == R.id.rb_allow_Friend) {
            iAllow = 1;
        } else if (checkin == R.id.rb_allow_Private) {
            iAllow = 0;
        }

        String szSecur = "" + iAllow;
        String szSex = "" + iSex;
        // The employ field is not entered by the user; it is derived from the region code.
        int iEmploy = AddressUtils.getAddressType(iAddress);
        String szEmploy = "" + iEmploy;
        String szAddress = "" + iAddress;

        // Fields are joined in a fixed order: name, image, age, employ, region, sex, visibility.
        // ASCII commas in the name become full-width commas so they cannot split a field. For
        // example, name "Li,Ming", image 10, age 20, region 10, sex 1 and visibility 1, with
        // getAddressType returning 5, give "Li，Ming,10,20,5,10,1,1".
        String szExtend = szUserName.replace(",", "，") + "," + szImage + "," + szAge + "," +
                szEmploy + "," + szAddress + "," + szSex + "," + szSecur;

        getLoadingDialog("正在修改个人信息...").show();
        // On success only a toast is shown, and myUserInfo and the local fields are not refreshed
        // from the reply. On failure the callback's message text is shown as given.
        setInfoClient.SetExtendInfo(624, szExtend, new getCallBack() {

            @Override
            public void onSuccess(int error, byte[] message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getLoadingDialog("正在修改个人信息...").dismiss();
                        Utils.showLongToast(SetupBasicActivity.this, "修改成功");
                    }
                });
            }

            @Override
            public void onFailure(int error, String message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getLoadingDialog("正在修改个人信息...").dismiss();
                        Utils.showLongToast(SetupBasicActivity.this, message);
                    }
                });

            }
        });
    }

    /**
     * Opens the region picker with iAddress preselected. A pick updates iAddress and the label at
     * once, but it reaches the server only when sendModify next runs.
     */
    public void change_address() {
        AddressPickerDialog pickDialog = new AddressPickerDialog(this,
                3, iAddress, false,
                new AddressPickerDialog.OnAddressSetListener() {

                    @Override
                    public void onAddressSelect(int Address) {
                        iAddress = Address;
                        txt_address.setText(AddressUtils.getAddress(iAddress));
                    }
                });
        pickDialog.show();
    }

    /**
     * The picked index immediately selects the avatar drawable and is sent by the next sendModify.
     */
    public void change_image() {
        ImagePickerDialog imageDialog = new ImagePickerDialog(this,
                3, new ImagePickerDialog.OnImageSetListener() {

            @Override
            public void onImageSelect(int imageIndex) {
                iImage = imageIndex;
                img_user.setImageResource(ImagesUtils.images[iImage]);
            }
        });
        imageDialog.show();
    }

    // 初始化控件
    protected void initControl() {
        // onCreate calls this right after setContentView, so these lookups find the setup_basic
        // views.
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_regoff = (Button) findViewById(R.id.btn_regoff);

        txt_username = (EditText) findViewById(R.id.tv_user_username);
        img_user = (ImageView) findViewById(R.id.iv_user_image);
        txt_address = (TextView) findViewById(R.id.tv_user_address);
        lay_image = (RelativeLayout) findViewById(R.id.rl_user_image);
        lay_address = (RelativeLayout) findViewById(R.id.rl_user_address);
        txt_age = (EditText) findViewById(R.id.tv_user_age);
        rag_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rab_sex_male = (RadioButton) findViewById(R.id.rb_sex_male);
        rab_sex_female = (RadioButton) findViewById(R.id.rb_sex_female);
        rag_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rab_sex_male.getId()) {

                } else if (i == rab_sex_female.getId()) {

                }
            }
        });
        rag_allow = (RadioGroup) findViewById(R.id.rg_allow);
        rab_allow_public = (RadioButton) findViewById(R.id.rb_allow_Public);
        rab_allow_check = (RadioButton) findViewById(R.id.rb_allow_Friend);
        rab_allow_private = (RadioButton) findViewById(R.id.rb_allow_Private);
    }

    /**
     * Reads whatever record GloableParams.myUserInfo holds at the moment, which is why
     * getRemoteInfo reruns it after each successful fetch.
     */
    protected void initData() {
        UserDetailInfo myInfo = GloableParams.myUserInfo;
        nUserId = myInfo.m_iUserId;
        strUserName = myInfo.m_cUserName;
        iImage = myInfo.m_imyIcon;
        iSex = myInfo.m_iSex;
        strSex = myInfo.m_cSex;
        iAge = myInfo.m_iAge;
        iAddress = myInfo.m_iCity;
        iAllow = myInfo.m_iAllow;
    }

    /**
     * Sex falls back to male for any value except 2. A visibility value outside 0 to 2 leaves the
     * group's current check unchanged.
     */
    protected void initView() {
        txt_username.setText(strUserName);
        txt_age.setText("" + iAge);
        txt_address.setText(AddressUtils.getAddress(iAddress));
        img_user.setImageResource(ImagesUtils.images[iImage]);
        if (iSex == 2) {
            rag_sex.check(R.id.rb_sex_female);
        } else {
            rag_sex.check(R.id.rb_sex_male);
        }

        if (iAllow == 2) {
            rag_allow.check(R.id.rb_allow_Public);
        } else if (iAllow == 1) {
            rag_allow.check(R.id.rb_allow_Friend);
        } else if (iAllow == 0) {
            rag_allow.check(R.id.rb_allow_Private);
        }
    }

    // 事件监听
    protected void setListener() {
        img_back.setOnClickListener(this);
        btn_modify.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        btn_regoff.setOnClickListener(this);

        // Tapping either row opens the matching picker through onClick.
        lay_image.setOnClickListener(this);
        lay_address.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back only finishes this screen. Exit finishes it and then asks the application to exit,
        // logout calls userLogOffline(0), and regoff opens SetupRegoutActivity.
        int nid = v.getId();
        if (nid == R.id.img_back) {
            Utils.finish(this);
        } else if (nid == R.id.btn_modify) {
            sendModify();
        } else if (nid == R.id.btn_logout) {
            BaseApplication.getInstance().userLogOffline(0);
        } else if (nid == R.id.btn_exit) {
            Utils.finish(this);
            BaseApplication.getInstance().exit();
        } else if (nid == R.id.btn_regoff) {
            Intent intent = new Intent(this, SetupRegoutActivity.class);
            startActivity(intent);
        } else if (nid == R.id.rl_user_image) {
            change_image();
        } else if (nid == R.id.rl_user_address) {
            change_address();
        } else if (nid == R.id.tv_user_address) {
            change_address();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setup_basic);
        super.onCreate(savedInstanceState);
        // The order matters: initView fills the views found by initControl with the values loaded
        // by initData.
        initControl();
        initData();
        initView();
        setListener();

        long nMyTime = GloableParams.myUserInfo.m_iUserId;
        Date curDate = new Date();
        int iCurTime = (int) curDate.getTime() / 1000;

        // The fetch is skipped only when the stored user ID equals the cached record's ID and
        // iCurTime - 10000 < 20 holds; in every other case getRemoteInfo runs.
        if (GloableParams.m_szUserId == nMyTime) {
            if (iCurTime - 10000 < 20) {
                return;
            }
        }
        getRemoteInfo();
    }
}
