/*
 * Thin static facade that forwards each call unchanged to another loader or handler: group nodes
 * come from UserDataFile, single users from UserNodeLoader, and invite acknowledgements from
 * InviteMessageAckHandler, whose int result is returned as is.
 */
package com.valvira.panqq.list.utils;

import android.content.Context;

import com.valvira.panqq.UserDataFile;
import com.valvira.panqq.InviteMessageAckHandler;
import com.valvira.panqq.UserNodeLoader;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.list.bean.UserNode;

public class UserUtil {


	public static GroupNode readGroupNode(int nodeId, int groupId){
		return UserDataFile.loadGroupNode(nodeId,groupId);
	}

	public static UserNode readOneUser(Context ctx, long userId) {
		return UserNodeLoader.loadUserNode(ctx, userId);
	}
	
	public static int ackDealwithMessage(Context ctx, InviteMessage message, int code){
		return InviteMessageAckHandler.handleAck(ctx,message,code);
	}

}
