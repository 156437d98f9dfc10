package com.valvira.panqq;

import android.util.Log;

class DebugLog {
  public static boolean enabled;

  public static String getCallerLocation() {
    StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
    return stackTraceElement.getFileName() + "[" + stackTraceElement.getLineNumber() + "]";
  }

  public static void log(String message) {
    if (Thread.currentThread().getStackTrace().length != 0)
      Log.d(getCallerLocation(), message);
  }
}
