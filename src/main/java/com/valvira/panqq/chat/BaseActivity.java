package com.valvira.panqq.chat;

import android.support.v4.app.FragmentActivity;

/**
 * 聊天与通话页面的基类（不带 common.BaseActivity 的加载框与 context）
 */
public class BaseActivity extends FragmentActivity {
}
