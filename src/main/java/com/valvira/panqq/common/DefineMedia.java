/*
 * Declares media command codes, capability bits and request kinds as int constants, together with
 * program-wide lists typed by the imported session, link and record classes. The lists are public,
 * static and not final, and each starts empty when the class loads. Any code may change their
 * contents or replace them outright, so they act as shared state. This class provides no locking
 * around them.
 */
package com.valvira.panqq.common;

import com.valvira.panqq.RecvMediaItem;
import com.valvira.panqq.FileLink;
import com.valvira.panqq.HotLink;
import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.HeadUpdateEntry;
import com.valvira.panqq.MediaSession;
import com.valvira.panqq.LiveSession;

import java.util.ArrayList;
import java.util.List;

public class DefineMedia {
    /**
     * MEDIA_ kinds are a plain enumeration from 1 to 10, not bits, so a value names one kind.
     */
    public static final int MEDIA_COMMAND = 1;
    public static final int MEDIA_STATUS = 2;
    public static final int MEDIA_TEXT = 3;
    public static final int MEDIA_CUSTOM = 4;
    public static final int MEDIA_VOICE = 5;
    public static final int MEDIA_HEAD = 6;
    public static final int MEDIA_THUMB = 7;
    public static final int MEDIA_SCREEN = 8;
    public static final int MEDIA_IMAGE = 9;
    public static final int MEDIA_TEACH = 10;

    /**
     * Video room codes run 129 to 134 and audio room codes 145 to 150 in the same order (create,
     * cancel, close, commit, call up, leave). Each audio code is therefore its video code plus 16;
     * for example EM_AUDIO_COMMITROOM 148 = 132 + 16.
     */
    public static final int EM_VIDEO_CREATEROOM = 129; ///创建视频参数txt 重叠
    public static final int EM_VIDEO_CANCELROOM = 130; ///取消视频参数txt 重叠
    public static final int EM_VIDEO_COMMITROOM = 132; ///提交视频参数txt 重叠
    public static final int EM_VIDEO_CALLUPROOM = 133;
    public static final int EM_VIDEO_CLOSEROOM = 131; ///关闭视频作为媒体传送 重叠
    public static final int EM_VIDEO_JOINROOM = 97; ///发送视频参数txt  重叠

    /**
     * Video send controls 0x0062 to 0x0064 follow the join code 97 (0x0061); the audio set 0x0072
     * to 0x0074 follows audio join 113 (0x0071).
     */
    public static final int EM_VIDEO_STARTSEND = 0x0062;
    public static final int EM_VIDEO_STOPSEND = 0x0063;
    public static final int EM_VIDEO_EXITROOM = 0x0064;

    public static final int EM_VIDEO_LEAVEROOM = 134;
    public static final int EM_VIDEO_STARTAUDIO = 69;
    /**
     * Request codes interleave video and audio, with the odd value for video and the next even one
     * for audio: request 65/66, accept 67/68, cancel 0x51/0x52, refuse 0x53/0x54, stop 0x57/0x58.
     * EM_VIDEO_STARTAUDIO and EM_VIDEO_STOPAUDIO have no audio twin.
     */
    public static final int EM_VIDEO_REQUESTCHAT = 65; ///初始化请求会话
    public static final int EM_VIDEO_ACCEPTCHAT = 67;
    public static final int EM_VIDEO_CANCELREQUEST = 0x0051;
    public static final int EM_VIDEO_REFUSECHAT = 0x0053;
    public static final int EM_VIDEO_STOPAUDIO = 0x0055;
    public static final int EM_VIDEO_STOPCHAT = 0x0057;

    public static final int EM_AUDIO_CREATEROOM = 145; ///创建语音参数txt 重叠
    public static final int EM_AUDIO_CANCELROOM = 146; ///取消语音参数txt 重叠
    public static final int EM_AUDIO_COMMITROOM = 148; ///提交语音参数txt 重叠
    public static final int EM_AUDIO_CALLUPROOM = 149;
    public static final int EM_AUDIO_LEAVEROOM = 150;
    public static final int EM_AUDIO_CLOSEROOM = 147; ///关闭语音作为媒体传送 重叠
    public static final int EM_AUDIO_JOINROOM = 113; ///发送语音参数txt  重叠

    public static final int EM_AUDIO_STARTSEND = 0x0072;
    public static final int EM_AUDIO_STOPSEND = 0x0073;
    public static final int EM_AUDIO_EXITROOM = 0x0074;

    public static final int EM_AUDIO_REQUESTCHAT = 66; ///初始化请求会话
    public static final int EM_AUDIO_ACCEPTCHAT = 68;
    public static final int EM_AUDIO_CANCELREQUEST = 0x0052; //创建语音请求取消 重叠
    public static final int EM_AUDIO_REFUSECHAT = 0x0054;
    public static final int EM_AUDIO_STOPCHAT = 0x0058;

    /**
     * Capability bits from 0x04 to 0x80; the first four equal DefineChat's, so for example
     * AUDIO_SEND | VIDEO_SEND is 0x50.
     */
    public static final int ALLOW_SNAP = 0x04;
    public static final int ALLOW_RECORD = 0x08;
    public static final int AUDIO_SEND = 0x10;
    public static final int AUDIO_RECV = 0x20;
    public static final int VIDEO_SEND = 0x40;
    public static final int VIDEO_RECV = 0x80;

    /**
     * ASKOPEN_ kinds are consecutive values from 0x40 to 0x49, not bits; 0x40 equals VIDEO_SEND,
     * so a field holding both cannot tell them apart.
     */
    public static final int ASKOPEN_LONGLINK = 0x40;
    public static final int ASKOPEN_PHOPECALL = 0x41;
    public static final int ASKOPEN_VIDEOSEND = 0x42;
    public static final int ASKOPEN_AUDIOSEND = 0x43;
    public static final int ASKOPEN_PHONESEND = 0x44;
    public static final int ASKOPEN_PHONERECV = 0x45;
    public static final int ASKOPEN_LIVESEND = 0x46;
    public static final int ASKOPEN_LIVERECV = 0x47;
    public static final int ASKOPEN_LIVEUPLOAD = 0x48;
    public static final int ASKOPEN_LIVEWATCH = 0x49;

    /**
     * ArrayList is not synchronized, so callers touching these lists from more than one thread
     * must coordinate access themselves.
     */
    public static List<MediaSession> SendMediaList = new ArrayList<MediaSession>();
    public static List<RecvMediaItem> RecvMediaList = new ArrayList<RecvMediaItem>();
    public static List<LiveSession> SendLiveList = new ArrayList<LiveSession>();
    public static List<HotLink> HotLongList = new ArrayList<HotLink>();
    /**
     * Holds plain Object elements, so readers must cast, unlike the typed MediaJoinList below.
     */
    public static List<Object> MediaJoinList1 = new ArrayList<Object>();
    public static List<ContactRecord> MediaJoinList = new ArrayList<ContactRecord>();
    public static List<FileLink> FileLinkList = new ArrayList<FileLink>();
    public static List<HeadUpdateEntry> HeadUpdataList = new ArrayList<HeadUpdateEntry>();
}
