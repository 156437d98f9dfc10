/*
 * Decodes one received chat packet: byte 0 modulo 16 selects the message kind, byte 0 divided by
 * 16 is passed on as the chat type, and bytes 2 and 3 give the payload length. handlePacket builds
 * the matching packet object from the aligned header-plus-payload block, runs its deliver,
 * updateRecent, setTranType(35) and updateFilePos steps, and keeps the resulting message. For
 * image, voice, video and file kinds that carry a file name, saveFile then writes the attached
 * bytes found after that block and sets the status and body path. Finally a broadcast tells the UI
 * which chat has a new message.
 */
package com.valvira.panqq;

import android.content.Intent;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.main.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class IncomingPacket {
    /**
     * Message produced by the packet class in handlePacket; saveFile and the broadcast both read
     * it, so it must be set before either runs.
     */
    private EMMessage message;
    /**
     * Destination for the attached file, taken from the packet class; saveFile does nothing while
     * it is null.
     */
    private String localPath;
    private Socket socket = null;
    private InputStream input = null;
    private byte[] packet;
    private int reserved1 = 0;
    private int reserved2 = 0;

    public IncomingPacket(Socket socket, InputStream input, byte[] bytes) {
        this.socket = socket;
        this.packet = bytes;
        this.input = input;
    }

    /**
     * Returns 0 without a path, -1 when the size field is outside 100..102400 bytes (the status is
     * left as it was), and 1 otherwise, including when the write fails and the status becomes
     * FAIL.
     */
    protected int saveFile() {
        String filePath = this.localPath;
        if (filePath == null || filePath == "") {
            return 0;
        }
        byte[] data = this.packet;
        int data_len1 = data[2];
        // Java bytes are signed, so adding 256 restores the unsigned value, e.g. -56 becomes 200.
        if (data_len1 < 0) {
            data_len1 += 256;
        }
        int data_len2 = data[3];
        if (data_len2 < 0) {
            data_len2 += 256;
        }
        // Little-endian 16-bit payload length: bytes 2 and 3 holding 200 and 1 give 200 + 256 =
        // 456.
        int data_len = data_len1 + (data_len2 << 8);
        // Header (32) plus payload rounded to the nearest multiple of 8: 456 gives (488 + 4) / 8 *
        // 8 = 488, and the file bytes then start 64 bytes later, at 552.
        int data_pos = (((32 + data_len) + 4) / 8) * 8;
        int file_pos = data_pos + 64;
        int file_size = 0;
        // file size is stored little-endian, 8 bytes after the aligned header
        for (int i = 0; i < 4; i++) {
            // Byte i contributes at shift 8 * i, so bytes 0x10, 0x27, 0, 0 give 16 + 39 * 256 =
            // 10000.
            int k = i * 8;
            int temp = this.packet[(data_pos + i) + 8];
            if (temp < 0) {
                temp += 256;
            }
            file_size += temp << k;
        }
        if (file_size < 100 || file_size > 102400) { return -1; }
        byte[] data3 = this.packet;
        byte[] fdata = new byte[file_size];
        // Copies exactly file_size bytes, so the packet array must reach at least file_pos +
        // file_size.
        System.arraycopy(data3, file_pos, fdata, 0, file_size);
        try {
            FileOutputStream out = new FileOutputStream(new File(this.localPath));
            BufferedOutputStream bout = new BufferedOutputStream(out);
            bout.write(fdata, 0, file_size);
            bout.flush();
            bout.close();
            out.close();
            this.message.status = EMMessage.Status.SUCCESS;
        } catch (IOException e) {
            this.message.status = EMMessage.Status.FAIL;
            e.printStackTrace();
        }
        // The kind is recomputed from byte 0 so each cast matches the class handlePacket chose: 2
        // image, 4 voice, 6 file; video (5) needs no body update.
        byte type = (byte) (this.packet[0] % 16);
        if (type == 2) {
            ImageMessageBody body = (ImageMessageBody) this.message.getBody();
            // The image body's path is replaced only when the sender marked the original image as
            // sent.
            if (body.getSendOriginalImage()) {
                body.setFilePath(this.localPath);
            }
        } else if (type != 5) {
            if (type == 4) {
                // For voice and file messages the status ends as SUCCESS whatever the write above
                // did.
                this.message.status = EMMessage.Status.SUCCESS;
                VoiceMessageBody body2 = (VoiceMessageBody) this.message.getBody();
                body2.setLocalUrl(this.localPath);
            } else if (type == 6) {
                this.message.status = EMMessage.Status.SUCCESS;
                NormalFileMessageBody body3 = (NormalFileMessageBody) this.message.getBody();
                body3.setLocalUrl(this.localPath);
            }
        }
        return 1;
    }

    /**
     * Dispatches on byte 0 modulo 16: 0 PlainPacket, 1 TextMessagePacket, 2 ImageMessagePacket, 3
     * LocationMessagePacket, 4 VoiceMessage, 5 VideoMessagePacket, 6 and 7 FileMessagePacket, 8
     * CallMessage, 9 BigExpressMessagePacket, 10 CustomMessagePacket; any other value returns
     * before a packet object is built.
     */
    public void handlePacket() {
        MessagePacket basepacket = null;
        boolean needWriteFile = false;
        byte[] data = this.packet;
        int data_len1 = data[2];
        if (data_len1 < 0) {
            data_len1 += 256;
        }
        int data_len2 = data[3];
        if (data_len2 < 0) {
            data_len2 += 256;
        }
        int payload_size = data_len1 + (data_len2 << 8);
        int data_pos = (((payload_size + 32) + 4) / 8) * 8;
        // Only the aligned header-plus-payload block goes to the packet classes; attached file
        // bytes beyond it are left for saveFile.
        byte[] realData = new byte[data_pos];
        System.arraycopy(data, 0, realData, 0, data_pos);
        byte type = (byte) (this.packet[0] % 16);
        // Type 0 never assigns this.message, so on a fresh instance the null check below ends the
        // method with no status change and no broadcast.
        if (type == 0) {
            PlainPacket packet = new PlainPacket(realData);
            packet.deliver();
            packet.updateRecent();
            packet.setTranType(35);
            packet.updateFilePos();
        } else if (type != 1) {
            if (type != 2) {
                if (type != 5) {
                    if (type == 4) {
                        VoiceMessage packet2 = new VoiceMessage(realData);
                        packet2.deliver();
                        packet2.updateRecent();
                        packet2.setTranType(35);
                        packet2.updateFilePos();
                        this.message = packet2.message;
                        this.localPath = packet2.getLocalFilePath();
                        String fileName = packet2.getFileName();
                        String path = packet2.getLocalFilePath();
                        // Voice files are written only when byte 0 divided by 16 equals 2 and a
                        // file name exists; otherwise the message is treated as complete.
                        if (this.packet[0] / 16 != 2 || fileName == null || path == "") {
                            needWriteFile = false;
                        } else {
                            // INPROGRESS stays until saveFile records the outcome of the write.
                            this.message.status = EMMessage.Status.INPROGRESS;
                            needWriteFile = true;
                        }
                        basepacket = packet2;
                    } else if (type != 6) {
                        if (type == 7) {
                            FileMessagePacket packet3 = new FileMessagePacket(realData);
                            packet3.deliver();
                            packet3.updateRecent();
                            packet3.setTranType(35);
                            packet3.updateFilePos();
                            basepacket = packet3;
                        } else if (type == 3) {
                            LocationMessagePacket packet4 = new LocationMessagePacket(realData);
                            packet4.deliver();
                            packet4.updateRecent();
                            packet4.setTranType(35);
                            packet4.updateFilePos();
                            basepacket = packet4;
                        } else if (type == 9) {
                            BigExpressMessagePacket packet5 = new BigExpressMessagePacket(realData);
                            packet5.deliver();
                            packet5.updateRecent();
                            packet5.setTranType(35);
                            basepacket = packet5;
                        } else if (type == 8) {
                            CallMessage packet6 = new CallMessage(realData);
                            packet6.deliver();
                            packet6.updateRecent();
                            packet6.setTranType(35);
                            if (packet6.message != null)
                                packet6.updateFilePos();
                            basepacket = packet6;
                        } else if (type == 10) {
                            CustomMessagePacket packet11 = new CustomMessagePacket(realData);
                            packet11.deliver();
                            packet11.updateRecent();
                            packet11.setTranType(35);
                            packet11.updateFilePos();
                            basepacket = packet11;
                        } else {
                            return;
                        }
                        // Types 7, 3, 9, 8 and 10 carry no file, so needWriteFile stays false and
                        // the message goes straight to SUCCESS.
                        this.message = basepacket.message;
                    } else {
                        // Type 6 uses the same FileMessagePacket class as type 7 but also writes
                        // its attached file when a name is present.
                        FileMessagePacket packet7 = new FileMessagePacket(realData);
                        packet7.deliver();
                        packet7.updateRecent();
                        packet7.setTranType(35);
                        packet7.updateFilePos();
                        this.message = packet7.message;
                        this.localPath = packet7.getLocalFilePath();
                        String fileName2 = packet7.getFileName();
                        String path2 = packet7.getLocalFilePath();
                        if (fileName2 == null || path2 == "") {
                            needWriteFile = false;
                        } else {
                            this.message.status = EMMessage.Status.INPROGRESS;
                            needWriteFile = true;
                        }
                    }
                } else {
                    VideoMessagePacket packet8 = new VideoMessagePacket(realData);
                    packet8.deliver();
                    packet8.updateRecent();
                    packet8.setTranType(35);
                    packet8.updateFilePos();
                    this.message = packet8.message;
                    this.localPath = packet8.getFilePath();
                    String fileName3 = packet8.getFileName();
                    String path3 = packet8.getFilePath();
                    if (fileName3 == null || path3 == "") {
                        needWriteFile = false;
                    } else {
                        this.message.status = EMMessage.Status.INPROGRESS;
                        needWriteFile = true;
                    }
                }
            } else {
                ImageMessagePacket packet9 = new ImageMessagePacket(realData);
                packet9.deliver();
                packet9.updateRecent();
                packet9.setTranType(35);
                packet9.updateFilePos();
                this.message = packet9.message;
                this.localPath = packet9.getFilePath();
                String fileName4 = packet9.getFileName();
                String path4 = packet9.getFilePath();
                if (fileName4 == null || path4 == "") {
                    needWriteFile = false;
                } else {
                    this.message.status = EMMessage.Status.INPROGRESS;
                    needWriteFile = true;
                }
            }
        } else {
            TextMessagePacket packet10 = new TextMessagePacket(realData);
            packet10.deliver();
            packet10.updateRecent();
            packet10.setTranType(35);
            packet10.updateFilePos();
            this.message = packet10.message;
        }
        // Stops when the packet class produced no message, so no broadcast goes out.
        if (this.message == null) {
            return;
        }
        if (needWriteFile) {
            saveFile();
        } else {
            this.message.status = EMMessage.Status.SUCCESS;
        }
        reportMessage2UI(this.packet[0] / 16, this.message.getSendId(), this.message.getRecvId());
    }

    /**
     * Sends the app's new-message broadcast; chat types 5 and above use the receiver id as Chat_ID
     * and lower ones the sender id, e.g. type 2 from sender 17 to receiver 9 reports Chat_ID 17.
     */
    private void reportMessage2UI(int iMainType, int sendId, int recvId) {
        Intent msgIntent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
        if (iMainType >= 5) {
            msgIntent.putExtra("Chat_ID", recvId);
        } else {
            msgIntent.putExtra("Chat_ID", sendId);
        }
        msgIntent.putExtra("Chat_Type", iMainType);
        BaseApplication.getInstance().sendBroadcast(msgIntent);
    }
}
