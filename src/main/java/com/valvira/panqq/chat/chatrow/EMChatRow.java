/*
 * Base view for one row of the chat message list. The constructor inflates the subclass layout and
 * binds the shared header views. setUpView then binds the row to a message and position, fills in
 * the time, name, avatar and delivery marks and, unless the message is cancelled, lets the
 * subclass fill its content and wires avatar clicks to the list listener. Subclasses supply
 * layout, views, content and refresh through five abstract hooks. resendMessage and updateStatus
 * drive the progress bar and status icon from send callbacks, posting view changes to the UI
 * thread.
 */
package com.valvira.panqq.chat.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.chat.widget.EMChatMessageList;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.io.File;
import java.util.Date;

public abstract class EMChatRow extends LinearLayout {
	protected static final String TAG = EMChatRow.class.getSimpleName();

	protected LayoutInflater inflater;
	protected EMMessage message;
	protected Context context;
	protected BaseAdapter adapter;
	protected Activity activity;
	protected int position;
	protected int sendId;
	protected TextView timestamp;
	protected ImageView userAvatar;
	protected TextView userIdText;
	protected ImageView statusIcon;
	protected TextView ackText;
	protected TextView deliveredText;
	protected ProgressBar progressBar;
	protected TextView percentText;
	protected msgCallBack callback;
	protected EMChatMessageList.MessageListItemClickListener itemClickListener;

	public EMChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		// context must be an Activity, or this cast throws; activity is used to post view updates
		// from callbacks.
		this.activity = ((Activity) context);
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		sendId = message.getSendId();
		inflater = LayoutInflater.from(context);

