package com.valvira.panqq;

/** Callback of MessageResultHandler: the reply text of each request (null if empty) or the error code. */
public interface SendResultListener {

	void onLoginResult(String result);

	void onListResult(String result);

	void onInfoResult(String result);

	void onQueryResult(String result);

	void onQueryReply(String result);

	void onUpdateResult(String result);

	void onAddFriendResult(String result);

	void onCreateGroupResult(String result);

	void onForgetResult(String result);

	void onGetIpResult(String result);

	void onReplyImageBoard(String result);

	void onError(int code);
}
