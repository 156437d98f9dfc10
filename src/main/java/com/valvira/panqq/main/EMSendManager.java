/*
 * Picks a sender or background task for outgoing messages, file transfers, thumbnail and file
 * fetches, and read or cancel statuses, based on the message type, chat type, sender id and shared
 * NetConfig fields. sendMessage is the main entry: sender ids below 10000 go to sendViaRelay, chat
 * type 5 and above goes to routeSendByConversation, and the rest go to sendMessageSimple or
 * routeSendAlternate. Those routers choose among the transport helpers from the conversation's
 * sendMode, the login token and NetConfig bit fields. The send helpers mark the message INPROGRESS
 * and hand the caller's callback to the sender they build. sendMessage also updates
 * NetConfig.maxFileSize and fileRetryCount, and the media helpers set PathUtil.curPlayId.
 */
package com.valvira.panqq.main;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvira.panqq.GroupUdpSender;
import com.valvira.panqq.MessageDownloadTask;
import com.valvira.panqq.HotLinkMessageSender;
import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.BigFileDownloadSingle;
import com.valvira.panqq.FileTransferTask;
import com.valvira.panqq.BigFileDownloader;
import com.valvira.panqq.FileDownloadTask;
import com.valvira.panqq.PeerTcpSender;
import com.valvira.panqq.MediaMessageSender;
import com.valvira.panqq.PeerUdpSender;
import com.valvira.panqq.GroupStatusTcpSender;
import com.valvira.panqq.GroupStatusUdpSender;
import com.valvira.panqq.HotLinkStatusSender;
import com.valvira.panqq.FileMessageSender;
import com.valvira.panqq.PeerStatusTcpSender;
import com.valvira.panqq.BigFileUploadThread;
import com.valvira.panqq.PeerStatusUdpSender;
import com.valvira.panqq.ServerStatusSender;
import com.valvira.panqq.ServerPlainSender;
import com.valvira.panqq.ServerUdpSender;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.FileSendThread;
import com.valvira.panqq.PeerMediaMessageSender;
import com.valvira.panqq.BigFileReceiver;
import com.valvira.panqq.MessageThumbDownloader;

public class EMSendManager {
    /**
     * Created lazily by getInstance; all the routing methods are static and none of them read this
     * field.
     */
    private static EMSendManager instance;
	
