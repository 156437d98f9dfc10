/*
 * Static helpers for sending commands, custom byte data and text to a receiver. Only the
 * four-argument sendCommand does any work: it builds a CommandSender from its arguments and calls
 * send. Every overload returns true.
 */
package com.valvira.panqq.main;

import com.valvira.panqq.list.bean.UserNode;
import com.valvira.panqq.CommandSender;

import java.util.List;

public class EXMediaManager {
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private EXMediaManager(){}
	public static boolean sendCommand(int tranType,int sendId,int recvId,int businessType){
		new CommandSender(tranType,sendId,recvId,businessType).send();	
		return true;
	}
	public static boolean sendCommand(int tranType,int sendId,int recvId,int businessType,int groupUserAction,int groupMembers){
		return true;
	}
	public static boolean sendCommand(int tranType,int sendId,int recvId,int businessType,List<UserNode> users){
		return true;
	}
	
	public static boolean sendCustom(byte[] data,int sendId,int recvId,int businessType){
		return true;
	}
	public static boolean sendCustom(byte[] data,int sendId,int recvId,int businessType,int groupUserAction,int groupMembers){
		return true;
	}
	public static boolean sendCustom(byte[] data,int sendId,int recvId,int businessType,List<UserNode> users){
		return true;
	}
	
	public static boolean sendText(String content,int recvId,int sendId){
		return true;
	}
	public static boolean sendText(String content,int recvId,int sendId,int groupUserAction,int groupMembers){
		return true;
	}
	public static boolean sendText(String content,int recvId,int sendId,List<UserNode> users){
		return true;
	}
	
	

}
