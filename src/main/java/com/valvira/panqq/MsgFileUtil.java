package com.valvira.panqq;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;

public class MsgFileUtil {
	
	static short keyShorts[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0 };
	static byte keyBytesA[] = { 0, 0, 0, 0 };
	static byte keyBytesB[] = { 0, 0, 0, 0 };
	public MsgFileUtil() {
	
	}

	static public int clearFlagBits(int aimId,int groupId) {
		long nowTime = System.currentTimeMillis()/1000;
		try {
			RandomAccessFile m_fileOutput = null;
			  if(aimId<10000&&groupId<5)
	    				m_fileOutput = new RandomAccessFile(PathUtil.getInstance().getAppPath()+"/msg.dat", "rw");
				else
					 m_fileOutput = new RandomAccessFile(PathUtil.getInstance().getUserPath()+"/msg.dat", "rw");

			byte[] msgBuf = new byte[36];
			byte[] lenBuf = new byte[4];
			
		   ByteDecoder _ByteDecoder = new ByteDecoder();
			//-------------------消息存储格式-------------------------
			//40  : 最小位置
			//44	 : 最大位置
			//48	 : 当前位置
			//------消息存储部分---------------
			//0-3       消息包ID 
			//4-7       上一个消息指针
			//8-11		消息时间
			//12-15     消息发送方	
			//16-19     消息接收方
			//20        分组号 + 消息类型
			//21        消息标志
			//22-23     消息长度Len;  
			//消息体      Data;
			m_fileOutput.seek(40);
			m_fileOutput.read(msgBuf , 0  , 16);		
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i];
			int LastInfoId = _ByteDecoder.readInt(lenBuf);
     
			
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 4];
			int ActualSize = _ByteDecoder.readInt(lenBuf);
			
			
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 8];
			_ByteDecoder.readInt(lenBuf);
			
			long iPos = ActualSize;
			while(iPos >= LastInfoId && iPos <= ActualSize)
			{
				
				
				m_fileOutput.seek(iPos);
				m_fileOutput.read(msgBuf , 0  , 24);
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 4];
				long nPrePos = _ByteDecoder.readInt(lenBuf);
				
				int infoType = msgBuf[20];
				int infoGroup = infoType /16;
				int	infoAim =infoType%16;
				int infoFlag = msgBuf[21];
				
				if((infoFlag <64)||(infoGroup!=groupId))
				{
					iPos = nPrePos;
					continue;
				}
				if(infoAim == 13)
				{
					iPos = nPrePos;
					continue;
				}
				  
				int nSenderID;		
				int nReceiverID;
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 12];
				nSenderID	 = _ByteDecoder.readInt(lenBuf);
				
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 16];
				nReceiverID	=  _ByteDecoder.readInt(lenBuf);
				
				//判断消息是否属于该会话
				boolean matched = false;
				if(infoGroup == groupId)
				{
					if(infoGroup >= 5)//组消息
					{
					matched = nReceiverID == aimId;
					}
					else					 //个人消息
					{
						if(( nReceiverID == aimId)|| (nSenderID == aimId))    //对方或者自己发送的消息
						{
						if((nReceiverID == GloableParams.m_szUserId)||(nSenderID == GloableParams.m_szUserId))
							matched = true;
						else if((nReceiverID == GloableParams.m_lanUserId)||(nSenderID == GloableParams.m_lanUserId))
							matched = true;
						}						
					}
				}
				if(matched == true)
				{
					
					infoFlag &=0xFFFFFFBF;
					msgBuf[21]= (byte)infoFlag;
					for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 20];
					m_fileOutput.seek(iPos + 20);
					m_fileOutput.write(lenBuf);
					
				}
				
				iPos = nPrePos;	
			}	
			m_fileOutput.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
	
	//加载
	static public String loadMessages(EMConversation conversation, int aimId,int groupId) {
		long nowTime = System.currentTimeMillis()/1000;
		try 
		{ 
			RandomAccessFile m_fileOutput = null;
			
		  if(aimId<10000&&groupId<5)
		    	m_fileOutput = new RandomAccessFile(PathUtil.getInstance().getAppPath()+ "/msg.dat", "rw");
			else
				m_fileOutput = new RandomAccessFile(PathUtil.getInstance().getUserPath()+ "/msg.dat", "rw");

			byte[] msgBuf = new byte[36];
			byte[] dataBuf = new byte[1024*4];
			byte[] lenBuf = new byte[4];
			
		   ByteDecoder _ByteDecoder = new ByteDecoder();
			//-------------------消息存储格式-------------------------
			//40  : 最小位置
			//44	 : 最大位置
			//48	 : 当前位置
			//------消息存储部分---------------
			//0-3       消息包ID 
			//4-7       上一个消息指针
			//8-11		消息时间
			//12-15     消息发送方	
			//16-19     消息接收方
			//20        分组号 + 消息类型
			//21        消息标志
			//22-23     消息长度Len;  
			//消息体      Data;
			m_fileOutput.seek(40);
			m_fileOutput.read(msgBuf , 0  , 16);		
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i];
			int LastInfoId = _ByteDecoder.readInt(lenBuf);       
			
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 4];
			int ActualSize = _ByteDecoder.readInt(lenBuf);
			
			
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 8];
			_ByteDecoder.readInt(lenBuf);
			
			long iPos = ActualSize;
			int nMsgCount = 0;
			int loopNum = 0;
			int unReadFalg = 0;
			while(iPos >= LastInfoId && iPos <= ActualSize && loopNum <= 9000)
			{	
				loopNum++;
				m_fileOutput.seek(iPos);
				m_fileOutput.read(msgBuf , 0  , 24);
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 4];
				long nPrePos = _ByteDecoder.readInt(lenBuf);
				
				int infoType = msgBuf[20];
				int infoGroup = infoType /16;
				int	infoAim =infoType%16;
				
				int infoFlag = msgBuf[21];
				if(infoFlag <64)
				{
					iPos = nPrePos;	//计算下一个消息地址
					continue;
				}
				if(infoGroup!=groupId)
				{
					iPos = nPrePos;
					 continue;
				}
				if(infoAim == 13)
				{
					iPos = nPrePos;
					continue;
				}
				int nSenderID;		
				int nReceiverID;
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 12];
				nSenderID	 = _ByteDecoder.readInt(lenBuf);
				
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 16];
				nReceiverID	=  _ByteDecoder.readInt(lenBuf);
				
				//判断消息是否属于该会话
				boolean matched = false;
				if(infoGroup == groupId)
				{
					if(infoGroup >= 5)//组消息
					{
					matched = nReceiverID == aimId;
					}
					else					 //个人消息
					{
						if(( nReceiverID == aimId)|| (nSenderID == aimId))    //对方或者自己发送的消息
						{
						if((nReceiverID == GloableParams.m_szUserId)||(nSenderID == GloableParams.m_szUserId))
							matched = true;
						else if((nReceiverID == GloableParams.m_lanUserId)||(nSenderID == GloableParams.m_lanUserId))
							matched = true;
						else if(infoGroup<5&&aimId<=10000)
							matched = true;
						
						}						
					}
				}
				if(matched == true)
				{
					for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 8];
					long nMsgTime 	= _ByteDecoder.readInt(lenBuf);	
					 
					if((infoFlag >=96)&&(nSenderID != GloableParams.m_szUserId)&&(nSenderID != GloableParams.m_lanUserId))
					{
						unReadFalg ++;
					}
					else
					{
						nMsgCount ++;
					}
					
					if(nowTime - nMsgTime > 60*60*24*300)
					{
						break;
					}
					if((infoFlag >=96)&&(nSenderID != GloableParams.m_szUserId)&&(nSenderID != GloableParams.m_lanUserId))
					{					
						infoFlag &=0xFFFFFFDF;	
						msgBuf[21]= (byte)infoFlag;
						for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 20];
						m_fileOutput.seek(iPos + 20);
						m_fileOutput.write(lenBuf);	
					}	
					
					for(int i = 0; i < 2; i++) lenBuf[i] = msgBuf[i + 22];					
					int dataLen = _ByteDecoder.readShort(lenBuf);	
					
					if(dataLen <= 8 || dataLen > 4096)
					{
						iPos = nPrePos;
						continue;
					}
					
					m_fileOutput.seek(iPos + 24);
					m_fileOutput.read(dataBuf , 0  , dataLen);
					//检索信息类型
					int infoClass = infoType%16;
					boolean bQuery = false;  
					if(nSenderID == GloableParams.m_szUserId|| nSenderID == GloableParams.m_lanUserId)//自己发送
					{
					   bQuery = true;
					}
					else
					{
						 if(( infoGroup < 5) && (aimId <= 10000)  )//个人消息
						    {
							 bQuery = false;
							 if(nSenderID < 10000)
							 {
								 nReceiverID = nReceiverID&0x0000FFFF;
							 }
							 else if(nReceiverID < 10000)
							 {
								 nSenderID = nSenderID&0x0000FFFF;
								 bQuery = true;
							 }							
						    }
						    else //组消息
						    {
 						    	bQuery = false;
						    }
					}
					
					int nRet = 0;
					if(infoClass == 0)
					{
						nRet = new PlainPacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 1)
					{	
						nRet = new TextMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 2)
					{
						nRet = new ImageMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 4)
					{
						nRet = new VoiceMessage(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 5)     
					{
						nRet = new VideoMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 6)     
					{
						nRet = new FileMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime,infoClass).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 7)     
					{
						nRet = new FileMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime,infoClass).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 3)
					{
						nRet = new LocationMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 9)  
					{
						nRet = new BigExpressMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 8)  
					{
						nRet = new CallMessage(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 10)  
					{
						nRet = new CustomMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
												

					if(nRet > 0)
					{
						conversation.setLastFilepos(nPrePos);
					}
					if(nMsgCount>5||(nMsgCount>0&&unReadFalg>8)||(nMsgCount+unReadFalg>30))
						break;
				}
				
				iPos = nPrePos;	
			}	
			m_fileOutput.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	//从上次加载的位置继续加载
	static public int processNewMessages(EMConversation conversation, int aimId,int groupId) {
	
		long nowTime = System.currentTimeMillis()/1000;
  	int nMsgCount = 0;
		try 
		{ 
			RandomAccessFile m_fileOutput = null;
			
		   if(aimId<10000&&groupId<5)
		   {
		    	m_fileOutput = new RandomAccessFile(PathUtil.getInstance().getAppPath()+ "/msg.dat", "rw");
			}
			else
			{
				m_fileOutput = new RandomAccessFile(PathUtil.getInstance().getUserPath()+ "/msg.dat", "rw");
			}

			byte[] msgBuf = new byte[36];
			byte[] dataBuf = new byte[1024*4];
			byte[] lenBuf = new byte[4];
			
		  ByteDecoder _ByteDecoder = new ByteDecoder();
			//-------------------消息存储格式-------------------------
			//40  : 最小位置
			//44	 : 最大位置
			//48	 : 当前位置
			//------消息存储部分---------------
			//0-3       消息包ID 
			//4-7       上一个消息指针
			//8-11		消息时间
			//12-15     消息发送方	
			//16-19     消息接收方
			//20        分组号 + 消息类型
			//21        消息标志
			//22-23     消息长度Len;  
			//消息体      Data;
			m_fileOutput.seek(40);
			m_fileOutput.read(msgBuf , 0  , 16);		
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i];
			int LastInfoId = _ByteDecoder.readInt(lenBuf);
			
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 4];
			int ActualSize = _ByteDecoder.readInt(lenBuf);
			
			for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 8];
			_ByteDecoder.readInt(lenBuf);
			
			long iPos = conversation.getLastFilepos();
			int loopNum = 0;
			if(iPos <= 0 ||iPos > ActualSize)
			{
				m_fileOutput.close();
				return 0;
			}
			while(iPos >= LastInfoId && iPos <= ActualSize && loopNum<100000&&loopNum<= 90000)
			{	
				loopNum++;
				m_fileOutput.seek(iPos);
				m_fileOutput.read(msgBuf , 0  , 24);
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 4];
				long nPrePos = _ByteDecoder.readInt(lenBuf);
				
				int infoType = msgBuf[20];
				int infoGroup = infoType /16;
				int	infoAim =infoType%16;
				
				int infoFlag = msgBuf[21];
				if(infoFlag <64)
				{
					iPos = nPrePos;	//计算下一个消息地址
					continue;
				}
				if(infoGroup!=groupId)
				{
					iPos = nPrePos;
					 continue;
				}
				if(infoAim == 13)
				{
					iPos = nPrePos;
					continue;
				}
				int nSenderID;		
				int nReceiverID;
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 12];
				nSenderID	 = _ByteDecoder.readInt(lenBuf);
				
				for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 16];
				nReceiverID	=  _ByteDecoder.readInt(lenBuf);
				
				//判断消息是否属于该会话
				boolean matched = false;
				if(infoGroup == groupId)
				{
					if(infoGroup >= 5)//组消息
					{
					matched = nReceiverID == aimId;
					}
					else					 //个人消息
					{
						if(( nReceiverID == aimId)|| (nSenderID == aimId))    //对方或者自己发送的消息
						{
						if((nReceiverID == GloableParams.m_szUserId)||(nSenderID == GloableParams.m_szUserId))
							matched = true;
						else if((nReceiverID == GloableParams.m_lanUserId)||(nSenderID == GloableParams.m_lanUserId))
							matched = true;
						else if(infoGroup<5&&aimId<=10000)
							matched = true;
						
						}						
					}
				}
				if(matched == true)
				{
					for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 8];
					long nMsgTime 	= _ByteDecoder.readInt(lenBuf);	
				
					if((infoFlag >=96)&&(nSenderID != GloableParams.m_szUserId)&&(nSenderID != GloableParams.m_lanUserId))
					{					
						for(int i = 0; i < 4; i++) lenBuf[i] = msgBuf[i + 20];
						lenBuf[1] &= 0xDF;
						m_fileOutput.seek(iPos + 20);
						m_fileOutput.write(lenBuf);	
					}	
					
					for(int i = 0; i < 2; i++) lenBuf[i] = msgBuf[i + 22];					
					int dataLen = _ByteDecoder.readShort(lenBuf);	
					
					if(dataLen <= 8 || dataLen > 4096)
					{
						iPos = nPrePos;
						continue;
					}
					
					// 文件指针此时已位于消息体起始处
					m_fileOutput.read(dataBuf , 0  , dataLen);
					//检索信息类型
					int infoClass = infoType%16;
					boolean bQuery = false;  
					if(nSenderID == GloableParams.m_szUserId|| nSenderID == GloableParams.m_lanUserId)//自己发送
					{
					   bQuery = true;
					}
					else
					{
						 if(( infoGroup < 5) && (aimId <= 10000)  )//个人消息
						    {
							 bQuery = false;
							 if(nSenderID < 10000)
							 {
								 nReceiverID = nReceiverID&0x0000FFFF;
							 }
							 else if(nReceiverID < 10000)
							 {
								 nSenderID = nSenderID&0x0000FFFF;
								 bQuery = true;
							 }							
						    }
						    else //组消息
						    {
 						    	bQuery = false;
						    }
					}
					
					int nRet = 0;
					if(infoClass == 0)
					{
						nRet = new PlainPacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 1)
					{	
						nRet = new TextMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 2)
					{
						nRet = new ImageMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 4)
					{
						nRet = new VoiceMessage(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 5)     
					{
						nRet = new VideoMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 6)     
					{
						nRet = new FileMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime,infoClass).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 7)     
					{
						nRet = new FileMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime,infoClass).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 3)
					{
						nRet = new LocationMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 9)  
					{
						nRet = new BigExpressMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 8)  
					{
						nRet = new CallMessage(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}
					else if(infoClass == 10)  
					{
						nRet = new CustomMessagePacket(dataBuf ,nSenderID , nReceiverID, infoGroup , dataLen, nMsgTime).addToConversation(conversation,bQuery?1:0,infoFlag,iPos);
					}

					if(nRet > 0)
					{
						conversation.setLastFilepos(nPrePos);
					}
					if(nRet > 0)
					      nMsgCount++;
					
					if(nMsgCount>=20)
						break;
						
				}
				
				iPos = nPrePos;	//计算下一个消息地址
			}	
			m_fileOutput.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return nMsgCount;
	}	

}
