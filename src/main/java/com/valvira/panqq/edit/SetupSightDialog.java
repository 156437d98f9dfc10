/*
 * Builds a dialog with eight check boxes and converts between their checked states and an int bit
 * mask. The two-argument constructor inflates money_setsight and binds the views. The
 * four-argument constructor stores scope, the starting mask and the listener, sets the scope
 * caption, checks the boxes from the mask, and then calls the onReady hook. On the positive
 * button, collectFlags reads the boxes back into a mask that is stored and passed to the listener.
 * Neither constructor shows the dialog, so the caller must call show.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvira.pubqq.R;

public class SetupSightDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private SetupSightDialog.OnSetListener listener;
    private TextView captionView;

    /**
     * flagBox1 to flagBox8 map to bit values 1, 2, 4 and so on up to 128, in both applyFlags and
     * collectFlags.
     */
    CheckBox flagBox1;
    CheckBox flagBox2;
    CheckBox flagBox3;
    CheckBox flagBox4;
    CheckBox flagBox5;
    CheckBox flagBox6;
    CheckBox flagBox7;
    CheckBox flagBox8;
    /**
     * The default 0 gives an empty caption.
     */
    private int scope =0;
    /**
     * Mask from the caller, replaced by each submitted value.
     */
    private int flags;

    public SetupSightDialog(Context context, int style) {
        super(context, 3);
        Context ctx = this.getContext();
        this.setButton(-1, "确 定", this);
        this.setButton(-2, "取 消", this);

        this.setTitle("保密设置");
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        this.getWindow().setDimAmount(0.0F);
        this.setIcon(0);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.money_setsight, (ViewGroup)null);
        this.setView(view);
        this.bindViews(view);
    }

    public SetupSightDialog(Context context, int scope, int flags, SetupSightDialog.OnSetListener listener) {
        this(context, 3);
        this.scope = scope;
        this.flags = flags;
        this.listener = listener;
        // updateCaption and restoreState both need the views bound earlier and the fields assigned
        // just above.
        this.updateCaption();
        this.restoreState();
        this.onReady();
    }
    private void submit() {
        // Without a listener the mask is not recomputed and flags keeps its old value.
        if(this.listener != null) {
            int value = this.collectFlags();
            this.flags = value;
            this.listener.onSelect(value);
        }

    }
    // Packs the eight check boxes into a bit mask, the first box being the lowest bit
    protected int collectFlags() {
        // For example, boxes 1, 3 and 8 checked give 1 | 4 | 128 = 133. The result is always
        // between 0 and 255.
        int mask = this.flagBox1.isChecked() ? 1 : 0;
        if(this.flagBox2.isChecked()) {
            mask |= 2;
        }

        if(this.flagBox3.isChecked()) {
            mask |= 4;
        }

        if(this.flagBox4.isChecked()) {
            mask |= 8;
        }

        if(this.flagBox5.isChecked()) {
            mask |= 16;
        }

        if(this.flagBox6.isChecked()) {
            mask |= 32;
        }

        if(this.flagBox7.isChecked()) {
            mask |= 64;
        }

        if(this.flagBox8.isChecked()) {
            mask |= 128;
        }

        return mask;
    }
    protected void updateCaption() {
        // Scope 2 gets a one-friend caption, 5 to 9 and 11 get whole-group captions, and any other
        // code gets an empty one.
        int currentScope = this.scope;
        String caption;
        if(currentScope != 2) {
            if(currentScope != 11) {
                switch(currentScope) {
                    case 5:
                        caption = "以下设置对该部门所有同事有效";
                        break;
                    case 6:
                        caption = "以下设置对该会议室所有同事有效";
                        break;
                    case 7:
                        caption = "以下设置对该群所有群友有效";
                        break;
                    case 8:
                        caption = "以下设置对该班所有同学有效";
                        break;
                    case 9:
                        caption = "以下设置对该俱乐部所有部友有效";
                        break;
                    default:
                        caption = "";
                }
            } else {
                caption = "以下设置对该社区所有邻居有效";
            }
        } else {
            caption = "以下设置仅对该好友有效";
        }

        this.captionView.setText(caption);
    }


    protected void bindViews(View view) {
        // The casts assume these ids name a TextView and eight CheckBoxes in money_setsight.
        this.captionView = (TextView)view.findViewById(R.id.tv_user_caption);
        this.flagBox1 = (CheckBox)view.findViewById(R.id.CheckBox01);
        this.flagBox2 = (CheckBox)view.findViewById(R.id.CheckBox02);
        this.flagBox3 = (CheckBox)view.findViewById(R.id.CheckBox03);
        this.flagBox4 = (CheckBox)view.findViewById(R.id.CheckBox04);
        this.flagBox5 = (CheckBox)view.findViewById(R.id.CheckBox05);
        this.flagBox6 = (CheckBox)view.findViewById(R.id.CheckBox06);
        this.flagBox7 = (CheckBox)view.findViewById(R.id.CheckBox07);
        this.flagBox8 = (CheckBox)view.findViewById(R.id.CheckBox08);
    }

    /**
     * Reverses collectFlags for the low eight bits. Each box is set or cleared explicitly, so any
     * earlier state is overwritten. Higher bits are ignored, so 389 (256 + 133) checks the same
     * boxes as 133 and is submitted back as 133.
     */
    protected void applyFlags(int mask) {
        if((mask & 1) == 1) {
            this.flagBox1.setChecked(true);
        } else {
            this.flagBox1.setChecked(false);
        }

        if((mask & 2) == 2) {
            this.flagBox2.setChecked(true);
        } else {
            this.flagBox2.setChecked(false);
        }

        if((mask & 4) == 4) {
            this.flagBox3.setChecked(true);
        } else {
            this.flagBox3.setChecked(false);
        }

        if((mask & 8) == 8) {
            this.flagBox4.setChecked(true);
        } else {
            this.flagBox4.setChecked(false);
        }

        if((mask & 16) == 16) {
            this.flagBox5.setChecked(true);
        } else {
            this.flagBox5.setChecked(false);
        }

        if((mask & 32) == 32) {
            this.flagBox6.setChecked(true);
        } else {
            this.flagBox6.setChecked(false);
        }

        if((mask & 64) == 64) {
            this.flagBox7.setChecked(true);
        } else {
            this.flagBox7.setChecked(false);
        }

        if((mask & 128) == 128) {
            this.flagBox8.setChecked(true);
        } else {
            this.flagBox8.setChecked(false);
        }

    }
    private class CheckBoxListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            button.getId();
        }
    }

    /**
     * Empty hook run last by the four-argument constructor. Subclasses can override it.
     */
    protected void onReady() {
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button reports a mask; cancel reports nothing.
        if(which == -1) {
            this.submit();
        }

    }
    /**
     * Receives the mask built by collectFlags.
     */
    public interface OnSetListener {
        void onSelect(int value);
    }


    /**
     * Checks the boxes from the constructor's mask, or from the last submitted mask if called
     * after a submit.
     */
    protected void restoreState() {
        this.applyFlags(this.flags);
    }
}
