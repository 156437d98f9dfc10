/*
 * Shows a user's id, name and avatar with a scroll picker of four power levels. On the positive
 * button it writes the chosen level into both the user's power and type, then passes the user to
 * OnSetListener. The theme constructor inflates the layout, shows the dialog and binds the views;
 * the full constructor then fills the user fields and sets up the picker. Picker positions 0 to 3
 * map to power values 1 to 4 through the list myPower.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class EditPowerDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * Static, so every instance shares it; loadPowerTexts clears and refills it each time a picker
	 * is set up.
	 */
	private static ArrayList<Integer> myPower = new ArrayList<Integer>();

	private TextView useridView;
	private TextView usernameView;
	private ImageView avatarView;
	private ScrollerPicker picker;

	private ArrayList<String> powerTexts = new ArrayList<String>();
	private UserInfo user;
	private int selectedIndex = 1;
	private int selectedPower = 1;
	private int currentPower;

	private OnSetListener listener;

	public EditPowerDialog(Context context, int theme) {
		super(context, 3);
		Context context2 = getContext();
		setButton(AlertDialog.BUTTON_POSITIVE, "修 改", this);
		setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);

		setTitle("修改权限");
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) context2
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_editpower, null);
		setView(view);
		// The dialog is already shown here, so a caller of the full constructor gets a visible
		// dialog whose fields are filled afterwards.
		show();
		picker = (ScrollerPicker) view.findViewById(R.id.picker);
		bindViews(view);

	};

	public EditPowerDialog(Context context, UserInfo user, int currentPower,
			OnSetListener listener) {
		this(context, THEME_HOLO_LIGHT);

		this.user = user;
		this.currentPower = currentPower;
		this.listener = listener;

		beforeBind();
		bindUser();
		setupPicker();
	}

	private void submit() {
		if (listener != null) {
			picker.clearFocus();
			// Both fields get the same value, taken from the last finished picker selection.
			user.power = user.type = selectedPower;
			listener.onSelect(user);
		}
	}

	public ArrayList<String> loadPowerTexts() {
		// Both lists are rebuilt from empty so repeated calls do not grow them; entry i pairs the
		// text myPowerText[1][i] with power i + 1.
		if (myPower.size() > 0) {
			myPower.clear();
		}
		if (powerTexts.size() > 0) {
			powerTexts.clear();
		}
		PowerUtils.getPowerIndex(0);
		for (int i = 0; i <= 3; i++) {
			powerTexts.add(PowerUtils.myPowerText[1][i]);
			myPower.add(i + 1);
		}
		return powerTexts;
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
		avatarView = (ImageView) view.findViewById(R.id.iv_user_image);
	};

	protected void bindUser() {
		useridView.setText(user.destid + "");
		usernameView.setText(user.nickname);

		int imageindex = user.imageid;
		if (imageindex < 0) {
			imageindex = -imageindex;
		}
		// Same folding as the other dialogs: -85 becomes 85 and then 5, while 80 is kept.
		if (imageindex > 80) {
			imageindex = imageindex % 80;
		}
		avatarView.setImageResource(ImagesUtils.images[imageindex]);
	};

	protected void setupPicker() {
		picker.setData(loadPowerTexts());
		picker.setDefault(1);
		picker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
			@Override
			public void endSelect(int index, String level) {
				// Empty text keeps the previous selection; otherwise picker index 2, for example,
				// selects power 3.
				if (!level.equals("")) {
					selectedIndex = index;
					selectedPower = myPower.get(index);
				}
			}

			@Override
			public void selecting(int index, String text) {

			}
		});
		// 显示officer当前现有的权限登记。
		int currentIndex = currentPower;
		// Only powers 1 to 4 move the picker, so power 4 selects position 3; any other value
		// leaves it at position 1.
		if ((currentIndex > 0) && (currentIndex < 5)) {
			picker.setDefault(currentIndex - 1);
		}
	}

	public interface OnSetListener {
		void onSelect(UserInfo user);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			submit();
			break;
		}
	}

}
