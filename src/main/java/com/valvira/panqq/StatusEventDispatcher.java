/*
 * Filters Android messages: only what 65289 with arg1 in -1..10, 12, 101 or 102 reaches the
 * listener's onEvent as arg1 and arg2. Other messages, or any message while no listener is set,
 * are dropped.
 */
package com.valvira.panqq;

import android.os.Message;

class StatusEventDispatcher {
    private StatusEventListener listener;

    StatusEventDispatcher() {
    }

    /**
     * eventType only marks that arg1 matched a known code; its value is not passed on.
     */
    void dispatchMessage(Message message) {
        int eventType = 0;

        switch (message.what) {
            case 65289: // 0xFF09
                switch (message.arg1) {
                    case 102:
                        eventType = 1;
                        break;
                    case 12:
                        eventType = 1;
                        break;
                    case 101:
                        eventType = 1;
                        break;
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        eventType = 1;
                        break;
                }

                if (eventType != 0 && this.listener != null) {
                    this.listener.onEvent(message.arg1, message.arg2);
                }
                break;
        }

    }

    void setListener(StatusEventListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener whichever one is passed in.
     */
    void removeListener(StatusEventListener listener) {
        this.listener = null;
    }
}
