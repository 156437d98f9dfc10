/*
 * Turns drags on this view into one-step changes of music-stream volume or of a 0–255 brightness
 * level. Each change shows its value with an icon and label and is reported to a registered
 * callback, which is also told of double taps and, one second after the last change, asked to hide
 * the view. The volume percentage and brightness live in fields between gestures.
 * initVolumeWithLight must run before registerCallback: the gesture detector is built from the
 * context it stores, and adjustVolume needs its AudioManager.
 */
package com.valvira.panqq.ulive;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.pubqq.R;

/**
 *
 * 控制视图，包含音量调节、亮度调节器控件
 *
 */
public class UControlView extends RelativeLayout {
    TextView tvValue;
    ImageView imgControl;
    TextView tvName;

    private AudioManager audioManager;

    private int brightness;
    private int maxVolume;
    private int volumePercent;
    private int viewWidth = 0;
    private Context volumeContext;

    private boolean gestureEnabled = true;

    private CtrlCallback callback = null;

    private Context layoutContext;

    private GestureDetector.SimpleOnGestureListener gestureListener;
    private GestureDetector gestureDetector;

    /**
     * A pending message 3 means hide the view; it is sent only by the adjust methods.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                if (callback != null) {
                    callback.onShowControlView(false);
                }
            }
        }

    };

    public UControlView(Context context) {
        super(context);
        // The three-argument constructor does not inflate the layout, so inflation happens here
        // and in the two-argument constructor.
        initView(context);

    }

    public UControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);

    }

    public UControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from registerCallback, so touches are ignored until a callback is registered.
     */
    private void initGesture() {
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (callback != null) {
                    // Any double tap is reported with a fixed argument of 0.
                    callback.onDoubleClick(0);
                }

                return super.onDoubleTap(e);
            }

            /**
             * 滑动
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                    float distanceX, float distanceY) {
                // While gestures are disabled a drag changes nothing.
                if (!gestureEnabled) {
                    return false;
                }
                // The width is read on every scroll so the volume zone follows any resize.
                viewWidth = getWidth();
                final float oldX = e1.getX();
                float no1X = oldX;

                // A scroll counts as vertical only when its vertical step is larger.
                // GestureDetector gives distanceY as previous minus current Y, so a positive value
                // means the finger moved up.
                if (Math.abs(distanceX) < Math.abs(distanceY)) {// 上下
                    if (distanceY > 0) {// 手势向上滑动
                        // The zone is chosen by where the drag began (e1), not where the finger is
                        // now: with a width of 1000, a drag starting at x = 700 (≥ 650) changes
                        // volume, one at x = 400 changes brightness.
                        if (no1X >= viewWidth * 0.65) {// 最右的三分之一为音量
                            adjustVolume(1);
                        } else {// 调节亮度
                            adjustBrightness(1);
                        }
                    } else {// 手势向下滑动
                        if (no1X >= viewWidth * 0.65) {// 最右的三分之一为音量
                            adjustVolume(-1);
                        } else {
                            adjustBrightness(-1);
                        }
                    }
                } else {// 左右，亮度
                    // distanceX is previous minus current X, so positive means a leftward move,
                    // which raises brightness.
                    if (distanceX > 0) {// 向左
                        adjustBrightness(1);
                    } else {
                        adjustBrightness(-1);
                    }
                }

                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

        };
        gestureDetector = new GestureDetector(this.volumeContext,
                gestureListener);
    }

    /**
     * 调节亮度
     */
    private void adjustBrightness(int i) {
        // Each onScroll callback moves the level by one unit, so speed depends on how often scroll
        // events arrive. The result is clamped to 0–255.
        brightness += i;
        if (brightness > 255) {
            brightness = 255;
        } else if (brightness <= 0) {
            brightness = 0;
        }

        tvName.setText("亮度");
        imgControl.setImageResource(R.drawable.img_light);
        // Integer percent of 255: a level of 200 shows 200*100/255 = 78%.
        tvValue.setText((brightness * 100 / 255) + "%");

        if (callback != null) {
            callback.onBrightnessChange(brightness);
        }

        // Removing the pending message before re-sending restarts the one-second hide delay on
        // every step.
        hideHandler.removeMessages(3);
        hideHandler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * 获取屏幕亮度
     *
     * @return
     */
    private int getScreenBrightness() {
        // A fixed starting level of 200 is used; the system brightness is not read.
        int value = 200;

        return value;
    }

    /**
     * 调节音量
     */
    private void adjustVolume(int i) {
        // The percentage is clamped to 0–100 before being mapped back to the stream's volume
        // steps.
        volumePercent += i;
        if (volumePercent > 100) {
            volumePercent = 100;
        } else if (volumePercent < 0) {
            volumePercent = 0;
        }

        tvName.setText("音量");
        imgControl.setImageResource(R.drawable.img_volume);

        tvValue.setText(volumePercent + "%");

        // Integer scaling truncates: with a maximum of 15 and 47%, 15*47/100 = 7. Several
        // one-percent steps can therefore map to the same stream volume.
        int volume = maxVolume * volumePercent / 100;
        // Flag 0 sets the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        if (callback != null) {
            callback.onVolumeChange(volume);
        }

        hideHandler.removeMessages(3);
        hideHandler.sendEmptyMessageDelayed(3, 1000);

    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        this.layoutContext = context;
        LayoutInflater.from(context).inflate(R.layout.live_layout_control_view, this);

        tvValue = (TextView) findViewById(R.id.tv_control);
        imgControl = (ImageView) findViewById(R.id.iv_control_img);
        tvName = (TextView) findViewById(R.id.tv_control_name);

    }

    /**
     * 初始化音量与亮度
     *
     * @param context
     */
    public void initVolumeWithLight(Context context) {
        this.volumeContext = context;

        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer percentage of the current music volume: 7 of 15 gives 700/15 = 46.
        volumePercent = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                * 100 / maxVolume;

        brightness = getScreenBrightness();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is null until registerCallback has run, so earlier touches go only to the
        // default handling.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    OnClickListener emptyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * 注册回调
     *
     * @param listener
     */
    public void registerCallback(CtrlCallback listener) {
        // Calling this again replaces the callback and builds a new gesture detector.
        this.callback = listener;
        initGesture();
    }

    public interface CtrlCallback {
        void onBrightnessChange(int value);

        void onVolumeChange(int value);

        void onDoubleClick(int value);

        void onShowControlView(boolean isShow);
    }
}
