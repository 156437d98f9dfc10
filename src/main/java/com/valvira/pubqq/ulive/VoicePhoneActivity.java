package com.valvira.pubqq.ulive;

/**
 * 语音呼叫：点通话消息打开的语音通话页面（EMPhoneManager）；extras destid、message（消息 id），或 userid、isComingCall
 */
public class VoicePhoneActivity extends VideoPhoneActivity {

	@Override
	protected boolean isVideo() {
		return false;
	}
}