	/**
	 * Private, so getInstance is the only place an object of this class is made.
	 */
	private EMSendManager(){}
    /**
     * Only message type 7 is accepted, the type whose body fetchMessageFile reads as a
     * NormalFileMessageBody; any other type returns false and starts nothing. Both chat-type
     * branches build the same BigFileDownloadSingle with arguments 1,1, so group and single chats
     * download the same way.
     */
    public static boolean DownloadBigFile(EMMessage message,msgCallBack callback){
	   	 if(message.getMsgType()!= 7)
	   	 {
	   		 return false;
	   	 }
	   	  if(message.getChatType()>=5){
	   			BigFileDownloadSingle fileTaskEx = new BigFileDownloadSingle(message,1,1);
	   			fileTaskEx.setCallback(callback);
	   			fileTaskEx.start();
	   		}else{
		   	    BigFileDownloadSingle bigFileTask = new BigFileDownloadSingle(message,1,1);
		   	    bigFileTask.setCallback(callback);
		   	    bigFileTask.start();
	   	   }
		    return true;
	   	 
	   }
    /**
     * Type 7 is required, as in DownloadBigFile. A BigFileReceiver is started only for chat types
     * below 5; for chat type 5 and above the method still returns true with nothing started, so
     * true here means only that the type check passed.
     */
    public static boolean RecvBigFile(EMMessage message,msgCallBack callback){
    	 if(message.getMsgType()!= 7)
    	 {
    		 return false;
    	 }
    	 if(message.getChatType()<5){
         BigFileReceiver bigFileReceiver = new BigFileReceiver(message,1,1);
         bigFileReceiver.setCallback(callback);
         bigFileReceiver.start();
    	 }
		 return true;
    	 
    }
    /**
     * Follows the same pattern as RecvBigFile: a FileSendThread is started only for chat types
     * below 5, and group chat types return true with no thread. UploadBigFile is the method that
     * starts a thread for chat type 5 and above.
     */
    public static boolean SendBigFile(EMMessage message,msgCallBack callback){
		if(message.getMsgType()!= 7)
		{
			return false;
		}

		if(message.getChatType()<5){
			FileSendThread fileTask = new FileSendThread(message,1,1);
			fileTask.setCallback(callback);
			fileTask.start();
		}
		return true;


	}
    /**
     * Both chat-type branches start a BigFileUploadThread with arguments 1,1. For chat types below
     * 5, a separate thread also shows a Toast with the sender id and chat type before the upload
     * thread starts.
     */
    public static boolean UploadBigFile(EMMessage message,msgCallBack callback){
		if(message.getMsgType()!= 7)
		{
			return false;
		}
		if(message.getChatType()>=5){
  		 BigFileUploadThread bigFileUploader = new BigFileUploadThread(message,1,1);
  		 bigFileUploader.setCallback(callback);
  		 bigFileUploader.start();
	      }
		else{
			 final int sendId = message.getSendId();
	   	  final int recvid=message.getRecvId();
	   	  final int trantype=message.getChatType();
	   
	   
	   	  // The thread prepares its own Looper because Android's Toast needs one on a thread other
	   	  // than the main thread. Looper.loop then blocks and keeps this thread alive, while the
	   	  // upload below runs independently of it.
	   	  new Thread(){
	   		  public void run()
	   		  {
	   			  super.run();
	   				Looper.prepare();
	   				try{
	   					Toast.makeText(BaseApplication.getInstance(),"sendid:"+sendId+"trantype:"+trantype, Toast.LENGTH_LONG).show();
	   				}catch(Exception e)
	   				{
	   					
	   				}
	   				Looper.loop();

	   		  }
	   			  
	   	  }.start();
	   	  // The upload starts right after the Toast thread is launched, without waiting for it.
	   	  BigFileUploadThread fileTaskEx = new BigFileUploadThread(message,1,1);
	   	  fileTaskEx.setCallback(callback);
	   	  fileTaskEx.start();
		     
	   } 
        return true;
    }
    /**
     * Used by fetchThumbnail as its fallback path. For message types 2, 4, 5, 6 and 7 it runs a
     * FileDownloadTask with mode 1 and returns true; every other type returns false with no task.
     */
    private static boolean sendFileForThumbnail(EMMessage emmsg)
    {
    	 if(emmsg.getMsgType()== 2)
    	 {
    		 FileDownloadTask fileTask = new FileDownloadTask(emmsg,1);
    		 fileTask.execute();
    		 return true;
		 }
    	 else if(emmsg.getMsgType()== 4){
    		FileDownloadTask fileTask = new FileDownloadTask(emmsg,1);
    		fileTask.execute(); 
    		 return true;
    	}  else if(emmsg.getMsgType()== 5){
    		FileDownloadTask fileTask = new FileDownloadTask(emmsg,1);
    		fileTask.execute(); 
    		 return true;
    		}
    	else if(emmsg.getMsgType()== 6)
		{
    		FileDownloadTask fileTask = new FileDownloadTask(emmsg,1);
    		fileTask.execute(); 
    		return true;
		}
    	else if(emmsg.getMsgType()== 7)
		{
    		FileDownloadTask fileTask = new FileDownloadTask(emmsg,1);
    		fileTask.execute(); 
    		return true;
		}
    	 return false;
    }
    /**
     * The status code depends on direction. A message with direct 0 sends code 34 and any other
     * value sends 50, so the second code is always the first plus 16. The method always returns
     * true.
     */
    public static boolean ackMessageRead(EMMessage message){
        if(message.direct==0)
        {
         EMSendManager.sendStatusCommand(message,34);
        }
        else{
            EMSendManager.sendStatusCommand(message,50);
        }
         return true;
    }
    /**
     * Uses the same direction split as ackMessageRead, with codes 33 and 49 (again 16 apart). The
     * result is false whichever branch ran.
     */
    public static boolean asyncCancelMessage(EMMessage message){
        if(message.direct==0)
        {
         EMSendManager.sendStatusCommand(message,33);
        }
        else{
            EMSendManager.sendStatusCommand(message,49);
        }
         return false;
    }
    /**
     * The same five-type dispatch as sendFileForThumbnail, but it runs a FileTransferTask.
     * fetchMessageFile falls through to this method for any message it does not handle itself.
     */
    private static boolean sendFileForMessage(EMMessage emmsg)
    {
    	 if(emmsg.getMsgType()== 2)
    	 {
    		 FileTransferTask fileTask = new FileTransferTask(emmsg,1);
    		 fileTask.execute();
    		 return true;
		 }
    	 else if(emmsg.getMsgType()== 4){
    		 FileTransferTask fileTask = new FileTransferTask(emmsg,1);
    		 fileTask.execute(); 
    		 return true;
    	}                         
    	 else if(emmsg.getMsgType()== 5){
    		 FileTransferTask fileTask = new FileTransferTask(emmsg,1);
    		 fileTask.execute(); 
    		 return true;
    		}
    	else if(emmsg.getMsgType()== 6)
		{
    		FileTransferTask fileTask = new FileTransferTask(emmsg,1);
    		fileTask.execute(); 
    		return true;
		}
    	else if(emmsg.getMsgType()== 7)
		{
    		FileTransferTask fileTask = new FileTransferTask(emmsg,1);
    		fileTask.execute(); 
    		return true;
		}
    	 return false;
    }
    /**
     * The same five-type dispatch again, using MessageDownloadTask. It is reached from
     * fetchMessageFile only for non-file messages with tranType 34.
     */
    private static boolean downloadMessageFile(EMMessage emmsg)
    {
    	 if(emmsg.getMsgType()== 2)
    	 {
    		 MessageDownloadTask fileTask = new MessageDownloadTask(emmsg,1);
    		 fileTask.execute();
    		 return true;
		 }
    	 else if(emmsg.getMsgType()== 4){
    		 MessageDownloadTask fileTask = new MessageDownloadTask(emmsg,1);
    		 fileTask.execute(); 
    		 return true;
    	}                         
    	 else if(emmsg.getMsgType()== 5){
    		 MessageDownloadTask fileTask = new MessageDownloadTask(emmsg,1);
    		 fileTask.execute(); 
    		 return true;
    		}
    	else if(emmsg.getMsgType()== 6)
		{
    		MessageDownloadTask fileTask = new MessageDownloadTask(emmsg,1);
    		fileTask.execute(); 
    		return true;
		}
    	else if(emmsg.getMsgType()== 7)
		{
    		MessageDownloadTask fileTask = new MessageDownloadTask(emmsg,1);
    		fileTask.execute(); 
    		return true;
		}
    	 return false;
    }
    /**
     * Routes a group-chat message. It returns false and sends nothing if no conversation exists
     * for this receiver id and chat type. Otherwise the conversation's sendMode is checked first,
     * then the login token, the derived network mode, two fixed token strings and the chat type,
     * in that order.
     */
    private static boolean routeSendByConversation(EMMessage emmsg,msgCallBack callback)
    {
    	  final int sendId = emmsg.getSendId();
    	  final int recvid=emmsg.getRecvId();
    	  final int trantype=emmsg.getChatType();
    	  EMConversation conversation = EMChatManager.getInstance().getConversation(recvid,trantype);
    	  if(conversation == null)
    	  {
    		  return false;
    	  }
    	  int conversationMode= conversation.sendMode;
    	  // network mode from the low two bits of the login state, only when both timeout bits are set
    	  int gmode=0;
    	  int WanIP=(NetConfig.loginStatus)&3;
    	  if(((NetConfig.timeoutMillis)&3)==3)
    	  {
    		  // gmode ranges from 1 to 4 when the timeout bits allow it, and stays 0 otherwise.
    		  // For example, loginStatus 6 gives 6&3 = 2 and gmode 3, while loginStatus 4 gives 0
    		  // and gmode 1.
    		  gmode+=WanIP+1;
    	  }
    	  // A sendMode from 1 to 5 decides the route before anything else: 1 goes to
    	  // sendMediaMessage, 2 to sendMediaAlternate, 3 to sendViaDefaultServer, and 4 or 5 fall
    	  // through to sendMediaMessage. A mode of 0 or above 5 skips this block.
    	  if(conversationMode>0 && conversationMode<=5)
      	{
      		if(conversationMode<=1)
      		{
      			return sendMediaMessage(emmsg,callback);
      		}
      		else if(conversationMode<=2)
      		{
      			return sendMediaAlternate(emmsg,callback);
      		}
      		else if(conversationMode>2 && conversationMode<=3)
      		{
         		return sendViaDefaultServer(emmsg,callback);
         	}
      		return sendMediaMessage(emmsg,callback);
      	}
    	  // An empty or null login token sends through the default server before gmode is looked
    	  // at. So gmode 4 with no token still uses sendViaDefaultServer.
    	  if(TextUtils.isEmpty(NetConfig.loginToken))
    	  {
    		  return sendViaDefaultServer(emmsg,callback);
    	  }
    	  // With gmode 4 (for example loginStatus 3 with both timeout bits set), the media path is
    	  // used. With gmode 1 (loginStatus low bits 0), the default server is used.
    	  if(gmode==4)
    	  {
    		  return sendMediaMessage(emmsg,callback);
    	  }
    	  if(gmode==1)
    	  {
    		  return sendViaDefaultServer(emmsg,callback);
    	  }
    	  // Two fixed token values pick fixed routes: the first goes to the alternate media path
    	  // and the second to the default server.
    	  if(("203.0.113.10").equals(NetConfig.loginToken))
    	  {
    		  return sendMediaAlternate(emmsg,callback);
    	  }
    	    if(("127.0.0.1").equals(NetConfig.loginToken))
    	  {
    		  return sendViaDefaultServer(emmsg,callback);
    	  }
    	  // At this point, chat type exactly 5 uses the alternate path. Larger chat types continue
    	  // to the seqIndex check.
    	  if(trantype==5)
    	  {
    		  return sendMediaAlternate(emmsg,callback);
    	  }
    	// Both remaining outcomes call sendMediaMessage, so seqIndex does not change the route
    	// here.
    	if(NetConfig.seqIndex>=5)
  	  {
  		  return sendMediaMessage(emmsg,callback);
  	  }
    	return sendMediaMessage(emmsg,callback);
    }
    /**
     * Always returns true. For sender ids of 10000 and above, a tranType above 37 does nothing,
     * and a tranType from 34 to 37 goes to downLoadThumbnail. For example, sendId 20000 with
     * tranType 36 builds a MessageThumbDownloader. Sender ids below 10000, and tranTypes below 34,
     * use sendFileForThumbnail.
     */
    public static boolean fetchThumbnail(EMMessage message)
    {
    	 final int sendId = message.getSendId();
    	 if(sendId>=10000){
    		  if(message.getTranType()> 37){
    			  return true;
    		  }
    	      if(message.getTranType()>= 34){
    	    	  EMSendManager.downLoadThumbnail(message);
    	    	  return true;
    	      }
    	 }
    	  EMSendManager.sendFileForThumbnail(message);
    	  return true;
    }
    /**
     * For message types 2, 4, 5, 6 and 7 it builds a MessageThumbDownloader with arguments 1,1 and
     * calls send synchronously from this method; any other type returns false.
     */
    public static boolean downLoadThumbnail(EMMessage emmsg)
    {
    	if(emmsg.getMsgType()== 2)
   	 {
		 MessageThumbDownloader msgDownloader= new MessageThumbDownloader(emmsg,1,1);
	   	 msgDownloader.send();
	   	 return true;
   	 }
   	 else if(emmsg.getMsgType()== 4){
   		 MessageThumbDownloader msgDownloader= new MessageThumbDownloader(emmsg,1,1);
	   	 msgDownloader.send();
	   	 return true;
	}                         
	 else if(emmsg.getMsgType()== 5){
		 MessageThumbDownloader msgDownloader= new MessageThumbDownloader(emmsg,1,1);
	  	 msgDownloader.send();
	  	 return true;
	   }
   else if(emmsg.getMsgType()== 6)
	  		 {
	   MessageThumbDownloader msgDownloader= new MessageThumbDownloader(emmsg,1,1);
	   	 msgDownloader.send();
	   	 return true;
	  		}
   else if(emmsg.getMsgType()== 7)
	  		 {
	   MessageThumbDownloader msgDownloader= new MessageThumbDownloader(emmsg,1,1);
	   	 msgDownloader.send();
	   	 return true;
	  		}
	return false;         	
   }
    
