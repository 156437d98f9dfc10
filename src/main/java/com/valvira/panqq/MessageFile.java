package com.valvira.panqq;

import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;

/**
 * Appends records to a msg.dat file. Bytes 40-43 hold the lowest record offset the walk accepts
 * and bytes 44-47 hold the offset of the last record, both little-endian. Each record is a 24-byte
 * header and then its content. Header bytes 0-3 hold the next record's offset, which stays zero
 * until one is appended. Bytes 4-7 hold the back link, 8-11 a key, 12-19 two ids, 20 a type low
 * byte, 21 flags, and 22-23 the content length.
 */
public class MessageFile {

	/**
	 * Appends data[32..32+contTime) unless a recent record already matches data. Returns the new
	 * record's offset, 0 on a match, or 1 on any exception.
	 */
	public static long insertIfAbsent(int sendID, int recID, int disTime,int contTime,byte[] data)
	{

			try {
				RandomAccessFile raf = new RandomAccessFile(PathUtil.getInstance().getUserPath()+"/msg.dat", "rw");
				long MsgOffset=0;
				byte[] DirHead = new byte[16];
				byte[] NewStoreHead = new byte[24];
				byte[] Olddata = new byte[24];
				byte[] filelength = new byte[4];
				byte[] LinkIndex = new byte[4];
				int temp=0;
				int DirEnd=0;
				int LastMsg=0;
				raf.seek(40);
				raf.read(DirHead,0,16);
				for(int i=0;i<4;i++)
				{
					LinkIndex[i] = DirHead[i];
				}
				DirEnd = ByteUtils.readInt32LE(LinkIndex);
				for(int i=0;i<4;i++)
				{
					LinkIndex[i] = DirHead[i + 4];
				}
				LastMsg = ByteUtils.readInt32LE(LinkIndex);
				for(int i=0;i<4;i++)
				{
					LinkIndex[i] = DirHead[i + 8];
				}
				ByteUtils.readInt32LE(LinkIndex);
				boolean Tmp;
				byte[] data2=new byte[24];
				MsgOffset=LastMsg;
				temp=0;
				// walk back along the record chain; temp stays > 0 only when a matching record was found
				while(true)
				{
					// The walk stops when a back link leaves [DirEnd, LastMsg] or after 201
					// records, so only the most recent records are checked for a duplicate.
					if(!((MsgOffset>=DirEnd)&&(MsgOffset<=LastMsg)&&(temp<=200)))
					{
						temp=0;
						break;
					}
					temp+=1;
					raf.seek(MsgOffset);
					raf.read(data2,0,24);
					for(int i=0;i<4;i++)
					{
						LinkIndex[i] = data2[i + 4];
					}
					// The back link is read before comparing, so a mismatch can continue straight
					// to the previous record.
					MsgOffset = ByteUtils.readInt32LE(LinkIndex);
					Tmp=true;
					for(int i=0;i<4;i++)
					{
						// A match needs record bytes 8-11 to equal data[12..15], bytes 12-19 to
						// equal data[4..11], and bytes 22-23 to equal data[2..3]. The sendID and
						// recID arguments themselves are never compared.
						if (data[i + 12] != data2[i + 8])
							Tmp = false;
					}
					if(!Tmp)
						continue;
					for(int i=0;i<8;i++)
					{
						if (data[i + 4] != data2[i + 12])
							Tmp = false;
					}
					if(!Tmp)
						continue;
					for(int i=0;i<2;i++)
					{
						if (data[i + 2] != data2[i + 22])
							Tmp = false;
					}
					if(!Tmp)
						continue;
					break;
				}
				if(temp>0)
				{
					raf.close();
					return 0;
				}
				MsgOffset=LastMsg;
				raf.seek(MsgOffset);
				raf.read(Olddata,0,24);
				// The file length before the append is the new record's offset. The link writes
				// below at offset 40 and at LastMsg do not grow a file that already extends past
				// them, so seeking to raf.length() later still lands here. Example: length 1000
				// puts the header at 1000 and the content at 1024.
				long datalen = raf.length();
				filelength[0] = (byte) (datalen & 0xff);
				filelength[1] = (byte) (datalen >> 8 & 0xff);
				filelength[2] = (byte) (datalen >> 16 & 0xff);
				filelength[3] = (byte) (datalen >> 24 & 0xff);
				// The previous last record's bytes 0-3 now point at the new record.
				raf.seek(MsgOffset);
				raf.write(filelength);
				// Header bytes 44-47 become the new offset. DirHead is patched as well, so the
				// full 16-byte rewrite below keeps that value.
				raf.seek(44);
				raf.write(filelength);
				DirHead[4] = (byte) (datalen & 0xff);
				DirHead[5] = (byte) (datalen >> 8 & 0xff);
				DirHead[6] = (byte) (datalen >> 16 & 0xff);
				DirHead[7] = (byte) (datalen >> 24 & 0xff);
				raf.seek(40);
				raf.write(DirHead);
				NewStoreHead[0] = 0;
				NewStoreHead[1] = 0;
				NewStoreHead[2] = 0;
				NewStoreHead[3] = 0;
				// This back link to the previous last record is what the duplicate walk follows.
				NewStoreHead[4] = (byte) (MsgOffset & 0xff);
				NewStoreHead[5] = (byte) (MsgOffset >> 8 & 0xff);
				NewStoreHead[6] = (byte) (MsgOffset >> 16 & 0xff);
				NewStoreHead[7] = (byte) (MsgOffset >> 24 & 0xff);
				NewStoreHead[8] = data[12];
				NewStoreHead[9] = data[13];
				NewStoreHead[10] = data[14];
				NewStoreHead[11] = data[15];
				NewStoreHead[12] = (byte) (sendID & 0xff);
				NewStoreHead[13] = (byte) (sendID >> 8 & 0xff);
				NewStoreHead[14] = (byte) (sendID >> 16 & 0xff);
				NewStoreHead[15] = (byte) (sendID >> 24 & 0xff);
				NewStoreHead[16] = (byte) (recID & 0xff);
				NewStoreHead[17] = (byte) (recID >> 8 & 0xff);
				NewStoreHead[18] = (byte) (recID >> 16 & 0xff);
				NewStoreHead[19] = (byte) (recID >> 24 & 0xff);
				NewStoreHead[20] = (byte) (disTime & 0xff);

				// Byte 21 is base 0x60 plus (disTime/256)-32 in its low three bits when that value
				// is 0..7. Example: disTime 0x2345 gives 35-32=3, so byte 21 is 0x63 and byte 20
				// is 0x45.
				NewStoreHead[21] = 0x60;
				temp = (disTime/256)-32;
				if((temp>=0)&&(temp<=7)) {
					NewStoreHead[21] |= (byte) (temp & 0x07);
				}

				// Only the low 16 bits of contTime are stored. data must hold at least 32+contTime
				// bytes, or the exception path is taken.
				NewStoreHead[22] = (byte) (contTime & 0xff);
				NewStoreHead[23] = (byte) (contTime >> 8 & 0xff);

				byte[] content= new byte[contTime];
				System.arraycopy(data, 32, content, 0, contTime);
				raf.seek(raf.length());
				raf.write(NewStoreHead);
				raf.write(content);
				raf.close();
				return datalen;
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
	}

	/**
	 * Writes to msg.dat under the app path and does no duplicate check. When reciver > 0 the
	 * content is XORed first and mainID is offset; otherwise only SendID is offset. Returns the
	 * new offset, or 0 on an exception.
	 */
	public static long writeEncryptedRecordToAppPath(int mainID, int SendID, int Type, int reciver,int len,byte[] data){
		if(reciver>0) {
			xorKey[0] = defaultXorKey[0];
			xorKey[1] = defaultXorKey[1];
			xorKey[2] = defaultXorKey[2];
			xorKey[3] = defaultXorKey[3];
			// Content byte i is XORed with xorKey[i % 4] in the caller's array. The array stays
			// changed even if the file write later fails, and applying the same key again restores
			// it.
			for (int i = 0; i < len; i++)
				data[i + 32] ^= xorKey[i % 4];
		}
		try{
			RandomAccessFile raf =
					new RandomAccessFile(PathUtil.getInstance().getAppPath()+"/msg.dat","rw");
			long KeepOffset;
			byte[] DirHead = new byte[16];
			byte[] NewStoreHead = new byte[24];
			byte[] Olddata = new byte[24];
			byte[] filelength = new byte[4];
			byte[] LinkIndex = new byte[4];
			int LastMsg=0;
			raf.seek(40);
			raf.read(DirHead,0,16);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i];
			}
			ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i + 4];
			}
			LastMsg = ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i + 8];
			}
			ByteUtils.readInt32LE(LinkIndex);
			KeepOffset=LastMsg;
			// 65536000 is added to exactly one id. For example, mainID 5 with reciver > 0 is
			// stored as 65536005.
			if (reciver > 0)
				mainID += 65536000;
			else
				SendID += 65536000;
			raf.seek(KeepOffset);
			raf.read(Olddata,0,24);
			long datalen = raf.length();
			filelength[0] = (byte) (datalen & 0xff);
			filelength[1] = (byte) (datalen >> 8 & 0xff);
			filelength[2] = (byte) (datalen >> 16 & 0xff);
			filelength[3] = (byte) (datalen >> 24 & 0xff);
			raf.seek(KeepOffset);
			raf.write(filelength);
			raf.seek(44);
			raf.write(filelength);
			DirHead[4] = (byte) (datalen & 0xff);
			DirHead[5] = (byte) (datalen >> 8 & 0xff);
			DirHead[6] = (byte) (datalen >> 16 & 0xff);
			DirHead[7] = (byte) (datalen >> 24 & 0xff);
			raf.seek(40);
			raf.write(DirHead);
			NewStoreHead[0] = 0;
			NewStoreHead[1] = 0;
			NewStoreHead[2] = 0;
			NewStoreHead[3] = 0;
			NewStoreHead[4] = (byte) (KeepOffset & 0xff);
			NewStoreHead[5] = (byte) (KeepOffset >> 8 & 0xff);
			NewStoreHead[6] = (byte) (KeepOffset >> 16 & 0xff);
			NewStoreHead[7] = (byte) (KeepOffset >> 24 & 0xff);
			NewStoreHead[8] = data[12];
			NewStoreHead[9] = data[13];
			NewStoreHead[10] = data[14];
			NewStoreHead[11] = data[15];
			NewStoreHead[12] = (byte) (mainID & 0xff);
			NewStoreHead[13] = (byte) (mainID >> 8 & 0xff);
			NewStoreHead[14] = (byte) (mainID >> 16 & 0xff);
			NewStoreHead[15] = (byte) (mainID >> 24 & 0xff);
			NewStoreHead[16] = (byte) (SendID & 0xff);
			NewStoreHead[17] = (byte) (SendID >> 8 & 0xff);
			NewStoreHead[18] = (byte) (SendID >> 16 & 0xff);
			NewStoreHead[19] = (byte) (SendID >> 24 & 0xff);
			NewStoreHead[20] = (byte) (Type & 0xff);
			// Byte 21 is always 0x40 here, and Type's high byte is not folded in.
			NewStoreHead[21] = 0x40;

			NewStoreHead[22] = (byte) (len & 0xff);
			NewStoreHead[23] = (byte) (len >> 8 & 0xff);
			byte[] content= new byte[len];
			System.arraycopy(data, 32, content, 0, len);
			raf.seek(raf.length());
			raf.write(NewStoreHead);
			raf.write(content);
			raf.close();
			return datalen;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
		}

	/**
	 * Always XORs the content with defaultXorKey, then appends to the user-path msg.dat without a
	 * duplicate check. Returns the new offset, or 0 on an exception.
	 */
	public static long writeEncryptedRecord(int mainID, int SendID, int Type,int len,byte[] data)
	{
			xorKey[0] = defaultXorKey[0];
			xorKey[1] = defaultXorKey[1];
			xorKey[2] = defaultXorKey[2];
			xorKey[3] = defaultXorKey[3];
			for(int i=0;i<len;i++)
				data[i+32]^=xorKey[i % 4];
		try{
			RandomAccessFile raf =
					new RandomAccessFile(PathUtil.getInstance().getUserPath()+"/msg.dat","rw");

			long KeepOffset;
			byte[] DirHead = new byte[16];
			byte[] NewStoreHead = new byte[24];
			byte[] Olddata = new byte[24];
			byte[] filelength = new byte[4];
			byte[] LinkIndex = new byte[4];
			int temp;
			int LastMsg=0;
			raf.seek(40);
			raf.read(DirHead,0,16);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i];
			}
			ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
		{
			LinkIndex[i] = DirHead[i + 4];
		}
			LastMsg = ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i + 8];
			}
			ByteUtils.readInt32LE(LinkIndex);
			KeepOffset=LastMsg;
			raf.seek(KeepOffset);
			raf.read(Olddata,0,24);
			long datalen = raf.length();
			filelength[0] = (byte) (datalen & 0xff);
			filelength[1] = (byte) (datalen >> 8 & 0xff);
			filelength[2] = (byte) (datalen >> 16 & 0xff);
			filelength[3] = (byte) (datalen >> 24 & 0xff);
			raf.seek(KeepOffset);
			raf.write(filelength);
			raf.seek(44);
			raf.write(filelength);
			DirHead[4] = (byte) (datalen & 0xff);
			DirHead[5] = (byte) (datalen >> 8 & 0xff);
			DirHead[6] = (byte) (datalen >> 16 & 0xff);
			DirHead[7] = (byte) (datalen >> 24 & 0xff);
			raf.seek(40);
			raf.write(DirHead);
			NewStoreHead[0] = 0;
			NewStoreHead[1] = 0;
			NewStoreHead[2] = 0;
			NewStoreHead[3] = 0;
			NewStoreHead[4] = (byte) (KeepOffset & 0xff);
			NewStoreHead[5] = (byte) (KeepOffset >> 8 & 0xff);
			NewStoreHead[6] = (byte) (KeepOffset >> 16 & 0xff);
			NewStoreHead[7] = (byte) (KeepOffset >> 24 & 0xff);
			NewStoreHead[8] = data[12];
			NewStoreHead[9] = data[13];
			NewStoreHead[10] = data[14];
			NewStoreHead[11] = data[15];
			NewStoreHead[12] = (byte) (mainID & 0xff);
			NewStoreHead[13] = (byte) (mainID >> 8 & 0xff);
			NewStoreHead[14] = (byte) (mainID >> 16 & 0xff);
			NewStoreHead[15] = (byte) (mainID >> 24 & 0xff);
			NewStoreHead[16] = (byte) (SendID & 0xff);
			NewStoreHead[17] = (byte) (SendID >> 8 & 0xff);
			NewStoreHead[18] = (byte) (SendID >> 16 & 0xff);
			NewStoreHead[19] = (byte) (SendID >> 24 & 0xff);
			NewStoreHead[20] = (byte) (Type & 0xff);
			NewStoreHead[21] = 0x40;
			// This uses the same flag folding as insertIfAbsent on base 0x40. Type 0x2105 gives
			// 0x21-32=1, so byte 21 is 0x41.
			temp = (Type/256)-32;
			if((temp>=0)&&(temp<=7)) {
				NewStoreHead[21] |= (byte) (temp & 0x07);
			}
			NewStoreHead[22] = (byte) (len & 0xff);
			NewStoreHead[23] = (byte) (len >> 8 & 0xff);
			byte[] content= new byte[len];
			System.arraycopy(data, 32, content, 0, len);
			raf.seek(raf.length());
			raf.write(NewStoreHead);
			raf.write(content);
			raf.close();
			return datalen;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Like writeEncryptedRecord, but the key comes from NetConfig.tcpSendCount when Type/16 is 2,
	 * mainID > 10000 and the count exceeds 10000.
	 */
	public static long writeRecordWithSessionKey(int mainID,	int SendID, int Type, int len, byte[] data) {
		long ret = NetConfig.tcpSendCount;
		// Type/16 == 2 holds only for Type 32 to 47. The key comes from the send count, which is
		// not stored in the record, so the same count is needed to undo the XOR.
		if (((Type / 16) == 0x02) && (mainID > 10000) && (ret > 10000)) {
			// The key is the count's low four bytes, little-endian. A count of 70000 (0x11170)
			// gives 0x70, 0x11, 0x01, 0x00.
			xorKey[0] = (byte) (ret & 0xff);
			xorKey[1] = (byte) (ret >> 8 & 0xff);
			xorKey[2] = (byte) (ret >> 16 & 0xff);
			xorKey[3] = (byte) (ret >> 24 & 0xff);
		} else {
			xorKey[0] = defaultXorKey[0];
			xorKey[1] = defaultXorKey[1];
			xorKey[2] = defaultXorKey[2];
			xorKey[3] = defaultXorKey[3];
		}
		// xorKey is a shared static array that every call overwrites, so the key set just above is
		// the one applied here.
		for (int i = 0; i < len; i++) {
			data[i + 32] ^= xorKey[i % 4];
		}
		try {
			RandomAccessFile raf =
					new RandomAccessFile(PathUtil.getInstance().getUserPath()+"/msg.dat","rw");
			long KeepOffset;
			byte[] DirHead = new byte[16];
			byte[] NewStoreHead = new byte[24];
			byte[] Olddata = new byte[24];
			byte[] filelength = new byte[4];
			byte[] LinkIndex = new byte[4];
			int temp;
			int LastMsg=0;
			raf.seek(40);
			raf.read(DirHead,0,16);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i];
			}
			ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
		{
			LinkIndex[i] = DirHead[i + 4];
		}
			LastMsg = ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i + 8];
			}
			ByteUtils.readInt32LE(LinkIndex);
			KeepOffset=LastMsg;
			raf.seek(KeepOffset);
			raf.read(Olddata,0,24);
			long datalen = raf.length();
			filelength[0] = (byte) (datalen & 0xff);
			filelength[1] = (byte) (datalen >> 8 & 0xff);
			filelength[2] = (byte) (datalen >> 16 & 0xff);
			filelength[3] = (byte) (datalen >> 24 & 0xff);
			raf.seek(KeepOffset);
			raf.write(filelength);
			raf.seek(44);
			raf.write(filelength);
			DirHead[4] = (byte) (datalen & 0xff);
			DirHead[5] = (byte) (datalen >> 8 & 0xff);
			DirHead[6] = (byte) (datalen >> 16 & 0xff);
			DirHead[7] = (byte) (datalen >> 24 & 0xff);
			raf.seek(40);
			raf.write(DirHead);
			NewStoreHead[0] = 0;
			NewStoreHead[1] = 0;
			NewStoreHead[2] = 0;
			NewStoreHead[3] = 0;
			NewStoreHead[4] = (byte) (KeepOffset & 0xff);
			NewStoreHead[5] = (byte) (KeepOffset >> 8 & 0xff);
			NewStoreHead[6] = (byte) (KeepOffset >> 16 & 0xff);
			NewStoreHead[7] = (byte) (KeepOffset >> 24 & 0xff);
			NewStoreHead[8] = data[12];
			NewStoreHead[9] = data[13];
			NewStoreHead[10] = data[14];
			NewStoreHead[11] = data[15];
			NewStoreHead[12] = (byte) (mainID & 0xff);
			NewStoreHead[13] = (byte) (mainID >> 8 & 0xff);
			NewStoreHead[14] = (byte) (mainID >> 16 & 0xff);
			NewStoreHead[15] = (byte) (mainID >> 24 & 0xff);
			NewStoreHead[16] = (byte) (SendID & 0xff);
			NewStoreHead[17] = (byte) (SendID >> 8 & 0xff);
			NewStoreHead[18] = (byte) (SendID >> 16 & 0xff);
			NewStoreHead[19] = (byte) (SendID >> 24 & 0xff);
			NewStoreHead[20] = (byte) (Type & 0xff);
			NewStoreHead[21] = 0x40;
			temp = (Type/256)-32;
			if((temp>=0)&&(temp<=7)) {
				NewStoreHead[21] |= (byte) (temp & 0x07);
			}
			NewStoreHead[22] = (byte) (len & 0xff);
			NewStoreHead[23] = (byte) (len >> 8 & 0xff);
			byte[] content= new byte[len];
			System.arraycopy(data, 32, content, 0, len);
			raf.seek(raf.length());
			raf.write(NewStoreHead);
			raf.write(content);
			raf.close();
			return datalen;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Uses the same duplicate walk as insertIfAbsent, but stores data[0..len) without XOR. Bytes
	 * 8-11 come from msgKey, and only the low 16 bits of subID and mainID are kept. Returns the
	 * new offset, or 0 on a match or an exception.
	 */
	public static long insertRecordIfAbsent(int mainID, int SendID, int subID, int Type, int len, int msgKey, byte[] data)
	{
		try {
			RandomAccessFile raf = new RandomAccessFile(PathUtil.getInstance().getUserPath()+"/msg.dat", "rw");
			long MsgOffset;
			byte[] DirHead = new byte[16];
			byte[] NewStoreHead = new byte[24];
			byte[] Olddata = new byte[24];
			byte[] filelength = new byte[4];
			byte[] LinkIndex = new byte[4];
			int temp;
			int DirEnd;
			int LastMsg;
			raf.seek(40);
			raf.read(DirHead,0,16);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i];
			}
			DirEnd = ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i + 4];
			}
			LastMsg = ByteUtils.readInt32LE(LinkIndex);
			for(int i=0;i<4;i++)
			{
				LinkIndex[i] = DirHead[i + 8];
			}
			ByteUtils.readInt32LE(LinkIndex);
			boolean Tmp;
			byte[] data2=new byte[24];
			MsgOffset=LastMsg;
			temp=0;
			// walk back along the record chain; temp stays > 0 only when a matching record was found
			while(true)
			{
				if(!((MsgOffset>=DirEnd)&&(MsgOffset<=LastMsg)&&(temp<=200)))
				{
					temp=0;
					break;
				}
				temp+=1;
				raf.seek(MsgOffset);
				raf.read(data2,0,24);
				for(int i=0;i<4;i++)
				{
					LinkIndex[i] = data2[i + 4];
				}
				MsgOffset = ByteUtils.readInt32LE(LinkIndex);
				Tmp=true;
				// This match still compares record bytes 8-11 with data[12..15], not with msgKey.
				// So data must carry that key for a record written here to be found again.
				for(int i=0;i<4;i++)
				{
					if (data[i + 12] != data2[i + 8])
						Tmp = false;
				}
				if(!Tmp)
					continue;
				for(int i=0;i<8;i++)
				{
					if (data[i + 4] != data2[i + 12])
						Tmp = false;
				}
				if(!Tmp)
					continue;
				for(int i=0;i<2;i++)
				{
					if (data[i + 2] != data2[i + 22])
						Tmp = false;
				}
				if(!Tmp)
					continue;
				break;
			}
			if(temp>0)
			{
				raf.close();
				return 0;
			}
			MsgOffset=LastMsg;
			raf.seek(MsgOffset);
			raf.read(Olddata,0,24);
			long datalen = raf.length();
			filelength[0] = (byte) (datalen & 0xff);
			filelength[1] = (byte) (datalen >> 8 & 0xff);
			filelength[2] = (byte) (datalen >> 16 & 0xff);
			filelength[3] = (byte) (datalen >> 24 & 0xff);
			raf.seek(MsgOffset);
			raf.write(filelength);
			raf.seek(44);
			raf.write(filelength);
			DirHead[4] = (byte) (datalen & 0xff);
			DirHead[5] = (byte) (datalen >> 8 & 0xff);
			DirHead[6] = (byte) (datalen >> 16 & 0xff);
			DirHead[7] = (byte) (datalen >> 24 & 0xff);
			raf.seek(40);
			raf.write(DirHead);
			NewStoreHead[0] = 0;
			NewStoreHead[1] = 0;
			NewStoreHead[2] = 0;
			NewStoreHead[3] = 0;
			NewStoreHead[4] = (byte) (MsgOffset & 0xff);
			NewStoreHead[5] = (byte) (MsgOffset >> 8 & 0xff);
			NewStoreHead[6] = (byte) (MsgOffset >> 16 & 0xff);
			NewStoreHead[7] = (byte) (MsgOffset >> 24 & 0xff);
			NewStoreHead[8] = (byte) (msgKey & 0xff);
			NewStoreHead[9] = (byte) (msgKey >> 8 & 0xff);
			NewStoreHead[10] = (byte) (msgKey >> 16 & 0xff);
			NewStoreHead[11] = (byte) (msgKey >> 24 & 0xff);
			NewStoreHead[12] = (byte) (subID & 0xff);
			NewStoreHead[13] = (byte) (subID >> 8 & 0xff);
			NewStoreHead[14] = (byte) (mainID & 0xff);
			NewStoreHead[15] = (byte) (mainID >> 8 & 0xff);
			NewStoreHead[16] = (byte) (SendID & 0xff);
			NewStoreHead[17] = (byte) (SendID >> 8 & 0xff);
			NewStoreHead[18] = (byte) (SendID >> 16 & 0xff);
			NewStoreHead[19] = (byte) (SendID >> 24 & 0xff);
			NewStoreHead[20] = (byte) (Type & 0xff);
			NewStoreHead[21] = 0x60;
			NewStoreHead[21] = 0x40;
			NewStoreHead[22] = (byte) (len & 0xff);
			NewStoreHead[23] = (byte) (len >> 8 & 0xff);
			byte[] content= new byte[len];
			// Content starts at data[0], while the other writers skip a 32-byte prefix.
			System.arraycopy(data, 0, content, 0, len);
			raf.seek(raf.length());
			raf.write(NewStoreHead);
			raf.write(content);
			raf.close();
			return datalen;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	static short[] shortTable = {94,116,137,198,147,168,63,209,104,229,146,252,25,39,173,74};
	// placeholder key bytes
	static byte[] xorKey = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };
	/**
	 * Copied into xorKey whenever the default key is used, and only its first four bytes are read.
	 */
	static byte[] defaultXorKey = { (byte)0x00, (byte)0x00,  (byte)0x00, (byte)0x00 };
}
