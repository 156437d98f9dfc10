/*
 * Changes the shared FriendTypes and Friends lists in GloableParams in place, and reads them by
 * list position for display. Updates scan by id and return 1 for a found entry, 2 for an appended
 * one and 0 for no match. The helpers at the end count friends of a type, find a user's type and
 * pick the n-th friend of a type.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;

import java.util.Iterator;
import java.util.List;

public class FriendUtils {

	/**
	 * Unlike DepartUtils.newType, an existing type is left unchanged. A new type takes its id from
	 * groupInfo.groupid and its name from groupname.
	 */
	public static int newType(int typeId, GroupInfo groupInfo) {
	
		Iterator<FriendType> friendTypes = GloableParams.FriendTypes.iterator();
		while (friendTypes.hasNext()) {
			FriendType friendType = friendTypes.next();
			if (friendType.getId() == typeId) {
				return 1;
			}
		}
		FriendType newFriendType = new FriendType();
		newFriendType.typeId = groupInfo.groupid;
		newFriendType.typename = groupInfo.groupname;
		newFriendType.index = 50;
		GloableParams.FriendTypes.add(newFriendType);
			
		return 2;

		
	}

	public static int deleteType(int typeId) {
		Iterator<FriendType> friendTypes = GloableParams.FriendTypes.iterator();
		while (friendTypes.hasNext()) {
			FriendType friendType = friendTypes.next();
			if(friendType.getId()==typeId){
				
				// Returning right after the removal means the iterator is never advanced over the
				// changed list.
				GloableParams.FriendTypes.remove(friendType);
				return 1;
			}
		}
		return 0;
	
	}

	public static int editTypeName(int typeId, String typeName,int typeIndex) {
		Iterator<FriendType> friendTypes = GloableParams.FriendTypes.iterator();
		while (friendTypes.hasNext()) {
			FriendType friendType = friendTypes.next();
			if(friendType.getId()==typeId){
				
				friendType.setName(typeName);
				friendType.setIndex(typeIndex);
				return 1;
			}
		}
		
		return 0;
	}

	/**
	 * A known friend has its nickname and type updated. A new friend is keyed by userInfo.destid,
	 * not by the userId argument, and imageid is wrapped as in DepartUtils.newMember (250 becomes
	 * 10).
	 */
	public static int newMember(int userId ,UserInfo userInfo){
		Iterator<Friend> friends = GloableParams.Friends.iterator();
		while (friends.hasNext()) {
			Friend friend = friends.next();
			if(friend.userId==userId){
				friend.nickname = userInfo.nickname;
				friend.type = userInfo.type;
				return 1;
			}
		}
		int imageid = userInfo.imageid;
		if (imageid < 0 || imageid > 120) {
			imageid = imageid % 120;
		}
		
		Friend newFriend = new Friend();
		newFriend.userId = userInfo.destid;
		newFriend.type = userInfo.type;
		newFriend.nickname = userInfo.nickname;
		newFriend.imageid = imageid;
		newFriend.userhead = userInfo.userhead;
		newFriend.index = userInfo.index;
		GloableParams.Friends.add(newFriend);
		
		
		return 2;
	}
	
	
	public static int deleteMember(int userId){
		Iterator<Friend> friends = GloableParams.Friends.iterator();
		while (friends.hasNext()) {
			Friend friend = friends.next();
			if(friend.userId==userId){
				GloableParams.Friends.remove(friend);
				return 1;
			}
		}
		
		return 0;
		
	}

	public static int editMemberName(int userId, String typeNickName,int memberIndex) {
		Iterator<Friend> friends = GloableParams.Friends.iterator();
		while (friends.hasNext()) {
			Friend friend = friends.next();
			if(friend.userId==userId){
			
				friend.setName(typeNickName);
				friend.setIndex(memberIndex);
				return 1;
			}
		}
		
		return 0;
		
	}
	
   public static int editMemberType(int userId, int typeId) {
	   Iterator<Friend> friends = GloableParams.Friends.iterator();
		while (friends.hasNext()) {
			Friend friend = friends.next();
			if(friend.userId==userId){
			
				friend.setUserType(typeId);
				return 1;
			}
		}
		
		return 0;

	}

	
	
	/**
	 * Picks the childPosition-th friend, counting from 0, whose type equals the typeId at
	 * groupPosition in FriendTypes. Example: with friend types [1, 2, 1, 1] and typeId 1,
	 * childPosition 1 gives Friends.get(2). If fewer friends match, index stays 0 and
	 * Friends.get(0) is returned whatever its type.
	 */
	public static Friend getChild(int groupPosition, int childPosition) {
		
		int type = GloableParams.FriendTypes.get(groupPosition).typeId;
		int index = 0;
		int count = 0;
		for(int i=0;i<GloableParams.Friends.size();i++)
		{	
		  if(GloableParams.Friends.get(i).type==type)
		  {
			  if(count==childPosition)
			  {
				  index=i;
				  break;
			  }
			  count++;
			 
		  }
		}
		return GloableParams.Friends.get(index);
	}

	
	
	/**
	 * Gives the same count as FriendUtil.getMemberCount.
	 */
	public static int getFriendCount(int type) {
		int count = 0  ;
		List<Friend> Friends=GloableParams.Friends;
		for( int index = 0 ;index < Friends.size();index++){
			Friend friend = Friends.get(index);
			if(friend.type==type){
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns an int, not a list: the type of the first friend with this userId, or 0 when none
	 * matches.
	 */
	public static int getFriendList(int userId) {
		int type = 0;
		List<Friend> Friends=GloableParams.Friends;
		for( int index = 0 ;index < Friends.size();index++){
			
			Friend friend = Friends.get(index);
			if(friend.userId==userId)
			{
				type = friend.type;
				break;
			}
		}
		return type;
	}

}