    /**
     * Always returns true. A type 7 message from a sender id of 10000 or more is routed by the
     * body's isOff flag. Any other type from such a sender uses downloadMessageFile only when its
     * tranType is 34. Everything else, including every sender id below 10000, goes to
     * sendFileForMessage.
     */
    public static boolean fetchMessageFile(EMMessage message)
    {
    	 final int sendId = message.getSendId();
    	 if(sendId>=10000){
    		 if(message.getMsgType()== 7){
    			 // The cast relies on type 7 messages carrying a NormalFileMessageBody; any other
    			 // body type would throw ClassCastException here.
    			 NormalFileMessageBody msgbody=(NormalFileMessageBody)message.getBody();
    			 // Any isOff value other than 2 uses the ordinary FileTransferTask. Only 2 reaches
    			 // the BigFileDownloader below, which both chat-type branches build in the same
    			 // way.
    			 if(msgbody.getIsOff()!=2)
 		    	  {
    				 FileTransferTask filetask = new FileTransferTask(message,1);
    				 filetask.execute();
    				 return true;
 		    	  }
    			 if(message.getChatType()>=5){
    	 		    	BigFileDownloader  bigfilesend = new BigFileDownloader(message,1);
    	 		    	bigfilesend.execute();
    	 		   }
    	 		   else
    	 		   {    
    	 			  BigFileDownloader msgDown = new BigFileDownloader(message,1); 
    	 			  msgDown.execute();
    	 		   }
    			 return true;
 		    	 
    		 }
    		 else{
    			   if(message.getTranType()== 34){
    				   EMSendManager.downloadMessageFile(message);
    				   return true;
    			   }
    		 }
    	 }
    	 
    	 
    	  EMSendManager.sendFileForMessage(message);
    	  return true;
    }
    /**
     * Sends a status code for a message and always returns true. Group chats (chat type 5 and
     * above) pick a transport by seqIndex alone. Single chats check the conversation's sendMode,
     * then the sender id, then seqIndex.
     */
    private static boolean sendStatusCommand(EMMessage message,int status)
	{
		 final int sendId = message.getSendId();
		  final int recvid=message.getRecvId();
		  final int trantype=message.getChatType();
 		  if(message.getChatType()>=5){
 			  // seqIndex 5 or more uses the server sender, 3 or 4 starts the group TCP sender as a
 			  // thread, and anything below 3 uses group UDP.
 			  if( NetConfig.seqIndex>=5)
 			  {
 				  ServerStatusSender  messageSender = new ServerStatusSender(message,status);
 				  messageSender.send();
 			  }else if(NetConfig.seqIndex>=3)
 			  {
 				  GroupStatusTcpSender  tcpMessageSender = new GroupStatusTcpSender(message,status);
 				  tcpMessageSender.start();
 			  }else{
 				  GroupStatusUdpSender  smalltextsend = new GroupStatusUdpSender(message,status);
 				  smalltextsend.send();
 			  }
 			  
 		  }else{
 			  EMConversation conversation = EMChatManager.getInstance().getConversation(recvid,trantype);
 			  // A missing conversation counts as mode 0, so it never takes the HotLink path.
 			  int sendConversationMode = 0;
 			  if(conversation != null){
   			   sendConversationMode = conversation.sendMode;
 			  }
 			  if(sendConversationMode==1){
 				  HotLinkStatusSender  conversationSender = new HotLinkStatusSender(message,status);
 				  conversationSender.send();
 			  }
 			 else  if(sendId<10000){
 				  PeerStatusUdpSender udpsender = new PeerStatusUdpSender(message,status);
 				  udpsender.startSend();
 			  }else{
 				 // For example, seqIndex 4 with sendId 20000 and sendMode 0 uses
 				 // PeerStatusTcpSender, and seqIndex 2 falls back to peer UDP.
 				 if( NetConfig.seqIndex>=3 && NetConfig.seqIndex<=4)
 				  {
 					 PeerStatusTcpSender chatSend = new PeerStatusTcpSender(message,status);
 					 chatSend.send();
 				  }else if(NetConfig.seqIndex>=5)
 				  {
 					 ServerStatusSender  largemessageSender = new ServerStatusSender(message,status);
 					 largemessageSender.send();
 				  }else{
 					 PeerStatusUdpSender udpsender = new PeerStatusUdpSender(message,status);
 					 udpsender.startSend();
 				  } 
 			  }
 		 }
		 return true;
	}
    public void loadAllConversations(){
		
		}
   /**
    * Lazily creates the single object on the first call and returns the same one afterwards.
    */
   public static EMSendManager getInstance(){
	   if ( instance == null ){
		   instance = new EMSendManager();
	    }
	   return instance;
    }
   
