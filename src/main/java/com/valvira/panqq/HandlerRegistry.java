package com.valvira.panqq;

import android.os.Handler;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class HandlerRegistry {

    private static SparseArray<List<Handler>> handlersByKey = new SparseArray<>();

    public static void clearAll() {
        synchronized (handlersByKey) {
            int i = 0;
            for (int n = handlersByKey.size(); i < n; ++i) {
                List<Handler> handlers = handlersByKey.get(handlersByKey.keyAt(i));
                if (handlers != null)
                    handlers.clear();
            }
            handlersByKey.clear();
        }
    }

    public static void register(int key, Handler handler) {
        synchronized (handlersByKey) {
            if (handler == null)  return;
            List<Handler> list = handlersByKey.get(key);
            if (list != null) {
                if (!list.contains(handler)) list.add(handler);
            } else {
                list = new ArrayList<Handler>();
                list.add(handler);
                handlersByKey.put(key, list);
            }
        }
    }

    public static void unregister(int key, Handler handler) {
        synchronized (handlersByKey) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                List<Handler> handlers = handlersByKey.get(key);
                if (handlers != null) {
                    handlers.remove(handler);
                }
            }
        }
    }
}
