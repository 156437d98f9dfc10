/*
 * Asks for one of eight ratings of a target shown by id and name, and passes the chosen rating to
 * OnSetListener when the positive button is pressed. The theme constructor inflates the layout and
 * binds the views. The full constructor stores the target, adapts the title and captions to
 * targetType, fills in the id and name, and attaches the radio listener that keeps selectedRating
 * current. The listener receives only the rating, so the caller must track which target was rated.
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

public class MarkGroupDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * Selects the title and captions in setCaptions; a value with no branch keeps the default
	 * title and the layout's own captions.
	 */
	private int targetType = 0;

	private int targetId;
	private String targetName;
	private TextView groupIdView;
	private TextView groupNameView;
	private TextView captionIdView;
	private TextView captionNameView;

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
	 * Starts at 0, so confirming before any button is checked reports 0, the same value as the
	 * first button.
	 */
	private int selectedRating;

	private OnSetListener listener;

	public MarkGroupDialog(Context context, int arg1) {
		super(context, 3);
		Context context2 = getContext();
		setButton(AlertDialog.BUTTON_POSITIVE, "确 定", this);
		setButton(AlertDialog.BUTTON_NEGATIVE, "取 消", this);

		setTitle("评价群组");
		// A dim amount of 0 leaves the screen behind the dialog undimmed.
		getWindow().setDimAmount(0);
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) context2
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.money_markgroup, null);
		setView(view);

		bindViews(view);

	};

	public MarkGroupDialog(Context context, int targetType, int targetId,
			String targetName, OnSetListener listener) {
		this(context, THEME_HOLO_LIGHT);

		this.targetType = targetType;
		this.targetId = targetId;
		this.targetName = targetName;
		this.listener = listener;

		setCaptions();
		fillValues();
		setListeners();
	}

	private void submit() {
		if (listener != null) {
			listener.onSelect(selectedRating);
		}
	}

	protected void setCaptions() {
		// Handles targetType 5, 6, 7, 8, 9 and 11; each branch sets the title and both caption
		// labels together.
		if (this.targetType == 5) {
			setTitle("评价部门");
			captionIdView.setText("部门ID号：");
			captionNameView.setText("部门名称：");
		} else if (this.targetType == 6) {
			setTitle("评价会议室");
			captionIdView.setText("会议室ID：");
			captionNameView.setText("会议名称：");
		} else if (this.targetType == 7) {
			setTitle("评价该群");
			captionIdView.setText("群组ID号：");
			captionNameView.setText("群组名称：");
		} else if (this.targetType == 8) {
			setTitle("评价该班");
			captionIdView.setText("班级ID号：");
			captionNameView.setText("班级名称：");
		} else if (this.targetType == 9) {
			setTitle("评价俱乐部");
			captionIdView.setText("俱乐部ID：");
			captionNameView.setText("俱乐部名：");
		} else if (this.targetType == 11) {
			setTitle("评价地域");
			captionIdView.setText("地域ID号：");
			captionNameView.setText("地域名称：");
		}
	}

	protected void bindViews(View view) {
		groupIdView = (TextView) view.findViewById(R.id.tv_user_groupid);
		groupNameView = (TextView) view.findViewById(R.id.tv_user_groupname);
		captionIdView = (TextView) view.findViewById(R.id.tv_cap_groupid);
		captionNameView = (TextView) view.findViewById(R.id.tv_cap_groupname);
		ratingGroup = (RadioGroup) view.findViewById(R.id.RadioGroup01);
		ratingButton1 = (RadioButton) view.findViewById(R.id.RadioBtn01);
		ratingButton2 = (RadioButton) view.findViewById(R.id.RadioBtn02);
		ratingButton3 = (RadioButton) view.findViewById(R.id.RadioBtn03);
		ratingButton4 = (RadioButton) view.findViewById(R.id.RadioBtn04);
		ratingButton5 = (RadioButton) view.findViewById(R.id.RadioBtn05);
		ratingButton6 = (RadioButton) view.findViewById(R.id.RadioBtn06);
		ratingButton7 = (RadioButton) view.findViewById(R.id.RadioBtn07);
		ratingButton8 = (RadioButton) view.findViewById(R.id.RadioBtn08);
	};

	protected void fillValues() {
		groupIdView.setText(this.targetId + "");
		groupNameView.setText(this.targetName);
	}

	protected void setListeners() {
		ratingGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Compares against the layout ids directly, mapping RadioBtn01 to 0 up
						// through RadioBtn08 to 7; an unknown id keeps the previous rating.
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

	public interface OnSetListener {
		void onSelect(int rating);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel closes without calling the listener.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			submit();
			break;
		}

	}

}
