/*
 * Base type for call progress callbacks. Two enums name the call states and failure reasons. Every
 * callback either does nothing or prints a fixed word to standard output, so a subclass overrides
 * only the ones it needs.
 */
package com.valvira.panqq.chat.entity;

public class EMCallStateChangeListener {

	public enum CallError {
		REJECTED, ERROR_TRANSPORT, ERROR_INAVAILABLE, ERROR_BUSY, // 对方在忙
		ERROR_NORESPONSE,// 无应答
		CANCED // 取消
	}

	public enum CallState {
		CONNECTING, // 正在连接服务器
		CONNECTED, // 对方已经登录
		ACCEPTED, // 已经接听
		DISCONNNECTED, // 未连接对方
		BUSY,//对方在忙
		NOTONLINE,//不在线
		ASKACCEPTED//主叫接受请求
	}

	public EMCallStateChangeListener() {
	}

	public void onCallStateChanged(CallState callState, CallError error) {
	}

	public void onError(int code, String error) {
		System.out.println("onFailure");
	}

	public void onFailure(int arg0, String arg1) {
		System.out.println("onFailure");
	}

	public void onProgress(int arg0, String arg1) {
	}

	public void onSuccess() {
	}

	public void onSuccess(int arg0, Object arg1) {
		System.out.println("onSuccess");
	}
}
