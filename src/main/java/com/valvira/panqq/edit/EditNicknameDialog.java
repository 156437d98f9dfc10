/*
 * Shows a user's id, caption, avatar, remark name and sort index in a two-button alert dialog, and
 * writes the edited remark name and index back into the given UserInfo. The theme constructor
 * inflates the layout and binds the views. The full constructor then stores the user, caption,
 * index and listener and fills those views, so the views exist before bindData reads them. Only
 * the positive button saves: it changes the same UserInfo object and passes it to OnSetListener.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

public class EditNicknameDialog extends AlertDialog implements
        android.content.DialogInterface.OnClickListener {

    private int sortOrder = 1;
    private int groupType = 1;

    private TextView useridView;
    private TextView usernameView;
    private TextView nicknameView;
    private TextView indexView;
    private ImageView imageView;

    private UserInfo user;
    private String caption;
    private int index;

    private OnSetListener listener;

    /**
     * Builds the dialog frame: both buttons route to this onClick, the title is set, the layout is
     * inflated and the views are looked up. No user data is set yet, so the data constructor's
     * binding steps must follow.
     */
    public EditNicknameDialog(Context context, int theme) {
        super(context, 3);
        Context context2 = getContext();
        setButton(AlertDialog.BUTTON_POSITIVE, "修 改", this);
        setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);

        setTitle("修改备注名和排序");
        setIcon(0);

        LayoutInflater inflater = (LayoutInflater) context2
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_editnickname, null);
        setView(view);

        bindViews(view);
    };

    public EditNicknameDialog(Context context, UserInfo user, String caption,
                              int index, OnSetListener listener) {
        // Must run first, so that bindViews has filled the view fields before bindData uses them.
        this(context, THEME_HOLO_LIGHT);

        this.user = user;
        this.caption = caption;
        this.index = index;
        this.listener = listener;

        beforeBind();
        bindData();
        afterBind();
    }

    private void save() {
        // Does nothing when no listener was given, so the user object is left untouched.
        if (listener != null) {
            String nickname = nicknameView.getText().toString().trim();
            user.nickname = nickname;
            int index = this.index;
            // The trimmed text is parsed, so " 12 " gives 12, while empty or non-numeric text such
            // as "abc" keeps the index given to the constructor.
            try {
                index = Integer.parseInt(indexView.getText().toString().trim());
            } catch (NumberFormatException e) {
                // keep the original index
            }
            user.index = index;

            listener.onSelect(user);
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
        useridView = (TextView) view.findViewById(R.id.tv_user_userid);
        usernameView = (TextView) view.findViewById(R.id.tv_user_username);
        imageView = (ImageView) view.findViewById(R.id.iv_user_image);
        nicknameView = (TextView) view.findViewById(R.id.tv_user_nickname);
        indexView = (TextView) view.findViewById(R.id.tv_user_index);
    };

    /**
     * Hook called after the data is bound.
     */
    protected void afterBind() {

    }

    /**
     * Requires user to be non-null and the views to be bound; the sort index field shows the
     * constructor's index, not user.index.
     */
    protected void bindData() {

        // 设置caption和name
        useridView.setText(user.destid + "");
        usernameView.setText(caption);

        if (TextUtils.isEmpty(caption)) {

        }
        nicknameView.setText(user.nickname);

        // Folds imageid into the array range: negatives are mirrored and values above 80 wrap, so
        // -85 becomes 85 and then 5. 80 itself is kept, so ImagesUtils.images is read at 0 to 80.
        int imageindex = user.imageid;
        if (imageindex < 0) {
            imageindex = -imageindex;
        }
        if (imageindex > 80) {
            imageindex = imageindex % 80;

        }
        imageView.setImageResource(ImagesUtils.images[imageindex]);
        indexView.setText(index + "");
    };

    public interface OnSetListener {
        void onSelect(UserInfo user);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button has no case, so cancelling only closes the dialog and leaves the
        // user unchanged.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                save();
                break;

        }

    }

}
