/*
 * Carries call signalling (type, command, destId and an extra text field) as a comma-separated
 * body on top of MessagePacket. It is built either from an outgoing EMMessage or from received
 * bytes. The parsed flag gates every later step: the byte constructors set it to 1 only after the
 * body splits into enough integer fields, and deliver, addToConversation, createRecent and
 * updateCallState return early otherwise. On delivery, updateCallState first updates the earlier
 * call message whose send time equals destId and notifies the phone or live manager. Then commands
 * 65 and 66 add a new received call message to the conversation.
 */
package com.valvira.panqq;

import android.text.TextUtils;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.EMPhoneManager;
import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.panqq.main.EMChatManager;

@SuppressWarnings("unused")
public class CallMessage extends MessagePacket{
	/**
	 * Call kind; deliver and updateCallState act only on 1, 2, 3, 5, 6, 7, 9 and 10, and only 5
	 * and 10 are routed to the phone and live managers.
	 */
	private int type;
	/**
	 * Call command; 65 and 66 create a new call message (video and voice titles), while any other
	 * value updates an existing one.
	 */
	private int command;
	/**
	 * Send time of the earlier call message that a follow-up command refers to, matched through
	 * getMessagebySendtime.
	 */
	private int destId;
	private String extraInfo;
	
	/**
	 * Builds an outgoing packet from a message whose body must be a CallMessageBody, or the cast
	 * throws.
	 */
	public CallMessage(EMMessage msg,int recvId,int kindId){
		super.bindMessage(msg, recvId, kindId);
		version = 8;
		CallMessageBody callbody = (CallMessageBody)message.getBody();
		type = callbody.getType();
		command = callbody.getCommand();
		destId = callbody.getDestid();
		
		// Packs version 8 in the low four bits and chatType above them, e.g. chatType 2 gives 8 +
		// 32 = 40.
		packetType = version+(16*(chatType));
		parsed = 1;
	}
	
	/**
	 * parsePacket fills content and parsed; parsed is dropped to 0 and restored only once the body
	 * yields at least three fields.
	 */
	public CallMessage(byte[] data) {
		super.parsePacket(data);
		if( parsed <=0)
			return;
		parsed = 0;
		if( content == null )
			return;
		if(content.length() <=5)
			return;
		
		// A non-numeric field makes Integer.parseInt throw out of the constructor rather than
		// leave parsed at 0.
		String [] strs = content.toString().split("\\,");
		
		if( strs.length < 3 )
			return;

		type = Integer.parseInt(strs[0]); 
		command = Integer.parseInt(strs[1]);
		destId = Integer.parseInt(strs[2]);
		// Three-field bodies get the placeholder "abc"; a fourth field replaces it and any fields
		// after the fourth are ignored.
		extraInfo = "abc";
		if( strs.length >= 4 )
			extraInfo = strs[3];

		parsed = 1;
	}

	/**
	 * Parses a body inside a larger buffer; this variant needs more than ten characters and four
	 * fields, so extraInfo always comes from the body, e.g. "1,65,1234,x".
	 */
	public CallMessage(byte[] data,int locate,int bodyLen,int sender,int receiver,long time) {
		super.parseFields(data, locate, bodyLen, sender, receiver, time);
		version = 8;
		if( parsed <=0)
			return;
		parsed = 0;
		if( content == null )
			return;

		if(content.length() <=10)
			return;
		
		String [] strs = content.toString().split("\\,");
		
		if( strs.length < 4 )
			return;

		type = Integer.parseInt(strs[0]); 
		command = Integer.parseInt(strs[1]);
		destId = Integer.parseInt(strs[2]);
		extraInfo = strs[3];
		

		parsed = 1;
	}
	
