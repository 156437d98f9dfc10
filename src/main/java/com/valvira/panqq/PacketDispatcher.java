/*
 * Routes one received packet to the handler for its kind. start() runs a ParseTask whose
 * doInBackground reads the 32-byte header, deciphers the body in place for most command ranges,
 * and then chooses a path. The paths are system commands from sender ids below 1000, then the
 * file, chat, media, nearby-people and NAT command ranges, and finally first bytes 48 to 63,
 * treated as an acknowledgement that marks a sent message acked. The chat path and statusCome tell
 * the UI through a new-message broadcast keyed by chat id and chat type. Every path reads the same
 * packetData array, so the in-place deciphering has to happen before any dispatch.
 */
package com.valvira.panqq;

import android.content.Intent;
import android.os.AsyncTask;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.client.getHeadClient;
import com.valvira.panqq.common.bean.AskInfo;
import com.valvira.panqq.common.bean.CommonSysMsg;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMContactManager;
import com.valvira.panqq.main.bean.NearPeople;

import java.net.InetAddress;
import java.util.Date;

/**
 * 根据消息包头信息分发到不同逻辑处理
 */
public class PacketDispatcher {
    /**
     * Raw packet shared by every dispatch method; it is modified in place when the body is
     * deciphered.
     */
    private byte[] packetData;
    private ParseTask parseTask;

    public PacketDispatcher(byte[] packet) {
        this.packetData = packet;
    }

    /**
     * Only the packet is kept; the address and port are not stored.
     */
    public PacketDispatcher(byte[] packet, InetAddress address, int port) {
        this.packetData = packet;
    }

    public void start() {
        // A new task on each call, since an AsyncTask instance can be executed only once.
        parseTask = new ParseTask();
        parseTask.execute();
    }

