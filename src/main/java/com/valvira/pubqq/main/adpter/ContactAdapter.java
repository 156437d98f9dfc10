/*
 * Shows contacts in an order sorted by pinyin, with a letter header above the first contact of
 * each initial. The constructor sorts the list once. getView then compares each row's initial with
 * the one before it to decide whether to show the header. getPositionForSection lets an index bar
 * jump to the first contact whose uppercased initial matches a letter.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valvira.panqq.common.PingYinUtil;
import com.valvira.panqq.common.PinyinComparator;
import com.valvira.panqq.main.bean.ContactUser;
import com.valvira.pubqq.R;
import com.valvira.pubqq.main.widght.ViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * 联系人列表的适配器
 *
 */

public class ContactAdapter extends BaseAdapter implements SectionIndexer {


    //声明变量
    private List<ContactUser> UserInfos;
    /**
     * Used only to get the inflater for new rows.
     */
    private Context mContext;

    //构造函数 参数列表 上下文 用户列表
    public ContactAdapter(Context mContext, List<ContactUser> UserInfos) {
        this.mContext = mContext;
        // The adapter keeps the caller's list itself, and the sort that follows reorders that same
        // list in place, so the caller sees the new order too.
        this.UserInfos = UserInfos;
        //调用静态方法Collections.sort()对UserInfos进行排序
        Collections.sort(UserInfos, new PinyinComparator());
    }

    @Override
    public int getCount() {
        // Because the list was sorted in the constructor, positions here follow pinyin order
        // rather than the original order.
        return UserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return UserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactUser UserInfo = UserInfos.get(position);

        // Only new rows are inflated; recycled rows are refilled below, which is why every widget
        // is reset on each call.
        if (convertView == null) {
            LayoutInflater Inflater = LayoutInflater.from(mContext);
            convertView = Inflater.inflate(R.layout.layout_item_contact, null);
        }
        ImageView iv_avatar = ViewHolder.get(convertView,
                R.id.contactitem_avatar_iv);
        TextView tv_catalog = ViewHolder.get(convertView,
                R.id.contactitem_catalog);
        TextView tv_nick = ViewHolder.get(convertView, R.id.contactitem_nick);

        //机器取出汉字的首字母, 如果 UserInfo.getUserName() 为空 返回# 否则筛选中文名字的首字母
        String userName = TextUtils.isEmpty(UserInfo.getUserName()) ? "#" :
                PingYinUtil.converterToFirstSpell(UserInfo.getUserName()).substring(0, 1);
        //如果每个姓名的首字母 相同 就显示一次
        if (position == 0) {
            // The first row always shows its header, since there is no previous row to compare
            // against.
            tv_catalog.setVisibility(View.VISIBLE);
            tv_catalog.setText(userName);
        } else {
            // The previous contact's initial is worked out the same way, with "#" for an empty
            // name. For example, if the rows' initials are W, W, Z, headers appear on rows 0 and 2
            // and are hidden on row 1.
            ContactUser preUserInfo = UserInfos.get(position - 1);
            //用户名的首字母 !TextUtils.isEmpty(preUserInfo.getUserName()) 前一个用户名的第一个字符是否为空?
            // "#" : PingYinUtil.converterToFirstSpell(preUserInfo.getUserName()).substring(0, 1) 首字母
            String preUserName = !TextUtils.isEmpty(preUserInfo.getUserName()) ?
                    PingYinUtil.converterToFirstSpell(preUserInfo.getUserName()).substring(0, 1) : "#";
            // The header visibility is set in both branches so that a recycled row never keeps a
            // header from an earlier position.
            if (userName.equals(preUserName)) {
                tv_catalog.setVisibility(View.GONE);
            } else {
                tv_catalog.setVisibility(View.VISIBLE);
                tv_catalog.setText(userName);
            }
        }
        // 使用默认头像
        iv_avatar.setImageResource(R.drawable.head);
        // The nick shows the full name, even an empty one, while only the header substitutes "#".
        tv_nick.setText(UserInfo.getUserName());

        return convertView;
    }

    /**
     * section is compared as a character code against the uppercased initial, so passing 'Z' finds
     * the first contact whose initial is z or Z. The scan is linear and stops at the first match.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < UserInfos.size(); i++) {
            ContactUser ce = UserInfos.get(i);
            // A contact with an empty name has the initial '#', so a section of '#' jumps to the
            // first such contact.
            char frsitChar = (TextUtils.isEmpty(ce.getUserName())?"#":
                    PingYinUtil.converterToFirstSpell(
                            ce.getUserName()).substring(0, 1)).toUpperCase().charAt(0);

            if (frsitChar == section) {
                return i;
            }
        }
        // When no contact has that initial, position 0 is returned, which moves the list to the
        // top.
        return 0;
    }

    /**
     * Every position maps to section 0, so callers cannot learn a row's letter from this method.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * No section labels are provided, so any index shown beside the list has to supply its own
     * letters.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

}
