package com.valvira.panqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.FriendType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;

public class ListPacketParserTest {

	// A list reply as protocol.md 2.3 / 8.2 lay it out: 16-byte header with the count, then 64-byte records,
	// plus the one padding byte that UserTreeClient reads.
	private static byte[] reply(int count, int... ids) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(16 + 64 * ids.length + 1).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0x0738).putShort((short) count).putInt(count).putInt(0).putInt(count);
		for (int i = 0; i < ids.length; i++) {
			int m = 16 + 64 * i;
			b.putInt(m, 10001).putInt(m + 4, ids[i]);
			byte[] name = ("群" + ids[i]).getBytes("GBK");
			System.arraycopy(name, 0, b.array(), m + 8, name.length);
			b.putShort(m + 32, (short) 7).putShort(m + 34, (short) (i + 1)).putShort(m + 36, (short) 4).putInt(m + 40, 9);
		}
		return b.array();
	}

	@Test
	public void readsGroupsDepartsAndTypesFromTheSameRecords() throws Exception {
		ListPacketParser parser = new ListPacketParser(reply(2, 300, 301));

		List<EMGroup> groups = parser.getGroups();
		assertEquals(2, groups.size());
		assertEquals(301, groups.get(1).Id);
		assertEquals("群301", groups.get(1).nickname);
		assertEquals(7, groups.get(1).imageid);
		assertEquals(2, groups.get(1).index);
		assertEquals(4, groups.get(1).mypower);
		assertEquals(9, groups.get(1).type);

		List<Depart> departs = parser.getDeparts();
		assertEquals(300, departs.get(0).Id);
		assertEquals("群300", departs.get(0).deptname);

		List<FriendType> types = parser.getFriendTypes();
		assertEquals(301, types.get(1).typeId);
		assertEquals("群301", types.get(1).typename);
	}

	@Test
	public void countIsCappedByTheRecordsPresentAndEmptyReplyGivesNull() throws Exception {
		assertEquals(1, new ListPacketParser(reply(5, 300)).getGroups().size());
		assertNull(new ListPacketParser(reply(0)).getGroups());
	}
}
