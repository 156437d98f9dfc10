/*
 * Lets the user pick one of four open levels with radio buttons and reports the chosen level to
 * OnSetListener when the positive button is pressed. The theme constructor inflates and binds the
 * views. The full constructor stores the current level, checks its button, and only then attaches
 * the change listener that keeps openLevel in step with the selection. The mapping runs in
 * reverse: level 3 is the first button and level 0 the fourth.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvira.pubqq.R;

public class EditOpenLevelDialog extends AlertDialog implements
        android.content.DialogInterface.OnClickListener {

    /**
     * Defaults to 3; the check-change listener keeps it current and submit reads it.
     */
    private int openLevel = 3;
    private RadioGroup levelGroup;
    private RadioButton level1Button;
    private RadioButton level2Button;
    private RadioButton level3Button;
    private RadioButton level4Button;

    private OnSetListener listener;

    public EditOpenLevelDialog(Context context, int theme) {
        super(context, 3);
        Context context2 = getContext();
        setButton(AlertDialog.BUTTON_POSITIVE, "修 改", this);
        setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);

        setTitle("修改开放级别");
        setIcon(0);

        LayoutInflater inflater = (LayoutInflater) context2
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_editopenlevel, null);
        setView(view);

        bindViews(view);

    };

    public EditOpenLevelDialog(Context context, int openlevel,
                               OnSetListener listener) {
        // Binds the views, so levelGroup exists before checkCurrentLevel uses it.
        this(context, THEME_HOLO_LIGHT);

        this.openLevel = openlevel;
        this.listener = listener;
        // Runs before setListeners, so this first check does not go through the listener;
        // openLevel already holds the matching value.
        checkCurrentLevel();

        setListeners();
    }

    private void submit() {
        if (listener != null) {
            listener.onSelect(openLevel);
        }
    }

    /**
     * Binds the views of the layout.
     */
    protected void bindViews(View view) {
        levelGroup = (RadioGroup) view.findViewById(R.id.rg_openlevel);
        level1Button = (RadioButton) view.findViewById(R.id.rb_level1);
        level2Button = (RadioButton) view.findViewById(R.id.rb_level2);
        level3Button = (RadioButton) view.findViewById(R.id.rb_level3);
        level4Button = (RadioButton) view.findViewById(R.id.rb_level4);
    };

    /**
     * 把当前开放级别值在对话框中显示
     */
    protected void checkCurrentLevel() {
        // Only 0 to 3 are mapped. Any other level leaves every button unchecked and is sent back
        // unchanged unless the user picks one.
        if (openLevel == 3) {
            levelGroup.check(level1Button.getId());
        } else if (openLevel == 2) {
            levelGroup.check(level2Button.getId());
        } else if (openLevel == 1) {
            levelGroup.check(level3Button.getId());
        } else if (openLevel == 0) {
            levelGroup.check(level4Button.getId());
        }

    };

    protected void setListeners() {
        levelGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Inverse of checkCurrentLevel: picking the second button sets 2 and the
                        // fourth sets 0, so the two blocks must change together.
                        if (checkedId == level1Button.getId()) {
                            openLevel = 3;
                        } else if (checkedId == level2Button.getId()) {
                            openLevel = 2;
                        } else if (checkedId == level3Button.getId()) {
                            openLevel = 1;
                        } else if (checkedId == level4Button.getId()) {
                            openLevel = 0;
                        }
                    }
                });
    };

    public interface OnSetListener {
        void onSelect(int openlevel);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel has no case, so it closes the dialog without reporting.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                submit();
                break;

        }
    }

}
