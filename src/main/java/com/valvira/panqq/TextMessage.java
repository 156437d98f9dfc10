package com.valvira.panqq;

import java.io.UnsupportedEncodingException;

public class TextMessage extends BaseMessage {
		private String text;
		public TextMessage(String text,int token,int instructId,int length,int type) {
			this.dataLength=length;
			this.token=token;
			this.instructId=instructId;
			this.text=text;
			
			byte[] content=null;
			try {
				content=this.text.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			this.body = content;
			this.bodyLength=content.length;
			super.pack(body,dataLength,this.token);
			command=this.instructId*16+subType;
			contentType=0x0003;
			valid=1;
		}
		public TextMessage(byte[]bytes) 
		{
			super.parse(bytes);
			if(valid<=0)return;
			valid=0;
			
			try {
				text=new String(body,0,bodyLength,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			contentType=0x0003;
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
			if(instructId<2||instructId>11)return;//非法指令码
			if(instructId==0x03) 
			{
				this.onCommandA();return;
			}
			if(instructId==0x04)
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
		public void onCommandA(){/*Do Nothing*/}
		public void onSubtypeOne(){/*Do Nothing*/}
		public void onSubtypeTwo(){/*Do Nothing*/}
		public void onCommandB(){/*Do Nothing*/}
	}
