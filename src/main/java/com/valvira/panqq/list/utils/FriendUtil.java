/*
 * Lookups over the shared Friends and FriendTypes lists in GloableParams, where a friend belongs
 * to a type through its type field. Each search is a linear scan that takes the first match. A
 * miss returns 0, an empty string, false or null.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendUtil {
	
	public static int getGroupCount() {
		return GloableParams.FriendTypes.size();
	}

	
	/**
	 * Returns the shared list object itself, so changes a caller makes are seen by every lookup
	 * here.
	 */
	public static List<FriendType> getGroupList() {
		return GloableParams.FriendTypes;
	}

	
	
	/**
	 * Counts friends whose type equals typeId; for example, types [1, 2, 1] with typeId 1 give 2.
	 */
	public static int getMemberCount(int typeId) {
		int num = 0;
		Iterator<Friend> friends = GloableParams.Friends.iterator();
		while (friends.hasNext()) {
			Friend friend = friends.next();
			if(friend.type==typeId)
			{
				num++;
			}
		}
		return num;
	}
	
	public static int getAllMemberCount(){
		return GloableParams.Friends.size();
	}

	/**
	 * Returns null, not an empty list, when no friend has this type, because the list is only
	 * created on the first match.
	 */
	public static List<Friend> getMemberList(int typeId) {
		List<Friend> members = null;
		Iterator<Friend> friends = GloableParams.Friends.iterator();
		while (friends.hasNext()) {
			Friend friend = friends.next();
			if(friend.type==typeId)
			{
				if (members == null) {
					members = new ArrayList<Friend>();
				}
				members.add(friend);
			}
		}
		return members;
	}

	public static String getMemberName(int userId) {
	   String name="";
	   Friend tempFriend;
	   for(int i=0;i<GloableParams.Friends.size();i++)
	   {
		   tempFriend = GloableParams.Friends.get(i);
		   if(tempFriend.userId==userId)
		   {
			   return tempFriend.getName();
		   }
	   }
		return name;
	}

	public static String getGroupName(int groupId) {
		Iterator<FriendType> friendTypes = GloableParams.FriendTypes.iterator();
		while (friendTypes.hasNext()) {
			FriendType friendType = friendTypes.next();
			if(friendType.getId()==groupId)
			{
				return friendType.getName();
			}
		}
		return "";

	}

	public static boolean isTypeExist(int groupId) {
		for (FriendType friendType : GloableParams.FriendTypes) {
			if (friendType.getId() == groupId)
				return true;
		}
		return false;
	}

	/**
	 * Returns 0 when the user is absent, which callers cannot tell apart from a friend filed under
	 * type 0.
	 */
	public static int getMemberType(int userId) {
       int type=0;
       Friend tempFriend;
       for(int i=0;i<GloableParams.Friends.size();i++)
       {
    	   tempFriend = GloableParams.Friends.get(i);
    	   if(tempFriend.userId==userId)
    	   {
    		  type = tempFriend.type;
    		  break;
    	   }
       }
		return type;

	}

	public static List<Friend> getAllMemberList() {
		return GloableParams.Friends;
	}

	/**
	 * Returns null when no friend has this userId.
	 */
	public static Friend getFriend(int userId) {
		Friend tempFriend;
		for(int i=0;i<GloableParams.Friends.size();i++)
		{
			tempFriend = GloableParams.Friends.get(i);
			if(tempFriend.userId==userId)
			{
				return tempFriend;
			}
		}
		return null;
	}

}
