/*
 * Process-wide application object that other code reaches through the static getInstance, which
 * stays null until onCreate runs. onCreate prepares the save directory and copies bundled data
 * files into it. After login, newUserLoginOk derives counters and an address class from
 * NetConfig.loginToken, and the start methods launch the background network threads that
 * exitAllThread later stops. Logging out either only fires a server request (userLogout) or, in
 * userLogOffline, resets NetConfig and broadcasts the login action once the server answers. It
 * also turns ids into "name,image" display strings by scanning the lists kept in GloableParams.
 */
package com.valvira.panqq.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.valvira.panqq.ConnectionManager;
import com.valvira.panqq.HotLink;
import com.valvira.panqq.NearbyBroadcastThread;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.NearbySubnetScanThread;
import com.valvira.panqq.ServerPingThread;
import com.valvira.panqq.SyncThread;
import com.valvira.panqq.TcpListener;
import com.valvira.panqq.client.callback.getCallBack;
import com.valvira.panqq.client.setInfoClient;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.IPUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BaseApplication
extends Application
{
	/**
	 * Activities registered through addActivity; exit finishes them in insertion order and skips
	 * null entries.
	 */
	protected List<Activity> activityList = new LinkedList();
	/**
	 * Each action constant below has a getter that returns the same literal rather than the
	 * constant, so a renamed action must be changed in both places.
	 */
	private static final String AckMessageBroadcastAction = "com.panqq.AckMessageBroadcastAction";
	private static final String CmdMessageBroadcastAction = "com.panqq.CmdMessageBroadcastAction";
	private static final String DeliveryAckMessageBroadcastAction = "com.panqq.DeliveryAckMessageBroadcastAction";
	private static final String EditUserTreeBroadcastAction = "com.panqq.EditUserTreeBroadcastAction";
	private static final String MyOnTimerBroadcastAction = "com.panqq.MyOnTimerBroadcastAction";
	private static final String NewLivePersonBroadcastAction = "com.panqq.NewLivePersonBroadcastAction";
	private static final String NewMessageBroadcastAction = "com.panqq.NewMessageBroadcastAction";
	private static final String NewNearPeopleBroadcastAction = "com.panqq.NewNearPeopleBroadcastAction";
	private static final String NewUserLoginBroadcastAction = "com.panqq.NewUserLoginBroadcastAction";
	private static final String SysMessageBroadcastAction = "com.panqq.SysMessageBroadcastAction";
	private static final String SystemRightcastAction = "com.panqq.SystemRightcastAction";
	private static final String UpdataUserBroadcastAction = "com.panqq.UpdataUserBroadcastAction";

	/**
	 * Notification preferences, both set to true in onCreate and held only in memory.
	 */
	protected static boolean isSOUND;
	protected static boolean isVIBRATE;

	public static BaseApplication getInstance()
	{
		return instance;
	}
	protected static BaseApplication instance;
	public static int getRandomStreamId()
	{
		// nextDouble is in [0,1), so the id is in 10000..19999; for example, 0.25 gives
		// floor(12500.0) = 12500.
		int i = (int)Math.floor(10000.0D + new Random().nextDouble() * 10000.0D);
		return i;
	}

	public static boolean getSoundFlag() {
		return isSOUND;
	}

	public static boolean getVibrateFlag() {
		return isVIBRATE;
	}

	public static void setSoundFlag(boolean enabled) {
		isSOUND = enabled;
	}

	public static void setVibrateFlag(boolean enabled) {
		isVIBRATE = enabled;
	}

	/**
	 * Sends the logout request only when a login token is set; both callbacks are empty, so unlike
	 * userLogOffline no local state is reset whatever the server answers.
	 */
	private void userLogout(int reason) {
		int user_id = NetConfig.localUdpPort;
		FriendUtils.getFriendList(user_id);
		String loginToken = NetConfig.loginToken;

		if (TextUtils.isEmpty(loginToken))
			return;

		setInfoClient.UserLoginOut(user_id, new getCallBack() {
			
			@Override
			public void onSuccess(int statusCode, byte[] responeByte) {
			}
			
			@Override
			public void onFailure(int statusCode, String respone) {
			}
		});
		 
	}

	public void addActivity(Activity activity) {
		this.activityList.add(activity);
	}

	/**
	 * Logs out first, then stops the network threads, then finishes the activities. Any exception
	 * is caught and printed, so a failure while stopping threads leaves every activity unfinished.
	 */
	public void exit() {
	
		String loginToken = NetConfig.loginToken;
		if (!TextUtils.isEmpty(loginToken))
			userLogout(1);
		try {
			exitAllThread();
			Iterator iterator = this.activityList.iterator();
			// The inner loop skips null entries; the outer loop finishes each non-null activity
			// and ends by returning once the iterator is exhausted.
			while (true) {
				 Activity activity;
				do {
					if (!iterator.hasNext()) {
						return;
					}

					 activity = (Activity)iterator.next();
				} while (activity == null);
				 activity.finish();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the connection manager, TCP listener, server ping and nearby broadcast threads, then
	 * closes all hot links; the first two are looked up with this application as both instance and
	 * context source.
	 */
	public void exitAllThread()
	{
		 ConnectionManager.getInstance(BaseApplication.getInstance(),this.getApplicationContext()).stop();
		 TcpListener.getInstance(BaseApplication.getInstance(),this.getApplicationContext()).stopThread();
		 ServerPingThread.getInstance().stop();
		 NearbyBroadcastThread.getInstance().stop();

		HotLink.closeAllLinks();
	}

	public String getAckMessageBroadcastAction() {
		return "com.panqq.AckMessageBroadcastAction";
	}

	public String getCmdMessageBroadcastAction() {
		return "com.panqq.CmdMessageBroadcastAction";
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return "com.panqq.DeliveryAckMessageBroadcastAction";
	}

	public String getEditUserBroadcastAction() {
		return "com.panqq.EditUserTreeBroadcastAction";
	}

	public String getMyOnTimerBroadcastAction() {
		return "com.panqq.MyOnTimerBroadcastAction";
	}

	/**
	 * Returns the first near person whose send id matches, as "name,imagePos", or a single space
	 * when none matches.
	 */
	public String getNearbyName(int id) {
		String result=" " ;
		for(NearPeople nearpeople : GloableParams.NearPeoples)
		{
			 if(nearpeople.getSendId()==id)
			 {
				 result= nearpeople.getName()+","+nearpeople.getImagePos();break;
			 }
		}
		   return  result;
		
	}

	public String getNewLivePersonBroadcastAction() {
		return "com.panqq.NewLivePersonBroadcastAction";
	}

	public String getNewMessageBroadcastAction() {
		return "com.panqq.NewMessageBroadcastAction";
	}

	public String getNewNearPeopleBroadcastAction() {
		return "com.panqq.NewNearPeopleBroadcastAction";
	}

	public String getNewUserLoginBroadcastAction() {
		return "com.panqq.NewUserLoginBroadcastAction";
	}

	/**
	 * Lookup order is friends, then ids 2000 to 2009, then departments; the first match wins, and
	 * a single space comes back when nothing matches.
	 */
	public String getRecentName(int id) {
		String result="";
		Iterator iterator = GloableParams.Friends.iterator();
		/*好友的昵称，后面为头像*/
		
	    while (iterator.hasNext()) {
			 final Friend friend = (Friend)iterator.next();
			if (friend.getUserId()==id)
			{
				return friend.nickname + "," + friend.imageid;
			}
		}
		if (!TextUtils.isEmpty(result)) {
			return null;
		}
		  result = null;
		/*记录小黑的昵称*/
		if ((id >= 2000) && (id < 2010)) {
			// For example, id 2003 gives i = 3 and the string "小黑3,3", with the same number also
			// used as the image id.
			int i = id - 2000;
			return   "小黑" + i + "," + i;
		}
		
		/*部门，格式"nickname,imageid"*/
		  iterator = GloableParams.DepartMents.iterator();
		while (iterator.hasNext()) {
			final  DepartMent department = (DepartMent)iterator.next();
			if (department.getId()==id)
				{
					return department.nickname + "," + department.imageid;
				}
		}
		if (!TextUtils.isEmpty(result)) {
			return null;
		}
	    result = " ";
		return result;
	}

	/**
	 * Dispatches on recentType. Below 5 it is a person: ids up to 10000 are looked up among nearby
	 * people and larger ids through getRecentName(int). Types 5, 7 and 8 search departs, crowds
	 * and classes and append the fixed image number 5, 3 or 4. Any other type, or no match, yields
	 * a single space. For example, type 2 with id 500 uses getNearbyName, while type 2 with id
	 * 12000 uses the friend search.
	 */
	public String getRecentName(int id, int recentType)
	{
		String result =" ";
		if ((recentType < 5) && (id <= 10000))
		{
			result = getNearbyName(id);
			return result;
		}
		if (recentType < 5) {
			result = getRecentName(id);
			return result;
		}
		 if (recentType == 5)
		{
		Iterator iterator = GloableParams.Departs.iterator();
			 while (iterator.hasNext()) {
			 final  Depart depart = (Depart)iterator.next();
			if (depart.getId()==id)
			{
				return  depart.deptname + "," + 5;
			}
		}
		return result;
	}
		else if (recentType == 7)
		{

		 Iterator iterator = GloableParams.MyCrowds.iterator();


	    while (iterator.hasNext()) {
			 final EMGroup myCrowd = (EMGroup)iterator.next();
			if (myCrowd.getId()==id) {
		  return myCrowd.getGroupName() + "," + 3;
			}
		}
		return result;
	}
		else if (recentType == 8)
		{
		
    	Iterator iterator = GloableParams.MyClasss.iterator();
      while (iterator.hasNext())
		{
			final EMGroup myClass = (EMGroup)iterator.next();
			if (myClass.getId()==id)
			{
				return  myClass.nickname + "," + 4;
			}
		}
		return result;
	}
	return result;
		 
	}

	public String getSysMessageBroadcastAction() {
		return "com.panqq.SysMessageBroadcastAction";
	}

	public String getSystemRightcastAction() {
		return "com.panqq.SystemRightcastAction";
	}

	public String getUpdataUserBroadcastAction() {
		return "com.panqq.UpdataUserBroadcastAction";
	}

	/**
	 * Same value that the logout methods send as the user id.
	 */
	public int getUser_2()
	{
		return NetConfig.localUdpPort;
	}

	/**
	 * Creates the per-user file path keyed by the login token, so it needs a token set after
	 * login; onCreate uses the no-argument variant instead.
	 */
	public void initFilePath() {
	String token=NetConfig.loginToken;
		PathUtil.createFilePath(token);
	}

	/**
	 * Resets the counters that newUserLoginOk sets up; udpSendCount drops back to 256 from the
	 * 2048 used while logged in.
	 */
	public void logUserLogExit() {
		 NetConfig.lastActiveTime = 0L;
		NetConfig.seqIndex = 0;

		NetConfig.udpSendCount = 256;
	}

	public void logoff() {

	}

	public void logout() {
		userLogout(0);
	}

	/**
	 * Expects NetConfig.loginToken to hold a dotted IPv4 address: its numeric value goes into
	 * lastActiveTime and its address class into seqIndex, with 0 for an empty token.
	 */
	public void newUserLoginOk() {
		NetConfig.udpSendCount = 2048 ;
		NetConfig.friendCount = NetConfig.initialFriendCount;
		NetConfig.onlineCount = NetConfig.initialOnlineCount;
		NetConfig.recvBytes =IPUtils.ipToLongLittleEndian(NearbyBroadcastThread.getLocalIp());
		long l = IPUtils.ipToLong(NetConfig.loginToken);
		NetConfig.lastActiveTime = l;
		if (TextUtils.isEmpty(NetConfig.loginToken))
		{
			NetConfig.seqIndex = 0;
			return;
		}

		// address class: loopback, 192.168/16, 172.16/12, 10/8, other
		if (NetConfig.loginToken.equals("127.0.0.1"))
			NetConfig.seqIndex = 1;
		else {
			// Dividing by 65536, 1048576 and 16777216 drops the low 16, 20 and 24 bits of l,
			// leaving 16-, 12- and 8-bit prefixes of a 32-bit address to compare; the branches are
			// tried in that order, and 5 covers every other address.
			if (l / 65536L == 49320L) {
				NetConfig.seqIndex =2;
			}
			else {
				if (l / 1048576L == 2753L) {
					NetConfig.seqIndex =3;
				}
				else {
					if (l / 16777216L == 10L) {
						NetConfig.seqIndex =4;
					}
					else
						NetConfig.seqIndex =5;
				}
			}
		}
	}

	public void oldUserLogout() {
		userLogout(2);
	}

	@Override
	public void onCreate()
	{
		  super.onCreate();
		// Keeps only the first instance, so getInstance returns null until this runs.
		if (instance == null) {
			instance = this;
		}
		// Creates the save directory before the copies below write user.dat, msg.dat and the ini
		// files into PathUtil.SAVE_PATH.
		PathUtil.createFilePath();
		PathUtil. copyFilesFassets(this.getApplicationContext(),"user.dat",PathUtil.SAVE_PATH + "/user.dat");	
		PathUtil. copyFilesFassets(this.getApplicationContext(),"msg.dat",PathUtil.SAVE_PATH + "/msg.dat");
		PathUtil. copyFilesFassets(this.getApplicationContext(),"SerVer.ini",PathUtil.SAVE_PATH + "/SerVer.ini");	
		PathUtil.copyFilesFassets(this.getApplicationContext(),"ipFriend.ini",PathUtil.SAVE_PATH + "/ipFriend.ini");
		PathUtil. copyFilesFassets(this.getApplicationContext(),"netEmojicon.ini",PathUtil.SAVE_PATH + "/netEmojicon.ini");	
		PathUtil.copyFilesFassets(this.getApplicationContext(), "Option.ini", PathUtil.SAVE_PATH +"/Option.ini");	
		
		isSOUND = true;
		isVIBRATE = true;

    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("BaseApplication", "onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e("BaseApplication", "onTerminate");
	}

	/**
	 * Starts the same NearbyBroadcastThread singleton that exitAllThread stops.
	 */
	public void startHeartThread() {
		NearbyBroadcastThread.getInstance().start();

	}

	public void startPingGroupThread() {
		// Each call creates a new scan thread object and keeps no reference to it.
		new NearbySubnetScanThread().startSending();
	}

	public void startPingThread() {
		  
		ServerPingThread.getInstance().start();
	}

	public void startUpdataThread() {
		SyncThread.startSync(287);
	}

	public void stopPingThread() {
		ServerPingThread.getInstance().stop();
	}

	/**
	 * Unlike userLogout, the success callback clears the session: it stops pinging, empties the
	 * token, sets localUdpPort back to 10000, resets the counters and broadcasts the login action
	 * with mode 1; on failure nothing changes.
	 */
	public void userLogOffline(int reason) {
		int user_id = NetConfig.localUdpPort;
		FriendUtils.getFriendList(user_id);
		String loginToken = NetConfig.loginToken;
		 
		if (TextUtils.isEmpty(loginToken))
			return;

		 setInfoClient.UserLoginOut(user_id, new getCallBack() {
			
			@Override
			public void onSuccess(int statusCode, byte[] responeByte) {
				
				BaseApplication.getInstance().stopPingThread();
				NetConfig.loginToken = "";
				NetConfig.localUdpPort = 10000;
				 BaseApplication.getInstance().logUserLogExit();
				  Intent intent =  new Intent( BaseApplication.getInstance().getNewUserLoginBroadcastAction());

				  intent.putExtra("mode", 1);
				   BaseApplication.getInstance().sendBroadcast(intent);

			}
			
			@Override
			public void onFailure(int statusCode, String respone) {
			}
		});
		 
	}
}
