package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public class TextFrame extends BaseMessage {

	private String text;

	public TextFrame(byte[] message){		
		super.parse(message);
		if(this.status<=0){
			return;
		}
		this.status = 0;
		
		try {
			text = new String(data,0,textLength,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.frameKind = 4;
		this.status = 1;
	}
	
	  public TextFrame( byte[] message,int recAim,int recGroup,int recId,int recLen,int msgTime)
	  {
	    //此处获得基类的信息
	    super.type     = recId;
	    super.length   = recLen;
	    super.offset   = recGroup;
	    super.data     = message;

	    textLength      = recAim;

	    super.setRange(message,recLen,recGroup); 
	    flags    = type *16  + subType;	    
	    frameKind = 4;
	    status =1;
	  }
	  
	@Override
	public byte[]  getBody()
	{
		 return super.getBody();
	}
	
	public void dispatch(){
	    if(status<=0){
	      return;
	    }
	    //按类型和子类型分发
	    if(type>=2&&type<=11)
	    {
	      if(type==3)
	      { 
	        this.handleType3();
	        return;
	      }
	      if(type==4)
	      { 
	        this.handleType4();
	        return;
	      }


	      if(subType==1)
	      {
	        this.handleSubtype1();
	        return;
	      }
	      if(subType==2)
	      {
	        this.handleSubtype2();
	        return;
	      }
	     
	    
	    }
		
	
	}
	public  void handleType3(){
		
	}
	public void handleSubtype1(){
		
	}
	public void  handleSubtype2(){
		
	}
	public void  handleType4(){
		
	}

}
