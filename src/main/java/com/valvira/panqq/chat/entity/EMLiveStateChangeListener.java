/*
 * Base type for live-session callbacks, shaped like the call listener but with its own enums,
 * which add a full-room error and speaking, dismissed and accepted states. Each callback is empty
 * or prints a fixed word to standard output. The user events carry a user id plus a name, text,
 * head id, thumb id, or custom bytes with a serial number.
 */
package com.valvira.panqq.chat.entity;

public class EMLiveStateChangeListener {

	public enum LiveError {
		REJECTED, ERROR_TRANSPORT, ERROR_INAVAILABLE, ERROR_BUSY, ERROR_ISFULL, CANCED
	}

	public enum LiveState {
		CONNECTING, // 正在连接服务器
		CONNECTED, // 连接成功
		DISCONNNECTED, // 断开连接
		BUSY, DISMISSED, ONSPEAK, ACCEPTED
	}

	public EMLiveStateChangeListener() {
	}

	public void onLiveStateChanged(LiveState callState, LiveError error) {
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

	public void onUserCustomCome(int userId, byte[] customData, int customSn) {
	}

	public void onUserExitRoom(int userId, String userName) {
	}

	public void onUserHeadCome(int userId, int headId) {
	}

	public void onUserJoinRoom(int userId, String userName) {
	}

	public void onUserTextCome(int userId, String content) {

	}

	public void onUserThumbCome(int userId, int thumbId) {

	}
}
