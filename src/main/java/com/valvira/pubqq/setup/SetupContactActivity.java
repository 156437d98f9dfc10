/*
 * Edits the current user's contact profile. onCreate finds the views, copies some fields from
 * GloableParams.myUserInfo into local strings and onto the form, and then wires the buttons.
 * sendModify reads every text field, joins the eight values into one comma-separated string and
 * sends it with SetExtendInfo. It reports the outcome with a toast on the UI thread. No field is
 * validated, so empty fields are sent as empty entries.
 */
package com.valvira.pubqq.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.setInfoClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.UserDetailInfo;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.pubqq.R;

public class SetupContactActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView img_back;

    private Button btn_modify;

    private Button btn_logout;

    private Button btn_exit;

    private Button btn_regoff;

    private EditText txt_tele;

    private EditText txt_phone;

    private EditText txt_homepage;

    private EditText txt_qq;

    private EditText txt_weim;

    private EditText txt_address;

    private EditText txt_pay;

    private EditText txt_info;

    private RelativeLayout lay_address;

    private String strTele = "";

    private String strPhone = "";

    /**
     * Unlike the other strings this one starts as null, but initData and sendModify both assign it
     * before it is shown or sent.
     */
    private String strHomePage;

    private String strAddress = "";

    private String strQQ = "";

    private String strWeim = "";

    private String strPay = "";

    private String strInfo = "";

    /**
     * The values are read fresh from the widgets, so the local strings mirror the form only at
     * send time.
     */
    private void sendModify() {
        strTele = txt_tele.getText().toString().trim();
        strPhone = txt_phone.getText().toString().trim();
        strQQ = txt_qq.getText().toString().trim();
        strWeim = txt_weim.getText().toString().trim();
        strPay = txt_pay.getText().toString().trim();
        strAddress = txt_address.getText().toString().trim();
        strHomePage = txt_homepage.getText().toString().trim();
        strInfo = txt_info.getText().toString().trim();

        // The order is fixed: tele, phone, QQ, weim, pay, address, homepage, info. Each value has
        // its ASCII commas replaced by full-width ones so the receiver can split on commas. With
        // only phone "123" filled in, the result is ",123,,,,,," with seven separators.
        String szExtend = strTele.replace(",", "，") + ","
                + strPhone.replace(",", "，") + "," + strQQ.replace(",", "，")
                + "," + strWeim.replace(",", "，") + ","
                + strPay.replace(",", "，") + ","
                + strAddress.replace(",", "，") + ","
                + strHomePage.replace(",", "，") + ","
                + strInfo.replace(",", "，");

        getLoadingDialog("正在修改个人信息...").show();
        // On success only a toast is shown; the global myUserInfo is not updated. On failure the
        // callback's message is displayed as given.
        setInfoClient.SetExtendInfo(628, szExtend, new getCallBack() {

            @Override
            public void onSuccess(int error, byte[] message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getLoadingDialog("正在修改个人信息...").dismiss();
                        Utils.showLongToast(SetupContactActivity.this, "修改成功");
                    }
                });
            }

            @Override
            public void onFailure(int error, String message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getLoadingDialog("正在修改个人信息...").dismiss();
                        Utils.showLongToast(SetupContactActivity.this, message);
                    }
                });

            }
        });
    }

    // 初始化控件
    protected void initControl() {
        // These views must be found before initView and setListener use them.
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_regoff = (Button) findViewById(R.id.btn_regoff);
        txt_tele = (EditText) findViewById(R.id.tv_user_tele);
        txt_phone = (EditText) findViewById(R.id.tv_user_phone);
        txt_homepage = (EditText) findViewById(R.id.tv_user_homepage);
        txt_qq = (EditText) findViewById(R.id.tv_user_qq);
        txt_weim = (EditText) findViewById(R.id.tv_user_weim);
        txt_address = (EditText) findViewById(R.id.tv_user_address);
        lay_address = (RelativeLayout) findViewById(R.id.rl_user_address);

        txt_pay = (EditText) findViewById(R.id.tv_user_pay);
        txt_info = (EditText) findViewById(R.id.tv_user_info);
    }

    /**
     * The address field is filled from the record's m_strEmploy value. The QQ, weim and pay fields
     * are not loaded here and keep their empty defaults.
     */
    protected void initData() {
        UserDetailInfo myInfo = GloableParams.myUserInfo;
        strTele = myInfo.m_strTele;
        strPhone = myInfo.m_strPhone;
        strAddress = myInfo.m_strEmploy;
        strHomePage = myInfo.m_strHomePage;
        strInfo = myInfo.m_strIntro;
    }

    protected void initView() {
        txt_tele.setText(strTele);
        txt_phone.setText(strPhone);
        txt_homepage.setText(strHomePage);
        txt_address.setText(strAddress);
        txt_info.setText(strInfo);
    }

    // 事件监听
    protected void setListener() {
        img_back.setOnClickListener(this);
        btn_modify.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        btn_regoff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back only finishes this screen. Exit finishes it and asks the application to exit,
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
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setup_contact);
        super.onCreate(savedInstanceState);
        // initView depends on both initControl and initData having run first.
        initControl();
        initData();
        initView();
        setListener();
    }
}
