/*
 * A Handler bound to a given Looper. It routes each Message to the listener registered in
 * ListenerHub.listeners under the message's listenerKey bundle entry, passing what and the text of
 * obj.
 */
package com.valvira.panqq;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageDispatchHandler
  extends Handler
{
  final ListenerHub owner;
  
  MessageDispatchHandler(ListenerHub ListenerHub, Looper looper)
  {
    super(looper);
    this.owner = ListenerHub;
  }
  
  public void handleMessage(Message msg)
  {
    if (DebugLog.enabled) {
      DebugLog.log("handleMessage !!");
    }
	String listenerKey = msg.getData().getString("listenerKey");
    MessageListener listener = ListenerHub.listeners.get(listenerKey);
    if (DebugLog.enabled) {
      DebugLog.log("handleMessage listener = " + listener);
    }
    // Messages with no matching listener are dropped.
    if (listener != null) {
    	listener.onMessage(msg.what, msg.obj.toString());
    }
  }
}
