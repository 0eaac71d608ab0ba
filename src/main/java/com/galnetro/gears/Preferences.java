/*
 * Builds its whole screen in onCreate from the R.layout.preferences resource, so the editable
 * entries and their keys are defined there.
 */
package com.galnetro.gears;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The Options screen: edits the table text size, which Table reads back on its return.
 */
public class Preferences extends PreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
	}
}
