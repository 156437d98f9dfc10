package com.valvira.pubqq.chat;

/**
 * 语音直拨：与对方直连的语音通话页面（EMTeleManager）；extras userid、username、isComingCall
 */
public class VoiceTeleActivity extends VideoTeleActivity {

	@Override
	protected boolean isVideo() {
		return false;
	}
}
