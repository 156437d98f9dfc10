/*
 * Fetches other users' avatar images from a server and uploads the local avatar, doing each
 * request on its own thread. The three public entry points check and set a shared static running
 * flag. Each then fills in a new instance with a command pair, request type and transport mode and
 * starts it, and run clears the flag when it finishes. run sends uploads through uploadHead over
 * UDP, sends only a request for UDP fetches, and for TCP fetches connects, sends the buildRequest
 * bytes, then parses the 16-byte reply in receiveResponse. That method either streams one image to
 * disk or hands the reply to receiveImageBlocks, which splits a batch into one file per id.
 * Results reach the caller only through the getCallBack given to the entry point, called on the
 * worker thread.
 */
package com.valvira.panqq.client;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.ReplyHeader;
import com.valvira.panqq.HeadImageBlockHeader;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.main.PathUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 客户端读取好友头像信息
 *
 */
public class getHeadClient extends Thread {
    /**
     * Static, so shared by every instance: while it is true, each entry point returns false and
     * starts nothing.
     */
    private static boolean running = false;
    /**
     * Overwritten from NetConfig.loginToken again right before each TCP connect or UDP send, so
     * that later value is the one used.
     */
    private String serverAddress = NetConfig.loginToken; // server ip address

    private int serverPort = NetConfig.serverPortK; // server port
    /**
     * Created fresh in run for the TCP path only, left unconnected until connectAndSend.
     */
    private Socket socket;
    private int command = 0;
    /**
     * Compared with the first field of the server reply; any other value there is treated as a
     * server error code.
     */
    private int expectedCommand = 0;
    /**
     * Checked in run only after requestType 0 is handled, so uploads go over UDP whatever this
     * holds.
     */
    private int mode = 1; // 1 TCP ; 0 UDP
    /**
     * buildRequest builds bytes only for types 1 and 2; type 0 goes to uploadHead, which builds
     * its own datagram.
     */
    private int requestType = 0; // 0 send photo;1 recv photo;2 recv photo Ex
    /**
     * run does nothing but report failure unless this is at least 10000; the batch entry point
     * sets it to 10000, which passes that check.
     */
    private int targetId = 10058;
    /**
     * Must hold at least ten entries for a batch request: buildRequest packs exactly the first
     * ten.
     */
    private int[] targetIds = null;
    private OutputStream outputStream;
    /**
     * Set in receiveResponse and read again by receiveImageBlocks, so the batch reader only works
     * after receiveResponse has run.
     */
    private InputStream inputStream;
    private getCallBack callback;

    /**
     * 单人头像获取
     */
    public static boolean GetUserHead(int Tcpbool, int destId, getCallBack callback) {
        if (running) {
            return false;
        }
        running = true;
        getHeadClient c = new getHeadClient();
        c.targetId = destId;
        c.requestType = 1;
        c.mode = Tcpbool;

        // Only 0 picks the UDP pair; any other value takes the TCP pair, and run likewise treats
        // any mode other than 0 as TCP.
        if (Tcpbool == 0) {
            c.command = 658;//发送 UDP ID
            c.expectedCommand = 659;//接收 UDP ID
        } else {
            c.command = 664;
            c.expectedCommand = 665;
        }
        c.callback = callback;
        c.start();
        return true;
    }

    /**
     * 批量头像获取
     */
    public static boolean GetUserHeadEx(int Tcpbool, int[] destId, getCallBack callback) {
        if (running) {
            return false;
        }
        running = true;
        getHeadClient c = new getHeadClient();
        c.targetIds = destId;
        c.targetId = 10000;
        c.requestType = 2;
        c.mode = Tcpbool;

        if (Tcpbool == 0) {
            c.command = 660;
            c.expectedCommand = 661;
        } else {
            c.command = 666;
            c.expectedCommand = 667;
        }
        c.callback = callback;
        c.start();
        return true;
    }

    /**
     * 返回头像后处理
     */
    public static int NearbyRecvUserHead(PacketHeader header, byte[] imgData) {
        int sendId = header.senderId;
        int imageLength = header.length;

        // header.length is clamped to the array size, e.g. a length of 5000 with a 4096-byte array
        // writes 4096 bytes.
        if (imageLength > imgData.length) {
            imageLength = imgData.length;
        }

        String filePath = PathUtil.HEAD_PATH + sendId + ".jpg";

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(new File(filePath));
            bos = new BufferedOutputStream(fos);
            bos.write(imgData, 0, imageLength);
            bos.close();
        } catch (FileNotFoundException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }

    /**
     * 上传自己头像
     */
    public static boolean PostUserHead(int Tcpbool, int destId, getCallBack callback) {
        if (running) {
            return false;
        }
        running = true;
        getHeadClient c = new getHeadClient();
        c.targetId = NetConfig.localUdpPort;
        c.requestType = 0;
        c.mode = Tcpbool;

        if (Tcpbool == 0) {
            c.command = 657;
            c.expectedCommand = 659;
        } else {
            c.command = 663;
            c.expectedCommand = 665;
        }
        c.callback = callback;
        c.start();
        return true;
    }

    /**
     * 此处是返回头像之后的处理
     */
    public static int UdpRecvUserHead(PacketHeader header, byte[] img) {
        int senderId = header.senderId;
        int imageLength = header.length;
        int destId = header.receiverId;

        // Same clamp as NearbyRecvUserHead: never writes past the end of img.
        if (imageLength > img.length) {
            imageLength = img.length;
        }
        PathUtil.curPlayId = destId;

        String filePath = PathUtil.getInstance().getHeadPath() + destId + ".jpg";

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(new File(filePath));
            bos = new BufferedOutputStream(fos);
            bos.write(img, 0, imageLength);
            bos.close();
        } catch (FileNotFoundException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }

    /**
     * Always returns 1; a failure while closing is only printed.
     */
    private int closeSocket() {
        if (socket != null) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }

    //接收tcp服务器返回的数据，判断数据是否正确
    private int receiveResponse() {
        // Reads the 16-byte reply: protocolVersion holds the reply command and commandType the
        // image length. On a mismatch with expectedCommand it reports the error and returns 0.
        // Command 667 goes to the batch reader; otherwise an image is saved only if its length is
        // in 1001..51200, e.g. 800 returns 0 with no callback.
        int read = 0;
        byte[] response = new byte[16];// 指令长度 16
        try {
            inputStream = socket.getInputStream();
            read = inputStream.read(response);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(0, "无法接收到服务器返回的消息!");
            return 0;
        }
        ReplyHeader header = new ReplyHeader(response);// 取指令头信息
        int command = header.protocolVersion;//服务器端返回的数据
        int imageLength = header.commandType;// 此处为图像长度

        if (command != expectedCommand) {// 判断服务器端返回数据是否正确
            // 如果错误，则返回服务器端反馈的错误代码
            String reason = "";
            // Codes 1 to 17 map to fixed messages; any other value, e.g. 42, becomes "不明错误42". The
            // raw code is passed to onFailure.
            switch (command) {
                case 1:
                    reason = "发送数据出错";
                    break;
                case 2:
                    reason = "服务器接受数据出错";
                    break;
                case 3:
                    reason = "服务器读数据出错";
                    break;
                case 4:
                    reason = "服务器写数据出错";
                    break;
                case 5:
                    reason = "无效ID";
                    break;
                case 6:
                    reason = "密码不对";
                    break;
                case 7:
                    reason = "无效类别";
                    break;
                case 8:
                    reason = "没发现";
                    break;
                case 9:
                    reason = "错误命令";
                    break;
                case 10:
                    reason = "服务器空间不够";
                    break;
                case 11:
                    reason = "该类别人数已经满";
                    break;
                case 12:
                    reason = "加入类别数已经达到限制";
                    break;
                case 13:
                    reason = "用户权限不够";
                    break;
                case 14:
                    reason = "身份没有通过验证";
                    break;
                case 15:
                    reason = "重复审核申请";
                    break;
                case 16:
                    reason = "重复提交申请";
                    break;
                case 17:
                    reason = "该项目锁定不允许修改";
                    break;
                default:
                    reason = "不明错误" + command;
                    break;

            }
            callback.onFailure(command, reason);
            return 0;
        }
        // Checked before the length range, so a batch reply never takes the single-image path.
        if (command == 667) { // 收头像数据（批量处理）
            return receiveImageBlocks(response);
        } else if (imageLength > 1000 && imageLength <= 51200) { // 收头像数据

            String filePath = "";
            PathUtil.curPlayId = 10019;

            // The file is named after the requested targetId, not after anything in the reply.
            filePath = PathUtil.getInstance().getHeadPath() + "/" + targetId + ".jpg";
            byte[] buff = new byte[4096];
            InputStream ins = null;
            DataInputStream dis = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;

            try {
                // A read blocking over 2000 ms throws SocketTimeoutException, which the empty
                // catch below absorbs, so the method goes on to the callback with whatever bytes
                // were written.
                socket.setSoTimeout(2000);
                ins = socket.getInputStream();
                dis = new DataInputStream(ins);

                fos = new FileOutputStream(new File(filePath));
                bos = new BufferedOutputStream(fos);

                int bytes = 0;
                long total = 0;
                long start = System.currentTimeMillis();
                while (true) {

                    bytes = dis.read(buff);
                    if (-1 == bytes) {
                        break;
                    }
                    bos.write(buff, 0, bytes);
                    total += bytes;
                    // Stops once total reaches imageLength or the stream ends. Every byte of the
                    // last read is written, so if the server sends more at once, the file can
                    // exceed imageLength.
                    if (total >= imageLength) {
                        break;
                    }
                }
                bos.flush();

                ins.close();
                dis.close();
                bos.close();
                fos.close();

            } catch (IOException e) {
            }

            // Already guaranteed by the earlier mismatch return, so onSuccess runs each time this
            // branch is reached, with the 16-byte reply as data.
            if (command == expectedCommand) { // 返回一个有文件名的头像信息
                callback.onSuccess(command, response);
            }

            return 1;
        }
        return 0;
    }