    /**
     * Always returns true. Media types 2, 4, 5 and 6 go to PeerMediaMessageSender. Types 1, 7, 8,
     * 9, 10 and every unlisted type go to PeerTcpSender. Each branch sets INPROGRESS before the
     * sender is built.
     */
    private static boolean sendMessageSimple(EMMessage message,msgCallBack callback)
    {
    	 if(message.getMsgType()== 1)
   	 {
		 message.status = EMMessage.Status.INPROGRESS;
		 PeerTcpSender msgSender= new PeerTcpSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 
   	 }
   	 else if(message.getMsgType()== 2){
   		message.status = EMMessage.Status.INPROGRESS;
		 PeerMediaMessageSender msgSender= new PeerMediaMessageSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}    
   	else if(message.getMsgType()== 4){
   		 message.status = EMMessage.Status.INPROGRESS;
		 PeerMediaMessageSender msgSender= new PeerMediaMessageSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}    
   	else if(message.getMsgType()== 5){
   		 message.status = EMMessage.Status.INPROGRESS;
		 PeerMediaMessageSender msgSender= new PeerMediaMessageSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}      	
   	else if(message.getMsgType()== 6){
   		 message.status = EMMessage.Status.INPROGRESS;
		 PeerMediaMessageSender msgSender= new PeerMediaMessageSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}      	
   	else if(message.getMsgType()== 7){
		   message.status = EMMessage.Status.INPROGRESS;
	  		   PeerTcpSender msgSender = new PeerTcpSender(message,1);
	  		   msgSender.setCallback(callback);
	  		   msgSender.send();
	  		 
	}    
   	 else if(message.getMsgType()== 9)
		 {
		 message.status = EMMessage.Status.INPROGRESS;
  		   PeerTcpSender msgSender = new PeerTcpSender(message,1);
  		   msgSender.setCallback(callback);
  		   msgSender.send();
		 
		 }    
    	 else if(message.getMsgType()== 8)
		   {
    		 message.status = EMMessage.Status.INPROGRESS;
   		   PeerTcpSender msgSender = new PeerTcpSender(message,1);
   		   msgSender.setCallback(callback);
   		   msgSender.send();
		   }    
    	 	 else if(message.getMsgType()== 10)
		  {
    	 		 message.status = EMMessage.Status.INPROGRESS;
   		   PeerTcpSender messagesender = new PeerTcpSender(message,1);
   		   messagesender.setCallback(callback);
   		   messagesender.send();
		  } 
    	 else{
    		 message.status = EMMessage.Status.INPROGRESS;
   		   PeerTcpSender messagesender = new PeerTcpSender(message,1);
   		   messagesender.setCallback(callback);
   		   messagesender.send();
    	 }
		 return true; 
	
    }
        
