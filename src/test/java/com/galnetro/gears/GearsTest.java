/*
 * Drives the Gears activity under Robolectric by typing into its fields, pressing its buttons,
 * picking spinner entries and answering dialogs. It checks the results in the "GearsSettings"
 * preferences file, in the spinner and in the fields. The tests show each setup stored under its
 * name as ratio, pinion, spur and tire joined by ©. They also show the spinner listing names in
 * sorted order and "GearsLastSetting" holding the chosen spinner position. Every helper reads the
 * gears field, so each test calls start first.
 */
package com.galnetro.gears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GearsTest
{
	private Gears gears;

	/**
	 * Runs setup, so the activity is created, started and resumed before any view is looked up.
	 */
	private Gears start()
	{
		gears = Robolectric.buildActivity(Gears.class).setup().get();
		return gears;
	}

	private SharedPreferences settings()
	{
		// Reads the same file Gears writes, so tests can seed setups before start and inspect them
		// afterwards.
		return RuntimeEnvironment.getApplication().getSharedPreferences("GearsSettings", Context.MODE_PRIVATE);
	}

	private void fill(String name, String ratio, String pinion, String spur, String tire)
	{
		text(R.id.saveas).setText(name);
		text(R.id.ratio).setText(ratio);
		text(R.id.pinion).setText(pinion);
		text(R.id.spur).setText(spur);
		text(R.id.tire).setText(tire);
	}

	private TextView text(int id)
	{
		return (TextView) gears.findViewById(id);
	}

	/**
	 * Joins the five fields with "|", so a fully cleared screen reads "||||".
	 */
	private String fields()
	{
		return text(R.id.saveas).getText() + "|" + text(R.id.ratio).getText() + "|" + text(R.id.pinion).getText()
				+ "|" + text(R.id.spur).getText() + "|" + text(R.id.tire).getText();
	}

	private void click(int id)
	{
		gears.findViewById(id).performClick();
		// Runs work posted to the main looper, such as spinner selection callbacks, before the
		// test asserts.
		idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Spinner spinner()
	{
		return (Spinner) gears.findViewById(R.id.saved);
	}

	private String spinnerItems()
	{
		StringBuilder items = new StringBuilder();
		// Appends a comma after every item, so two setups give "A,B," and an empty spinner gives
		// "".
		for (int i = 0; i < spinner().getCount(); i++) items.append(spinner().getItemAtPosition(i)).append(',');
		return items.toString();
	}

	private String latestDialogMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void answerDelete(int button)
	{
		// The delete button only opens a confirmation dialog; the given button of the latest
		// dialog is then pressed.
		click(R.id.delete_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private void select(int position)
	{
		spinner().setSelection(position);
		idle();
	}

	private void save(String name, String ratio, String pinion, String spur, String tire)
	{
		fill(name, ratio, pinion, spur, tire);
		click(R.id.save_button);
	}

	@Test
	public void startShowsSortedSetupsAndSelectsTheLastChosen()
	{
		// Seeded B before A, with last position 1, to show the list is sorted and the index points
		// into the sorted list, so B is chosen.
		settings().edit().putString("B", "B©3.0©21©81©2.6").putString("A", "A©2.0©20©80©2.5")
				.putInt("GearsLastSetting", 1).commit();
		start();
		idle();

		assertEquals("A,B,", spinnerItems());
		assertEquals(1, spinner().getSelectedItemPosition());
		assertEquals("B|3.0|21|81|2.6", fields());
		for (int id : new int[] {R.id.save_button, R.id.delete_button, R.id.gear_button, R.id.rollout_button})
			assertNotNull(gears.findViewById(id));
	}

	@Test
	public void saveStoresSetupAndSelectsIt()
	{
		start();
		save("B", "3.0", "21", "81", "2.6");
		// Saves "2" back as 2.0 and a blank tire as 0.0, as the stored strings below show.
		save("A", "2", "20", "80", "");

		assertEquals("A,B,", spinnerItems());
		assertEquals(0, spinner().getSelectedItemPosition());
		assertEquals("A©2.0©20©80©0.0", settings().getString("A", null));
		assertEquals("B©3.0©21©81©2.6", settings().getString("B", null));
	}

	@Test
	public void invalidDataShowsItsDialogAndNothingIsSavedOrOpened()
	{
		start();
		// A blank name is rejected with its own message before the numbers are checked.
		save("", "2.0", "20", "80", "2.5");
		assertEquals(gears.getString(R.string.alert_invalid_data_save), latestDialogMessage());

		// A non-numeric pinion brings up the ratio message, and neither attempt leaves anything
		// stored.
		save("A", "2.0", "x", "80", "2.5");
		assertEquals(gears.getString(R.string.alert_invalid_data_ratio), latestDialogMessage());
		assertTrue(settings().getAll().isEmpty());

		// A tire of 0 passes saving's checks here but is refused for rollout, and no activity is
		// started.
		fill("A", "2.0", "20", "80", "0");
		click(R.id.rollout_button);
		assertEquals(gears.getString(R.string.alert_invalid_data_rollout), latestDialogMessage());
		assertNull(shadowOf(gears).getNextStartedActivity());
	}

	@Test
	public void savingUnderAnExistingNameReplacesThatSetup()
	{
		start();
		save("A", "2.0", "20", "80", "2.5");
		save("B", "3.0", "21", "81", "2.6");
		select(0);
		// Saving under name B while A is selected overwrites B's values and moves the selection to
		// B at index 1.
		save("B", "4.0", "22", "82", "2.7");

		assertEquals("A,B,", spinnerItems());
		assertEquals(1, spinner().getSelectedItemPosition());
		assertEquals("A©2.0©20©80©2.5", settings().getString("A", null));
		assertEquals("B©4.0©22©82©2.7", settings().getString("B", null));
	}

	@Test
	public void pickingASetupFillsTheFieldsAndIsKeptForTheNextStart()
	{
		start();
		save("A", "2.0", "20", "80", "2.5");
		save("B", "3.0", "21", "81", "2.6");
		select(0);

		assertEquals("A|2.0|20|80|2.5", fields());
		assertEquals(0, settings().getInt("GearsLastSetting", -1));
	}

	@Test
	public void deleteAsksFirstThenShowsTheFirstSetupLeftOrClears()
	{
		start();
		save("A", "2.0", "20", "80", "2.5");
		save("B", "3.0", "21", "81", "2.6");
		select(0);

		// Cancelling leaves both setups in place.
		answerDelete(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("A,B,", spinnerItems());

		answerDelete(AlertDialog.BUTTON_POSITIVE);
		assertEquals("B,", spinnerItems());
		assertFalse(settings().contains("A"));
		// After A is removed, the first setup left, B, fills the fields.
		assertEquals("B|3.0|21|81|2.6", fields());

		answerDelete(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", spinnerItems());
		// Deleting the last setup empties both the spinner and every field.
		assertEquals("||||", fields());
	}

	@Test
	public void deletingALaterSetupSelectsTheFirst()
	{
		start();
		save("A", "2.0", "20", "80", "2.5");
		save("B", "3.0", "21", "81", "2.6");

		// The last save left B selected, so this deletes B and falls back to A at position 0.
		answerDelete(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, spinner().getSelectedItemPosition());
		assertEquals("A|2.0|20|80|2.5", fields());
	}

	@Test
	public void buddyOpensTheImageAndSavesNothing()
	{
		start();
		// The name "buddy" with empty fields starts Egg instead of saving.
		save("buddy", "", "", "", "");

		Intent intent = shadowOf(gears).getNextStartedActivity();
		assertEquals(Egg.class.getName(), intent.getComponent().getClassName());
		assertTrue(settings().getAll().isEmpty());
		Egg egg = Robolectric.buildActivity(Egg.class, intent).setup().get();
		ViewGroup content = (ViewGroup) egg.findViewById(android.R.id.content);
		ImageView buddy = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.buddy, shadowOf(buddy.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void touchOutsideTheFieldsHidesTheKeyboard()
	{
		start();
		EditText ratio = (EditText) text(R.id.ratio);
		ratio.requestFocus();
		shadowOf(gears).setCurrentFocus(ratio); // Robolectric keeps the activity's focus apart
		InputMethodManager imm = (InputMethodManager) gears.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ratio, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		long now = SystemClock.uptimeMillis();
		// An ACTION_DOWN at (1, 1) on the parent layout, outside the fields, is what hides the
		// soft keyboard.
		gears.findViewById(R.id.parent).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
