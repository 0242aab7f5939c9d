/*
 * Runs one round's matches in batches, each batch being the first two unplayed matches by date.
 * Each resume rebuilds the view and does one of three things: shows results, auto-plays the batch
 * when quick results are on and the player's team is not in it, or shows the batch waiting to be
 * played. Play opens help or the match screen. Continue either loads the next batch or advances
 * the round and closes. The played flag carries whether the current batch has results across these
 * calls.
 */
package com.dalbezo.footballcup.core.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalbezo.footballcup.core.framework.GameActivity;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.views.NextRoundView;

import java.io.IOException;

public class NextRoundActivity extends GameActivity {

	private NextRoundView view;
    /**
     * Set just before help opens, so that returning from help goes straight into play instead of
     * redrawing.
     */
    public boolean playOnResume;
    /**
     * Set once the match screen is launched or a batch is auto-played, so the next resume shows
     * results rather than the unplayed batch.
     */
    public boolean played;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        played = false;
    }
    
    @Override
	public void onDestroy() {
		if(view != null) view.destroy();
		view = null;
		super.onDestroy();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        if(playOnResume) {
            playOnResume = false;
        	// Calling play here checks help again, but help has marked itself as used by now, so
        	// the match screen opens.
        	this.performAction("play");
        } else {
	        try {
	            if(view != null) view.destroy();
	            view	= new NextRoundView(this);
	    		setContentView(view);
	    		if(played) {
	    		    view.display(true);
	    		} else {
	    		    if(game.quickResults()) {
	    		        boolean myTeamPlays = false;
	        			// Only batches without the player's team are simulated; a batch that
	        			// includes it is left for the player.
	        			for(Match next : Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches())) {
	    					if(next.getHomeId().equals(game.getMyTeam().getId()) || next.getAwayId().equals(game.getMyTeam().getId())) {
	    					    myTeamPlays = true;
	    					    break;
	    					}
	    				}
	        			if(!myTeamPlays) {
		        			for(Match next : Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches())) {
		        			    // The second argument is true after round 3, and group points are
		        			    // only added for rounds up to 3.
		        			    game.playMatch(next, game.getRound() > 3);
		        			    if(game.getRound() <= 3) {
		        	                game.groupPoints(next);
		        	            }
		        			}
		        			played = true;
		        			view.display(true);
	        			} else {
	        			    view.display(false);
	        			}
	    		    } else {
	    		        view.display(false);
	    		    }
	    		}
	        } catch (IOException ex) {}
        }
    }
    
    protected void performAction(String action) {
        if(action.equals("play")) {
        	boolean showHelp = false;
        	// Help is shown once, before the first batch that involves the player's team, because
        	// the help screen marks itself as used.
        	if(!game.isHelpUsed()) {
	        	for(Match match : Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches())) {
					if(match.getHomeId().equals(game.getMyTeam().getId())
							|| match.getAwayId().equals(game.getMyTeam().getId())) {
						showHelp = true;
						break;
					}
				}
        	}
        	if(showHelp) {
        		Intent help = new Intent(this, HelpActivity.class);
        		playOnResume = true;
	        	startActivity(help);
        	} else {
	        	Intent play = new Intent(this, PlayActivity.class);
	        	startActivity(play);
	        	played = true;
        	}
        } else if(action.equals("continue")) {
        	// An empty batch means every match of the round is played, so the round advances and
        	// control returns to the menu.
        	if(Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches()).isEmpty()) {
                game.nextRound();
                finish();
            } else {
                try {
        	        if(view != null) view.destroy();
        	        view	= new NextRoundView(this);
        	        // played is reset before the new batch is checked, so the display reflects
        	        // only this batch.
        	        played = false;
        		    setContentView(view);
        		    if(game.quickResults()) {
        		        boolean myTeamPlays = false;
            			for(Match next : Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches())) {
        					if(next.getHomeId().equals(game.getMyTeam().getId()) || next.getAwayId().equals(game.getMyTeam().getId())) {
        					    myTeamPlays = true;
        					    break;
        					}
        				}
            			if(!myTeamPlays) {
    	        			for(Match next : Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches())) {
    	        			    game.playMatch(next, game.getRound() > 3);
    	        			    if(game.getRound() <= 3) {
    	        	                game.groupPoints(next);
    	        	            }
    	        			}
    	        			played = true;
    	        			view.display(true);
            			} else {
            			    view.display(false);
            			}
        		    } else {
        		        view.display(false);
        		    }
                } catch (IOException ex) {}
            }
        }
    }
    
    public void onBackPressed() {
	 	// Backing out advances the round only when nothing is left to play. Otherwise the round
	 	// stays as it is, and continue on the menu comes back here.
	 	if(Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches()).isEmpty()) game.nextRound();
	 	finish();
	}
}
