/*
 * Runs a group video session screen on top of BaseMediaActivity, with the same view binding,
 * captions and member/player grids as the voice screen, using VideoHeadGridAdapter and
 * VideoPlayGridAdapter. Start posts code 1, wires a local SurfaceView, the shared
 * EMMediaCallHelper and a CameraHelper, then starts capture. The surface callback restarts capture
 * on every size or format change. Camera and speaker checkboxes each post one of two codes by
 * state. onDestroy sends code 6, detaches the preview from the call helper and stops capture.
 */
package com.valvira.pubqq.ulive;

import android.Manifest;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseMediaActivity;
import com.valvira.panqq.chat.EMMediaCallHelper;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.entity.EMRoomStateChangeListener;
import com.valvira.panqq.chat.utils.CameraHelper;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.PermissionChecker;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.widget.ExpandGridView;
import com.valvira.pubqq.R;
import com.valvira.pubqq.ulive.adpter.VideoHeadGridAdapter;
import com.valvira.pubqq.ulive.adpter.VideoPlayGridAdapter;

import java.util.List;

public class GroupVideoActivity extends BaseMediaActivity implements View.OnClickListener {
    private ExpandGridView gridview;
    private ExpandGridView headview;
    private CheckBox check_camera;
    private CheckBox check_speaker;
    private Button exitBtn;
    private Button startBtn;
    private TextView cap_groupname, tv_groupname, cap_groupid, tv_groupid,txt_title;

    private VideoPlayGridAdapter playadapter;
    private VideoHeadGridAdapter headadapter;
    /**
     * Null until the start button runs initSurface, which is why onDestroy null-checks both
     * helpers.
     */
    private EMMediaCallHelper callHelper;
    private CameraHelper cameraHelper;
    private SurfaceView surFaceView = null;
    private SurfaceHolder surFaceHolder;
    private TextView roomStateTextView;

