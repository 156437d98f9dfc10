/*
 * Holds a call signalling message: call type, command, call state, title, text and destination id.
 * title and message start with the same fixed default text, and state starts at 0. After
 * construction, only message, state and title have setters.
 */
package com.valvira.panqq.chat.entity;

public class CallMessageBody {
	private int type;  //视频呼叫类型 ：0通知，1视频会话、2视频邀请、3 语音
	private int command;  //视频会话命令
	private int state =0;  //通话状态，0：未接听 1：已经接听 2：呼叫成功
	private String title="视频呼叫";  //标题
	private String message="视频呼叫";  //内容
	private int destId;  //目标id
	
	public CallMessageBody(){
		
	}
	
	public CallMessageBody(int type,int command,int state)
	{
		this.type = type;
		this.command = command;
		this.destId = state;
	}
	
	/**
	 * For a plain notice, type, command and destination are all 0, and title keeps its default.
	 */
	public CallMessageBody(String message)
	{
		this.message = message;
		this.type =0;
		this.command = 0;
		this.destId = 0;
	}
	
	public int getCommand() {
		return command;
	}

	public int getDestid() {
		return destId;
	}

	public String getMessage() {
		return message;
	}

	public int getState(){
		return state;
	}
	
	public String getTitle(){
		return title;
	}
	
	public int getType(){
		return type;
	}

	public void setMessage(String message){
		this.message = message;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
}