    // 发送请求
    private int connectAndSend() {
        // Returns 0 without any callback if a check fails: localUdpPort must equal
        // PacketCipher.headerFlag, loginToken must equal PacketCipher.cacheText, and computeLevel
        // of the request must be at most 6.
        byte[] request = buildRequest();
        if (NetConfig.localUdpPort != PacketCipher.headerFlag)
            return 0;
        if (!NetConfig.loginToken.equals(PacketCipher.cacheText)) {
            return 0;
        }
        if (PacketChecker.computeLevel(request) > 6)
            return 0;
        PacketCipher.packHeaderChecked(request);

        // These shared NetConfig fields change on every send that passes the checks, before
        // connecting, so they change even when the connect then fails.
        NetConfig.maxFileSize += (NetConfig.fileOffset + 100) / 10;
        NetConfig.fileRetryCount |= 8;

        this.serverAddress = NetConfig.loginToken;
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(
                    this.serverAddress, this.serverPort);
            // Waits at most 5000 ms for the connect. Returns 1 only once the whole request has
            // been written.
            socket.connect(socketAddress, 5000);
            outputStream = socket.getOutputStream();
            outputStream.write(request);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
            return 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            callback.onFailure(0, "不能连接到指定的服务器!");
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(0, "无法连接到指定的服务器!");
            return 0;
        }
        return 1;
    }

    /**
     * 处理图片数据
     */
    protected int receiveImageBlocks(byte data[]) {
        // Here commandType of the same reply is the number of blocks and payloadLength the total
        // length. The first 16 bytes are the reply header, already read, so reading resumes at
        // offset 16.
        ReplyHeader header = new ReplyHeader(data);
        int command = header.commandType;
        int imageLength = header.payloadLength;

        byte[] buff = new byte[16 + imageLength + 16];
        // fileBlockHeaderSize = 2*16 = 32
        int fileBlockHeaderSize = 16 * 2;

        for (int i = 0; i < 16; i++) {
            buff[i] = data[i];
        }
        int idx = 0, bytes = 0, recvs = 16;
        // Reads until recvs reaches payloadLength. Stops early at end of stream or after five
        // zero-byte reads in a row; an IOException returns 0 before any file is written.
        while (recvs < imageLength) {
            try {
                bytes = inputStream.read(buff, recvs, imageLength - recvs);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
            if (bytes < 0) {
                break;
            }
            if (bytes == 0) {
                idx++;
                if (idx >= 5) {
                    break;
                }
            }
            recvs += bytes;
            if (bytes > 0) {
                idx = 0;
            }
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        byte[] blockHead = new byte[16 + 16];
        int curPos = 16;
        int readable = 0;
        int receivedSize = 0;

        String filePath = "";
        while (true) {

            byte destId[] = new byte[4];

            readable = 0;
            // Each block starts with a 32-byte header; the first block begins at offset 16, right
            // after the reply header.
            System.arraycopy(buff, curPos, blockHead, 0, 32);

            HeadImageBlockHeader blockHeader = new HeadImageBlockHeader(blockHead);
            // The block header's timestamp field is used as the image byte count. A value of 100
            // or less, or of 81920 or more, ends the walk with a return of 1, as zeroed padding
            // does.
            readable = blockHeader.timestamp;
            if (readable <= 100 || readable >= 81920) {
                return 1;
            }
            // Splitting into bytes and reassembling little-endian gives back the same 32-bit
            // value. For example 10058 becomes bytes 74, 39, 0, 0, and 74 + 39 * 256 = 10058.
            destId[0] = (byte) blockHeader.receiverId;
            destId[1] = (byte) (blockHeader.receiverId >> 8);
            destId[2] = (byte) (blockHeader.receiverId >> 16);
            destId[3] = (byte) (blockHeader.receiverId >> 24);

            int exactId = (destId[0] & 0xff) + ((destId[1] & 0xff) << 8) + ((destId[2] & 0xff) << 16)
                    + ((destId[3] & 0xff) << 24);
            // Only ids 10001..10000000 get a file; other blocks are still counted and skipped
            // over.
            if ((exactId > 10000) && ((exactId < 10000001))) {
                PathUtil.curPlayId = exactId;
                filePath = PathUtil.getInstance().getHeadPath() + "/" + exactId + ".jpg";
                byte[] readBuff = new byte[readable];
                // Image bytes follow the 32-byte block header.
                System.arraycopy(buff, (curPos + fileBlockHeaderSize), readBuff, 0, readable);

                fos = null;
                try {
                    fos = new FileOutputStream(new File(filePath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the file could not be opened, fos stays null and the write is skipped by the
                // check below.
                bos = new BufferedOutputStream(fos);
                try {
                    if (fos != null) {
                        bos.write(readBuff, 0, readable);
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            receivedSize++;
            // receivedSize is checked after being incremented, so at most command + 1 blocks are
            // handled, e.g. 4 blocks when command is 3.
            if (receivedSize > command) {
                break;
            }
            int add = fileBlockHeaderSize + readable;
            // The next block starts at the next multiple of 8. From 16 with 2001 image bytes: 16 +
            // 32 + 2001 = 2049, rounded up to 2056.
            curPos = ((curPos + add + 7) / 8) * 8;
            if (curPos > imageLength) {
                break;
            }
        }
        return 1;
    }

    /**
     * 发送UDP数据包
     */
    protected int sendUdpPacket(byte data[]) {
        // Sends data as one datagram from a new socket to loginToken and NetConfig.serverPortG.
        // Returns 1 once sent and 0 on any exception; the two buffer sizes grow by ackNumber + 100
        // only after a successful send.
        try {
            DatagramSocket clientSocket = new DatagramSocket();
            this.serverAddress = NetConfig.loginToken;
            short port = NetConfig.serverPortG;
            InetAddress addr = InetAddress.getByName(serverAddress);
            DatagramPacket packet = new DatagramPacket(data, data.length, addr, port);
            packet.setData(data);
            clientSocket.send(packet);
            clientSocket.close();

            int delta = NetConfig.ackNumber + 100;
            NetConfig.maxBufferSize += delta;
            NetConfig.readBufferSize += delta;
        } catch (Exception e) {
            return 0;
        }
        return 1;
    }

    // 发头像 UDP
    protected int sendHeadUdp() {
        // Runs the same three checks as connectAndSend. Returns 1 once they pass, whether or not
        // the send succeeds, and calls no callback.
        byte[] request = buildRequest();
        if (NetConfig.localUdpPort != PacketCipher.headerFlag)
            return 0;
        if (!NetConfig.loginToken.equals(PacketCipher.cacheText))
            return 0;
        if (PacketChecker.computeLevel(request) > 6)
            return 0;
        PacketCipher.packHeaderChecked(request);

        sendUdpPacket(request);
        return 1;
    }

    // 上传头像 UDP
    protected int uploadHead() {

        // Reads the local avatar, named by NetConfig.localUdpPort, and sends it in one UDP
        // datagram; a missing file reports code 100.
        String filePath = "";
        PathUtil.curPlayId = NetConfig.localUdpPort;

        filePath = PathUtil.getInstance().getHeadPath() + "/" + NetConfig.localUdpPort + ".jpg";

        int imageSize = 0;
        FileInputStream fis = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(new File(filePath));
            // available() is taken as the file size and fixes the datagram length.
            imageSize = fis.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onFailure(100, "没找到头像");
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        // A 32-byte header area followed by the image, e.g. a 3000-byte file gives a 3032-byte
        // datagram.
        data = new byte[imageSize + 16 + 16];
        byte[] buff = new byte[4096];
        //数据偏移
        int curSize = 0;
        try {
            while (true) {
                int readSize = fis.read(buff);
                if (-1 == readSize) {
                    break;
                } else {// imageSize-curSize 剩余数据大小
                    // A chunk is copied only if it fits in the space left. If the file grew after
                    // available() was read, that chunk and all later ones are skipped, though
                    // curSize keeps counting.
                    if (readSize <= imageSize - curSize) {
                        System.arraycopy(buff, 0, data, 32 + curSize, readSize);
                    }
                    curSize += readSize;
                }
            }
        } catch (IOException e) {
            // a read error still sends what has been read so far
        }
        // Sender and receiver are both localUdpPort; length is the image size, not the datagram
        // size.
        PacketHeader header = new PacketHeader(this.command, NetConfig.localUdpPort, NetConfig.localUdpPort);
        header.length = imageSize;

        header.writeTo(data);
        //发送UDP
        try {
            DatagramSocket clientSocket = new DatagramSocket();
            this.serverAddress = NetConfig.loginToken;
            short port = NetConfig.serverPortG;
            InetAddress addr = InetAddress.getByName(serverAddress);
            DatagramPacket packet = new DatagramPacket(data, data.length, addr, port);
            packet.setData(data);
            clientSocket.send(packet);
            clientSocket.close();

            int delta = NetConfig.ackNumber + 100;
            NetConfig.maxBufferSize += delta;
            NetConfig.readBufferSize += delta;
            // Success and failure both use code 100; success passes null data.
            callback.onSuccess(100, null);
        } catch (Exception e) {
            callback.onFailure(100, "上传失败");
            return 0;
        }
        return 1;
    }

    public byte[] buildRequest() {
        // Type 1 yields the 16-byte SendHeadEx, type 2 a PacketHeader followed by ten ids, and any
        // other type null.
        int command = this.command;
        int senderId = NetConfig.localUdpPort;
        byte[] data = null;
        if (this.requestType == 1) {
            // 创建请求信息头
            SendHeadEx requestHeader = new SendHeadEx();
            requestHeader.protocolVersion = command;    //帧龄
            requestHeader.headerLength = 16;    //帧长
            requestHeader.sourceId = NetConfig.localUdpPort;
            // Replaces the value set on the line above, so sourceId, sequence and groupId all
            // carry targetId.
            requestHeader.sourceId = this.targetId;
            requestHeader.sequence = requestHeader.sourceId;
            requestHeader.groupId = requestHeader.sourceId;
            requestHeader.commandId = command;
            requestHeader.clientType = NetConfig.sessionId;
            data = requestHeader.toBytes();

        } else if (this.requestType == 2) {
            // A 32-byte header area plus ten 4-byte slots makes 72 bytes.
            data = new byte[32 + 4 * 10];
            if (this.requestType == 2) { // Recv Head Ex
                for (int i = 0; i < 10; ++i) {
                    // Each id is stored little-endian, e.g. 10058 at slot 0 puts 74, 39, 0, 0 at
                    // offsets 32 to 35.
                    data[32 + 4 * i] = (byte) (this.targetIds[i] & 0xff);
                    data[32 + 4 * i + 1] = (byte) ((this.targetIds[i] >> 8) & 0xff);
                    data[32 + 4 * i + 2] = (byte) ((this.targetIds[i] >> 16) & 0xff);
                    data[32 + 4 * i + 3] = (byte) ((this.targetIds[i] >> 24) & 0xff);
                }
            }
            PacketHeader requestHeader =
                    new PacketHeader(command, senderId, senderId);
            // 40 is ten ids of 4 bytes each.
            requestHeader.length = 40;
            requestHeader.writeTo(data);
        }

        return data;

    }

    @Override
    public void run() {
        // All three entry points set command above 0, so targetId decides this check. When it
        // fails, onFailure gets code 100.
        if (this.command > 0 && targetId >= 10000) {
            running = true;
            if (this.requestType == 0) {
                uploadHead();
            } else if (this.mode == 0) {
                sendHeadUdp();
            } else {
                // Each TCP run uses a new socket. receiveResponse runs only if the request was
                // written, and the socket is closed either way.
                socket = new Socket();
                if (1 == connectAndSend()) {
                    receiveResponse();
                }
                closeSocket();
            }
        } else {
            callback.onFailure(100, "错误的命令");
        }
        // Reached after whichever branch returns normally, letting the next entry point call start
        // a request.
        running = false;
    }
}
