/*
 * Edits a group's remark name and sort index in an alert dialog and writes both back into the
 * given GroupInfo. The theme constructor inflates the layout and binds the views. The full
 * constructor stores the group, index and listener, then fills the views. Only the positive button
 * saves, changing the same GroupInfo object before handing it to OnSetListener.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

public class EditTypenameDialog extends AlertDialog implements
        android.content.DialogInterface.OnClickListener {

    private TextView groupIdView;
    private TextView nameView;
    private TextView nicknameView;
    private TextView indexView;
    private ImageView avatarView;

    private GroupInfo group;
    private int index;

    private OnSetListener listener;

    public EditTypenameDialog(Context context, int theme) {
        super(context, 3);
        Context context2 = getContext();
        setButton(AlertDialog.BUTTON_POSITIVE, "修 改", this);
        setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);

        setTitle("修改备注名和排序");
        setIcon(0);

        LayoutInflater inflater = (LayoutInflater) context2
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_edittypename, null);
        setView(view);

        bindViews(view);
    };

    public EditTypenameDialog(Context context, GroupInfo group, int index,
                              OnSetListener listener) {
        // Binds the views first so bindData can fill them.
        this(context, THEME_HOLO_LIGHT);

        this.group = group;
        this.index = index;
        this.listener = listener;

        beforeBind();
        bindData();
        afterBind();
    }

    private void save() {
        // Skipped entirely when there is no listener, so the group stays unchanged.
        if (listener != null) {
            String nickname = nicknameView.getText().toString().trim();
            group.nickname = nickname;
            int index;
            // The trimmed text is parsed, so " 3 " gives 3; empty or non-numeric text falls back
            // to the index given to the constructor.
            try {
                index = Integer.parseInt(indexView.getText().toString().trim());
            } catch (NumberFormatException e) {
                index = this.index;
            }
            group.index = index;

            listener.onSelect(group);
        }
    };

    /**
     * Hook called before the data is bound.
     */
    protected void beforeBind() {
    }

    /**
     * Binds the views of the layout.
     */
    protected void bindViews(View view) {
        groupIdView = (TextView) view.findViewById(R.id.tv_user_userid);
        nameView = (TextView) view.findViewById(R.id.tv_user_username);
        avatarView = (ImageView) view.findViewById(R.id.iv_user_image);
        nicknameView = (TextView) view.findViewById(R.id.tv_user_nickname);
        indexView = (TextView) view.findViewById(R.id.tv_user_index);
    };

    /**
     * Hook called after the data is bound.
     */
    protected void afterBind() {

    }

    /**
     * Requires group to be non-null; the name line and the editable remark field both start with
     * group.nickname.
     */
    protected void bindData() {
        groupIdView.setText(group.groupid + "");
        nameView.setText(group.nickname);
        nicknameView.setText(group.nickname);

        // Negative ids are mirrored and values above 80 wrap, so 170 becomes 10. 80 is kept, so
        // array entries 0 to 80 are read.
        int imageindex = group.imageid;
        if (imageindex < 0) {
            imageindex = -imageindex;
        }
        if (imageindex > 80) {
            imageindex = imageindex % 80;

        }
        avatarView.setImageResource(ImagesUtils.images[imageindex]);
        indexView.setText(index + "");
    };

    public interface OnSetListener {
        void onSelect(GroupInfo group);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel closes the dialog without saving.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                save();
                break;

        }

    }

}
