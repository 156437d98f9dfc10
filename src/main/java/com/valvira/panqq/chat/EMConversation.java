package com.valvira.panqq.chat;

import com.valvira.panqq.MessageStatusHelper;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.client.callback.askCallBack;
import com.valvira.panqq.client.getDestIPClient;
import com.valvira.panqq.client.getGroupIPClient;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.list.utils.CityShopUtils;
import com.valvira.panqq.list.utils.ClassUtils;
import com.valvira.panqq.list.utils.CrowdUtils;
import com.valvira.panqq.list.utils.DepartMentUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.GroupUtils;
import com.valvira.panqq.list.utils.PartyUtils;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.panqq.MsgFileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EMConversation {
	
	public int destid;
	public int type;

	public int unreadmsg;

	public int playid;
	public String playname;
	public String nickname;

	public int duration;

	public String filePath;
	//聊天消息
	private List<EMMessage> messages;
	private long lastFilepos;
	private int msgIdCounter;
	/*
	 * 创建会话
	 */
	public EMConversation(){
		lastFilepos = 0;
		messages = new ArrayList<EMMessage>();
		// Ids start at 1000 so the first message added gets 1001; CreateConversation sets 0
		// instead, so its first id is 1.
		msgIdCounter = 1000;
		lastMsgTime = 0;
		timeStamp = 0;
		unreadmsg = 0;
		nickname = "";
		sendMode = 0;
	}
	
	public static EMConversation CreateConversation(String name) {
		EMConversation _this = new EMConversation();
		_this.nickname = name;
		_this.msgIdCounter = 0;
		return _this;
	}

	/*
	 * 点击与对方会话框时 根据返回值判断 对方是否在线
	 */
	public static String getFriendReturn(int id) {
		{
			ContactRecord person = ContactRecord.find(id, 0);
			int m_hasFriend = person.state;
			int m_szOnline = person.onlineState;
			int hasFriend = PowerUtils.isMyFriend(id);
			int tmp;
			//判断对方是否拒收你的消息，或者你是不是对方的好友
			if (m_hasFriend == 98 || m_hasFriend == 99) {
				tmp = -1;
			} else if(m_hasFriend >0){
				tmp = 1;
			} else {
				tmp = 0;
			}

			String name;
			// tmp<0 对方拒收，tmp>0 你是对方的好友
			if (tmp < 0) {
				name = "对方已经设置不接收你的消息！";
			} else if (tmp > 0) {
				//如果在线
				if (m_szOnline > 256) {
					if(hasFriend >0) {
						name = " 对方在线，已经得到对方的IP和端口.";
					} else {
						name = " 你已经是Ta的好友，但你还没有加Ta为双方好友！";
					}
				//如果不在线 
				} else {
					name = " 对方不在线或者隐身，你发送的消息对方可能接收不到！";
				}
				//如果对方 是自己的群成员 (说明是群友)
			} else if(PowerUtils.isTogether(id) >0) {
				name = "你们是群友，祝愿你们早日加为双方好友！";
			} else if(hasFriend >0) {
				name = " Ta已经是你的好友，但Ta还没有加你为双方好友！";
			} else {
				name = " 你们互相不是对方的好友，\n对方默认的是丢弃陌生人的消息。\n请添加好友后再聊天。";
			}
			
			return name;
		}
	}

	/*
	 * 点击群与群会话框时 根据返回值判断 群 是否有权限
	 */
	public static String getGroupReturn(List<ContactRecord> list) {

		int power = -1;
		int i;
		// Starts at 1 because the loop skips the user's own entry, so the count includes the user.
		// With three other members online and with an ip, it reports 4.
		int onLineGroupNumber = 1;
		
		for(i =0; i<list.size(); i++) {
			ContactRecord member = list.get(i);
			if(member.userId == GloableParams.m_szUserId) {
				power = member.power;
				continue;
			}
			if(!(member.onlineState <=0 || member.ip ==0)) {
				onLineGroupNumber ++;
			}
		}
		
		// -1 means the user's own entry was not in the list; a power of 0 or less is handled the
		// same way.
		if (power <=0) {
			return "你不是该群成员，\n你不能在该群发送消息，\n你也接收不到该群的聊天消息！";
		}else{
			return "当前该群在线人数！" + onLineGroupNumber +"人!";
		}
	}

	/*
	 * 点击群时 根据返回值判断身份
	 */
	public static int getGroupPower(List<ContactRecord> list) {

		int power = -1;
		int i;
		for(i =0; i<list.size(); i++) {
			ContactRecord member = list.get(i);
			if(member.userId == GloableParams.m_szUserId) {
				power = member.power;
				break;
			}
			if(member.onlineState<=0 || member.ip <=0) {
				continue;
			}
		}
		
		return power;
	}

	/*
	 * 点击我的附近时 根据返回值判断是对方是否为陌生人
	 */
	public static String getNearbyReturn(int id) {
		String tmp = "";
		// 如果是附近的人
		if (id >= 1005 && id < 10000) {
			if(id >=5000) {
				tmp = "对方Id还没最后确定，\n此时发送消息，\n无法保证稳定进行！\n请稍后重新点击进入！" ;
			} else {
				for (int i = 0; i < GloableParams.NearPeoples.size(); i++) {
					NearPeople item = GloableParams.NearPeoples.get(i);
					if (id == item.getSendId()) {
						long minus = System.currentTimeMillis() - item.getOnlineTime();
						// The 150 s check must come first, because any gap above 150000 ms is also
						// above 15000 ms.
						if (minus > 150000) {
							tmp = " 对方今天不在线，你发送的消息对方接收不到！";
						}
						else if (minus > 15000) {
							tmp = " 对方刚刚失去连接，你发送的消息对方接收不到！";
						} else if (item.getSendIp() < 1005L) {
							tmp = " 无效ip！";
						} else {
							if (id >= 3000) {
								tmp = " 刚刚认识的附近的人！";
							} else if(id >=1100){
								tmp = " 以前保存过的附近的人！";
							} else if(id >=1010){
								tmp = " 对方是熟悉的附近的人！";
							}
						}
						break;
					}
				}
			}
		}else{
			tmp = "错误用户";
		}

		return tmp;
	}
	
	/*
	 * 发送消息 时每发送一个就会增加秒值，确保每个消息都唯一
	 */
	private long timeStamp;
	private long lastMsgTime;
	public long getTimeStamp()
	{
		timeStamp = DateUtils.getTimeSequence(timeStamp);
		return timeStamp;
	}

	/*
     * 发送消息 时用于判断 消息唯一的sequence
     */
	public int sendMode;
	public String getUserTimeStamp()
	{
		int szId = GloableParams.m_szUserId;
		long tsStamp = new Date().getTime()/1000;

		timeStamp = DateUtils.getTimeSequence(timeStamp);

		String ret = String.valueOf(szId) + "_" + String.valueOf(timeStamp);
		return ret;
	}
	
	public String getPlayName() {
		return playname;
	}
	/*
	 * 选团，选谁，聊天框的name是谁
	 */
	public String getDestName() {
		return nickname;
	}
	public void setDestName(String name) {
		nickname = name;
	}
	/*
	 * 这里，id是群id或者好友id
	 */
	public int getId() {
		return destid;
	}

	public void setPlayDefault(int id, int localcity) {

		String name = GloableParams.m_szUserName;
		int playUserid = id;

		switch(id)
		{		
		default:
			// Outside a local city (5 or more) or for a server id (10000 or more), the main
			// account speaks; otherwise the LAN account does.
			if (localcity >= 5 || destid >= 10000) {
				playUserid = GloableParams.m_szUserId;
				name = GloableParams.m_szUserName;
			} else {
				playUserid = GloableParams.m_lanUserId;
				name = GloableParams.m_lanUserName;
			}			
			break;

		}

		playid = playUserid;
		playname = name;
	}
	
	public void setPlayName(String name) {
		playname = name;
	}

	/*
	 * 根据会话对象，初始化自己在会话中的id和名字
	 */
	public void initUserInfo() {
		
		String name = null;
		int id = playid;
		if(destid == GloableParams.m_szUserId) {
			id = GloableParams.m_szUserId;
			name = GloableParams.m_szUserName;
		} else {
			int c = FriendUtils.getFriendList(destid);
			if(c >0) {
				id = GloableParams.m_szUserId;
				name = GloableParams.m_szUserName;
				
			} else {
				// For a nearby person the receiver id stored in NearPeoples becomes our id; if
				// none matches, id keeps the previous playid.
				if(destid <1005) {
					id = GloableParams.m_lanUserId;
					name = GloableParams.m_lanUserName;
				} else if(destid <10000) {
					for (int i = 0; i < GloableParams.NearPeoples.size(); i++) {
						NearPeople item = GloableParams.NearPeoples.get(i);
						if (destid == item.getSendId()) {
							id = item.getRecvId();
							break;
						}
					}
					name = GloableParams.myLocName;
				} else {
					id = GloableParams.m_szUserId;
					name = GloableParams.m_szUserName;
				}
			}
		}

		playid = id;
		playname = name;
	}
	
	public void initGroupInfo(int type, int id) {

		String name = null;
		int playUserid = GloableParams.m_szUserId;
		
		playid = playUserid;
		// This conversation's own type 5 or 10 wins over the type argument.
		if(this.type == 5)
		{
			name = DepartMentUtils.getDepartmentName(playUserid); 
			playname = name;
		}
		else if(this.type == 10)
		{
			name = CityShopUtils.getCityShopName(playUserid);
			playname = name;
		}
		else
		{
			switch(type)
			{
			case 2:
				name = GloableParams.m_szUserName;
				break;
			case 5:
				name = DepartMentUtils.getDepartmentName(playUserid);
				break;
			case 7:
				name = CrowdUtils.getMemberName(playUserid, id);
				break;
			case 8:
				name = ClassUtils.getMemberName(playUserid, id);
				break;
			case 6:
				name = PartyUtils.getMemberName(playUserid, id);
				break;
			case 10:
				name = CityShopUtils.getCityShopName(playUserid);
				break;
			case 9:
				name = GroupUtils.getMemberName(playUserid, id);
				break;
			default:
				name = GloableParams.m_szUserName;
				break;
			}
			if(name != ""){
				playname = name;
			}
		}
	}

	public List<EMMessage> getMsgList() {
		return messages;
	}

	public void updataUsers(askCallBack ackcallback) {
		//如果是群会话
		if(type >= 5)
		{
			//获取群ip
			getGroupIPClient.getGroupIPPort(type, destid, ackcallback);
		}
		else
		{
			//如果是 对方
			if(destid >= 10000) {
				getDestIPClient.getDestIPPort(destid, ackcallback);
			} else if(destid >= 1005) {
				String tmp = getNearbyReturn(destid);
				ackcallback.onSuccess(12, tmp);
			} else {
				ackcallback.onSuccess(15, "系统自己调试用户，\nTa会永远陪你的！");
			}
		}
	}

	public long getLastFilepos() {
		return lastFilepos;
	}

	public void setLastFilepos(long lastFilepos) {
		this.lastFilepos = lastFilepos;
	}

	public void setId(int id) {
		destid = id;
	}

	public void addMessage(EMMessage message) {
		//第一次，第一条，msgId = 1001,
		message.setMsgId(++msgIdCounter);
		messages.add(message);
	}

	public EMMessage getCloneMessage(int position) {
		EMMessage item = messages.get(position);
		
		// Message id and time are not copied, so adding the clone gives it a fresh id and, if its
		// time is unset, a fresh time.
		EMMessage m = EMMessage.createSendMessage(item.getSendId(), item.getMsgType());
		m.setChatType(item.getChatType());
		m.setSendId(item.getSendId());
		m.setRecvId(item.getRecvId());
		m.addBody(item.getBody());
		
		return m;
	}
	
	//插入到消息列表的最前面
	public void addMessage(int index, EMMessage message) {
		// The message always goes to the front whatever index is; its id still comes from the
		// counter, so ids do not follow list order.
		message.setMsgId(++msgIdCounter);
		messages.add(0, message);
	}

	public EMMessage getMessagebySendtime(long time) {
		
		for (EMMessage item : messages) {
			if (item.getMsgTime() == time) {
				return item;
			}
		}
		
		return null;
	}

	public EMMessage getMessageformsequence(int sequence) {
		
		for (EMMessage item : messages) {
			if (item.getMsgId() == sequence) {
				return item;
			}
		}
		return null;
	}

	public EMMessage getMessageformsendtime(int sendId, int sendTime) {

		for (EMMessage item : messages) {
			if (item.getMsgTime() == sendTime && item.getSendId() == sendId) {
				return item;
			}
		}

		return null;
	}
	
	//该方法永远返回EMMessage类型的对象
	public Object getItem(int position) {
		return messages.get(position);
	}
	
	public Object getMessageAt(int position) {
		return messages.get(position);
	}
	
	//输入seqeuence 返回消息
	public EMMessage getMessageformsendtime(int sequence) {
		
		for (EMMessage item : messages) {
			if (item.getMsgId() == sequence) {
				return item;
			}
		}
		
		return null;
	}

	public Boolean ackReadMessage(int msgId) {
		
		// Ids come from one counter per conversation, so stopping at the first match is enough.
		for(EMMessage item : messages) {
			if(item.getMsgId() ==msgId) {
				EMSendManager.ackMessageRead(item);
				MessageStatusHelper.markRead(item,destid,type);
				item.isRead = true;
				return true;
			}
		}
		
		return false;
	}

	public Boolean cancelMessage(int sendId, int msgTime) {
		
		for(EMMessage item : messages) {
			if(item.getMsgTime() ==msgTime && item.getSendId() ==sendId) {
				MessageStatusHelper.markCancelled(item,destid,type);
				item.isCancel = true;
				return true;
			}
		}
		
		return false;
	}

	public Boolean cancelMessage(int msgId) {
		
		for(EMMessage item : messages) {
			if(item.getMsgId() ==msgId) {
				EMSendManager.asyncCancelMessage(item);
				MessageStatusHelper.markCancelled(item,destid,type);
				item.isCancel = true;
				return true;
			}
		}
		
		return false;
	}
	
	// 标记收到的消息为未读（只在本地；打开会话时已全部记为已读）
	public Boolean markMessage(int sequence) {
		
		for(EMMessage item : messages) {
			if(item.getMsgId() ==sequence) {
				MessageStatusHelper.markUnread(item,destid,type);
				item.isRead = false;
				return true;
			}
		}
		
		return false;
	}
	
	public Boolean removeMessage(int sequence) {
		
		for(EMMessage item : messages) {
			if(item.getMsgId() ==sequence) {
				MessageStatusHelper.markRemoved(item,destid,type);
				// Returning right after the remove keeps the for-each loop from going on over a
				// changed list, which would throw ConcurrentModificationException.
				messages.remove(item);
				return true;
			}
		}
		
		return false;
	}

	//返回消息总条数
	public int getMsgCount() {
		return messages.size();
	}
	
	public EMMessage getLastMessage() {
		return null;
	}

	/**
	 * Messages sent as playid; getRecvCount counts the rest, so the two add up to getMsgCount.
	 */
	public int getSendCount() {
		int recvCount = 0;
		for(EMMessage m:messages) {
			if(m.getSendId()==playid) {
				recvCount ++;
			}
		}
		return recvCount;
	}

	public int getRecvCount() {
		int ret = 0;
		for(EMMessage t : messages)
		{
			if(t.getSendId() != playid)
			{
				ret ++;
			}
		}
		//统计收到的消息个数
		return ret;
	}
	public int getRecvCount(int sendid) {
		int ret = 0;
		for(EMMessage t : messages)
		{
			if(t.getSendId() == sendid)
			{
				ret ++;
			}
		}
		//统计该发送者的消息个数
		return ret;
	}

	public void addSendMessage(EMMessage message) {
		message.setChatType(type);
		message.setSendRecvId(destid);
		message.setSendId(playid);
		message.setMsgId(++msgIdCounter);
		message.setFrom(playname);
		// A time below 0x1000000 (16777216) is treated as unset and replaced by the next value of
		// this conversation's own sequence, which starts from lastMsgTime.
		if(message.getMsgTime() <0x1000000) {
			message.setMsgTime( lastMsgTime = DateUtils.getTimeSequence(lastMsgTime));
		}
		messages.add(message);
	}

	/*
	 * 从文件读取更多消息
	 */
	public int loadMoreMsgFromFile(int anchor) {
		
		int total = MsgFileUtil.processNewMessages(this, destid,type);
		return total;
	}

	public int resetUnsetMsgCount() {
		
		// The list is rebuilt from the file, so messages held only in memory are lost. The unread
		// count and the matching recent item's counter are both zeroed. The result is always 0.
		if(messages!=null && messages.size()>0)
		{
			messages.clear();
		}
		
		MsgFileUtil.loadMessages(this,destid,type);
		unreadmsg = 0;

		for(RecentItem item : GloableParams.RecentList) {
			if(item.userId ==destid && item.type ==type) {
				item.newNum = 0;
				break;
			}
		}
		return 0;
	}
}
