package com.valvira.panqq;

/** Live sender to a group room; EMLiveManager only raises its stop flag. */
public class LiveGroupSendThread {
    public static boolean stopped;
}
