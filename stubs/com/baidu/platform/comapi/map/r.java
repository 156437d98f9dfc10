// Stand-in for the Baidu map SDK's (obfuscated) overlay type com.baidu.platform.comapi.map.r used by MapRenderListener.
package com.baidu.platform.comapi.map;

public class r {
}
