/*
 * Runs a group voice session screen on top of BaseMediaActivity. onCreate binds the views and
 * calls the inherited media and group setup. It then fills captions and two member grids from the
 * inherited members and players lists, and registers a room-state listener. Tapping an avatar in
 * the member grid calls addPlayerFromMembers, and tapping one in the player grid calls
 * deleteMemberFromPlayers. The inherited onUpdateMember and refresh hooks swap the adapters' lists
 * and redraw the grids, and the start and exit buttons post message codes 1 and 6 through
 * postHanderMessage.
 */
package com.valvira.pubqq.ulive;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseMediaActivity;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.widget.ExpandGridView;
import com.valvira.pubqq.R;

import java.util.List;

public class GroupAudioActivity extends BaseMediaActivity implements View.OnClickListener {
    private ExpandGridView gridview;
    private ExpandGridView headview;
    private CheckBox check_camera;
    private CheckBox check_speaker;
    private Button exitBtn, startBtn;
    /**
     * Caption labels whose text setCaption picks from groupType, plus the two fields that show the
     * group's id and name.
     */
    private TextView cap_groupname, tv_groupname, cap_groupid, tv_groupid, txt_title;
    private TextView roomStateTextView;
    /**
     * Created in initView; onUpdateMember replaces their lists and refresh redraws them, so both
     * must exist before either hook runs.
     */
    private GroupAudioActivity.PlayGridAdapter playadapter;
    private GroupAudioActivity.HeadGridAdapter headadapter;
    /**
     * Looks up every view this screen touches; it must run before initView and setListener, which
     * write to these fields and would otherwise hit null references.
     */
    protected void initControl() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        cap_groupname = (TextView) findViewById(R.id.cap_groupname);
        tv_groupname = (TextView) findViewById(R.id.txt_groupname);
        cap_groupid = (TextView) findViewById(R.id.cap_groupid);
        tv_groupid = (TextView) findViewById(R.id.txt_groupid);
        gridview = (ExpandGridView) findViewById(R.id.gridview);
        headview = (ExpandGridView) findViewById(R.id.headview);
        check_camera = (CheckBox) findViewById(R.id.check_camera);
        check_speaker =(CheckBox) findViewById(R.id.check_speaker);
        exitBtn = (Button) findViewById(R.id.btn_exit_talk);
        startBtn = (Button) findViewById(R.id.btn_start_talk);
        roomStateTextView = (TextView) findViewById(R.id.tv_room_state);
    }

    protected void setCaption() {
        // Appending an empty string turns groupId into a String, so the CharSequence overload of
        // setText is used; a bare int would be read as a resource id.
        tv_groupid.setText(groupId+ "");
        tv_groupname.setText(groupName);

        // Each known groupType (2, 11, 6, 5, 9, 8) gets its own title and id/name captions, and
        // any other value, for example 3, gets the default labels; type 2 and the default share a
        // title but differ in captions.
        switch (groupType) {
            case 2:
                txt_title.setText("语音群聊");
                cap_groupid.setText("分类ID");
                cap_groupname.setText("分类名称");
                break;
            case 11:
                txt_title.setText("地域语音群聊");
                cap_groupid.setText("地域ID");
                cap_groupname.setText("地域名称");
                break;
            case 6:
                txt_title.setText("会议室语音群聊");
                cap_groupid.setText("会议ID");
                cap_groupname.setText("会议名称");
                break;
            case 5:
                txt_title.setText("部门语音群聊");
                cap_groupid.setText("部门ID");
                cap_groupname.setText("部门名称");
                break;
            case 9:
                txt_title.setText("俱乐部语音群聊");
                cap_groupid.setText("俱乐部ID");
                cap_groupname.setText("俱乐部名");
                break;
            case 8:
                txt_title.setText("班语音群聊");
                cap_groupid.setText("班ID");
                cap_groupname.setText("班名称");
                break;
            default:
                txt_title.setText("语音群聊");
                cap_groupid.setText("群ID");
                cap_groupname.setText("群名称");
                break;
        }
    }

    protected void setListener() {
        // setChecked does not fire click listeners, so this starting state never reaches onClick
        // and the inherited isOpenCamera and isOpenSpeaker flags are not touched here.
        check_camera.setChecked(false); // 关闭摄像头
        check_speaker.setChecked(false); // 关声音播放
        exitBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        check_camera.setOnClickListener(this);
        check_speaker.setOnClickListener(this);
    }

    /**
     * Captions come first, then the player grid and the member grid, built from the inherited
     * players and members lists; this creates the adapters that refresh and onUpdateMember use
     * later.
     */
    protected void initView() {
        setCaption();
        showMembersPlay(players);
        showMembersHead(members);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so onDestroy and its
        // code-6 message do not run on back.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        switch (viewid) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.btn_exit_talk:
                // Posts code 6, the same code onDestroy sends, then finishes after the pause
                // below.
                postHanderMessage(6, 10000);
                try {
                    Thread.sleep(200); // 等待通信线程运行结束;
                } catch (InterruptedException e) {
                }
                Utils.finish(this);
                break;
            case R.id.btn_start_talk:
                // Start only posts code 1; unlike the video screen, nothing here sets up capture.
                postHanderMessage(1, 10000);
                break;
            case R.id.check_camera:
                // The camera and speaker boxes only record their state in inherited flags; no
                // message is posted, so any effect depends on code that reads those flags.
                isOpenCamera = ((CheckBox) v).isChecked();
                break;
            case R.id.check_speaker:
                isOpenSpeaker = ((CheckBox) v).isChecked();
            default:
                break;
        }
    }

    /**
     * Registers a listener on the shared EMMediaManager instance. Join and exit callbacks write a
     * status line to roomStateTextView: the user's own events show only the account id, while
     * others put roomName in front.
     */
    void addRoomStateListener() {
        EMMediaManager.getInstance().addRoomStateChangeListener(new EMRoomStateChangeListener() {

            @Override
            public void onUserCustomCome(int AccId, byte[] data, int len) {
            }

            @Override
            public void onUserTextCome(int AccId, String text) {

            }

            @Override
            public void onUserJoinRoom(int AccId, String roomName) {
                String textString = "自己（" + AccId + "）进入了";
                roomStateTextView.setText(textString);
            }

            @Override
            public void onUserExitRoom(int AccId, String roomName) {
                String textString = "自己（" + AccId + "）退出了";
                roomStateTextView.setText(textString);
            }

            @Override
            public void onOtherJoinRoom(int AccId, String roomName) {
                // For another user, roomName "A" and AccId 42 give "A（42）" followed by the joined
                // text.
                String textString = roomName + "（" + AccId + "）进入了";
                roomStateTextView.setText(textString);
            }

            @Override
            public void onOtherExitRoom(int AccId, String roomName) {
                String textString = roomName + "（" + AccId + "）退出了";
                roomStateTextView.setText(textString);
            }

            @Override
            public void onProgress(final int ProgressSS, final String ProgressCB) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        int count = GloableParams.n_MediaSendCount;
                        int count2 = GloableParams.n_MediaRecvCount;
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @Override
            public void onCallStateChanged(CallState callState, CallError error) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity_groupaudio);
        // Marks this as the audio screen (the video screen uses 2); it is set before initMedia
        // runs.
        mediaMode = 1;

        // View lookup, media setup and group data come before initView, which reads the views and
        // the inherited group fields.
        initControl();
        initMedia();
        initGroupData();

        initView();
        setListener();
        addRoomStateListener();
    }

    /**
     * Wraps the given list itself, not a copy, so later changes to that list show after
     * notifyDataSetChanged without building a new adapter.
     */
    private void showMembersHead(List<Member> memlist) {
        headadapter = new HeadGridAdapter(this, memlist);
        headview.setAdapter(headadapter);
    }

    private void showMembersPlay(List<Member> memlist) {
         playadapter = new PlayGridAdapter(this, memlist);
        gridview.setAdapter(playadapter);
    }

    /**
     * 群成员头像列表
     *
     */
    private class HeadGridAdapter extends BaseAdapter {
        /**
         * Swapped by setData and read on every getCount, getItem and getView call.
         */
        private List<Member> Members;
        Context context;

        public HeadGridAdapter(Context context, List<Member> memlist) {
            this.Members = memlist;
            this.context = context;
        }

        public int getCount() {
            return Members.size();
        }

        public Object getItem(int position) {
            return Members.get(position);
        }

        /**
         * Row id is just the position, so ids do not stay with a member when the list changes.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; inflating with a null parent means the
            // grid's layout params are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grouphead_gridview, null);
            }
            ImageView memberAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView membrName = (TextView) convertView.findViewById(R.id.tv_username);
            final Member user = Members.get(position);

            String textString = user.getName();
            int  useId= user.getUserId();
            int  headIndex = user.getHeadImg();
            // Ids up to 1000 get the placeholder image, and this call neither sets their name nor
            // a click listener; larger ids get a named avatar that adds the member to the players
            // on tap.
            if (useId <= 1000) {
                memberAvatar.setImageResource(R.drawable.empty_photo);
            } else {
                // Indexes outside 0..80 are folded: 85 becomes 5 and -3 becomes 3, while 0 through
                // 80 pass unchanged and index ImagesUtils.images directly.
                if (headIndex < 0 || headIndex > 80) {
                    headIndex=Math.abs(headIndex)%80;
                }
                String headUrl = user.getHeadUrl();
                membrName.setText(textString);
                memberAvatar.setImageResource(ImagesUtils.images[headIndex]);
                memberAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPlayerFromMembers(user);
                    }
                });
            }
            return convertView;
        }

        /**
         * Only swaps the backing list; the grid redraws when refresh calls notifyDataSetChanged.
         * The unchecked cast fails here only if data is not a List.
         */
        public void setData(Object data) {
            this.Members  = (List<Member>)data;
        }
    }


    /**
     * 参与播放的成员
     *
     */
    private class PlayGridAdapter extends BaseAdapter {
        /**
         * Player list, held and swapped the same way as in the member grid adapter.
         */
        private List<Member> Members;
        Context context ;

        public PlayGridAdapter(Context context, List<Member> memlist) {
            this.Members = memlist;
            this.context = context;
        }

        public int getCount() {
            return Members.size();
        }

        public Object getItem(int position) {
            return Members.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_groupaudio_gridview, null);
            }
            ImageView memberAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView membrName = (TextView) convertView.findViewById(R.id.tv_username);

            final Member user = Members.get(position);
            String textString = user.getName();
            int  useId= user.getUserId();
            int  headIndex = user.getHeadImg();

            // Unlike the member grid, ids up to 1000 also get an empty name here, so a recycled
            // cell shows no earlier text.
            if (useId <= 1000) {
                memberAvatar.setImageResource(R.drawable.empty_photo);
                   membrName.setText("");
            } else {
                if (headIndex < 0 || headIndex > 80) {
                    headIndex=Math.abs(headIndex)%80;
                }
                String headUrl = user.getHeadUrl();
                  membrName.setText(textString);
                memberAvatar.setImageResource(ImagesUtils.images[headIndex]);
                memberAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a player's avatar removes that member through the inherited
                        // deleteMemberFromPlayers.
                        deleteMemberFromPlayers(user);
                    }
                });
            }
            return convertView;
        }

        public void setData(Object data) {
            this.Members  = (List<Member>)data;
        }
    }

    @Override
    protected void onDestroy() {
        // Sends code 6 straight to the inherited stHandler, without delay, before the base class
        // tears down.
        stHandler.sendEmptyMessage(6);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Both adapters come from initView, so this must not run before onCreate has built them.
        headadapter.notifyDataSetChanged();
        playadapter.notifyDataSetChanged();
    }

    @Override
    protected void onUpdateMember() {
        // Only hands the current inherited lists to the adapters; the grids redraw when refresh
        // runs.
        headadapter.setData(members);
        playadapter.setData(players);
    }

}
