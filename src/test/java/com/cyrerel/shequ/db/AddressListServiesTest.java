/*
 * Stores four cells through one AddressListServies and reads them back through a second instance
 * on the same application, so the data lives in the shared table rather than in an instance.
 * selectComlumn gives the floors as integers, selectshi gives one floor's rooms, and delete
 * empties the table for both instances.
 */
package com.cyrerel.shequ.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressListServiesTest {

	private static AddressList cell(String id, String floorNo, String roomNo) {
		AddressList cell = new AddressList();
		cell.setServiceCommunityCellId(id);
		// Every cell has a community id containing a quote, so the inserts run with that character
		// in a value.
		cell.setServiceCommunityId("c'1");
		cell.setFloorNo(floorNo);
		cell.setRoomNo(roomNo);
		return cell;
	}

	@Test
	public void insertedCellsGiveBuildingsAndRoomsUntilDeleted() {
		AddressListServies servies = new AddressListServies(RuntimeEnvironment.getApplication());
		servies.insert(cell("1", "12", "1201"));
		servies.insert(cell("2", "3", "301"));
		servies.insert(cell("3", "3", "302"));
		servies.insert(cell("4", "7", "701"));

		// A new instance reads the same table.
		AddressListServies reader = new AddressListServies(RuntimeEnvironment.getApplication());
		assertEquals(new HashSet<Integer>(Arrays.asList(12, 3, 7)), new HashSet<Integer>(reader.selectComlumn()));
		// Floor 3 holds two cells, yet the size is 3, so each floor comes back once.
		assertEquals(3, reader.selectComlumn().size());
		assertEquals(new HashSet<Integer>(Arrays.asList(301, 302)), new HashSet<Integer>(reader.selectshi("3")));
		// Floor 4 has no cells and gives an empty list, not null.
		assertTrue(reader.selectshi("4").isEmpty());

		reader.delete();
		assertTrue(servies.selectComlumn().isEmpty());
	}
}
