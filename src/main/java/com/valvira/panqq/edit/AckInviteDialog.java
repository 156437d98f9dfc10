/*
 * Shows an incoming invitation or friend request (sender, target, avatar and reason) and lets the
 * user accept or refuse it while choosing a contact group from a scrolling picker. The (context,
 * invite, listener) constructor first runs the layout constructor, which inflates and binds the
 * views. It then stores the invite, picks buttons by invite status, sets the title from the chat
 * type, fills the views and loads the picker. The picker's endSelect callback keeps selectedTypeId
 * in step with the chosen row, and a button click becomes submitResult, which reports a
 * UserEditInfo to the listener only for invites not yet answered.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class AckInviteDialog extends AlertDialog implements
        DialogInterface.OnClickListener
{

    // 联系人类型名称
    private ArrayList<String> typeNames = new ArrayList<String>();
    // 联系人类型ID
    private static ArrayList<Integer> typeIds = new ArrayList<Integer>();
    // 当前选择的序号
    private int selectedIndex = 1;
    private int selectedTypeId = 1;

    private ScrollerPicker picker;
    private ImageView avatarView;
    private TextView destIdView;
    private TextView destNameView;

    private TextView userIdView;
    private TextView usernameView;

    private TextView messageView;

    private OnSetListener listener;
    private InviteMessage inviteMessage;

    public interface OnSetListener
    {
        void onSelect(UserEditInfo userEditInfo, int accepted);
    }

    /**
     * Replaced by the invite's chattype in the full constructor; the default 7 matches no case in
     * updateTitle and so gets the group title.
     */
    private int chatType = 7;

    public AckInviteDialog(Context context, int theme)
    {
        super(context, 3);
        context = getContext();
        setIcon(0); // 设置图标 0为没有

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and handed to setView so the dialog's own frame hosts it.
        View view = inflater.inflate(R.layout.alert_ackinvite, null);
        setView(view);

        picker = (ScrollerPicker) view.findViewById(R.id.picker);
        // Must run before fillViews, which writes into the views bound here.
        bindViews(view);
    }

    public AckInviteDialog(Context context, InviteMessage inviteMessage,
            OnSetListener listener)
    {
        // Builds and binds the views first, so the invite fields can be written into them below.
        this(context, 3);

        this.inviteMessage = inviteMessage;
        // An answered invite gets only a negative button showing its past result, and clicking it
        // reaches submitResult, which does nothing for answered invites; pending invites get agree
        // and refuse buttons.
        if (this.inviteMessage.getStatus() == InviteMessage.InviteMesageStatus.AGREED)
        {
            setButton(AlertDialog.BUTTON_NEGATIVE, "已同意", this);
        }
        else if (this.inviteMessage.getStatus() == InviteMessage.InviteMesageStatus.REFUSED)
        {
            setButton(AlertDialog.BUTTON_NEGATIVE, "已拒绝", this);
        }
        else
        {
            setButton(AlertDialog.BUTTON_POSITIVE, "同意", this);
            setButton(AlertDialog.BUTTON_NEGATIVE, "拒绝", this);
        }

        this.chatType = this.inviteMessage.chattype;
        this.listener = listener;

        // These three steps read inviteMessage and chatType, so they must follow the assignments
        // above.
        updateTitle();
        fillViews();
        setupPicker();

    }

    private void submitResult(int result)
    {
        // Only pending invites are reported; an AGREED or REFUSED invite produces no callback.
        if (this.inviteMessage.getStatus() != InviteMessage.InviteMesageStatus.AGREED
                && this.inviteMessage.getStatus() != InviteMessage.InviteMesageStatus.REFUSED)
        {
            if (listener != null)
            {
                picker.clearFocus();
                UserEditInfo data = new UserEditInfo();
                // Fields are first copied from the invite, then userid, username and imageid are
                // overwritten with the signed-in user's values from GloableParams, so only destid,
                // nickname (the invite's destname), type and the fixed power 1 reach the listener
                // unchanged.
                data.userid = this.inviteMessage.userid;
                data.destid = this.inviteMessage.destid;
                data.username = this.inviteMessage.username;
                data.nickname = this.inviteMessage.destname;
                data.type = selectedTypeId;
                data.power = 1;
                data.imageid = this.inviteMessage.imageid;
                // 以当前用户的信息覆盖发送方信息
                data.userid = GloableParams.m_szUserId;
                data.username = GloableParams.m_szUserName;
                data.imageid = GloableParams.m_szImage;

                // result is 1 for the positive button and 0 for the negative one, as set in
                // onClick.
                listener.onSelect(data, result);
            }

        }
    }

    /**
     * 加载亲友分组数据
     */
    public ArrayList<String> loadFriendTypes()
    {
        // Both lists are emptied before refilling so repeated calls do not append duplicates;
        // names and ids are added in the same loop so a picker index addresses the same group in
        // both.
        if (typeIds.size() > 0)
        {
            typeIds.clear();
        }
        if (typeNames.size() > 0)
        {
            typeNames.clear();
        }

        for (FriendType userType : GloableParams.FriendTypes)
        {
            String typename = userType.getName();
            typeNames.add(typename);
            typeIds.add(Integer.valueOf(userType.typeId));
        }
        return typeNames;
    }

    protected void updateTitle()
    {

        // Chat types 11, 6, 5, 2, 8 and 9 each get their own title; every other value gets the
        // group title.
        switch (chatType)
        {
        case 11:
            this.setTitle("有人请求我加入社区");
            break;
        case 6:
            this.setTitle("有人请求我加入会议室");
            break;
        case 5:
            this.setTitle("有人请求我加入部门");
            break;
        case 2:
            this.setTitle("有人请求加我为好友");
            break;
        case 8:
            this.setTitle("有人请求我加入班");
            break;
        case 9:
            this.setTitle("有人请求我加入俱乐部");
            break;
        default:
            this.setTitle("有人请求我加入群");
            break;
        }

    }

    protected void bindViews(View view)
    {
        userIdView = (TextView) view.findViewById(R.id.tv_user_userid);
        usernameView = (TextView) view.findViewById(R.id.tv_user_username);

        destIdView = (TextView) view.findViewById(R.id.tv_user_destid);
        destNameView = (TextView) view.findViewById(R.id.tv_user_destname);
        avatarView = (ImageView) view.findViewById(R.id.iv_user_image);
        messageView = (TextView) view.findViewById(R.id.tv_edit_message);
    }

    protected void fillViews()
    {
        userIdView.setText("" + this.inviteMessage.userid);
        usernameView.setText(this.inviteMessage.username);
        destIdView.setText("" + this.inviteMessage.destid);
        destNameView.setText(this.inviteMessage.destname);
        // Folds the image id into the avatar table: the sign is dropped and values above 80 are
        // reduced mod 80, e.g. -85 becomes 85 and then 5, while 80 itself stays 80.
        int selected = this.inviteMessage.imageid;
        if (selected < 0)
        {
            selected = -selected;
        }
        if (selected > 80)
        {
            selected = selected % 80;
        }
        int defIndex = selected;
        avatarView.setImageResource(ImagesUtils.images[defIndex]);

        messageView.setText(this.inviteMessage.reason);
    }

    protected void setupPicker()
    {
        picker.setData(loadFriendTypes());
        // Starts the picker on its second row.
        picker.setDefault(1);
        picker.setOnSelectListener(new ScrollerPicker.OnSelectListener()
        {

            @Override
            public void endSelect(int index, String text)
            {
                // Rows with empty text leave the current selection unchanged; otherwise the row
                // index is turned into a group id through the static typeIds list.
                if (!text.equals(""))
                {
                    selectedIndex = index;
                    selectedTypeId = typeIds.get(index);

                }
            }

			@Override
			public void selecting(int index, String text) {
								
			}
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive and negative buttons are handled; any other button sends no result.
        int result = 0;
        switch (which)
        {

        case BUTTON_POSITIVE:

            result = 1;
            submitResult(result);
            break;

        case BUTTON_NEGATIVE:

            result = 0;
            submitResult(result);
            break;

        }
    }

}
