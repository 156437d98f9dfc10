/*
 * Applies a contact or group edit to the in-memory list for one chat mode, then announces the
 * change with an app broadcast. Each public method first reads ids, names or flags from a bean,
 * then picks a utility class by mode code. The codes are 2 friend, 5 department, 6 party, 7 crowd,
 * 8 class, 9 discussion group and 11 same city. Every path, including an unmatched mode, ends in
 * sendEditBroadcast, so every method returns true. EditFriend and EditFriendType sit above the
 * others and map friend dialog outcomes onto the add, delete or rename methods.
 */
package com.valvira.panqq.common;

import android.content.Intent;

import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.ClassUtils;
import com.valvira.panqq.list.utils.CrowdUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.GroupUtils;
import com.valvira.panqq.list.utils.PartyUtils;
import com.valvira.panqq.main.BaseApplication;

/**
 * Stateless holder of static methods; the only side effects are the utility-class calls and the
 * broadcast.
 */
public class EditResult {
	

	
	//编辑分组
	public static boolean EditTypeName(int chatmode,GroupInfo groupinfo)
	{
		// Modes 9, 6, 7 and 8 rename by group id alone, while modes 5, 11 and 2 also pass the
		// bean's index to the utility.
		int userid = groupinfo.userid;
		int groupid = groupinfo.groupid;
		String szTypeName = groupinfo.nickname;
		int index = groupinfo.index;
		switch (chatmode) {
		case 9:  //讨论组
			GroupUtils.editGroupName(groupid, szTypeName);
			break;
		case 6:   //党派
			PartyUtils.editGroupName(groupid, szTypeName);
			break;
		case 7:  //群
			CrowdUtils.editGroupName(groupid, szTypeName);
			break;
		case 8:  //班级
			ClassUtils.editGroupName(groupid, szTypeName);
			break;
		case 5:   //科室
			DepartUtils.editTypeName(groupid, szTypeName, index);
			break;
		case 11:  //同城
			CityUtils.editTypeName(groupid, szTypeName, index);
			break;
		case 2:  //好友
			FriendUtils.editTypeName(groupid, szTypeName, index);
			break;
		default:
			break;
		}
		// Reached even when chatmode matches no case, so an unknown mode still sends a broadcast
		// and still returns true.
		return sendEditBroadcast(chatmode);
	}
	
