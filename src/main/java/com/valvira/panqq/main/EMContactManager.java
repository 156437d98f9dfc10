/*
 * Lazily created singleton whose blacklist methods keep one section per logged-in user in
 * Option.ini under the user path, reading the file again on every call.
 */
package com.valvira.panqq.main;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.list.bean.EMGroup;

import java.io.File;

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

	
	
	// 黑名单记在本服务器目录的 Option.ini（登录时从程序目录复制来），每个登录用户一节 [Black<我的ID>]
	public void addUserToBlackList(String username,boolean both){
		IniFile ini = new IniFile();
		ini.loadFromFile(optionFile());
		// The user name is the key and 1 is the value, so adding the same name again only rewrites
		// that key.
		ini.SetKeyValue("Black" + GloableParams.m_szUserId, username, "1");
		ini.saveToFile(optionFile());
	}

	public boolean isInBlackList(int userId){
		IniFile ini = new IniFile();
		ini.loadFromFile(optionFile());
		// Membership is only key presence, so any stored value counts; the id is turned into its
		// decimal string to match the key that addUserToBlackList wrote.
		return ini.GetKeyValue("Black" + GloableParams.m_szUserId, "" + userId) != null;
	}

	private static File optionFile(){
		return new File(PathUtil.getInstance().getUserPath() + "/Option.ini");
	}

	/**
	 * 从服务器上获取群
	 */
	public EMGroup getGroupFromServer(int  groupId){


		return null;
	}


}
