/*
 * Grid adapter showing one checkbox per keyword and tracking which are checked in a boolean array
 * parallel to the keyword list. The selection converts to and from an int bit mask in which bit i
 * stands for keyword i, and the checkbox listener refuses a new check once five entries are
 * already checked.
 */
package com.valvira.panqq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valvira.pubqq.R;

public class KeywordGridAdapter extends BaseAdapter {
    private String[] datas;
    private LayoutInflater mInflater;
    private int checkCount = 0;
    private boolean[] checkArray;
    private int selectindex;

    class ViewHolder { public CheckBox ch; ViewHolder() {} }

    /**
     * Needs at least 30 keywords, since bits 0 to 29 index checkArray directly; e.g. entries 0 and
     * 2 checked give 1 + 4 = 5.
     */
    public int getSelectionMask() {
        int iret = 0;
        for (int bit = 0; bit < 30; bit++) {
            if (this.checkArray[bit]) {
                iret |= 1 << bit;
            }
        }
        return iret;
    }

    /**
     * Reverse of getSelectionMask, shifting one bit per step: imask 6 (binary 110) checks entries
     * 1 and 2 and clears all others, then the grid redraws.
     */
    public void setSelectionMask(int imask) {
        this.selectindex = imask;
        for (int i = 0; i < 30; i++) {
            if ((imask & 1) == 1) {
                this.checkArray[i] = true;
            } else {
                this.checkArray[i] = false;
            }
            imask >>= 1;
        }
        notifyDataSetChanged();
    }

    public KeywordGridAdapter(String[] strs, Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.datas = strs;
        this.checkArray = new boolean[strs.length];
    }

    @Override
    public int getCount() {
        String[] strArr = this.datas;
        if (strArr != null) {
            return strArr.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_keyword_gridview, null);
            holder = new ViewHolder();
            holder.ch = (CheckBox) convertView.findViewById(R.id.checkboxitem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ch.setText(this.datas[position]);
        // Clearing the listener first stops a recycled view's old listener from firing for its
        // previous position while the stored state is applied.
        holder.ch.setOnCheckedChangeListener(null);
        if (this.checkArray[position]) {
            holder.ch.setChecked(true);
        } else {
            holder.ch.setChecked(false);
        }

        holder.ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Counts entries already checked; the clicked one is not yet stored, so with four
                // others checked the new check is kept, and with five it is undone.
                if (isChecked) {
                    KeywordGridAdapter.this.checkCount = 0;
                    for (int i = 0; i < KeywordGridAdapter.this.checkArray.length; i++) {
                        if (KeywordGridAdapter.this.checkArray[i]) {
                            KeywordGridAdapter.this.checkCount = KeywordGridAdapter.this.checkCount + 1;
                        }
                    }
                    if (KeywordGridAdapter.this.checkCount >= 5) {
                        KeywordGridAdapter.this.checkCount = 0;
                        // Unchecking here re-enters this listener with false, which stores false
                        // for this position.
                        buttonView.setChecked(false);
                        return;
                    }
                }
                KeywordGridAdapter.this.checkArray[position] = isChecked;
            }
        });

        if (this.checkCount >= 5) {
            holder.ch.setChecked(false);
            this.checkArray[position] = false;
            notifyDataSetChanged();
        }
        return convertView;
    }
}
