package com.valvira.panqq;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageDispatchHandler
  extends Handler
{
  final ListenerHub owner;
  
  MessageDispatchHandler(ListenerHub ListenerHub, Looper paramLooper)
  {
    super(paramLooper);
    this.owner = ListenerHub;
  }
  
  public void handleMessage(Message paramMessage)
  {
    if (DebugLog.enabled) {
      DebugLog.log("handleMessage !!");
    }
	String listenerKey = paramMessage.getData().getString("listenerKey");
    MessageListener listener = ListenerHub.listeners.get(listenerKey);
    if (DebugLog.enabled) {
      DebugLog.log("handleMessage listener = " + listener);
    }
    if (listener != null) {
    	listener.onMessage(paramMessage.what, paramMessage.obj.toString());
    }
  }
}