    protected void initControl() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        cap_groupname = (TextView) findViewById(R.id.cap_groupname);
        tv_groupname = (TextView) findViewById(R.id.txt_groupname);
        cap_groupid = (TextView) findViewById(R.id.cap_groupid);
        tv_groupid = (TextView) findViewById(R.id.txt_groupid);
        gridview = (ExpandGridView) findViewById(R.id.gridview);
        headview = (ExpandGridView) findViewById(R.id.headview);
        check_camera = (CheckBox) findViewById(R.id.check_camera);
        check_speaker = (CheckBox) findViewById(R.id.check_speaker);
        exitBtn = (Button) findViewById(R.id.btn_exit_talk);
        startBtn = (Button) findViewById(R.id.btn_start_talk);
        roomStateTextView = (TextView) findViewById(R.id.tv_room_state);
    }

    protected void setCaption() {
        tv_groupid.setText(groupId + "");
        tv_groupname.setText(groupName);
        switch (groupType) {
            // Same groupType mapping as the voice screen with video titles; type 2 gets a shorter
            // title than the default.
            case 2:
                txt_title.setText("群聊");
                cap_groupid.setText("分类ID");
                cap_groupname.setText("分类名称");
                break;
            case 11:
                txt_title.setText("地域视频群聊");
                cap_groupid.setText("地域ID");
                cap_groupname.setText("地域名称");
                break;
            case 6:
                txt_title.setText("会议室视频群聊");
                cap_groupid.setText("会议ID");
                cap_groupname.setText("会议名称");
                break;
            case 5:
                txt_title.setText("部门视频群聊");
                cap_groupid.setText("部门ID");
                cap_groupname.setText("部门名称");
                break;
            case 9:
                txt_title.setText("俱乐部视频群聊");
                cap_groupid.setText("俱乐部ID");
                cap_groupname.setText("俱乐部名");
                break;
            case 8:
                txt_title.setText("班视频群聊");
                cap_groupid.setText("班ID");
                cap_groupname.setText("班名称");
                break;
            default:
                txt_title.setText("视频群聊");
                cap_groupid.setText("群ID");
                cap_groupname.setText("群名称");
                break;
        }
    }

    protected void setListener() {
        // Both boxes start checked; setChecked fires no click listener, so no code is posted and
        // the inherited flags are not touched until the user taps.
        check_camera.setChecked(true); // 打开摄像头
        check_speaker.setChecked(true); // 打开声音播放
        exitBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        check_camera.setOnClickListener(this);
        check_speaker.setOnClickListener(this);
    }

    protected void initView() {
        setCaption();
        showMembersPlay(players);
        showMembersHead(members);

    }


    /**
     * Must run after initView because it hands both adapters to the call helper; a second start
     * adds another surface callback and replaces cameraHelper.
     */
    protected void initSurface() {
        surFaceView = (SurfaceView) this.findViewById(R.id.local_surface);
        // Puts the local preview above other surfaces in the window.
        surFaceView.setZOrderMediaOverlay(true);
        surFaceView.setZOrderOnTop(true);
        surFaceHolder = surFaceView.getHolder();
        surFaceHolder.addCallback(new localCallback());
        // This surface type is deprecated and ignored on newer Android versions, which set it
        // automatically.
        surFaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        callHelper = EMMediaCallHelper.getInstance();
        // Registers the preview under the inherited mPlayId; onDestroy later registers id 10000
        // with a null view.
        callHelper.setSurfaceView(mPlayId, surFaceView);
        callHelper.setGridAdapter(headadapter, playadapter);
        cameraHelper = new CameraHelper(callHelper, surFaceHolder);
    }

    @Override
    public void onBackPressed() {
        // Unlike the voice screen, back finishes normally, so onDestroy runs and sends code 6.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        switch (viewid) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.btn_exit_talk:
                postHanderMessage(6, 10000);
                try {
                    Thread.sleep(200); // 等待通信线程运行结束;
                } catch (InterruptedException e) {
                }
                Utils.finish(this);
                break;
            case R.id.btn_start_talk:
                // Code 1 is posted before the surface is wired. Capture starts right away, and
                // surfaceChanged calls startCapture again once the surface is ready.
                postHanderMessage(1, 10000);
                initSurface();
                cameraHelper.setStartFlag(true);
                cameraHelper.startCapture();
                break;
            case R.id.check_camera:
                isOpenCamera = ((CheckBox) v).isChecked();
                // A checked box posts 2 and an unchecked one posts 4; the speaker box below maps
                // to 3 and 5 the same way.
                int nFlag = (isOpenCamera == true) ? 2 : 4;
                postHanderMessage(nFlag, 10000);
                break;
            case R.id.check_speaker:
                isOpenSpeaker = ((CheckBox) v).isChecked();
                nFlag = (isOpenSpeaker == true) ? 3 : 5;
                postHanderMessage(nFlag, 10000);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity_groupvideo);

        // Camera and phone-state permissions are checked before any media setup.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE
        };

        PermissionChecker permissionChecker = new PermissionChecker(this);
        permissionChecker.checkPermissions(this, permissions, new PermissionChecker.PermissionCheckCallback() {
            @Override
            public void onRequest() {
                // onRequest only pauses its thread for 3000 ms; the result callbacks are empty, so
                // nothing here reacts to a grant or a denial.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onGranted() {
            }

            @Override
            public void onGrantSuccess() {
            }

            @Override
            public void onGrantFail() {
            }
        });

        // Marks this as the video screen (the voice screen uses 1); it is set before initMedia
        // runs.
        mediaMode = 2;
        initControl();
        initMedia();
        initGroupData();

        initView();
        setListener();
        addRoomStateListener();
    }

    private void showMembersHead(List<Member> memlist) {
        headadapter = new VideoHeadGridAdapter(this, memlist);
        headview.setAdapter(headadapter);
        // The adapter is given the grid as well as the list. Its click callback passes the member
        // to addPlayerFromMembers and ignores the position and kind flag.
        headadapter.setGridView(headview);
        headadapter.setMyItemClickListener(new VideoHeadGridAdapter.OnMyHeadClickListener() {
            @Override
            public void onItemClicked(int pos, Member mem, int nKindFlag) {
                addPlayerFromMembers(mem);
            }
        });
    }

    void addRoomStateListener() {
        EMMediaManager.getInstance().addRoomStateChangeListener(new EMRoomStateChangeListener() {

            // Only this screen handles head images: it has the player adapter refresh the
            // thumbnail for sendid on the UI thread.
            @Override
            public void onUserHeadCome(final int sendid, int headIndex) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        playadapter.updateItemThumb(sendid);
                    }
                });
            }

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
                        // Overwrites the status line with the global send and receive counters, so
                        // any join or exit text is replaced at the next progress call.
                        String notice = "发送" + GloableParams.n_MediaSendCount + " " + "接收" + GloableParams.n_MediaRecvCount;
                        roomStateTextView.setText(notice);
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

    private void showMembersPlay(List<Member> memlist) {
        playadapter = new VideoPlayGridAdapter(this, memlist);
        gridview.setAdapter(playadapter);
        playadapter.setGridView(gridview);
        // Tapping a player hands that member to deleteMemberFromPlayers.
        playadapter.setMyItemClickListener(new VideoPlayGridAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClicked(int pos, Member mem, int nKindFlag) {
                deleteMemberFromPlayers(mem);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Teardown order is: send code 6, detach the preview with id 10000 and null, stop capture,
        // drop cameraHelper. An exception here is caught so super.onDestroy still runs.
        stHandler.sendEmptyMessage(6);
        try {
            if (callHelper != null)
                callHelper.setSurfaceView(10000, null);

            if (cameraHelper != null)
                cameraHelper.stopCapture();
            cameraHelper = null;
        } catch (Exception ex) {

        }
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

    /**
     * Surface callback added by initSurface. Only surfaceChanged acts, restarting capture each
     * time; Android calls it at least once after the surface is created.
     */
    class localCallback implements SurfaceHolder.Callback {
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            cameraHelper.startCapture();
        }

        public void surfaceCreated(SurfaceHolder holder) {

        }

        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
