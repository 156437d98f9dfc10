package com.valvira.pubqq.chat;

/**
 * 语音电话：聊天菜单“语音电话”打开的语音通话页面（BaseCallActivity，EMTeleManager）；extras userid、username、isComingCall
 */
public class VoiceCallActivity extends VideoCallActivity {

	@Override
	protected boolean isVideo() {
		return false;
	}
}
