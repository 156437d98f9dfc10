/*
 * Holds a text-carrying frame: one constructor parses received bytes through the base class and
 * decodes the payload as GBK text, the other fills base fields from its arguments and builds. Both
 * end with frameKind 4 and valid 1. dispatch routes valid frames by callType and subType to empty
 * handler hooks.
 */
package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public class CustomFrame extends BaseMessage {

	private String text;

	public CustomFrame(byte[] message){		
		super.parse(message);
		if(this.valid<=0){
			return;
		}
		// valid is cleared during decoding and reset to 1 afterwards; an unsupported charset is
		// only printed, leaving text null.
		this.valid = 0;
		
		try {
			text = new String(payload,0,payloadLength,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.frameKind = 4;
		this.valid = 1;
	}
	
	  public CustomFrame( byte[] message,int recAim,int recGroup,int recId,int recLen,int msgTime)
	  {
	    //此处获得基类的信息
	    super.callType = recId;
	    super.streamId = recLen;
	    super.token    = recGroup;
	    super.payload  = message;

	    payloadLength   = recAim;

	    super.build(message,recLen,recGroup); 
	    // Packs type and subtype into one value, e.g. callType 3, subType 1 gives 49.
	    command  = callType *16  + subType;	    
	    frameKind = 4;
	    valid =1;
	  }
	  
	@Override
	public byte[]  toBytes()
	{
		 return super.toBytes();
	}
	
	public void dispatch(){
	    if(valid<=0){
	      return;
	    }
	    //按类型和子类型分发
	    if(callType>=2&&callType<=11)
	    {
	      // Types 3 and 4 go to the live handlers whatever their subtype; other types from 2 to 11
	      // route by subtype 1 or 2, and anything else is ignored.
	      if(callType==3)
	      { 
	        this.handleLive();
	        return;
	      }
	      if(callType==4)
	      { 
	        this.handleLiveRelay();
	        return;
	      }


	      if(subType==1)
	      {
	        this.handleMediaCall();
	        return;
	      }
	      if(subType==2)
	      {
	        this.handleMeeting();
	        return;
	      }
	     
	    
	    }
		
	
	}
	public  void handleLive(){
		
	}
	public void handleMediaCall(){
		
	}
	public void  handleMeeting(){
		
	}
	public void  handleLiveRelay(){
		
	}

}
