/*
 * Renders a file message row. onSetUpView reads the file body and picks a local path, using the
 * big-file path for message type 7. It shows the name and the size with a transfer-mode suffix.
 * Incoming rows then attach a download callback while downloading, or report whether the local
 * file exists. Outgoing rows show a delivered label when acked and then update their send status.
 * updateStatusView drives progressBar, percentText and statusIcon from the status, for outgoing
 * rows only.
 */
package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.utils.TextFormater;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 文件对象显示类
 */
public class EMChatRowFile extends EMChatRow {

	protected TextView fileNameView;
	protected TextView fileSizeView;
	protected TextView fileStateView;
	protected View containerView;
	/**
	 * The body is kept in a field so the download callback is set on the body of the message
	 * currently shown.
	 */
	private NormalFileMessageBody fileBody;

	public EMChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void findViews() {
		fileNameView = (TextView) findViewById(R.id.tv_file_name);
		fileSizeView = (TextView) findViewById(R.id.tv_file_size);
		fileStateView = (TextView) findViewById(R.id.tv_file_state);
		percentText = (TextView) findViewById(R.id.percentage);
		containerView = findViewById(R.id.ll_container);
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct == 1 ? R.layout.row_received_file
				: R.layout.row_sent_file, this);
	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrepareListeners() {
		containerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleClick(message);
				}
			}
		});
		containerView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleLongClick(message);
				}
				return true;
			}
		});
	}

	protected void updateStatusView() {
		
		//接收消息暂时不考虑状态,对应接收消息只有查看或者下载
		if (message.direct == 1) {
			return;
		}
		
		//如果是发送消息，则需要显示发送状态。
		switch (message.status) {
		case CREATE:
			resendMessage();
			break;
		case SUCCESS:
			// INVISIBLE rather than GONE keeps the space these views take, so the bubble does not
			// shift when the status changes.
			progressBar.setVisibility(View.INVISIBLE);
			// percentText can be null when the inflated layout has no R.id.percentage view, so
			// every use is guarded.
			if (percentText != null) {
				percentText.setVisibility(View.INVISIBLE);
			}
			statusIcon.setVisibility(View.INVISIBLE);
			break;
		case FAIL:
			progressBar.setVisibility(View.INVISIBLE);
			if (percentText != null) {
				percentText.setVisibility(View.INVISIBLE);
			}
			statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			progressBar.setVisibility(View.VISIBLE);
			if (percentText != null) {
				percentText.setVisibility(View.VISIBLE);
				// The progress value is shown as a percentage, e.g. 45 becomes "45%".
				percentText.setText(message.progress + "%");
			}
			statusIcon.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSetUpView() {
		fileBody = (NormalFileMessageBody) message.getBody();
		String filePath = null;
		// 大文件消息(类型7)使用大文件的本地路径
		if (message.getMsgType() == 7) {
			filePath = fileBody.getLocalBigUrl();
		} else {
			filePath = fileBody.getLocalUrl();
		}
		int ispFileType = fileBody.getIsOff();
		
		// show file name
		fileNameView.setText(fileBody.getFileName());
		// This plain size is replaced below by the same size with its transfer-mode suffix.
		fileSizeView.setText(TextFormater.getDataSize(fileBody.getFileSize()));
		String sizeString = TextFormater.getDataSize(fileBody.getFileSize());
		//如果是大文件消息，则根据聊天类型和ispFileType来区分传送方式
		if(message.getMsgType() == 7){
			// Example: a type-7 message with chat type 5 or more gets "(共享文件)". With a lower chat
			// type, isOff 0 or 1 gives "(在线等待)" and 2 or more gives "(离线文件)". Any other message
			// type gets "(直接传送)".
			if(message.getChatType() >= 5 ){
				sizeString = sizeString+"(共享文件)";
			} else {
				//判断是否为在线文件
				if(ispFileType < 2 ){
					sizeString = sizeString+"(在线等待)";
				} else {
					sizeString = sizeString+"(离线文件)";
				}
			}
		} else {
			sizeString = sizeString+"(直接传送)";
		}
		fileSizeView.setText(sizeString);

		if (message.direct == 1) {
			if (message.status == EMMessage.Status.INPROGRESS) {
				// 接收方正在下载
				// set the download call back for the asynchronized download
				initCallback();
				fileBody.setDownloadCallback(callback);

			} else {
				// 非下载状态判断是否已下载,这里得根据是否为大文件来判断下载路径
				
				//已下载
				if(new File(filePath).exists()){
					fileStateView.setText(R.string.Have_downloaded);
				} else {
					//未下载
					fileStateView.setText(R.string.Did_not_download);
				}
			}
			return;
		}

		// 对方已确认收到
		if (message.isAcked) {
			// The delivered text is only a label; the send status is still updated right after.
			fileStateView.setText("已送达");
		}
		updateStatusView();
	}
}
