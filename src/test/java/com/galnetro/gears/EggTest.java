/*
 * Starts Gears, picks its first menu item, then builds an Egg from the intent Gears started and
 * checks that its shown text holds the version line.
 */
package com.galnetro.gears;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EggTest
{
	@Test
	public void aboutShowsTheTextWithTheVersionName()
	{
		Gears gears = Robolectric.buildActivity(Gears.class).setup().get();
		shadowOf(gears).clickMenuItem(0);
		Egg egg = Robolectric.buildActivity(Egg.class, shadowOf(gears).getNextStartedActivity()).setup().get();

		ViewGroup content = (ViewGroup) egg.findViewById(android.R.id.content);
		// Walks from the content frame to its first child's first child, so the test depends on
		// the Egg layout's nesting.
		String text = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("Version: 1.0\n"));
	}
}
