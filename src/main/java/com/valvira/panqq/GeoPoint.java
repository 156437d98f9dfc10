package com.valvira.panqq;

/** Map point passed to MapRenderListener (stands in for the Baidu map SDK's GeoPoint). */
public class GeoPoint {
}