    // a message's status (ServerStatusSender.statusPacket, byte 1 = 50, its body deciphered), the message's chat type,
    // sender, receiver and time at 32, 36, 40 and 44: its sender's recall (33) marks it cancelled where it was received
    static void statusCome(byte[] packet) {
        // The chat type is the high nibble of byte 32, e.g. 0x53 gives 5; below 5 the conversation
        // is keyed by the sender id, otherwise by the receiver id.
        int chatType = (packet[32] & 0xff) / 16;
        int sendId = PacketHeader.readInt(packet, 36);
        EMConversation conversation = EMChatManager.getInstance().getConversation(chatType < 5 ? sendId : PacketHeader.readInt(packet, 40), chatType);
        // Nothing is broadcast unless byte 0 is 33, the conversation exists and cancelMessage
        // reports that it cancelled the message matching the sender and the time at 44.
        if (packet[0] != 33 || conversation == null || !conversation.cancelMessage(sendId, PacketHeader.readInt(packet, 44)))
            return;
        Intent intent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
        intent.putExtra("Chat_ID", conversation.destid);
        intent.putExtra("Chat_Type", chatType);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    class ParseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The packet must be at least 32 bytes long, or this copy throws.
            byte[] headerBytes = new byte[32];
            System.arraycopy(packetData, 0, headerBytes, 0, 32);
            PacketHeader header = new PacketHeader(headerBytes);
            // Lengths outside 0 to 8000 are rejected before any deciphering or dispatch.
            if ((header.length < 0) || (header.length > 8000)) {
                return "SEND_MSG_ERROR";
            }
            int cmdId = header.command;
            int sourceId = header.senderId;
            int targetId = header.receiverId;
            int sequence = header.sequence;
            // The body is run through PacketCipher.xorBodyAfterHeader except for commands 8192 to
            // 12287 and 20481 to 28671; e.g. a file command 12288 is deciphered, a chat command
            // 9000 is not.
            if (((cmdId < 8192) || (cmdId >= 12288)) && ((cmdId < 24576) || (cmdId >= 28672)) && ((cmdId <= 20480) || (cmdId >= 24576))) {
                PacketCipher.xorBodyAfterHeader(packetData);
            }
            // Sender ids 0 to 999 are reserved: only 500 and 100 to 110 are accepted, and their
            // packets go to dispatchSystemCmd whatever the command; negative ids skip this test.
            if (sourceId < 1000 && sourceId >= 0) {
                if ((sourceId != 500) && ((sourceId < 100) || (sourceId > 110))) {
                    return "SEND_MSG_ERROR";
                }
                dispatchSystemCmd(header, headerBytes);
                return "SEND_MSG_OK";
            }
            // The range tests are tried in this order and each match returns; command 8192 itself
            // fails the chat test below and falls through to the later checks.
            if ((cmdId >= 12288) && (cmdId < 16384)) {
                dispatchFileCmd(header, packetData);
                return "SEND_MSG_OK";
            }
            if ((cmdId > 8192) && (cmdId < 12288)) {//8192到12288
                dispatchChatCmd(header, packetData);
                return "SEND_MSG_OK";
            }
            if ((cmdId >= 24576) && (cmdId < 28672)) {
                dispatchMediaCmd(header, packetData);
                return "SEND_MSG_OK";
            }
            if ((cmdId >= 4096) && (cmdId < 4176)) {//附近的人
                dispatchNearbyCmd(header, packetData);
                return "SEND_MSG_OK";
            }
            // Within 4608 to 5119, only commands from 4864 up reach NatPacketDispatcher; the rest
            // of the range returns OK with no handler.
            if ((cmdId >= 4608) && (cmdId < 5120)) {
                if (cmdId >= 4864) {
                    new NatPacketDispatcher(header, packetData);
                } else if ((cmdId > 1200) && (cmdId < 1300)) {
                    new NatPacketDispatcher(header, packetData);
                }
                return "SEND_MSG_OK";
            }
            if (packetData[0] < 64) {
                byte firstByte = packetData[0];
            }
            int lowNibble = packetData[0] % 16;
            // Only first bytes 48 to 63 are treated as acknowledgements; bytes are signed, so
            // values from 128 up are negative and leave through the next test.
            if (packetData[0] >= 64) {
                return "SEND_MSG_OK";
            }
            if (packetData[0] < 48) {
                return "SEND_MSG_OK";
            }
            //获取会话类型
            int chatType = packetData[1] / 16;
            if (chatType < 3) {
                EMConversation conversation = EMChatManager.getInstance().getConversation(sourceId, chatType);
                if (conversation == null) {
                    return "SEND_MSG_OK";
                }
                EMMessage msg = conversation.getMessageformsendtime(sequence);
                if (msg == null) {
                    return "SEND_MSG_OK";
                }
                // Marking the message acked is the only effect; a missing conversation or message
                // ends the path silently with OK.
                msg.isAcked = true;
            } else {
                EMConversation conversation = EMChatManager.getInstance().getConversation(targetId, chatType);
                if (conversation == null) {
                    return "SEND_MSG_OK";
                }
                EMMessage msg = conversation.getMessageformsendtime(sourceId, sequence);
                if (msg == null) {
                    return "SEND_MSG_OK";
                }
                msg.isAcked = true;
            }
            return "SEND_MSG_OK";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        protected void dispatchFileCmd(PacketHeader header, byte[] buf) {
            int cmdId = header.command;
            byte[] bodyBytes = new byte[256];
            // Copies header and body together, at most 256 bytes; a shorter packet leaves the rest
            // of the copy zero.
            int copyLen = packetData.length <= 256 ? packetData.length : 256;
            System.arraycopy(packetData, 0, bodyBytes, 0, copyLen);
            byte secondByte = bodyBytes[1];
            // A second byte of 50 marks a status packet, handed whole to statusCome before the
            // head-image packet is built from the copy.
            if (secondByte == 50)
                statusCome(buf);
            HeadImagePacket chunkPacket = new HeadImagePacket(header, bodyBytes);
        }

        //聊天消息逻辑处理
        protected void dispatchChatCmd(PacketHeader header, byte[] buf) {
            // Blacklisted senders are dropped before any parsing, so no broadcast is sent for
            // them.
            if (EMContactManager.getInstance().isInBlackList(header.senderId))
                return; // 黑名单里的人发来的消息不显示
            MessagePacket messagePacket = null;
            // The message type is byte 0 modulo 16; Java's remainder keeps the sign, so a first
            // byte of 0xF1 (-15) gives -15, matches no branch and is dropped.
            int msgType = buf[0] % 16;
            // Types 2 and 5 go through MessageParser and return early, skipping the recent-list
            // update and the broadcast below.
            if (msgType == 2 || msgType == 5) {
                new MessageParser(null, null, buf).handlePacket(); // 图片、视频同TCP收到的一样：存入，取下缩略图
                return;
            }
            // Remaining types, each decoded then delivered: 0 PlainPacket, 1 TextMessagePacket, 3
            // LocationMessagePacket, 4 VoiceMessage, 6 and 7 FileMessagePacket, 8 CallMessage, 9
            // BigExpressMessagePacket, 10 CustomMessagePacket; any other value returns without a
            // broadcast.
            if (msgType != 0) {
                if (msgType != 1) {
                    if (msgType != 4) {
                        if (msgType == 6) {
                            FileMessagePacket fileMessage = new FileMessagePacket(buf);
                            messagePacket = fileMessage;
                            fileMessage.decode();
                            fileMessage.deliver();
                        } else if (msgType != 7) {
                            if (msgType == 3) {
                                LocationMessagePacket cardMessage = new LocationMessagePacket(buf);
                                messagePacket = cardMessage;
                                cardMessage.decode();
                                cardMessage.deliver();
                            } else if (msgType == 9) {
                                BigExpressMessagePacket cardMsgDecoder = new BigExpressMessagePacket(buf);
                                cardMsgDecoder.decode();
                                cardMsgDecoder.deliver();
                            } else if (msgType != 10) {
                                if (msgType == 8) {
                                    CallMessage callMessage = new CallMessage(buf);
                                    callMessage.decode();
                                    callMessage.deliver();
                                } else {
                                    return;
                                }
                            } else {
                                CustomMessagePacket customMessage = new CustomMessagePacket(buf);
                                messagePacket = customMessage;
                                customMessage.decode();
                                customMessage.deliver();
                            }
                        } else {
                            FileMessagePacket fileMessage = new FileMessagePacket(buf);
                            messagePacket = fileMessage;
                            fileMessage.decode();
                            fileMessage.deliver();
                        }
                    } else {
                        VoiceMessage voiceMessage = new VoiceMessage(buf);
                        messagePacket = voiceMessage;
                        voiceMessage.decode();
                        voiceMessage.deliver();
                    }
                } else {
                    TextMessagePacket defaultMessage = new TextMessagePacket(buf);
                    messagePacket = defaultMessage;
                    defaultMessage.decode();
                    defaultMessage.deliver();
                }
            } else {
                PlainPacket controlPacket = new PlainPacket(buf);
                messagePacket = controlPacket;
                controlPacket.decode();
                controlPacket.deliver();
            }
            // Types 8 and 9 never set messagePacket, so they skip the recent-list and file updates
            // but still get the broadcast.
            if (messagePacket != null) {
                messagePacket.updateRecent();
                messagePacket.updateFilePos(); // 存入消息文件，最近列表和会话由它重新载入
            }

            // The chat type is the high nibble of byte 0 (0x51 gives type 5 with message type 1);
            // from 5 up the chat is identified by the receiver id, and below that by the sender
            // id.
            int chatType = packetData[0] / 16;
            int sourceId = header.senderId;
            int targetId = header.receiverId;
            int chatId = 0;
            if (chatType >= 5) {
                chatId = targetId;
            } else {
                chatId = sourceId;
            }
            Intent newMessageIntent = new Intent(BaseApplication.getInstance().getNewMessageBroadcastAction());
            newMessageIntent.putExtra("Chat_ID", chatId);
            newMessageIntent.putExtra("Chat_Type", chatType); //聊天类型
            BaseApplication.getInstance().sendBroadcast(newMessageIntent);
        }

        protected void dispatchMediaCmd(PacketHeader header, byte[] buf) {
            // The low nibble of byte 1 selects the handler; 0, values from 7 up and the negative
            // remainders of bytes from 128 up are ignored.
            int low = buf[1] % 16;
            if (low ==1) {
                new CommandMessage(buf).dispatch();
            } else if (low == 2) {
                new AckPacketHandler(buf).dispatch();
            } else if (low ==3) {
                new TextMessage(buf).dispatch();
            }  else if (low == 4) {
                new CustomFrame(buf).dispatch();
            } else if (low == 6) {
                new MediaPacketHandler(buf).dispatchPacket();
            } else if (low == 5) {
                new AudioPacket(buf).dispatchAudio();
            }
        }

        protected String dispatchNearbyCmd(PacketHeader header, byte[] buf) {
            int cmdId = header.command;
            // Commands 4145 to 4175 are built as HeadImagePacket; only 4147 is answered, with 4148
            // sent back to its sender.
            if (cmdId > 4144) {
                HeadImagePacket packetBuilder = new HeadImagePacket(header, buf);
                if (cmdId == 4147) {
                    int sourceId = packetBuilder.sendId;
                    new NearPeerSender(sourceId, 4148).sendUdp();
                }
                return "";
            }
            NearPeoplePacket peoplePacket = new NearPeoplePacket(packetData);
            int sendId = peoplePacket.sendId;
            // Packets whose sender id is outside 1000 to 9999 get no handling at all.
            if ((sendId >= 1000) && (sendId < 10000)) {
                NearPeoplePacketSender peerSender;
                // Each request is answered only when its handler returns the expected code: 4112
                // replies 4113 on 2 or 4120 on 3, 4122 replies 4115 on 2, 4113 replies 4148 on 2,
                // 4114 replies 4115 on 1, 4115 replies 4147 on 2, 4116 and 4118 reply 4117 and
                // 4119 on 1, and 4129 replies 4130 on 1; 4117 and 4119 are only recorded.
                if (cmdId == 4112) {
                    int action = peoplePacket.updateOrAddPeer();
                    if (action == 2) {
                        NearPeople people = peoplePacket.currentPeople;
                        peerSender = new NearPeoplePacketSender(people, 4113);

                    } else {
                        if (action != 3) {
                            return "SEND_MSG_OK";
                        }

                        NearPeople people = peoplePacket.currentPeople;
                        peerSender = new NearPeoplePacketSender(people, 4120);

                    }
                    peerSender.sendUdp();
                    return "SEND_MSG_OK";
                } else if (cmdId == 4122) {
                    if (peoplePacket.handleUserUpdate() != 2) {
                        return "SEND_MSG_OK";
                    }
                    NearPeople people = peoplePacket.currentPeople;
                    peerSender = new NearPeoplePacketSender(people, 4115);

                    peerSender.sendUdp();
                    return "SEND_MSG_OK";
                } else {
                    if (cmdId == 4113) {
                        if (peoplePacket.syncPeerInfo() != 2) {
                            return "SEND_MSG_OK";
                        }
                        NearPeople people = peoplePacket.currentPeople;
                        // 4113 and 4115 reply through NearPeerSender, while the others use
                        // NearPeoplePacketSender.
                        NearPeerSender nearPeerSender = new NearPeerSender(people, 4148);

                        nearPeerSender.sendUdp();
                        return "SEND_MSG_OK";
                    }
                    if (cmdId == 4114) {
                        if (peoplePacket.updateNearPeer() != 1) {
                            return "SEND_MSG_OK";
                        }
                        NearPeople people = peoplePacket.currentPeople;
                        peerSender = new NearPeoplePacketSender(people, 4115);

                        peerSender.sendUdp();
                        return "SEND_MSG_OK";
                    }
                    if (cmdId == 4115) {
                        if (peoplePacket.handleForward() != 2) {
                            return "SEND_MSG_OK";
                        }

                        NearPeople people = peoplePacket.currentPeople;
                        NearPeerSender nearPeerSender = new NearPeerSender(people, 4147);

                        nearPeerSender.sendUdp();
                        return "SEND_MSG_OK";
                    }
                    if (cmdId == 4116) {
                        if (peoplePacket.handleReply() != 1) {
                            return "SEND_MSG_OK";
                        }
                        NearPeople people = peoplePacket.currentPeople;
                        peerSender = new NearPeoplePacketSender(people, 4117);

                        peerSender.sendUdp();
                        return "SEND_MSG_OK";
                    }
                    if (cmdId == 4117) {
                        peoplePacket.handleAck();
                        return "SEND_MSG_OK";
                    }
                    if (cmdId == 4118) {
                        if (peoplePacket.handleReply() != 1) {
                            return "SEND_MSG_OK";
                        }

                        NearPeople people = peoplePacket.currentPeople;
                        peerSender = new NearPeoplePacketSender(people, 4119);

                        peerSender.sendUdp();
                        return "SEND_MSG_OK";
                    }
                    if (cmdId == 4119) {
                        peoplePacket.handleAckById();
                        return "SEND_MSG_OK";
                    } else {
                        if (cmdId != 4129) {
                            return "SEND_MSG_OK";
                        }

                        if (peoplePacket.handleIpUpdate() != 1) {
                            return "SEND_MSG_OK";
                        }
                        NearPeople people = peoplePacket.currentPeople;
                        peerSender = new NearPeoplePacketSender(people, 4130);

                        peerSender.sendUdp();
                        return "SEND_MSG_OK";
                    }
                }
            }
            // The returned string is ignored by doInBackground.
            return "";
        }

        protected void dispatchSystemCmd(PacketHeader header, byte[] param) {
            int cmdId = header.command;
            byte[] buf = new byte[256];
            // Copies at most 256 bytes of body after the 32-byte header; a header-only packet
            // copies nothing and leaves buf zeroed.
            int bodyLength = packetData.length - 32;
            int copyLen = bodyLength <= 256 ? bodyLength : 256;
            System.arraycopy(packetData, 32, buf, 0, copyLen);
            // Command 656 resets the heartbeat and reconnect counters, stamps packetSize with the
            // current Unix seconds and bumps flagB, then takes values from PacketInfo; its
            // timestamp replaces the header sequence stored in lastRecvTime a few lines earlier.
            if (cmdId == 656) {
                NetConfig.heartbeatInterval = 0;
                NetConfig.reconnectDelay = 0;
                NetConfig.lastRecvTime = header.sequence;
                NetConfig.packetSize = (int) (new Date().getTime() / 1000);
                NetConfig.flagB++;
                PacketInfo info = new PacketInfo(packetData);
                NetConfig.lastRecvTime = info.timestampLong;
                NetConfig.sendBytes = info.sendBytesCount;
                NetConfig.deviceFlag = info.mainFlag;
                NetConfig.unreadCount = info.unreadCountValue;
                return;
            }
            if (cmdId == 662) {
                String ACTION_NewUserLogin = BaseApplication.getInstance().getNewUserLoginBroadcastAction();
                Intent newUserLoginIntent = new Intent(ACTION_NewUserLogin);
                // Mode 4 is passed to receivers of the new-user-login broadcast.
                newUserLoginIntent.putExtra("mode", 4);
                BaseApplication.getInstance().sendBroadcast(newUserLoginIntent);
            } else if (cmdId == 659) {
                getHeadClient.UdpRecvUserHead(header, buf);
            } else if (!EMContactManager.getInstance().isInBlackList(new AskInfo(buf, 0).userid)) { // 黑名单里的人的请求不显示
                CommonSysMsg commonSysMsg = new CommonSysMsg(header, buf);
                commonSysMsg.AddToMsglist();
                commonSysMsg.AddToRecent();
                commonSysMsg.SaveToFile();
            }
        }
    }
}
