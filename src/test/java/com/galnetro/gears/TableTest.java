/*
 * Opens Table from Gears with ratio 2.0, pinion 20 and spur 80, then reads the grid with id 1965.
 * It checks the ratio and rollout values, the highlighting, drag scrolling and text sizes. The
 * tests show that row 0 and column 0 are headers. Spur sizes from 76 to 84 run across the columns
 * and pinion sizes from 16 to 24 run down the rows, so the setup sits at cell (5, 5).
 */
package com.galnetro.gears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics, so that text is measured as on a device and the grid is wider than the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableTest
{
	/** Enters a setup on Gears, presses the given button and opens the Table it starts. */
	private static Table openTable(int button, String tire)
	{
		Gears gears = Robolectric.buildActivity(Gears.class).setup().get();
		((TextView) gears.findViewById(R.id.ratio)).setText("2.0");
		((TextView) gears.findViewById(R.id.pinion)).setText("20");
		((TextView) gears.findViewById(R.id.spur)).setText("80");
		((TextView) gears.findViewById(R.id.tire)).setText(tire);
		// Gears starts Table with an intent; the test builds Table from that intent rather than
		// launching it.
		gears.findViewById(button).performClick();
		Intent intent = shadowOf(gears).getNextStartedActivity();
		assertEquals(Table.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Table.class, intent).setup().get();
	}

	private static TextView cell(Activity table, int row, int column)
	{
		// Looks the grid up by the fixed id 1965 set in Table, not through an R id.
		TableLayout grid = (TableLayout) table.findViewById(1965);
		return (TextView) ((TableRow) grid.getChildAt(row)).getChildAt(column);
	}

	private static String text(Activity table, int row, int column)
	{
		return cell(table, row, column).getText().toString();
	}

	@Test
	public void gearRatioTableShowsRatiosAroundTheSetup()
	{
		Table table = openTable(R.id.gear_button, "");

		assertEquals("76", text(table, 0, 1));
		assertEquals("84", text(table, 0, 9));
		assertEquals("16", text(table, 1, 0));
		assertEquals("24", text(table, 9, 0));
		// Each cell is spur over pinion times the ratio, shown to two decimals.
		assertEquals("9.50", text(table, 1, 1));   // 76 / 16 x 2.0
		assertEquals("6.33", text(table, 9, 1));   // 76 / 24 x 2.0
		assertEquals("10.50", text(table, 1, 9));  // 84 / 16 x 2.0
		// The setup cell is 80 / 20 x 2.0 = 8.00, and it is coloured red together with its row and
		// column headers.
		assertEquals("8.00", text(table, 5, 5));
		assertEquals(Color.RED, cell(table, 5, 5).getCurrentTextColor());
		assertEquals(Color.RED, cell(table, 0, 5).getCurrentTextColor());
		assertEquals(Color.RED, cell(table, 5, 0).getCurrentTextColor());
		// Cells off the setup's row and column stay dark gray.
		assertEquals(Color.DKGRAY, cell(table, 4, 5).getCurrentTextColor());
	}

	@Test
	public void rolloutTableDividesTheTireCircumferenceByTheRatio()
	{
		Table table = openTable(R.id.rollout_button, "2.5");

		assertEquals("0.98", text(table, 5, 5));   // PI x 2.5 / 8.0
		assertEquals("0.83", text(table, 1, 1));   // PI x 2.5 / 9.5
	}

	@Test
	public void dragScrollsTheTableWithinItsBounds()
	{
		Table table = openTable(R.id.gear_button, "");
		TableLayout grid = (TableLayout) table.findViewById(1965);

		// A huge drag up and left scrolls only as far as the grid is wider than the screen, and it
		// does not scroll vertically at all.
		drag(grid, 300, 100, -5000, -5000);
		int maxX = grid.getScrollX();
		assertTrue(maxX > 0);
		assertEquals(0, grid.getScrollY());
		// Moving left another 200 pixels from the right edge leaves the scroll at its maximum.
		drag(grid, 300, 100, 100, 100);
		assertEquals(maxX, grid.getScrollX());
		// A drag far to the right clamps the scroll back at 0.
		drag(grid, 10, 100, 5000, 100);
		assertEquals(0, grid.getScrollX());
	}

	private static void drag(TableLayout grid, float fromX, float fromY, float toX, float toY)
	{
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void optionsSetTheTableTextSize()
	{
		Table table = openTable(R.id.gear_button, "");
		// 17 is the size used before any option is set.
		assertEquals(17f, cell(table, 3, 3).getTextSize(), 0.01);

		// Menu item 1 starts Preferences for a result, and Table reloads the size only when that
		// result arrives.
		shadowOf(table).clickMenuItem(1);
		Intent options = shadowOf(table).getNextStartedActivityForResult().intent;
		assertEquals(Preferences.class.getName(), options.getComponent().getClassName());
		Preferences preferences = Robolectric.buildActivity(Preferences.class, options).setup().get();
		@SuppressWarnings("deprecation")
		EditTextPreference size = (EditTextPreference) preferences.findPreference("tableTextSize");
		size.setText("30");
		assertEquals("30", PreferenceManager.getDefaultSharedPreferences(table).getString("tableTextSize", null));

		shadowOf(table).receiveResult(options, Activity.RESULT_OK, null);
		assertEquals(30f, cell(table, 3, 3).getTextSize(), 0.01);
		// The header cell at (0, 0) takes the new size too.
		assertEquals(30f, cell(table, 0, 0).getTextSize(), 0.01);
	}

	@Test
	public void textSizeIsHeldTo10To50AndFallsBackTo17()
	{
		Table table = openTable(R.id.gear_button, "");
		String[][] cases = {{"99", "50"}, {"5", "10"}, {"big", "17"}};
		for (String[] c : cases)
		{
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("tableTextSize", c[0]).commit();
			// Calls onActivityResult directly with request code 1 to make Table re-read the stored
			// size after each edit.
			table.onActivityResult(1, Activity.RESULT_OK, null);
			// 99 is held at 50, 5 is raised to 10, and unparsable text falls back to 17.
			assertEquals(c[0], Float.parseFloat(c[1]), cell(table, 2, 2).getTextSize(), 0.01);
		}
	}
}