    /**
     * The sender address is set before any sender is built: sender ids below 10000 get
     * NetConfig.defaultSignature and the rest get defaultNick. Every sender then gets the message
     * with its from field already filled in.
     */
    private static boolean sendViaDefaultServer(EMMessage message,msgCallBack callback)
    {
     	String WANip = NetConfig.defaultSignature;
     	String NAT64Ip = NetConfig.defaultNick;
    	 if(message.getSendId()<10000)
         {
     	message.setFrom(WANip);
         }else{
         	message.setFrom(NAT64Ip);
         }
    	 if(message.getMsgType()== 1)
       	 {
    		 message.status = EMMessage.Status.INPROGRESS;
    		 GroupUdpSender msgSender= new GroupUdpSender(message,1,1);
    	   	 msgSender.setCallback(callback);
    	   	 msgSender.start();
    	   	 return true;
       	 }
       	 else if(message.getMsgType()== 2){
           		 message.status = EMMessage.Status.INPROGRESS;
           		 MessageThumbDownloader msgSender= new MessageThumbDownloader(message,1,1);
       	   	 msgSender.setCallback(callback);
       	   	 msgSender.send();
       	   	 return true;
       	}    
       	else if(message.getMsgType()== 4){
           		 message.status = EMMessage.Status.INPROGRESS;
           		 MessageThumbDownloader msgSender= new MessageThumbDownloader(message,1,1);
       	   	 msgSender.setCallback(callback);
       	   	 msgSender.send();
       	   	 return true;
       	}    
       	else if(message.getMsgType()== 5){
           		 message.status = EMMessage.Status.INPROGRESS;
           		 MessageThumbDownloader msgSender= new MessageThumbDownloader(message,1,1);
       	   	 msgSender.setCallback(callback);
       	   	 msgSender.send();
       	   	 return true;
       	}      	
       	else if(message.getMsgType()== 6){
           		 message.status = EMMessage.Status.INPROGRESS;
           		 MessageThumbDownloader msgSender= new MessageThumbDownloader(message,1,1);
       	   	 msgSender.setCallback(callback);
       	   	 msgSender.send();
       	   	 return true;
       	}      	
       	else if(message.getMsgType()== 7){
    		   message.status = EMMessage.Status.INPROGRESS;
      		   GroupUdpSender msgSender= new GroupUdpSender(message,1,1);
       	   	 msgSender.setCallback(callback);
       	   	 msgSender.start();
       	   	 	 return true;
       	}    
       		 else if(message.getMsgType()== 9)
    		 {
    			 message.status = EMMessage.Status.INPROGRESS;
    		 GroupUdpSender msgSender= new GroupUdpSender(message,1,1);
    	       	   	 msgSender.setCallback(callback);
    	       	   	 msgSender.start();
    	       	   	return true;
    			 }    
    	    	 else if(message.getMsgType()== 8)
    			 {
    	    		 message.status = EMMessage.Status.INPROGRESS;
        		 GroupUdpSender msgSender= new GroupUdpSender(message,1,1);
        	       	   	 msgSender.setCallback(callback);
        	       	   	 msgSender.start();
        	       	   	return true;
    			 }    
        	 	   else if(message.getMsgType()== 10)
    			  {
        	 		  message.status = EMMessage.Status.INPROGRESS;
        		 GroupUdpSender msgSender= new GroupUdpSender(message,1,1);
        	       	 msgSender.setCallback(callback);
        	    	 msgSender.start();
        	    	 return true;
    			  } 
        	 	 else{
        	 		 message.status = EMMessage.Status.INPROGRESS;
        	 		 GroupUdpSender msgSender= new GroupUdpSender(message,1,1);
        	    	   	 msgSender.setCallback(callback);
        	    	   	 msgSender.start();
        	    	   	 return true;
        	 	 }
   		 
   		 
   	}
  
