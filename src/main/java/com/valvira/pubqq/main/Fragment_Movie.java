/*
 * Shows a web page inside the app, with a progress bar and double-tap detection. The layout is
 * inflated once and reused on later onCreateView calls. initControl must run before initView and
 * setOnListener, because both use mWebView. WeiboWebViewClient starts a shared MyTimer when a page
 * starts loading, and stops it when the page finishes. The timer fills the progress bar step by
 * step. A touch listener compares each new down event with the stored previous down and up events.
 * On a double tap it asks MainActivity to show its bottom layout. Pause and resume are forwarded
 * to the WebView through reflection.
 */
package com.valvira.pubqq.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.pubqq.R;

import java.lang.reflect.InvocationTargetException;

public class Fragment_Movie extends Fragment {
    private WebView mWebView;
    private View layout;
    private MainActivity parentActivity;
    private Activity ctx;
    private String strurl="";
    private ProgressBar progressbar;
    private int progress=0;
    private MyTimer mTimer;
    public RelativeLayout errorItem;
    private TextView  txt_title;
    private ImageView img_back;
    private View layout_head;
    private static final int DOUBLE_CLICK_TIME = 350;
    /**
     * Copies of the last ACTION_DOWN and ACTION_UP events, which the next down event is compared
     * against.
     */
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    /**
     * Largest gap in milliseconds allowed between the first up and the second down.
     */
    private final int DOUBLE_TAP_TIMEOUT = 200;

    /**
     * Checks only the gap in time and the distance between firstUp and secondDown. For example, an
     * up at (100,100) and a down at (160,170) give 3600+4900=8500, which is under 10000, so this
     * returns true. A down at (180,170) gives 11300, so it returns false.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown,
                                          MotionEvent firstUp, MotionEvent secondDown) {
        if ((secondDown.getEventTime() - firstUp.getEventTime()) > DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();

        // Uses the squared distance, so no square root is needed. The limit of 10000 means a
        // radius of 100 pixels.
        int slopSquare = deltaX * deltaX + deltaY * deltaY;

        if (slopSquare < 10000)
            return true;
        else
            return false;
    }

    private void setOnListener()
    {
        View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The check runs before mCurrentDownEvent is replaced, so it compares the new down
                // with the previous down/up pair.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent!= null && isConsideredDoubleTap(
                            mCurrentDownEvent, mPreviousUpEvent, event))
                    {
                        // Casts on the assumption that the host activity is MainActivity.
                        MainActivity acty=(MainActivity) getActivity();
                        acty.setLayBottomVisible();
                    }
                    // obtain() takes a copy, because the framework may recycle the event object
                    // after this callback returns.
                    mCurrentDownEvent = MotionEvent.obtain(event);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(event);
                }
                // Returns false so the event is not consumed and the WebView still scrolls and
                // follows links.
                return false;
            }
        };

        mWebView.setOnTouchListener(mOnTouchListener);
    }
    protected void initControl(){
        mWebView = (WebView) layout.findViewById(R.id.mwebview);
        progressbar=(ProgressBar) layout.findViewById(R.id.progressbar);

    }
    protected void initData(){


    }
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView(){

        strurl="http://www.iqiyi.com/";
        if(TextUtils.isEmpty(strurl)){

        }else{
            // Turns on JavaScript and installs the clients before loadUrl, so the first page load
            // already reports start and finish.
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WeiboWebViewClient());
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.loadUrl(strurl);
        }


    }
    /**
     * Builds the view only on the first call. Later calls detach the cached layout from its old
     * parent, because a View can have only one parent and adding it again would throw.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (layout == null) {
            ctx = getActivity();
            parentActivity=(MainActivity) getActivity();
            // Inflates with a null root, so the view is not attached until the fragment manager
            // adds it.
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_movie, null);
            initControl();
            initData();
            initView();
            setOnListener();
        }
        else {
            ViewGroup parent = (ViewGroup)layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        return layout;
    }
    @Override
    public void onPause() {
        super.onPause();
        try
        {
            // Calls WebView.onPause reflectively. Any reflection failure is printed and otherwise
            // ignored.
            mWebView.getClass().getMethod("onPause").invoke(mWebView, new Object[]{});

        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        try
        {
            // Mirrors onPause: calls WebView.onResume reflectively and prints any failure.
            mWebView.getClass().getMethod("onResume").invoke(mWebView,new Object[]{});


        }

        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Each 50 ms tick moves the bar one step. Over the 15-second run, progress reaches 100 after
     * about 100 ticks (about 5 s), and the next tick hides the bar. onFinish forces 100 in any
     * case.
     */
    private class MyTimer extends CountDownTimer{
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            progress=100;
            progressbar.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(progress==100){
                progressbar.setVisibility(View.GONE);
            }else{
                // Post-increment: the bar shows the current value and the field then moves one
                // step ahead.
                progressbar.setProgress(progress++);
            }
        }
    }
    /**
     * Keeps the default URL handling and error handling. Only the page start and finish hooks
     * drive the progress bar.
     */
    private class WeiboWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Stops the timer and resets progress to 0, so the next page load starts the bar from
            // zero.
            mTimer.cancel();
            progress=0;
            progressbar.setProgress(100);
            progressbar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // One timer is created lazily and reused; calling start() again restarts its
            // countdown.
            if(mTimer==null){
                mTimer=new MyTimer(15*1000,50);
            }
            mTimer.start();
            progressbar.setVisibility(View.VISIBLE);
        }

    }
}
