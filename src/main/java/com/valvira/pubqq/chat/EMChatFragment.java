/*
 * A chat screen fragment that shows one conversation's message list and lets the user send text,
 * voice, big-emoji, image, video, file, custom and call messages. It also routes taps on messages
 * to viewer, download or call screens. onActivityCreated drives setup in a fixed order: initView
 * finds the widgets and registers the extend menu, then setUpView reads the target id, name and
 * chat type from the host activity's intent, derives single or group mode and the sender id, opens
 * the conversation and message list, and registers broadcast receivers. Each send path builds an
 * EMMessage, hands it to sendMessage, which appends it to the shared conversation, and then calls
 * saveToRecent, which updates the global recent list and broadcasts a new-message intent. Picker
 * and menu screens are started for a result and handled in onActivityResult, keyed by the request
 * codes declared here.
 */
package com.valvira.pubqq.chat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.chatrow.EMChatRow;
import com.valvira.panqq.chat.chatrow.EMCustomChatRowProvider;
import com.valvira.panqq.chat.emojicon.EMEmojicon;
import com.valvira.panqq.chat.entity.BigExpressMessageBody;
import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.CustomMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.LocationMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.chat.utils.CommonUtils;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.chat.widget.EMChatExtendMenu;
import com.valvira.panqq.chat.widget.EMChatInputMenu;
import com.valvira.panqq.chat.widget.EMChatMessageList;
import com.valvira.panqq.chat.widget.EMTitleBar;
import com.valvira.panqq.chat.widget.EMVoiceRecorderView;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.PermissionChecker;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.CustomMessage;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.panqq.picker.MenuDialog;
import com.valvira.panqq.utils.FileUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.FriendInfoActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.extend.GroupSettingActivity;
import com.valvira.pubqq.extend.UserDetailActivity;
import com.valvira.pubqq.extend.file.FileManager;
import com.valvira.pubqq.nearby.NearbyInfoActivity;
import com.valvira.pubqq.ulive.GroupAudioActivity;
import com.valvira.pubqq.ulive.GroupVideoActivity;
import com.valvira.pubqq.ulive.MeetingAudioActivity;
import com.valvira.pubqq.ulive.MeetingVideoActivity;
import com.valvira.pubqq.ulive.VideoPhoneActivity;
import com.valvira.pubqq.ulive.VoicePhoneActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * 可以直接new出来使用的聊天界面fragment， 这个fragment封装了 {@link EMChatMessageList}, {@link EMChatInputMenu}
 * {@link EMVoiceRecorderView}
 * 
 * 开发者也可以用这个类作为自己实现的基类
 * 
 */
public class EMChatFragment extends Fragment{

    protected static final String TAG = "EMChatFragment";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they share
     * one numbering space with the private codes 11 to 16 below, so each value must stay distinct.
     */
    protected static final int REQUEST_CODE_MAP = 1;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected Bundle fragmentArgs;




    /**
     * Ids handed to the extend menu for each attachment item; MyItemClickListener switches on
     * these values, so they must match the entries of itemIds.
     */
    static final int ITEM_TAKE_PICTURE = 1;
    static final int ITEM_PICTURE = 2;
    static final int ITEM_LOCATION = 3;
    static final int ITEM_VIDEO = 4;
    static final int ITEM_FILE = 5;
    static final int ITEM_OFFLINEFILE = 6;
    static final int ITEM_CALLVIDEO = 7;
    static final int ITEM_CALLVOICE = 8;
    /**
     * itemStrings, itemdrawables and itemIds are parallel arrays: registerExtendMenuItem reads
     * index i of all three for one menu item, so they must keep the same length and order. Index 5
     * is the offline-file entry, whose label registerExtendMenuItem replaces for chat types of 5
     * or more.
     */
    protected int[] itemStrings = { R.string.attach_take_pic, R.string.attach_picture, R.string.attach_location, R.string.attach_video,
            R.string.attach_file,R.string.attach_offlinefile, R.string.attach_video_call, R.string.attach_voice_call };
    protected int[] itemdrawables = { R.drawable.chat_takepic_selector, R.drawable.chat_image_selector, R.drawable.chat_location_selector,
            R.drawable.chat_video_selector, R.drawable.chat_file_selector,R.drawable.chat_file_selector,R.drawable.chat_video_call_selector, R.drawable.chat_voice_call_selector};
    protected int[] itemIds = { ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_LOCATION, ITEM_VIDEO, ITEM_FILE,ITEM_OFFLINEFILE,ITEM_CALLVIDEO, ITEM_CALLVOICE };

    protected EMChatMessageList messageList;
    protected ListView listView;

    protected boolean isloading;
    protected boolean haveMoreData = true;
    protected int pagesize = 20;
    protected ClipboardManager clipboard;
    protected InputMethodManager inputManager;

    protected EMChatInputMenu inputMenu;
    protected EMVoiceRecorderView voiceRecorderView;
    /**
     * Set only in setUpView: CHATMODE_GROUP when chatType is 5 or more, otherwise CHATMODE_SINGLE.
     * It picks the title icon, the call menus and the upload mode.
     */
    private int chatMode;
    protected MyItemClickListener extendMenuItemClickListener;
    protected InputMethodManager inputMethodManager;
    protected EMTitleBar titleBar; 
    private String toChatUsername;
    /**
     * Target id of the chat, read from the intent extra Chat_ID with 10002 as the default;
     * together with chatType it identifies the conversation, the recent-list entry and the
     * broadcasts this screen reacts to.
     */
    public int toChatDestid;
    /**
     * Chat type from the intent extra Chat_Type, defaulting to 1; values of 5 or more are treated
     * as group chats throughout this class.
     */
    public int chatType;
    public static final int CHATMODE_SINGLE=1;
    public static final int CHATMODE_GROUP=2;

    /**
     * 当前用户发送消息时使用的id
     */
    private int myPlayId;

    /**
     * 当前会话
     */
    protected EMConversation conversation;
    /**
     * Output file for the camera capture, kept in a field because onActivityResult needs the same
     * path after the camera returns with REQUEST_CODE_CAMERA.
     */
    protected File cameraFile;
    protected Handler handler = new Handler();

