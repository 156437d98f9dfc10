package com.valvira.panqq;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMMediaManager;
import com.valvira.panqq.chat.EMMeetingManager;
import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.common.GloableParams;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Audio engine of calls, live shows and rooms: records the microphone (8 kHz mono PCM) and hands each frame to the
 * sender of the current session; plays the PCM frames that arrive.
 */
public class AudioEngine {
    public static volatile boolean active;   // recorded frames are sent only while set
    public static volatile boolean stopped;  // raised by the managers when the session ends

    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME_SIZE = 640; // 40 ms of 16-bit PCM
    private static final int TARGET_TELE = 1;
    private static final int TARGET_MEDIA = 2;
    private static final int TARGET_LIVE = 3;
    private static final int TARGET_MEETING = 4;
    private static AudioEngine instance;

    public Player player = null;
    private Recorder recorder = null;
    private volatile int target = 0;
    private Socket socket;
    private int peerId;
    private int mode;
    private int chatType;
    private int groupId;

    private AudioEngine() {
    }

    public static synchronized AudioEngine getInstance() {
        if (instance == null) {
            instance = new AudioEngine();
        }
        return instance;
    }

    /** 1:1 call: with mode 10 (voice only) frames go straight to the call socket, else to EMTeleManager.SendAudio. */
    public void configure(Socket socket, int peerId, int mode) {
        this.target = TARGET_TELE;
        this.socket = socket;
        this.peerId = peerId;
        this.mode = mode;
        stopped = false;
    }

    /** Group video/voice room of EMMediaManager. */
    public void setChatInfo(int chatType, int groupId) {
        bind(TARGET_MEDIA, chatType, groupId);
    }

    /** Live show of EMLiveManager. */
    public void setSession(int liveMode, int publishId) {
        bind(TARGET_LIVE, liveMode, publishId);
    }

    /** Meeting of EMMeetingManager. */
    public void setChannel(int chatType, int groupId) {
        bind(TARGET_MEETING, chatType, groupId);
    }

    private void bind(int target, int chatType, int groupId) {
        this.target = target;
        this.chatType = chatType;
        this.groupId = groupId;
        stopped = false;
    }

    /** Starts recording; encoding is an AudioFormat PCM encoding (2 = 16 bit). */
    public synchronized void enableSend(int encoding) {
        active = true;
        if (recorder == null) {
            recorder = new Recorder(encoding);
            recorder.start();
        }
    }

    /** Starts the player; encoding is an AudioFormat PCM encoding (2 = 16 bit). */
    public synchronized void enableRecv(int encoding) {
        if (player == null) {
            player = new Player(encoding);
            player.start();
        }
    }

    public void initPlayer() {
        enableRecv(AudioFormat.ENCODING_PCM_16BIT);
    }

    public synchronized void release() {
        active = false;
        if (recorder != null) {
            recorder.running = false;
            recorder = null;
        }
        if (player != null) {
            player.running = false;
            player.interrupt();
            player = null;
        }
        target = 0;
        socket = null;
    }

    private void deliver(byte[] pcm) {
        switch (target) {
            case TARGET_TELE:
                if (mode == 10)
                    writeFrame(pcm);
                else
                    EMTeleManager.getInstance().SendAudio(pcm);
                break;
            case TARGET_MEDIA:
                EMMediaManager.getInstance().SendAudio(frame(pcm, 1));
                break;
            case TARGET_LIVE:
                if (EMLiveManager.getInstance().nLiveLink == 1)
                    EMLiveManager.getInstance().SendAudioToServer(pcm);
                else
                    EMLiveManager.getInstance().SendAudio(frame(pcm, 1));
                break;
            case TARGET_MEETING:
                EMMeetingManager.getInstance().SendAudio(frame(pcm, 2));
                break;
        }
    }

    /** Audio frame of live shows and rooms (AudioPacket: 32-byte header, then the PCM); subType 1 media, 2 meeting. */
    private byte[] frame(byte[] pcm, int subType) {
        AudioPacket packet = new AudioPacket(pcm, groupId, chatType, GloableParams.m_szUserId, pcm.length);
        packet.subType = subType;
        packet.command = chatType * 16 + subType;
        packet.userName = GloableParams.m_szUserName;
        return packet.toBytes();
    }

    /** Voice-only 1:1 call: a 1602 frame (32-byte header, length = PCM size, then the PCM) on the call socket. */
    private void writeFrame(byte[] pcm) {
        Socket s = socket;
        if (s == null)
            return;
        PacketHeader header = new PacketHeader();
        header.command = 1602;
        header.length = pcm.length;
        header.senderId = GloableParams.m_szUserId;
        header.receiverId = peerId;
        byte[] frame = new byte[32 + pcm.length];
        header.writeTo(frame);
        System.arraycopy(pcm, 0, frame, 32, pcm.length);
        try {
            OutputStream out = s.getOutputStream();
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
            GloableParams.n_MediaSendCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class Recorder extends Thread {
        volatile boolean running = true;
        private final int encoding;

        Recorder(int encoding) {
            this.encoding = encoding;
        }

        @Override
        public void run() {
            AudioRecord record = null;
            try {
                int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, encoding),
                        FRAME_SIZE * 4);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        encoding, size);
                if (record.getState() != AudioRecord.STATE_INITIALIZED)
                    return;
                record.startRecording();
                byte[] buffer = new byte[FRAME_SIZE];
                while (running && !stopped) {
                    int n = record.read(buffer, 0, FRAME_SIZE);
                    if (n > 0 && active)
                        deliver(Arrays.copyOf(buffer, n));
                }
                record.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                if (record != null)
                    record.release();
                synchronized (AudioEngine.this) {
                    if (recorder == this)
                        recorder = null;
                }
            }
        }
    }

    /** Plays queued PCM frames on the voice-call stream; frames that arrive while 2 s are queued are dropped. */
    public class Player extends Thread {
        volatile boolean running = true;
        private final int encoding;
        private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>(50);

        Player(int encoding) {
            this.encoding = encoding;
        }

        public void play(byte[] data) {
            queue.offer(data);
        }

        @Override
        public void run() {
            AudioTrack track = null;
            try {
                int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, encoding),
                        FRAME_SIZE * 4);
                track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        encoding, size, AudioTrack.MODE_STREAM);
                if (track.getState() != AudioTrack.STATE_INITIALIZED)
                    return;
                track.play();
                while (running && !stopped) {
                    byte[] data = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (data != null)
                        track.write(data, 0, data.length);
                }
                track.stop();
            } catch (InterruptedException e) {
                track.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                if (track != null)
                    track.release();
                synchronized (AudioEngine.this) {
                    if (player == this)
                        player = null;
                }
            }
        }
    }
}
