/*
 * Base activity that decides once per process whether debug logging is on, using the installed
 * app's debuggable flag. It also gives every subclass an options menu with About and Options
 * entries. About opens Egg with the about action, and Options opens Preferences for a result.
 * DEBUG and INIT are static, so every subclass shares them and the package lookup runs only on the
 * first creation.
 */
package com.galnetro.gears;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class BaseActivity extends Activity 
{
	// Debug by default turned off.
	static boolean DEBUG = false;
	static final String LOG_TAG = "GEARS";
	
	static final String KEY_ACTION = "action";

	static final String KEY_ACTION_ABOUT = "about";
	/**
	 * Menu item ids that are matched in onOptionsItemSelected. Item ids and request codes are
	 * separate value spaces, so MENU_OPTIONS and REQUEST_CODE_PREFERENCES can both be 1.
	 */
	private static final int 				MENU_ABOUT = 0;
	
	static final String KEY_ACTION_PREFERENCES = "preferences";
    static final int REQUEST_CODE_PREFERENCES = 1;
    private static final int 				MENU_OPTIONS = 1;

    private static final int 				GROUP_DEFAULT = Menu.NONE;
    
	/**
	 * INIT is set in the finally block even when the lookup throws, so a failed check is not
	 * retried and DEBUG stays false.
	 */
	static boolean INIT = false;
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		if (INIT == false) 
		{
			try {
				PackageManager manager = this.getPackageManager();
				ApplicationInfo info = manager.getApplicationInfo(this
						.getPackageName(), 0);
				// The flag comes from the installed package, so only a build marked debuggable
				// turns DEBUG on.
				DEBUG = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);		
				
	            if( DEBUG )
	            {
	                // The property name is built from LOG_TAG, so it becomes log.tag.GEARS with
	                // the value DEBUG.
	                System.setProperty( "log.tag." + LOG_TAG, "DEBUG" );
	            }
	            
			} catch (Exception e) {
				DEBUG = false;
			} finally {
				INIT = true;
			}
		}
	}

    private void showAbout() 
    {        
        Intent about = new Intent( this, Egg.class);
        about.putExtra(KEY_ACTION, KEY_ACTION_ABOUT);
        startActivity( about );        
    }

    private void showPreferences() 
    {    	
        Intent pref = new Intent( this, Preferences.class );
        pref.putExtra( KEY_ACTION, KEY_ACTION_PREFERENCES );
        startActivityForResult( pref, REQUEST_CODE_PREFERENCES );
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        // About the application.
        menu.add(GROUP_DEFAULT, MENU_ABOUT, 0, "About");
        
        // Show user preferences.
        menu.add(GROUP_DEFAULT, MENU_OPTIONS, 0, "Options");
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) 
    {    	
        switch( item.getItemId() ) 
        {
        	case MENU_ABOUT:
        		showAbout();
        		break;
        	case MENU_OPTIONS:
        		showPreferences();
                break;
        	default:
        		break;
        }
        
        // The item is still passed to the superclass after a screen is launched here, and the
        // superclass's result is returned.
        return super.onOptionsItemSelected( item );
    }
}
