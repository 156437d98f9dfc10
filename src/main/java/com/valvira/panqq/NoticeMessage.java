package com.valvira.panqq;

/** Notice passed to PacketListener.onNotice. */
public class NoticeMessage {
}
