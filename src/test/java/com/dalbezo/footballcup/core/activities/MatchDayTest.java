/*
 * Checks a match day and a played match under Robolectric, on the shared Game application that
 * newGame resets for each test. One test runs NextRoundActivity on a day without the chosen team.
 * The others drive PlayActivity: answering attacks until a goal, destroying it mid-match, and
 * forfeiting. PlayActivity's private state (goals, minute, attack, side) is read by reflection
 * through field. Its clock runs on real time, so the tests sleep and idle the main looper in loops
 * with time limits.
 */
package com.dalbezo.footballcup.core.activities;

import static com.dalbezo.worldcup2014.Launch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Jobs 7 and 8: a match day and playing a match. */
@RunWith(RobolectricTestRunner.class)
public class MatchDayTest {

	private final Game game = (Game) RuntimeEnvironment.getApplication();

	/**
	 * Starts a new game with the given team chosen and returns the game's own match list, so later
	 * played flags and goals show up in it.
	 */
	private List<Match> newGame(String team) {
		game.newGame();
		game.setMyTeam(game.getTeam(team));
		return game.getMatches();
	}

	@Test
	public void dayWithoutMyTeamIsSimulatedThenEnds() {
		List<Match> matches = newGame("bra");
		// Match 0 is played and scored by hand so that nextRound can move the date on to 13 June.
		game.playMatch(matches.get(0), false);
		game.groupPoints(matches.get(0));
		game.nextRound(); // 13 June: Mexico - Cameroon, then two group B matches
		assertEquals("13. Jun 2014", game.getDateFormat().format(game.getDate()));

		// Setting up the day plays its first match at once, as the next assertion checks.
		ActivityController<NextRoundActivity> controller = Robolectric.buildActivity(NextRoundActivity.class).setup();
		NextRoundActivity day = controller.get();
		assertTrue(matches.get(1).isPlayed());
		controller.pause().resume(); // back from the background: nothing more is played
		assertFalse(matches.get(2).isPlayed());
		// Both teams have played only this match, so the sum is 2 for a draw (1 + 1) and 3 for a
		// win (3 + 0).
		int points = game.getTeam("mex").getPoints() + game.getTeam("cam").getPoints();
		assertTrue(points == 2 || points == 3);

		tap(day, 140, 435); // continue: the group B pair
		assertTrue(matches.get(2).isPlayed() && matches.get(3).isPlayed());
		assertFalse(day.isFinishing());
		tap(day, 140, 435); // continue: the day is over
		assertTrue(day.isFinishing());
		assertEquals("14. Jun 2014", game.getDateFormat().format(game.getDate()));
		// The date moves on, but the round stays 1 because group matches go on the next day.
		assertEquals(1, game.getRound());
	}

	/**
	 * Reads a private field by reflection; the caller casts the result.
	 */
	private static Object field(Object object, String name) {
		return org.robolectric.util.ReflectionHelpers.getField(object, name);
	}

	@Test
	public void attackAnsweredRightScoresAndContinueStoresResult() throws Exception {
		Match match = newGame("bra").get(0);
		Team brazil = game.getMyTeam();
		// A fixed seed gives the same sequence of attacks on each run.
		game.getRandom().setSeed(1);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
		tap(play, 400, 442); // play
		// Allows up to 60 s of real time for Brazil's first goal; the loop checks every 20 ms, so
		// it stops right after that goal.
		long end = System.currentTimeMillis() + 60000;
		while ((int) field(play, "homeGoals") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// Skips ticks with no attack going, or with an action or direction already picked, so
			// each attack is answered only once.
			if (field(play, "attackState") == null || field(play, "actionType") != null || field(play, "direction") != null) continue;
			Thread.sleep(50); // the attack's buttons are being enabled
			String side = field(play, "side").toString().toLowerCase();
			String other = side.equals("left") ? "right" : "left";
			// The attack's state picks what the test sends: shoot or keeper when it reads GOAL,
			// dribble or tackle otherwise, each followed by a side or, for dribble, the other
			// side.
			boolean goal = field(play, "attackState").toString().equals("GOAL");
			if (field(play, "attack") == brazil) {
				play.performAction(goal ? "shoot" : "dribble");
				play.performAction(goal ? side : other);
			} else {
				play.performAction(goal ? "keeper" : "tackle");
				play.performAction(side);
			}
		}
		assertEquals(1, (int) field(play, "homeGoals"));
		int conceded = (int) field(play, "awayGoals");

		// Continue writes the screen's score into the match and the points into the team.
		play.performAction("continue");
		assertTrue(match.isPlayed());
		assertEquals(1, match.getHomeGoals());
		assertEquals(conceded, match.getAwayGoals());
		// Gives win, draw or loss from a home score of 1: conceding 0 gives 3 points, conceding 1
		// gives 1, and conceding more gives 0.
		assertEquals(conceded == 0 ? 3 : conceded == 1 ? 1 : 0, brazil.getPoints());
		assertTrue(play.isFinishing());
	}

	@Test
	public void destroyedMidMatchStopsTheClock() throws Exception {
		newGame("bra");
		game.getRandom().setSeed(1); // no attack in the first minutes
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
		PlayActivity play = controller.get();
		tap(play, 400, 442); // play
		while ((int) field(play, "minute") < 3) Thread.sleep(20);
		controller.pause().stop().destroy();
		Thread.sleep(50); // a tick that was running ends
		int minute = (int) field(play, "minute");
		// Five minute lengths of real time pass after destroy with no change in the minute.
		Thread.sleep(5 * PlayActivity.MINUTE_LENGTH);
		assertEquals(minute, (int) field(play, "minute"));
	}

	@Test
	public void forfeitGivesTheOpponent3To0() {
		Match match = newGame("bra").get(0);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
		// Back during a match asks whether to forfeit, and confirming records the match as 0:3.
		play.onBackPressed();
		AlertDialog forfeit = ScreensTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Forfeit match", shadowOf(forfeit).getTitle());
		assertTrue(match.isPlayed());
		assertEquals(0, match.getHomeGoals());
		assertEquals(3, match.getAwayGoals());
		// Croatia, the away side of match 0, gets the 3 points of the win.
		assertEquals(3, game.getTeam("cro").getPoints());
		assertTrue(play.isFinishing());
	}
}
