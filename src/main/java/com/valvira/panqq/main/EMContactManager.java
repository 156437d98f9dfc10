package com.valvira.panqq.main;

import com.valvira.panqq.list.bean.EMGroup;

public class EMContactManager {
	
	private static EMContactManager instance;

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
		
	}

	/**
	 * 从服务器上获取群
	 */
	public EMGroup getGroupFromServer(int  groupId){


		return null;
	}


}
