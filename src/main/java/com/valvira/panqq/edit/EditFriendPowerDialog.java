/*
 * Lets the user move a friend to another friend type with a scrolling picker. Type names and their
 * ids are loaded into two lists in the same order from GloableParams.FriendTypes. The picker is
 * preset to the entry whose id equals currentTypeId, and its end-of-scroll callback records the
 * chosen id. Confirming writes that id into the UserInfo and hands the same object to the
 * listener.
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
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.utils.AlertDialogUtils;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class EditFriendPowerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private ArrayList<String> typeNames = new ArrayList<String>();

	/**
	 * Static, so every instance shares and refills this list; index i matches typeNames index i
	 * and the picker row i.
	 */
	private static ArrayList<Integer> typeIds = new ArrayList<Integer>();


	private int currentTypeId;
	private int selectedIndex = 1;
	/**
	 * Changes only through endSelect; until the picker reports a choice it holds 1.
	 */
	private int selectedTypeId = 1;



	private OnSetListener listener;

	private ScrollerPicker typePicker;

	private TextView userIdText;
	private TextView userNameText;

	private UserInfo user;

	private ImageView avatarImage;

	private TextView typeText;


	public EditFriendPowerDialog(Context context, int theme) {

		super(context, 3);

		final Context mContext = getContext();

		setButton(BUTTON_POSITIVE, "修 改", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);

		setTitle("修改分类");

		setIcon(0);

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View myView;

		myView = layoutInflater.inflate(R.layout.alert_editpower, null);

		this.setView(myView);

		this.typePicker = (ScrollerPicker) myView.findViewById(R.id.picker);

		bindViews(myView);
	}

	private void notifySelection() {
		if (listener != null) {

			typePicker.clearFocus();

			// The same id is stored in both power and type of the passed-in UserInfo, which is
			// then handed to the listener.
			user.power = user.type = selectedTypeId;

			listener.onSelect(user);

		}
	}

	public interface OnSetListener {
		void onSelect(UserInfo user);
	}

	public EditFriendPowerDialog(Context context, UserInfo user,
			int currentTypeId, OnSetListener listener) {
		this(context, 3); // construct the AlertDialog
		this.user = user;
		this.currentTypeId = currentTypeId;
		this.listener = listener;

		setupDefaults();
		fillUserInfo();
		setupPicker();

		show();

		// Styling is applied once show() has run.
		AlertDialogUtils.setCustomDialogStyle(this);

	}

	/**
	 * Clears both lists and refills them in one pass, keeping name and id at the same index; an
	 * empty FriendTypes leaves both empty.
	 */
	public ArrayList<String> loadTypeNames() { // load friend type names and ids

		if (typeIds.size() > 0) {
			typeIds.clear();
		}

		if (typeNames.size() > 0) {

			typeNames.clear();

		}

		for ( FriendType type : GloableParams.FriendTypes) {

			typeNames.add(type.getName());

			typeIds.add(Integer.valueOf(type.typeId));

		}

		return typeNames;
	}

	protected void setupDefaults() {

	}

	protected void bindViews(View myView) {

		userIdText = (TextView) myView.findViewById(R.id.tv_user_userid);

		userNameText = (TextView) myView.findViewById(R.id.tv_user_username);

		avatarImage = (ImageView) myView.findViewById(R.id.iv_user_image);

		this.typeText = (TextView) myView.findViewById(R.id.tv_cap_usertype);

		typeText.setText("好友分类");

	}

	protected void fillUserInfo() {

		userIdText.setText(user.destid + "");

		userNameText.setText(user.nickname);

		int imageId = user.imageid;

		// Negative ids are negated and values above 80 are reduced mod 80, so -85 becomes 85 and
		// then 5; 80 itself is kept.
		if (imageId < 0) {

			imageId = 0 - imageId;

		}

		if (imageId > 80) {

			imageId = imageId % 80;
		}

		avatarImage.setImageResource(ImagesUtils.images[imageId]);

	}

	protected void setupPicker() { // set up type picker
		typePicker.setData(this.loadTypeNames());
		typePicker.setDefault(1);

		typePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {

			@Override
			public void endSelect(int index, String text) {

				// Empty text leaves the previous selection in place.
				if (!text.equals("")) {

					selectedIndex = index;

					selectedTypeId = typeIds.get(index);

				}

			}

			@Override
			public void selecting(int index, String text) {

			}
		});

		// Overrides the default row 1 with the index whose id equals currentTypeId; with no match,
		// row 1 stays.
		for (int i = 0; i < typeIds.size(); i++) {

			if (typeIds.get(i) == currentTypeId) {

				typePicker.setDefault(i);

				break;
			}
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Only the positive button reports a selection.
		if (which == BUTTON_POSITIVE) {
			notifySelection();
		}

	}
}
