/*
 * Takes one incoming chat packet from a peer socket, decodes it by the low four bits of its first
 * byte, and for image, video, voice and file messages streams the rest of the socket into a local
 * file. The three-argument constructor supplies only the 32-byte header, so process reads up to
 * 480 more bytes into a 512-byte packet and unmasks its body; the two-argument one supplies the
 * whole packet and opens the socket input only when a download starts. Except for type 7, which
 * hands the socket to a FileLink, the stream and socket are closed after handling, and a broadcast
 * names the changed conversation.
 */
package com.valvira.panqq;

import android.content.Intent;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 接收消息包，并下载图片、视频、语音、文件
 */
public class MediaDownloader {

    private byte[] packet;
    private byte[] header;
    /**
     * 1 means the body must still be read from inputStream; 2 means packet is already complete.
     * downloadFile also uses it to decide whether to open the socket input.
     */
    private int mode = 1;
    private Socket socket = null;
    private InputStream inputStream = null;
    private DataInputStream dataIn;
    private EMMessage message;
    private String filePath;
    private msgCallBack downloadCallback;

    public MediaDownloader(Socket socket) {
        this.socket = socket;
    }

    /**
     * Mode 1: packet here is only the header, and in supplies the rest of this packet followed by
     * any file data.
     */
    public MediaDownloader(Socket socket, InputStream in, byte[] packet) {
        this.socket = socket;
        this.header = packet;
        this.inputStream = in;
        mode = 1;
    }

    /**
     * Mode 2: the full packet is given, so header and packet refer to the same array and no body
     * read happens.
     */
    public MediaDownloader(Socket socket, byte[] packet) {
        this(socket);
        this.packet = packet;
        this.header = packet;
        mode = 2;
    }

