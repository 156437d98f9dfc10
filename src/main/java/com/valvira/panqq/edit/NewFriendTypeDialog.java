/*
 * Builds a dialog for creating, editing or deleting a friend category described by a GroupInfo.
 * The two-argument constructor inflates the layout and binds the views. The four-argument
 * constructor then stores the category, mode and listener, sets the title and buttons by mode,
 * fills the text fields and avatar, and calls the onReady hook, in that order. Pressing the
 * positive button runs submit. Submit copies the old group id into type, writes the typed name and
 * id back into the same GroupInfo for create and edit modes, and hands that object to the
 * listener.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

public class NewFriendTypeDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Held by reference: submit changes this object in place, so the listener receives the same
     * instance the caller passed in.
     */
    private GroupInfo groupInfo;
    private OnSetListener listener;
    /**
     * Drives configureButtons, populateViews and submit. A value other than 2071, 2073 or 2081
     * keeps the base constructor's title and button and leaves the text views as inflated.
     */
    private int mode;

    private ImageView avatar;
    private TextView newTypeIdView;
    private TextView newTypeNameView;
    private TextView typeIdView;
    private TextView typeNameView;

    public interface OnSetListener {
        void onSelect(GroupInfo groupInfo);
    }

    public NewFriendTypeDialog(Context context, int style) {
        super(context, 3);
        Context ctx = this.getContext();
        // -1 and -2 are AlertDialog's positive and negative button ids, and both route to this
        // dialog's onClick. The title and button text set here are defaults that configureButtons
        // replaces for known modes.
        this.setButton(-1, "修 改", this);
        this.setButton(-2, "取 消", this);
        this.setTitle("修改备注名和排序");
        this.setIcon(0);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.alert_editfriendtype, (ViewGroup)null);
        this.setView(view);
        // Views must be bound here, because the four-argument constructor then calls
        // populateViews, which dereferences them.
        this.bindViews(view);
    }

    public NewFriendTypeDialog(Context context, GroupInfo groupInfo, int mode, OnSetListener listener) {
        this(context, 3);
        this.groupInfo = groupInfo;
        this.mode = mode;
        this.listener = listener;
        // groupInfo and mode must be assigned before these calls because both read them. A null
        // groupInfo fails in populateViews when imageid is read, whatever the mode.
        this.configureButtons();
        this.populateViews();
        this.onReady();
    }

    private void submit() {
        // Without a listener the click does nothing and groupInfo is left untouched.
        if(this.listener != null) {
            GroupInfo info = this.groupInfo;
            // Saves the current id in type before groupid may be overwritten below, so type keeps
            // the pre-edit id.
            info.type = info.groupid;
            String newName = this.newTypeNameView.getText().toString().trim();
            String newIdText = this.newTypeIdView.getText().toString().trim();
            // Text is trimmed first, so " 7 " gives 7 and an empty field gives 0. Text that is not
            // a valid int, such as "12a" or a number beyond the int range, makes parseInt throw
            // NumberFormatException out of the click handler.
            int newId = newIdText.isEmpty() ? 0 : Integer.parseInt(newIdText);
            // In delete mode 2081 the entered text is ignored, so the listener gets the object
            // with only type changed.
            if(this.mode == 2071 || this.mode == 2073) {
                GroupInfo target = this.groupInfo;
                target.groupname = newName;
                target.nickname = newName;
                target.groupid = newId;
            }

            this.listener.onSelect(this.groupInfo);
        }

    }

    /**
     * The casts assume these ids name TextViews and an ImageView in alert_editfriendtype.
     */
    protected void bindViews(View view) {
        this.typeIdView = (TextView)view.findViewById(R.id.tv_typeid);
        this.typeNameView = (TextView)view.findViewById(R.id.tv_typename);
        this.avatar = (ImageView)view.findViewById(R.id.iv_user_image);
        this.newTypeNameView = (TextView)view.findViewById(R.id.tv_new_typename);
        this.newTypeIdView = (TextView)view.findViewById(R.id.tv_new_typeid);
    }

    // 2071 creates, 2073 edits and 2081 deletes a friend category
    protected void configureButtons() {
        int currentMode = this.mode;
        if(currentMode != 2071) {
            if(currentMode != 2073) {
                if(currentMode == 2081) {
                    this.setTitle("删除好友类别");
                    this.setButton(-1, "删 除", this);
                }
            } else {
                this.setTitle("修改好友类别");
                this.setButton(-1, "修 改", this);
            }
        } else {
            this.setTitle("新建好友类别");
            this.setButton(-1, "新 建", this);
        }
        this.setIcon(0);
        // The negative button is set again for every mode, unknown ones included.
        this.setButton(-2, "取 消", this);

    }

    /**
     * Empty hook run last by the four-argument constructor, after the views are filled. Subclasses
     * can override it.
     */
    protected void onReady() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button submits; cancel just lets the dialog close.
        if(which == -1) {
            this.submit();
        }

    }

    protected void populateViews() {
        int currentMode = this.mode;
        NewFriendTypeDialog dialog;
        StringBuilder builder;
        if(currentMode != 2071) {
            if(currentMode != 2073) {
                // Delete mode shows the current id and name, puts fixed text in the new fields and
                // disables them so they cannot be edited.
                if(currentMode == 2081) {
                    TextView idView = this.typeIdView;
                    builder = new StringBuilder();
                    builder.append("");
                    builder.append(this.groupInfo.groupid);
                    idView.setText(builder.toString());
                    this.typeNameView.setText(this.groupInfo.nickname);
                    this.newTypeNameView.setText("不需要修改");
                    this.newTypeIdView.setText("0");
                    this.newTypeNameView.setEnabled(false);
                    dialog = this;
                    dialog.newTypeIdView.setEnabled(false);
                }
            } else {
                // Edit mode pre-fills the new name and id with the current nickname and groupid,
                // so submitting them unchanged keeps both values.
                TextView idView = this.typeIdView;
                builder = new StringBuilder();
                builder.append("");
                builder.append(this.groupInfo.groupid);
                idView.setText(builder.toString());
                this.typeNameView.setText(this.groupInfo.nickname);
                this.newTypeNameView.setText(this.groupInfo.nickname);
                dialog = this;
                TextView newIdView = dialog.newTypeIdView;
                StringBuilder idBuilder = new StringBuilder();
                idBuilder.append("");
                idBuilder.append(dialog.groupInfo.groupid);
                newIdView.setText(idBuilder.toString());
            }
        } else {
            // Create mode shows fixed text for the current id and name and starts the new id at 0,
            // the same value submit produces for an empty field.
            this.typeIdView.setText("由服务器指定");
            this.typeNameView.setText("在下行指定");
            this.newTypeNameView.setText("");
            this.newTypeIdView.setText("0");
            this.newTypeNameView.setHint("输入类型名");
            this.newTypeIdView.setHint("可以指定ID");
        }

        // The avatar index is the absolute image id, reduced modulo 80 only when it is above 80.
        // For example, -85 gives 85 and then 5, while 80 stays 80, so ImagesUtils.images needs at
        // least 81 entries.
        int imageId = this.groupInfo.imageid;
        int absoluteId = imageId;
        if(imageId < 0) {
            absoluteId = -imageId;
        }

        int imageIndex = absoluteId;
        if(absoluteId > 80) {
            imageIndex = absoluteId % 80;
        }

        this.avatar.setImageResource(ImagesUtils.images[imageIndex]);
    }
}
