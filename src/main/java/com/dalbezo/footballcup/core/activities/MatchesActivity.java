/*
 * Browses match lists round by round, starting at the current round and redrawing the view on each
 * previous or next action. Rounds up to 3 are split over two pages when there are more than four
 * groups, and page holds 0 or 1 for the page shown.
 */
package com.dalbezo.footballcup.core.activities;

import android.os.Bundle;

import com.dalbezo.footballcup.core.framework.GameActivity;
import com.dalbezo.footballcup.core.views.MatchesView;

import java.io.IOException;

public class MatchesActivity extends GameActivity {

	private MatchesView view;
	private int currentRound;
	private int page;
	
	@Override
	public void onDestroy() {
		if(view != null) {
			view.destroy();
			view = null;
		}
		super.onDestroy();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	currentRound = game.getRound();
    	page = 0;
        try {
            view = new MatchesView(this);
    		setContentView(view);
    		view.showRound(currentRound, 0);
        } catch (IOException ex) {}
    }
    
    protected void performAction(String action) {
        try {
	    	if(action.equals("previous")) {
	    		// Stepping back from page 0 lands on the last page of the earlier round. For
	    		// example, with eight groups, round 4 page 0 goes to round 3 page 1, then round 3
	    		// page 0, then round 2 page 1.
	    		if(page == 0) {
	    			currentRound--;
	    			// group rounds span two pages when there are more than four groups
	    			if(currentRound <= 3 && game.getGroupCount() > 4) page = 1;
	    		} else {
	    			page--;
	    		}
	    		view.showRound(currentRound, page);
	    	} else if(action.equals("next")) {
	    		// Page 1 is only ever set for a split group round, so leaving it moves to page 0
	    		// of the next round.
	    		if(page == 1) {
	    			currentRound++;
	    			page = 0;
	    		} else {
		    		if(currentRound <= 3 && game.getGroupCount() > 4) {
		    			page++;
		    		} else {
		    			currentRound++;
		    		}

	    		}
				view.showRound(currentRound, page);
	    	} else if(action.equals("back")) {
	    		finish();
	    	}
        } catch (IOException ex) { }
    }
}
