/*
 * Asks for one of eight ratings of a user shown by id and name, and reports the rating to
 * OnSetListener on the positive button. The theme constructor inflates the layout and binds the
 * views. The full constructor stores the user data and listener, fills the two text views and
 * attaches the radio listener that keeps selectedRating current. The listener also has a two-value
 * onSelect, which MarkResultCallback in this package calls with two bytes read from received data,
 * through the package-visible listener field.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvira.pubqq.R;

public class MarkUserDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {

	private int userId;

	private String username;
	private TextView useridView;
	private TextView usernameView;
	RadioGroup ratingGroup;
	RadioButton ratingButton1;
	RadioButton ratingButton2;
	RadioButton ratingButton3;
	RadioButton ratingButton4;
	RadioButton ratingButton5;
	RadioButton ratingButton6;
	RadioButton ratingButton7;
	RadioButton ratingButton8;
	/**
	 * Starts at 0, so confirming without a choice reports the same value as the first button.
	 */
	private int selectedRating;

	/**
	 * Package-visible so MarkResultCallback can reach it; it stays null until the full constructor
	 * sets it.
	 */
	OnSetListener listener;

	public interface OnSetListener {
		void onSelect(int rating);

		void onSelect(int rating,int type);
	}

	public MarkUserDialog(Context context, int theme) {
		super(context, 3);
		Context context2 = getContext();
		setButton(AlertDialog.BUTTON_POSITIVE, "确 定", this);
		setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);

		setTitle("评价好友");
		getWindow().setDimAmount(0);
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) context2
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.money_markuser, null);
		setView(view);

		bindViews(view);

	};

	public MarkUserDialog(Context context, int userid, String username,
			OnSetListener listener) {
		// Inflates and binds first, so fillValues and setListeners find their views.
		this(context, THEME_HOLO_LIGHT);

		this.userId = userid;
		this.username = username;
		this.listener = listener;
		beforeBind();
		fillValues();
		setListeners();
	}

	private void submit() {
		if (listener != null) {
			// Only the one-argument onSelect is called here.
			listener.onSelect(selectedRating);
		}
	}

	protected void beforeBind() {
	}

	protected void bindViews(View view) {
		useridView = (TextView) view.findViewById(R.id.tv_user_userid);
		usernameView = (TextView) view.findViewById(R.id.tv_user_username);
		ratingGroup = (RadioGroup) view.findViewById(R.id.RadioGroup01);
		ratingButton1 = (RadioButton) view.findViewById(R.id.RadioBtn01);
		ratingButton2 = (RadioButton) view.findViewById(R.id.RadioBtn02);
		ratingButton3 = (RadioButton) view.findViewById(R.id.RadioBtn03);
		ratingButton4 = (RadioButton) view.findViewById(R.id.RadioBtn04);
		ratingButton5 = (RadioButton) view.findViewById(R.id.RadioBtn05);
		ratingButton6 = (RadioButton) view.findViewById(R.id.RadioBtn06);
		ratingButton7 = (RadioButton) view.findViewById(R.id.RadioBtn07);
		ratingButton8 = (RadioButton) view.findViewById(R.id.RadioBtn08);

	}

	protected void fillValues() {
		useridView.setText(this.userId + "");
		usernameView.setText(this.username);
	}

	protected void setListeners() {
		ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps RadioBtn01 through RadioBtn08 to 0 through 7; any other id keeps the
				// previous rating.
				if (checkedId == R.id.RadioBtn01) {
					selectedRating = 0;
				} else if (checkedId == R.id.RadioBtn02) {
					selectedRating = 1;
				} else if (checkedId == R.id.RadioBtn03) {
					selectedRating = 2;
				} else if (checkedId == R.id.RadioBtn04) {
					selectedRating = 3;
				} else if (checkedId == R.id.RadioBtn05) {
					selectedRating = 4;
				} else if (checkedId == R.id.RadioBtn06) {
					selectedRating = 5;
				} else if (checkedId == R.id.RadioBtn07) {
					selectedRating = 6;
				} else if (checkedId == R.id.RadioBtn08) {
					selectedRating = 7;
				}
			}

		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel closes without reporting.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			submit();
			break;
		}
	}

}
