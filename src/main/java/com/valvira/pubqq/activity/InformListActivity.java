/*
 * Shows a pull-to-refresh list of notification messages for one conversation, chosen by chat type
 * and sender id from the launching intent, and lets rows open a reply screen or a dialog that
 * depends on the message type. The list view loads its own data. When its status listener reports
 * success, the activity takes the shared GloableParams.InformList and passes it to the adapter,
 * and the row-button handler later reads from that same field. The acknowledgement helpers send
 * answers through AckClient, show a loading dialog while waiting, and then show the server's
 * message as a toast on the UI thread.
 */
package com.valvira.pubqq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.valvira.panqq.client.AckClient;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.ExInformList;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.InformListAdapter;
import com.valvira.pubqq.setup.ExamineDialog;
import com.valvira.pubqq.setup.ReplyListActivity;
import com.valvira.pubqq.setup.SigninDialog;
import com.valvira.pubqq.setup.VoteNoticeDialog;

import java.lang.reflect.Method;
import java.util.List;

public class InformListActivity extends BaseActivity implements
		View.OnClickListener {
	private ExInformList mListView;
	private InformListAdapter mAdapter;
	/**
	 * Stays null until the list view reports a successful load, then refers to
	 * GloableParams.InformList; onItemButtonClick indexes into it.
	 */
	private List<InformMessage> InformList;

	private int nSendId = 0; // 当前会话发送者ID

	private int nChatType = 0; // 当前会话发送者类型

	private ImageView img_back;
	private ImageView img_right;

	/**
	 * Builds the top-right popup from R.menu.inform with icons turned on; the item listener
	 * returns false, so a selection is not consumed here.
	 */
	private void PopMenu(View anchor) {
		PopupMenu popupMenu = new PopupMenu(this, anchor);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.inform, popupMenu.getMenu());
		setIconEnable(popupMenu.getMenu(), true);
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						menuItem.getItemId();
						return false;
					}
				});
		popupMenu.show();
	}

	// 通过反射让弹出菜单显示图标
	private void setIconEnable(Menu menu, boolean enable) {
		// A null menu is skipped, and any reflection failure, such as the menu class lacking
		// setOptionalIconsVisible, is only printed, so the popup still opens.
		if (menu != null) {
			try {
				Method m = menu.getClass().getDeclaredMethod(
						"setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, enable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 应答添加好友请求
	 */
	public void ackAddFriend(UserEditInfo tUserEdit, int ackFlag) {
		// Each callback dismisses the dialog before posting the toast with runOnUiThread, because
		// the toast must be shown from the main thread.
		getLoadingDialog("正在提交...").show();
		AckClient.AckAddFriend(tUserEdit, ackFlag, new askCallBack() {
			@Override
			public void onSuccess(int msgId, String msg) {
				getLoadingDialog("正在提交...").dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(InformListActivity.this, msg);
					}
				});
			}

			@Override
			public void onFailure(int code, String _msg) {
				getLoadingDialog("正在提交...").dismiss();
				InformListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(InformListActivity.this, _msg);
					}
				});
			}
		});
	}

	/**
	 * Answers an application to join group id with the same show, dismiss and toast pattern as
	 * ackAddFriend; the toast text is the msg or _msg string from the server.
	 */
	public void ackApplyGroup(int id, UserInfo tUserInfo, int ackFlag) {
		getLoadingDialog("正在提交...").show();
		AckClient.AckApplyGroup(id, tUserInfo, ackFlag, new askCallBack() {
			@Override
			public void onSuccess(int id, String msg) {
				getLoadingDialog("正在提交...").dismiss();
				InformListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(InformListActivity.this, msg);
					}
				});
			}

			@Override
			public void onFailure(int code, String _msg) {
				getLoadingDialog("正在提交...").dismiss();
				InformListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(InformListActivity.this, _msg);
					}
				});
			}
		});
	}

	/**
	 * 应答加入组请求
	 */
	public void ackJoinGroup(int id, UserEditInfo tUserEdit, int ackFlag) {
		// After success the dialog is dismissed and nothing else is shown; only a failure produces
		// a toast.
		getLoadingDialog("正在提交...").show();
		AckClient.AckJoinGroup(id, tUserEdit, ackFlag, new askCallBack() {
			@Override
			public void onSuccess(int msgId, String msg) {
				getLoadingDialog("正在提交...").dismiss();
				InformListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onFailure(int code, String _msg) {
				getLoadingDialog("正在提交...").dismiss();
				InformListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showLongToast(InformListActivity.this, _msg);
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 20 returning RESULT_OK reloads the list; any other result leaves it
		// unchanged.
		if (resultCode == RESULT_OK && requestCode == 20) {
			mListView.onRefresh();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the back and right icons register this listener, so other ids fall through and do
		// nothing.
		switch (id) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.img_right:
			PopMenu(view);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informlist);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_back.setOnClickListener(this);
		img_right.setOnClickListener(this);
		
		mListView = (ExInformList) findViewById(R.id.user_xListView);
		mListView.setPullLoadEnable(true);

		// The defaults 7 and 10001 apply when the launching intent leaves out these extras.
		nChatType = getIntent().getIntExtra("mChatType", 7);
		nSendId = getIntent().getIntExtra("mSendId", 10001);

		// The type and id, the adapter and the data source are all handed to the list view before
		// initData starts the first load.
		mListView.setTypeAndId(nChatType, nSendId);
		mAdapter = new InformListAdapter(this, InformList);
		mListView.setAdapter(mAdapter);
		mListView.setDataAdapter(InformList, mAdapter);
		mListView.setStatusListener(new listCallBack() {
			@Override
			public void onSuccess(int msgId, byte[] msg) {
				// The messages come from the shared GloableParams.InformList, and the msg bytes
				// are ignored.
				InformList = GloableParams.InformList;
				mAdapter.setData(InformList);
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
		mListView.initData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表首行为下拉刷新头部，故位置减一
				int msgType = mAdapter.getItem(position - 1).dataType;
				// The reply screen gets the fixed values TypeID 10058 and TypeType 7 plus the
				// adjusted row index; for example, tapping list position 2 sends Position 1.
				Intent intent = new Intent(context, ReplyListActivity.class);
				intent.putExtra("TypeID", 10058);
				intent.putExtra("TypeType", 7);
				intent.putExtra("Position", position - 1);
				startActivity(intent);
			}
		});

		// The adapter passes on a position that onItemButtonClick uses directly as an InformList
		// index, with no header offset.
		mAdapter.setButListener(new InformListAdapter.OnMyButClickListener() {

			@Override
			public void onButClicked(int position) {
				onItemButtonClick(position);
			}
		});

	}

	/**
	 * Picks a dialog by message type: 1 opens a vote notice, 3 a sign-in dialog and 4 an examine
	 * dialog, each given the item and the value 2. Any other type returns without showing
	 * anything.
	 */
	public void onItemButtonClick(final int position) {
		InformMessage item = InformList.get(position);
		AlertDialog dialog = null;
		switch (item.getMsgType()) {
		case 1: {
			dialog = new VoteNoticeDialog(InformListActivity.this, item, 2,
					new VoteNoticeDialog.OnSetListener() {
						@Override
						public void onSelect(UserInfo value) {
							String name = value.nickname;

						}
					});
		}
			break;
		case 3: {
			dialog = new SigninDialog(InformListActivity.this, item, 2,
					new SigninDialog.OnSetListener() {
						@Override
						public void onSelect(UserInfo value) {
							String name = value.nickname;

						}
					});
		}

			break;
		case 4: {
			dialog = new ExamineDialog(InformListActivity.this, item, 2,
					new ExamineDialog.OnSetListener() {
						@Override
						public void onSelect(UserInfo value) {
							String name = value.nickname;

						}
					});
		}
			break;
		default:
			return;
		}
		dialog.show();
	}
}
