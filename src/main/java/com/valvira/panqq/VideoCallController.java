/*
 * Runs one video call with a receive thread and a send thread that coordinate through the static
 * flags: recvDone releases the receiver's wait, and sendDone stops both loops. Both sides exchange
 * 8-byte command frames whose first byte is the command, and video frames made of a 32-byte
 * PacketHeader with command 1601 followed by the payload. The sender connects its own socket,
 * waits for the peer's VIDEO_ACCEPT, then sends each buffer handed to offer; the receiver works on
 * a socket given to it, accepts, and passes each complete payload to EMVideoCallHelper. Both
 * report progress through EMTeleManager.answerReach.
 */
package com.valvira.panqq;

import com.valvira.panqq.chat.EMTeleManager;
import com.valvira.panqq.chat.EMVideoCallHelper;
import com.valvira.panqq.common.GloableParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class VideoCallController {
    /**
     * Lets the send loop stop waiting once offer has counted a frame the loop has not yet seen.
     */
    public static boolean flowControl = false;
    /**
     * Set by markFinished; RecvThread polls it every 500 ms before accepting.
     */
    public static boolean recvDone = false;
    /**
     * Ends the receive and send loops when set; RecvThread also abandons its pre-accept wait on
     * it.
     */
    public static boolean sendDone = false;
    /**
     * RecvThread accepts only frames whose header senderId equals this id; SendThread passes it to
     * initLinkSocket.
     */
    private int userId;
    public RecvThread recvThread = null;
    public SendThread sendThread = null;

    public VideoCallController() {}

    public VideoCallController(int userid) {
        this.userId = userid;
    }

     /**
      * The arguments are ignored; only recvDone is raised, letting a waiting RecvThread send
      * VIDEO_ACCEPT.
      */
     public void markFinished(int callId, int duration) {
         recvDone = true;
    }

     public void startReceiving(Socket socket) {
         this.recvThread = new RecvThread(socket);
         this.recvThread.start();
    }

     /**
      * type becomes SendThread's port selector: above 1 connects to 16707, otherwise 16705.
      */
     public void startSending(int type) {
         this.sendThread = new SendThread(type);
         SendThread sendThread2 = this.sendThread;
         sendThread2.start();
    }

     public class RecvThread extends Thread {
        Socket socket = null;

         public RecvThread(Socket socket2) {
             this.socket = socket2;
        }

         /**
          * Writes an 8-byte frame whose first byte is the command's low 8 bits and the rest zero,
          * e.g. 100 gives byte 0 = 100 and 300 would give 44.
          */
         public synchronized void sendCommand(int command) {
             byte[] out = new byte[8];
             out[0] = (byte) (command & 255);
             try {
                 OutputStream output = this.socket.getOutputStream();
                 output.write(out);
                 output.flush();
             } catch (IOException e) {
                 e.printStackTrace();
            }
        }

         @Override
         public void run() {
             super.run();
             // Announces the receiver with command 100, then holds off accepting until
             // markFinished runs or the call is ended.
             sendCommand(100);
             while (!VideoCallController.recvDone) {
                 try {
                     Thread.sleep(500);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }
                 if (VideoCallController.sendDone) {
                     return;
                 }
             }
             sendCommand(EMTeleManager.VIDEO_ACCEPT);
             InputStream input = null;
             try {
                 input = this.socket.getInputStream();
             } catch (IOException e2) {
                 e2.printStackTrace();
             }
             byte[] pheader = new byte[32];
             // One buffer holds a whole frame; its size is also the upper bound on the accepted
             // payload size.
             byte[] mBuffer2 = new byte[25165824];
             int mLen = 0;
             while (true) {
                 if (VideoCallController.sendDone) {
                     break;
                 }
                 try {
                     mLen = input.read(mBuffer2);
                 } catch (IOException e3) {
                     e3.printStackTrace();
                 }
                 if (mLen < 0) {
                     break;
                 }
                 // Reads shorter than a header are only checked for a 7- or 8-byte command frame
                 // carrying VIDEO_EXIT; everything else is dropped.
                 if (mLen < 32) {
                     if (mLen <= 8 && mLen > 6) {
                         byte mBuffer3 = mBuffer2[0];
                         if (mBuffer3 == EMTeleManager.VIDEO_EXIT) {
                             EMTeleManager.getInstance().answerReach(mBuffer3);
                         }
                     }
                     continue;
                 }
                 System.arraycopy(mBuffer2, 0, pheader, 0, 32);
                 PacketHeader ph = new PacketHeader(pheader);
                 // Only video frames from the expected sender are handled; the payload size is
                 // taken from the header's sequence field and must lie within 1000..25165824.
                 if (ph.command == 1601 && ph.senderId == VideoCallController.this.userId) {
                     int mPayloadSize = ph.sequence;
                     if (mPayloadSize >= 1000 && mPayloadSize <= 25165824) {
                         int mLen2 = mLen;
                         int receiveResult = mLen2;
                         // keep reading until the whole frame (header + payload) is buffered
                         while (mLen2 < mPayloadSize + 32) {
                             try {
                                 receiveResult = input.read(mBuffer2, mLen2, (mPayloadSize + 32) - mLen2);
                             } catch (IOException e4) {
                                 e4.printStackTrace();
                             }
                             if (receiveResult < 0) {
                                 break;
                             }
                             mLen2 += receiveResult;
                         }
                         // A frame is passed on only when enough bytes arrived; the payload is
                         // everything after the 32 header bytes.
                         if (mLen2 >= 1000 && mLen2 <= 25165824 && mLen2 >= mPayloadSize) {
                             byte[] video_buffer = new byte[(mLen2 - 32)];
                             System.arraycopy(mBuffer2, 32, video_buffer, 0, mLen2 - 32);
                             EMVideoCallHelper.getInstance().oppoDataCome(video_buffer);
                             GloableParams.n_MediaRecvCount++;
                             EMTeleManager.getInstance().answerReach(515);
                         }
                     }
                 }
             }
             // On EOF or sendDone the peer is told VIDEO_EXIT and given 500 ms before the stream
             // and socket are closed.
             sendCommand(EMTeleManager.VIDEO_EXIT);
             try {
                 Thread.sleep(500);
             } catch (InterruptedException e5) {
                 e5.printStackTrace();
             }
             try {
                 input.close();
                 this.socket.close();
             } catch (IOException e6) {
                 e6.printStackTrace();
            }
        }
    }

     /**
      * Owns its own socket and a one-slot handoff: offer stores a buffer, the run loop sends it
      * and frees the slot, so frames offered while one is pending are dropped.
      */
     public class SendThread extends Thread {
         int payloadType = 0;
         int sentCount = 0;
         /**
          * Created by init after the handshake and cleared by reset; signal does nothing while it
          * is null.
          */
         private Object lock;
         /**
          * True when the slot is free; offer clears it and the run loop sets it again after a
          * send.
          */
         private boolean ready = true;
        private ByteArrayOutputStream buffer = null;
        Socket pinSock = new Socket();
        int port = 1;
        private boolean waiting;

         public SendThread(int curport) {
             this.port = curport;
        }

         public void init() {
             this.lock = new Object();
             this.waiting = false;
        }

         /**
          * Accepts a frame only while ready, storing it with its payload type and counting it in
          * sentCount; a non-null buffer also wakes the run loop.
          */
         public void offer(ByteArrayOutputStream buff, int payloadtype, int param) {
             if (this.ready) {
                 this.ready = false;
                 this.buffer = buff;
                 this.payloadType = payloadtype;
                 this.sentCount++;
                 if (buff != null) {
                     signal();
                 }
             }
         }

         /**
          * init must have run, since this synchronizes on lock; returns at once when a buffer is
          * already pending, so an offer made during a send is not missed, otherwise blocks until
          * signal.
          */
         public void waitForSignal() {
             synchronized (this.lock) {
                 if (this.buffer != null) {
                     return;
                 }
                 this.waiting = true;
                 try {
                     this.lock.wait();
                 } catch (Exception e) {
                 }
             }
         }

         public void signal() {
             Object l = this.lock;
             if (l == null) {
                 return;
             }
             synchronized (l) {
                 this.waiting = false;
                 l.notifyAll();
             }
         }

         public void reset() {
             this.waiting = false;
             this.lock = null;
        }

        int lastSentCount = 0;

         /**
          * Same 8-byte command frame as RecvThread.sendCommand, written on the send socket.
          */
         public synchronized void sendCommand(int command) {
             byte[] out = new byte[8];
             out[0] = (byte) (command & 255);
             try {
                 OutputStream output = this.pinSock.getOutputStream();
                 output.write(out);
                 output.flush();
             } catch (IOException e) {
                 e.printStackTrace();
            }
        }

         @Override
         public void run() {
             super.run();
             int connectPort = this.port > 1 ? 16707 : 16705;
             // A result of 0 or less from initLinkSocket ends the thread before any handshake.
             if (EMTeleManager.getInstance().initLinkSocket(this.pinSock, connectPort, VideoCallController.this.userId) <= 0) {
                 return;
             }
             byte[] buff = new byte[1024];
             InputStream is = null;
             try {
                 is = this.pinSock.getInputStream();
                 while (true) {
                     int n = is.read(buff, 0, 1024);
                     if (n < 0) {
                         break;
                     }
                     // Every read of two or more bytes is reported; a VIDEO_ACCEPT or VIDEO_REFUSE
                     // in a read of at most 8 bytes ends the handshake.
                     if (n > 1) {
                         byte c = buff[0];
                         EMTeleManager.getInstance().answerReach(c);
                         if (c == EMTeleManager.VIDEO_ACCEPT && n <= 8) {
                             byte mcmd = buff[0];
                             EMTeleManager.getInstance().answerReach(mcmd);
                             break;
                         } else if (c == EMTeleManager.VIDEO_REFUSE && n <= 8) {
                             byte mcmd = buff[0];
                             EMTeleManager.getInstance().answerReach(mcmd);
                             break;
                         }
                     }
                 }
             } catch (IOException e) {
             }
             boolean blive = true;
             // Sending starts only when the last handshake read began with VIDEO_ACCEPT, so a
             // refusal, EOF or read error returns here.
             if (buff[0] != EMTeleManager.VIDEO_ACCEPT) {
                 return;
             }
             EMTeleManager.getInstance().answerReach(123);

             // init must precede the send loop, which synchronizes on lock.
             init();
             int packetHeaderSize = 32;
             PacketHeader header = new PacketHeader();
             header.senderId = GloableParams.m_szUserId;
             header.command = 1601;
             // The initial length and sequence are replaced per frame with the buffer size and
             // payload type.
             header.length = 16;
             header.sequence = 16;
             byte[] data_buffer = new byte[1024];
             try {
                OutputStream os = this.pinSock.getOutputStream();
                DataOutputStream output = new DataOutputStream(os);
                while (!VideoCallController.sendDone) {
                    // While waiting, the loop sleeps on lock; with flowControl it leaves early
                    // once sentCount has moved past lastSentCount.
                    synchronized (this.lock) {
                        while (this.waiting) {
                            if (VideoCallController.flowControl) {
                                int count = this.sentCount;
                                if (count > this.lastSentCount) {
                                    this.lastSentCount = count;
                                    // restart both counters before they grow too large
                                    if (count > 50000) {
                                        // Both get the same value, so the next offer (sentCount 2)
                                        // still reads as new.
                                        this.sentCount = 1;
                                        this.lastSentCount = 1;
                                    }
                                    break;
                                }
                            }
                            try {
                                this.lock.wait();
                            } catch (Exception e2) {
                            }
                        }
                    }
                    ByteArrayOutputStream pending = this.buffer;
                    if (pending != null) {
                        try {
                            // Each frame is the 32-byte header carrying the payload size and type,
                            // then the payload copied out in chunks of up to 1024 bytes.
                            header.length = pending.size();
                            header.sequence = this.payloadType;
                            output.write(header.toBytes(), 0, packetHeaderSize);
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(this.buffer.toByteArray());
                            while (true) {
                                int nDataPos = inputStream.read(data_buffer);
                                if (nDataPos == -1) {
                                    break;
                                }
                                output.write(data_buffer, 0, nDataPos);
                            }
                            output.flush();
                        } catch (IOException e3) {
                        }
                        try {
                            // The 100 ms pause comes before the slot is freed, so offer cannot
                            // hand in the next frame sooner than that.
                            Thread.sleep(100);
                        } catch (InterruptedException e4) {
                        }
                        this.buffer = null;
                        this.ready = blive;
                        GloableParams.n_MediaSendCount++;
                        EMTeleManager.getInstance().answerReach(515);
                     }
                     waitForSignal();
                 }
                 // reset drops the lock, after which signal does nothing.
                 reset();
                 sendCommand(EMTeleManager.VIDEO_EXIT);
                 try {
                     Thread.sleep(500);
                 } catch (InterruptedException e5) {
                     e5.printStackTrace();
                 }
                 this.pinSock.close();
            } catch (IOException e6) {
                e6.printStackTrace();
            }
        }
    }
}
