package com.dalbezo.footballcup.core.framework;

import android.app.Application;
import android.graphics.Color;

import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Generic game implementation. Contains common business logic. */
public abstract class Game extends Application {
	// time to delay between test runs 
	public static final int TEST_RUN_DELAY = 400;

	// color for paint brushes
	protected static final int BLACK = Color.BLACK;
	protected static final int WHITE = Color.WHITE;
	protected static final int YELLOW = Color.rgb(255, 222, 0);
	protected static final int GREEN = Color.rgb(49, 148, 0);
	protected static final int BLUE = Color.rgb(8, 156, 222);
	protected static final int LIGHT_BLUE = Color.rgb(117, 177, 229);
	protected static final int DARK_BLUE = Color.rgb(0, 62, 159);
	protected static final int RED = Color.rgb(214, 21, 23);
	protected static final int LIGHT_RED = Color.rgb(255, 51, 51);
	protected static final int ORANGE = Color.rgb(255, 140, 0);

	// random number generator
	protected Random random = new Random(); 

	// my team and current date
	protected Team myTeam;
	protected Date date;

	// teams and matches
	protected Map<String, Team> teams;
	protected List<Match> matches;

	// available stadiums for games
	protected Map<String, String> stadiums;

	// rounds, date formatter
	protected String[] roundNames;
	/**
	 * SimpleDateFormat keeps state while formatting; share this one instance on one thread only.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMM yyyy");

	// if upgrade available and has been purchased
	private boolean purchased;
	// if help has been used
	private boolean helpUsed;
	// if tutorial has been run
	private boolean tutorialDribbleUsed;
	private boolean tutorialTackleUsed;
	private boolean tutorialShootUsed;
	private boolean tutorialKeeperUsed;

	// if results are to be shown immediately
	public abstract boolean quickResults();
	// if app is in full mode
	public abstract boolean isFull();
	// total group count to select
	public abstract int getGroupCount();
	// which round currently in
	public abstract int getRound();
	public abstract int getRound(String roundName);
	
	// if app wants to display EULA dialog
	public abstract boolean showEula();
	// what is splash screen resource
	public abstract int getSplashScreenResource();
	// app name and main package to place preferences
	public abstract String getAppName();
	public abstract String getPackage();
	
	// public key for application if used
	public String getPublicKey() { return null; };

	// game implementation for specific game
	public abstract void newGame();
	public abstract void nextRound();


	/** Random instance. */
	public final Random getRandom() {
		return random;
	}

	/** My Team instance. */
	public final Team getMyTeam() {
		return myTeam;
	}

	/** Set my team instance. */
	public final void setMyTeam(Team team) {
		this.myTeam = team;
	}

	/** Current date. */
	public final Date getDate() {
		return date;
	}

	/** Get team by id. */
	public final Team getTeam(String id) {
		return teams.get(id);
	}

	/** All teams. */
	public final Collection<Team> getTeams() {
		return teams.values();
	}

	/** All matches. */
	public final List<Match> getMatches() {
		return matches;
	}

	/** Play single match and get result.
	 * @param checkDraw if true, a draw is not allowed */
	public final void playMatch(Match match, boolean checkDraw) {
		// The match is marked played before the teams are looked up or the score is set.
		match.setPlayed(true);
		Team home = getTeam(match.getHomeId());
		Team away = getTeam(match.getAwayId());
		// With checkDraw the score is redrawn until it is not level. With both teams at level 2
		// or less every bound is 1 and every score is 0:0, so the redraw stops and the shoot-out's
		// extra goal below decides the match.
		do {
			// nextInt throws unless each bound is at least 1, so team levels must be positive.
			// Level 5 gives ceil(2.5) = 3, so each draw is 0 to 2.
			int teamDiff = random.nextInt((int)Math.ceil(home.getLevel() / 2.0)) - random.nextInt((int)Math.ceil(away.getLevel() / 2.0));
			int homeGoals = random.nextInt((int)Math.ceil(home.getLevel() / 2.0));
			// Away goals follow from home goals and the level-based difference, so stronger away
			// teams tend to score more.
			int awayGoals = homeGoals - teamDiff;
			if (homeGoals + awayGoals > 7) {
				int diff = ((homeGoals + awayGoals) - 7) / 2;
				homeGoals = homeGoals - diff;
				awayGoals = awayGoals - diff;
			}
			// A negative side is raised to 0 and the same amount is added to the other, keeping
			// the margin. Home -1, away 2 becomes 0:3.
			if (homeGoals < 0) {
				awayGoals -= homeGoals;
				homeGoals = 0;
			} else if (awayGoals < 0) {
				homeGoals -= awayGoals;
				awayGoals = 0;
			}
			match.setHomeGoals(homeGoals);
			match.setAwayGoals(awayGoals);
		} while (checkDraw && match.getHomeGoals() == match.getAwayGoals() && (home.getLevel() > 2 || away.getLevel() > 2));
		if (checkDraw && match.getHomeGoals() == match.getAwayGoals()) {
			if (random.nextBoolean()) match.setHomeGoals(1);
			else match.setAwayGoals(1);
		}
	}

