package com.valvira.panqq.main;

import com.valvira.panqq.list.bean.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	
	private static EMContactManager instance;
	private final List<String> blackList = new ArrayList<String>(); // 移入黑名单的用户

	private EMContactManager(){ }
	
	public static EMContactManager getInstance(){
		if(instance == null){
			instance =  new EMContactManager();
		}
		return instance;
	}

	
	
	public EMGroup getGroup(int  groupId){
		
		
			
		return null;
	}
	public void addContact(String username, String reason){
		
	}

	
	
	public void addUserToBlackList(String username,boolean both){
		if(!blackList.contains(username))
			blackList.add(username);
	}

	/**
	 * 从服务器上获取群
	 */
	public EMGroup getGroupFromServer(int  groupId){


		return null;
	}


}
