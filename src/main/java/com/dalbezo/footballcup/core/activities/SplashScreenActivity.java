/*
 * Shows the splash layout supplied by the Game application, then after a short delay opens
 * MainActivity and closes itself. When the application asks for a EULA and the private preferences
 * hold no record of agreement, a dialog comes first. Agreeing stores the flag and starts the
 * delay; quitting finishes without opening the main screen.
 */
package com.dalbezo.footballcup.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.dalbezo.footballcup.R;
import com.dalbezo.footballcup.core.framework.Game;

public class SplashScreenActivity extends Activity {
	
	/**
	 * Milliseconds, as postDelayed reads it, so 1000 keeps the splash up for one second.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // display splash screen
        setContentView(((Game)getApplication()).getSplashScreenResource());
        
        // handler to display main activity
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(((Game)getApplication()).getPackage(), Context.MODE_PRIVATE);
        // The flag is read from the preferences file named by getPackage(), the same file the
        // agree button writes to, so the dialog appears only until it is accepted once.
        if (((Game)getApplication()).showEula() && !prefs.getBoolean("eulaAgreed", false)) {
        	String eula = getResources().getString(R.string.eula);
        	eula = eula.replace("{app_name}", ((Game)getApplication()).getAppName());
        	new AlertDialog.Builder(this)
        		.setTitle("End User License Agreement")
        		.setMessage(eula)
        		.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface arg0, int arg1) {
	    				// remember that EULA has been seen for next time 
	    				getApplicationContext().getSharedPreferences(((Game)getApplication()).getPackage(), Context.MODE_PRIVATE).edit().putBoolean("eulaAgreed", true).commit();
	    				// The timer starts only after agreement, so the splash stays behind the
	    				// dialog while it waits.
	    				new Handler().postDelayed(new ShowMain(), SPLASH_DISPLAY_LENGHT);
	    			}})
        		.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface arg0, int arg1) {
        				// user declined, close the app
        				finish();
        			}})
        		.show();
        } else {
        	new Handler().postDelayed(new ShowMain(), SPLASH_DISPLAY_LENGHT);
        }
    }
    
    /** Show main activity screen. */
    private class ShowMain implements Runnable {
    	public void run() {
    		// launch our main activity
    		Intent startMain = new Intent(SplashScreenActivity.this, MainActivity.class);
    		startActivity(startMain);
    		
    		// close this activity
    		finish();
    		// Applies the fade animations to this transition in place of the default one.
    		overridePendingTransition(R.anim.fadeout, R.anim.fadein);
    	}
    }
}
