/*
 * Builds its whole screen in code from the action extra of the launching intent. The about action
 * shows text with the installed version name and clickable web addresses. The buddy action shows a
 * single image. Any other or missing action leaves an empty vertical layout. BaseActivity's menu
 * launches the about view, and Gears launches the buddy view.
 */
package com.galnetro.gears;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

/**
 * An easter egg Activity showing either the About text or the buddy image.
 */
public class Egg extends Activity 
{
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra may be null when none was sent. Both checks below call equals on the constant,
        // so a null action simply matches neither branch.
        String action = intent.getStringExtra(BaseActivity.KEY_ACTION);
        
        // Create a LinearLayout that contains all the views we need to show.
        LinearLayout parent = new LinearLayout(Egg.this);
        parent.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        parent.setPadding(2, 2, 2, 2);
        parent.setOrientation(LinearLayout.VERTICAL);

        if (BaseActivity.KEY_ACTION_ABOUT.equals(action)) 
        {
        	// The version stays "Unknown" if the package lookup throws, because the exception is
        	// swallowed.
        	String version = "Unknown";
        	try 
        	{
        		version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        	} catch (Exception e) {}
        	
        	final String about = "\nAbout the Sample Model Shop Gears App:\n\n" +
                "Version: " + version + "\n\n" +
                "Need to quickly find the perfect gearing for your R/C car or truck? "+
                "Gears will generate a grid of gear ratios or rollouts to make it easy "+
                "to determine the gearing you need. \n\n" +
                "The Math:\n" +
                "Spur / Pinion = Gear Ratio\n" +
                "(Tire Diameter * PI) / Gear Ratio = Rollout\n\n" +
                "Visit www.samplemodelshop.example\n\n" +
                "Developed for Sample Model Shop by www.appmaker.example";

        	
        	// Add a TextView to with the About and Application information.
            TextView tvAbout = new TextView( Egg.this );
            tvAbout.setTextSize(14);
            tvAbout.setText( about );            
            // Linkify scans the text that is already set, so it must run after setText. Only web
            // URLs become tappable links.
            Linkify.addLinks(tvAbout, Linkify.WEB_URLS);
            tvAbout.setLinkTextColor(Color.WHITE);            
            parent.addView(tvAbout);
            
        } else if (Gears.KEY_ACTION_BUDDY.equals(action)) {
        	ImageView buddy = new ImageView(Egg.this);
            buddy.setImageResource(R.drawable.buddy);
            // With adjusted view bounds, the ImageView resizes itself to keep the drawable's
            // aspect ratio.
            buddy.setAdjustViewBounds(true);
            parent.addView(buddy);
        }
        
        setContentView(parent);
    }    
}
