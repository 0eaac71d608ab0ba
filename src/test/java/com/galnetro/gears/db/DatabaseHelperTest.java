/*
 * Inserts two setups through DatabaseHelper and reads the first back from the gearsettings table
 * with raw SQL. The test checks that row ids start at 1 and that every column keeps its value.
 */
package com.galnetro.gears.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest
{
	@Test
	public void insertStoresANamedSetupAndReturnsItsRowId()
	{
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.open();
		assertEquals(1, helper.insert("Buggy", 2.5f, 17, 87, 2));
		assertEquals(2, helper.insert("Truck", 2.6f, 18, 88, 3));

		// open() also returns the database, which is used here directly for the query.
		try (Cursor row = helper.open().rawQuery(
				"SELECT name, ratio, pinion, spur, tire FROM gearsettings WHERE _id = ?", new String[] {"1"}))
		{
			assertTrue(row.moveToFirst());
			assertEquals("Buggy", row.getString(0));
			// The ratio is compared with a tolerance because the float 2.5f is read back as a
			// double.
			assertEquals(2.5, row.getDouble(1), 0.001);
			assertEquals(17, row.getInt(2));
			assertEquals(87, row.getInt(3));
			assertEquals(2, row.getInt(4));
		}
		helper.close();
	}
}