	/** Calculate points and goals on group. */
	public final void groupPoints(Match groupMatch) {
		Team home = getTeam(groupMatch.getHomeId());
		Team away = getTeam(groupMatch.getAwayId());
		home.setGoalsScored(home.getGoalsScored() + groupMatch.getHomeGoals());
		home.setGoalsConceded(home.getGoalsConceded() + groupMatch.getAwayGoals());
		away.setGoalsScored(away.getGoalsScored() + groupMatch.getAwayGoals());
		away.setGoalsConceded(away.getGoalsConceded() + groupMatch.getHomeGoals());
		if (groupMatch.getHomeGoals() > groupMatch.getAwayGoals()) {
			home.setPoints(home.getPoints() + 3);
		} else if (groupMatch.getHomeGoals() < groupMatch.getAwayGoals()) {
			away.setPoints(away.getPoints() + 3);
		} else {
			home.setPoints(home.getPoints() + 1);
			away.setPoints(away.getPoints() + 1);
		}
	}
	
	/** Set game date to next date. */
	public final void nextDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, 1);
		// The shared Date is changed in place, so callers holding getDate() see the new day.
		date.setTime(cal.getTimeInMillis());
	}

	/** Set game date to next date that includes game. */
	public final void nextPlayDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// This starts from the following day, never the current one. At least one later match must
		// exist, or the loop never ends.
		do {
			cal.add(Calendar.DATE, 1);
			date.setTime(cal.getTimeInMillis());
		} while (Match.getMatchesByDate(date, matches).isEmpty());
	}

	/** If app has been purchased. */
	public final boolean isPurchased() {
		return purchased;
	}

	/** Update if app has been purchased. */
	public final void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	/** Whether help has been used. */
	public final boolean isHelpUsed() {
		return helpUsed;
	}

	/** Update if help has been used. */
	public final void setHelpUsed(boolean helpUsed) {
		this.helpUsed = helpUsed;
	}

	/** Whether tutorial dribble window has been used */
	public final boolean isTutorialDribbleUsed() {
		return tutorialDribbleUsed;
	}

	/** Update tutorial dribble window use */
	public final void setTutorialDribbleUsed(boolean tutorialDribbleUsed) {
		this.tutorialDribbleUsed = tutorialDribbleUsed;
	}

	/** Whether tutorial tackle window has been used */
	public final boolean isTutorialTackleUsed() {
		return tutorialTackleUsed;
	}

	/** Update tutorial tackle window use */
	public final void setTutorialTackleUsed(boolean tutorialTackleUsed) {
		this.tutorialTackleUsed = tutorialTackleUsed;
	}

	/** Whether tutorial shoot window has been used */
	public final boolean isTutorialShootUsed() {
		return tutorialShootUsed;
	}

	/** Update tutorial shoot window use */
	public final void setTutorialShootUsed(boolean tutorialShootUsed) {
		this.tutorialShootUsed = tutorialShootUsed;
	}

	/** Whether tutorial keeper window has been used */
	public final boolean isTutorialKeeperUsed() {
		return tutorialKeeperUsed;
	}

	/** Update tutorial keeper window use */
	public final void setTutorialKeeperUsed(boolean tutorialKeeperUsed) {
		this.tutorialKeeperUsed = tutorialKeeperUsed;
	}

	/** Round names. */
	public final String[] getRoundNames() {
		return roundNames;
	}

	/** Date formatter. */
	public final SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	/** Stadiums. */
	public final Map<String, String> getStadiums() {
		return stadiums;
	}

	private boolean testRun;

	/** Only for tests. */
	public boolean isTestRun() {
		return testRun;
	}

	/** Only for tests. */
	public void setTestRun(boolean testRun) {
		this.testRun = testRun;
	}

	protected boolean test;

	/** Only for tests. */
	public void setTest(boolean test) {
		this.test = test;
	}

	/** Only for tests. */
	public boolean isTest() {
		return test;
	}
	
}
