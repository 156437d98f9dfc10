package com.valvira.panqq;

/** Group-video receiver of EMMediaManager; the manager never starts one and only raises its stop flag. */
public class MediaRecvThread {
    public static boolean finished;
}
