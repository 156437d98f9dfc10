/*
 * Restyles an AlertDialog by finding the platform's own panel views by resource name and
 * recolouring them with the app's alert_bgcolor. Each style method resolves an android-package id
 * with getIdentifier, casts the found view and sets its background, text or padding; the methods
 * differ only in which panels they change. dp2px converts the dp sizes used for padding and title
 * height.
 */
package com.valvira.panqq.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvira.pubqq.R;

/********************
 *    修改 AlertDialog 的样式
 ********************/

public class AlertDialogUtils {
    /**
     * 把 dp 转换为 px
     */
    public static int dp2px(Context context,float dp){
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 1.5, 1 dp gives 1.5 + 0.5 = 2.0, so 2 px; at density 3, 50 dp gives 150.5, so 150 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * 修改标题栏、内容区和按钮栏的背景
     * @param dialog
     */
    public static void setCustomDialogStyle(AlertDialog dialog){
        // The panels are looked up in the dialog's built content, so this must run once that
        // content exists, as after show(). If the platform layout lacks one of these names, no
        // view is found and the first call on it throws a NullPointerException.
        Context context = dialog.getContext();
        Resources resources = context.getResources();

        LinearLayout title = (LinearLayout) dialog.findViewById(resources.getIdentifier("topPanel", "id", "android"));
        title.setBackgroundResource(R.color.alert_bgcolor);

        FrameLayout customPanel = (FrameLayout) dialog.findViewById(resources.getIdentifier("customPanel", "id", "android"));
        // Colour 0 is fully transparent, so only the panel's first child, the custom view, shows
        // alert_bgcolor; with no custom view, getChildAt(0) is null.
        customPanel.setBackgroundColor(0);
        customPanel.getChildAt(0).setBackgroundResource(R.color.alert_bgcolor);

        LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(resources.getIdentifier("buttonPanel", "id", "android"));
        buttonPanel.setBackgroundResource(R.color.alert_bgcolor);

    }

    /**
     * Colours the title and button bars with alert_bgcolor but paints the custom view white, and
     * uses white 18 sp text for the centred title and both buttons.
     */
    public static void setCustomDialogStyleWhiteContent(AlertDialog dialog) {
        Context context = dialog.getContext();
        Resources resources = context.getResources();

        LinearLayout title = (LinearLayout) dialog.findViewById(resources.getIdentifier("topPanel", "id", "android"));
        title.setBackgroundResource(R.color.alert_bgcolor);
        // This replaces the title bar's layout params with full width and a fixed 50 dp height.
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(dialog.getContext(), 50)));

        View dividerBottom = dialog.findViewById(resources.getIdentifier("titleDivider", "id", "android"));
        dividerBottom.setVisibility(View.GONE);

        TextView titleTextView = (TextView) dialog.findViewById(resources.getIdentifier("alertTitle", "id", "android"));
        titleTextView.setTextColor(Color.WHITE);
        // A bare setTextSize value is in sp, so 18 scales with the user's font size.
        titleTextView.setTextSize(18);
        titleTextView.setGravity(Gravity.CENTER);

        FrameLayout customPanel = (FrameLayout) dialog.findViewById(resources.getIdentifier("customPanel", "id", "android"));
        customPanel.setBackgroundColor(0);
        customPanel.getChildAt(0).setBackgroundColor(Color.WHITE);
        customPanel.setPadding(dp2px(dialog.getContext(), 8), 0, dp2px(dialog.getContext(), 8), 0);

        LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(resources.getIdentifier("buttonPanel", "id", "android"));
        buttonPanel.setBackgroundResource(R.color.alert_bgcolor);
        // The top padding of 1 is raw pixels and is not passed through dp2px, unlike the 8 dp
        // sides.
        buttonPanel.setPadding(dp2px(dialog.getContext(), 8), 1, dp2px(dialog.getContext(), 8), 0);

        // button1 and button2 are the platform ids of the positive and negative buttons; the
        // neutral button3 keeps its default style.
        Button button1 = (Button) dialog.findViewById(android.R.id.button1);
        button1.setTextColor(Color.WHITE);
        button1.setTextSize(18);
        button1.setBackgroundResource(R.color.alert_bgcolor);

        Button button2 = (Button) dialog.findViewById(android.R.id.button2);
        button2.setTextColor(Color.WHITE);
        button2.setTextSize(18);
        button2.setBackgroundResource(R.color.alert_bgcolor);

    }


    /**
     * Works like setCustomDialogStyle but colours the title_template view instead of topPanel.
     */
    public static void setCustomDialogStyleTitleTemplate(AlertDialog dialog){
        Context context = dialog.getContext();
        Resources resources = context.getResources();

        LinearLayout title = (LinearLayout) dialog.findViewById(resources.getIdentifier("title_template", "id", "android"));
        title.setBackgroundResource(R.color.alert_bgcolor);

        FrameLayout customPanel = (FrameLayout) dialog.findViewById(resources.getIdentifier("customPanel", "id", "android"));
        customPanel.setBackgroundColor(0);
        customPanel.getChildAt(0).setBackgroundResource(R.color.alert_bgcolor);

        LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(resources.getIdentifier("buttonPanel", "id", "android"));
        buttonPanel.setBackgroundResource(R.color.alert_bgcolor);
    }

    public static void setCustomDialogStyleContentPanel(AlertDialog dialog) {
        Context context = dialog.getContext();
        Resources resources = context.getResources();

        ViewGroup customPanel = (ViewGroup) dialog.findViewById(resources.getIdentifier("customPanel", "id", "android"));

        int topPanelId = resources.getIdentifier("topPanel", "id", "android");
        int contentPanelId = resources.getIdentifier("contentPanel", "id", "android");
        int buttonPanelId = resources.getIdentifier("buttonPanel", "id", "android");

        View topPanel = dialog.findViewById(topPanelId);
        View contentPanel = dialog.findViewById(contentPanelId);
        View buttonPanel = dialog.findViewById(buttonPanelId);

        // This changes nothing in the custom panel or its children, so it does not depend on a
        // custom view being set.
        topPanel.setBackgroundResource(R.color.alert_bgcolor);
        contentPanel.setBackgroundResource(R.color.alert_bgcolor);
        buttonPanel.setBackgroundResource(R.color.alert_bgcolor);
    }
}
