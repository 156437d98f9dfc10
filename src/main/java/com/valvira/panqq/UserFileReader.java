package com.valvira.panqq;

import com.valvira.panqq.list.bean.UserAdminNode;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class UserFileReader {

    // XOR key applied to bytes 8..95 of each stored user record
    static short[] xorKey = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static List<UserAdminNode> readUserList(String filename, int userid) {
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
            byte[] header = new byte[12];
            byte[] tmpByte = new byte[4];
            byte[] userByte = new byte[24];
            List<UserAdminNode> retUsers = new ArrayList();

            int num;
            int i;
            ByteDecoder byteDecoder = new ByteDecoder();
            raf.seek(40L);
            raf.skipBytes(96);
            raf.read(header, 0, 12);

            for (num = 0; num < 4; ++num) {
                tmpByte[num] = header[num];
            }

            int firstOffset = byteDecoder.readInt(tmpByte);

            for (num = 0; num < 4; ++num) {
                tmpByte[num] = header[num + 4];
            }

            byteDecoder.readInt(tmpByte);

            for (num = 0; num < 2; ++num) {
                tmpByte[num] = header[num + 8];
            }

            byteDecoder.readShort(tmpByte);

            for (num = 0; num < 2; ++num) {
                tmpByte[num] = header[num + 10];
            }

            byteDecoder.readShort(tmpByte);
            byte[] friendinfo = new byte[128];
            long next = (long) firstOffset;
            int nodenum = 0;

            // records form a linked list: each starts with the offset of the next one
            while (next > 0L && nodenum < 130) {
                raf.seek(next);
                raf.read(tmpByte, 0, 4);
                next = (long) byteDecoder.readInt(tmpByte);
                raf.skipBytes(12);
                raf.read(friendinfo, 0, 96);

                for (i = 0; i < 4; ++i) {
                    tmpByte[i] = friendinfo[i];
                }

                int fuin = byteDecoder.readInt(tmpByte);

                for (i = 0; i < 4; ++i) {
                    tmpByte[i] = friendinfo[i + 4];
                }

                int flen = byteDecoder.readInt(tmpByte);
                if (flen == userid) {
                    for(int jj=8;jj<96;jj++) {
                        int k = jj % 16;
                        friendinfo[jj] ^= xorKey[k];
                    }

                    for (i = 0; i < 24; ++i) {
                        userByte[i] = friendinfo[i + 8];
                    }

                    String username = byteDecoder.readString(userByte, 24);

                    for (i = 0; i < 2; ++i) {
                        tmpByte[i] = friendinfo[i + 32];
                    }

                    int imageid = byteDecoder.readShort(tmpByte);

                    for (i = 0; i < 4; ++i) {
                        tmpByte[i] = friendinfo[i + 36];
                    }

                    int userhead = byteDecoder.readInt(tmpByte);

                    for (i = 0; i < 2; ++i) {
                        tmpByte[i] = friendinfo[i + 40];
                    }

                    byteDecoder.readShort(tmpByte);

                    for (i = 0; i < 2; ++i) {
                        tmpByte[i] = friendinfo[i + 42];
                    }

                    int power = byteDecoder.readShort(tmpByte);
                    UserAdminNode ui = new UserAdminNode();
                    ui.userId = fuin;
                    ui.username = username;
                    ui.imageid = imageid;
                    ui.userhead = userhead;
                    ui.power = power;
                    retUsers.add(ui);
                    ++nodenum;
                }
            }

            raf.close();
            return retUsers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<UserAdminNode> readUserListAlt(String filename, int userid) {
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
            byte[] header = new byte[12];
            byte[] tmpByte = new byte[4];
            byte[] userByte = new byte[24];
            List<UserAdminNode> retUsers = new ArrayList();

            int num;
            int i;
            ByteDecoder byteDecoder = new ByteDecoder();
            raf.seek(40L);
            raf.skipBytes(120);
            raf.read(header, 0, 12);

            for (num = 0; num < 4; ++num) {
                tmpByte[num] = header[num];
            }

            int firstOffset = byteDecoder.readInt(tmpByte);

            for (num = 0; num < 4; ++num) {
                tmpByte[num] = header[num + 4];
            }

            byteDecoder.readInt(tmpByte);

            for (num = 0; num < 2; ++num) {
                tmpByte[num] = header[num + 8];
            }

            byteDecoder.readShort(tmpByte);

            for (num = 0; num < 2; ++num) {
                tmpByte[num] = header[num + 10];
            }

            byteDecoder.readShort(tmpByte);
            byte[] friendinfo = new byte[128];
            long next = (long) firstOffset;
            int nodenum = 0;

            // records form a linked list: each starts with the offset of the next one
            while (next > 0L && nodenum < 130) {
                raf.seek(next);
                raf.read(tmpByte, 0, 4);
                next = (long) byteDecoder.readInt(tmpByte);
                raf.skipBytes(12);
                raf.read(friendinfo, 0, 96);

                for (i = 0; i < 4; ++i) {
                    tmpByte[i] = friendinfo[i];
                }

                int fuin = byteDecoder.readInt(tmpByte);

                for (i = 0; i < 4; ++i) {
                    tmpByte[i] = friendinfo[i + 4];
                }

                int flen = byteDecoder.readInt(tmpByte);
                if (flen == userid) {
                    for(int jj=8;jj<96;jj++) {
                        int k = jj % 16;
                        friendinfo[jj] ^= xorKey[k];
                    }

                    for (i = 0; i < 24; ++i) {
                        userByte[i] = friendinfo[i + 8];
                    }

                    String username = byteDecoder.readString(userByte, 24);

                    for (i = 0; i < 2; ++i) {
                        tmpByte[i] = friendinfo[i + 32];
                    }

                    int imageid = byteDecoder.readShort(tmpByte);

                    for (i = 0; i < 4; ++i) {
                        tmpByte[i] = friendinfo[i + 36];
                    }

                    int userhead = byteDecoder.readInt(tmpByte);

                    for (i = 0; i < 2; ++i) {
                        tmpByte[i] = friendinfo[i + 40];
                    }

                    byteDecoder.readShort(tmpByte);

                    for (i = 0; i < 2; ++i) {
                        tmpByte[i] = friendinfo[i + 42];
                    }

                    int power = byteDecoder.readShort(tmpByte);
                    UserAdminNode ui = new UserAdminNode();
                    ui.userId = fuin;
                    ui.username = username;
                    ui.imageid = imageid;
                    ui.userhead = userhead;
                    ui.power = power;
                    retUsers.add(ui);
                    ++nodenum;
                }
            }

            raf.close();
            return retUsers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
