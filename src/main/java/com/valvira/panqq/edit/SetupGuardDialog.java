/*
 * Builds a dialog with four scroll pickers, each choosing one of four labelled levels, and packs
 * the four choices into one int for a listener. The two-argument constructor inflates
 * money_setguard, shows the dialog and binds the views. The four-argument constructor then sets
 * the scope caption, loads labels into the pickers, attaches listeners and sets the pickers again.
 * Each picker's listener stores the level for its chosen row in its own pickValue field, and the
 * positive button packs the four fields with computeResult. All pickers share one label list and a
 * parallel value list, both built once by getLabels.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class SetupGuardDialog extends AlertDialog
        implements
        DialogInterface.OnClickListener {
    private TextView captionView;
    private ScrollerPicker firstPicker;
    private ScrollerPicker fourthPicker;
    private SetupGuardDialog.OnSetListener listener;
    /**
     * Parallel to values: the row index a picker reports indexes both lists.
     */
    private ArrayList<String> labels = new ArrayList();
    private int pickIndex1 = 1;
    private int pickIndex2 = 1;
    private int pickIndex3 = 1;
    private int pickIndex4 = 1;
    /**
     * Levels captured from the pickers. Each stays 1 until its picker's endSelect fires with a
     * non-empty label.
     */
    private int pickValue1 = 1;
    private int pickValue2 = 1;
    private int pickValue3 = 1;
    private int pickValue4 = 1;
    /**
     * Packed value from the caller, replaced by each submitted result.
     */
    private int result;
    private ScrollerPicker secondPicker;
    /**
     * Picks the caption. Codes other than 2, 5 to 9 and 11, including this default 0, give an
     * empty caption.
     */
    private int scope = 0;
    private ScrollerPicker thirdPicker;
    private ArrayList<Integer> values = new ArrayList();

    public SetupGuardDialog(Context context, int style) {
        super(context, 3);
        Context ctx = this.getContext();
        this.setButton(-1, "确 定", this);
        this.setButton(-2, "取 消", this);
        this.setTitle("待遇设置");
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        this.getWindow().setDimAmount(0.0F);
        this.setIcon(0);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.money_setguard, (ViewGroup) null);
        this.setView(view);
        // The dialog becomes visible during construction, before the caption, pickers and listener
        // are set. The four-argument constructor fills it while it is already shown.
        this.show();
        this.bindViews(view);
    }

    public SetupGuardDialog(Context context, int scope, int result, OnSetListener listener) {
        this(context, 3);
        this.scope = scope;
        this.result = result;
        this.listener = listener;
        // All four calls need the views bound in the chained constructor. restorePickers runs
        // last, so its setDefault arguments are the final ones given to the pickers.
        this.updateCaption();
        this.setupPickers();
        this.setupListeners();
        this.restorePickers(this.result);
    }

    private void submit() {
        // Without a listener nothing is computed and result keeps its old value.
        if (this.listener != null) {
            int value = this.computeResult();
            this.result = value;
            this.listener.onSelect(value);
        }

    }

    // Packs the four picked values (0..3) two bits each, the first picker being the lowest
    protected int computeResult() {
        // Every value comes from the values list and so is at most 3, which keeps the two-bit
        // fields from spilling into each other. With all fields at their initial 1 the result is 1
        // | 4 | 16 | 64 = 85. Picks 3, 2, 1, 0 give 3 | 8 | 16 | 0 = 27.
        return this.pickValue1 | this.pickValue2 << 2 | this.pickValue3 << 4 | this.pickValue4 << 6;
    }

    // Labels and their values are filled in once, in matching order
    public ArrayList<String> getLabels() {
        ArrayList labelList;
        // The size check stops repeated calls from adding duplicates. Every setData call receives
        // the same list instance.
        if (this.values.size() == 0) {
            // Row 0 holds the highest value 3 and row 3 holds 0, so a row's value is 3 minus its
            // index.
            this.labels.add("响铃提醒");
            this.values.add(Integer.valueOf(3));
            this.labels.add("前台显示");
            this.values.add(Integer.valueOf(2));
            this.labels.add("静静排队");
            this.values.add(Integer.valueOf(1));
            this.labels.add("丢弃");
            this.values.add(Integer.valueOf(0));
            labelList = this.labels;
        } else {
            labelList = this.labels;
        }

        return labelList;
    }

    protected void updateCaption() {
        // Scope 2 gets a caption for a single friend. Scopes 5 to 9 and 11 get captions saying the
        // settings hold for every member of that kind of group.
        int currentScope = this.scope;
        String caption;
        if (currentScope != 2) {
            if (currentScope != 11) {
                switch (currentScope) {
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
        // The casts assume these ids name a TextView and four ScrollerPickers in money_setguard.
        this.captionView = (TextView) view.findViewById(R.id.tv_user_caption);
        this.firstPicker = (ScrollerPicker) view.findViewById(R.id.picker1);
        this.secondPicker = (ScrollerPicker) view.findViewById(R.id.picker2);
        this.thirdPicker = (ScrollerPicker) view.findViewById(R.id.picker3);
        this.fourthPicker = (ScrollerPicker) view.findViewById(R.id.picker4);
    }

    /**
     * Gives every picker the shared label list and passes setDefault a different argument per
     * picker, from 3 down to 0.
     */
    protected void setupPickers() {
        this.firstPicker.setData(this.getLabels());
        this.firstPicker.setDefault(3);
        this.secondPicker.setData(this.getLabels());
        this.secondPicker.setDefault(2);
        this.thirdPicker.setData(this.getLabels());
        this.thirdPicker.setDefault(1);
        this.fourthPicker.setData(this.getLabels());
        this.fourthPicker.setDefault(0);
    }

    /**
     * Gives each picker the shared labels again, with the same setDefault arguments as
     * setupPickers.
     */
    protected void restorePickers(int value) {
        this.firstPicker.setData(this.getLabels());
        this.firstPicker.setDefault(3);
        this.secondPicker.setData(this.getLabels());
        this.secondPicker.setDefault(2);
        this.thirdPicker.setData(this.getLabels());
        this.thirdPicker.setDefault(1);
        this.fourthPicker.setData(this.getLabels());
        this.fourthPicker.setDefault(0);
    }

    /**
     * Each picker gets its own anonymous listener that writes only its own pickIndex and pickValue
     * pair. The setDefault(1) calls made here are followed by those in restorePickers.
     */
    protected void setupListeners() {
        this.firstPicker.setData(this.getLabels());
        this.firstPicker.setDefault(1);
        this.firstPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
            @Override
            public void selecting(int index, String label) {
            }

            @Override
            public void endSelect(int index, String label) {
                // An empty label is ignored and the stored value stays as it was. Otherwise the
                // row index is mapped through values, so row 1 gives 2. The index must be a valid
                // row of the shared lists, or values.get throws.
                if (!label.equals("")) {
                    pickIndex1 = index;
                    pickValue1 = values.get(index).intValue();
                }
            }
        });
        this.secondPicker.setData(this.getLabels());
        this.secondPicker.setDefault(1);
        this.secondPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
            @Override
            public void selecting(int index, String label) {
            }

            @Override
            public void endSelect(int index, String label) {
                if (!label.equals("")) {
                    pickIndex2 = index;
                    pickValue2 = values.get(index).intValue();
                }
            }
        });
        this.thirdPicker.setData(this.getLabels());
        this.thirdPicker.setDefault(1);
        this.thirdPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
            @Override
            public void selecting(int index, String label) {
            }

            @Override
            public void endSelect(int index, String label) {
                if (!label.equals("")) {
                    pickIndex3 = index;
                    pickValue3 = values.get(index).intValue();
                }
            }
        });
        this.fourthPicker.setData(this.getLabels());
        this.fourthPicker.setDefault(1);
        this.fourthPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
            @Override
            public void selecting(int index, String label) {
            }

            @Override
            public void endSelect(int index, String label) {
                if (!label.equals("")) {
                    pickIndex4 = index;
                    pickValue4 = values.get(index).intValue();
                }
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button packs and reports the result.
        if (which == -1) {
            this.submit();
        }

    }

    /**
     * Receives the packed value from computeResult.
     */
    public interface OnSetListener {
        void onSelect(int value);
    }
}
