/*
 * Reads records from user.dat under PathUtil.SAVE_PATH, a file of linked lists whose heads sit in
 * a header table starting at offset 40. Each method seeks to a header chosen by its arguments,
 * reads the first node's offset, then follows next pointers node by node. Each node is unmasked
 * with xorKey and its fields are decoded with ByteDecoder. loadFriendTypes walks one list into
 * FriendType objects. The three group methods walk a list chosen by type, either filtering by
 * GloableParams.lookGroupFor or looking up a single class id. Every method returns null on any
 * exception.
 */
package com.valvira.panqq;

import android.content.Context;

import com.valvira.panqq.client.entity.LookGroupFor;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.main.PathUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class UserDataFile
{
  // XOR key for the records in user.dat (placeholder values)
  static short[] xorKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  
  /**
   * Reads the list whose header is at 40 + 132 = 172 and builds one FriendType per node, up to
   * 100. A node is a 4-byte next offset, 8 skipped bytes, then 40 payload bytes: a 2-byte type id
   * at payload offset 0 and a 24-byte name at payload offset 6.
   */
  public static List<FriendType> loadFriendTypes(Context context, String userId)
  {
    try
    {
      // The file is opened fresh, read-only, on every call.
      RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
      byte[] arrayOfByte1 = new byte[12];
      byte[] arrayOfByte2 = new byte[4];
      byte[] arrayOfByte3 = new byte[24];
      List list = new ArrayList();
      ByteDecoder decoder = new ByteDecoder();
      int i = 132;
      long l1 = 40L;
      // The seek followed by skipBytes lands on the header entry at absolute offset 172.
      raf.seek(l1);
      raf.skipBytes(i);
      raf.read(arrayOfByte1, 0, 12);
      for (int j = 0; j < 4; j++) {
        arrayOfByte2[j] = arrayOfByte1[(0 + j)];
      }
      // k is the file offset of the first node; a zero head produces an empty list rather than
      // null.
      int k = decoder.readInt(arrayOfByte2);
      for (int m = 0; m < 4; m++) {
        arrayOfByte2[m] = arrayOfByte1[(4 + m)];
      }
      long l2 = decoder.readInt(arrayOfByte2);
      for (int n = 0; n < 2; n++) {
        arrayOfByte2[n] = arrayOfByte1[(8 + n)];
      }
      short i1 = (short)decoder.readShort(arrayOfByte2);
      for (int i2 = 0; i2 < 2; i2++) {
        arrayOfByte2[i2] = arrayOfByte1[(10 + i2)];
      }
      short s1 = (short)decoder.readShort(arrayOfByte2);
      byte[] arrayOfByte4 = new byte[96];
      long l3 = k;
      int i3 = 0;
      // Stops at a zero or negative next pointer or after 100 nodes, so the walk is bounded even
      // if pointers loop.
      while ((l3 > 0L) && (i3 < 100))
      {
        long l4 = l3;
        raf.seek(l4);
        // The first 4 bytes of every node give the next node's offset, read before the payload.
        raf.read(arrayOfByte2, 0, 4);
        l3 = decoder.readInt(arrayOfByte2);
        raf.skipBytes(8);
        raf.read(arrayOfByte4, 0, 40);
        // Bytes 0-3 are left as stored and only 4-39 are unmasked, with the key index wrapping
        // every 16 bytes; byte 20 uses xorKey[4].
        for (int i4 = 4; i4 < 40; i4++)
        {
          int i5 = i4 % 16;
          arrayOfByte4[i4] = ((byte)(arrayOfByte4[i4] ^ xorKey[i5]));
        }
        for (int i6 = 0; i6 < 2; i6++) {
          arrayOfByte2[i6] = arrayOfByte4[(0 + i6)];
        }
        // The type id comes from payload bytes 0-1, which the unmasking pass does not touch.
        int i7 = decoder.readShort(arrayOfByte2);
        for (int i8 = 0; i8 < 24; i8++) {
          // The name is copied from payload bytes 6-29 and decoded with a 24-byte limit.
          arrayOfByte3[i8] = arrayOfByte4[(i8 + 6)];
        }
        String str = decoder.readString(arrayOfByte3, 24);
        
        FriendType friendType = new FriendType();
        friendType.typeId = i7;
        friendType.typename = str;
        
        list.add(friendType);
        
        i3++;
      }
      raf.close();
      return list;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Walks the group list for type and returns the nodes that match the current search in
   * GloableParams.lookGroupFor, up to 130. Type selects the header offset: 5→60, 6→168, 7→108,
   * 8→84, 9→216, 11→192. Any other type leaves i at 0, so the header is read at offset 40.
   */
  public static List<GroupNode> loadGroupNodes(int type)
  {
    int i = 0;
    switch (type)
    {
    case 5: 
      i = 60;
      break;
    case 11: 
      i = 192;
      break;
    case 8: 
      i = 84;
      break;
    case 7: 
      i = 108;
      break;
    case 6: 
      i = 168;
      break;
    case 9: 
      i = 216;
    }
    try
    {
      RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
      byte[] arrayOfByte1 = new byte[12];
      byte[] arrayOfByte2 = new byte[4];
      byte[] arrayOfByte3 = new byte[24];
      List list = new ArrayList();
      
      // Search values are fetched once per call; only getMode is read again for every node.
      LookGroupFor searchcond = GloableParams.lookGroupFor;
      long groupId = searchcond.getDestId(type);
      String groupName = searchcond.getDestName(type);
      int keyword = searchcond.getKeyWord(type);
      int city = searchcond.getAddRess(type);
      
      ByteDecoder decoder = new ByteDecoder();
      
      long l1 = 40L;
      raf.seek(l1);
      raf.skipBytes(i);
      
      raf.read(arrayOfByte1, 0, 12);
      for (int j = 0; j < 4; j++) {
        arrayOfByte2[j] = arrayOfByte1[(0 + j)];
      }
      int k = decoder.readInt(arrayOfByte2);
      for (int m = 0; m < 4; m++) {
        arrayOfByte2[m] = arrayOfByte1[(4 + m)];
      }
      long l2 = decoder.readInt(arrayOfByte2);
      for (int n = 0; n < 2; n++) {
        arrayOfByte2[n] = arrayOfByte1[(8 + n)];
      }
      short i1 = (short)decoder.readShort(arrayOfByte2);
      for (int i2 = 0; i2 < 2; i2++) {
        arrayOfByte2[i2] = arrayOfByte1[(10 + i2)];
      }
      short s1 = (short)decoder.readShort(arrayOfByte2);
      byte[] arrayOfByte4 = new byte[96];
      long l3 = k;
      int i3 = 0;
      // Stops on a non-positive next pointer or once 130 matches are collected; i3 counts only
      // accepted nodes, so a long list with few matches is read to its end.
      while ((l3 > 0L) && (i3 < 130))
      {
        long l4 = l3;
        raf.seek(l4);
        raf.read(arrayOfByte2, 0, 4);
        l3 = decoder.readInt(arrayOfByte2);
        raf.skipBytes(8);
        
        // Group nodes carry 72 payload bytes: class id (0-3, not unmasked), name (4-27), keyword
        // bits (28-31), city (32-33), index (34-35), image id (36-37), bytes 48 and 49, and a
        // member count (52-53).
        raf.read(arrayOfByte4, 0, 72);
        for (int i4 = 4; i4 < 72; i4++)
        {
          int i5 = i4 % 16;
          arrayOfByte4[i4] = ((byte)(arrayOfByte4[i4] ^ xorKey[i5]));
        }
        for (int i6 = 0; i6 < 4; i6++) {
          arrayOfByte2[i6] = arrayOfByte4[(0 + i6)];
        }
        int classid = decoder.readInt(arrayOfByte2);
        for (int i7 = 0; i7 < 24; i7++) {
          arrayOfByte3[i7] = arrayOfByte4[(i7 + 4)];
        }
        String str1 = decoder.readString(arrayOfByte3, 24);
        for (int i8 = 0; i8 < 4; i8++) {
          arrayOfByte2[i8] = arrayOfByte4[(28 + i8)];
        }
        int i9 = decoder.readInt(arrayOfByte2);
        for (int i10 = 0; i10 < 2; i10++) {
          arrayOfByte2[i10] = arrayOfByte4[(32 + i10)];
        }
        int cityid = decoder.readShort(arrayOfByte2);
        int condition = searchcond.getMode();
        boolean isNext = false;
        
        // Mode 0 is a direct lookup: a group id in (10000, 1000000] must equal the class id,
        // otherwise the name must match exactly. For example, groupId 20001 accepts only classid
        // 20001, while groupId 0 falls back to comparing names.
        if (condition == 0)
        {
          if ((groupId > 10000) && (groupId <= 1000000)) {
            if (classid == groupId) {
              isNext = true;
            } else {
              isNext = false;
            }
          } else if (str1 != null && str1.equals(groupName)) {
            isNext = true;
          } else {
            isNext = false;
          }
        }
        else
        {
          // Other modes filter by type. Type 7 treats the keyword as a bit mask, so keyword 4
          // accepts i9 = 6 (6 & 4 = 4) but not i9 = 3. Types 8, 6 and 9 need an exact keyword
          // match, and types 7 and 8 also need a matching city. A zero keyword or city imposes no
          // constraint, and any other type accepts every node.
          if (type == 7)
          {
            if (((city != 0) && (cityid != city)) || ((keyword != 0) && ((i9 & keyword) == 0))) {
              isNext = false;
            } else {
              isNext = true;
            }
          }
          else if (type == 8)
          {
            if (((city != 0) && (cityid != city)) || ((keyword != 0) && (i9 != keyword))) {
              isNext = false;
            } else {
              isNext = true;
            }
          }
          else if (type == 6)
          {
            if ((keyword != 0) && (i9 != keyword)) {
              isNext = false;
            } else {
              isNext = true;
            }
          }
          else if (type == 9)
          {
            if ((keyword != 0) && (i9 != keyword)) {
              isNext = false;
            } else {
              isNext = true;
            }
          }
          else {
            isNext = true;
          }
        }
        
        // Only accepted nodes decode their remaining fields and count toward the 130 cap.
        if (isNext)
        {
          for (int i11 = 0; i11 < 2; i11++) {
            arrayOfByte2[i11] = arrayOfByte4[(34 + i11)];
          }
          int i12 = decoder.readShort(arrayOfByte2);
          for (int i13 = 0; i13 < 2; i13++) {
            arrayOfByte2[i13] = arrayOfByte4[(36 + i13)];
          }
          int i14 = decoder.readShort(arrayOfByte2);
          byte b1 = arrayOfByte4[48];
          byte b2 = arrayOfByte4[49];
          for (int i15 = 0; i15 < 2; i15++) {
            arrayOfByte2[i15] = arrayOfByte4[(52 + i15)];
          }
          int i16 = decoder.readShort(arrayOfByte2);
          
          GroupNode groupnode = new GroupNode();
          
          groupnode.classId = classid;
          groupnode.classname = str1;
          groupnode.address = cityid;
          groupnode.keyword = i9;
          groupnode.imageid = i14;
          groupnode.number = i16;
          // maxcount is fixed at 200 rather than taken from the record.
          groupnode.maxcount = 200;
          
          list.add(groupnode);
          
          i3++;
        }
      }
      raf.close();
      return list;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Returns the name of the node with the given class id in the type's list, using the same header
   * offsets as loadGroupNodes. Returns null when the list ends without a match, or on error.
   */
  public static String loadClassName(int type, int classid)
  {
    int i = 0;
    switch (type)
    {
    case 5: 
      i = 60;
      break;
    case 11: 
      i = 192;
      break;
    case 8: 
      i = 84;
      break;
    case 7: 
      i = 108;
      break;
    case 6: 
      i = 168;
      break;
    case 9: 
      i = 216;
    }
    GroupNode contact = new GroupNode();
    try
    {
      RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
      byte[] arrayOfByte1 = new byte[12];
      byte[] arrayOfByte2 = new byte[4];
      byte[] arrayOfByte3 = new byte[24];
      
      ByteDecoder decoder = new ByteDecoder();
      
      long l1 = 40L;
      raf.seek(l1);
      raf.skipBytes(i);
      
      raf.read(arrayOfByte1, 0, 12);
      for (int j = 0; j < 4; j++) {
        arrayOfByte2[j] = arrayOfByte1[(0 + j)];
      }
      int k = decoder.readInt(arrayOfByte2);
      
      byte[] arrayOfByte4 = new byte[96];
      long l2 = k;
      // This walk has no node cap; it ends only at a non-positive next pointer or on a match.
      while (l2 > 0L)
      {
        long l3 = l2;
        raf.seek(l3);
        raf.read(arrayOfByte2, 0, 4);
        l2 = decoder.readInt(arrayOfByte2);
        raf.skipBytes(8);
        raf.read(arrayOfByte4, 0, 72);
        for (int i2 = 0; i2 < 4; i2++) {
          arrayOfByte2[i2] = arrayOfByte4[i2];
        }
        // The id is compared before unmasking because bytes 0-3 are never XORed; only the matching
        // node's payload is decoded.
        int id = decoder.readInt(arrayOfByte2);
        if (id != classid) {
        	continue;
        }else{
            for (int i3 = 4; i3 < 72; i3++)
            {
              int i4 = i3 % 16;
              arrayOfByte4[i3] = ((byte)(arrayOfByte4[i3] ^ xorKey[i4]));
            }
            for (int i5 = 0; i5 < 24; i5++) {
              arrayOfByte3[i5] = arrayOfByte4[(i5 + 4)];
            }
            String str1 = decoder.readString(arrayOfByte3, 24);
                        
            // The file is closed before the early return with the found name.
            raf.close();
            return str1;
        }
      }
      raf.close();
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Works like loadClassName but returns a GroupNode holding every decoded field, including index
   * and openlevel. When no node matches, the empty GroupNode created before the walk is returned,
   * not null; null comes only from an exception.
   */
  public static GroupNode loadGroupNode(int type, int classid)
  {
    int i = 0;
    switch (type)
    {
    case 5: 
      i = 60;
      break;
    case 11: 
      i = 192;
      break;
    case 8: 
      i = 84;
      break;
    case 7: 
      i = 108;
      break;
    case 6: 
      i = 168;
      break;
    case 9: 
      i = 216;
    }
    GroupNode groupnode = new GroupNode();
    try
    {
      RandomAccessFile raf = new RandomAccessFile(PathUtil.SAVE_PATH + "/user.dat", "r");
      byte[] arrayOfByte1 = new byte[12];
      byte[] arrayOfByte2 = new byte[4];
      byte[] arrayOfByte3 = new byte[24];
      
      ByteDecoder decoder = new ByteDecoder();
      
      long l1 = 40L;
      raf.seek(l1);
      raf.skipBytes(i);
      
      raf.read(arrayOfByte1, 0, 12);
      for (int j = 0; j < 4; j++) {
        arrayOfByte2[j] = arrayOfByte1[(0 + j)];
      }
      int k = decoder.readInt(arrayOfByte2);
      for (int m = 0; m < 4; m++) {
        arrayOfByte2[m] = arrayOfByte1[(4 + m)];
      }
      long l2 = decoder.readInt(arrayOfByte2);
      for (int n = 0; n < 2; n++) {
        arrayOfByte2[n] = arrayOfByte1[(8 + n)];
      }
      short i1 = (short)decoder.readShort(arrayOfByte2);
      for (int i2 = 0; i2 < 2; i2++) {
        arrayOfByte2[i2] = arrayOfByte1[(10 + i2)];
      }
      short s1 = (short)decoder.readShort(arrayOfByte2);
      byte[] arrayOfByte4 = new byte[96];
      long l3 = k;
      while (l3 > 0L)
      {
        long l4 = l3;
        raf.seek(l4);
        raf.read(arrayOfByte2, 0, 4);
        l3 = decoder.readInt(arrayOfByte2);
        raf.skipBytes(8);
        raf.read(arrayOfByte4, 0, 72);
        for (int i3 = 0; i3 < 4; i3++) {
          arrayOfByte2[i3] = arrayOfByte4[i3];
        }
        int id = decoder.readInt(arrayOfByte2);
        if (id != classid) {
        	continue;
        }else{
            for (int i4 = 4; i4 < 72; i4++)
            {
              int i5 = i4 % 16;
              arrayOfByte4[i4] = ((byte)(arrayOfByte4[i4] ^ xorKey[i5]));
            }
            for (int i6 = 0; i6 < 24; i6++) {
              arrayOfByte3[i6] = arrayOfByte4[(i6 + 4)];
            }
            String str1 = decoder.readString(arrayOfByte3, 24);
            for (int i7 = 0; i7 < 4; i7++) {
              arrayOfByte2[i7] = arrayOfByte4[(28 + i7)];
            }
            int i8 = decoder.readInt(arrayOfByte2);
            for (int i9 = 0; i9 < 2; i9++) {
              arrayOfByte2[i9] = arrayOfByte4[(32 + i9)];
            }
            int i10 = decoder.readShort(arrayOfByte2);
            for (int i11 = 0; i11 < 2; i11++) {
              arrayOfByte2[i11] = arrayOfByte4[(34 + i11)];
            }
            int i12 = decoder.readShort(arrayOfByte2);
            for (int i13 = 0; i13 < 2; i13++) {
              arrayOfByte2[i13] = arrayOfByte4[(36 + i13)];
            }
            int i14 = decoder.readShort(arrayOfByte2);
            byte b1 = arrayOfByte4[48];
            byte b2 = arrayOfByte4[49];
            for (int i15 = 0; i15 < 2; i15++) {
              arrayOfByte2[i15] = arrayOfByte4[(52 + i15)];
            }
            int i16 = decoder.readShort(arrayOfByte2);
            
            groupnode.classId = id;
            groupnode.classname = str1;
            groupnode.address = i10;
            groupnode.keyword = i8;
            groupnode.imageid = i14;
            groupnode.index = i12;
            // openlevel takes the raw payload byte at offset 49.
            groupnode.openlevel = b2;
            groupnode.number = i16;
            groupnode.maxcount = 200;
            
            break;
        }
      }
      // Reached both after a match breaks the loop and when the list runs out.
      raf.close();
      return groupnode;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
