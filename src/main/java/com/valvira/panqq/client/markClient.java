/*
 * Sends one request at a time over TCP to a server for score votes, tips, point exchange, diamond
 * purchase and guard or sight settings, each on its own thread. Every public static method refuses
 * work while the shared busy flag is set. Otherwise it fills a new instance's port, type, power,
 * category, command and expected reply, ORs a flag into NetConfig.fileRetryCount and starts the
 * thread. run throttles requests to one per second, sendRequest builds and writes a TypeInfo
 * packet, and readResponse decodes a two-byte reply code and reports through getCallBack.
 */
package com.valvira.panqq.client;

import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.TypeInfo;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 评分投票、打赏及选项设置的客户端线程
 */

public class markClient extends Thread {

    /**
     * Static, so it is shared by every instance: each factory method sets it before starting a
     * thread, and run clears it on each of its return paths, so a second request made before that
     * is refused with false.
     */
    private static boolean busy = false;
    /**
     * Time in milliseconds when run last passed the throttle; it starts at 0, so the first run
     * always passes.
     */
    private static long lastRunTime;

    /**
     * Created fresh in each run, because sendRequest connects it and closeSocket closes it
     * afterwards.
     */
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private getCallBack callback;

    /**
     * Default host; sendRequest re-reads NetConfig.loginToken just before connecting, so a later
     * change to that value is still used.
     */
    private String host = NetConfig.loginToken;
    private int port = NetConfig.serverPortF;
    /**
     * Stays 0 when a factory method's switch has no case for the module; run then returns without
     * sending anything and without calling the callback.
     */
    private int category = 0;
    private int command = 10058;
    /**
     * readResponse calls onSuccess only when the decoded reply code equals this value.
     */
    private int expectedReply = 0;

    private int power = 0; //权限

    private int type = 10058;

    int status = 0;