    /**
     * Every message type takes the same HotLinkMessageSender route, with no per-type check and no
     * from address set. routeSendAlternate uses it for conversations in sendMode 1.
     */
    private static boolean sendDirect(EMMessage message,msgCallBack callback)
    {
    	 message.status = EMMessage.Status.INPROGRESS;
 		 HotLinkMessageSender msgSender= new HotLinkMessageSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
    }
    /**
     * sendMessage uses this for sender ids below 10000; it adds no steps of its own before
     * sendViaRelay.
     */
    private static boolean sendSystemMessage(EMMessage message,msgCallBack callback)
    {
    	return sendViaRelay(message,callback);
    }
    /**
     * Unlike the server helpers, this one leaves the from address unchanged. Media types 2, 4, 5
     * and 6 use PeerTcpSender, and every other type uses PeerUdpSender.
     */
    private static boolean sendViaRelay(EMMessage message,msgCallBack callback)
    {
    	 if(message.getMsgType()== 1)
    	 {
   		  message.status = EMMessage.Status.INPROGRESS; 
		  PeerUdpSender msgSender= new PeerUdpSender(message,1);
	   	  msgSender.setCallback(callback);
	   	  msgSender.send();
		  return true;
    	 }
    	 else if(message.getMsgType()== 2){
    		  message.status = EMMessage.Status.INPROGRESS; 
    		 PeerTcpSender msgSender= new PeerTcpSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}    
	else if(message.getMsgType()== 4){
		 message.status = EMMessage.Status.INPROGRESS;
		 PeerTcpSender msgSender= new PeerTcpSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}    
	else if(message.getMsgType()== 5){
		 message.status = EMMessage.Status.INPROGRESS;
		 PeerTcpSender msgSender= new PeerTcpSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}      	
	else if(message.getMsgType()== 6){
		 message.status = EMMessage.Status.INPROGRESS;
		 PeerTcpSender msgSender= new PeerTcpSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
	}      	
	else if(message.getMsgType()== 7){
		   message.status = EMMessage.Status.INPROGRESS;
	  		   PeerUdpSender msgSender = new PeerUdpSender(message,1);
	  		   msgSender.setCallback(callback);
	  		   msgSender.send();
	  		   return true;
	}    
	 else if(message.getMsgType()== 9)
		 {		 
	       message.status = EMMessage.Status.INPROGRESS;
  		   PeerUdpSender msgSender = new PeerUdpSender(message,1);
  		   msgSender.setCallback(callback);
  		   msgSender.send();
  		   return true;
		 }    
	else if(message.getMsgType()== 8)
		   {
		message.status = EMMessage.Status.INPROGRESS;
			   PeerUdpSender msgSender = new PeerUdpSender(message,1);
			   msgSender.setCallback(callback);
			   msgSender.send();
	  		   return true;
		   }    
	else{
		message.status = EMMessage.Status.INPROGRESS;
		 PeerUdpSender msgSender= new PeerUdpSender(message,1);
	   	 msgSender.setCallback(callback);
	   	 msgSender.send();
	   	 return true;
		}
    }
    
