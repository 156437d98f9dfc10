package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public class TextMessage extends BaseMessage {
		private String text;
		/**
		 * length is stored as streamId. command packs callType into the high nibble: callType 3
		 * with subType 2 gives 3*16+2 = 50.
		 */
		public TextMessage(String text,int token,int instructId,int length,int type) {
			this.streamId=length;
			this.token=token;
			this.callType=instructId;
			this.text=text;
			
			byte[] content=null;
			try {
				content=this.text.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			this.payload = content;
			this.payloadLength=content.length;
			super.build(payload,streamId,this.token);
			command=this.callType*16+subType;
			frameKind=0x0003;
			valid=1;
		}
		public TextMessage(byte[]bytes) 
		{
			super.parse(bytes);
			if(valid<=0)return;
			// valid is cleared while the text is decoded and set back to 1 at the end.
			valid=0;
			
			try {
				text=new String(payload,0,payloadLength,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			frameKind=0x0003;
			valid=1;
		}
		
		@Override
		public byte[] toBytes()
		{	
			return super.toBytes();
		}
		public void dispatch()
		{
			if(valid<=0)return;
			// Only callType 2..11 is handled. Codes 3 and 4 take priority over subType, and any
			// other combination does nothing.
			if(callType<2||callType>11)return;//非法指令码
			if(callType==0x03) 
			{
				this.onCommandA();return;
			}
			if(callType==0x04)
			{
				this.onCommandB();return;
			}
			if(subType==0x01)
			{
				this.onSubtypeOne();return;	
			}
			if(subType==0x02)
			{
				this.onSubtypeTwo();return;
			}
		}
		/**
		 * Empty hooks that subclasses override.
		 */
		public void onCommandA(){/*Do Nothing*/}
		public void onSubtypeOne(){/*Do Nothing*/}
		public void onSubtypeTwo(){/*Do Nothing*/}
		public void onCommandB(){/*Do Nothing*/}
	}
