package com.valvira.panqq;

import android.content.Context;
import android.widget.Toast;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.CommonSysMsg;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.RecentItem;

import java.io.RandomAccessFile;

public class RecentFileUtil {
	
	static short[] shortKeys = {0,0,0,0,0,0,0,0,0,0,0,0,
		0,0,0,0};
	static byte[] byteKeyA = {0, 0, 0, 0};
	static byte[] byteKeyB = {0, 0, 0, 0};
	
	public static int loadRecentMessages(Context context, String dbname) {
	    int szselfId = GloableParams.m_szUserId;
		int szAppId = GloableParams.m_lanUserId;
		long cutoff = (System.currentTimeMillis() / 1000) - (86400 * 10);
		int[][] recentcache = new int[100][2];
		int[][] crowdcache = new int[60][2];
		int rencachenum = 0;
		
		int recochenum = 0;
		for (RecentItem rb : GloableParams.RecentList) {
			recentcache[rencachenum][0] = rb.userId;
			recentcache[rencachenum][1] = rb.type;
			rencachenum++;
		}
		for (EMGroup eg : GloableParams.MyCrowds) {
	           crowdcache[recochenum][0] = eg.Id;
	           crowdcache[recochenum][1] = 7;// group session
	           recochenum++;
		}
	    for (EMGroup eg : GloableParams.MyClasss) {
	           crowdcache[recochenum][0] = eg.Id;
	           crowdcache[recochenum][1] = 8;// class session
	           recochenum++;
	    }
	    int result = 0;
	    try {
	    	RandomAccessFile msgdb;
	    	if (dbname == null) {
	    	    String netpath = PathUtil.getInstance().getAppPath();
	    	    msgdb = new RandomAccessFile(netpath+"/msg.dat", "r");
	        } else {
	            String netpath = PathUtil.getInstance().getUserPath();
	            msgdb = new RandomAccessFile(netpath+"/msg.dat", "r");
	        }
	           // 分配包装头缓冲
	        byte[] headbyte = new byte[36];
	        byte[] bodybyte = new byte[4096];
	        byte[] fourbyte = new byte[4];
	        ByteDecoder decoder = new ByteDecoder();
	           
	        // 读文件头头
	        int mainType, subType;
	        byte flag;
	        msgdb.seek(40);
	        int read = 16;
	        msgdb.read(headbyte, 0, read);
	        for (int i=0; i<4; i++) {
	        	fourbyte[i] = headbyte[i];
	        }
	        int curbeginpos = decoder.readInt(fourbyte);
	        for (int i=0; i<4; i++) {
	        	fourbyte[i] = headbyte[i+4];
	        }
	        int curendpos = decoder.readInt(fourbyte);
	        for (int i=0; i<4; i++) {
	        	fourbyte[i] = headbyte[i+8];
	        }
	        decoder.readInt(fourbyte);
	        long colfilepos = curendpos;
	        int readcount = 0;
	        int cachecount = 0;
	           
	        int fromusrid = 0;
	        long timestamp = 0;
	        int content_len = 0;
	        long msgtime = 0;
	        int cmdContent;
	        while ((colfilepos >= curbeginpos) && 
	        		(colfilepos <= curendpos) && (cachecount <= 300) && (readcount <= 9000)) {
	           // 读记录头
	           read = 24;
	           readcount++;
	           msgdb.seek(colfilepos);
	           msgdb.read(headbyte, 0, read);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+4];
	           }
	           // position of the previous record
	           colfilepos = decoder.readInt(fourbyte);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+12];
	           }
	           fromusrid = decoder.readInt(fourbyte);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+16];
	           }
	           int destusrid = decoder.readInt(fourbyte);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+8];
	           }
	           timestamp = decoder.readInt(fourbyte);
	           mainType = headbyte[20] / 16;
	           subType = headbyte[20] % 16;
	           flag = headbyte[21];
	        // 判断发送到客户端的包
	           boolean wanttosend = false;
	           if (flag >= 64) {
	        	   if (subType >= 13) {
	        		   if ((destusrid == szselfId) || (destusrid == szAppId)) {
	        			   wanttosend = true;
	        		   }
	        	   } else if (mainType >= 5) {
	        		   wanttosend = false;
	        		   for (int i = 0; i < crowdcache.length; i++) {
	        			   if ((crowdcache[i][0] == destusrid) && 
	        			           (crowdcache[i][1] == mainType)) {
	        				   wanttosend = true;
	        			   }
	        		   }  
	        	   } else {
	        		   if ((fromusrid >= 10000) && 
	        				   (destusrid >= 10000)) {
	        			   if ((destusrid == szselfId) || (fromusrid == szselfId) || 
	        					   (destusrid == szAppId) || (fromusrid == szAppId)) {
	        				   wanttosend = true;
	        			   }
	        		   } else {
	        			   if ((destusrid == szAppId) || (fromusrid == szAppId) ||
	        					   (cutoff < timestamp)) {
	        				   wanttosend = true;
	        			   }
	        		   }
	        	   }
	           }
	           if (!wanttosend) {
	        	   continue;
	           }
	           int originid = 0;
	           if ((subType == 13) && (subType == 13)) {
	        	   originid = fromusrid & 0xffff;
	        	   fromusrid = fromusrid >> 16;
	           }
	           // at_id: sender, real_id: raw destination, destusrid: conversation id
	           int at_id = 0;
	           int real_id = 0;
	           if (fromusrid >= 1000) {
	        	   if (fromusrid < 1005) {
	        		   if (destusrid == szAppId){
	        			   at_id = fromusrid;
	        			   real_id = destusrid;
	        			   destusrid = fromusrid;
	        		   } else {
	        			   if (fromusrid != szAppId){
	        				   at_id = fromusrid;
	        				   real_id = destusrid;
	        				   destusrid = 0;
	        			   } else {
	        				   at_id = fromusrid;
	        				   real_id = destusrid;
	        			   }
	        		   }
	        	   } else if ((fromusrid >= 10000) 
	        			   && (destusrid >= 10000)) {
                     if(mainType < 5){
                         if((destusrid == szselfId) || (destusrid == szAppId)){
                             at_id = fromusrid;
                             real_id = destusrid;
                             destusrid = fromusrid;
                         } else if ((fromusrid == szselfId) || (fromusrid == szAppId)){
                             at_id = fromusrid;
                             real_id = destusrid;
                         } else {
                             at_id = fromusrid;
                             real_id = destusrid;
                             destusrid = 0;
                         }
                     } else {
                         real_id = destusrid;
                         at_id = fromusrid;
                     }
	        	   } else {
	        		   if (fromusrid < 10000) {
	        			   destusrid = destusrid & 0xffff;
	        			   real_id = destusrid;
	        			   at_id = fromusrid;
	        			   destusrid = fromusrid;
	        		   } else if (destusrid >= 10000) {
                         real_id = destusrid;
                         at_id = fromusrid;
                         destusrid = 0;
                     } else {
                         fromusrid = fromusrid & 0xffff;
                         real_id = destusrid;
                         at_id = fromusrid;
                     }
	        	   }      	   
	           } else {
	        	   at_id = fromusrid;
	        	   real_id = destusrid;
	        	   destusrid = fromusrid;
	           }
	           
	           boolean ifaddnew = false;
	           for (int i=0; i<rencachenum; i++) {
	        	   if ((recentcache[i][0] == destusrid) && (recentcache[i][1] == mainType)) {
	        		   ifaddnew = true;
	        		   break;
	        	   }
	           }
	           if (ifaddnew) {
	        	   if ((at_id == GloableParams.m_szUserId) ||
	        			   (at_id == GloableParams.m_lanUserId)) {
	        		   continue;
	        	   }
	        	   if (flag >= 96) {
	        		   for (RecentItem rb : GloableParams.RecentList) {
	        			   if (rb.userId == destusrid) {
	        				   rb.newNum++;
	        				   break;
	        			   }
	        		   }
	        	   }
	           }
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+8];
	           }
	           msgtime = decoder.readInt(fourbyte);
	           // 读长度字段
	           for (int i=0; i<2; i++) {
	        	   fourbyte[i] = headbyte[i+22];
	           }
	           content_len = decoder.readShort(fourbyte);
	   
	           if (content_len >= 8) {
	        	   if (content_len > 4096) {// larger than the body buffer
		        	   continue;
		           }
	        	   // 读内容
	        	   msgdb.read(bodybyte, 0, content_len);
		           cmdContent = headbyte[20] % 16;
		           boolean isLoadToUnread = false;
		           if (flag >= 96 && at_id != szselfId && at_id != szAppId) { // received, unread
		        	   isLoadToUnread = true;
		           }
		           int msgRet = 0;
		           if (at_id < 1000) {
			        		InviteMessage mb = new InviteMessage();
			        		mb.command = originid;
			        		mb.sendid = at_id;
			        		mb.time = msgtime;
			        		mb.sign = flag;
			        		CommonSysMsg csm = new CommonSysMsg(mb, bodybyte);
			        		msgRet = csm.LoadToRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 0) {
		        	   PlainPacket pp = new PlainPacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp);
		        	   msgRet = pp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 1) {
		        	   TextMessagePacket hp = new TextMessagePacket(bodybyte,
		        		   	at_id,real_id,mainType,content_len,timestamp);	
		        	   msgRet = hp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 2) {
		        	   ImageMessagePacket ffp = new ImageMessagePacket(bodybyte,
		        			at_id,real_id,mainType,content_len,timestamp);
		        	   msgRet = ffp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 4) {
		        	   VoiceMessage rvp = new VoiceMessage(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp);//语音消息 (type 4)
		        	   msgRet = rvp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 5) {
		        	   VideoMessagePacket rep = new VideoMessagePacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp);//视频消息 (type 5)
		        	   msgRet = rep.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 6) {
		        	   FileMessagePacket vp = new FileMessagePacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp,cmdContent);//文件消息 (type 6)
		        	   msgRet = vp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 7) {
		        	   FileMessagePacket vp = new FileMessagePacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp,cmdContent);//大文件消息 (type 7)
		        	   msgRet = vp.createRecent(destusrid, isLoadToUnread);
				   } else if (cmdContent == 3) {
					   LocationMessagePacket fp = new LocationMessagePacket(bodybyte,
			        			at_id,real_id,mainType,content_len,timestamp);
			           msgRet = fp.createRecent(destusrid, isLoadToUnread);
				   } else if (cmdContent == 9) {
					   BigExpressMessagePacket srrp = new BigExpressMessagePacket(bodybyte,
			        			at_id,real_id,mainType,content_len,timestamp);//大表情消息 (type 9)
			           msgRet = srrp.createRecent(destusrid, isLoadToUnread);
				   } else if (cmdContent == 8) {
					   CallMessage spp = new CallMessage(bodybyte,
			        			at_id,real_id,mainType,content_len,timestamp);//用户状态消息
			           msgRet = spp.createRecent(destusrid, isLoadToUnread);	
				   } else if (cmdContent == 10) {//web端自定义消息
			    	   CustomMessagePacket cm = new CustomMessagePacket(bodybyte,
			    	  		  at_id,real_id,mainType,content_len,timestamp);
			    	   msgRet = cm.createRecent(destusrid, isLoadToUnread);
		           } 
		           if (msgRet > 0) {
		        	   recentcache[rencachenum][0] = destusrid;
		        	   recentcache[rencachenum][1] = mainType;
			           rencachenum++;
			           cachecount++;
			           result++;
		           }
	           }
	        }
	        msgdb.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Toast.makeText(context, "RecentFileUtil：msg文件读取失败!", Toast.LENGTH_SHORT).show(); 
	   }	    
	   return result;
	}
	
	public static String scanRecentMessages(Context context, String dbname) { 
		int szselfId = GloableParams.m_szUserId;
		int szAppId = GloableParams.m_lanUserId;
		int[][] recentcache = new int[60][2];
		int[][] crowdcache = new int[60][2];
		int rencachenum = 0;
		int recochenum = 0;
		for (EMGroup eg : GloableParams.MyCrowds) {
	           crowdcache[recochenum][0] = eg.Id;
	           crowdcache[recochenum][1] = 7;// group session
	           recochenum++;
		}
	    for (EMGroup eg : GloableParams.MyClasss) {
	           crowdcache[recochenum][0] = eg.Id;
	           crowdcache[recochenum][1] = 8;// class session
	           recochenum++;
	    }
	    try {
	    	RandomAccessFile msgdb;
	    	
	    	if (dbname == null) {
	    	    String netpath = PathUtil.getInstance().getAppPath();
	    	    msgdb =new RandomAccessFile(netpath+"/msg.dat", "r");
	        } else {
	            String netpath = PathUtil.getInstance().getUserPath();
	            msgdb = new RandomAccessFile(netpath+"/msg.dat", "r");
	        }
	           // 分配包装头缓冲
	        byte[] headbyte = new byte[36];
	        byte[] bodybyte = new byte[4096];
	        byte[] fourbyte = new byte[4];
	        ByteDecoder decoder = new ByteDecoder();
	        // 读文件头
	        int mainType, subType;
	        byte flag;
	        msgdb.seek(40);
	        int read = 16;
	        msgdb.read(headbyte, 0, read);
	        for (int i=0; i<4; i++) {
	        	fourbyte[i] = headbyte[i];
	        }
	        int curbeginpos = decoder.readInt(fourbyte);
	        for (int i=0; i<4; i++) {
	        	fourbyte[i] = headbyte[i+4];
	        }
	        int curendpos = decoder.readInt(fourbyte);
	        for (int i=0; i<4; i++) {
	        	fourbyte[i] = headbyte[i+8];
	        }
	        decoder.readInt(fourbyte);
	        long colfilepos = curendpos;
	        int readcount = 0;
	        int cachecount = 0;
	        NetConfig.lastSendTime = 0;
	        long cutoff = System.currentTimeMillis() / 1000 - 3600 * 48;
	        int posbeginpos = 0;
	        int fromusrid = 0;
	        long timestamp = 0;
	        int content_len = 0;
	        long msgtime = 0;
	        int cmdContent;
	        while ((colfilepos >= curbeginpos) && 
	        		(colfilepos <= curendpos) && (cachecount <= 30) && (readcount <= 200)) {
	           // 读记录头
	           read = 24;
	           readcount++;
	           msgdb.seek(colfilepos);
	           msgdb.read(headbyte, 0, read);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+4];
	           }
	           posbeginpos = decoder.readInt(fourbyte);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+12];
	           }
	           fromusrid = decoder.readInt(fourbyte);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+16];
	           }
	           int destusrid = decoder.readInt(fourbyte);
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+8];
	           }
	           timestamp = decoder.readInt(fourbyte);
	           if (NetConfig.lastSendTime == 0) {
	        	   NetConfig.lastSendTime = timestamp;
	           }
	           mainType = headbyte[20] / 16;
	           subType = headbyte[20] % 16;
	           flag = headbyte[21];
	        // 判断发送到客户端的包
	           boolean wanttosend = false;
	           if (flag >= 64) {
	        	   if (subType >= 13) {
	        		   if ((destusrid == szselfId) || (destusrid == szAppId)) {
	        			   wanttosend = true;
	        		   }
	        	   } else if (mainType >= 5) {
	        		   wanttosend = false;
	        		   for (int i = 0; i < crowdcache.length; i++) {
	        			   if ((crowdcache[i][0] == destusrid) && 
	        			           (crowdcache[i][1] == mainType)) {
	        				   wanttosend = true;
	        			   }
	        		   }  
	        	   } else {
	        		   if ((fromusrid >= 10000) && 
	        				   (destusrid >= 10000)) {
	        			   if ((destusrid == szselfId) || (fromusrid == szselfId) || 
	        					   (destusrid == szAppId) || (fromusrid == szAppId)) {
	        				   wanttosend = true;
	        			   }
	        		   } else {
	        			   if ((destusrid == szAppId) || (fromusrid == szAppId) ||
	        					   (cutoff < timestamp)) {
	        				   wanttosend = true;
	        			   }
	        		   }
	        	   }
	           }
	           if (!wanttosend) {
	        	   colfilepos = posbeginpos;
	        	   continue;
	           }
	           int originid = 0;
	           if ((subType == 13) && (subType == 13)) {
	        	   originid = fromusrid & 0xffff;
	        	   fromusrid = fromusrid >> 16;
	           }
	           // at_id: sender, real_id: raw destination, destusrid: conversation id
	           int at_id = 0;
	           int real_id = 0;
	           if (fromusrid >= 1000) {
	        	   if (fromusrid < 1005) {
	        		   if (destusrid == szAppId){
	        			   at_id = fromusrid;
	        			   real_id = destusrid;
	        			   destusrid = fromusrid;
	        		   } else {
	        			   if (fromusrid != szAppId){
	        				   at_id = fromusrid;
	        				   real_id = destusrid;
	        				   destusrid = 0;
	        			   } else {
	        				   at_id = fromusrid;
	        				   real_id = destusrid;
	        			   }
	        		   }
	        	   } else if ((fromusrid >= 10000) 
	        			   && (destusrid >= 10000)) {
	                     if(mainType < 5){
	            		   if((destusrid == szselfId) || (destusrid == szAppId)){
	            			   at_id = fromusrid;
	            			   real_id = destusrid;
	            			   destusrid = fromusrid;
	            		   } else if ((fromusrid == szselfId) || (fromusrid == szAppId)){
	            			   at_id = fromusrid;
	            			   real_id = destusrid;
	            		   } else {
	            			   at_id = fromusrid;
	            			   real_id = destusrid;
	            			   destusrid = 0;
	            		   }
	                     } else {
	        		   real_id = destusrid;
	        		   at_id = fromusrid;
	                     }
	        	   } else {
	        		   if (fromusrid < 10000) {
	        			   destusrid = destusrid & 0xffff;
	        			   real_id = destusrid;
	        			   at_id = fromusrid;
	        			   destusrid = fromusrid;
	        		   } else if (destusrid >= 10000) {
		                       real_id = destusrid;
		                       at_id = fromusrid;
		                       destusrid = 0;
		                     } else {
	        			   fromusrid = fromusrid & 0xffff;
	        			   real_id = destusrid;
	        			   at_id = fromusrid;
	        		   }
	        	   }      	   
	           } else {
	        	   at_id = fromusrid;
	        	   real_id = destusrid;
	        	   destusrid = fromusrid;
	           }
	           
	           boolean ifaddnew = false;
	           for (int i=0; i<rencachenum; i++) {
	        	   if ((recentcache[i][0] == destusrid) && (recentcache[i][1] == mainType)) {
	        		   ifaddnew = true;
	        		   break;
	        	   }
	           }
	           if (ifaddnew) {
	        	   if ((at_id != GloableParams.m_szUserId) &&
	        			   (at_id != GloableParams.m_lanUserId)) {
	        		   if (flag >= 96) {
	        			   for (RecentItem rb : GloableParams.RecentList) {
	        				   if (rb.userId == destusrid) {
	        					   rb.newNum++;
	        					   break;
	        				   }
	        			   }
	        		   }
	        	   }
	        	   colfilepos = posbeginpos;
	        	   continue;
	           }
	           for (int i=0; i<4; i++) {
	        	   fourbyte[i] = headbyte[i+8];
	           }
	           msgtime = decoder.readInt(fourbyte);
	           // 读长度字段
	           for (int i=0; i<2; i++) {
	        	   fourbyte[i] = headbyte[i+22];
	           }
	           content_len = decoder.readShort(fourbyte);
	   
	           if (content_len >= 8) {
	        	   if (content_len > 4096) {// larger than the body buffer
	        		   colfilepos = posbeginpos;
		        	   continue;
		           }
	        	   // 读内容
	        	   msgdb.read(bodybyte, 0, content_len);
		           cmdContent = headbyte[20] % 16;
		           boolean isLoadToUnread = false;
		           if (at_id < 1000) {
		        	   if (flag < 72) {
		        		   isLoadToUnread = true;
		        	   }
		           } else {
		        	   if (flag >=96 && at_id != szselfId && at_id != szAppId) { // received, unread
		        		   isLoadToUnread = true;
		        	   }
		           }
		           int msgRet = 0;
		           if (at_id < 1000) {
		        		    InviteMessage mb = new InviteMessage();
			        		mb.command = originid;
			        		mb.sendid = at_id;
			        		mb.time = msgtime;
			        		mb.sign = flag;
			        		mb.filepos = colfilepos;
			        		CommonSysMsg csm = new CommonSysMsg(mb, bodybyte);
			        		msgRet = csm.LoadToRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 0) {
		        	   PlainPacket pp = new PlainPacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp);
		        	   msgRet = pp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 1) {
		        	   TextMessagePacket hp = new TextMessagePacket(bodybyte,
		        		   	at_id,real_id,mainType,content_len,timestamp);	
		        	   msgRet = hp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 2) {
		        	   ImageMessagePacket ffp = new ImageMessagePacket(bodybyte,
		        			at_id,real_id,mainType,content_len,timestamp);
		        	   msgRet = ffp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 4) {
		        	   VoiceMessage rvp = new VoiceMessage(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp);//语音消息 (type 4)
		        	   msgRet = rvp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 5) {
		        	   VideoMessagePacket rep = new VideoMessagePacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp);//视频消息 (type 5)
		        	   msgRet = rep.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 6) {
		        	   FileMessagePacket vp = new FileMessagePacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp,cmdContent);//文件消息 (type 6)
		        	   msgRet = vp.createRecent(destusrid, isLoadToUnread);
		           } else if (cmdContent == 7) {
		        	   FileMessagePacket vp = new FileMessagePacket(bodybyte,
		        			  at_id,real_id,mainType,content_len,timestamp,cmdContent);//大文件消息 (type 7)
		        	   msgRet = vp.createRecent(destusrid, isLoadToUnread);
				   } else if (cmdContent == 3) {
					   LocationMessagePacket fp = new LocationMessagePacket(bodybyte,
			        			at_id,real_id,mainType,content_len,timestamp);
			           msgRet = fp.createRecent(destusrid, isLoadToUnread);
				   } else if (cmdContent == 9) {
					   BigExpressMessagePacket srrp = new BigExpressMessagePacket(bodybyte,
			        			at_id,real_id,mainType,content_len,timestamp);//大表情消息 (type 9)
			           msgRet = srrp.createRecent(destusrid, isLoadToUnread);
				   } else if (cmdContent == 8) {
					   CallMessage spp = new CallMessage(bodybyte,
			        			at_id,real_id,mainType,content_len,timestamp);//用户状态消息
			           msgRet = spp.createRecent(destusrid, isLoadToUnread);	
				   } else if (cmdContent == 10) {//web端自定义消息
			    	   CustomMessagePacket cm = new CustomMessagePacket(bodybyte,
			    	  		  at_id,real_id,mainType,content_len,timestamp);
			    	   msgRet = cm.createRecent(destusrid, isLoadToUnread);
		           }
		           if (msgRet > 0) {
		        	   recentcache[rencachenum][0] = destusrid;
		        	   recentcache[rencachenum][1] = mainType;
		        	   rencachenum++;
		        	   cachecount++;
		           }
	           }
	           colfilepos = posbeginpos;
	           
	        }
	        msgdb.close();	   
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Toast.makeText(context, "RecentFileUtil：msg文件读取失败!", Toast.LENGTH_SHORT).show(); 
	   }
	    
	   return null;
	}
}
