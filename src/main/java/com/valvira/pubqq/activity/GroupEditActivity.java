/*
 * Shows and edits one group's record (id, name, image, two category values, member count and open
 * level), with captions and pickers chosen by groupType. onCreate binds the views, reads the
 * Intent extras into fields, snapshots the editable values into the bak fields, and then refreshes
 * everything from the server, or from a locally stored GroupNode when no server address is set.
 * Picker dialogs write their choice into the shared fields, and setGroupInfo turns those fields
 * back into text. The edit and delete confirmations build a GroupInfo from the fields and hand it
 * to EditClient. Voting, upgrading and gifting go through markClient, and their byte responses are
 * decoded into toasts.
 */
package com.valvira.pubqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.client.AskClient;
import com.valvira.panqq.client.EditClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.getClient;
import com.valvira.panqq.client.markClient;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.utils.KeywordUtils;
import com.valvira.panqq.common.utils.OpenLevelUtils;
import com.valvira.panqq.edit.BanGroupDialog;
import com.valvira.panqq.edit.EditOpenLevelDialog;
import com.valvira.panqq.edit.MarkGroupDialog;
import com.valvira.panqq.edit.MoneyGiveGroupDialog;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.CollegeUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.GroupManger;
import com.valvira.panqq.list.utils.UserUtil;
import com.valvira.panqq.picker.AddressPickerDialog;
import com.valvira.panqq.picker.CityPickerDialog;
import com.valvira.panqq.picker.DeptPickerDialog;
import com.valvira.panqq.picker.GradePickerDialog;
import com.valvira.panqq.picker.ImagePickerDialog;
import com.valvira.panqq.picker.KeyPickerDialog;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.MoneyUtil;
import com.valvira.pubqq.R;

/**
 * One onClick dispatches on the view id for every view that setListener registers with this
 * activity; picker and confirmation results come back through anonymous listeners that write the
 * activity's fields.
 */