	@Override
	public void deliver() {
		if( parsed <= 0){
			return;
		}
		
		// For chatType 5 and above the conversation is keyed by receiverId instead of senderId;
		// updateCallState uses the same rule so both reach one conversation.
		int ixSender = senderId;
		if( chatType >=5 )
			ixSender = receiverId;
		
		EMConversation conversation =  EMChatManager.getInstance().getornewConversation(ixSender, chatType);
		if( conversation == null ){
			return;
		}
		
		boolean deliverable = false;
		if(type == 1 || type == 3 || type == 5 
		||type == 7 || type == 9||type == 10
		||type == 2||type == 6)
			deliverable = true;
		
		if( !deliverable ){
			return;
		}
		
		// Runs before the 65/66 branch; for those two commands updateCallState stops after its
		// lookup, so it only affects follow-up commands.
		updateCallState();	
		
		// Only call requests create a visible message, and its body state starts as the request
		// command itself.
		if(command == 65 || command == 66){
			message = EMMessage.createRecvMessage(8);
			CallMessageBody callbody = new CallMessageBody(type,command,destId);
			
			if(command == 65)
				callbody.setTitle("[呼叫视频]");
			else if(command == 66)
				callbody.setTitle("[呼叫语音]");
			
			callbody.setState(command);
			callbody.setMessage(MediaUtils.getRecvMessage(type,command));
			message.addBody(callbody);
			
			message.setFrom(sender);
			message.setSendId(senderId);
			message.setRecvId(receiverId);
			message.setMsgTime(msgTime);
			message.setImageId(imageId);
			message.setChatType(chatType);
			message.setTranType(tranType);
			// The sender name becomes the conversation title only while none is set.
			if(TextUtils.isEmpty(conversation.getDestName()))
				conversation.setDestName((sender));
			conversation.addMessage(message);
		}
	}

	@Override
	public void updateRecent() {
		
	}
	
	@Override
	public int addToConversation(EMConversation conversation, int chatType, int tranType, long seq1st) {
		if( parsed <=0){
			return 0;
		}
		// Rebuilds a bare call body from type, command and destId with no title or state text,
		// then lets the base class file it; returns 1, or 0 when unparsed.
		message = EMMessage.createRecvMessage(8);

		CallMessageBody callbody = new CallMessageBody(type,command,destId);
		message.addBody(callbody);
		
		super.addToConversation(conversation,chatType,tranType,seq1st);
		return 1;
	}
	
	@Override
	public int createRecent(int type,boolean senderId) {
		if(parsed<=0) 
			return 0;
		
		content = "[位置]";

		// The preview text is set into content first because the base class builds the recent
		// entry afterwards.
		super.createRecent(type,senderId);
		return 1;
	}

	
	@Override
	public byte[] buildPacket(){
		// Writes the same comma form the byte constructors parse, e.g. type 5, command 65, destId
		// 1234, extraInfo "x" gives "5,65,1234,x".
		content = ""+type+","+command+","+destId+","+extraInfo;
		return super.buildPacket();
	}
	
	public void updateCallState(){
		if( parsed <=0)
			return;
		
		int ixSender = senderId;
		if( chatType >=5 )
			ixSender = receiverId;

		EMConversation conversation =  EMChatManager.getInstance().getornewConversation(ixSender, chatType);
		
		boolean deliverable = false;
		if(type == 1 || type == 3 || type == 5 
			||type == 7 || type == 9||type == 10
			||type == 2||type == 6)
			deliverable = true;
			
		if( !deliverable ){
			return;
		}
    	
		// Follow-up commands mark the original message acked and, for message type 8, copy the new
		// command and its text into its body.
		if(command != 65 && command != 66){
			if(conversation != null){
				EMMessage originMsg = conversation.getMessagebySendtime(destId);
        		if( originMsg != null ){
        			originMsg.isAcked = true;
        			if(originMsg.getMsgType() == 8){
        				CallMessageBody callbody = (CallMessageBody)originMsg.getBody();
        				callbody.setState(command);
        				callbody.setMessage(MediaUtils.getRecvMessage(type,command));
        			}
	        	}
        	}
			
			// Phone calls are forwarded only when the phone manager already exists and its current
			// peer is this sender.
			if(type == 5 && EMPhoneManager.getInstanceIfCreated()!=null){

				if(EMPhoneManager.mDestId==senderId)
					EMPhoneManager.getInstance().answerReach(command);
			}
			
			if(type == 10 
					&& EMLiveManager.getInstanceIfCreated()!=null){
				// The live manager gets a header rebuilt from this packet's fields, with msgTime
				// used as the sequence.
				PacketHeader header = new PacketHeader();
				header.command = packetType;
				header.length = bodyLength;
				header.senderId = senderId;
				header.receiverId = receiverId;
				header.sequence = msgTime;

				EMLiveManager.getInstance().answerReach(header,command);
			}
		}
	}

}
