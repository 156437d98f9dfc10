package com.valvira.panqq.ulive;

/**
 * 播放视频的信息（UCloud 直播 demo 的遗留，UVideoView.setVideoInfo 不使用其内容）
 */
public class UVideoInfo {
}
