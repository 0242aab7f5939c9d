/*
 * Confirms the team picked in the team picker. The back action and the back key clear the chosen
 * team and close this screen, while the confirm action keeps the team and closes, which hands
 * control back to the picker's onResume. On the first confirm ever, a team below level 9 brings up
 * an advice dialog that offers Brazil instead.
 */
package com.dalbezo.footballcup.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalbezo.footballcup.core.framework.GameActivity;
import com.dalbezo.footballcup.core.views.ConfirmTeamView;

import java.io.IOException;

public class ConfirmTeamActivity extends GameActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An IOException while building the view is swallowed, which leaves the activity without
        // content.
        try {
            ConfirmTeamView view = new ConfirmTeamView(this);
            setContentView(view);
        } catch (IOException ex) { }
    }
    
    protected void performAction(String action) {
        if(action.equals("back")) {
        	// Clearing the team makes the picker show its choices again when it resumes, instead
        	// of moving on to the main menu.
        	game.setMyTeam(null);
        	finish();
        } else if(action.equals("confirm")) {
        	SharedPreferences settings = getApplicationContext().getSharedPreferences(game.getPackage(), 0);
        	if(!settings.getBoolean("teamTooWeakDisplayed", false)) {
        		// The flag is stored before the level test, so advice is considered only on the
        		// very first confirm; a level-9 team sets the flag there and no dialog appears on
        		// any later confirm.
        		settings.edit().putBoolean("teamTooWeakDisplayed", true).commit();
            	if(game.getMyTeam().getLevel() < 9) {
            		new AlertDialog.Builder(this)
     	 				.setTitle("Choose team advice")
     	 				.setMessage("For your first game we advise you to pick an easy team like Brazil. Later you can try with more difficult teams.")
     	 				.setPositiveButton("Pick Brazil", new DialogInterface.OnClickListener() {
     	 						public void onClick(DialogInterface dialog, int which) {
     	 							// Replacing the chosen team before finishing means the picker
     	 							// resumes with Brazil set and opens the main menu with it.
     	 							game.setMyTeam(game.getTeam("bra"));
     	 							finish();
     	 						}
     	 					})
         	 			.setNegativeButton("Pick " + game.getMyTeam().getName(), new DialogInterface.OnClickListener() {
     	 						public void onClick(DialogInterface dialog, int which) {
     	 							finish();
     	 						}
     	 					})
     	 				.show();
            	} else {
            		finish();
            	}
        	} else {
        		finish();
        	}
        }
    }
    
    public void onBackPressed() {
    	game.setMyTeam(null);
    	finish();
	}
}
