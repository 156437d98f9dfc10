/*
 * Routes result messages whose what is 2000 to a SendResultListener. arg2 carries the status code,
 * and arg1 selects both the result slot read from the HandlerOwner and the listener method that
 * receives it. A non-zero status is reported through onError instead, with status 3 reported as
 * 11. Most cases turn an empty result string into null before calling the listener. setCallback
 * and setResolver must both be called before a status-0 message arrives; reset() clears only the
 * resolver.
 */
package com.valvira.panqq;

import android.os.Message;

class MessageResultHandler {

    private SendResultListener callback = null;
    private HandlerOwner resolver = null;

    /**
     * Leaves the listener in place, so a later status-0 message needs setResolver to be called
     * again first.
     */
    public void reset() {
        this.resolver = null;
    }

    /**
     * Messages with any other what, and every message that arrives while no listener is set, are
     * dropped without notice.
     */
    public void handleMessage(Message message) {
        /* 处理回调用的Hander*/
        if (message.what != 2000) {
            return;
        } else if (this.callback == null) {
            return;
        } else {
            int statusCode = message.arg2;
            // Status 0 means a result string is ready to be fetched by arg1; any other status
            // skips the resolver entirely.
            if (statusCode == 0) {
                switch (message.arg1) {
                    case 7: {
                        String msg = this.resolver.getResult(7);
                        if (msg != null && !msg.equals("")) {
                            this.callback.onListResult(msg);
                        } else {
                            this.callback.onListResult(null);
                        }
                        return;
                    }
                    // arg1 values 11 and 21 both read result slot 11 and both go to onLoginResult.
                    case 11:
                    case 21: {
                        String msg = this.resolver.getResult(11);
                        if(msg == null ||  msg.equals("")) {
                            this.callback.onLoginResult(null);
                            return;
                        }
                        this.callback.onLoginResult(msg);
                        return;
                    }
                    case 14: {
                        String msg1 = this.resolver.getResult(message.arg1);
                        // This case trims the string, so a whitespace-only result such as "  "
                        // becomes null. The equals("") checks elsewhere would pass it through.
                        if (msg1 != null && msg1.trim().length() > 0) {
                            this.callback.onForgetResult(msg1);
                        } else {
                            this.callback.onForgetResult(null);
                        }
                        return;
                    }
                    case 18: {
                        String msg2 = this.resolver.getResult(18);
                        if (msg2 != null && !msg2.equals("")) {
                            this.callback.onGetIpResult(msg2);
                        } else {
                            this.callback.onGetIpResult(null);
                        }
                        return;
                    }
                    case 20: {
                        String msg2 = this.resolver.getResult(message.arg1);
                        if (msg2 != null && !msg2.equals("")) {
                            this.callback.onUpdateResult(msg2);
                        } else {
                            this.callback.onUpdateResult(null);
                        }
                        return;
                    }
                    case 23: {
                        String msg = this.resolver.getResult(23);
                        if(msg == null ||  msg.equals("")) {
                            this.callback.onAddFriendResult(null);
                            return;
                        }
                        this.callback.onAddFriendResult(msg);
                        return;
                    }
                    case 31: {
                        String msg3 = this.resolver.getResult(message.arg1);
                        if (msg3 != null && !msg3.equals("")) {
                            this.callback.onCreateGroupResult(msg3);
                        } else {
                            this.callback.onCreateGroupResult(null);
                        }
                        return;
                    }
                    // Only an empty string maps to null here; the result is not checked for null
                    // first.
                    case 35: {
                        String msg4 = this.resolver.getResult(35);
                        if (msg4.equals("")) {
                            this.callback.onReplyImageBoard(null);
                        } else {
                            this.callback.onReplyImageBoard(msg4);
                        }
                        return;
                    }
                    // Result 44 goes to the same onReplyImageBoard method as 35, but with a null
                    // check added.
                    case 44: {
                        String msg4 = this.resolver.getResult(44);
                        if(msg4 != null && !msg4.equals(""))
                        {
                        	this.callback.onReplyImageBoard(msg4);
                        }else{
                        	 this.callback.onReplyImageBoard(null);
                        }
                        return;
                    }
                    // Slot 45 is sent to onLoginResult as it is, so an empty string is not turned
                    // into null.
                    case 45: {
                        String msg = this.resolver.getResult(45);
                        this.callback.onLoginResult(msg);
                        return;
                    }
                    case 46: {
                        // The result is passed on unchanged, with no empty-string check.
                        String msg4 = this.resolver.getResult(message.arg1);
                        this.callback.onInfoResult(msg4);
                        return;
                    }
                    case 500: {
                        String msg4 = this.resolver.getResult(message.arg1);
                        // Like case 14, trimming turns a whitespace-only reply into null.
                        if (msg4 != null && msg4.trim().length() > 0) {
                            this.callback.onQueryResult(msg4);
                        } else {
                            this.callback.onQueryResult(null);
                        }
                        return;
                    }
                    case 506: {
                        String msg4 = this.resolver.getResult(506);
                        if(msg4 != null && !msg4.equals(""))
                        {
                            this.callback.onQueryReply(msg4);
                        }else{
                            this.callback.onQueryReply(null);
                        }
                        return;
                    }
                    // Any other arg1 with status 0 is ignored and no listener method is called.
                    default:
                        return;
                }
            } else if (3 == statusCode) {
                // Status 3 is reported as error 11; every other non-zero status is passed through
                // as it is, so arg2 = 5 gives onError(5).
                this.callback.onError(11);
            } else {
                this.callback.onError(statusCode);
            }
        }// end if;
    }

    public void setCallback(SendResultListener listener) {
        this.callback = listener;
    }

    public void setResolver(HandlerOwner inResolver) {
        this.resolver = inResolver;
    }

}