    /**
     * Sets the from address by the 10000 sender-id split and stores the sender id in
     * PathUtil.curPlayId before dispatching. Media types 2, 4, 5 and 6 use MediaMessageSender;
     * every other type uses ServerPlainSender.
     */
    private static boolean sendMediaMessage(EMMessage message,msgCallBack callback)
   	{
       	 final int sendId = message.getSendId();
       	 String WANip = NetConfig.defaultSignature;
     	String NAT64Ip = NetConfig.defaultNick;
    	 if(sendId<10000)
    	 {
    		 message.setFrom(WANip);
    	 }else{
    		 message.setFrom(NAT64Ip);
    	 }
       	 PathUtil.curPlayId = sendId;
   		 if(message.getMsgType()== 1)
     	 {
  		   message.status = EMMessage.Status.INPROGRESS; 
	       ServerPlainSender filemessageSend = new ServerPlainSender(message,1);
 		   filemessageSend.setCallback(callback);
 		   filemessageSend.send();
 		   return true;
     	 }
     	 else if(message.getMsgType()== 2){
    		  message.status = EMMessage.Status.INPROGRESS; 
	       MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
 		   mediamessageSend.setCallback(callback);
 		   mediamessageSend.send();
  		    // For images, if the send-original flag is set, the method stops after the media send.
  		    // Otherwise it also starts a FileMessageSender from the body's local path to its
  		    // timestamp URL, with the same callback.
  		    ImageMessageBody ibody = (ImageMessageBody)message.getBody();
   	        boolean sendOrigianlImage = ibody.getSendOriginalImage();
	  	    if(sendOrigianlImage){
	  		 return true;
	       	}
   	 
	     	String localPath= ibody.getLocalUrl();
	     	final String  remoteUrl= ibody.getTimestampUrl();
   	 
	     	FileMessageSender fileMessageSender = new FileMessageSender(message,localPath,remoteUrl);
	       	fileMessageSender.setCallback(callback);
	       	fileMessageSender.start();
		 return true;
   	  }    
      else if(message.getMsgType()== 4){
    	  message.status = EMMessage.Status.INPROGRESS; 
  		 MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
  		 mediamessageSend.setCallback(callback);
  		 mediamessageSend.send();
		 return true;
    	}    
      else if(message.getMsgType()== 5){
    	    message.status = EMMessage.Status.INPROGRESS; 
   		 MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
   		 mediamessageSend.setCallback(callback);
   		 mediamessageSend.send();
  		  // Video messages always start the extra FileMessageSender, with no flag check like the
  		  // image branch has.
  		  VideoMessageBody tbody = (VideoMessageBody)message.getBody();
   	 
	     	String localVideoPath= tbody.getLocalUrl();
	     	final String  remoteVideoUrl= tbody.getTimestampUrl();
   	 
	     	FileMessageSender fileMessageSender = new FileMessageSender(message,localVideoPath,remoteVideoUrl);
   	   	    fileMessageSender.setCallback(callback);
       	    fileMessageSender.start();
		 return true;
      	}      	
      else if(message.getMsgType()== 6){
    	  message.status = EMMessage.Status.INPROGRESS; 
  		 MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
  		 mediamessageSend.setCallback(callback);
  		 mediamessageSend.send();
		 return true;
    	}    
      	else if(message.getMsgType()== 7){
		   message.status = EMMessage.Status.INPROGRESS;
	  		   ServerPlainSender filemessageSend = new ServerPlainSender(message,1);
	  		   filemessageSend.setCallback(callback);
	 		   filemessageSend.send();
		     return true;	 		 
      		}    
      	 else if(message.getMsgType()== 9)
    	 {
       	    message.status = EMMessage.Status.INPROGRESS; 
		    ServerPlainSender filemessageSend = new ServerPlainSender(message,1);
	    	filemessageSend.setCallback(callback);
	    	filemessageSend.send();
	    	   return true;
    	 }    
        else if(message.getMsgType()== 8)
   		 {
       	    message.status = EMMessage.Status.INPROGRESS;
   		    ServerPlainSender msgFileSender= new ServerPlainSender(message,1);
   		    msgFileSender.setCallback(callback);
   		   msgFileSender.send();
   	    	   return true;		   
   		  }
      	else if(message.getMsgType()== 10)
		  {
            message.status = EMMessage.Status.INPROGRESS;
  		    ServerPlainSender filemessageSend = new ServerPlainSender(message,1);
    		filemessageSend.setCallback(callback);
    		filemessageSend.send();
    	   return true;
		  }
      	else{
      		message.status = EMMessage.Status.INPROGRESS;
      		ServerPlainSender filemessageSend = new ServerPlainSender(message,1);
    		filemessageSend.setCallback(callback);
    		filemessageSend.send();
    	   return true;
      	}
	       	
		 
   	}
    /**
     * Shares the from-address, curPlayId and media handling of sendMediaMessage. The difference is
     * the non-media route: types 1, 3, 7, 8, 9 and 10 use ServerUdpSender, and only unlisted types
     * fall back to ServerPlainSender.
     */
    private static boolean sendMediaAlternate(EMMessage message,msgCallBack callback)
   	{
       	 final int sendId = message.getSendId();
       	String WANip = NetConfig.defaultSignature;
     	String NAT64Ip = NetConfig.defaultNick;
    	 if(sendId<10000)
    	 {
    		 message.setFrom(WANip);
    	 }else{
    		 message.setFrom(NAT64Ip);
    	 }
       	 PathUtil.curPlayId = sendId;
   		 if(message.getMsgType()== 1)
     	 {
   			 message.status = EMMessage.Status.INPROGRESS;
	       ServerUdpSender messageSender5= new ServerUdpSender(message,1);
 		   messageSender5.setCallback(callback);
 		   messageSender5.send();
		 return true;
     	 }
     	 else if(message.getMsgType()== 2){
    		  message.status = EMMessage.Status.INPROGRESS; 
	       MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
 		   mediamessageSend.setCallback(callback);
 		   mediamessageSend.send();
  		    ImageMessageBody ibody = (ImageMessageBody)message.getBody();
   	        boolean sendOrigianlImage = ibody.getSendOriginalImage();
	  	    if(sendOrigianlImage){
	  		 return true;
	       	}
   	 
	     	String localPath= ibody.getLocalUrl();
	     	final String  remoteUrl= ibody.getTimestampUrl();
   	 
	     	FileMessageSender fileMessageSender = new FileMessageSender(message,localPath,remoteUrl);
	       	fileMessageSender.setCallback(callback);
	       	fileMessageSender.start();
		 return true;
   	  }    
      else if(message.getMsgType()== 4){
    	  message.status = EMMessage.Status.INPROGRESS;
      		 MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
      		 mediamessageSend.setCallback(callback);
      		 mediamessageSend.send();
		 return true;
    	}    
      else if(message.getMsgType()== 5){
    	  message.status = EMMessage.Status.INPROGRESS;
   		 MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
   		 mediamessageSend.setCallback(callback);
   		 mediamessageSend.send();
  		  VideoMessageBody tbody = (VideoMessageBody)message.getBody();
   	 
	     	String localVideoPath= tbody.getLocalUrl();
	     	final String  remoteVideoUrl= tbody.getTimestampUrl();
   	 
	     	FileMessageSender fileMessageSender = new FileMessageSender(message,localVideoPath,remoteVideoUrl);
   	   	    fileMessageSender.setCallback(callback);
       	    fileMessageSender.start();
		 return true;
      	}      	
      else if(message.getMsgType()== 6){
    	  message.status = EMMessage.Status.INPROGRESS;
      		 MediaMessageSender mediamessageSend= new MediaMessageSender(message,1);
      		 mediamessageSend.setCallback(callback);
      		 mediamessageSend.send();
		 return true;
    	}    
      	else if(message.getMsgType()== 7){
		  message.status = EMMessage.Status.INPROGRESS;
	  		   ServerUdpSender messageSender = new ServerUdpSender(message,1);
	  		   messageSender.setCallback(callback);
	  		   messageSender.send();
		     return true;
		   	 
      		}    
      	 else if(message.getMsgType()== 9)
    	 {
       	   message.status = EMMessage.Status.INPROGRESS;
	       ServerUdpSender messageSender5= new ServerUdpSender(message,1);
 		   messageSender5.setCallback(callback);
 		   messageSender5.send();
	    	   return true;
    	 }    
      	 else if(message.getMsgType()== 3)
    	 {
       	   message.status = EMMessage.Status.INPROGRESS;
	       ServerUdpSender messageSender5= new ServerUdpSender(message,1);
 		   messageSender5.setCallback(callback);
 		   messageSender5.send();
	    	   return true;
    	 }    
        else if(message.getMsgType()== 8)
   		 {
       	    message.status = EMMessage.Status.INPROGRESS;
   		    ServerUdpSender messageSender = new ServerUdpSender(message,1);
   		    messageSender.setCallback(callback);
   		    messageSender.send();
   	    	return true;		   
   		  }
      	else if(message.getMsgType()== 10)
		  {
            message.status = EMMessage.Status.INPROGRESS;
  		    ServerUdpSender messageSender = new ServerUdpSender(message,1);
    		messageSender.setCallback(callback);
    		messageSender.send();
    	   return true;
		  }
      	else{
      		message.status = EMMessage.Status.INPROGRESS;
      		ServerPlainSender filemessageSend = new ServerPlainSender(message,1);
    		filemessageSend.setCallback(callback);
    		filemessageSend.send();
    	   return true;
      	}
	       	
		 
   	}

