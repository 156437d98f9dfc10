package com.valvira.panqq.client;

import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.PacketChecker;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AskClient extends Thread {
	private static boolean busy = false;
	private static long lastRunTime = 0;

	private AskInfo askInfo = null;
	private String host = NetConfig.loginToken;
	private int port = NetConfig.serverPortF;

	private askCallBack callback = null;
	
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private int defaultPort = 1840;
	private int askType = 7;
	private int replyType = 7;
	private int maxRetries = 5;
	
	private int sendRequest() {
		int ret = 0;
        
		byte[] rqt = askInfo.ToByteArray();
		int txClass = askInfo.msg;
		
		if (NetConfig.localUdpPort != PacketCipher.headerFlag
				|| !NetConfig.loginToken.equals(PacketCipher.cacheText)) {
	        return ret;
		}
		
        if (PacketChecker.computeLevel(rqt) > 6) {
        	return ret;
        }
        
        PacketCipher.packHeaderChecked(rqt);
        NetConfig.maxFileSize += (100 + NetConfig.fileOffset) / 10;
        
        host = NetConfig.loginToken;

        try {
            socket.connect(new InetSocketAddress(host, port), 5000);
            //通过套接字的输出流向服务器发送信息
            outputStream = socket.getOutputStream();
            outputStream.write(rqt);
            ret = 1;
        } catch(SocketTimeoutException e) {
            e.printStackTrace();
            callback.onFailure(0, "连接超时!请确认该IP是否已经启动服务端!");
        } catch(UnknownHostException e) {
            e.printStackTrace();
            callback.onFailure(0, "不能连接到指定的服务器!");
        } catch(IOException e) {
            e.printStackTrace();
            callback.onFailure(0, "无法连接到指定的服务器!");
        }
        
        return ret;
	}

	static public String GetCreateReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 1288 :
				s = "用户请求创建群";
				break;
			case 1381 :
				s = "同意对方创建群";
				break;
			case 1382 :
				s = "服务器响应同意创建群";
				break;
			case 1383 :
				s = "拒绝对方创建群";
				break;
			case 1384 :
				s = "服务器响应拒绝创建群";
				break;
			case 1413 :
				s = "目标群不存在！";
				break;
			case 1424 :
				s = "某人请求创建群";
				break;
			case 1426 :
				s = "成功创建群!";
				break;
			case 1427 :
				s = "系统不开放创建群!";
				break;
			case 1428 :
				s = "重复创建群!";
				break;
			case 1429 :
				s = "你是黑名单!";
				break;
			case 1430 :
				s = "需要先申请后批准";
				break;
			case 1431 :
				s = "您的请求已经提交，请等待!";
				break;
			case 1432 :
				s = "负责审核的群主在线!";
				break;
			case 1433 :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case 2568 :
				s = "用户请求创建会议室";
				break;
			case 2642 :
				s = "成功创建会议室!";
				break;
			case 2643 :
				s = "系统不开放创建会议室!";
				break;
			case 2644 :
				s = "重复创建会议室!";
				break;
			case 2645 :
				s = "你是黑名单!";
				break;
			case 2646 :
				s = "需要先申请后批准";
				break;
			case 2647 :
				s = "您的请求已经提交，请等待!";
				break;
			case 2648 :
				s = "负责审核的群主在线!";
				break;
			case 2649 :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case 2656 :
				s = "某人请求创建会议室";
				break;
			case 2657 :
				s = "同意对方创建会议室";
				break;
			case 2658 :
				s = "服务器响应同意创建会议室";
				break;
			case 2659 :
				s = "拒绝对方创建会议室";
				break;
			case 2660 :
				s = "服务器响应拒绝创建会议室";
				break;
			case 2661 :
				s = "目标会议室不存在！";
				break;
			case 3080 :
				s = "用户请求创建班";
				break;
			case 3122 :
				s = "成功创建班!";
				break;
			case 3123 :
				s = "系统不开放创建班!";
				break;
			case 3124 :
				s = "重复创建班!";
				break;
			case 3125 :
				s = "你是黑名单!";
				break;
			case 3126 :
				s = "需要先申请后批准";
				break;
			case 3127 :
				s = "您的请求已经提交，请等待!";
				break;
			case 3128 :
				s = "负责审核的班长在线!";
				break;
			case 3129 :
				s = "您的请求已经提交。\n负责审核的班长不在线。";
				break;
			case 3136 :
				s = "某人请求创建班";
				break;
			case 3137 :
				s = "同意对方创建班";
				break;
			case 3138 :
				s = "服务器响应同意创建班";
				break;
			case 3139 :
				s = "拒绝对方创建班";
				break;
			case 3140 :
				s = "服务器响应拒绝创建班";
				break;
			case 3141 :
				s = "目标班不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetCityApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 3593 :
				s = "用户申请干事";
				break;
			case 3648 :
				s = "某人申请干事";
				break;
			case 3649 :
				s = "同意对方申请干事";
				break;
			case 3650 :
				s = "服务器响应同意申请干事";
				break;
			case 3651 :
				s = "拒绝对方申请干事";
				break;
			case 3652 :
				s = "服务器响应拒绝申请干事";
				break;
			case 3698 :
				s = "成功申请干事!";
				break;
			case 3699 :
				s = "该群不开放申请干事!";
				break;
			case 3700 :
				s = "重复申请干事!";
				break;
			case 3701 :
				s = "你是黑名单!";
				break;
			case 3702 :
				s = "需要先申请后批准";
				break;
			case 3703 :
				s = "您的请求已经提交，请等待!";
				break;
			case 3704 :
				s = "负责审核的群主在线!";
				break;
			case 3705 :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case 3706 :
				s = "目标部门不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetCityJoinReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 3591 :
				s = "用户请求加入地域";
				break;
			case 3632 :
				s = "某人请求加入地域";
				break;
			case 3633 :
				s = "同意对方加入地域";
				break;
			case 3634 :
				s = "服务器响应同意加入地域";
				break;
			case 3635 :
				s = "拒绝对方加入地域";
				break;
			case 3636 :
				s = "服务器响应拒绝加入地域";
				break;
			case 3666 :
				s = "成功加入地域!";
				break;
			case 3667 :
				s = "该地域不开放主动加入!";
				break;
			case 3668 :
				s = "重复加入地域!";
				break;
			case 3669 :
				s = "目标地域不存在！";
				break;
			case 3670 :
				s = "需要先申请后批准";
				break;
			case 3671 :
				s = "您的请求已经提交，请等待!";
				break;
			case 3672 :
				s = "负责审核的主管在线!";
				break;
			case 3673 :
				s = "您的请求已经提交。\n负责审核的主管不在线。";
				break;
			case 3674 :
				s = "你是黑名单!";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetDepartApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 2313 :
				s = "用户申请干事";
				break;
			case 2450 :
				s = "成功申请干事!";
				break;
			case 2451 :
				s = "该群不开放申请干事!";
				break;
			case 2452 :
				s = "重复申请干事!";
				break;
			case 2453 :
				s = "你是黑名单!";
				break;
			case 2454 :
				s = "需要先申请后批准";
				break;
			case 2455 :
				s = "您的请求已经提交，请等待!";
				break;
			case 2456 :
				s = "负责审核的群主在线!";
				break;
			case 2457 :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case 2464 :
				s = "某人申请干事";
				break;
			case 2465 :
				s = "同意对方申请干事";
				break;
			case 2466 :
				s = "服务器响应同意申请干事";
				break;
			case 2467 :
				s = "拒绝对方申请干事";
				break;
			case 2468 :
				s = "服务器响应拒绝申请干事";
				break;
			case 2469 :
				s = "目标部门不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetGroupCreateReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 3848 :
				s = "用户请求创建俱乐部";
				break;
			case 3877 :
				s = "某人请求创建俱乐部";
				break;
			case 3878 :
				s = "同意对方创建俱乐部";
				break;
			case 3879 :
				s = "服务器响应同意创建俱乐部";
				break;
			case 3880 :
				s = "拒绝对方创建俱乐部";
				break;
			case 3881 :
				s = "服务器响应拒绝创建俱乐部";
				break;
			case 3906 :
				s = "成功创建俱乐部!";
				break;
			case 3907 :
				s = "系统不开放创建俱乐部!";
				break;
			case 3908 :
				s = "重复创建俱乐部!";
				break;
			case 3909 :
				s = "你是黑名单!";
				break;
			case 3910 :
				s = "需要先申请后批准";
				break;
			case 3911 :
				s = "您的请求已经提交，请等待!";
				break;
			case 3912 :
				s = "负责审核的班主在线!";
				break;
			case 3913 :
				s = "您的请求已经提交。\n负责审核的班主不在线。";
				break;
			case 3914 :
				s = "目标俱乐部不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetGroupApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 3849 :
				s = "用户申请部委";
				break;
			case 3888 :
				s = "某人申请部委";
				break;
			case 3889 :
				s = "同意对方申请部委";
				break;
			case 3890 :
				s = "服务器响应同意申请部委";
				break;
			case 3891 :
				s = "拒绝对方申请部委";
				break;
			case 3892 :
				s = "服务器响应拒绝申请部委";
				break;
			case 3938 :
				s = "成功申请部委!";
				break;
			case 3939 :
				s = "该群不开放申请部委!";
				break;
			case 3940 :
				s = "重复申请部委!";
				break;
			case 3941 :
				s = "你是黑名单!";
				break;
			case 3942 :
				s = "需要先申请后批准";
				break;
			case 3943 :
				s = "您的请求已经提交，请等待!";
				break;
			case 3944 :
				s = "负责审核的群主在线!";
				break;
			case 3945 :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case 3946 :
				s = "目标群不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetGroupJoinReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 3847 :
				s = "用户请求加入俱乐部";
				break;
			case 3872 :
				s = "某人请求加入俱乐部";
				break;
			case 3873 :
				s = "同意对方加入俱乐部";
				break;
			case 3874 :
				s = "服务器响应同意加入俱乐部";
				break;
			case 3875 :
				s = "拒绝对方加入俱乐部";
				break;
			case 3876 :
				s = "服务器响应拒绝加入俱乐部";
				break;
			case 3922 :
				s = "成功加入俱乐部!";
				break;
			case 3923 :
				s = "该俱乐部不开放主动加入!";
				break;
			case 3924 :
				s = "重复加入俱乐部!";
				break;
			case 3925 :
				s = "你是黑名单!";
				break;
			case 3926 :
				s = "需要先申请后批准";
				break;
			case 3927 :
				s = "您的请求已经提交，请等待!";
				break;
			case 3928 :
				s = "负责审核的俱乐部主在线!";
				break;
			case 3929 :
				s = "您的请求已经提交。\n负责审核的俱乐部主不在线。";
				break;
			case 3930 :
				s = "目标俱乐部不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetClassApplyReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 3081 :
				s = "用户申请班委";
				break;
			case 3186 :
				s = "成功申请班委!";
				break;
			case 3187 :
				s = "该群不开放申请班委!";
				break;
			case 3188 :
				s = "重复申请班委!";
				break;
			case 3189 :
				s = "你是黑名单!";
				break;
			case 3190 :
				s = "需要先申请后批准";
				break;
			case 3191 :
				s = "您的请求已经提交，请等待!";
				break;
			case 3192 :
				s = "负责审核的班长在线!";
				break;
			case 3193 :
				s = "您的请求已经提交。\n负责审核的群主不在线。";
				break;
			case 3200 :
				s = "某人申请班委";
				break;
			case 3201 :
				s = "同意对方申请班委";
				break;
			case 3202 :
				s = "服务器响应同意申请班委";
				break;
			case 3203 :
				s = "拒绝对方申请班委";
				break;
			case 3204 :
				s = "服务器响应拒绝申请班委";
				break;
			case 3205 :
				s = "目标群不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	static public String GetPartyJoinReturnText(int replyNo) {
		String s = "" ;
		switch (replyNo) {
			case 2567 :
				s = "用户请求加入会议室";
				break;
			case 2624 :
				s = "某人请求加入会议室";
				break;
			case 2610 :
				s = "成功加入会议室!";
				break;
			case 2611 :
				s = "该会议室不开放主动加入!";
				break;
			case 2612 :
				s = "重复加入会议室!";
				break;
			case 2613 :
				s = "你是黑名单!";
				break;
			case 2614 :
				s = "需要先申请后批准";
				break;
			case 2615 :
				s = "您的请求已经提交，请等待!";
				break;
			case 2616 :
				s = "负责审核的会议室主在线!";
				break;
			case 2617 :
				s = "您的请求已经提交。\n负责审核的会议室主不在线。";
				break;
			case 2629 :
				s = "同意对方加入会议室";
				break;
			case 2630 :
				s = "服务器响应同意加入会议室";
				break;
			case 2631 :
				s = "拒绝对方加入会议室";
				break;
			case 2632 :
				s = "服务器响应拒绝加入会议室";
				break;
			case 2633 :
				s = "目标会议室不存在！";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}
	

    static public String GetApplyReturnText(int replyNo) {
        String s = "" ;
        switch (replyNo) {
            case 1289 :
                s = "用户申请群委";
                break;
            case 1394 :
                s = "成功申请群委!";
                break;
            case 1395 :
                s = "该群不开放申请群委!";
                break;
            case 1396 :
                s = "重复申请群委!";
                break;
            case 1397 :
                s = "你是黑名单!";
                break;
            case 1398 :
                s = "需要先申请后批准";
                break;
            case 1399 :
                s = "您的请求已经提交，请等待!";
                break;
            case 1400 :
                s = "负责审核的群主在线!";
                break;
            case 1401 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case 1408 :
                s = "某人申请群委";
                break;
            case 1409 :
                s = "同意对方申请群委";
                break;
            case 1410 :
                s = "服务器响应同意申请群委";
                break;
            case 1411 :
                s = "拒绝对方申请群委";
                break;
            case 1412 :
                s = "服务器响应拒绝申请群委";
                break;
            case 1413 :
                s = "目标群不存在！";
                break;
            case 2313 :
                s = "用户申请干事";
                break;
            case 2450 :
                s = "成功申请干事!";
                break;
            case 2451 :
                s = "该群不开放申请干事!";
                break;
            case 2452 :
                s = "重复申请干事!";
                break;
            case 2453 :
                s = "你是黑名单!";
                break;
            case 2454 :
                s = "需要先申请后批准";
                break;
            case 2455 :
                s = "您的请求已经提交，请等待!";
                break;
            case 2456 :
                s = "负责审核的群主在线!";
                break;
            case 2457 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case 2464 :
                s = "某人申请干事";
                break;
            case 2465 :
                s = "同意对方申请干事";
                break;
            case 2466 :
                s = "服务器响应同意申请干事";
                break;
            case 2467 :
                s = "拒绝对方申请干事";
                break;
            case 2468 :
                s = "服务器响应拒绝申请干事";
                break;
            case 2469 :
                s = "目标部门不存在！";
                break;
            case 2569 :
                s = "用户申请班委";
                break;
            case 2674 :
                s = "成功申请班委!";
                break;
            case 2675 :
                s = "该群不开放申请班委!";
                break;
            case 2676 :
                s = "重复申请班委!";
                break;
            case 2677 :
                s = "你是黑名单!";
                break;
            case 2678 :
                s = "需要先申请后批准";
                break;
            case 2679 :
                s = "您的请求已经提交，请等待!";
                break;
            case 2680 :
                s = "负责审核的班长在线!";
                break;
            case 2681 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case 2688 :
                s = "某人申请班委";
                break;
            case 2693 :
                s = "同意对方申请班委";
                break;
            case 2694 :
                s = "服务器响应同意申请班委";
                break;
            case 2695 :
                s = "拒绝对方申请班委";
                break;
            case 2696 :
                s = "服务器响应拒绝申请班委";
                break;
            case 3081 :
                s = "用户申请班委";
                break;
            case 3186 :
                s = "成功申请班委!";
                break;
            case 3187 :
                s = "该群不开放申请班委!";
                break;
            case 3188 :
                s = "重复申请班委!";
                break;
            case 3189 :
                s = "你是黑名单!";
                break;
            case 3190 :
                s = "需要先申请后批准";
                break;
            case 3191 :
                s = "您的请求已经提交，请等待!";
                break;
            case 3192 :
                s = "负责审核的班长在线!";
                break;
            case 3193 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case 3200 :
                s = "某人申请班委";
                break;
            case 3201 :
                s = "同意对方申请班委";
                break;
            case 3202 :
                s = "服务器响应同意申请班委";
                break;
            case 3203 :
                s = "拒绝对方申请班委";
                break;
            case 3204 :
                s = "服务器响应拒绝申请班委";
                break;
            case 3205 :
                s = "目标群不存在！";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    static public boolean AskAddFriend(AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = 2;
        ac1.askInfo = ai;
        ai.msg = 2129;
        ac1.port = NetConfig.serverPortF;
        ac1.callback = cb;
        ac1.replyType = 7;

        ac1.start();

        NetConfig.fileRetryCount |= (0x10000);

        ret = true;

        return ret;
    }
	
    static public boolean AskJoinGroup1(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType == 2) {
            ai.msg = 2065;
            ac1.port = NetConfig.serverPortF;
        } else {
            switch (askType) {
                case 11 :
                    ai.msg = 3588;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2308;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2564;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1284;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3076;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3844;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        NetConfig.fileRetryCount |= (0x20000);

        ac1.callback = cb;

        ac1.start();

        ret = true;

        return ret;
    }

    static public boolean AskJoinGroup(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType == 2) {
                ai.msg = 2065;
                ac1.port = NetConfig.serverPortF ;
            } else {
                    switch (askType) {
                        case 11:
                            ai.msg = 3591;
                            ac1.port = NetConfig.serverPortO;
                            break;
                        case 5:
                            ai.msg = 2311;
                            ac1.port = NetConfig.serverPortM;
                            break;
                        case 6:
                            ai.msg = 2567;
                            ac1.port = NetConfig.serverPortM;
                            break;
                        case 7:
                            ai.msg = 1287;
                            ac1.port = NetConfig.serverPortN;
                            break;
                        case 8:
                            ai.msg = 3079;
                            ac1.port = NetConfig.serverPortL;
                            break;
                        case 9:
                            ai.msg = 3847;
                            ac1.port = NetConfig.serverPortO;
                            break;
                        default:
                            ai.msg = 0;
                            ac1.port = NetConfig.serverPortI;
                            break;
                    }
                }
        NetConfig.fileRetryCount |= (0x20000);

        ac1.callback = cb;

        ac1.replyType = 8;

        ac1.start();

        ret = true;

        return ret;
    }

    static public boolean AskCreateGroup(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType != 2) {
            switch (askType) {
                case 11 :
                    ai.msg = 3592;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2312;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2568;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1288;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3080;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3848;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        NetConfig.fileRetryCount |= (0x80000);

        ac1.callback = cb;

        ac1.replyType = 10;

        ac1.start();

        ret = true;

        return ret;
    }


    static public boolean AskApplyGroup(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType != 2) {
            switch (askType) {
                case 11 :
                    ai.msg = 3593;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2313;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2569;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1289;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3081;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3849;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        NetConfig.fileRetryCount |= (0x40000);

        ac1.callback = cb;

        ac1.replyType = 9;

        ac1.start();

        ret = true;

        return ret;
    }

    static public boolean AskApplyGroup1(int askType, AskInfo ai, askCallBack cb) {

        boolean ret = false;
        if (busy)
            return ret;

        busy = true;

        AskClient ac1 = new AskClient();
        ac1.askType = askType;
        ac1.askInfo = ai;

        if (askType != 2) {
            switch (askType) {
                case 11 :
                    ai.msg = 3590;
                    ac1.port = NetConfig.serverPortO;
                    break;
                case 5 :
                    ai.msg = 2310;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 6 :
                    ai.msg = 2566;
                    ac1.port = NetConfig.serverPortM;
                    break;
                case 7 :
                    ai.msg = 1286;
                    ac1.port = NetConfig.serverPortN;
                    break;
                case 8 :
                    ai.msg = 3078;
                    ac1.port = NetConfig.serverPortL;
                    break;
                case 9 :
                    ai.msg = 3846;
                    ac1.port = NetConfig.serverPortO;
                    break;
                default:
                    ai.msg = 0;
                    ac1.port = NetConfig.serverPortI;
                    break;
            }
        }

        NetConfig.fileRetryCount |= (0x40000);

        ac1.callback = cb;

        ac1.start();

        ret = true;

        return ret;
    }

    static String getDefaultReturnText(int replyNo) {
        String s = "目标群不存在！" ;
        switch (replyNo) {
            case 1287 :
            case 2311 :
            case 3079 :
                s = "用户请求加入群";
                break;
            case 1362 :
                s = "成功加入群!";
                break;
            case 1363 :
                s = "该群不开放主动加入!";
                break;
            case 1364 :
                s = "重复加入群!";
                break;
            case 1365 :
                s = "你是黑名单!";
                break;
            case 1366 :
                s = "需要先申请后批准";
                break;
            case 1367 :
                s = "您的请求已经提交，请等待!";
                break;
            case 1368 :
                s = "负责审核的群主在线!";
                break;
            case 1369 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case 1376 :
                s = "某人请求加入群";
                break;
            case 1377 :
                s = "同意对方加入群";
                break;
            case 1378 :
                s = "服务器响应同意加入群";
                break;
            case 1379 :
                s = "拒绝对方加入群";
                break;
            case 1380 :
                s = "服务器响应拒绝加入群";
                break;
            case 1381 :
                break;
            case 2129 :
                s = "用户请求添加好友";
                break;
            case 2130 :
                s = "成功添加好友!";
                break;
            case 2131 :
                s = "对方不允许被加为好友!";
                break;
            case 2132 :
                s = "重复添加好友!";
                break;
            case 2133 :
                s = "你在黑名单中!";
                break;
            case 2134 :
                s = "需要先申请后批准";
                break;
            case 2135 :
                s = "添加好友请求已经提交，请等待!";
                break;
            case 2136 :
                s = "添加的好友在线!";
                break;
            case 2137 :
                s = "您的请求已经提交。\n添加的好友不在线。";
                break;
            case 2144 :
                s = "某人请求添加你为好友";
                break;
            case 2145 :
                s = "同意对方添加为好友";
                break;
            case 2146 :
                s = "服务器响应同意添加好友";
                break;
            case 2147 :
                s = "拒绝对方添加好友";
                break;
            case 2148 :
                s = "服务器响应拒绝添加好友";
                break;
            case 2386 :
                s = "成功加入群!";
                break;
            case 2387 :
                s = "该群不开放主动加入!";
                break;
            case 2388 :
                s = "重复加入群!";
                break;
            case 2389 :
                break;
            case 2390 :
                s = "需要先申请后批准";
                break;
            case 2391 :
                s = "您的请求已经提交，请等待!";
                break;
            case 2392 :
                s = "负责审核的群主在线!";
                break;
            case 2393 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case 2400 :
                s = "某人请求加入群";
                break;
            case 2401 :
                s = "同意对方加入群";
                break;
            case 2402 :
                s = "服务器响应同意加入群";
                break;
            case 2403 :
                s = "拒绝对方加入群";
                break;
            case 2404 :
                s = "服务器响应拒绝加入群";
                break;
            case 2405 :
                s = "你是黑名单!";
                break;
            case 2567 :
                s = "用户请求加入会议室";
                break;
            case 2610 :
                s = "成功加入会议室!";
                break;
            case 2611 :
                s = "该会议室不开放主动加入!";
                break;
            case 2612 :
                s = "重复加入会议室!";
                break;
            case 2613 :
                s = "你是黑名单!";
                break;
            case 2614 :
                s = "需要先申请后批准";
                break;
            case 2615 :
                s = "您的请求已经提交，请等待!";
                break;
            case 2616 :
                s = "负责审核的会议室主在线!";
                break;
            case 2617 :
                s = "您的请求已经提交。\n负责审核的会议室主不在线。";
                break;
            case 2624 :
                s = "某人请求加入会议室";
                break;
            case 2629 :
                s = "同意对方加入会议室";
                break;
            case 2630 :
                s = "服务器响应同意加入会议室";
                break;
            case 2631 :
                s = "拒绝对方加入会议室";
                break;
            case 2632 :
                s = "服务器响应拒绝加入会议室";
                break;
            case 2633 :
                s = "目标会议室不存在！";
                break;
            case 3154 :
                s = "成功加入群!";
                break;
            case 3155 :
                s = "该群不开放主动加入!";
                break;
            case 3156 :
                s = "重复加入群!";
                break;
            case 3157 :
                s = "你是黑名单!";
                break;
            case 3158 :
                s = "需要先申请后批准";
                break;
            case 3159 :
                s = "您的请求已经提交，请等待!";
                break;
            case 3160 :
                s = "负责审核的群主在线!";
                break;
            case 3161 :
                s = "您的请求已经提交。\n负责审核的群主不在线。";
                break;
            case 3168 :
                s = "某人请求加入群";
                break;
            case 3169 :
                s = "同意对方加入群";
                break;
            case 3170 :
                s = "服务器响应同意加入群";
                break;
            case 3171 :
                s = "拒绝对方加入群";
                break;
            case 3172 :
                s = "服务器响应拒绝加入群";
                break;
            case 3173 :
                break;
            case 3847 :
                s = "用户请求加入俱乐部";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    private int closeSocket() {
		int ret = 1;
        if (null != socket) {
            if (!socket.isClosed()) {
		    	try {
			    	  socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
		return ret;
	}

	private int readResponse() {
		int ret = 0;
		byte[] buf = new byte[256];
		try {
			socket.setSoTimeout(5000);
			inputStream = socket.getInputStream();
			inputStream.read(buf);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onFailure(0, "无法接收到服务器返回的消息!");
			return ret;
		}
        
		// reply code: first two bytes, little-endian unsigned
		int replyCode = ((buf[0] >= 0) ? buf[0] : buf[0] + 256) + (((buf[1] >= 0) ? buf[1] : buf[1] + 256) << 8);
		if (replyCode < 20 || replyCode > 5000) {
			switch (replyCode) {
			case 1:
				callback.onFailure(replyCode, "发送数据出错");
				break;
			case 2:
				callback.onFailure(replyCode, "服务器接受数据出错");
				break;
			case 3:
				callback.onFailure(replyCode, "服务器读数据出错");
				break;
			case 4:
				callback.onFailure(replyCode, "服务器写数据出错");
				break;
			case 5:
				callback.onFailure(replyCode, "无效ID");
				break;
			case 6:
				callback.onFailure(replyCode, "密码不对");
				break;
			case 7:
				callback.onFailure(replyCode, "无效类别");
				break;
			case 8:
				callback.onFailure(replyCode, "没发现");
				break;
			case 9:
				callback.onFailure(replyCode, "错误命令");
				break;
			case 10:
				callback.onFailure(replyCode, "服务器空间不够");
				break;
			case 11:
				callback.onFailure(replyCode, "该类别人数已经满");
				break;
			case 12:
				callback.onFailure(replyCode, "加入类别数已经达到限制");
				break;
			case 13:
				callback.onFailure(replyCode, "用户权限不够");
				break;
			case 14:
				callback.onFailure(replyCode, "身份没有通过验证");
				break;
			case 15:
				callback.onFailure(replyCode, "重复审核申请");
				break;
			case 16:
				callback.onFailure(replyCode, "重复提交申请");
				break;
			case 17:
				callback.onFailure(replyCode, "该项目锁定不允许修改");
				break;
			}
			return ret;
		}
		
		NetConfig.maxBufferSize += (100 + NetConfig.ackNumber);
		NetConfig.readBufferSize += (100 + NetConfig.ackNumber);
		
		String replyText;
		switch (replyType) {
		case 8 :
			if (askType == 11) {
				replyText = GetCityJoinReturnText(replyCode);
			} else if (askType == 9) {
				replyText = GetGroupJoinReturnText(replyCode);
			} else {
				replyText = getDefaultReturnText(replyCode);
			}
			break;
		case 9 :
			if (askType == 11) {
				replyText = GetCityApplyReturnText(replyCode);
			} else if (askType == 9) {
				replyText = GetGroupApplyReturnText(replyCode);
			} else {
				replyText = GetApplyReturnText(replyCode);
			}
			break;
		case 10 :
			if (askType == 9) {
				replyText = GetGroupCreateReturnText(replyCode);
			} else {
				replyText = GetCreateReturnText(replyCode);
			}
			break;
		default:
			replyText = getDefaultReturnText(replyCode);
			break;
		}
		callback.onSuccess(replyCode, replyText);
		return 1;
	}

	@Override
	public void run() {
		long currTime = System.currentTimeMillis();
		// ignore requests started less than a second after the previous one
		if (currTime - lastRunTime < 1000) {
			busy = false;
			callback.onFailure(0, "请求过于频繁, 请稍后再试!");
			return;
		}
		lastRunTime = currTime;
		busy = true;
		socket = new Socket();
		
     	    int f = sendRequest();
     	    if (1 == f) {
     	    		readResponse();
     	    }
        	
     	    closeSocket();
		busy = false;
    }
  
}