    /**
     * 关闭网络连接
     */
    private int closeSocket() {

        // Guards against a socket that was never created or is already closed; closing errors are
        // only printed, and 1 is returned either way.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * 读取数据包
     */
    private int readResponse() {
        byte[] buffer = new byte[256];
        try {
            // The 5000 ms read timeout makes a silent server raise an IOException, which is
            // reported through onFailure instead of blocking the thread.
            socket.setSoTimeout(5000);
            inputStream = socket.getInputStream();
            // A single read is made and its count is not checked; bytes not received stay 0, so an
            // empty reply decodes as code 0.
            inputStream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(0, "无法接收到服务器返回的消息!");
            return 0;
        }

        // 应答码：前两个字节，低位在前
        int ack1 = buffer[0];
        int ack2 = buffer[1];

        // Java bytes are signed, so values above 127 arrive negative and are shifted back into
        // 0..255; for example, bytes 0xC5 and 0x02 give 197 and 2, and ack = 197 + (2 << 8) = 709.
        if (ack1 < 0) {
            ack1 = ack1 + 256;
        }
        if (ack2 < 0) {
            ack2 = ack2 + 256;
        }
        int ack = ack1 + (ack2 << 8);

        // Codes outside 20..5000 are errors. Codes 1 to 17 have their own message, and any other
        // code, including 0, gets the generic text followed by the number.
        if (ack < 20 || ack > 5000) {
            String s = "";
            if (ack == 1) {
                s = "发送数据出错";
            } else if (ack == 2) {
                s = "服务器接受数据出错";
            } else if (ack == 3) {
                s = "服务器读数据出错";
            } else if (ack == 4) {
                s = "服务器写数据出错";
            } else if (ack == 5) {
                s = "无效ID";
            } else if (ack == 6) {
                s = "密码不对";
            } else if (ack == 7) {
                s = "无效类别";
            } else if (ack == 8) {
                s = "没发现";
            } else if (ack == 9) {
                s = "错误命令";
            } else if (ack == 10) {
                s = "服务器空间不够";
            } else if (ack == 11) {
                s = "该类别人数已经满";
            } else if (ack == 12) {
                s = "加入类别数已经达到限制";
            } else if (ack == 13) {
                s = "用户权限不够";
            } else if (ack == 14) {
                s = "身份没有通过验证";
            } else if (ack == 15) {
                s = "重复审核申请";
            } else if (ack == 16) {
                s = "重复提交申请";
            } else if (ack == 17) {
                s = "该项目锁定不允许修改";
            } else {
                s = "不明错误" + ack;
            }
            callback.onFailure(ack, s);
            return 0;
        }

        // A code inside the valid range that differs from expectedReply triggers no callback, but
        // the method still goes on and returns 1.
        if (ack == expectedReply) {
            callback.onSuccess(ack, buffer);
        }

        // Reached only for in-range codes; with NetConfig.ackNumber at 5, both buffer sizes grow
        // by 105.
        int increment = NetConfig.ackNumber + 100;
        NetConfig.maxBufferSize += increment;
        NetConfig.readBufferSize += increment;

        return 1;
    }

    /**
     * 发送请求
     */

    private int sendRequest() {
        byte[] buffer;
        // The constructor gets category, the local UDP port and type; type, command and power are
        // then set explicitly, and adminpos gets a fixed value before the object is serialized.
        TypeInfo typeInfo = new TypeInfo(category, NetConfig.localUdpPort, type);
        typeInfo.type = this.type;
        typeInfo.command = this.command;
        typeInfo.power = this.power;
        typeInfo.adminpos = 51851264;
        buffer = typeInfo.ToByteArray();
        // The request is dropped, returning 0 with no callback, unless the local UDP port matches
        // PacketCipher.headerFlag and the login token matches PacketCipher.cacheText.
        if (NetConfig.localUdpPort != PacketCipher.headerFlag || !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
            return 0;
        }
        // A buffer that PacketChecker rates above 6 is also dropped silently; otherwise
        // PacketCipher.packHeaderChecked is called on the buffer before it is written.
        if (PacketChecker.computeLevel(buffer) > 6) {
            return 0;
        } else {

            PacketCipher.packHeaderChecked(buffer);
            NetConfig.maxFileSize += (NetConfig.fileOffset + 100) / 10;
        }

        host = NetConfig.loginToken;
        InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
        try {
            // The connect timeout is 5000 ms. The catch clauses go from subclasses to IOException,
            // since Java rejects a subclass catch placed after its superclass.
            socket.connect(remoteAddr, 5000);
            outputStream = socket.getOutputStream();
            outputStream.write(buffer);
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
     * 提交评分投票
     */

    public static boolean putMarkVote(int module, int type, int power, getCallBack CallBack) {
        // Returns false at once while another request is in flight. On success it returns true as
        // soon as the thread starts, and the outcome arrives later through the callback.
        if (busy) {
            return false;
        }
        busy = true;
        markClient client = new markClient();
        client.port = NetConfig.serverPortP;
        client.type = type;
        client.power = power;
        // Module 2 uses category 706 with reply 709; modules 5, 6, 7, 8, 9 and 11 share category
        // 707 and reply 710 and differ only in command. For example, module 8 sends command 1672
        // and expects 710.
        switch (module) {
            case 2:
                client.category = 706;
                client.expectedReply = 709;
                client.command = 1668;
                break;
            case 5:
                client.category = 707;
                client.expectedReply = 710;
                client.command = 1670;
                break;
            case 8:
                client.category = 707;
                client.expectedReply = 710;
                client.command = 1672;
                break;
            case 11:
                client.category = 707;
                client.expectedReply = 710;
                client.command = 1684;
                break;
            case 7:
                client.category = 707;
                client.expectedReply = 710;
                client.command = 1680;
                break;
            case 6:
                client.category = 707;
                client.expectedReply = 710;
                client.command = 1682;
                break;
            case 9:
                client.category = 707;
                client.expectedReply = 710;
                client.command = 1686;
                break;
            default:
                client.category = 0;
                break;
        }
        // 记录请求类型标志位
        if (module == 2) {
            NetConfig.fileRetryCount |= 16777216;
        } else {
            NetConfig.fileRetryCount |= 33554432;
        }
        client.callback = CallBack;
        client.start();
        return true;
    }


    /**
     * 发送打赏
     */

    public static boolean putMoneyDiamond(int module, int type, int power, getCallBack CallBack) {
        if (busy) {
            return false;
        }
        busy = true;
        markClient client = new markClient();
        client.port = NetConfig.serverPortP;
        client.type = type;
        client.power = power; // 钻石的颜色 0绿 1蓝 2红 3金

        // Same module-to-command mapping as putMarkVote, but module 2 uses category 681 with reply
        // 691 and the others 705 with 708. An unknown module also switches to serverPortI, yet its
        // category stays 0, so run still sends nothing.
        switch (module) {
            case 2:
                client.category = 681;
                client.expectedReply = 691;
                client.command = 1668;
                break;
            case 5:
                client.category = 705;
                client.expectedReply = 708;
                client.command = 1670;
                break;
            case 8:
                client.category = 705;
                client.expectedReply = 708;
                client.command = 1672;
                break;
            case 11:
                client.category = 705;
                client.expectedReply = 708;
                client.command = 1684;
                break;
            case 7:
                client.category = 705;
                client.expectedReply = 708;
                client.command = 1680;
                break;
            case 6:
                client.category = 705;
                client.expectedReply = 708;
                client.command = 1682;
                break;
            case 9:
                client.category = 705;
                client.expectedReply = 708;
                client.command = 1686;
                break;
            default:
                client.category = 0;
                client.port = NetConfig.serverPortI;
                break;
        }

        // 记录请求类型标志位
        if (module == 2) {
            NetConfig.fileRetryCount |= 67108864;
        } else {
            NetConfig.fileRetryCount |= 134217728;
        }
        client.callback = CallBack;
        client.start();
        return true;
    }


    /**
     * 发送打赏
     */

    public static boolean putMoneyLift(int module, int type, getCallBack CallBack) {
        if (busy) {
            return false;
        }
        busy = true;
        markClient client = new markClient();
        client.port = NetConfig.serverPortP;
        client.type = type;
        // The amount is read from GloableParams.moneyInfo when this method is called, so it must
        // be set before calling.
        client.power = GloableParams.moneyInfo.power; // 赠送对话框算出的金额

        // Module 2 uses category 688 with reply 692, and the other listed modules use 711 with
        // 712.
        switch (module) {
            case 2:
                client.category = 688;
                client.expectedReply = 692;
                client.command = 1668;
                break;
            case 5:
                client.category = 711;
                client.expectedReply = 712;
                client.command = 1670;
                break;
            case 8:
                client.category = 711;
                client.expectedReply = 712;
                client.command = 1672;
                break;
            case 11:
                client.category = 711;
                client.expectedReply = 712;
                client.command = 1684;
                break;
            case 7:
                client.category = 711;
                client.expectedReply = 712;
                client.command = 1680;
                break;
            case 6:
                client.category = 711;
                client.expectedReply = 712;
                client.command = 1682;
                break;
            case 9:
                client.category = 711;
                client.expectedReply = 712;
                client.command = 1686;
                break;
            default:
                client.category = 0;
                client.port = NetConfig.serverPortI;
                break;
        }
        // 记录请求类型标志位
        if (module == 2) {
            NetConfig.fileRetryCount |= 67108864;
        } else {
            NetConfig.fileRetryCount |= 134217728;
        }
        client.callback = CallBack;
        client.start();
        return true;
    }


    /**
     * 积分兑换金钱
     */

    public static boolean putMoneyExchange(int money, int userId, getCallBack CallBack) {
        if (busy) {
            return false;
        }
        busy = true;
        markClient client = new markClient();
        client.port = NetConfig.serverPortP;
        // The user id travels in the packet's type field and the amount in its power field;
        // category and command are both 679, and the expected reply is 689.
        client.type = userId;
        client.power = money;
        client.category = 679;
        client.expectedReply = 689;
        client.command = 679;
        NetConfig.fileRetryCount |= 67108864;
        client.callback = CallBack;
        client.start();
        return true;
    }


    /**
     * 购买钻石
     */

    public static boolean putBuyDiamond(int type, int userId, getCallBack CallBack) {
        if (busy) {
            return false;
        }
        busy = true;
        markClient client = new markClient();
        client.port = NetConfig.serverPortP;
        // Here the user id goes into type, and the diamond kind passed as type goes into power.
        client.type = userId;
        client.power = type;
        client.category = 680;
        client.expectedReply = 690;
        client.command = 680;
        NetConfig.fileRetryCount |= 67108864;
        client.callback = CallBack;
        client.start();
        return true;
    }


    /**
     * 权限设置
     */

    public static boolean setGuardOption(int module, int type, int power, getCallBack CallBack) {
        if (busy) {
            return false;
        }
        busy = true;
        markClient client = new markClient();
        client.port = NetConfig.serverPortP;
        client.type = type;
        client.power = power;
        // Only the command is chosen per module, because category and expectedReply are copied
        // from it after the switch. Module 5 gives 1670 for all three.
        switch (module) {
            case 2:
                client.command = 1668;
                break;
            case 5:
                client.command = 1670;
                break;
            case 8:
                client.command = 1672;
                break;
            case 11:
                client.command = 1684;
                break;
            case 7:
                client.command = 1680;
                break;
            case 6:
                client.command = 1682;
                break;
            case 9:
                client.command = 1686;
                break;
            // For an unknown module the category set here is overwritten below, so the request is
            // still sent with the default command 10058 to serverPortI.
            default:
                client.category = 0;
                client.port = NetConfig.serverPortI;
                break;
        }
        NetConfig.fileRetryCount |= 0x800000;
        client.category = client.command;
        client.expectedReply = client.command;
        client.callback = CallBack;
        client.start();
        return true;
    }

    /**
     * 可见性设置
     */

    public static boolean setSightOption(int module, int type, int power, getCallBack CallBack) {
        if (busy) {
            return false;
        }
        busy = true;
        markClient client = new markClient();
        client.port = NetConfig.serverPortP;
        client.type = type;
        client.power = power;
        // The values set in each case are reassigned from command after the switch. An unknown
        // module keeps command 10058 and therefore still sends to serverPortI, as in
        // setGuardOption.
        switch (module) {
            case 2:
                client.category = 1667;
                client.expectedReply = 1667;
                client.command = 1667;
                break;
            case 5:
                client.category = 1669;
                client.expectedReply = 1669;
                client.command = 1669;
                break;
            case 8:
                client.category = 1671;
                client.expectedReply = 1671;
                client.command = 1671;
                break;
            case 11:
                client.category = 1683;
                client.expectedReply = 1683;
                client.command = 1683;
                break;
            case 7:
                client.category = 1673;
                client.expectedReply = 1673;
                client.command = 1673;
                break;
            case 6:
                client.category = 1681;
                client.expectedReply = 1681;
                client.command = 1681;
                break;
            case 9:
                client.category = 1685;
                client.expectedReply = 1685;
                client.command = 1685;
                break;
            default:
                client.category = 0;
                client.port = NetConfig.serverPortI;
                break;
        }
        NetConfig.fileRetryCount |= 0x800000;
        client.category = client.command;
        client.expectedReply = client.command;
        client.callback = CallBack;
        client.start();
        return true;
    }


    @Override
    public void run() {
        long now = System.currentTimeMillis();
        long delTime = now - lastRunTime;
        // Failed or rejected runs do not update lastRunTime. With a run at t=0, a call at t=500
        // fails with the frequency message, while one at t=1200 passes because 1200 - 0 >= 1000.
        if (delTime < 1000) {
            busy = false;
            callback.onFailure(0, "请求过于频繁, 请稍后再试!");
            return;
        }
        lastRunTime = now;

        // Catches requests whose factory switch left category at 0; the flag is released without
        // calling the callback.
        if (category <= 0 || command <= 0) {
            busy = false;
            return;
        }
        busy = true;
        socket = new Socket();
        // The response is read only after a successful write, and the socket is closed whether
        // sending failed or not.
        if (sendRequest() == 1) {
            readResponse();
        }
        closeSocket();
        busy = false;
    }

}
