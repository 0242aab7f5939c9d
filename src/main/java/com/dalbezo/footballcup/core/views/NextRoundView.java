/*
 * Shows up to two matches on the current game date, either before kick-off or with their results.
 * display(true) uses the last played matches and a "continue" button, while display(false) uses
 * the next unplayed matches of the current round and a "play" button. Each match block shows
 * flags, names, the score or "vs.", and the stadium image and name. In test runs a timer presses
 * the shown button automatically.
 */
package com.dalbezo.footballcup.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.framework.GameView;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NextRoundView extends GameView {
	public NextRoundView(Context context) throws IOException {
		super(context);
		}
	public void display(final boolean showResults) throws IOException {
		setBackground("image/background.jpg");
		final List<Match> matches; 
		if (showResults) matches = Match.getLastTwoPlayedMatchesByDate(getGame().getDate(), getGame().getMatches()); 
		else matches = Match.getFirstTwoUnplayedMatchesByDate(getGame().getDate(), getGame().getRound(), getGame().getMatches()); 
		// matches.get(0) needs at least one match on the date; the round name comes from the
		// game's round for that match's group.
		String round = game.getRoundNames()[getGame().getRound(matches.get(0).getGroupId()) - 1];
		// Group rounds (below 4) are prefixed with the group letter, e.g. "Group B, ".
		if (getGame().getRound() < 4) round = "Group " + matches.get(0).getGroupId() + ", " + round;
		addText(25, 5, round,50,5);
		addTextRight(785, 5, game.getDateFormat().format(getGame().getDate()),40,5);
		int num = 0;
		for (Match match : matches) {
			num++;
			final Team homeTeam = getGame().getTeam(match.getHomeId());
			final Team awayTeam = getGame().getTeam(match.getAwayId());
	        // Both team ids must resolve to teams here, since getId and getName are called without
	        // null checks.
	        Bitmap flag = decodeAsset("image/flags/" + 
	        		homeTeam.getId() + ".gif");
	        // Each match block is 170 px tall, so the second block starts 170 px below the first.
	        addImage(25, (94 - flag.getHeight()) / 2 + 80 + (num - 1) * 170, flag);
	        addText(173, (num -1) * 170 + 100, homeTeam.getName(), 30, 4, 
	        		(homeTeam == getGame().getMyTeam()) ? Color.YELLOW : Color.WHITE);
	        if (match.isPlayed())
	        	 addTextCenter(400, (num -1) * 170 + 100, match.getHomeGoals() +
	        	" : " + match.getAwayGoals(), 30, 4);
	        else addTextCenter(400, (num -1) * 170 + 100, "vs.", 30, 4);
	        flag = decodeAsset("image/flags/" + 
	        		awayTeam.getId() + ".gif");
	        addImage(652, (94 - flag.getHeight()) / 2 + 80 + (num - 1) * 170, flag);
	        addTextRight(627, (num -1) * 170 + 100, awayTeam.getName(), 30, 4, 
	        		(awayTeam == getGame().getMyTeam()) ? Color.YELLOW : Color.WHITE);
	        // A black frame 2 px larger on each side than the 145x90 stadium image sits under it.
	        addRect(new Rect(326, (num -1) * 170 + 150, 475, (num -1) * 170 + 244), Color.BLACK);
	        addStretchedImage(328, (num -1) * 170 + 152, 145, 90, 
	        		"image/stadiums/" + match.getStadiumId() + ".jpg");
	        addTextCenter(400, (num -1) * 170 + 215, game.getStadiums().get(match.getStadiumId()), 21, 2, 
	        		Color.rgb(225,225,225));
			}
		if (showResults) addImageButton(20, 400, "image/buttons/continue.png","image/buttons/continue_over.png", "continue");
		else addImageButton(20, 400, "image/buttons/play.png","image/buttons/play_over.png", "play");
		if (game.isTestRun()) {
			postInvalidate();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					// The button pressed matches the one added above for the same showResults
					// value.
					if (showResults) pressButton("continue");
					else pressButton("play");
				}
			}, Game.TEST_RUN_DELAY);
		}
	}

}
