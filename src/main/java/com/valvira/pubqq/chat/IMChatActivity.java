/*
 * Runs one chat screen, for a single peer or for a group, chosen by the Chat_ID and Chat_Type
 * intent extras. Attachment, voice and emoji actions from the input menu build typed EMMessage
 * objects. These go through sendMessage into the shared conversation, and saveToRecent updates the
 * global recent list and broadcasts the change. Picker and context-menu screens return through
 * onActivityResult, keyed by the request codes, and the state they need (cameraFile,
 * contextMenuMessage) sits in fields. onCreate must run initView before setUpView so the extend
 * menu and input widgets exist before the conversation, message list and broadcast receivers are
 * wired up.
 */
package com.valvira.pubqq.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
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
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valvira.panqq.chat.BaseActivity;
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
import com.valvira.panqq.widget.FlippingLoadingDialog;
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
 * Holds the chat state in fields that setUpView fills from the intent. Nearly every send or open
 * path reads toChatDestid, chatType, chatMode and myPlayId, so they must be set before any user
 * action.
 */
public class IMChatActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "IMChatActivity";
    /**
     * Extend-menu item ids, passed to registerExtendMenuItem through itemIds and matched in
     * MyItemClickListener.onClick.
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
     * Set only in setUpView: CHATMODE_SINGLE when Chat_Type is below 5, otherwise CHATMODE_GROUP.
     */
    private int chatMode;
    public static final int CHATMODE_SINGLE = 1;
    public static final int CHATMODE_GROUP = 2;

    /**
     * Result codes the ContextMenu screen returns; onActivityResult matches them against
     * REQUEST_CODE_CONTEXT_MENU.
     */
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_OPEN = 4;
    public static final int RESULT_CODE_DWONLOAD = 5;
    public static final int RESULT_CODE_TO_CLOUD = 6;
    public static final int RESULT_CODE_EXIT_GROUP = 7;
    public static final int RESULT_CODE_CANCEL = 8;
    public static final int RESULT_CODE_MARK = 9;

    /**
     * Request codes for startActivityForResult; onActivityResult tells each picker's result apart
     * by them.
     */
    protected static final int REQUEST_CODE_MAP = 1;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;

    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;
    private static final int REQUEST_CODE_SELECT_OFFLINEFILE = 16;

    /**
     * itemStrings, itemdrawables and itemIds are parallel arrays of eight entries each, aligned by
     * index. registerExtendMenuItem walks them by itemStrings.length, so an entry added to one
     * must be added to all three at the same position.
     */
    protected int[] itemStrings = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_location, R.string.attach_video, R.string.attach_file,
            R.string.attach_offlinefile,R.string.attach_video_call, R.string.attach_voice_call};
    protected int[] itemdrawables = {R.drawable.chat_takepic_selector, R.drawable.chat_image_selector, R.drawable.chat_location_selector, R.drawable.chat_video_selector,
            R.drawable.chat_file_selector, R.drawable.chat_file_selector,R.drawable.chat_video_call_selector, R.drawable.chat_voice_call_selector};
    /**
     * Index 5 here is ITEM_OFFLINEFILE, the entry whose label registerExtendMenuItem swaps for
     * group chat types.
     */
    protected int[] itemIds = {ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_LOCATION, ITEM_VIDEO, ITEM_FILE, ITEM_OFFLINEFILE,ITEM_CALLVIDEO, ITEM_CALLVOICE};
    protected Activity context;
    protected Handler handler = new Handler();
    /**
     * Set by selectPicFromCamera before the camera is launched. The camera writes to this path and
     * returns no file in the result, so onActivityResult reads the image back from here.
     */
    protected File cameraFile;
    protected boolean isloading;
    protected boolean haveMoreData = true;
    protected int pagesize = 20;
    protected EMConversation conversation;

    protected ListView listView;

    protected EMVoiceRecorderView voiceRecorderView;
    protected EMChatInputMenu inputMenu;
    protected EMChatMessageList messageList;
    protected EMTitleBar titleBar;

    private boolean isMessageListInited;
    protected MyItemClickListener extendMenuItemClickListener;
    protected InputMethodManager inputManager;
    protected ClipboardManager clipboard;

    /**
     * Peer or group id for this screen, read from the Chat_ID extra (default 10002). Values above
     * 10000 pick the friend branches in setUpView and onMyUserAvatarClick.
     */
    public int toChatDestid;
    public int chatType;

    private String toChatUsername;
    protected FlippingLoadingDialog mLoadingDialog;
    protected InputMethodManager inputMethodManager;
    /**
     * Message last long-pressed. onMyBubbleLongClick sets it before launching ContextMenu, and the
     * REQUEST_CODE_CONTEXT_MENU branch of onActivityResult acts on it.
     */
    protected EMMessage contextMenuMessage;
    
    /**
     * Sender id stamped on every outgoing message and upload. setUpView sets it to
     * GloableParams.m_szUserId, or to 1000 for a single chat whose destination id is 10000 or
     * less.
     */
    private int myPlayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // toChatUsername is given a placeholder here; setUpView then overwrites it with the
        // Chat_Name extra before the title bar or conversation use it.
        setContentView(R.layout.em_fragment_chat);
        toChatUsername = "1001";
        // initView must come first: setUpView and updataUses use inputMenu, messageList and the
        // title bar that initView looks up.
        initView();
        setUpView();
        updataUses();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            Utils.finish(context);
        }
    }

    /**
     * Context-menu results are handled first and regardless of resultCode. All other request codes
     * are acted on only when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                case RESULT_CODE_COPY: // 复制消息
                    // Type 2 is the type sendImageMessage creates. An image is copied as the
                    // COPY_IMAGE marker followed by its local path, and any other type is cast to
                    // a text body.
                    if (contextMenuMessage.getMsgType() == 2) {
                        ImageMessageBody imageBody = (ImageMessageBody) contextMenuMessage.getBody();
                        clipboard.setText("COPY_IMAGE" + imageBody.getLocalUrl());
                    } else {
                        TextMessageBody textBody = (TextMessageBody) contextMenuMessage.getBody();
                        clipboard.setText(textBody.getMessage());
                    }
                    break;
                case RESULT_CODE_DELETE: // 删除消息
                    // Removing from the conversation is enough here; the list picks up the change
                    // on its next refresh.
                    conversation.removeMessage(contextMenuMessage.getMsgId());
                    break;

                case RESULT_CODE_FORWARD: // 转发消息
                	EMMessage forwardMsg = contextMenuMessage;
                	// The forward screen gets only the message id plus the source chat id and
                	// type, not the message object itself.
                	Intent intent = new Intent(context, ForwardMessageActivity.class);
                    intent.putExtra("forward_msgid", forwardMsg.getMsgId());
                    intent.putExtra("src_destid", toChatDestid);
                    intent.putExtra("src_type", chatType);
                    
                    startActivity(intent);
                    break;
                case RESULT_CODE_CANCEL:
                	EMMessage removeMsg = contextMenuMessage;
                	conversation.cancelMessage(removeMsg.getMsgId());
                	break;
                case RESULT_CODE_MARK:
                	EMMessage markMsg = contextMenuMessage;
                	conversation.markMessage(markMsg.getMsgId());
                	break;
                default:
                    break;
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
                // The camera result carries no data when EXTRA_OUTPUT is set, so the photo is
                // taken from cameraFile, and only if the camera actually wrote it.
                if (cameraFile != null && cameraFile.exists())
                    sendImageMessage(cameraFile.getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            } else if (requestCode == REQUEST_CODE_MAP) {
                // Coordinates default to 0 when missing. Only the address decides whether the
                // location is sent; a null or empty address shows a toast instead.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                String locationAddress = data.getStringExtra("address");
                if (locationAddress != null && !locationAddress.equals("")) {
                    sendLocationMessage(latitude, longitude, locationAddress);
                } else {
                    Toast.makeText(context, R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送选中的视频
                if (data != null) {
                    int duration = data.getIntExtra("dur", 0);
                    String videoPath = data.getStringExtra("path");
                    // The thumbnail is named "tv" plus the conversation timestamp, with a .jpg
                    // extension in the video directory. It is written as a JPEG at quality 100
                    // before the video message is built, so the message can refer to it by path.
                    File file = new File(PathUtil.getInstance().getVideoPath(), "tv" + conversation.getUserTimeStamp() + ".jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_FILE) { //发送选中的文件
                // The file manager reports its choice through the static PathUtil.chooseFile, not
                // through the result intent. ITEM_FILE clears it to "" before launching, so an
                // empty value here means nothing was chosen.
                String f = PathUtil.chooseFile;
                if (f != null && !f.equals("")) {
                    sendFileMessage(f);
                } else {
                    Toast.makeText(context, "你没有选中文件！", Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == REQUEST_CODE_SELECT_OFFLINEFILE) {
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						// Offline files are not sent directly. The chosen Uri is handed to
						// UploadFileActivity along with sender, destination and chat type.
						Intent upintent = new Intent(context,UploadFileActivity.class);
						upintent.putExtra("uri",selectedImage);
						upintent.putExtra("sendid", myPlayId);
						upintent.putExtra("destid", toChatDestid);
						upintent.putExtra("chattype", chatType);
						
						// mode is 1 when myPlayId is 10000 or less, 2 for other single chats, and
						// 3 for groups. For example, a single chat with destination 5000 has
						// myPlayId 1000, giving mode 1.
						if(myPlayId<=10000)
						{
							upintent.putExtra("mode", 1); 
						}
						else
						if(chatMode==CHATMODE_SINGLE)
						{
							upintent.putExtra("mode", 2);
						}
						else{
							upintent.putExtra("mode", 3);
						}
						startActivity(upintent);
					}
				}
			}

        }
    }
    

    /**
     * 重发消息
     *
     * @param message
     */
    public void resendMessage(EMMessage message) {
        // Resending only resets the status to CREATE and refreshes the list; no send call is made
        // here.
        message.setStatus(EMMessage.Status.CREATE);
        messageList.refresh();
    }

    
    protected void hideSoftKeyboard() {
        // Nothing is done when the window's soft input state is already HIDDEN or no view has
        // focus, since hideSoftInputFromWindow needs a focused window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏顶部标题栏
     */
    public void hideTitleBar() {
        if (titleBar != null)
            titleBar.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        if (titleBar != null)
            titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the dialog once and reuses it, so the message passed on later calls is ignored.
     */
    public FlippingLoadingDialog getLoadingDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(this, message);
        }

        return mLoadingDialog;
    }

    
    /**
     * Needs toChatDestid, chatType and chatMode from setUpView, so it runs after them.
     */
    protected void onConversationInit() {
        // 获取当前conversation对象
        conversation = EMChatManager.getInstance().getornewConversation(toChatDestid, chatType);
        // The conversation keeps any name it already has; toChatUsername fills it in only when the
        // stored name is empty.
        if(TextUtils.isEmpty(conversation.getDestName()))
            conversation.setDestName(toChatUsername);
        // Single chats load peer info and group chats load group info. chatMode 0 loads neither.
        if(chatMode==CHATMODE_SINGLE)
        {
        conversation.initUserInfo();
        }
        else
        if (chatMode==0)
		{
	
		}
        else
        {
        	conversation.initGroupInfo(toChatDestid, chatType);
        }
        
        // Resets the server-side unread count to zero as soon as the chat is opened.
        conversation.resetUnsetMsgCount();//把服务器未签收数目全部置为0
    }
    
    protected void initView() {
    	inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        voiceRecorderView = (EMVoiceRecorderView) findViewById(R.id.voice_recorder);

        // message list layout
        messageList = (EMChatMessageList) findViewById(R.id.message_list);
        listView = messageList.getListView();
        extendMenuItemClickListener = new MyItemClickListener();
        inputMenu = (EMChatInputMenu) findViewById(R.id.input_menu);
        
        // chatType is read here, ahead of setUpView, because registerExtendMenuItem below chooses
        // a label by it.
        chatType = getIntent().getIntExtra("Chat_Type", 1);
       
        // 注册自定义扩展栏菜单item
        registerExtendMenuItem();
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EMChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The recorder view takes care of the press-and-hold gesture. Its callback names
                // the file when recording starts and sends the voice message when recording
                // completes.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event,
                        new EMVoiceRecorderView.EMVoiceRecorderCallback() {

                            @Override
                            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                                sendVoiceMessage(voiceFilePath, voiceTimeLength);
                                Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show(); 
                            }

                            @Override
                            public void onVoiceStartRecording(String voiceFilePath) 
                            {
                            	// The voice file name is built from the sender id and the
                            	// conversation timestamp, set at the moment recording starts.
                            	voiceRecorderView.setVoiceFileName(myPlayId, conversation.getUserTimeStamp());
                            }
                        });
            }

            @Override
            public void onBigExpressionClicked(EMEmojicon emojicon) {
                sendBigExpressionMessage(emojicon);
            }
        });

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Keeps the keyboard closed when the screen opens; it appears only after the user taps the
        // input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected void registerExtendMenuItem() {
        // For chat types 5 and up, the ITEM_OFFLINEFILE slot gets the share-file label. Its id and
        // icon stay the same, so the click still goes to selectFileFromLocal.
        if (chatType >= 5) itemStrings[5] = R.string.attach_sharefile;
        for (int i = 0; i < itemStrings.length; i++) {
            // Items are registered in array order, so the extend menu shows them in that order.
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. When inputMenu.onBackPressed returns true, the screen is
        // also closed through finish and Utils.finish.
        super.onBackPressed();
        if (inputMenu.onBackPressed()) {
            finish();
            Utils.finish(this);
        }
    }

    private void setUpView() {
    	// Reads the destination id (default 10002), name and type from the intent. Chat_Type below
    	// 5 means a single chat, and 5 or more means a group.
    	toChatDestid = getIntent().getIntExtra("Chat_ID", 10002);
        toChatUsername = getIntent().getStringExtra("Chat_Name");

        int  m_nTileType = getIntent().getIntExtra("Chat_Type", 1);
        chatType = m_nTileType;
  
        if(m_nTileType<5)
        {
        	chatMode=CHATMODE_SINGLE;
        	// Only single chats with a destination id at or below 10000 use the fixed sender id
        	// 1000. Every other chat uses the logged-in user id.
        	if(toChatDestid>10000)
        	{
        		    myPlayId=GloableParams.m_szUserId;
        	}
        	else
        	{
        		myPlayId=1000;
        	}
        }
        else
        {
           chatMode=CHATMODE_GROUP;
           myPlayId=GloableParams.m_szUserId;
        }
        
        // Order matters: the title bar needs chatMode, the message list needs the conversation,
        // and the receivers refresh messageList, so they are registered last.
        initTitleBar();
        onConversationInit();
        onMessageListInit();
        setRefreshLayoutListener();

        setReceiverMessageListener();
    }

    private void updataUses() {
    	// Guards against setUpView failing to create a conversation before this is called from
    	// onCreate.
    	if (conversation == null) {
			return;
		}
        conversation.updataUsers(new askCallBack() {
			
			@Override
			public void onSuccess(int Session_ID, String info) {
				// Both callbacks post their toast through runOnUiThread, so it appears on the main
				// thread whichever thread the callback arrives on.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Utils.showLongToast(IMChatActivity.this, info);
					}
				});
			}
			
			@Override
			public void onFailure(int Session_ID, String info) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Utils.showLongToast(IMChatActivity.this, info);
					}
				});
			}
		});
    }
    
    protected void onMessageListInit() {

        // The list is bound to the same destination id and chat type as the conversation, with a
        // custom row provider for extra row types.
        messageList.init(toChatDestid, chatType, new CustomChatRowProvider());
        setListItemClickListener();// 设置listview上item的点击事件
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard and the extend menu. Returning false
                // leaves the touch to the list for scrolling and item clicks.
                hideSoftKeyboard();
                inputMenu.hideExtendMenuContainer();
                return false;
            }
        });
        // sendMessage and onResume check this flag and refresh the list only once it is set.
        isMessageListInited = true;
    }

    protected void setRefreshLayoutListener() {

    }

    /**
     * 设置title bar上内容
     *
     */
    public void initTitleBar() {
        // chatMode 1 shows the user icon and group chats show the group-info icon. Both set the
        // title to toChatUsername, while chatMode 0 sets neither.
        if (chatMode == 1) {
            titleBar.setTitle(toChatUsername);
            titleBar.setRightImageResource(R.drawable.icon_chat_user);
        } else if(chatMode==0){
        }
        else {
            	titleBar.setTitle(toChatUsername);
           	 titleBar.setRightImageResource(R.drawable.icon_groupinfo);
        }

        titleBar.setLeftImageResource(R.drawable.icon_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	 Utils.finish(IMChatActivity.this);
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button opens user details in a single chat and group settings
                // otherwise, passing the same id, type and name under each screen's own extra
                // keys.
                if (chatMode == 1) {
                	Intent intent;
                    intent = new Intent(IMChatActivity.this, UserDetailActivity.class);
                    intent.putExtra("USER_ID", toChatDestid);
                    intent.putExtra("USER_Type", chatType);
                    intent.putExtra("USER_Name", toChatUsername);
                    startActivity(intent);
                }
                else
                {
                	Intent intent = new Intent(IMChatActivity.this, GroupSettingActivity.class);
                    intent.putExtra("Chat_ID", toChatDestid);
                    intent.putExtra("Chat_Type", chatType);
                    intent.putExtra("Chat_Name", toChatUsername);
                    startActivity(intent);
                }
            }
        });
    }
    
    //长按气泡弹出菜单
    protected void onMyBubbleLongClick(EMMessage message) {
        // Kept so that onActivityResult knows which message the chosen menu action applies to.
        contextMenuMessage = message;
        int resultCode = 0;
        // direct 0 is a message this side sent (per the original comment), which gets menu mode 2;
        // received messages get mode 0.
        if(contextMenuMessage.direct==0)//是发送的
        {
         resultCode=2;
        }
        Intent intent = new Intent(context, ContextMenu.class);
        intent.putExtra("position", 5);
        // Types above 5 reuse menu type 3. For example, a file message of type 6 is sent as type
        // 3.
        intent.putExtra("type", message.getMsgType() <= 5 ? message.getMsgType() : 3); // 文件等用位置的菜单
        intent.putExtra("mode", resultCode);
        // getMsgTime is cast down to int for the menu extra.
        intent.putExtra("sendtime", (int)message.getMsgTime());
        startActivityForResult(intent, REQUEST_CODE_CONTEXT_MENU);
    }
    
    protected void onMyResendClick(EMMessage message){
    	
    }
    
    protected void onMyBubbleClick(EMMessage message) {
    	
    	Toast.makeText(context, "onMyBubbleClick", Toast.LENGTH_SHORT).show(); 
        // The cases follow the type codes set by the send methods: 2 image, 5 video, 6 and 7
        // files, 8 call. Text, voice and the other types fall to default and do nothing here.
        switch (message.getMsgType()) {
            case 2: // 图片
                onImageViewClick(message);
                break;
            case 5: // 视频
                onPlayViewClick(message);
                break;
            case 6: // 文件
            case 7: // 离线文件
                onFileViewClick(message);
                break;
            case 8: // 呼叫
                onMediaViewClick(message);
                break;
            default:
                break;
        }
    }

    protected void onMyUserAvatarLongClick(EMMessage message) {
    	String szTitle = "移入到黑名单？";
		String szMsg3 = "你确定要将该成员移入到黑名单吗？\n（此处没实现。可以到群组列表中去删除。）";
		// The dialog's onSelect is empty, so confirming leaves the member where it is.
		MyAlertDialog myTel = new MyAlertDialog(context, szTitle,szMsg3, new MyAlertDialog.OnSetListener() {
					@Override
					public void onSelect(int which) {
					}
				});
		myTel.show();
    }
    protected void onMyUserAvatarClick(EMMessage message) {
    	Intent intent;
		// Chat types 5 and up open the group member screen with the group id (recv id) and type.
		// Lower types open the friend screen when the destination is above 10000, else the nearby
		// screen at position 0.
		if(message.getChatType()>=5){
			
			intent = new Intent(context, MemberInfoActivity.class);
			intent.putExtra("Info_UserId", message.getSendId());
			intent.putExtra("Info_NickName", message.getFrom());
			intent.putExtra("TypeID", message.getRecvId());
			intent.putExtra("Info_GroupType", message.getChatType());
		}
		else
		{
			if(toChatDestid>10000)
			{
				 intent = new Intent(context, FriendInfoActivity.class);
				 intent.putExtra("Info_UserId", message.getSendId());
			}
			else
			{
				 intent = new Intent(context, NearbyInfoActivity.class);
				 intent.putExtra("Info_UserId", message.getSendId());
				 intent.putExtra("Info_Position", 0);
			}
            intent.putExtra("Info_NickName", message.getFrom());
            intent.putExtra("Info_Image", message.getImageId());
		}
	   Utils.start_Activity(context, intent);
    	
    }
    
    public void saveToRecent(String msgContent) {
		RecentItem item = null;
		// The loop does not break, so if the list holds more than one entry for this chat, the
		// last one found is updated.
		for (RecentItem mRecentItem : GloableParams.RecentList) {
			if (mRecentItem.userId == toChatDestid && mRecentItem.type == chatType) {
				item = mRecentItem;
			}
		}
		if (item == null) {
			item = new RecentItem();
			item.setUserId(toChatDestid);
			item.setChatType(chatType);
			item.setName(toChatUsername);
			GloableParams.RecentList.add(item);
		}
		//更改最后一次更新时间
		item.setName(toChatUsername);
		// The preview keeps at most 30 characters; for example, a 45-character text is stored as
		// its first 30 characters.
		int nLength = msgContent.length() > 30 ? 30 : msgContent.length();
		msgContent = msgContent.substring(0, nLength);
		
		Date date = new Date();
		long gongshiProTime = date.getTime();
		// Time is stored in whole seconds since the epoch, cast to int.
		int nLastTime = (int) (gongshiProTime / 1000);
		
		item.setMessage(msgContent);
		item.setTime(nLastTime);
		// Sends the same new-message action that NewMessageBroadcastReceiver listens for, with
		// this chat's id and type. This screen's own receiver therefore refreshes its list after
		// each send.
		Intent intent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
        intent.putExtra("Chat_ID", toChatDestid);
        intent.putExtra("Chat_Type", chatType);
        BaseApplication.getInstance().sendBroadcast(intent);
	}

    
    protected void onImageViewClick(EMMessage message) {
        ImageMessageBody msgbody = (ImageMessageBody) message.getBody();

        Intent intent = new Intent(context, ShowBigImageActivity.class);
        // If the full image is already on disk it is passed as a file Uri. Otherwise the viewer
        // gets the remote path, target local path and message details so it can fetch the image.
        File file = new File((msgbody.getLocalUrl()));
        if (file.exists()) {
        	
            Uri uri = Uri.fromFile(file);
            intent.putExtra("uri", uri);
        } else {
            intent.putExtra("remotepath", msgbody.getRemoteUrl());
            intent.putExtra("localUrl", msgbody.getLocalUrl());
            intent.putExtra("message", message.getMsgId());
            intent.putExtra("sendid",message.getDestId());
            intent.putExtra("chattype", message.getChatType());
        }
        // The thumbnail Uri is always passed as uri1, whichever branch ran above.
        File filename = new File(msgbody.getThumbnailUrl());
        Uri uri = Uri.fromFile(filename);
        intent.putExtra("uri1", uri);
        
        // A read receipt goes out only for received messages (direct 1) that are not yet acked and
        // whose chat mode is not 2. isAcked is set only if the ack call does not throw, so a
        // failed ack is tried again on the next open.
        if (message.direct == 1 && !message.isAcked && message.getChatMode()!=2) {
            try {
        		 EMSendManager.ackMessageRead(message);
            	message.isAcked = true;
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
      
        context.startActivity(intent);
        
    }

    protected void onPlayViewClick(EMMessage message) {
        VideoMessageBody msgbody = (VideoMessageBody) message.getBody();

        Intent intent = new Intent(context, ShowVideoActivity.class);
        File file = new File(msgbody.getLocalUrl());
        // The video viewer always gets both remote and local paths plus the secret, and decides
        // itself whether to download.
        intent.putExtra("secret", msgbody.getSecret());
        intent.putExtra("remotepath", msgbody.getRemoteUrl());
        intent.putExtra("localpath", msgbody.getLocalUrl());
        intent.putExtra("sendid", message.getDestId());
        intent.putExtra("chattype", message.getChatType());
        intent.putExtra("message", message.getMsgId());
        // Same read-receipt rule as onImageViewClick: received, not yet acked, and chat mode not
        // 2.
        if (message.direct == 1 && !message.isAcked && message.getChatMode()!=2) {
            try {
                EMSendManager.ackMessageRead(message);
            	message.isAcked = true;
               
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.startActivity(intent);
    }
    
    protected void onFileViewClick(EMMessage message) {		//文件
		NormalFileMessageBody msgbody = (NormalFileMessageBody) message.getBody();
		
		String filePath = msgbody.getLocalUrl();
		Toast.makeText(this, filePath, Toast.LENGTH_SHORT).show();
		File file = new File(filePath);
		// A missing file opens a helper screen. Offline files (type 7) go to the download screen
		// when received and to the upload screen when sent, and other files go to
		// ShowNormalFileActivity. An existing file is opened directly.
		if (!file.exists()) {
			Intent intent;
			if(message.getMsgType()!=7)
			{
			   intent = new Intent(context, ShowNormalFileActivity.class);
			}
			else//离线文件
			{
				if(message.direct==1)
					intent = new Intent(context, DownloadFileActivity.class);
				else
					intent = new Intent(context, UploadFileActivity.class);
			}
			 intent.putExtra("sendid", message.getSendId());
			 intent.putExtra("recvid",message.getRecvId());
	        intent.putExtra("chattype", message.getChatType());
	        intent.putExtra("message", message.getMsgId());
	        
            context.startActivity(intent);
		}
		else
		{
			FileUtils.openFile(file, context);
		}
		
		// Unlike the image and video handlers, this receipt does not check the chat mode; any
		// received, unacked file is acked.
		if(message.direct==1 && message.isAcked==false)//发送回执
		{
			try
			{
				EMSendManager.getInstance().ackMessageRead(message);
				message.isAcked = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
    
    protected void onMediaViewClick(EMMessage message) {
    	CallMessageBody msgbody = (CallMessageBody) message.getBody();
    	int type=msgbody.getType();
    	int command=msgbody.getCommand();
    	int state=msgbody.getState();
        
    	Intent intent=null;
    	 // Only call messages of type 1 with command 65 or 66 open a call screen; any other type
    	 // or command returns without action. These pairs are the ones sendCallMessage receives
    	 // from startVideoUser and startVoiceUser.
    	 if(type==1&&(command==65))
    	 {
    		  intent = new Intent(context, VideoPhoneActivity.class);
    	 }
    	 else
    	 if(type==1&&(command==66))
    	 {
   		  intent = new Intent(context, VoicePhoneActivity.class);
    	 }
    	 else
    		 return;
    	 
         intent.putExtra("sendid",message.getSendId());
         intent.putExtra("recvid",message.getRecvId());
         // The call screen gets the message's sender and receiver as well as this screen's
         // destination id.
         intent.putExtra("destid", toChatDestid);
         intent.putExtra("message", message.getMsgId());
         context.startActivity(intent);
    }


    @SuppressLint("NewApi")
    protected void sendPicByUri(Uri selectedImage) {
        // Resolves the picked Uri to a file path through the MediaStore DATA column.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String picturePath;
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            cursor = null;

            // A null path, or the literal string "null", means the provider gave no usable file,
            // so a centred toast is shown instead.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(context, R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(picturePath);
        } else {
            // With no cursor, the Uri's path is treated as a plain file path and must exist on
            // disk.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(context, R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            sendImageMessage(file.getAbsolutePath());
        }

    }

    /**
     * 通过Uri发送文件，大文件转为断点上传
     */
    protected void sendFileByUri(Uri uri) {
        String filePath = null;
        // content Uris are resolved through the _data column, and file Uris use their path
        // directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            try {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(context, R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // Size limits: above 100*1024*1024 = 104857600 bytes is refused, 100*1024 = 102400 bytes
        // or more goes to the upload screen, and anything smaller is sent as a direct file
        // message.
        if (file.length() > 100 * 1024 * 1024) {
            Toast.makeText(context, R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
            return;
        }
        if (file.length() >= 100 * 1024) {
            sendBigFileMessage(filePath);
            return;
        }
        sendFileMessage(filePath);
        Toast.makeText(context, "小文件像图片一样直接发送", Toast.LENGTH_SHORT).show();
    }

    /**
     * 照相获取图片
     */
    protected void selectPicFromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            Toast.makeText(context, R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // The permission callbacks are empty, so the camera intent below is built and started
        // right after checkPermissions returns.
        String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE};
        PermissionChecker permissionChecker = new PermissionChecker(context);
        permissionChecker.checkPermissions(context, permissions, new PermissionChecker.PermissionCheckCallback() {
			
			@Override
			public void onRequest() {
				try
				{
					// The request callback pauses for 3000 ms.
					Thread.sleep(3000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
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
		});
        // The photo file is named after the conversation timestamp and kept in cameraFile, so
        // onActivityResult can find it.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), conversation.getUserTimeStamp() + ".jpg");
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri; 
		if (Build.VERSION.SDK_INT < 24) {  
			uri = Uri.fromFile(cameraFile);
		} else {
			ContentValues contentValues = new ContentValues(1);  
			contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());  
			uri = BaseApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);  
		}
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 从图库获取图片
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic image GET_CONTENT is used; from API 19 on, the gallery is opened
        // with ACTION_PICK on external images.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * 选择文件
     */
    protected void selectFileFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);

        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        // Any MIME type is accepted and only openable items are offered. The result goes to
        // REQUEST_CODE_SELECT_OFFLINEFILE, which hands the Uri to UploadFileActivity.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQUEST_CODE_SELECT_OFFLINEFILE);
    }

  /**
   * 发送文本消息
   *
   * @param content
   *            message content
   */
  protected void sendTextMessage(String content) 
  {
	  // Empty text is ignored. Type 1 messages carry a TextMessageBody, and the full text is
	  // passed to saveToRecent, which trims it to 30 characters.
	  if (content.length() > 0) {
		  EMMessage message = EMMessage.createSendMessage(myPlayId, 1);
		  message.addBody(new TextMessageBody(content));
		  sendMessage(message);
		  saveToRecent(content);
	  }
  }

  /**
   * 发送语音消息
   * @param filePath
   * @param length
   */
  protected void sendVoiceMessage(String filePath, int length) {
	  // A missing recording file sends nothing and leaves the recent list unchanged.
	  if(!new File(filePath).exists()){
		  return;
	  }
	  EMMessage message = EMMessage.createSendMessage(myPlayId, 4);
	  message.addBody(new VoiceMessageBody(new File(filePath),length));
	  sendMessage(message);
	  saveToRecent("[语音]");
  }



  /**
   * 发送图片
   * @param filePath
   */
  protected void sendImageMessage(String filePath) {
	  EMMessage message = EMMessage.createSendMessage(myPlayId, 2);
	  // The body is built with the conversation, and sending the original is switched off, so
	  // images go out compressed by default.
	  ImageMessageBody body = new ImageMessageBody(new File(filePath),conversation);
	  //默认压缩发送
	  body.setSendOriginalImage(false);
	  message.addBody(body);
	  sendMessage(message);
      saveToRecent("[图片]");
  }

  /**
   * 发送视频消息
   */
  protected void sendVideoMessage(String videoPath,String thumbPath,int videoLength) {
	  File videoFile = new File(videoPath);
	  if (!videoFile.exists()) {
		  return;
	  }

	  EMMessage message = EMMessage.createSendMessage(myPlayId, 5);
	  // The body records the video path, thumbnail path, duration and the file size in bytes, read
	  // once here.
	  VideoMessageBody body = new VideoMessageBody(videoFile,thumbPath,videoLength,videoFile.length());
	  message.addBody(body);
	  sendMessage(message);
	  saveToRecent("[视频]");
  }

  /**
   * 发送文件(大文件)
   */
  protected void sendBigFileMessage(String filePath) {
	  File file = new File(filePath);
	  if(!file.exists()){
		  return;
	  }

	  //限制文件大小在100M内
	  if(file.length()>100*1024*1024){
			  return;
	  }

	  Intent intent = new Intent(context,UploadFileActivity.class);
	  intent.putExtra("sendid", myPlayId);
	  intent.putExtra("destid", toChatDestid);
	  intent.putExtra("chattype", chatType);
	  intent.putExtra("filepath", filePath);

	  // Single chats upload with mode 1 and groups with mode 3, which differs from the
	  // offline-file path in onActivityResult, where single chats get mode 2 when myPlayId is
	  // above 10000.
	  if(chatMode==CHATMODE_SINGLE){
		  intent.putExtra("mode", 1);
	  }else{
		  intent.putExtra("mode", 3);
	  }

	  context.startActivity(intent);
  }

  /**
   * 普通文件
   */
 protected void sendFileMessage(String filePath) {
	  File file = new File(filePath);
	  if(!file.exists()){
		  return;
	  }

	  if(file.length()>100*1024*1024){  //限制文件大小不能超过100M
		  Toast.makeText(getApplicationContext(), "文件不能大于100M", Toast.LENGTH_SHORT).show();
		  return;
	  }

	  //是否可以直接发送
	  if(file.length()>102336){  //普通文件大小限制在100K内
		  sendBigFileMessage(filePath);
		  return;
	  }

	  EMMessage message = EMMessage.createSendMessage(myPlayId, 6);
	  // The file body is stamped with the conversation timestamp, and the recent-list preview
	  // includes its file name.
	  NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath),conversation.getUserTimeStamp());

	  message.addBody(body);
	  sendMessage(message);

	  saveToRecent("[文件]"+body.getFileName());

	  Toast.makeText(context, "小文件像图片一样直接发送", Toast.LENGTH_SHORT).show();
  }

  /**
   * 发送位置消息
   * @param latitude
   * @param longitude
   * @param locationAddress
   */
  protected void sendLocationMessage(double latitude, double longitude,
                                     String locationAddress) {
      EMMessage message = EMMessage.createSendMessage(myPlayId, 3);
      LocationMessageBody body = new LocationMessageBody(locationAddress, latitude, longitude);
      message.addBody(body);
      sendMessage(message);
      saveToRecent("[位置]"+locationAddress);
  }
  
  /**
   * 发送表情消息
   * @param emojicon
   */
  protected void sendBigExpressionMessage(EMEmojicon emojicon) {
      // Type 9 carries the emoji itself. The emoji's text is used as the recent-list preview.
      EMMessage message = EMMessage.createSendMessage(myPlayId, 9);
      BigExpressMessageBody body = new BigExpressMessageBody(emojicon);
      
      message.addBody(body);
      sendMessage(message);
      saveToRecent(emojicon.getEmojiText());
  }

  /**
   * 发送呼叫消息
   * @param type
   * @param command
   */
  protected void sendCallMessage(int type, int command) {

	  // Type 8 call message. Its state starts as the command, and its text comes from MediaUtils
	  // for this type and command pair; onMediaViewClick later reads type and command back to
	  // choose a screen.
	  EMMessage message = EMMessage.createSendMessage(myPlayId, 8);
	  CallMessageBody body = new CallMessageBody(type,command,toChatDestid);
	  body.setTitle("[呼叫视频]");
	  body.setState(command);
	  body.setMessage(MediaUtils.getSendMessage(type, command));
	  message.addBody(body);
	  sendMessage(message);
	  saveToRecent("[呼叫视频]");
  }
    
  /**
   * 发送自定义消息
   * @param customtypenum
   * @param command
   */
  protected void sendCustomMessage(int customtypenum, int command) {
    
    // The custom payload is built for this sender and destination, adjusted for the chat type,
    // then serialized. The byte array and its reported length are sent together in a type 10
    // message.
    CustomMessage message = new CustomMessage(customtypenum,myPlayId,toChatDestid);
    message.DealwithCustom(chatType, toChatDestid);
    byte[] extend = message.ToByteArray();
    int extlen = message.getLength();
    EMMessage custommessage = EMMessage.createSendMessage(myPlayId, 10);
    custommessage.addBody(new CustomMessageBody(extend,extlen));
    sendMessage(custommessage);
    
    saveToRecent("[自定义]");
  }

  protected void sendMessage(EMMessage message) {
	  // A null message is ignored. Otherwise it is added to the conversation, and the list jumps
	  // to the last row only once it has been set up.
	  if (message == null) {
		  return;
	  }
	  conversation.addSendMessage(message);
	  if(isMessageListInited){
  		messageList.refreshSelectLast();
    	}
  }

    /**
     * 消息页面点击事件
     */
    protected void setListItemClickListener() {
    	// Each list callback is forwarded to the matching onMy* method, so subclasses can override
    	// behaviour there.
    	messageList.setItemClickListener(new EMChatMessageList.MessageListItemClickListener() {		//设置对话消息被点击监听器
			@Override
			public void onUserAvatarClick(EMMessage message) {//点击头像
				onMyUserAvatarClick(message);
			}

			@Override
			public void onUserAvatarLongClick(EMMessage message) {//长按头像
				onMyUserAvatarLongClick(message);
			}

			@Override
			public void onResendClick(EMMessage message) {//点击重发按钮
				onMyResendClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {//长按气泡空白处
				onMyBubbleLongClick(message);
			}

			@Override
			public boolean onBubbleClick(EMMessage message) {//点击气泡
				onMyBubbleClick(message);
				// Always returns false after handling the click, whatever onMyBubbleClick did.
				return false;
			}
		});
    }

    // 实现ExtendMenu的onClick的类
    class MyItemClickListener implements EMChatExtendMenu.EMChatExtendMenuItemClickListener {

        @Override
        public void onClick(int itemId, View view) {

            switch (itemId) {
                case ITEM_TAKE_PICTURE: // 拍照
                    selectPicFromCamera();
                    break;
                case ITEM_PICTURE: // 图库
                    selectPicFromLocal();
                    break;
                case ITEM_LOCATION: // 位置
                	// The location item does not open a map; it sends a custom message with fixed
                	// arguments 144 and 10000.
                	sendCustomMessage(144,10000);
                    break;
                case ITEM_VIDEO: // 视频
                	Intent intent;
                	intent = new Intent(context,
                            ImageGridActivity.class);
                	startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
                    break;
                case ITEM_FILE: //文件
                	// Cleared before launching so the REQUEST_CODE_SELECT_FILE branch can tell no
                	// selection apart from an earlier one.
                	PathUtil.chooseFile = "";
                    intent = new Intent(context,
                            FileManager.class);
                    intent.putExtra("selectType", 1);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
                    break;
                    
                case ITEM_OFFLINEFILE: //离线文件
                	selectFileFromLocal();
                    break;
                case ITEM_CALLVIDEO://视频通话
                	// Call items open the one-to-one dialogs in single chats and the group dialogs
                	// otherwise.
                	if(chatMode==CHATMODE_SINGLE)
                		startVideoUser();
                	else
                		startVideoGroup();
                    break;
                case ITEM_CALLVOICE://语音通话
                	if(chatMode==CHATMODE_SINGLE)
                		startVoiceUser();
                	else
                		startVoiceGroup();
                    break;
                    
                default:
                    break;
            }
        }

        @Override
        public void onLongClick(int itemId, View view) {
        	// A long press handles only the two call items, the same way as a tap; the others
        	// ignore it.
        	switch (itemId) {
                
                case ITEM_CALLVIDEO://视频通话
                	if(chatMode==CHATMODE_SINGLE)
                		startVideoUser();
                	else
                		startVideoGroup();
                    break;
                case ITEM_CALLVOICE://语音通话
                	if(chatMode==CHATMODE_SINGLE)
                		startVoiceUser();
                	else
                		startVoiceGroup();
                    break;
                default:
                    break;
                    
        	}
        	
        }
    }

    protected void startVideoUser() {
    	
    	// Menu indexes: 0 opens VideoTeleActivity, 1 sends a call message with type 1 and command
    	// 65, and 2 opens VideoCallActivity.
    	String [] list = { "视频直拨", "视频呼叫", "视频电话" };
    	String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE};
		PermissionChecker permissionChecker = new PermissionChecker(context);
		// The callbacks do nothing but pause in onRequest, so the dialog below is shown whatever
		// the permission outcome.
		permissionChecker.checkPermissions(context, permissions, new PermissionChecker.PermissionCheckCallback() {
			@Override
			public void onRequest() {
				try
				{
					Thread.sleep(3000);
				}
				catch(InterruptedException e)
				{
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
		});
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only choices 0 and 2 close the extend menu; choice 1 only sends the call
                // message.
                if (which == 1) {
                    sendCallMessage(1,65);
                } else {
                    if(which==0){
                        startActivity(new Intent(context, VideoTeleActivity.class)
                            .putExtra("userid", toChatDestid).putExtra("username", toChatUsername).putExtra("isComingCall", false));
                    }else
                	startActivity(new Intent(context, VideoCallActivity.class)
                        .putExtra("userid", toChatDestid).putExtra("username", toChatUsername).putExtra("isComingCall", false));
                    inputMenu.hideExtendMenuContainer();
                }
            }
        };
        
		MenuDialog.Builder builder = new MenuDialog.Builder(this);

        builder.setItems(list, onClickListener).show();
        
    }
    
    protected void startVoiceUser() {
    	// Mirrors startVideoUser: 0 opens VoiceTeleActivity, 1 sends a call message with command
    	// 66, and 2 opens VoiceCallActivity.
    	String [] list = { "语音直播", "语音呼叫", "语音电话" };
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    sendCallMessage(1,66);
                } else {
                	if(which==0)
                	{	
                		Intent intent = new Intent(context, VoiceTeleActivity.class);
                		 intent.putExtra("userid", toChatDestid).putExtra("username", toChatUsername).putExtra("isComingCall", false);
                		 startActivity(intent);
                	}
                	else
                	{
                		Intent intent = new Intent(context, VoiceCallActivity.class);
                		 intent.putExtra("userid", toChatDestid).putExtra("username", toChatUsername).putExtra("isComingCall", false);
                		 startActivity(intent);
                	}
                	
                    inputMenu.hideExtendMenuContainer();
                }
            }
        };
		MenuDialog.Builder builder = new MenuDialog.Builder(this);

        builder.setItems(list, onClickListener).show();
        
    }
    protected void startVideoGroup() {
    	String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE};
		PermissionChecker permissionChecker = new PermissionChecker(context);
		permissionChecker.checkPermissions(context, permissions, new PermissionChecker.PermissionCheckCallback() {
			@Override
			public void onRequest() {
				try
				{
					Thread.sleep(3000);
				}
				catch(InterruptedException e)
				{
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
		});
    	// Choice 1 opens a video meeting and choice 0 a group video chat. Choice 2 returns without
    	// starting anything.
    	String [] list = { "视频群聊", "视频会议", "视频教学" };
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            	Intent intent;
            	if(which==1)
            	{
            		intent = new Intent(IMChatActivity.this, MeetingVideoActivity.class);
            	}
            	else
            	if(which==2)
            	{
            		return;
            	}
            	else
            	{
            		intent = new Intent(IMChatActivity.this, GroupVideoActivity.class);
            	}
                // Group call screens get the same Chat_ID, Chat_Type and Chat_Name extras this
                // screen was started with.
                intent.putExtra("Chat_ID", toChatDestid);
                intent.putExtra("Chat_Type", chatType);
                intent.putExtra("Chat_Name", toChatUsername);
                startActivity(intent);
            }
        };
		MenuDialog.Builder builder = new MenuDialog.Builder(this);

        builder.setItems(list, onClickListener).show();
    }
    
    protected void startVoiceGroup() {
    	// Two choices only: 1 opens a voice meeting, and any other choice opens a group voice
    	// chat.
    	String [] list = { "语音群聊", "语音会议"};
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            	Intent intent;
            	if(which==1)
            	{
            		intent = new Intent(IMChatActivity.this, MeetingAudioActivity.class);
            	}
            	else
            	{
            		intent = new Intent(IMChatActivity.this, GroupAudioActivity.class);
            	}
                intent.putExtra("Chat_ID", toChatDestid);
                intent.putExtra("Chat_Type", chatType);
                intent.putExtra("Chat_Name", toChatUsername);
                startActivity(intent);
            }
        };
		MenuDialog.Builder builder = new MenuDialog.Builder(this);

        builder.setItems(list, onClickListener).show();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister sits in a try block because unregistering a receiver that is not
        // registered throws IllegalArgumentException. That happens when setUpView did not get as
        // far as registering it.
        try {
        	unregisterReceiver(newMessageReceiver);
        	newMessageReceiver=null;
		} catch (Exception e) {
		}
        try {
            // The ack and delivery-ack receivers share one try block, so a throw from the first
            // skips the second.
            unregisterReceiver(ackMessageReceiver);
            ackMessageReceiver=null;
            unregisterReceiver(deliveryAckMessageReceiver);
            deliveryAckMessageReceiver=null;
        }catch (Exception e){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on resume shows messages added while the screen was hidden, but only once the
        // list has been set up.
        if (isMessageListInited){
            messageList.refresh();
        }
    }

    NewMessageBroadcastReceiver newMessageReceiver = new NewMessageBroadcastReceiver();  //消息通知广播接收器
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {	//回执消息广播接收器
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The sender string selects the conversation, and msgid is parsed as an integer
			// sequence number to find the message. A non-numeric msgid would throw
			// NumberFormatException.
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			
			// This local conversation is looked up by sender and may differ from the screen's own
			// conversation field.
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessageformsequence(Integer.parseInt(msgid));

				if (msg != null) {
					msg.isAcked = true;
				}
			}
			// Aborting stops lower-priority receivers of this ordered broadcast. The list is then
			// refreshed to show the read state.
			abortBroadcast();
			messageList.refresh();
		}
	};
	
	private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delivery receipts are consumed and ignored.
			abortBroadcast();
			
			//现在忽略送达回执
		}
	};

    protected void setReceiverMessageListener(){
        //消息通知广播接收器
        IntentFilter intentFilter = new IntentFilter(BaseApplication.getInstance().getNewMessageBroadcastAction());
        // All three receivers use priority 5, so in an ordered broadcast they run before
        // lower-priority receivers and can abort it.
        intentFilter.setPriority(5);
        registerReceiver(newMessageReceiver, intentFilter);

        //注册消息回执广播接收器
		intentFilter = new IntentFilter(BaseApplication.getInstance().getAckMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(ackMessageReceiver, intentFilter);

		//注册消息送达回执广播接收器
		intentFilter = new IntentFilter(BaseApplication.getInstance().getDeliveryAckMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(deliveryAckMessageReceiver, intentFilter);
    }

    /**
     * 新消息广播接收者
     *
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            
               // Defaults are 10002 and 0 when the extras are missing. Only a broadcast for this
               // exact id and type refreshes the list.
               int id = intent.getIntExtra("Chat_ID", 10002);
               int type = intent.getIntExtra("Chat_Type", 0);
           	if((id == toChatDestid)&&(type==chatType))
           		{
           		messageList.refresh();
           		// The broadcast is aborted only for this chat's messages, so messages for other
           		// chats still reach lower-priority receivers.
           		abortBroadcast();
           		}
        }
    }
    
    private final class CustomChatRowProvider implements EMCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
        	// Reports eight custom row types to the list, but every message is given type 0 and a
        	// null row.
        	return 8;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {

        	// The type read here is discarded; 0 is returned for every message.
        	message.getMsgType();
          	return 0;
            
        }

        @Override
        public EMChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {

        	// The type read here is discarded and no custom row is built.
        	message.getMsgType();
            return null;
            
        }

    }
    
}
