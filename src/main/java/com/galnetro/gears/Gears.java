/*
 * Main screen where the user enters a transmission ratio, pinion and spur tooth counts, and a tire
 * diameter. The inputs are validated, then passed as intent extras to Table for a gear-ratio grid
 * or a rollout grid. Named settings are stored in one private SharedPreferences file, each as a
 * single delimited string. The spinner lists these names sorted, and the last selected position is
 * kept in the same file. Choosing a spinner entry decodes its string back into the text fields.
 * Saving or deleting updates the preferences and the spinner adapter together so the two stay
 * aligned.
 */
package com.galnetro.gears;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class Gears extends BaseActivity implements AdapterView.OnItemSelectedListener
{
	/**
	 * The action values and extra keys for the Table and Egg intents; every numeric key below is
	 * sent from the button handlers in onCreate.
	 */
	public static final String KEY_ACTION_GEAR_RATIO = "gear_ratio";	
	public static final String KEY_ACTION_ROLLOUT = "rollout";	
	public static final String KEY_ACTION_BUDDY = "buddy";	
    public static final String KEY_TRANSMISSION_RATIO = "transmission_ratio";
    public static final String KEY_PINION = "pinion";
    public static final String KEY_SPUR = "spur";
    public static final String KEY_TIRE_DIAMETER = "tire_diameter";

    /**
     * Ids for showDialog; onCreateDialog builds the matching dialog for each one.
     */
    private static final int DIALOG_INVALID_DATA_SAVE = 0;
    private static final int DIALOG_INVALID_DATA_RATIO = 1;
    private static final int DIALOG_INVALID_DATA_ROLLOUT = 2;
    private static final int DIALOG_CONFIRM_SETTING_DELETE = 3;

    /**
     * One private preferences file holds every saved setting keyed by its name, plus the last
     * spinner position under PREF_LAST_SETTING. loadSettings must therefore skip that key.
     */
    private static final String PREFS_NAME = "GearsSettings";
    private static final String PREF_LAST_SETTING = "GearsLastSetting";
    /**
     * Separator between the five encoded fields; decodeSettingString splits on the same string.
     */
    private static final String SETTING_DELINEATOR = "©";
    /**
     * A setting name that opens the buddy image in Egg instead of being saved.
     */
    private static final String EGG_BUDDY = "buddy";
    /**
     * Modes for validateData. Save also requires a name, and rollout also requires a positive tire
     * diameter.
     */
    private static final int VALIDATE_SAVE = 0;
    private static final int VALIDATE_RATIO = 1;
    private static final int VALIDATE_ROLLOUT = 2;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        
        // Only the root view gets the keyboard-hiding touch listener, because setupUI does not
        // walk into child views.
        setupUI(findViewById(R.id.parent));
        
        // Load saved settings.
        final Spinner spinner = findViewById(R.id.saved);
        // The names are already sorted by loadSettings, so adapter positions match the order that
        // saveSetting keeps after its own sort.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, loadSettings());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // Show last selected preference, if any
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);        
        int lastPreference = settings.getInt(PREF_LAST_SETTING, -1);
        
        // The stored position is applied only if it still fits the list. For example, position 3
        // is ignored when only 2 settings remain.
        if (lastPreference >= 0 && lastPreference < adapter.getCount()) {
        	spinner.setSelection(lastPreference);
        }
                
        spinner.setOnItemSelectedListener(this);
        // With no saved settings, the spinner is made non-clickable; saveSetting turns it back on.
        if (spinner.getCount() == 0) {
        	spinner.setClickable(false);
        }

        // Set save button.
        Button save = findViewById(R.id.save_button);
        save.setOnClickListener(new Button.OnClickListener() {            
            @Override
			public void onClick(View v) 
			{
            	saveSetting();
			}
		});

        // Set delete button.
        Button delete = findViewById(R.id.delete_button);
        delete.setOnClickListener(new Button.OnClickListener() {            
            @Override
			public void onClick(View v) 
			{
            	showDialog(DIALOG_CONFIRM_SETTING_DELETE);
			}
		});
        
        // Create gear ratio button.
        Button gear = findViewById(R.id.gear_button);
        gear.setOnClickListener(new Button.OnClickListener() {            
            @Override
			public void onClick(View v) 
			{
            	// validateData has already parsed the fields, so the getters below do not throw
            	// when called again here.
            	if (validateData(VALIDATE_RATIO)) 
            	{
                    final Intent table = new Intent(Gears.this, Table.class);
                    table.putExtra(BaseActivity.KEY_ACTION, KEY_ACTION_GEAR_RATIO);
                    table.putExtra(KEY_TRANSMISSION_RATIO, getTransmissionRatio());
                    table.putExtra(KEY_PINION, getPinion());
                    table.putExtra(KEY_SPUR, getSpur());
                    startActivity(table);
            	}
			}
		});
        
        // Create rollout button.
        Button rollout = findViewById(R.id.rollout_button);
        rollout.setOnClickListener(new Button.OnClickListener() {            
            @Override
			public void onClick(View v) 
			{
            	// Same as the gear button, but rollout validation also requires a tire diameter
            	// above zero, and that diameter is sent too.
            	if (validateData(VALIDATE_ROLLOUT)) 
            	{
                    final Intent table = new Intent(Gears.this, Table.class);
                    table.putExtra(BaseActivity.KEY_ACTION, KEY_ACTION_ROLLOUT);
                    table.putExtra(KEY_TRANSMISSION_RATIO, getTransmissionRatio());
                    table.putExtra(KEY_PINION, getPinion());
                    table.putExtra(KEY_SPUR, getSpur());
                    table.putExtra(KEY_TIRE_DIAMETER, getTireDiameter());
                    startActivity(table);
            	}
			}
		});

        // Stop the keyboard from popping up automatically.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    
    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private static void hideSoftKeyboard(Activity activity) { 
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
        if (activity.getCurrentFocus() != null) {
	        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); 
        }
    }

    /**
     * Returning false from onTouch leaves the touch unconsumed, so the view still gets its normal
     * touch handling.
     */
    private void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
				public boolean onTouch(View v, MotionEvent event) {
                	hideSoftKeyboard(Gears.this);
                    return false;
                }
            });
        }
    }
    
    @Override
    public Dialog onCreateDialog(int id) 
    {
        // The three error dialogs only close on OK. The confirm dialog runs deleteSetting(true) on
        // OK and does nothing on cancel. An unknown id returns null.
        Dialog dialog = null;
        switch(id) 
        {
			case DIALOG_INVALID_DATA_SAVE:
				dialog = new AlertDialog.Builder(Gears.this).setIcon(
		                R.drawable.alert_dialog_icon).setTitle(
		                R.string.alert_error).setMessage(
		                R.string.alert_invalid_data_save).setPositiveButton(
		                R.string.alert_dialog_ok,
		                new DialogInterface.OnClickListener() {
		                    @Override
							public void onClick(DialogInterface dialog,
		                            int whichButton) {
		                        /* do nothing */
		                    }
		                }).create();
		        break;
			case DIALOG_INVALID_DATA_RATIO:
				dialog = new AlertDialog.Builder(Gears.this).setIcon(
		                R.drawable.alert_dialog_icon).setTitle(
		                R.string.alert_error).setMessage(
		                R.string.alert_invalid_data_ratio).setPositiveButton(
		                R.string.alert_dialog_ok,
		                new DialogInterface.OnClickListener() {
		                    @Override
							public void onClick(DialogInterface dialog,
		                            int whichButton) {
		                        /* do nothing */
		                    }
		                }).create();
		        break;
			case DIALOG_INVALID_DATA_ROLLOUT:
				dialog = new AlertDialog.Builder(Gears.this).setIcon(
		                R.drawable.alert_dialog_icon).setTitle(
		                R.string.alert_error).setMessage(
		                R.string.alert_invalid_data_rollout).setPositiveButton(
		                R.string.alert_dialog_ok,
		                new DialogInterface.OnClickListener() {
		                    @Override
							public void onClick(DialogInterface dialog,
		                            int whichButton) {
		                        /* do nothing */
		                    }
		                }).create();
		        break;
			case DIALOG_CONFIRM_SETTING_DELETE:
				dialog = new AlertDialog.Builder(Gears.this).setIcon(
		                R.drawable.alert_dialog_icon).setTitle(
		                R.string.alert_confirm_delete).setMessage(
		                R.string.alert_confirm_delete_setting).setPositiveButton(
		                R.string.alert_dialog_ok,
		                new DialogInterface.OnClickListener() {
		                    @Override
							public void onClick(DialogInterface dialog,
		                            int whichButton) {
		                        deleteSetting(true);
		                    }
		                }).setNegativeButton(
				                	R.string.alert_dialog_cancel,
				                	new DialogInterface.OnClickListener() {
				                    @Override
									public void onClick(DialogInterface dialog,
				                            int whichButton) {
				                        /* do nothing */
				                    }
				                }).create();
		        break;
        }
        return dialog;
    }
    
    private String getSaveAs() {
    	return ((TextView)findViewById(R.id.saveas)).getText().toString();
    }
    
    private void setSaveAs(String saveAs) {
    	((TextView)findViewById(R.id.saveas)).setText(saveAs);
    }
    
    /**
     * These getters throw NumberFormatException on empty or non-numeric text, and validateData
     * relies on that to reject input.
     */
    private double getTransmissionRatio() {
    	return Double.parseDouble(((TextView)findViewById(R.id.ratio)).getText().toString());
    }
    
    private void setTransmissionRatio(String transmissionRatio) {
    	((TextView)findViewById(R.id.ratio)).setText(transmissionRatio);
    }
    
    private int getPinion() {
    	return Integer.parseInt(((TextView)findViewById(R.id.pinion)).getText().toString());
    }
    
    private void setPinion(String pinion) {
    	((TextView)findViewById(R.id.pinion)).setText(pinion);
    }
    
    private int getSpur() {
    	return Integer.parseInt(((TextView)findViewById(R.id.spur)).getText().toString());
    }
    
    private void setSpur(String spur) {
    	((TextView)findViewById(R.id.spur)).setText(spur);
    }
    
    private double getTireDiameter() {
    	return Double.parseDouble(((TextView)findViewById(R.id.tire)).getText().toString());
    }
    
    /**
     * Falls back to def when the tire field does not parse. A blank tire field is saved as 0
     * instead of blocking the save.
     */
    private double getTireDiameter(int def) {
        double tireDiameter;
    	try
    	{
    		tireDiameter = this.getTireDiameter();
    	} catch (Exception e) {
    		tireDiameter = def;
    	}
    	return tireDiameter;
    }
    
    private void setTireDiameter(String tireDiameter) {
    	((TextView)findViewById(R.id.tire)).setText(tireDiameter);
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) 
	{
		// The selected view can be null, for example when the adapter is empty, so nothing is
		// decoded in that case.
		if (selectedView != null) {
			onSelectItem(((TextView)selectedView), position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}

    /**
     * Looks up the stored string by the visible spinner text, which is the setting name and also
     * the preferences key.
     */
    private void onSelectItem(final TextView selected, int position) 
    {    
	   	// Show selected setting.
			
		final String name = selected.getText().toString();
	
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		String encoded = settings.getString(name, "");
			
		// A missing or empty entry leaves the fields and the saved position unchanged.
		if (!"".equals(encoded)) 
		{
			// Decode and set view elements.
			setTextViews(decodeSettingString(encoded));
			
			// Save selected spinner position
			SharedPreferences.Editor editor = settings.edit();
			// Writes the position as an int, which onCreate reads back to restore the spinner.
			editor.remove(PREF_LAST_SETTING);
			editor.putInt(PREF_LAST_SETTING, position);
			editor.commit();
		}    	
    }
    
    /**
     * Copies the key set into a list and sorts it in the natural String order, so the preferences
     * file is never modified.
     */
    private static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c) {
	  List<T> list = new ArrayList<T>(c);
	  Collections.sort(list);
	  return list;
	}
    
    private ArrayList<String> loadSettings()
    {
    	final ArrayList<String> list = new ArrayList<String>();
    	    	
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// getAll returns every key in the file, including PREF_LAST_SETTING, which the loop below
		// filters out.
		Set<String> keys = settings.getAll().keySet();
		
		List<String> sortedKeys = asSortedList(keys);
		
		for (String key : sortedKeys) 
		{
			if (!PREF_LAST_SETTING.equalsIgnoreCase(key)) {
				list.add(key);
			}
		}
		
    	return list;
    }
    
    private void saveSetting()
    {
    	String nameAs = getSaveAs();
    	// Newlines are removed from the name before it becomes a preferences key.
    	nameAs = nameAs.replaceAll("\n", "");
    			
        // The name buddy opens Egg and is never validated or stored.
        if(EGG_BUDDY.equals(nameAs)) 
        {
            final Intent buddy = new Intent(this, Egg.class);
            buddy.putExtra(BaseActivity.KEY_ACTION, KEY_ACTION_BUDDY);
            startActivity(buddy);
        } 
        else if (this.validateData(VALIDATE_SAVE)) 
        {    	
	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	Spinner saved = findViewById(R.id.saved);
	    	@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = (ArrayAdapter<String>)saved.getAdapter();
	    	
	    	// A setting with this name exists: remove its spinner entry first. Its stored value
	    	// is replaced below; the list is re-sorted and reselected after that.
	    	if (settings.contains(nameAs)) {
	    		adapter.remove(nameAs);
	    	}    	
	
	    	// Save edit to preferences. 
	    	SharedPreferences.Editor editor = settings.edit();
	    	// getTireDiameter(0) lets a setting be saved without a tire size. For example, a blank
	    	// field is stored as 0.0.
	    	String save = encodeSettingString(
	        		nameAs,
	        		getTransmissionRatio(),
	        		getPinion(),
	        		getSpur(),
	        		getTireDiameter(0));
	    	editor.putString(nameAs, save);
	    	editor.commit();
	    	
	    	// Update saved list:
			// Sorting after the add keeps the same order that loadSettings produces.
			adapter.add(nameAs);
			
			// Plain compareTo matches the natural ordering of Collections.sort in loadSettings, so
			// positions after a save agree with those after a reload.
			adapter.sort(new Comparator<String>() 
			{
				@Override
				public int compare(String object1, String object2) {
					return object1.compareTo(object2);
				}				
			});
	    	
	    	// Show selected setting
	    	saved.setSelection(adapter.getPosition(nameAs));
	    	// Selecting the saved name triggers onItemSelected, which stores this position as the
	    	// last setting.
	    	adapter.notifyDataSetChanged();
	    	// The list now has at least one entry, so the spinner is made clickable again.
	    	saved.setClickable(true);
        }
    }
    
    private void deleteSetting(boolean confirmed)
    {    
    	Spinner saved = findViewById(R.id.saved);
    	
    	// The position is -1 (INVALID_POSITION) when nothing is selected, and then nothing is
    	// deleted.
    	int selected = saved.getSelectedItemPosition();
    	
    	if(selected >= 0) 
    	{    		
    		@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = (ArrayAdapter<String>)saved.getAdapter();
    		String save = adapter.getItem(selected);
    		// The name is taken out of the adapter first, then its preferences key is removed,
    		// keeping the list and the file in step.
    		adapter.remove(save);
    		
    		// Remove from shared preferences.
    		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);    	
        	SharedPreferences.Editor editor = settings.edit();
        	editor.remove(save);
        	editor.commit();
        	
        	if (confirmed)
        	{
	        	adapter.notifyDataSetChanged();
	        	int count = adapter.getCount();
	        	if (count > 0) 
	        	{
	        		// Only set the next item if it's at the top of the list.
	        		if (selected == 0) 
		        	{
		        		// Position 0 stays selected after the removal, so the fields are filled
		        		// here directly from the new first entry.
		        		save = adapter.getItem(0);
		        		// Decode and set view elements.
		        		setTextViews(decodeSettingString(
		        				settings.getString(save, "")));
		        	}
	        		else
	        		{
	        			// For any other deleted position, the selection moves to 0, and the
	        			// resulting onItemSelected call fills the fields.
	        			saved.setSelection(0);
	        		}
	        	} else {
	        		// The last setting is gone, so the spinner is locked and every field is
	        		// emptied.
	        		saved.setClickable(false);
		        	// Clear display
		        	clearTextViews();
	        	}    		    		
        	}
        	
    	}
    }
    
    private void clearTextViews()
    {
        setSaveAs("");
        setTransmissionRatio("");
        setPinion("");
        setSpur("");
        setTireDiameter("");    	
    }
    
    /**
     * The fields are filled from decoded strings as they are, with no parsing, so numbers show as
     * they were encoded, such as 20.0.
     */
    private void setTextViews(Setting setting) 
    {
		setSaveAs(setting.saveAs);
		setTransmissionRatio(setting.transmissionRatio);
		setPinion(setting.pinion);
		setSpur(setting.spur);
		setTireDiameter(setting.tireDiameter);
    }

    private boolean validateData(int type) 
    {
    	// The result stays false unless every check for this mode passes, and each failure shows
    	// exactly one dialog.
    	boolean result = false;
    	
        // Validate data.  
    	if ((type == VALIDATE_SAVE) && (getSaveAs().length() == 0))
    	{
    		showDialog(DIALOG_INVALID_DATA_SAVE);
    	}
    	else
    	{
	    	try
	    	{
	    		// Parsed only to test them. A failure in any one of the three shows the ratio
	    		// dialog.
	    		this.getTransmissionRatio();
	    		this.getPinion();
	    		this.getSpur();
	    		
	    		// The inner try keeps a tire problem separate, so it shows the rollout dialog
	    		// instead of the ratio dialog.
	    		try 
	    		{
	    			// Only rollout needs a diameter. A value of 0 or -1 is rejected here, and a
	    			// blank field is rejected by the parse.
	    			if (type == VALIDATE_ROLLOUT && (this.getTireDiameter() <= 0)) 
	    			{
	    			    throw new Exception("invalid tire diameter");
	    			}
	    			
	    			result = true;
	    		} catch (Exception e) {
		            showDialog(DIALOG_INVALID_DATA_ROLLOUT);
	    		}
	    	} catch (Exception e) {    				        	
	            showDialog(DIALOG_INVALID_DATA_RATIO);
	    	}
    	}
    	
    	return result;
    }
    
    /**
     * Joins the name and the four numbers with the delimiter. For example, Stock, 2.5, 20, 80 and
     * 0.0 give five fields, and the numbers are written as 2.5, 20, 80 and 0.0.
     */
    private String encodeSettingString(
    		String saveAs,
    		double transmissionRatio,
    		int pinion,
    		int spur,
    		double tireDiameter) 
    {
    	return saveAs + SETTING_DELINEATOR +
    	transmissionRatio + SETTING_DELINEATOR +
	    pinion + SETTING_DELINEATOR +
	    spur + SETTING_DELINEATOR +
	    tireDiameter;	
    }
    
    /**
     * Fields are assigned by token order from 0 to 4. Tokens after the fifth are ignored, and
     * fields with no token stay null.
     */
    private Setting decodeSettingString(String encoded) 
    {   
    	Setting setting = new Setting();
    	
    	StringTokenizer st = new StringTokenizer(encoded, SETTING_DELINEATOR);
    	String buffer;
    	int i = 0;
    	while (st.hasMoreTokens()) 
    	{
    		buffer = st.nextToken();
    		
    		switch (i) 
    		{
    		case 0:
    			setting.saveAs = buffer;
    			break;
    		case 1:
    			setting.transmissionRatio = buffer;
    			break;
    		case 2:
    			setting.pinion = buffer;
    			break;
    		case 3:
    			setting.spur = buffer;
    			break;
    		case 4:
    			setting.tireDiameter = buffer;
    			break;    		
    		}
    		
    		i++;
    	}
    	
    	return setting;
    }
    
    /**
     * Holds the decoded fields as strings, in the order that encodeSettingString writes them.
     */
    private class Setting {
    	String saveAs;
    	String transmissionRatio;
    	String pinion;
    	String spur;
    	String tireDiameter;
    }
}
