/*
 * Builds the hub screen for the player's team: flag, difficulty, the current game date, the sorted
 * group table, the next fixture with its stadium, and "continue", "matches" and "help" buttons.
 * All content is added in the constructor from the game's state. During a test run the screen
 * presses "continue" by itself until round 4 is reached, which ends test mode.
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
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuView extends GameView {

	public MainMenuView(Context context) throws IOException {
		super(context);
		setBackground("image/background.jpg");
		addText(25,5,"Main menu",50,5);
        final Team myTeam = getGame().getMyTeam();
		addText(170, 75, myTeam.getName(), 50, 4);
		addText(170, 135, "Difficulty: " + (11 - myTeam.getLevel()) + "/10", 30, 3, Color.rgb(225,225,225));
		final Bitmap flag = decodeAsset("image/flags/" + 
				myTeam.getId() + ".gif");
		// The flag is a button with id "playerFlag" and is centred in a 94 px band starting at y
		// 80.
		addImageButton(25, (94 - flag.getHeight()) / 2 + 80, flag,"playerFlag");
		addText(25, 175, "Group " + myTeam.getGroupId() + ":", 40, 3, Color.rgb(225,225,225));
	    addTextRightFlash(785,5, game.getDateFormat().format(getGame().getDate()),40,5);
		final List<Team> teams = Team.getTeamsByGroup(myTeam.getGroupId(), getGame().getTeams());
		// Sorting uses Team.compareTo, so rows run from best to worst; rows are 40 px apart
		// starting at y 230.
		Collections.sort(teams);
		int num = 0;
		for (Team team: teams) {
			num ++;
			addText(25, (num -1) * 40 + 230,  num + ".", 25, 3);
			addText(60, (num -1) * 40 + 230, team.getName(),  25, 3);
			addText(230, (num -1) * 40 + 230,  String.valueOf(team.getPoints()),  25, 3);
			addText(300, (num -1) * 40 + 230,  team.getGoalsScored() + ":" +team.getGoalsConceded(), 25, 3);
			}
		addImageButton(20,400,"image/buttons/continue.png","image/buttons/continue_over.png","continue");
		addImageButton(280,400,"image/buttons/matches.png","image/buttons/matches_over.png","matches");
		addImageButton(540,400,"image/buttons/help.png","image/buttons/help_over.png","help");
		// Only matches on or after the current game date are kept, and the first of them is taken
		// as the next match, so this relies on the list being stored in date order.
		final List<Match> matches = Match.getFutureMatchesByTeam(myTeam.getId(), getGame().getDate(),
				getGame().getMatches());
		if (matches.size() > 0) {
			addText(400, 175, "Next match:", 40, 3, Color.rgb(225,225,225));
			final Match nextMatch = matches.get(0);
			addText(400, 230, game.getDateFormat().format(nextMatch.getDate()) + " in " +
					game.getStadiums().get(nextMatch.getStadiumId()), 25, 3);
			// The opponent is whichever side is not the player's team.
			final String opponent = (!nextMatch.getHomeId().equals(myTeam.getId())) ? 
					nextMatch.getHomeId() : nextMatch.getAwayId();
			final Team homeTeam = game.getTeam(nextMatch.getHomeId());
			final Team awayTeam = game.getTeam(nextMatch.getAwayId());
			// Ids that do not resolve to a team, such as codes not yet replaced through
			// injectTeam, are printed as they are.
			addText(400, 260, ((homeTeam != null) ? homeTeam.getName() : nextMatch.getHomeId()) + 
					" vs. " + ((awayTeam != null) ? awayTeam.getName() : nextMatch.getAwayId()), 25, 3);
			if (game.getTeam(opponent) != null) {
				final Bitmap flagOpponent = decodeAsset("image/flags/" + 
					opponent + ".gif");
				addImageButton(400, (94 - flagOpponent.getHeight()) / 2 + 295, flagOpponent, "opponentFlag");
			}
		    // A 149x94 black rectangle frames the 145x90 stadium image offset by 2 px, giving a 2
		    // px border.
		    addRect(new Rect(550, 295, 699, 389),Color.BLACK);
			addStretchedImageButton(552, 297, 145, 90, "image/stadiums/" + nextMatch.getStadiumId() + 
					".jpg", "stadium");
		}
		updatePremium();
		if (game.isTestRun()) {
			// Reaching round 4 switches test mode off instead of pressing "continue" again.
			if (game.getRound() == 4) game.setTestRun(false);
			else {
				postInvalidate();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
					timer.cancel();
					pressButton("continue");
				}}, Game.TEST_RUN_DELAY);
			}
		}
	}

}
