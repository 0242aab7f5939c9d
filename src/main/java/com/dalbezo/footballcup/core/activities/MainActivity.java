/*
 * Entry screen that starts a new game and lets the player pick a team from two pages of groups.
 * Each resume checks whether a team is set. If none is set it shows the picker, and otherwise it
 * opens the main menu. So confirming on the confirm screen moves the player forward, and backing
 * out returns them to the picker.
 */
package com.dalbezo.footballcup.core.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalbezo.footballcup.core.framework.GameActivity;
import com.dalbezo.footballcup.core.views.ChooseTeamView;

import java.io.IOException;

public class MainActivity extends GameActivity {

	private ChooseTeamView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game.newGame();
    }
    
    @Override
	public void onResume() {
    	super.onResume();
		try {
			if(game.getMyTeam() == null) {
				view = new ChooseTeamView(this);
				// The picker always reopens on the first page of groups.
				view.showGroupsPage(0);
    			setContentView(view);
    		} else {
				Intent mainMenu = new Intent(this, MainMenuActivity.class);
				startActivity(mainMenu);    				
    		}
		} catch (IOException ex) {}
    }
    
    protected void performAction(String action) {
        try {
	    	if(action.equals("next")) {
	    		view.showGroupsPage(1);
	    	} else if(action.equals("prev")) {
	    		view.showGroupsPage(0);
	    	} else {
	    		// Any action other than paging is taken as a team id, and the team is set before
	    		// confirmation so the confirm screen can read it.
	    		game.setMyTeam(game.getTeam(action));
	        	Intent confirmTeam = new Intent(this, ConfirmTeamActivity.class);
	        	startActivity(confirmTeam);
	    	}
        } catch (IOException ex) { }
    }
}
