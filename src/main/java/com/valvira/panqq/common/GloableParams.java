/*
 * Process-wide mutable state shared through public static fields. It holds screen sizes, chat mode
 * constants, in-memory contact and group lists, the current user's identity defaults and heartbeat
 * counters. Nothing here is final except the two mode constants, so any class may read or replace
 * these values at any time.
 */
package com.valvira.panqq.common;

import com.valvira.panqq.client.entity.LookGroupFor;
import com.valvira.panqq.client.entity.LookUserFor;
import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.common.bean.TypeInfo;
import com.valvira.panqq.common.bean.UserDetailInfo;
import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.list.bean.Address;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.ContactUser;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.main.bean.RecentItem;

import java.util.ArrayList;
import java.util.List;

public class GloableParams {
	
	/**
	 * These two stay 0 until some code assigns them; screenWidth and screenHeight instead start at
	 * 480 by 640.
	 */
	public static int WIN_WIDTH;
	public static int WIN_HEIGHT;
	
	public static int screenWidth=480;
	public static int screenHeight=640;
	
	
	/**
	 * Chat mode values 1 and 2.
	 */
	public static final int CHATMODE_SINGLE = 1;  //单聊
	public static final int CHATMODE_GROUP = 2;   //群聊
	/**
	 * Each list starts empty and is shared by reference, so every reader sees the same mutable
	 * ArrayList instance.
	 */
	public static List<ContactUser> Contacts = new ArrayList<ContactUser>();
	
	
	public static Boolean isHasPulicMsg = false;
	
	public static List<NearPeople> NearPeoples = new ArrayList<NearPeople>();
	public static List<LivePerson> LivePersons = new ArrayList<LivePerson>();
	public static List<FriendType> FriendTypes = new ArrayList<FriendType>();
	public static List<Friend> Friends = new ArrayList<Friend>();
	
	public static List<Depart> Departs = new ArrayList<Depart>();
	public static List<DepartMent> DepartMents = new ArrayList<DepartMent>();
	
	/**
	 * City data reuses the Depart and DepartMent types of the department lists but keeps separate
	 * list instances.
	 */
	public static List<Depart> Citys = new ArrayList<Depart>();
	public static List<DepartMent> CityMates= new ArrayList<DepartMent>();
	
	public static List<RecentItem> RecentList = new ArrayList<RecentItem>();
	
	public static List<Address> AddressList = new ArrayList<Address>();
	
	public static List<FriendType> Colleges = new ArrayList<FriendType>();
	
	public static List<ContactRecord> ConnectList = new ArrayList<ContactRecord>();
	
	public static List<EMGroup> MyCrowds = new ArrayList<EMGroup>(); //好友群
	public static List<EMGroup> MyClasss = new ArrayList<EMGroup>(); //班级群
	public static List<EMGroup> MyPartys = new ArrayList<EMGroup>(); //党派群
	public static List<EMGroup> MyGroups = new ArrayList<EMGroup>(); //活动直播间
	
	public static List<InviteMessage> InviteList = new ArrayList<InviteMessage>();
	public static List<InformMessage> InformList = new ArrayList<InformMessage>();
	
	
	
	/**
	 * Defaults for the logged-in identity and server, in force until something overwrites them.
	 */
	public static int m_szUserId = 10000;
	public static String m_szUserName = "阳关故人";
	public static int m_szImage = 1;
	public static int m_lanUserId = 1000;
	public static String m_lanUserName="后会有期";
	public static String m_szServerIp ="";
	public static String m_szServerName = "";
	public static String m_AdminName = "";
	
	public static LookUserFor lookUserFor  = new LookUserFor();
	public static LookGroupFor lookGroupFor = new LookGroupFor();
	/**
	 * Built during class initialization with m_szUserId's value at that moment. That value is
	 * 10000 because the field is declared earlier, and a later reassignment of m_szUserId does not
	 * change it.
	 */
	public static UserDetailInfo myUserInfo = new UserDetailInfo(m_szUserId);
	public static TypeInfo moneyInfo = new TypeInfo(); //交易记录
	
	//心跳计数次数
	public static int n_MyOnTimerCount =0;
	/**
	 * All counters start at 0.
	 */
	public static int n_SystemAlarmCount =0;
	public static int n_SystemRunCount =0;
	public static int n_MediaSendCount=0;
	public static int n_MediaRecvCount=0;
	public static int n_AudioSendCount = 0;
	public static int n_AudioRecvCount= 0;
	
	/**
	 * Null until assigned, so readers must handle the null case.
	 */
	public static  NearPeople NearByme = null;  //我的签到属性（获取当前的地址）
	public static String myLocName = "NearBy";
	public static int myLocImage = 14;
	
	public static String locSignal = "Signal"; //地图标识
	
	
	/**
	 * Delegates to BaseApplication.getInstance().
	 */
	public static BaseApplication getInstance()
	{
		return BaseApplication.getInstance();
	}
	
}