public class GroupEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onActivityResult has no case for this code, so a result with it falls to the default branch.
	 */
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 225;
	/**
	 * onActivityResult matches this code only when the result is RESULT_OK.
	 */
	public static final int REQUEST_CODE_ADD_TO_CONTACT = 226;

	private TextView txt_title, txt_groupid, txt_type, txt_enyear, txt_number,
			cap_groupid, cap_groupname, cap_type, cap_enyear;
	private EditText txt_groupname;
	private RelativeLayout lay_image, lay_groupname, lay_openlevel, lay_type,
			lay_enyear;
	private ImageView img_photo, img_back, img_right;
	private Button btn_editgroup, btn_deletegroup, btn_toblack, btn_markgroup,
			btn_listmember, btn_liftgroup;
	private TextView txt_openlevel;
	private LinearLayout lay_right;
	private TextView txt_right;
	/**
	 * Starting values for the id, name, type and image; initView and initData replace them from
	 * the Intent before any view shows them.
	 */
	private int nGroupId = 10100;
	private String strGroupName = "情已停机";
	private int groupType = 7;
	private int nImage = 10;
	/**
	 * nKeyword and nAddress are the two category values sent in GroupInfo. nCollege, nEnyear,
	 * nDept and nCity hold picker state, and setGroupInfo derives them from nKeyword/nAddress
	 * according to groupType.
	 */
	int nKeyword = 2, nAddress = 2, nCollege = 2, nEnyear = 2, nDept = 30,
			nCity = 2;
	private int iNumber = 20;
	private int iLevel = 2;
	/**
	 * Snapshot taken once in initData, from the Intent values; editGroup compares the current
	 * fields against it to reject a submit with no changes.
	 */
	private String bakGroupName;
	int bakKeyword = 2, bakAddress = 2;
	private int bakLevel = 2;

	/**
	 * Requires a non-empty server address. It shows a loading dialog and sends groupType, nGroupId
	 * and option through markClient.putMoneyDiamond. The reply bytes are read at fixed offsets,
	 * and the dialog is dismissed on both success and failure.
	 */
	private void GiveDiamond(final int option, int value) {
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nGroupId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
		} else {
			this.getLoadingDialog("正在赠送中...").show();
			markClient.putMoneyDiamond(groupType, nGroupId, option, new getCallBack() {
				@Override
				public void onSuccess(int statusCode, byte[] responseBody) {

					// Bytes 8 to 11 are joined with colons as Java byte values, so each part
					// prints in the range -128 to 127.
					String szDiamond = "" + responseBody[8] + ":"
							+ responseBody[9] + ":" + responseBody[10] + ":"
							+ responseBody[11];
					// Bytes 4 to 7 are combined into one int by MoneyUtil.ByteArrayToInt, then
					// rounded to the nearest hundredth: 12345 gives (12345+50)/100 = 123, and 1250
					// gives 13.
					int nMoney = MoneyUtil.ByteArrayToInt(responseBody[4],
							responseBody[5], responseBody[6], responseBody[7]);
					nMoney = (nMoney + 50) / 100;
					// Options 0 to 3 each pick one of four gift names, and any other option leaves
					// the name empty.
					final String szMessage = "成功赠送"
							+ (option == 0 ? "绿卡" : option == 1 ? "蓝盾"
									: option == 2 ? "红运" : option == 3 ? "金钻"
											: "") + "。\n" + "自己金钱余额:"
							+ nMoney + "\n对方钻石:" + szDiamond;
					// The dialog and the toast are touched only inside runOnUiThread, not directly
					// in the network callback.
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在赠送中...").dismiss();
							Utils.showLongToast(GroupEditActivity.this,
									szMessage);
						}
					});
				}

				@Override
				public void onFailure(final int statusCode, final String content) {
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在赠送中...").dismiss();
							Utils.showLongToast(GroupEditActivity.this,
									content);
						}
					});
				}
			});

		}
	}

	/**
	 * Same flow as GiveDiamond, but it calls markClient.putMoneyLift with only the group type and
	 * id. It uses the same loading text as gifting.
	 */
	private void LiftGroup(final int option) {
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nGroupId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
		} else {
			this.getLoadingDialog("正在赠送中...").show();
			markClient.putMoneyLift(groupType, nGroupId, new getCallBack() {
				@Override
				public void onSuccess(int statusCode, byte[] responseBody) {

					int nMoney = MoneyUtil.ByteArrayToInt(responseBody[4],
							responseBody[5], responseBody[6], responseBody[7]);
					nMoney = (nMoney + 50) / 100;
					// Bytes 8 to 11 are decoded and rounded the same way as the money in bytes 4
					// to 7; for example 250 becomes (250+50)/100 = 3.
					int nExcharge = MoneyUtil.ByteArrayToInt(responseBody[8],
							responseBody[9], responseBody[10], responseBody[11]);
					nExcharge = (nExcharge + 50) / 100;

					final String szMessage = "成功升级群组。\n" + "自己金钱:" + nMoney
							+ "\n对方级别:" + nExcharge;
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在赠送中...").dismiss();
							Utils.showLongToast(GroupEditActivity.this,
									szMessage);
						}
					});
				}

				@Override
				public void onFailure(final int statusCode, final String content) {
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在赠送中...").dismiss();
							Utils.showLongToast(GroupEditActivity.this,
									content);
						}
					});
				}
			});

		}
	}

	/**
	 * Sends one vote, with the index chosen in MarkGroupDialog, through markClient.putMarkVote.
	 * The reply carries today's vote count and the daily maximum.
	 */
	private void MarkGroup(int index) {
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nGroupId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
		} else {
			this.getLoadingDialog("正在投票中...").show();
			markClient.putMarkVote(groupType, nGroupId, index, new getCallBack() {
				@Override
				public void onSuccess(int statusCode, byte[] responseBody) {
					// vote counts arrive as unsigned bytes
					int nVoteToday = responseBody[4];
					// A stored byte of -20 reads as 236 after adding 256, so counts from 128 to
					// 255 survive the signed byte type.
					if (nVoteToday < 0)
						nVoteToday += 256;
					int nVoteMax = responseBody[8];
					if (nVoteMax < 0)
						nVoteMax += 256;
					// With 5 votes today and a maximum of 20, the toast says 15 remain. Once the
					// count reaches the maximum, it shows the daily-limit and per-vote cost text
					// instead.
					final String szMessage = "投票成功。\n" + "你今天已经投票"
							+ nVoteToday + "次，"
							+ (nVoteToday < nVoteMax ?
							"\n还可以投票" + (nVoteMax - nVoteToday) + "次\n"
							: "\n每天的投票最大次数为20+金钻等级。\n" + "超过的每次投票花费0.2个PQ币。\n");
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在投票中...").dismiss();
							Utils.showLongToast(GroupEditActivity.this,
									szMessage);
						}
					});
				}

				@Override
				public void onFailure(final int statusCode, final String content) {
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在正在投票中...").dismiss();
							Utils.showLongToast(GroupEditActivity.this,
									content);
						}
					});
				}
			});

		}
	}

	/**
	 * Called last in onCreate, after the views are bound, because reSetData writes to them.
	 * Without a server address, it loads the locally saved GroupNode for this type and id, applies
	 * it if one exists, and still shows the not-logged-in toast.
	 */
	private void getRemoteGroupInfo() {
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(nGroupId);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			GroupNode node = UserUtil.readGroupNode(groupType, nGroupId);
			if (node != null) {
				strGroupName = node.classname;
				nKeyword = node.keyword;
				nAddress = node.address;
				nImage = node.imageid;
				iLevel = node.openlevel;
				reSetData();
			}
			Utils.showLongToast(this, "你还没有登录服务器!");
		} else {
			this.getLoadingDialog("正在刷新数据...").show();

			// The reply is parsed into GroupEditInfo on the callback side. The fields are copied,
			// and the views refreshed, only inside runOnUiThread. The reply's type becomes
			// nKeyword and its enyear becomes nAddress.
			getClient.GetEditType(groupType, nGroupId, new getCallBack() {
				@Override
				public void onSuccess(int statusCode, byte[] responseBody) {
					final GroupEditInfo typeInfo = new GroupEditInfo(
							responseBody);
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在刷新数据...").dismiss();
							strGroupName = typeInfo.groupname;
							nImage = typeInfo.imageid;
							iLevel = typeInfo.openlevel;
							iNumber = typeInfo.number;
							nKeyword = typeInfo.type;
							nAddress = typeInfo.enyear;
							reSetData();
						}
					});
				}

				@Override
				public void onFailure(final int statusCode, final String content) {
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							GroupEditActivity.this.getLoadingDialog(
									"正在刷新数据...").dismiss();
							Utils.showLongToast(GroupEditActivity.this,
									content);
						}
					});
				}
			});

		}
	}

	/**
	 * Chooses the picker for the second category row. It differs from Select_Type only for type 2
	 * and the default case, which open the address picker here and the keyword picker there. Types
	 * 5, 6, 8, 9 and 11 open the same dialog from both rows, because those dialogs set both text
	 * views.
	 */
	protected void Select_Enyear() {
		switch (groupType) {
		case 9:
			change_city();
			break;
		case 5:
		case 6:
			change_depart();
			break;
		case 8:
			change_grade();
			break;
		case 2:
			change_address();
			break;
		case 11:
			change_city();
			break;

		default:
			change_address();
			break;
		}
	}

	protected void Select_Type() {
		switch (groupType) {
		case 9:
			change_city();
			break;
		case 5:
		case 6:
			change_depart();
			break;
		case 8:
			change_grade();
			break;
		case 2:
			change_keyword();
			break;
		case 11:
			change_city();
			break;

		default:
			change_keyword();
			break;
		}
	}

	/**
	 * Closes the screen through Utils.finish, the same as the img_back branch of onClick.
	 */
	public void back(View view) {
		Utils.finish(this);
	}

	// 修改地址
	public void change_address() {
		// The picker opens preselected at nAddress. A selection updates only nAddress and the
		// region text, and the toast shows the raw index.
		new AddressPickerDialog(this, 3, nAddress, false,
				new AddressPickerDialog.OnAddressSetListener() {

					@Override
					public void onAddressSelect(int select) {
						nAddress = select;
						txt_enyear.setText(AddressUtils.getAddress(nAddress));
						String text = "" + nAddress;
						Utils.showLongToast(GroupEditActivity.this, text);
					}
				}).show();
	}

	public void change_city() {
		// The choice is stored in both nCity and nKeyword, and it fills both rows: the
		// province-type name and the city name.
		new CityPickerDialog(this, 3, nCity, false,
				new CityPickerDialog.OnCitySetListener() {

					@Override
					public void onCitySelect(int select) {
						nCity = select;
						nKeyword = nCity;
						txt_type.setText(CityUtils.getCityTypeName(nCity));
						txt_enyear.setText(CityUtils.getCityName(nCity));
						String text = "" + nCity;
						Utils.showLongToast(GroupEditActivity.this, text);
					}
				}).show();
	}

	public void change_depart() {
		// The choice becomes both nDept and nKeyword, so the edit request carries the department
		// index as its keyword.
		new DeptPickerDialog(this, 3, nDept, false,
				new DeptPickerDialog.OnDeptSetListener() {

					@Override
					public void onDeptSelect(int select) {
						nKeyword = nDept = select;
						txt_type.setText(DepartUtils.getDepartName(nDept));
						txt_enyear.setText(DepartUtils.getDepartTypeName(nDept));
						String text = "" + nDept;
						Utils.showLongToast(GroupEditActivity.this, text);
					}
				}).show();
	}

	public void change_grade() {
		// The two-part choice sets both sent values: the first part goes into nCollege and
		// nKeyword, and the second into nEnyear and nAddress. Choosing 4 and 2019 shows the toast
		// "4-2019".
		new GradePickerDialog(this, 3, nCollege, nEnyear,
				new GradePickerDialog.OnGradeSetListener() {

					@Override
					public void onGradeSelect(int selectx, int selecty) {
						nKeyword = nCollege = selectx;
						nAddress = nEnyear = selecty;
						txt_type.setText(CollegeUtils.getCollege(nCollege));
						txt_enyear.setText("" + nEnyear);
						String text = selectx + "-" + selecty;
						Utils.showLongToast(GroupEditActivity.this, text);
					}
				}).show();
	}

	// 图片设置
	public void change_image() {
		// The chosen index is used directly to look up ImagesUtils.images, bypassing the range
		// folding that setGroupInfo applies.
		new ImagePickerDialog(this, 3,
				new ImagePickerDialog.OnImageSetListener() {

					@Override
					public void onImageSelect(int select) {
						nImage = select;
						img_photo.setImageResource(ImagesUtils.images[nImage]);
					}
				}).show();
	}

	// 关键字设置
	public void change_keyword() {
		// Opens preselected at nKeyword, and the toast shows the keyword text rather than the
		// index.
		new KeyPickerDialog(this, 3, nKeyword,
				new KeyPickerDialog.OnKeySetListener() {

					@Override
					public void onKeySelect(int key) {
						String text = KeywordUtils.getKeyword(key);
						nKeyword = key;
						txt_type.setText(KeywordUtils.getKeyword(key));
						Utils.showLongToast(GroupEditActivity.this, text);
					}
				}).show();
	}

	/**
	 * Needs a server address and a positive system admin power. When EditClient.deleteGroup
	 * returns true, the request is underway: the method returns, and the callback reports the
	 * outcome. When it returns false, the dialog is dismissed at once and a busy message is set.
	 */
	public void deleteGroup(GroupInfo groupinfo) {
		String strError = "";
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			strError = "你还没有登录服务器!";
		} else {
			int nAdminPower = GroupManger.getMyAdminPower();
			if (nAdminPower <= 0) {
				strError = "你不是系统管理员，无权修改!";
			} else {
				this.getLoadingDialog("正在发送请求...").show();
				if (EditClient.deleteGroup(groupType, groupinfo,
						new askCallBack() {
							@Override
							public void onSuccess(int statusCode,
									final String strMessage) {
								GroupEditActivity.this.getLoadingDialog(
										"正在发送请求...").dismiss();
								GroupEditActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										Utils.showLongToast(
												GroupEditActivity.this,
												strMessage);
									}
								});
							}

							@Override
							public void onFailure(int statusCode,
									final String strMessage) {
								GroupEditActivity.this.getLoadingDialog(
										"正在发送请求...").dismiss();
								GroupEditActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										Utils.showLongToast(
												GroupEditActivity.this,
												strMessage);
									}
								});
							}
						})) {
					return;
				} else {
					GroupEditActivity.this.getLoadingDialog("正在发送请求...")
							.dismiss();
					strError = "系统忙，稍后再试!";
				}
			}
		}
		// Reached only on the error paths, so strError always holds one of the three messages set
		// above.
		Utils.showLongToast(this, strError);
	}

	// 修改群资料
	public void editGroup(GroupInfo groupinfo) {
		String strError = "";
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			strError = "你还没有登录服务器!";
		} else {
			int nAdminPower = GroupManger.getMyAdminPower();
			if (nAdminPower <= 0 && GroupManger.getMemberPower(groupType,
					GloableParams.m_szUserId, nGroupId) <= 2) {
				strError = "你不是系统管理员也不是群组管理员，\n无权修改!";
			} else {
				// strGroupName was just set from the EditText by the confirm handler, so equals is
				// called on a non-null string here.
				if (strGroupName.equals(bakGroupName)
						&& bakKeyword == nKeyword && bakAddress == nAddress
						&& bakLevel == iLevel) {
					strError = "你还没有对数据作有效修改!";
				} else {
					this.getLoadingDialog("正在发送请求...").show();
					// As in deleteGroup, a true return means the request was sent and the callback
					// will report; false dismisses the dialog and falls through to the busy toast.
					if (EditClient.editGroup(groupType, groupinfo,
							new askCallBack() {
								@Override
								public void onSuccess(int statusCode,
										final String strMessage) {
									GroupEditActivity.this.getLoadingDialog(
											"正在发送请求...").dismiss();
									GroupEditActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											Utils.showLongToast(
													GroupEditActivity.this,
													strMessage);
										}
									});
								}

								@Override
								public void onFailure(int statusCode,
										final String strMessage) {
									GroupEditActivity.this.getLoadingDialog(
											"正在发送请求...").dismiss();
									GroupEditActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											Utils.showLongToast(
													GroupEditActivity.this,
													strMessage);
										}
									});
								}
							})) {
						return;
					} else {
						GroupEditActivity.this.getLoadingDialog("正在发送请求...")
								.dismiss();
						strError = "系统忙，稍后再试!";
					}
				}
			}
		}
		Utils.showLongToast(this, strError);
	}

	/**
	 * Must run before initView and initData, because both of them write to these views.
	 */
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		txt_groupid = (TextView) findViewById(R.id.tv_groupid);
		txt_groupname = (EditText) findViewById(R.id.tv_groupname);
		img_photo = (ImageView) findViewById(R.id.iv_image);
		txt_type = (TextView) findViewById(R.id.tv_type);
		txt_enyear = (TextView) findViewById(R.id.tv_enyear);
		txt_number = (TextView) findViewById(R.id.tv_number1);
		txt_openlevel = (TextView) findViewById(R.id.tv_openlevel);

		cap_groupid = (TextView) findViewById(R.id.tv_groupid_cap);
		cap_groupname = (TextView) findViewById(R.id.tv_groupname_cap);
		cap_type = (TextView) findViewById(R.id.tv_type_cap);
		cap_enyear = (TextView) findViewById(R.id.tv_enyear_cap);
		lay_image = (RelativeLayout) findViewById(R.id.rl_group_pic);
		lay_groupname = (RelativeLayout) findViewById(R.id.rl_groupname);
		lay_type = (RelativeLayout) findViewById(R.id.rl_type);
		lay_enyear = (RelativeLayout) findViewById(R.id.rl_enyear);
		lay_openlevel = (RelativeLayout) findViewById(R.id.rl_openlevel);

		btn_editgroup = (Button) findViewById(R.id.btn_editgroup);
		btn_deletegroup = (Button) findViewById(R.id.btn_deletegroup);
		btn_toblack = (Button) findViewById(R.id.btn_toblack);
		btn_markgroup = (Button) findViewById(R.id.btn_markgroup);
		btn_liftgroup = (Button) findViewById(R.id.btn_liftgroup);
		btn_listmember = (Button) findViewById(R.id.btn_listmember);
		
		lay_right = (LinearLayout) findViewById(R.id.layout_right);
		txt_right = (TextView) findViewById(R.id.tv_right);
		
	}

	/**
	 * Info_Type seeds nCollege and nKeyword, and Info_Enyear seeds nEnyear, nAddress and nDept, so
	 * every type's picker starts from the same two Intent values. The bak fields are copied from
	 * these values before setGroupInfo fills the views.
	 */
	protected void initData() {

		nGroupId = getIntent().getIntExtra("Info_GroupId", 10010);
		strGroupName = getIntent().getStringExtra("Info_GroupName");
		groupType = getIntent().getIntExtra("Info_GroupType", 3);

		nCollege = getIntent().getIntExtra("Info_Type", 20);
		nEnyear = getIntent().getIntExtra("Info_Enyear", 10);
		nKeyword = nCollege;
		nAddress = nEnyear;
		nDept = nEnyear;
		nImage = getIntent().getIntExtra("Info_Image", 23);
		iNumber = getIntent().getIntExtra("Info_Number", 10);
		iLevel = getIntent().getIntExtra("Info_Open", 10);

		bakGroupName = strGroupName;
		bakKeyword = nCollege;
		bakAddress = nEnyear;
		bakLevel = iLevel;
		setGroupInfo();
	}

	protected void initView() {
		// Reads the id, name and type ahead of initData so that setCaption can choose its labels
		// from groupType; initData reads them again.
		nGroupId = getIntent().getIntExtra("Info_GroupId", 10010);
		strGroupName = getIntent().getStringExtra("Info_GroupName");
		groupType = getIntent().getIntExtra("Info_GroupType", 3);
		setCaption();
	}

	/**
	 * Needs a server address and sends the join request through AskClient.AskJoinGroup. The
	 * callbacks dismiss the loading dialog directly and post only the toast to the UI thread.
	 */
	public void joinGroup(AskInfo askinfo) {
		int nUserId = GloableParams.m_szUserId;
		FriendUtils.getFriendList(askinfo.destid);
		if (TextUtils.isEmpty(GloableParams.m_szServerIp)) {
			Utils.showLongToast(this, "你还没有登录服务器!");
		} else {
			this.getLoadingDialog("正在发送请求...").show();
			AskClient.AskJoinGroup(groupType, askinfo, new askCallBack() {
				@Override
				public void onSuccess(int statusCode, final String strMessage) {
					GroupEditActivity.this.getLoadingDialog("正在发送请求...")
							.dismiss();
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Utils.showLongToast(GroupEditActivity.this,
									strMessage);
						}
					});
				}

				@Override
				public void onFailure(int statusCode, final String strMessage) {
					GroupEditActivity.this.getLoadingDialog("正在发送请求...")
							.dismiss();
					GroupEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Utils.showLongToast(GroupEditActivity.this,
									strMessage);
						}
					});
				}
			});
		}
	}

	/**
	 * Any result other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_TO_CONTACT: // 添加到联系人列表
				data.getStringExtra("edittext");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Each case matches one id registered in setListener; rl_type and rl_enyear delegate to
		// the per-type selectors.
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_editgroup: {
			// The confirm handler runs for whatever value the dialog reports, because select is
			// not inspected.
			new MyAlertDialog(this, "修改群组？", "你确定要按新数据修改该群组吗？",
					new MyAlertDialog.OnSetListener() {

						@Override
						public void onSelect(int select) {
							// The typed name enters strGroupName only here, trimmed, at the moment
							// of confirmation.
							strGroupName = txt_groupname.getText().toString().trim();
							GroupInfo groupinfo = new GroupInfo(strGroupName,
									nImage, nKeyword, nAddress);
							groupinfo.groupid = nGroupId;
							groupinfo.level = 2;
							groupinfo.index = 10;
							groupinfo.openlevel = iLevel;
							editGroup(groupinfo);
						}

					}).show();
			break;
		}
		case R.id.btn_deletegroup: {

			new MyAlertDialog(this, "解散群组？", "你确定要从列表中解散该群组吗？",
					new MyAlertDialog.OnSetListener() {

						@Override
						public void onSelect(int select) {
							// Builds the request from the fields as they stand, without rereading
							// the name field.
							GroupInfo groupinfo = new GroupInfo(strGroupName,
									nImage, nKeyword, nAddress);
							groupinfo.groupid = nGroupId;
							groupinfo.openlevel = iLevel;
							deleteGroup(groupinfo);
						}

					}).show();
			break;
		}
		case R.id.btn_listmember: {

			// The member list receives the group id as TypeID and the group type as TypeType.
			Intent intent = new Intent(GroupEditActivity.this,
					MemberListActivity.class);
			intent.putExtra("TypeID", nGroupId);
			intent.putExtra("TypeType", groupType);
			startActivity(intent);
			break;
		}
		case R.id.btn_toblack: {

			// The ban dialog gets the type, id and name, and its listener does nothing with the
			// result.
			new BanGroupDialog(this, groupType, nGroupId, strGroupName,
					new BanGroupDialog.OnSetListener() {

						@Override
						public void onSelect(int select) {
						}

					}).show();
			break;
		}
		case R.id.btn_markgroup: {

			new MarkGroupDialog(this, groupType, nGroupId, strGroupName,
					new MarkGroupDialog.OnSetListener() {

						@Override
						public void onSelect(int select) {
							MarkGroup(select);
						}

					}).show();
			break;
		}
		case R.id.btn_liftgroup: {

			new MoneyGiveGroupDialog(this, groupType, nGroupId, strGroupName,
					new MoneyGiveGroupDialog.OnSetListener() {

						@Override
						public void onSelect(int select1, int select2) {
							// select1 of 0 upgrades the group. Any other value gifts, so select1 =
							// 3 calls GiveDiamond(2, select2).
							if (select1 == 0) {
								LiftGroup(select1);
							} else {
								GiveDiamond(select1 - 1, select2); // the dialog counts the colours 1..4, GiveDiamond 0..3
							}
						}

					}).show();
			break;
		}
		case R.id.rl_openlevel: {

			// Updates iLevel and its text. Because editGroup compares iLevel with bakLevel, a
			// level change alone is enough to submit.
			new EditOpenLevelDialog(this, iLevel, new EditOpenLevelDialog.OnSetListener() {

				@Override
				public void onSelect(int select) {
					iLevel = select;
					txt_openlevel.setText(OpenLevelUtils.getOpenLevelText(iLevel));
				}

			}).show();
			break;
		}
		case R.id.rl_type:
			Select_Type();
			break;
		case R.id.rl_enyear:
			Select_Enyear();
			break;
		case R.id.rl_group_pic:
			change_image();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupedit);
		initControl();

		initView();
		initData();
		setListener();

		getRemoteGroupInfo();
	}

	/**
	 * Refreshes every view from the fields after a server or local reload.
	 */
	protected void reSetData() {
		setGroupInfo();
	}

	/**
	 * Only the labels change with groupType. Types 2 and 7 share the keyword and region captions,
	 * and the default case matches type 7 except for the group-name caption.
	 */
	protected void setCaption() {
		switch (groupType) {
		case 5:
			txt_title.setText("部门资料");
			cap_groupid.setText("部门ID");
			cap_groupname.setText("部门名称");
			cap_type.setText("所属父项");
			cap_enyear.setText("主管部门");
			break;
		case 6:
			txt_title.setText("会议室资料");
			cap_groupid.setText("会议ID");
			cap_groupname.setText("会议名称");
			cap_type.setText("所属父项");
			cap_enyear.setText("主管部门");
			break;
		case 7:
			txt_title.setText("群资料");
			cap_groupid.setText("群ID");
			cap_groupname.setText("群名称");
			cap_type.setText("关  键  字");
			cap_enyear.setText("兴趣地域");
			break;
		case 8:
			txt_title.setText("班资料");
			cap_groupid.setText("班ID");
			cap_groupname.setText("班名称");
			cap_type.setText("所属院系");
			cap_enyear.setText("入学年份");
			break;
		case 2:
			txt_title.setText("分类");
			cap_groupid.setText("分类ID");
			cap_groupname.setText("分类名称");
			cap_type.setText("关  键  字");
			cap_enyear.setText("兴趣地域");
			break;
		case 9:
			txt_title.setText("俱乐部资料");
			cap_groupid.setText("输入部ID");
			cap_groupname.setText("输入部名");
			cap_type.setText("所属省份");
			cap_enyear.setText("所在城市");
			break;
		case 11:
			txt_title.setText("地域资料");
			cap_groupid.setText("地域ID");
			cap_groupname.setText("地域名称");
			cap_type.setText("所属省份");
			cap_enyear.setText("所在城市");
			break;
		default:
			txt_title.setText("群资料");
			cap_groupid.setText("群ID");
			cap_groupname.setText("输入群名称");
			cap_type.setText("关  键  字");
			cap_enyear.setText("兴趣地域");
			break;

		}
	}

	/**
	 * Writes every field into the views. For the per-type cases, it also recomputes the picker
	 * state from nKeyword and nAddress, so later pickers open preselected at the loaded values.
	 */
	protected void setGroupInfo() {
		txt_groupid.setText("" + nGroupId);
		txt_groupname.setText(strGroupName);
		// keep the image index within the available images
		if (nImage < 0) {
			nImage = -nImage;
		}
		// Folds large indexes: 85 becomes 5 and 160 becomes 0; together with the sign flip above,
		// -85 becomes 5.
		if (nImage > 80) {
			nImage = nImage % 80;
		}
		img_photo.setImageResource(ImagesUtils.images[nImage]);
		txt_number.setText("" + iNumber);
		txt_openlevel.setText(OpenLevelUtils.getOpenLevelText(iLevel));
		switch (groupType) {
		case 5:
			// For types 5 and 6, the department comes from nAddress and fills both rows.
			txt_type.setText(DepartUtils.getDepartName(nDept = nAddress));
			txt_enyear.setText(DepartUtils.getDepartTypeName(nDept));
			break;
		case 6:
			txt_type.setText(DepartUtils.getDepartName(nDept = nAddress));
			txt_enyear.setText(DepartUtils.getDepartTypeName(nDept));
			break;
		case 8:
			// For type 8, nKeyword becomes the college and nAddress the year, matching how
			// change_grade stores them.
			txt_type.setText(CollegeUtils.getCollege(nCollege = nKeyword));
			txt_enyear.setText("" + (nEnyear = nAddress));
			break;
		// Type 2 and every type without its own case show the keyword and address lookups. Types 9
		// and 11 still reach their own cases below, because Java matches the default label only
		// when no case label matches.
		case 2:
		default:
			txt_type.setText(KeywordUtils.getKeyword(nKeyword));
			txt_enyear.setText(AddressUtils.getAddress(nAddress));
			break;
		case 9:
			txt_type.setText(CityUtils.getCityTypeName(nCity = nAddress));
			txt_enyear.setText(CityUtils.getCityName(nCity));
			break;
		case 11:
			txt_type.setText(CityUtils.getCityTypeName(nCity = nAddress));
			txt_enyear.setText(CityUtils.getCityName(nCity));
			break;
		}
	}

	/**
	 * The back icon, the action buttons and the four editable rows all route to this activity's
	 * onClick.
	 */
	protected void setListener() {
		img_back.setOnClickListener(this);
		lay_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btn_editgroup.setOnClickListener(this);
		btn_deletegroup.setOnClickListener(this);
		btn_toblack.setOnClickListener(this);
		btn_markgroup.setOnClickListener(this);
		btn_liftgroup.setOnClickListener(this);
		btn_listmember.setOnClickListener(this);

		lay_image.setOnClickListener(this);
		lay_type.setOnClickListener(this);
		lay_enyear.setOnClickListener(this);
		lay_openlevel.setOnClickListener(this);
	}
}