    public void process() {
        if (mode == 1) {
            // 480 is 512 minus the 32 header bytes, so header and body fill the packet exactly. A
            // single read may return fewer bytes, leaving the tail zero, and a read of -1 copies
            // nothing.
            byte[] buffer = new byte[480];
            int len1 = 0;
            try {
                // Disables Nagle's algorithm so the short 16-byte ready reply from downloadFile is
                // sent at once.
                socket.setTcpNoDelay(true);
                len1 = inputStream.read(buffer);
            } catch (IOException e) {
                return;
            }
            packet = new byte[512];
            for (int i = 0; i < 32; ++i) {
                packet[i] = header[i];
            }

            for (int i = 0; i < len1; ++i) {
                packet[32 + i] = buffer[i];
            }
            PacketCipher.xorBodyAfterHeader(packet); // 直连发来的包头是封装过的（FileSendThread）
        }
        byte mediaType = packet[0];
        // The low nibble picks the message kind and the high nibble, used for the broadcast, the
        // chat kind: 0x52 gives type 2 (image) and chat type 5. The byte is signed, so a first
        // byte of 0x92 (-110) yields -14, matches no branch and returns.
        byte type = (byte) (mediaType % 16);
        if (type == 0) {
            PlainPacket ctrlPacket = new PlainPacket(packet);
            ctrlPacket.deliver();
            ctrlPacket.updateRecent();

            ctrlPacket.updateFilePos();

        } else if (type == 1) {
            TextMessagePacket defaultMessageTask = new TextMessagePacket(packet);

            defaultMessageTask.deliver();
            defaultMessageTask.updateRecent();

            defaultMessageTask.updateFilePos();
        } else if (type == 2) {
            ImageMessagePacket fileMessage = new ImageMessagePacket(packet);
            fileMessage.deliver();
            fileMessage.updateRecent();
            fileMessage.updateFilePos();
            if ((message = fileMessage.message) == null) return;
            // 获取当前消息对应的路径，如果不为空则下载
            filePath = fileMessage.getFilePath();
            if (filePath != null && filePath != "") {
                downloadCallback = ((ImageMessageBody) message.getBody()).getDownloadCallback();
                downloadFile();
            }
        } else if (type == 5) {
            VideoMessagePacket vdecoder = new VideoMessagePacket(packet);
            vdecoder.deliver();
            vdecoder.updateRecent();
            vdecoder.updateFilePos();
            if ((message = vdecoder.message) == null) return;
            filePath = vdecoder.getFilePath();
            if (filePath != null && filePath != "") {
                downloadCallback = ((VideoMessageBody) message.getBody()).getDownloadCallback();
                downloadFile();
            }

        } else if (type == 4) {
            VoiceMessage vMsg = new VoiceMessage(packet);
            vMsg.deliver();
            vMsg.updateRecent();
            vMsg.updateFilePos();
            if ((message = vMsg.message) == null) return;
            filePath = vMsg.getLocalFilePath();
            if (filePath != null && filePath != "") {
                downloadCallback = ((VoiceMessageBody) message.getBody()).getDownloadCallback();
                downloadFile();
            }
        } else if (type == 6) {
            FileMessagePacket vMsg = new FileMessagePacket(packet);
            vMsg.deliver();
            vMsg.updateRecent();
            vMsg.updateFilePos();
            if ((message = vMsg.message) == null) return;
            // 获取当前消息对应的路径，如果不为空则下载
            filePath = vMsg.getLocalFilePath();
            if (filePath != null && filePath != "") {
                downloadCallback = ((NormalFileMessageBody) message.getBody()).getDownloadCallback();
                downloadFile();
            }
        } else if (type == 10) {
            CustomMessagePacket customMsg = new CustomMessagePacket(packet);
            customMsg.deliver();
            customMsg.updateRecent();
            customMsg.updateFilePos();
        } else if (type == 3) {
            LocationMessagePacket cardMessage = new LocationMessagePacket(packet);
            cardMessage.deliver();
            cardMessage.updateRecent();
            cardMessage.updateFilePos();


        } else if (type == 9) {
            BigExpressMessagePacket cardMsg = new BigExpressMessagePacket(packet);
            cardMsg.deliver();
            cardMsg.updateRecent();

        } else if (type == 7) {
            // Type 7 parses like a file message but downloads nothing. Its socket is stored in the
            // link keyed by sender, receiver, 2 and message time, and the close step below is
            // skipped so the link can keep using it.
            FileMessagePacket fmsg = new FileMessagePacket(packet);
            fmsg.deliver();
            fmsg.updateRecent();
            fmsg.updateFilePos();
            if ((message = fmsg.message) == null) return;
            FileLink fl = FileLink.getOrCreateFileLink(message.getSendId(), message.getRecvId(), 2, message.getMsgTime());
            fl.socket = socket;
        } else if (type == 8) {
            CallMessage fmsg = new CallMessage(packet);
            fmsg.deliver();
            fmsg.updateRecent();
        } else {
            // Unknown types, including negative ones, leave without closing anything or
            // broadcasting.
            return;
        }
        if (type != 7) {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (socket != null && socket.isClosed() == false) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the 2, 4, 5, 6 and 7 branches assign message, so other types end here unless an
        // earlier call on this object set it.
        if (message == null) return;
        //发送广播通知聊天界面刷新
        Intent iNew = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
        PacketHeader h1 = new PacketHeader(header);
        // Chat types below 5 are keyed by the sender and the rest by the receiver. A first header
        // byte of 0x12 gives type 1 and the sender id; 0x52 gives type 5 and the receiver id.
        int chat_type = ((int) header[0]) / 16;
        int userId = 0;
        if (chat_type < 5) {
            userId = h1.senderId;
        }
        else {
            userId = h1.receiverId;
        }
        iNew.putExtra("Chat_ID", userId);
        iNew.putExtra("Chat_Type", chat_type);
        BaseApplication.getInstance().sendBroadcast(iNew);
    }

    /**
     * 下载图片，文件，语音（指接收图片的消息）
     */
    protected void downloadFile() {
        // Tells the peer whether to start sending: 16 bytes whose first byte is 100 with a path
        // and 0 without, the rest zero. If this write fails the method returns and the message
        // status is left unchanged.
        try {
            OutputStream os = socket.getOutputStream();
            //通知对方，我方已准备下载
            byte[] v = new byte[16];
            v[0] = (byte) 100;
            if (filePath == null || "".equals(filePath)) {
                v[0] = 0;
            }
            os.write(v);
        } catch (IOException e) {
            return;
        }
        // 判断本地路径
        if (filePath != null && filePath != "") {
            byte[] buf = new byte[4096];
            int len = 0;
            try {
                if (mode != 1)
                    inputStream = socket.getInputStream();
                dataIn = new DataInputStream(inputStream);
                //读取图片数据
                FileOutputStream fos = new FileOutputStream(new File(filePath));
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                long start = System.currentTimeMillis();
                // Copies until the peer closes its side, so the file gets every byte that arrives,
                // with no size taken from the packet.
                while (-1 != (len = dataIn.read(buf))) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                inputStream.close();

                dataIn.close();
                bos.close();
                fos.close();
                // A finished copy sets CREATE. Voice and file messages are then raised to SUCCESS,
                // a video's path becomes its thumbnail name, and an IO error anywhere in the copy
                // sets FAIL instead.
                message.status = EMMessage.Status.CREATE;

                byte type = (byte) (packet[0] % 16);
                if (type == 2) {// 图片
                    ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                    //如果有发送原始图片
                    if (imageBody.getSendOriginalImage()) {
                        imageBody.setFilePath(filePath);
                    }
                } else if (type == 5) {// 视频
                    ((VideoMessageBody) message.getBody()).setThumbName(filePath);
                } else if (type == 4) { // 语音
                    message.status = EMMessage.Status.SUCCESS;
                    ((VoiceMessageBody) message.getBody()).setLocalUrl(filePath);
                } else if (type == 6) {
                    message.status = EMMessage.Status.SUCCESS;
                    ((NormalFileMessageBody) message.getBody()).setLocalUrl(filePath);
                }
            } catch (IOException e) {
                // 下载失败
                message.status = EMMessage.Status.FAIL;
                e.printStackTrace();
            }
        }
    }


}