    /**
     * The receivers are unregistered in onDestroy, which also nulls these fields.
     */
    NewMessageBroadcastReceiver newMessageReceiver = new NewMessageBroadcastReceiver();
    private BroadcastReceiver ackMessageReceiver;
    private BroadcastReceiver deliveryAckMessageReceiver;
    /**
     * Message whose bubble was long-pressed; onMyBubbleLongClick sets it before opening the
     * context menu, and onActivityResult applies the chosen action to it.
     */
    protected EMMessage contextMenuMessage;
    /**
     * Becomes true at the end of onMessageListInit; onResume and sendMessage refresh the list only
     * after that, since messageList.init has to run first.
     */
    private boolean isMessageListInited;

    //request code
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    /**
     * Private request codes; REQUEST_CODE_CONTEXT_MENU results are dispatched on the result code,
     * the others only when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_SELECT_OFFLINEFILE = 16;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;

    //context menu result code
    public static final int RESULT_CODE_COPY = 1;
    /**
     * Result codes the context-menu screen returns; onActivityResult handles copy, delete,
     * forward, cancel and mark, and ignores the rest.
     */
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_OPEN = 4;
    public static final int RESULT_CODE_DWONLOAD = 5;
    public static final int RESULT_CODE_TO_CLOUD = 6;
    public static final int RESULT_CODE_EXIT_GROUP = 7;
	public static final int RESULT_CODE_CANCEL = 8;
	public static final int RESULT_CODE_MARK = 9;
    /**
     * 更新会话成员信息
     */
    private void updataUses(){
    	// There is nothing to update before a conversation exists; onActivityCreated calls this
    	// after setUpView has created it.
    	if(conversation == null){
    		return;
    	}
    	// Both outcomes show errorMsg as a long toast, posted with runOnUiThread so it is shown on
    	// the UI thread.
    	conversation.updataUsers(new askCallBack(){

			@Override
			public void onFailure(int result, String errorMsg) {
				// getActivity() returns null once the fragment is detached. It is checked here and
				// again inside the runnable, because the fragment can detach between posting and
				// running.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if (getActivity() == null) {
						return;
					}
								
					Utils.showLongToast(getActivity(), errorMsg);	
				}
			});	
			}

			@Override
			public void onSuccess(int result, String errorMsg) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if (getActivity() == null) {
							return;
						}
									
						Utils.showLongToast(getActivity(), errorMsg);	
					}
				});	
				
			}
    		
    	});
    	
    }
    /**
     * Called from setUpView after chatMode, toChatUsername and toChatDestid are set. Single chats
     * show the name with a user icon, group chats the name with a group-info icon, and for
     * chatMode 0 the title and right icon are left untouched.
     */
    public void initTitleBar() {
    	if(chatMode ==CHATMODE_SINGLE ){
    	  titleBar.setTitle(toChatUsername);
    	  titleBar.setRightImageResource(R.drawable.icon_chat_user);
    	}else if(chatMode ==0 ){
    		
    	}else{
      	  titleBar.setTitle(toChatUsername);
      	  titleBar.setRightImageResource(R.drawable.icon_groupinfo);
    	}
        titleBar.setLeftImageResource(R.drawable.icon_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Utils.finish(getActivity());
			}
		});
		// The right button opens the user detail page for single chats and the group settings page
		// otherwise, passing the current id, type and name under different extra keys for each.
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
	    	  Intent intent ;
	    	if(chatMode ==CHATMODE_SINGLE ){
		      intent = new Intent(getActivity(),UserDetailActivity.class);
        	  intent.putExtra("USER_ID", toChatDestid);
        	  intent.putExtra("USER_Type", chatType);
        	  intent.putExtra("USER_Name", toChatUsername);
	    	}else{
	          intent = new Intent(getActivity(),GroupSettingActivity.class);
        	  intent.putExtra("Chat_ID", toChatDestid);
        	  intent.putExtra("Chat_Type", chatType);
        	  intent.putExtra("Chat_Name", toChatUsername);
	    	}

	    	startActivity(intent);	
			}
		});
	}

	
  /**
   * Acts only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and some view has
   * focus, because hideSoftInputFromWindow needs that view's window token.
   */
  protected void hideSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
            	inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

    
    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示标题栏
     */
    public void showTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 初始化view
	 */
	protected void initView() {
		// getView() is non-null here because onActivityCreated runs after onCreateView has
		// returned the inflated layout.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		titleBar = (EMTitleBar) getView().findViewById(R.id.title_bar);

		// 语音输入控件
		voiceRecorderView = (EMVoiceRecorderView) getView().findViewById(R.id.voice_recorder);

		// 聊天消息显示控件
		messageList = (EMChatMessageList) getView().findViewById(R.id.message_list);
		listView = messageList.getListView();

		extendMenuItemClickListener = new MyItemClickListener();
		inputMenu = (EMChatInputMenu) getView().findViewById(R.id.input_menu);
		// chatType is read here as well as in setUpView because registerExtendMenuItem, called
		// next, relabels the offline-file item for types 5 and above before setUpView has run.
		chatType = getActivity().getIntent().getIntExtra("Chat_Type",1); 

		registerExtendMenuItem();
		// 初始化输入菜单
		inputMenu.init(null);
		inputMenu.setChatInputMenuListener(new EMChatInputMenu.ChatInputMenuListener() {

			@Override
			public void onSendMessage(String content) {
				// 发送文本消息
				sendTextMessage(content);
			}


			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				// The recorder view handles the press-and-hold gesture. When recording starts, its
				// callback names the output file from myPlayId and the conversation timestamp;
				// when recording ends, it sends a voice message.
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EMVoiceRecorderView.EMVoiceRecorderCallback() {

					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						sendVoiceMessage(voiceFilePath, voiceTimeLength);
						Toast.makeText(getActivity(), "发送成功1", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onVoiceStartRecording(String outFileName) {
						// conversation is set by onConversationInit in setUpView, which runs right
						// after initView and before the user can touch the button.
						voiceRecorderView.setVoiceFileName(myPlayId,conversation.getUserTimeStamp());
						
					}
				});
			}

			@Override
			public void onBigExpressionClicked(EMEmojicon emojicon) {
				sendBigExpressionMessage(emojicon);
				
			}

		});
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

		// Keeps the keyboard closed when the chat opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Arguments are cached before setup. initView must run before setUpView, because
		// initTitleBar, onMessageListInit and the send paths use the views found there, and
		// updataUses needs the conversation that setUpView creates.
		fragmentArgs = getArguments();
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
		updataUses();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Context-menu results are checked first and apart from RESULT_OK. The choice arrives as
		// resultCode values 1 to 9, which differ from Activity.RESULT_OK (-1), and request code 14
		// is not matched in the block below.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case RESULT_CODE_COPY: // 复制消息
				// Type 2 messages copy the marker COPY_IMAGE followed by the image's local path;
				// any other type is copied as the text of a TextMessageBody.
				if (contextMenuMessage.getMsgType() == 2) {
					ImageMessageBody imageBody = (ImageMessageBody) contextMenuMessage.getBody();
					clipboard.setText("COPY_IMAGE" + imageBody.getLocalUrl());
				} else {
					clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
				}
				break;
			case RESULT_CODE_DELETE: // 删除消息
				conversation.removeMessage(contextMenuMessage.getMsgId());
				break;
			// Forwarding passes the message id plus the source chat id and type to
			// ForwardMessageActivity.
			case RESULT_CODE_FORWARD: { // 转发消息
				Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
				intent.putExtra("forward_msgid", contextMenuMessage.getMsgId());
				intent.putExtra("src_destid", toChatDestid);
				intent.putExtra("src_type", chatType);
				startActivity(intent);
				break;
			}
			case RESULT_CODE_CANCEL: // 撤回消息
				conversation.cancelMessage(contextMenuMessage.getMsgId());
				data.getIntExtra("position", -1);
				break;
			case RESULT_CODE_MARK: // 标记消息
				conversation.markMessage(contextMenuMessage.getMsgId());
				break;
			default:
				break;
			}
		}
		// The remaining request codes act only on RESULT_OK, so a cancelled picker or camera sends
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 拍照发送
				// The camera writes into cameraFile; the existence check skips sending when no
				// picture was saved.
				if (cameraFile != null && cameraFile.exists()) {
					sendImageMessage(cameraFile.getAbsolutePath());
				}
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			} else if (requestCode == REQUEST_CODE_MAP) { // 地图
				// Missing coordinates default to 0. An empty or absent address shows the
				// unable-to-get-location toast instead of sending.
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					sendLocationMessage(latitude, longitude, locationAddress);
				} else {
					Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选中的文件
				// The file picker reports its choice through the static PathUtil.chooseFile, which
				// the ITEM_FILE handler clears beforehand, so an empty value here means nothing
				// was chosen.
				String chooseFile = PathUtil.chooseFile;
				if (chooseFile != null && !chooseFile.equals("")) {
					sendFileMessage(chooseFile);
				} else {
					Toast.makeText(getActivity(), "你没有选中文件！", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == REQUEST_CODE_SELECT_OFFLINEFILE) { // 上传离线文件
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// The chosen URI goes to UploadFileActivity with a mode: 1 when myPlayId
						// is at most 10000, otherwise 2 for single chats and 3 for group chats.
						// Example: a single chat whose target id is 500 sets myPlayId to 1000 in
						// setUpView, so mode 1 is sent.
						Intent intent = new Intent(getActivity(), UploadFileActivity.class);
						intent.putExtra("uri", uri);
						intent.putExtra("sendid", myPlayId);
						intent.putExtra("destid", toChatDestid);
						intent.putExtra("chattype", chatType);
						if(myPlayId <= 10000){
							intent.putExtra("mode", 1);
						}else if(chatMode == CHATMODE_SINGLE){
							intent.putExtra("mode", 2);
						}else{
							intent.putExtra("mode", 3);
						}
						getActivity().startActivity(intent);
					}
				}
			} else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送选中的视频
				if (data != null) {
					int duration = data.getIntExtra("dur", 0);
					String videoPath = data.getStringExtra("path");
					// A micro-kind thumbnail of the chosen video is written as a JPEG at quality
					// 100 to a file named tv plus the conversation timestamp, and its path is sent
					// with the video. If any step throws, the exception is printed and no video
					// message is sent.
					File file = new File(PathUtil.getInstance().getVideoPath(), "tv" + conversation.getUserTimeStamp() + ".jpg");
					try {
						FileOutputStream fos = new FileOutputStream(file);
						Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
						ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 初始化
	 */
	protected void setUpView() {
	
		// Chat_ID defaults to 10002 and Chat_Type to 1 when the intent lacks them; a type of 5 or
		// more selects group mode.
		toChatDestid = getActivity().getIntent().getIntExtra("Chat_ID",10002);
		toChatUsername = getActivity().getIntent().getStringExtra("Chat_Name");
		chatType = getActivity().getIntent().getIntExtra("Chat_Type",1); 
		chatMode = (chatType >= 5) ? CHATMODE_GROUP : CHATMODE_SINGLE;
		// The sender id is the logged-in user id, except in single chats whose target id is 10000
		// or less, where it becomes 1000. For example, target 8 with type 1 gives myPlayId 1000,
		// while target 20001 gives GloableParams.m_szUserId.
		if(chatMode ==CHATMODE_SINGLE ){
			myPlayId = GloableParams.m_szUserId;
			if (toChatDestid <= 10000){
				myPlayId = 1000;
			}
		}else{
			myPlayId = GloableParams.m_szUserId;
		}

		// The title bar, conversation and list setup depend on the ids and mode derived above. The
		// conversation must exist before onMessageListInit and the send methods use it.
		initTitleBar();
		onConversationInit();
		onMessageListInit();

		setRefreshLayoutListener();
		setReceiverMessageListener();

		 // show forward message if the message is not null
        String forward_msg_id = getArguments().getString("forward_msg_id");
        // A forward_msg_id argument triggers forwardMessage, whose body is empty here so a
        // subclass can override it.
        if (forward_msg_id != null) {
            // 显示发送要转发的消息
            forwardMessage(forward_msg_id);
        }
	}
	@Override
	public void onResume(){
		super.onResume();
	    		
		// Re-reads the list when the fragment comes back, so messages added meanwhile appear;
		// skipped before onMessageListInit has run.
		if(isMessageListInited)
			messageList.refresh();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout that initView searches for the title bar, voice recorder, message
		// list and input menu.
		return inflater.inflate(R.layout.em_fragment_chat, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Each block is wrapped so that such a failure does not stop the rest of
		// onDestroy.
		try {
			getActivity().unregisterReceiver(newMessageReceiver);
			newMessageReceiver = null;
		} catch (Exception e) {
		}

		try {
			getActivity().unregisterReceiver(ackMessageReceiver);
			ackMessageReceiver = null;
			getActivity().unregisterReceiver(deliveryAckMessageReceiver);
			deliveryAckMessageReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 转发消息
	 * 
	 * @param forward_msg_id
	 */
	protected void forwardMessage(String forward_msg_id) {
	}

	/**
	 * 照相获取图片
	 */
	protected void selectPicFromCamera() {
		// Without external storage there is nowhere to write the capture, so the method stops with
		// a toast.
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(getActivity(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] permission = { Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
		// All callbacks are empty except onRequest, which sleeps three seconds. The capture intent
		// below is built right after checkPermissions returns.
		PermissionChecker.PermissionCheckCallback callback = new PermissionChecker.PermissionCheckCallback() {

			@Override
			public void onRequest() {

				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
				}
			}

			@Override
			public void onGrantSuccess() {
			}

			@Override
			public void onGrantFail() {
			}

			@Override
			public void onGranted() {
			}

		};
		PermissionChecker checker = new PermissionChecker(getActivity());
		checker.checkPermissions(getActivity(),permission,callback);
			

		
		// The file name is the conversation's user timestamp plus .jpg in the image directory; the
		// field keeps it for onActivityResult.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),conversation.getUserTimeStamp() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		Uri imageUri;
		if (Build.VERSION.SDK_INT < 24){
			imageUri = Uri.fromFile(cameraFile);
		} else{
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
			imageUri = BaseApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 从图库选择图片
	 */
	protected void selectPicFromLocal() {
		Intent intent;
		// Below API 19 any image is requested through ACTION_GET_CONTENT; newer versions open the
		// MediaStore image picker. Either result arrives as REQUEST_CODE_LOCAL and is resolved by
		// sendPicByUri.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	protected void selectFileFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
        // Any MIME type that can be opened as a stream is accepted. The result is handled as an
        // offline-file upload, not sent as a message.
        intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_CODE_SELECT_OFFLINEFILE);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 */
	protected void sendTextMessage(String content) {
		// Empty text is ignored. Type 1 marks a text message, which the context menu copies as
		// text.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(myPlayId,1);
			message.addBody(new TextMessageBody(content));
			sendMessage(message);
			saveToRecent(content);
		}
	}

	/**
	 * 发送大表情消息
	 * 
	 * @param emo
	 */
	protected void sendBigExpressionMessage(EMEmojicon emo) {
			// Type 9 carries the emoji body; the recent list shows the emoji's text.
			EMMessage message = EMMessage.createSendMessage(myPlayId,9);
			message.addBody(new BigExpressMessageBody(emo));
			sendMessage(message);
			saveToRecent(emo.getEmojiText());
	}
	
	/**
	 * 发送自定义消息
	 * 
	 * @param customType
	 * @param custom2
	 */
	protected void sendCustomMessage(int customType,int custom2) {
			// The custom payload is serialized to bytes, and its length is stored with it in a
			// type 10 message; the recent list shows a fixed label.
			CustomMessage custommessage = new CustomMessage(customType,myPlayId,toChatDestid);
			custommessage.DealwithCustom(chatType, toChatDestid);
			byte[] itembyte = custommessage.ToByteArray();
			int len = custommessage.getLength();
			EMMessage message = EMMessage.createSendMessage(myPlayId,10);
			message.addBody(new CustomMessageBody(itembyte,len));
			sendMessage(message);
			saveToRecent("[自定义]");
	}
	/**
	 * 发送音视频呼叫消息
	 * 
	 * @param type
	 * @param command
	 */
	protected void sendCallMessage(int type,int command) {
			// Type 8 messages are the ones onMyBubbleClick routes to onMediaViewClick. Command 65
			// gets the video title and 66 the voice title; the state is set equal to the command,
			// and the body text comes from MediaUtils.getSendMessage.
			EMMessage message = EMMessage.createSendMessage(myPlayId,8);
			CallMessageBody voicebody = new CallMessageBody(type,command,toChatDestid);
			if(command == 65){
				voicebody.setTitle("[呼叫视频]");
			}else if(command == 66){
				voicebody.setTitle("[呼叫语音]");
			}
			voicebody.setState(command);	
			String sendMsg = MediaUtils.getSendMessage(type,command);
			voicebody.setMessage(sendMsg);
			message.addBody(voicebody);
			sendMessage(message);
			saveToRecent("[呼叫视频]");
	}
	protected void sendFileByUri(Uri uri) {
		String filePath = null;
		// A content URI is resolved to a path through its DATA column, and a file URI through its
		// path. Any other scheme, or a failed query, leaves filePath null and shows the
		// file-missing toast.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] filePathColumn = { MediaStore.Files.FileColumns.DATA };
			try {
				Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null,null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(column_index);
				}
			} catch (Exception e) {
			e.printStackTrace();
			}

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		if (filePath == null) {
			Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		//文件不能超过100M，小于100K的直接发送，其余按大文件发送
		if (file.length() > 100*1024*1024) {
			Toast.makeText(getActivity(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
			return;
		}
		// Worked example: a 50 KB file (51200 bytes) is under 102400 and goes to sendFileMessage,
		// and a 5 MB file goes to sendBigFileMessage. Anything over 104857600 bytes was rejected
		// above.
		if(file.length() < 100*1024){	
		   sendFileMessage(filePath);
		   Toast.makeText(getActivity(), "小文件像图片一样直接发送", Toast.LENGTH_SHORT).show();
		}else{
			sendBigFileMessage(filePath);
		}
	}

	/**
	 * 发送图片
	 * @param imagePath
	 */
	protected void sendImageMessage(String imagePath) {
		// Type 2, which onMyBubbleClick opens through onImageViewClick; the body is built against
		// the conversation.
		EMMessage message = EMMessage.createSendMessage(myPlayId,2);
		ImageMessageBody body = new ImageMessageBody(new File(imagePath),conversation);
		// 不发送原图
		body.setSendOriginalImage(false);
		message.addBody(body);
		sendMessage(message);
		saveToRecent("[图片]");
	}

	/**
	 * 发送文件
	 * @param filePath
	 */
	protected void sendFileMessage(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		// The size checks are repeated because ITEM_FILE results call this method directly. Files
		// over 102336 bytes are passed on to sendBigFileMessage: 150000 bytes goes there, while
		// 80000 bytes becomes a type 6 message built with the conversation timestamp.
		if (file.length() > 100*1024*1024) {
			Toast.makeText(getActivity(), "文件不能大于100M", Toast.LENGTH_SHORT).show();
			return;
		}
		if (file.length() > 102336) {
			sendBigFileMessage(filePath);
			return;
		}
		EMMessage message = EMMessage.createSendMessage(myPlayId,6);
		NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath),conversation.getUserTimeStamp());
		message.addBody(body);
		sendMessage(message);
		saveToRecent("[" + "文件" + "]" + body.getFileName());
		Toast.makeText(getActivity(), "小文件像图片一样直接发送", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 发送大文件
	 * @param filePath
	 */
	protected void sendBigFileMessage(String filePath) {
		// Missing or oversized files return with no toast. No message is created here and
		// saveToRecent is not called; the upload page gets mode 1 for single chats and 3 for group
		// chats.
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		if (file.length() > 100*1024*1024) {
			return;
		}
		// 大文件在上传页建消息并发送（在线文件直接传给对方，群里传到服务器）
		Intent intent = new Intent(getActivity(), UploadFileActivity.class);
		intent.putExtra("sendid", myPlayId);
		intent.putExtra("destid", toChatDestid);
		intent.putExtra("chattype", chatType);
		intent.putExtra("filepath", filePath);
		intent.putExtra("mode", chatMode == CHATMODE_SINGLE ? 1 : 3);
		startActivity(intent);
	}
	
	

	/**
	 * 发送视频消息
	 */
	protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		// Type 5 message carrying the video file, its thumbnail path, the duration from the picker
		// and the file size in bytes.
		File videoFile = new File(videoPath);
		if (!videoFile.exists()) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(myPlayId,5);
		VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath, videoLength, videoFile.length());
		message.addBody(body);
		sendMessage(message);
		saveToRecent("[" + "视频"+ "]");
	}

	/**
	 * 发送语音消息
	 * 
	 * @param filePath
	 * @param length
	 */
	protected void sendVoiceMessage(String filePath, int length) {
		// Type 4 message; a recording whose file is missing is dropped.
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(myPlayId,4);
		VoiceMessageBody body = new VoiceMessageBody(new File(filePath), length);
		message.addBody(body);
		sendMessage(message);
		saveToRecent("[" + "语音" + "]");
	
	}

	/**
	 * 发送位置消息
	 * 
	 * @param latitude
	 * @param longitude
	 * @param address
	 */
	protected void sendLocationMessage(double latitude, double longitude, String address) {
		// Type 3 location message; the recent list shows the address after the label.
		EMMessage message = EMMessage.createSendMessage(myPlayId,3);
		LocationMessageBody locBody = new LocationMessageBody(address, latitude, longitude);
		message.addBody(locBody);
		sendMessage(message);
		saveToRecent("[" + "位置" + "]" + address);
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 */
	protected void sendMessage(EMMessage message) {
		// The message is appended to the shared conversation; the list scrolls to the newest row
		// only once messageList.init has run.
		if (message == null) {
			return;
		}
		conversation.addSendMessage(message);
		if (isMessageListInited)
			messageList.refreshSelectLast();
		
	}

	/**
	 * 根据图库图片uri发送图片
	 * 
	 * @param selectedImage
	 */
	protected void sendPicByUri(Uri selectedImage) {
		Cursor cursor = null;
		String picPath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// The DATA column gives the file path of a media URI. A null column value, or the literal
		// string null, shows the cannot-find-pictures toast. When the resolver returns no cursor,
		// the URI path is treated as a file path.
		cursor = getActivity().getContentResolver().query(selectedImage, proj, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(proj[0]);
			picPath = cursor.getString(column_index);
			cursor.close();
			if (picPath == null || picPath.equals("null")) {
				Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(getActivity(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			picPath = file.getAbsolutePath();
		}
		sendImageMessage(picPath);
	}

	/**
	 * 长按消息，打开上下文菜单
	 */
	protected void onMyBubbleLongClick(EMMessage message) {
		// Stored for onActivityResult, which acts on it when the menu returns. direct 0 gives menu
		// mode 2 and any other value mode 0; the send time is narrowed to int for the extra.
		contextMenuMessage = message;
		int mode = message.direct == 0 ? 2 : 0;
		Intent intent = new Intent(getActivity(), ContextMenu.class);
		intent.putExtra("position", 5);
		// 按消息类型选菜单: 1 文本, 2 图片, 3 位置, 4 语音, 5 视频; 文件等用位置的菜单(转发、删除)
		intent.putExtra("type", message.getMsgType() <= 5 ? message.getMsgType() : 3);
		intent.putExtra("mode", mode);
		intent.putExtra("sendtime", (int) message.getMsgTime());
		startActivityForResult(intent, REQUEST_CODE_CONTEXT_MENU);
	}

	/**
	 * 处理返回键
	 */
	public void onBackPressed() {
		// The activity is finished only when inputMenu.onBackPressed returns true.
		if (inputMenu.onBackPressed()) {
			Utils.finish(getActivity());
		}
	}

	
	protected void onConversationInit() {
		// The conversation is looked up or created by target id and chat type, and a blank stored
		// name is filled from the intent. Single chats load user info and group chats load group
		// info with the same id and type; the unread count is reset on entry.
		conversation = EMChatManager.getInstance().getornewConversation(toChatDestid,chatType);
		if(TextUtils.isEmpty(conversation.getDestName()))
			conversation.setDestName(toChatUsername);
		if(chatMode == CHATMODE_SINGLE ){
		conversation.initUserInfo();
		}else if(chatMode ==0 ){		
		
		}else{
		conversation.initGroupInfo(toChatDestid,chatType);
		}
		conversation.resetUnsetMsgCount();
	}

	protected void onMessageListInit() {
		CustomChatRowProvider provider = new CustomChatRowProvider();
		// The provider supplies custom rows. The touch listener returns false, so the list still
		// scrolls and handles taps after the keyboard and extend menu are hidden.
		messageList.init(toChatDestid,chatType, provider);
		setListItemClickListener();
		messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				inputMenu.hideExtendMenuContainer();
				return false;
			}
		});

		isMessageListInited = true;
	}

	protected void setRefreshLayoutListener() {
	}
	protected void onMyResendClick(EMMessage message) {
		
	}
	protected void onMyUserAvatarClick(EMMessage message) {
		Intent intent;	
		// Group messages (chat type 5 or more) open the member page with the sender, receiver and
		// group type. Otherwise the target id picks the screen: above 10000 the friend page, else
		// the nearby page at position 0; both get the sender's name and image id.
		if (message.getChatType() >= 5) {
			intent = new Intent(getActivity(), MemberInfoActivity.class);
        	intent.putExtra("Info_UserId",message.getSendId());
        	intent.putExtra("Info_NickName",message.getFrom());			
        	intent.putExtra("TypeID",message.getRecvId());
        	intent.putExtra("Info_GroupType",message.getChatType());
		}else{
			if (toChatDestid > 10000){
			    intent = new Intent(getActivity(), FriendInfoActivity.class);
        	    intent.putExtra("Info_UserId",message.getSendId());		
			}else{
				intent = new Intent(getActivity(), NearbyInfoActivity.class);
        		intent.putExtra("Info_UserId",message.getSendId());
        		intent.putExtra("Info_Position",0);				
			}
        	intent.putExtra("Info_NickName",message.getFrom());
        	intent.putExtra("Info_Image",message.getImageId());
		}
        Utils.start_Activity(getActivity(), intent);
	}
	protected void onMyUserAvatarLongClick(EMMessage message) {
				new  MyAlertDialog(getActivity(), "移入到黑名单？", "你确定要将该成员移入到黑名单吗？\n（此处没实现。可以到群组列表中去删除。）", new MyAlertDialog.OnSetListener() {

					@Override
					public void onSelect(int which) {
								
					}
				}).show();
	}
	

	protected void onMyBubbleClick(EMMessage message) {
		// Only image (2), video (5), file (6 and 7) and call (8) messages react to a tap; other
		// types match no case.
		switch (message.getMsgType()) {
			case 2:{ // 图片
				onImageViewClick(message);
				break;
			}
			case 5:{ // 视频
				onPlayViewClick(message);
				break;						
			}
			case 7: // 大文件
			case 6:{ // 普通文件
				onFileViewClick(message);
				break;
			}
			case 8:{ // 音视频呼叫
				onMediaViewClick(message);
				break;						
			}
		  }
      }

	/**
	 * A local file that exists is passed as a URI. Otherwise the remote path, local path, message
	 * id, destination id and chat type are passed so the viewer can fetch it. The thumbnail URI is
	 * always added.
	 */
	protected void onImageViewClick(EMMessage message) {
		ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
		Intent intent = new Intent(getActivity(), ShowBigImageActivity.class);
		File file = new File(imageBody.getLocalUrl());
		if (file.exists()) {
			// 以Uri的方式传入图片
			Uri uri = Uri.fromFile(file);
			intent.putExtra("uri", uri);
		} else {
			intent.putExtra("remotepath", imageBody.getRemoteUrl());
			intent.putExtra("localUrl", imageBody.getLocalUrl());
			intent.putExtra("message", message.getMsgId());
			intent.putExtra("sendid", message.getDestId());
			intent.putExtra("chattype", message.getChatType());
		}
		File file1 = new File(imageBody.getThumbnailUrl());
		Uri uri1 = Uri.fromFile(file1);
		intent.putExtra("uri1", uri1);
        // A read receipt is sent once for a direct 1, non-group message. isAcked is set only after
        // ackMessageRead returns, so a throw leaves the message unacked for the next tap.
        if (message.direct == 1 && !message.isAcked && message.getChatMode() != CHATMODE_GROUP) {
            try {
            	EMSendManager.ackMessageRead(message);
                // 设置已发送回执
                message.isAcked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		getActivity().startActivity(intent);
	}
	protected void onFileViewClick(EMMessage message) {
		NormalFileMessageBody notiBody = (NormalFileMessageBody) message.getBody();
		File file = new File(notiBody.getLocalUrl());
		// An existing local copy is opened directly. Otherwise type 6 goes to
		// ShowNormalFileActivity, type 7 with direct 1 to DownloadFileActivity, and other type 7
		// messages to UploadFileActivity, all with the same ids.
		if (file.exists()) {
			String notiFilePath = notiBody.getLocalUrl();
			File notiFile = new File(notiFilePath);
			FileUtils.openFile(notiFile, getActivity());
		} else {
			// download the file
			Intent intent;
			if(message.getMsgType() != 7){//小文件
			    intent = new Intent(getActivity(), ShowNormalFileActivity.class);
			}else if (message.direct == 1){
				intent = new Intent(getActivity(), DownloadFileActivity.class);
			}else{
				intent = new Intent(getActivity(), UploadFileActivity.class);
			}
		    intent.putExtra("sendid", message.getSendId());
		    intent.putExtra("recvid", message.getRecvId());
		    intent.putExtra("chattype", message.getChatType());
			intent.putExtra("message", message.getMsgId());
			getActivity().startActivity(intent);
		}
        // Unlike the image and video handlers, this read receipt is not limited to non-group
        // chats; it is sent for any unacked direct 1 message.
        if (message.direct == 1 && !message.isAcked) {
            try {
            	EMSendManager.getInstance();
            	EMSendManager.ackMessageRead(message);
                // 设置已发送回执
                message.isAcked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	protected void onMediaViewClick(EMMessage message) {
		CallMessageBody voiceBody = (CallMessageBody) message.getBody();	
		int type = voiceBody.getType();
		int command =  voiceBody.getCommand();
		int state = voiceBody.getState();
		Intent intent;
		// Only type 1 bodies with command 65 (sent from the video call menu) or 66 (voice call
		// menu) open a phone screen; any other pair returns without action.
		if(type == 1 && command == 65){
			intent = new Intent(getActivity(), VideoPhoneActivity.class);
		}else if(type == 1 && command == 66){
			intent = new Intent(getActivity(), VoicePhoneActivity.class);
		}else{
			return;
		}
		intent.putExtra("sendid", message.getSendId());		
		intent.putExtra("recvid", message.getRecvId());
		intent.putExtra("destid", toChatDestid); 
		intent.putExtra("message", message.getMsgId());
		getActivity().startActivity(intent);
	}
	protected void onPlayViewClick(EMMessage message) {	
		// The current sender id is published through the static PathUtil.curPlayId before the
		// player starts.
		PathUtil.curPlayId = myPlayId;
		VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
		Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
		File file = new File(videoBody.getLocalUrl());
		if (file.exists()) {
			Uri uri = Uri.fromFile(file); 
			intent.putExtra("uri", uri);		
		} else {
          intent.putExtra("secret", videoBody.getSecret());
          intent.putExtra("remotepath", videoBody.getRemoteUrl());
          intent.putExtra("localpath",videoBody.getLocalUrl());		
		}
        intent.putExtra("sendid", message.getDestId());
        intent.putExtra("chattype", message.getChatType());
		intent.putExtra("message", message.getMsgId());
        if (message.direct == 1 && !message.isAcked && message.getChatMode() != CHATMODE_GROUP) {
            try {
            	EMSendManager.ackMessageRead(message);
                // 设置已发送回执
                message.isAcked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		getActivity().startActivity(intent);
	}
	/**
	 * Reports 8 custom row types, while getCustomChatRowType returns 0 and getCustomChatRow
	 * returns null for every message.
	 */
	private final class CustomChatRowProvider implements EMCustomChatRowProvider {
		@Override
		public int getCustomChatRowTypeCount() {
			// 几种自定义的chatrow就填几
			return 8;
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
			message.getMsgType();
			return 0;
		}

		@Override
		public EMChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			message.getMsgType();
			return null;
		
		}

	}

	protected void registerExtendMenuItem() {
		// For chat types 5 and above, index 5 (the offline-file item) gets
		// R.string.attach_sharefile. The write changes this instance's array, and every entry is
		// then registered with the same listener.
		if (chatType >= 5) {
			itemStrings[5] = R.string.attach_sharefile;
		}
		for (int i = 0; i < itemStrings.length; i++) {
			inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);

		}

	}

	/**
	 * Called when a menu item is clicked
	 * 
	 */
	class MyItemClickListener implements EMChatExtendMenu.EMChatExtendMenuItemClickListener {

		@Override
		public void onClick(int itemId, View view) {
			Intent intent;
			switch (itemId) {
			case ITEM_TAKE_PICTURE: // 拍照
				selectPicFromCamera();
				break;
			case ITEM_PICTURE: // 选择图片
				selectPicFromLocal();
				break;
			case ITEM_LOCATION: // 位置
				// The location item sends a custom message through sendCustomMessage rather than
				// starting a map screen for REQUEST_CODE_MAP.
				sendCustomMessage(0x90,10000);
				break;
			case ITEM_VIDEO: // 视频
				intent = new Intent(getActivity(),ImageGridActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
				break;
			case ITEM_FILE: // 文件
				// Cleared first so that onActivityResult can tell from an empty value that nothing
				// was picked.
				PathUtil.chooseFile = "";
				intent = new Intent(getActivity(), FileManager.class);
				intent.putExtra("selectType", 1);//直接选择文件
				startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
				break;
			case ITEM_OFFLINEFILE: // 离线文件
				selectFileFromLocal();
				break;
			// Call items open the single-user menus in single mode and the group menus otherwise;
			// onLongClick below does the same for these two items.
			case ITEM_CALLVIDEO: //视频
				if (chatMode == CHATMODE_SINGLE ){
				    startVideoUser();	
				}else{
					
				    startVideoGroup();				
				}
				break;
			case ITEM_CALLVOICE: //语音
				if (chatMode == CHATMODE_SINGLE ){
				    startVoiceUser();	
				}else{
					
				    startVoiceGroup();				
				}				
				break;	
			default:
				break;
			}
		}
		@Override
		public void onLongClick(int itemId, View view) {
			switch (itemId) {
			case ITEM_CALLVIDEO: //视频
				if (chatMode == CHATMODE_SINGLE ){
				    startVideoUser();	
				}else{
				    startVideoGroup();				
				}
				break;
	        case ITEM_CALLVOICE: //语音
				if (chatMode == CHATMODE_SINGLE ){
				    startVoiceUser();	
				}else{
					
				    startVoiceGroup();				
				}
				break;
			default:
				break;
		}
			
		}

	}

	/**
	 * 启动视频通话
	 */
	protected void startVideoUser() {
		// Same permission check as the camera path, with empty callbacks and a three-second sleep
		// in onRequest; the call menu is shown right after.
		String[] permission = { Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
		PermissionChecker.PermissionCheckCallback callback = new PermissionChecker.PermissionCheckCallback() {

			@Override
			public void onRequest() {

				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
				}
			}

			@Override
			public void onGrantSuccess() {
			}

			@Override
			public void onGrantFail() {
			}

			@Override
			public void onGranted() {
			}

		};
		PermissionChecker checker = new PermissionChecker(getActivity());
		checker.checkPermissions(getActivity(),permission,callback);
	
		// Menu index 0 starts VideoTeleActivity, 1 sends a video call message with command 65, and
		// 2 starts VideoCallActivity. The two activity paths pass the target id and name and also
		// close the extend menu.
		String[] callitems = { "视频直拨","视频呼叫","视频电话"};
		new MenuDialog.Builder(getActivity())
				.setItems(callitems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {			
						if(which == 1){
							sendCallMessage(1,65);
						}else if(which == 0){			
					    	Intent intent = new Intent(getActivity(), VideoTeleActivity.class);
							startActivity(intent
								    .putExtra("userid",toChatDestid)
								    .putExtra("username",toChatUsername)
			    					.putExtra("isComingCall", false));  
							inputMenu.hideExtendMenuContainer();
						}else{
					    	Intent intent = new Intent(getActivity(), VideoCallActivity.class);
							startActivity(intent
								    .putExtra("userid",toChatDestid)
								    .putExtra("username",toChatUsername)
			    					.putExtra("isComingCall", false));  
							inputMenu.hideExtendMenuContainer();
						}	
				}
			}).show();
	}
	/**
	 * 启动语音通话
	 */
	protected void startVoiceUser() {
		// Index 1 sends a voice call message with command 66. Indexes 0 and 2 start
		// VoiceTeleActivity and VoiceCallActivity with the target id and name and close the extend
		// menu.
		String[] callitems = { "语音直播","语音呼叫","语音电话"};
		new MenuDialog.Builder(getActivity())
				.setItems(callitems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {			
						if(which == 1){
			                sendCallMessage(1, 66);
						}else if(which == 0){			
					    	Intent intent = new Intent(getActivity(), VoiceTeleActivity.class);
							startActivity(intent
								    .putExtra("userid",toChatDestid)
								    .putExtra("username",toChatUsername)
			    					.putExtra("isComingCall", false));  
							inputMenu.hideExtendMenuContainer();
						}else{
					    	Intent intent = new Intent(getActivity(), VoiceCallActivity.class);
							startActivity(intent
								    .putExtra("userid",toChatDestid)
								    .putExtra("username",toChatUsername)
			    					.putExtra("isComingCall", false));  
							inputMenu.hideExtendMenuContainer();
						}	
			
				}
			}).show();
	}
	/**
	 * 启动视频群聊
	 */
	protected void startVideoGroup() {
		String[] permission = { Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
		PermissionChecker.PermissionCheckCallback callback = new PermissionChecker.PermissionCheckCallback() {

			@Override
			public void onRequest() {

				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
				}
			}

			@Override
			public void onGrantSuccess() {
			}

			@Override
			public void onGrantFail() {
			}

			@Override
			public void onGranted() {
			}

		};
		PermissionChecker checker = new PermissionChecker(getActivity());
		checker.checkPermissions(getActivity(),permission,callback);
	
		// Index 1 opens the video meeting, 0 the group video screen, and 2 returns without
		// starting anything; both screens get the chat id, type and name.
		String[] callitems = { "视频群聊", "视频会议","视频教学"};
		new MenuDialog.Builder(getActivity())
				.setItems(callitems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {			
						Intent intent ;
						if(which == 1){
							intent = new Intent(getActivity(), MeetingVideoActivity.class);
						}else if(which == 2){			
							return;
						}else{
					    	intent = new Intent(getActivity(), GroupVideoActivity.class);
						}
						intent.putExtra("Chat_ID", toChatDestid);
		        	    intent.putExtra("Chat_Type", chatType);
		        	    intent.putExtra("Chat_Name", toChatUsername);
						startActivity(intent);
					
				}
			}).show();
	}
	/**
	 * 启动语音群聊
	 */
	protected void startVoiceGroup() {
		// Index 1 opens the audio meeting and index 0 the group audio screen, each with the chat
		// id, type and name.
		String[] callitems = { "语音群聊", "语音会议" };
		new MenuDialog.Builder(getActivity())
				.setItems(callitems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {			
						Intent intent ;
						if(which == 1){
						    intent = new Intent(getActivity(), MeetingAudioActivity.class);
						}else{			
					        intent = new Intent(getActivity(), GroupAudioActivity.class);
						}
						intent.putExtra("Chat_ID", toChatDestid);
		        	    intent.putExtra("Chat_Type", chatType);
		        	    intent.putExtra("Chat_Name", toChatUsername);
						startActivity(intent);
					
				}
			}).show();
	}
	
	protected void setListItemClickListener() {
		// Each list event is forwarded to a protected onMy method, which a subclass can override;
		// onBubbleClick returns false after handling the tap.
		messageList.setItemClickListener(new EMChatMessageList.MessageListItemClickListener() {

			@Override
			public void onResendClick(final EMMessage message) {
				 onMyResendClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				onMyBubbleLongClick(message);
		    }

			@Override
			public boolean onBubbleClick(EMMessage message) {
			
				onMyBubbleClick(message);
				return false;
			}

			@Override
			public void onUserAvatarClick(EMMessage message) {
				onMyUserAvatarClick(message);
			}

			@Override
			public void onUserAvatarLongClick(EMMessage message) {
				onMyUserAvatarLongClick(message);			
			}
		});
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {				
			// Refreshes only for broadcasts about this chat, matching both id and type (defaults
			// 10002 and 0). In an ordered broadcast, abortBroadcast then keeps lower-priority
			// receivers from getting it. saveToRecent sends this same action, so a local send also
			// triggers a refresh here.
			int destid = intent.getIntExtra("Chat_ID",10002);
			int type = intent.getIntExtra("Chat_Type",0); 
		   if(toChatDestid == destid && chatType ==type){
				// 刷新消息列表
				messageList.refresh();
				abortBroadcast();
			}
		}
	}

	protected void setReceiverMessageListener() {
		// Priority 5 orders these receivers against others for the same action when a broadcast is
		// ordered. The new-message receiver is registered on every call; the ack and delivery
		// receivers are registered only while their field is still null.
		IntentFilter intentFilter = new IntentFilter(BaseApplication.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		getActivity().registerReceiver(newMessageReceiver, intentFilter);

		if (ackMessageReceiver == null) {
			ackMessageReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The ack names the message by a numeric sequence in msgid and its
					// conversation by the from string. A found message is marked acked, then the
					// list is refreshed.
					String msgid = intent.getStringExtra("msgid");
					String from = intent.getStringExtra("from");
					EMConversation conversation = EMChatManager.getInstance().getConversation(from);
					if (conversation != null) {
						EMMessage msg = conversation.getMessageformsequence(Integer.parseInt(msgid));
						if (msg != null) {
							msg.isAcked = true;
						}
					}
					abortBroadcast();
					messageList.refresh();
				}
			};
			IntentFilter intentAckFilter = new IntentFilter(BaseApplication.getInstance().getAckMessageBroadcastAction());
			intentAckFilter.setPriority(5);
			getActivity().registerReceiver(ackMessageReceiver, intentAckFilter);
		}
		
		if (deliveryAckMessageReceiver == null) {
            deliveryAckMessageReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    
                    // Delivery acknowledgements are only absorbed here; nothing on this screen
                    // changes.
                    abortBroadcast();
                    
                }
            };
            IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(  
                    BaseApplication.getInstance()  
                            .getDeliveryAckMessageBroadcastAction());  
            deliveryAckMessageIntentFilter.setPriority(5);  
            getActivity().registerReceiver(deliveryAckMessageReceiver,  
                    deliveryAckMessageIntentFilter); 
        }
	}

	
	public void saveToRecent(String strMessage) {
		RecentItem item = null;
		// Linear scan of the global recent list. Since the loop does not break, the last entry
		// matching both id and type is used; a new entry is appended when none matches.
		for(RecentItem temp: GloableParams.RecentList){
			if (temp.userId == toChatDestid && temp.type == chatType) {
				item = temp;				
			}
		}
		if(item == null){
			item = new RecentItem();
			item.setUserId(toChatDestid);
			item.setChatType(chatType);
			item.setName(toChatUsername);
			GloableParams.RecentList.add(item);
		}
		item.setName(toChatUsername);
		// The preview keeps at most 30 characters: a 45-character text stores its first 30, and a
		// 12-character text is stored whole. The time is seconds since the epoch as an int.
		int len = strMessage.length();
		String strSend = strMessage.substring(0, len > 30 ? 30 : len);
		Date date = new Date();
		int time = (int) (date.getTime() / 1000);
		item.setMessage(strSend);
		item.setTime(time);
		// The broadcast carries this chat's id and type, so other screens listening for the
		// new-message action can update, and this fragment's own receiver refreshes its list.
		Intent intent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
		intent.putExtra("Chat_ID", toChatDestid);
		intent.putExtra("Chat_Type", chatType);
		BaseApplication.getInstance().sendBroadcast(intent);
	}

	public void resendMessage(EMMessage msg) {
		// Only resets the status to CREATE and redraws; the message is not handed to sendMessage
		// again here.
		msg.setStatus(EMMessage.Status.CREATE);
		messageList.refresh();
	}
}