		// initView calls the abstract inflateLayout and findViews before any subclass constructor
		// body runs, so message is set above for them to read, and subclass fields assigned there
		// must not have initializers, which would reset them.
		initView();
	}

	private void initView() {
		inflateLayout();
		timestamp = (TextView) findViewById(R.id.timestamp);
		userAvatar = (ImageView) findViewById(R.id.iv_userhead);
		userIdText = (TextView) findViewById(R.id.tv_userid);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		statusIcon = (ImageView) findViewById(R.id.msg_status);
		ackText = (TextView) findViewById(R.id.tv_ack);
		deliveredText = (TextView) findViewById(R.id.tv_delivered);
		findViews();

	}

	/**
	 * Cancelled messages get no listeners. An avatar long click reports the event as consumed only
	 * when a listener is set.
	 */
	private void setClickListeners() {
		if (message.isCancel) {
			return;
		}
		onPrepareListeners();
		if (statusIcon != null) {
			statusIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

		if (userAvatar != null) {
			userAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onUserAvatarClick(message);
					}
				}
			});

			userAvatar.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onUserAvatarLongClick(message);
						return true;
					}
					return false;
				}
			});
		}

	}

	private void updateHeader() {
		// 设置时间显示
		final TextView timestamp = (TextView) findViewById(R.id.timestamp);
		if (timestamp != null) {
			// The first row always shows its time; later rows hide it when isCloseEnough finds the
			// previous item near in time. Times are in seconds and are multiplied by 1000L, as
			// long, to get milliseconds without int overflow.
			if (position == 0) {
				Date date = new Date(message.getMsgTime() * 1000L);
				timestamp.setText(DateUtils.getTimestampString(date));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				// hide time stamp if close enough to the previous message
				EMMessage prevMessage = (EMMessage) adapter.getItem(position - 1);
				if (prevMessage != null && DateUtils.isCloseEnough(message.getMsgTime() * 1000L, prevMessage.getMsgTime() * 1000L)) {
					timestamp.setVisibility(View.GONE);
				} else {
					Date date = new Date(message.getMsgTime() * 1000L);
					timestamp.setText(DateUtils.getTimestampString(date));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
		}

		// Cancelled messages stop here, so avatar, name and delivery marks keep whatever they last
		// showed.
		if (message.isCancel) {
			return;
		}

		String path = null;
		// 收到的消息且是群消息
		if (message.direct == 1 && message.getChatMode() == 2) {
			// The sender name is filled only for received group messages, chat mode 2.
			userIdText.setText(message.getFrom());
		}
		// 设置头像信息

		if (message.direct == 1 && message.getChatMode() != 2) {
			// Received messages look for a cached head image named after the sender id and fall
			// back to the built-in image for the message's image id.
			int headid = message.getImageId();
			PathUtil.curPlayId = sendId;
			path = PathUtil.getInstance().getHeadPath() + "/" + sendId + ".jpg";
			if (path == null || !new File(path).exists()) {
				userAvatar.setImageResource(headImageResource(headid));
			} else {
				UserheadUtils.displayImage(path, userAvatar);
			}
			// 收到的群消息
		} else if (message.direct == 1 && message.getChatMode() == 2) {
			int headid = message.getImageId();
			PathUtil.curPlayId = sendId;
			path = PathUtil.getInstance().getHeadPath() + "/" + sendId + ".jpg";
			if (path == null || !new File(path).exists()) {
				userAvatar.setImageResource(headImageResource(headid));
			} else {
				UserheadUtils.displayImage(path, userAvatar);
			}
			// 发送的消息显示自己的头像
		} else {
			PathUtil.curPlayId = sendId;
			path = PathUtil.getInstance().getHeadPath() + "/" + GloableParams.m_szUserId + ".jpg";
			// Sent messages use the head image named by GloableParams.m_szUserId, except that a
			// sendId below 10000 switches to the file 1000.jpg.
			if (sendId < 10000) {
				path = PathUtil.getInstance().getHeadPath() + "/1000.jpg";
			}
			if (path == null || !new File(path).exists()) {
				userAvatar.setImageResource(ImagesUtils.images[GloableParams.m_szImage]);
			} else {
				UserheadUtils.displayImage(path, userAvatar);
			}
		}

		if (deliveredText != null) {
			if (message.isDeleted) {
				deliveredText.setVisibility(View.VISIBLE);
			} else {
				deliveredText.setVisibility(View.INVISIBLE);
			}
		}

		// deliveredText follows isDeleted; an acked message then hides deliveredText again and
		// leaves ackText as inflated, while an unacked one hides ackText.
		if (ackText != null) {
			if (message.isAcked) {
				if (deliveredText != null) {
					deliveredText.setVisibility(View.INVISIBLE);
				}
			} else {
				ackText.setVisibility(View.INVISIBLE);
			}
		}
	}

	private int headImageResource(int headid) {
		// Out-of-range ids fall back to the first image: with a 10-entry table, -1 and 10 both
		// give images[0].
		if (headid < 0 || headid >= ImagesUtils.images.length) {
			headid = 0;
		}
		return ImagesUtils.images[headid];
	}

	public void setUpView(EMMessage message, int position, EMChatMessageList.MessageListItemClickListener itemClickListener) {
		this.message = message;
		this.position = position;
		this.itemClickListener = itemClickListener;
		sendId = message.getSendId();
		updateHeader();
		// The header is filled even for cancelled messages, but subclass content and listeners are
		// skipped.
		if (message.isCancel) {
			return;
		}
		onSetUpView();
		setClickListeners();
	}

	protected abstract void onSetUpView();

	protected abstract void onPrepareListeners();

	protected abstract void findViews();

	protected abstract void inflateLayout();

	protected abstract void refresh();

	protected void resendMessage() {
		statusIcon.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// The message itself is marked INPROGRESS before sending, so a redraw before the callback
		// shows it as pending.
		message.status = EMMessage.Status.INPROGRESS;

		EMSendManager.sendMessage(message, new msgCallBack() {

			@Override
			public void onSuccess(int msgid, Object obj) {
				// Success, failure and error all call updateStatus, which reads message.status as
				// it stands; these callbacks do not set the status themselves.
				updateStatus();
			}

			@Override
			public void onProgress(final int progress, String status) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (percentText != null) {
							percentText.setText(progress + "%");
						}

					}
				});

			}

			@Override
			public void onFailure(int code, String message) {
				updateStatus();
			}

			@Override
			public void onError(int code, String error) {
				updateStatus();
			}
		});
	}

	protected void initCallback() {
		// Built only once; only errors and progress have a visible effect, and progress is skipped
		// while percentText is null, which it stays unless a subclass assigns it.
		if (callback == null) {
			callback = new msgCallBack() {

				@Override
				public void onSuccess(final int msgid, final Object obj) {
				}

				@Override
				public void onFailure(int code, String message) {
				}

				@Override
				public void onError(final int code, String error) {
					activity.runOnUiThread(new Runnable() {

						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
						}
					});

				}

				@Override
				public void onProgress(final int progress, String status) {
					activity.runOnUiThread(new Runnable() {

						public void run() {
							if (percentText != null) {
								percentText.setText(progress + "%");
							}

						}
					});
				}
			};
		}
	}

	protected void updateStatus() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				message.getMsgType();
				// Message type 6 hides views with INVISIBLE, keeping their space, while other
				// types use GONE; any other status leaves the indicators as they are but still
				// calls refresh.
				if (message.status == EMMessage.Status.SUCCESS) {
					if (message.getMsgType() == 6) {
						progressBar.setVisibility(View.INVISIBLE);
						statusIcon.setVisibility(View.INVISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
						statusIcon.setVisibility(View.GONE);
					}

				} else if (message.status == EMMessage.Status.FAIL) {
					if (message.getMsgType() == 6) {
						progressBar.setVisibility(View.INVISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
					statusIcon.setVisibility(View.VISIBLE);
				}
				refresh();
			}
		});

	}
}
