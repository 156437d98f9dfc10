/*
 * Packages a locally stored JPEG into an outgoing packet, and writes received image bytes to a
 * per-user JPEG file. build reads "1000.jpg" from the head path and puts a 32-byte header written
 * by PacketHeader in front of it, while writeHeader lays out a header by hand; both finish with
 * PacketCipher.packHeaderKeys. build and saveChunk each set the shared static PathUtil.curPlayId
 * before calling getHeadPath, so the directory used follows the last assignment.
 */
package com.valvira.panqq;

import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.NearPeople;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadImagePacket {
    public int length;
    public int command;
    public int sendId;
    public int recvId;
    /**
     * The first two constructors move this from 0 to 1 once their fields are set; nothing here
     * reads it.
     */
    private int ready;

    public HeadImagePacket(int sendId, int recvId) {
        this.length = 16;
        this.ready = 0;
        this.command = 4150;
        this.recvId = recvId;
        this.sendId = sendId;
        this.ready = 1;
    }

    /**
     * Builds from a received packet: the sender id comes from the header, and the payload goes to
     * disk at once through saveChunk, whose result is discarded.
     */
    public HeadImagePacket(PacketHeader header, byte[] data) {
        this.length = 16;
        this.ready = 0;
        this.sendId = header.senderId;
        this.saveChunk(header, data);
        this.ready = 1;
    }

    public HeadImagePacket(NearPeople peer, int fileId) {
        this.length = 16;
        this.ready = 0;
        this.command = 4147;
        this.command = 4148;
        this.command = fileId;
        this.recvId = peer.getRecvId();
        this.sendId = peer.getSendId();
    }

    /**
     * Writes 24 little-endian bytes: command at 0–1, length at 2–3, recvId at 4–7, sendId at 8–11,
     * the low 16 bits of recvId and of sendId at 12–15, recvId again at 16–19 and the fixed bytes
     * 0,0,1,0 at 20–23, so packet must hold at least 24 bytes.
     */
    public void writeHeader(byte[] packet) {
        int recvId_ = this.recvId;
        int sendId_ = this.sendId;
        int size = this.length;
        packet[0] = (byte) (this.command & 255);
        packet[1] = (byte) (this.command >> 8 & 255);
        packet[2] = (byte) (size & 255);
        packet[3] = (byte) (size >> 8 & 255);
        packet[4] = (byte) (recvId_ & 255);
        packet[5] = (byte) (recvId_ >> 8 & 255);
        packet[6] = (byte) (recvId_ >> 16 & 255);
        packet[7] = (byte) (recvId_ >> 24 & 255);
        packet[8] = (byte) (sendId_ & 255);
        packet[9] = (byte) (sendId_ >> 8 & 255);
        packet[10] = (byte) (sendId_ >> 16 & 255);
        packet[11] = (byte) (sendId_ >> 24 & 255);
        packet[12] = (byte) (recvId_ & 255);
        packet[13] = (byte) (recvId_ >> 8 & 255);
        packet[14] = (byte) (sendId_ & 255);
        packet[15] = (byte) (sendId_ >> 8 & 255);
        packet[16] = (byte) (recvId_ & 255);
        packet[17] = (byte) (recvId_ >> 8 & 255);
        packet[18] = (byte) (recvId_ >> 16 & 255);
        packet[19] = (byte) (recvId_ >> 24 & 255);
        packet[20] = 0;
        packet[21] = 0;
        packet[22] = 1;
        packet[23] = 0;
        PacketCipher.packHeaderKeys(packet);
    }

    public byte[] build() {
        PathUtil.curPlayId = this.recvId;
        String fileName = PathUtil.getInstance().getHeadPath() + "/1000.jpg";
        File file = new File(fileName);
        if (!file.exists()) {
            // With no image on disk, the reply is a 64-byte packet holding only the header.
            byte[] filePacket = new byte[64];
            this.writeHeader(filePacket);
            return filePacket;
        } else {
            int offset = 0;

            FileInputStream fis;
            int len;
            try {
                fis = new FileInputStream(file);
                len = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // The payload starts after a 32-byte header; a 5000-byte file gives a 5032-byte array,
            // filled by a 4096-byte read at offset 32 and a 904-byte read at offset 4128.
            byte[] dataArr = new byte[len + 32];
            byte[] buffer = new byte[4096];

            try {
                int read;
                while (-1 != (read = fis.read(buffer))) {
                    // chunks that would overflow the reported size are skipped
                    if (read <= len - offset) {
                        System.arraycopy(buffer, 0, dataArr, offset + 32, read);
                    }

                    offset += read;
                }
            } catch (IOException e) {
                // a read error ends the copy; what was read so far is sent
            }

            // The header length is the count reported by available() and excludes the 32 header
            // bytes.
            this.length = len;
            PacketHeader mh = new PacketHeader(this.command, this.sendId, this.recvId);
            mh.length = this.length;
            mh.writeTo(dataArr);
            PacketCipher.packHeaderKeys(dataArr);
            return dataArr;
        }
    }

    public int saveChunk(PacketHeader mh, byte[] all_data) {
        int command = mh.command;
        int content_size = mh.length;
        int userid = mh.senderId;
        // Payloads shorter than 512 bytes are rejected with 0, and nothing is written.
        if (all_data.length < 512) {
            return 0;
        } else {
            // Clamps the declared length so the write never reads past the array.
            if (content_size > all_data.length) {
                content_size = all_data.length;
            }

            PathUtil.curPlayId = userid;
            String fileName = PathUtil.getInstance().getHeadPath() + "/" + userid + ".jpg";
            FileOutputStream fStream = null;

            try {
                fStream = new FileOutputStream(new File(fileName));
            } catch (FileNotFoundException e) {
                return 0;
            }

            BufferedOutputStream fbs = new BufferedOutputStream(fStream);

            try {
                fbs.write(all_data, 0, content_size);
                fbs.close();
            } catch (IOException e) {
                return 0;
            }

            // 1 means the clamped payload was written and the stream closed; each failure path
            // returns 0.
            return 1;
        }
    }
}
