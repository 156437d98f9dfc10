/*
 * Lets the user request a permission level for a target, showing the target's id, name and avatar,
 * a picker of four permission levels and a message field. The full constructor relies on the
 * layout constructor for inflation and binding, then fills the views, loads the picker and
 * preselects the requested level when it is between 1 and 4. On the positive button the chosen
 * level is written into both type and nId of the passed AskInfo along with the trimmed message,
 * and the listener receives that same object.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class AskApplyDialog extends AlertDialog implements
        DialogInterface.OnClickListener
{

    // 权限名称
    private ArrayList<String> powerNames = new ArrayList<String>();
    // 权限ID
    private static ArrayList<Integer> typeIds = new ArrayList<Integer>();
    // 当前选择的序号
    private int selectedIndex = 1;
    private int selectedPower = 1;
    /**
     * Level passed in by the caller; 0 or anything outside 1..4 leaves the picker on its default
     * row.
     */
    private int requestedPower = 0;

    private ScrollerPicker picker;
    private AskInfo askInfo;
    private ImageView avatarView;
    private TextView userIdView;
    private TextView usernameView;

    private TextView messageView;

    private OnSetListener listener;

    public interface OnSetListener
    {
        void onSelect(AskInfo askInfo);
    }

    public AskApplyDialog(Context context, int theme)
    {
        super(context, 3);
        context = getContext();
        setButton(AlertDialog.BUTTON_POSITIVE, "确 定", this);
        setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);
        setTitle("申请权限？");
        setIcon(0);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_askapply, null);
        setView(view);

        picker = (ScrollerPicker) view.findViewById(R.id.picker);
        bindViews(view);
    }

    public AskApplyDialog(Context context, AskInfo askInfo, int power,
            OnSetListener listener)
    {
        this(context, 3);

        this.askInfo = askInfo;
        this.requestedPower = power;
        this.listener = listener;

        setupContent();
        fillViews();
        setupPicker();
    }

    private void confirm()
    {
        if (listener != null)
        {
            picker.clearFocus();
            // 要设置想要的修改值
            askInfo.type = this.selectedPower;
            // The same level goes into both fields.
            askInfo.nId = this.selectedPower;

            String message = messageView.getText().toString().trim();
            askInfo.message = message;

            listener.onSelect(askInfo);
        }
    }

    /**
     * 选项
     */
    public ArrayList<String> loadPowerOptions()
    {
        if (typeIds.size() > 0)
        {
            typeIds.clear();
        }
        if (powerNames.size() > 0)
        {
            powerNames.clear();
        }
        PowerUtils.getPowerIndex(0);
        // Four options: row i shows the name at myPowerText[1][i] and maps to level i + 1, so rows
        // 0..3 stand for levels 1..4.
        for (int i = 0; i <= 3; i++)
        {
            String typename = PowerUtils.myPowerText[1][i];
            powerNames.add(typename);
            typeIds.add(i + 1);
        }
        return powerNames;
    }

    protected void setupContent()
    {

    }

    protected void bindViews(View view)
    {
        userIdView = (TextView) view.findViewById(R.id.tv_user_userid);
        usernameView = (TextView) view.findViewById(R.id.tv_user_username);
        avatarView = (ImageView) view.findViewById(R.id.iv_user_image);
        messageView = (TextView) view.findViewById(R.id.tv_edit_message);
    }

    protected void fillViews()
    {
        userIdView.setText("" + askInfo.destid);
        usernameView.setText(askInfo.destname);
        // Sign dropped, then mod 80 above 80, so -81 gives 81 and then 1.
        int selected = askInfo.image;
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
    }

    protected void setupPicker()
    {
        picker.setData(loadPowerOptions());
        // Row 1 is the default, overridden just below by a valid requested level.
        picker.setDefault(1);
        picker.setOnSelectListener(new ScrollerPicker.OnSelectListener()
        {

            @Override
            public void endSelect(int index, String text)
            {
                if (!text.equals(""))
                {
                    selectedIndex = index;
                    // Rows with empty text are ignored; otherwise row index 2, for example, yields
                    // level 3.
                    selectedPower = typeIds.get(index);

                }

            }

			@Override
			public void selecting(int index, String text) {
				
			}
        });

        // Maps the requested level to its row: power 3 selects row 2, whose id is 3; 0 or 5 keeps
        // row 1.
        if (this.requestedPower > 0 && this.requestedPower < 5)
        {
            picker.setDefault(this.requestedPower - 1);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive button submits; cancel relies on AlertDialog's default dismissal.
        switch (which)
        {
        case BUTTON_POSITIVE:
            confirm();
            break;
        }

    }

}
