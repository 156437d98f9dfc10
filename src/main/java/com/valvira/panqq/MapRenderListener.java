package com.valvira.panqq;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public interface MapRenderListener {
    void reset();

    void addItem(GeoPoint geopoint);

    void removeItem(GeoPoint geopoint);

    void clear();

    void focusItem(GeoPoint geopoint);

    void unfocusItem(GeoPoint geopoint);

    void update();

    void addOverlay(com.baidu.platform.comapi.map.r _r);

    void removeOverlay(com.baidu.platform.comapi.map.r _r);

    void drawOverlay(GL10 gl10, com.baidu.platform.comapi.map.r _r);

    boolean hasText(String s);

    void setText(String s);

    void setBitmap(Bitmap bitmap);

    void onDestroy();

    void refresh();

    void selectItem(GeoPoint geopoint);

    void updateOverlay(com.baidu.platform.comapi.map.r _r);
}
