/*
 * Shows a chat list with an input field and send button over a semi-transparent background. Sent
 * or inserted text is wrapped as a message, added to an in-memory list backing LiveMessageAdapter,
 * and the list scrolls to the newest entry. The list and send listener are set up either in
 * onFinishInflate, after XML inflation, or by initMessageList; messages cannot be added before one
 * of these has run.
 */
package com.valvira.panqq.ulive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.ulive.preference.LiveMessageAdapter;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 右下角消息列表窗口
 *
 */
public class UMessageView extends RelativeLayout {

    private Context layoutContext;
    private ListView listView;
    private EditText contentEdit;
    private Button sendButton;


    private List<EMMessage> messages;

    LiveMessageAdapter adapter;

    private Callback callback = null;

    private Handler uiHandler = new UiHandler();

    public UMessageView(Context context) {
        this(context, null, 0);
        // Code construction goes through the three-argument constructor, which does not inflate,
        // so the layout is inflated here.
        initView(context);

    }

    public UMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);

    }

    public UMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        }

    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        this.layoutContext = context;
        LayoutInflater.from(context).inflate(R.layout.live_layout_message_view, this);

        listView = (ListView) findViewById(R.id.list_view);
        // Alpha 100 of 255 makes the list background partly transparent.
        listView.getBackground().setAlpha(100);
        sendButton = (Button) findViewById(R.id.btn_send);
        contentEdit = (EditText) findViewById(R.id.et_content);

    }

    /**
     * 发送消息：
     *
     * @param content
     */
    private void setMesaage(String content){
        // Appends to the shared list that the adapter renders, so messages and adapter must
        // already exist.
        EMMessage message = EMMessage.createSendMessage(10000, 1);
        TextMessageBody txt = new TextMessageBody(content);
        message.addBody(txt);
        messages.add(message);

        adapter.notifyDataSetChanged();
        if (messages.size() > 0) {
            // Jumps to the last row so the new message is visible.
            listView.setSelection(listView.getCount() - 1);
        }

        contentEdit.setText("");
    }

    /**
     * 初始化消息列表
     */
    public void initMessageList() {
        // Replaces any earlier list and adapter, dropping shown messages. The send listener set
        // below does not notify the callback, unlike sendClickListener.
        messages = new ArrayList<EMMessage>();
        adapter = new LiveMessageAdapter(messages,layoutContext);
        listView.setAdapter(adapter);
        listView.setSelection(listView.getCount() - 1);

        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                // The input is cleared even when the trimmed text is empty, so whitespace-only
                // input is discarded without a message.
                contentEdit.setText("");
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                setMesaage(content);
            }
        });
    }

    /**
     * Adds a message the same way as sending, but leaves the input field unchanged.
     */
    public void insertMesaage(int did,String content){
        EMMessage message = EMMessage.createSendMessage(10000, 1);
        TextMessageBody txt = new TextMessageBody(content);
        message.addBody(txt);
        messages.add(message);

        adapter.notifyDataSetChanged();
        if (messages.size() > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after XML inflation, when the constructor has already found the views, and wires
        // sendClickListener.
        messages = new ArrayList<EMMessage>();
        adapter = new LiveMessageAdapter(messages,layoutContext);
        listView.setAdapter(adapter);
        listView.setSelection(listView.getCount() - 1);

        sendButton.setOnClickListener(sendClickListener);
    }

    /**
     * 发送按钮点击监听
     */
    OnClickListener sendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Trimmed text is checked before sending, so blank input neither adds a message nor
            // reaches the callback.
            String content = contentEdit.getText().toString().trim();
            contentEdit.setText("");
            if (TextUtils.isEmpty(content)) {
                return;
            }
            setMesaage(content);
            if (callback != null) {
                // The callback is told of every non-empty send; its return value is ignored here.
                callback.onPlayButtonClick(v);
            }
        }
    };


    public interface Callback {
        // 返回值表示是否响应事件，true 将调用系统的事件响应，false 不响应系统事件
        boolean onPlayButtonClick(View view);

        boolean onVolumeButtonClick(View view);

        boolean onBrightnessButtonClick(View view);
    }
}