	//删除成员
		public static boolean DeleteMember(int chatmode,UserInfo userinfo)
		{
			int userid = userinfo.userid;
			// destid is the member id here. Friend mode deletes by that id alone, modes 5 and 11
			// delete by userid alone, and the other modes use the pair.
			int memberid = userinfo.destid;
			switch (chatmode) {
			case 2:  //好友
				FriendUtils.deleteMember(memberid);
				break;
			case 9:  //讨论组
				GroupUtils.deleteMember(userid,memberid);
				break;
			case 6:   //党派
				PartyUtils.deleteMember(userid,memberid);
				break;
			case 7:  //群
				CrowdUtils.deleteMember(userid,memberid);
				break;
			case 8:  //班级
				ClassUtils.deleteMember(userid,memberid);
				break;
			case 5:   //科室
				DepartUtils.deleteMember(userid);
				break;
			case 11:  //同城
				CityUtils.deleteMember(userid);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		//删除分组
		public static boolean DeleteGroup(int chatmode,GroupInfo groupinfo)
		{
			// Every mode in this switch deletes by group id alone; userid is not passed on.
			int userid = groupinfo.userid;
			int groupid = groupinfo.groupid;
			switch (chatmode) {
			case 2:  //好友
				FriendUtils.deleteType(groupid);
				break;
			case 9:  //讨论组
				GroupUtils.deleteType(groupid);
				break;
			case 6:   //党派
				PartyUtils.deleteType(groupid);
				break;
			case 7:  //群
				CrowdUtils.deleteType(groupid);
				break;
			case 8:  //班级
				ClassUtils.deleteType(groupid);
				break;
			case 5:   //科室
				DepartUtils.deleteType(groupid);
				break;
			case 11:  //同城
				CityUtils.deleteType(groupid);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		//用户应答
		public static boolean userApply(int chatmode,UserInfo userinfo)
		{
			// The bean's destid carries the group id and its power field carries the apply id.
			// Modes 5 and 11 receive no group id.
			int userid = userinfo.userid;
			int groupid = userinfo.destid;
			int applyid = userinfo.power;
			switch (chatmode) {
			case 9:  //讨论组
				GroupUtils.userApply(userid,groupid,applyid);
				break;
			case 6:   //党派
				PartyUtils.userApply(userid,groupid,applyid);
				break;
			case 7:  //群
				CrowdUtils.userApply(userid,groupid,applyid);
				break;
			case 8:  //班级
				ClassUtils.userApply(userid,groupid,applyid);
				break;
			case 5:   //科室
				DepartUtils.userApply(userid,applyid);
				break;
			case 11:  //同城
				CityUtils.userApply(userid,applyid);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		//用户创建群
		public static boolean userCreate(int chatmode,GroupEditInfo groupeditinfo)
		{
			// No friend case exists here, so mode 2 skips any list change and only sends the
			// broadcast.
			int userid = groupeditinfo.userid;
			int groupid = groupeditinfo.groupid;
			switch (chatmode) {
			case 9:  //讨论组
				GroupUtils.userCreate(groupid,groupeditinfo);
				break;
			case 6:   //党派
				PartyUtils.userCreate(groupid,groupeditinfo);
				break;
			case 7:  //群
				CrowdUtils.userCreate(groupid,groupeditinfo);
				break;
			case 8:  //班级
				ClassUtils.userCreate(groupid,groupeditinfo);
				break;
			case 5:   //科室
				DepartUtils.userCreate(groupid,groupeditinfo);
				break;
			case 11:  //同城
				CityUtils.userCreate(groupid,groupeditinfo);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		//用户请求加入群
		public static boolean userJoin(int chatmode,UserEditInfo usereditinfo)
		{
			// The same six modes as userCreate; each utility receives the full bean alongside the
			// two ids.
			int userid = usereditinfo.userid;
			int groupid = usereditinfo.destid;
			switch (chatmode) {
			case 9:  //讨论组
				GroupUtils.userJoin(userid,groupid,usereditinfo);
				break;
			case 6:   //党派
				PartyUtils.userJoin(userid,groupid,usereditinfo);
				break;
			case 7:  //群
				CrowdUtils.userJoin(userid,groupid,usereditinfo);
				break;
			case 8:  //班级
				ClassUtils.userJoin(userid,groupid,usereditinfo);
				break;
			case 5:   //科室
				DepartUtils.userJoin(userid,groupid,usereditinfo);
				break;
			case 11:  //同城
				CityUtils.userJoin(userid,groupid,usereditinfo);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		
		
		//编辑备注名
		public static boolean EditMemberName(int chatmode,UserInfo userInfo)
		{
			// In friend mode the destid value is passed as the only key, whereas modes 9, 6, 7 and
			// 8 pass both userid and destid.
			int userid = userInfo.userid;
			int groupid = userInfo.destid;
			String szNickName = userInfo.nickname;
			int index = userInfo.index;
			switch (chatmode) {
			case 2:  //好友
				FriendUtils.editMemberName(groupid, szNickName, index);
				break;
			case 9:  //讨论组
				GroupUtils.editMemberName(userid, groupid, szNickName, index);
				break;
			case 6:   //党派
				PartyUtils.editMemberName(userid, groupid, szNickName, index);
				break;
			case 7:  //群
				CrowdUtils.editMemberName(userid, groupid, szNickName, index);
				break;
			case 8:  //班级
				ClassUtils.editMemberName(userid, groupid, szNickName, index);
				break;
			case 5:   //科室
				DepartUtils.editMemberName(userid, szNickName, index);
				break;
			case 11:  //同城
				CityUtils.editMemberName(userid, szNickName, index);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		
		//编辑群成员权限
		public static boolean EditMemberPower(int chatmode,UserInfo userInfo)
		{
			// No friend case exists here; modes 5 and 11 take userid and power without the group
			// id.
			int userid = userInfo.userid;
			int groupid = userInfo.destid;
			int power = userInfo.power;
			switch (chatmode) {
			case 9:  //讨论组
				GroupUtils.editMemberPower(userid, groupid, power);
				break;
			case 6:   //党派
				PartyUtils.editMemberPower(userid, groupid, power);
				break;
			case 7:  //群
				CrowdUtils.editMemberPower(userid, groupid, power);
				break;
			case 8:  //班级
				ClassUtils.editMemberPower(userid, groupid, power);
				break;
			case 5:   //科室
				DepartUtils.editMemberPower(userid, power);
				break;
			case 11:  //同城
				CityUtils.editMemberPower(userid, power);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		//编辑成员类型
		public static boolean EditMemberType(int chatmode,UserInfo userInfo)
		{
			// Only modes 2, 5 and 11 change anything; any other mode just broadcasts. Friend mode
			// is keyed by destid, the other two by userid.
			int userid = userInfo.userid;
			int type = userInfo.type;
			switch (chatmode) {
			case 2:  //好友
				FriendUtils.editMemberType(userInfo.destid, type);
				break;
			case 5:   //科室
				DepartUtils.editMemberType(userid, type);
				break;
			case 11:  //同城
				CityUtils.editMemberType(userid, type);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
				
		//用户退出群
		public static boolean ExitGroup(int chatmode,GroupInfo groupInfo)
		{
			// Every handled mode leaves by group id alone.
			int userid = groupInfo.userid;
			int groupid = groupInfo.groupid;
			switch (chatmode) {
			case 9:  //讨论组
				GroupUtils.exitGroup(groupid);
				break;
			case 6:   //党派
				PartyUtils.exitGroup(groupid);
				break;
			case 7:  //群
				CrowdUtils.exitGroup(groupid);
				break;
			case 8:  //班级
				ClassUtils.exitGroup(groupid);
				break;
			case 5:   //科室
				DepartUtils.exitGroup(groupid);
				break;
			case 11:  //同城
				CityUtils.exitGroup(groupid);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		//增加分组
		public static boolean NewGroup(int chatmode,GroupInfo groupInfo)
		{
			// All seven modes receive the group id plus the whole bean, so the utility can read
			// any other fields it needs from it.
			int userid = groupInfo.userid;
			int groupid = groupInfo.groupid;
			switch (chatmode) {
			case 2:  //好友
				FriendUtils.newType(groupid, groupInfo);
				break;
			case 9:  //讨论组
				GroupUtils.newType(groupid, groupInfo);
				break;
			case 6:   //党派
				PartyUtils.newType(groupid, groupInfo);		
				break;
			case 7:  //群
				CrowdUtils.newType(groupid, groupInfo);
				break;
			case 8:  //班级
				ClassUtils.newType(groupid, groupInfo);
				break;
			case 5:   //科室
				DepartUtils.newType(groupid, groupInfo);
				break;
			case 11:  //同城
				CityUtils.newType(groupid, groupInfo);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		//增加成员
		public static boolean NewMember(int chatmode,UserInfo userInfo)
		{
			// Modes 5 and 11 omit destid and pass only userid with the bean.
			int userid = userInfo.userid;	
			int groupid = userInfo.destid;
			switch (chatmode) {
			case 2:  //好友
				FriendUtils.newMember(groupid, userInfo);
				break;
			case 9:  //讨论组
				GroupUtils.newMember(userid, groupid, userInfo);
				break;
			case 6:   //党派
				PartyUtils.newMember(userid, groupid, userInfo);
				break;
			case 7:  //群
				CrowdUtils.newMember(userid, groupid, userInfo);
				break;
			case 8:  //班级
				ClassUtils.newMember(userid, groupid, userInfo);
				break;
			case 5:   //科室
				DepartUtils.newMember(userid, userInfo);
				break;
			case 11:  //同城
				CityUtils.newMember(userid, userInfo);
				break;
			default:
				break;
			}
			return sendEditBroadcast(chatmode);
		}
		
		/**
		 * The action string comes from BaseApplication, and the Chat_Type extra carries the mode.
		 * The constant true return is what every method in this class hands back to its caller.
		 */
		public static boolean sendEditBroadcast(int chatmode)
		{
			Intent szMsgIntent = new Intent(BaseApplication.getInstance().getEditUserBroadcastAction());
			szMsgIntent.putExtra("Chat_Type", chatmode); 
			BaseApplication.getInstance().sendBroadcast(szMsgIntent);
			return true;
		}
		
		//好友编辑(修改备注、排序和分类, 或删除)之后
		public static boolean EditFriend(UserInfo user,int oldtype)
		{
			// A delete outcome returns right after the removal, so no type or name update is
			// attempted for that friend.
			if (oldtype == DefineUser.ASK_FRIEND_DELETEUSER)
				return DeleteMember(2, user);
			// Calls FriendUtils directly instead of EditMemberType, so the update yields one
			// broadcast (from EditMemberName) instead of two.
			FriendUtils.editMemberType(user.destid, user.type);
			return EditMemberName(2, user);
		}

		//好友分类新建、修改或删除之后
		public static boolean EditFriendType(GroupInfo group,int oldindex)
		{
			// The add sentinel is checked first, then the delete sentinel; any other oldindex
			// value is treated as a rename. Each path broadcasts mode 2 exactly once.
			if (oldindex == DefineUser.ASK_FRIEND_ADDTYPE)
				return NewGroup(2, group);
			if (oldindex == DefineUser.ASK_FRIEND_DELETETYPE)
				return DeleteGroup(2, group);
			return EditTypeName(2, group);
		}
}