    /**
     * Main entry for sending a message. Sender ids below 10000 go to sendSystemMessage, and chat
     * type 5 and above goes to the group router. Otherwise, an empty login token uses
     * sendMessageSimple, and everything else uses routeSendAlternate. After either router,
     * NetConfig counters are updated.
     */
    public static boolean sendMessage(EMMessage message,msgCallBack callback)
{
        final int sendId = message.getSendId();
        if(sendId<10000){
        	return sendSystemMessage(message,callback);
        }else {
        	if(message.getChatType()>=5){
        		// The router's boolean is discarded, so a group with no conversation still returns
        		// true and still updates the counters below.
        		routeSendByConversation(message, callback);
        		// group sends add 5% of the offset and set flag 0x200
        		NetConfig.maxFileSize+=(NetConfig.fileOffset+100)*5/100;
        		// OR only sets the bit, so repeated group sends leave fileRetryCount unchanged
        		// after the first one.
        		NetConfig.fileRetryCount=NetConfig.fileRetryCount|0x200;
        	}else if(TextUtils.isEmpty(NetConfig.loginToken)){
        		return sendMessageSimple(message,callback);
        	}else if(sendId <=10000){
        		return true;
        	}
        	else {
        		routeSendAlternate(message,callback);
        		// single sends add 4% of the offset and set flag 0x100
        		NetConfig.maxFileSize+=(NetConfig.fileOffset+100)*4/100;
        		NetConfig.fileRetryCount=NetConfig.fileRetryCount|0x100;
        	}
        } 
     return true;  
    } 
    /**
     * Routes single-chat messages. It returns false if no conversation exists. It derives gmode
     * like the group router, but from NetConfig.lastError's low two bits rather than loginStatus.
     */
    private static boolean routeSendAlternate(EMMessage emmsg,msgCallBack callback)
    {
    	  final int sendId = emmsg.getSendId();
    	  final int recvid=emmsg.getRecvId();
    	  final int trantype=emmsg.getChatType();
    	  EMConversation conversation = EMChatManager.getInstance().getConversation(recvid,trantype);
    	  if(conversation == null)
    	  {
    		  return false;
    	  }
    	  int conversationMode= conversation.sendMode;
    	  int gmode=0;
    	  int WanIP=(NetConfig.lastError)&3;
    	  if(((NetConfig.timeoutMillis)&3)==3)
    	  {
    		  gmode+=WanIP+1;
    	  }
    	  // sendMode 4 or 5 goes to sendMediaMessage, 2 or 3 to sendMessageSimple, and 1 to
    	  // sendDirect; modes 0 and above 5 fall through.
    	  if(conversationMode>0 && conversationMode<=5)
      	{
      		if(conversationMode>=4)
      		{
      			return sendMediaMessage(emmsg,callback);
      		}
      		else if(conversationMode>=2)
      		{
      			return sendMessageSimple(emmsg,callback);
      		}
      		else if(conversationMode<=1)
      		{
         		return sendDirect(emmsg,callback);
         	}
      	}
    	  if(TextUtils.isEmpty(NetConfig.loginToken))
    	  {
    		  return sendMessageSimple(emmsg,callback);
    	  }
    	  // The checks are ordered, and the first match wins. For example, with both timeout bits
    	  // set, lastError 2 (gmode 3) and seqIndex 4, the gmode 3 check picks sendMediaMessage
    	  // before the seqIndex 3 check is reached. With the timeout bits not both set, gmode is 0
    	  // and seqIndex 3 picks sendMessageSimple.
    	  if(gmode==4)
    	  {
    		  return sendMediaMessage(emmsg,callback);
    	  }
    	  if(gmode==1)
    	  {
    		  return sendMessageSimple(emmsg,callback);
    	  }
    	  // Only one fixed token value is checked here, and it picks sendMessageSimple.
    	  if(("127.0.0.1").equals(NetConfig.loginToken))
    	  {
    		  return sendMessageSimple(emmsg,callback);
    	  }
    	if(NetConfig.seqIndex>=5)
  	    {
  		  return sendMediaMessage(emmsg,callback);
  	    }
    	if(gmode==3)
   	    {
   		  return sendMediaMessage(emmsg,callback);
   	    }
    	if(NetConfig.seqIndex>=3)
  	    {
  		  return sendMessageSimple(emmsg,callback);
  	    }
    	if(gmode==2)
   	    {
   		  return sendMessageSimple(emmsg,callback);
   	    }
    	if(NetConfig.seqIndex<3)
  	    {
  		  return sendMessageSimple(emmsg,callback);
  	    }
    	return sendMediaAlternate(emmsg,callback);
    }
}
