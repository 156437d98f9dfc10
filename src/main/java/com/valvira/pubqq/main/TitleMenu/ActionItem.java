/*
 * Holds one toolbar menu entry as a title and an optional icon. The constructors either resolve
 * both from resource ids or take ready values, and the one-argument-title form leaves the icon
 * null.
 */
package com.valvira.pubqq.main.TitleMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 工具栏Item的Bean类
 *
 */
public class ActionItem {

    //菜单项标题
    public CharSequence mTitle;
    //菜单项的图标
    public Drawable mDrawable;

    /**
     * Both ids are looked up through the context's resources, so each must name an existing text
     * and drawable resource.
     */
    public ActionItem (Context mContext, int ntitleId, int nDrawableId) {

        this.mTitle = mContext.getResources().getText(ntitleId);
        this.mDrawable = mContext.getResources().getDrawable(nDrawableId);
    }

    public ActionItem (Context mContext, CharSequence title, int nDrawableId) {

        this.mTitle = title;
        this.mDrawable = mContext.getResources().getDrawable(nDrawableId);
    }

    /**
     * The context is not used here, and the item has no icon, so code that draws it must allow a
     * null mDrawable.
     */
    public ActionItem (Context mContext, CharSequence title) {

        this.mTitle = title;
        this.mDrawable = null;
    }

    public ActionItem (Drawable drawable, CharSequence title) {

        this.mDrawable = drawable;
        this.mTitle = title;
    }

}
