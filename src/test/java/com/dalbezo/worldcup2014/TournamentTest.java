/*
 * Plays whole or partial tournaments on the shared Game application and checks the rules they rest
 * on. These cover how each knock-out match is filled from tables and winners, the round derived
 * from the date, high scores lowered, no draws in knock-outs, and group points. The activity tests
 * also use playDay and playUntil to bring the game to a given round without any screen.
 */
package com.dalbezo.worldcup2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

/** Job 9, the tournament, and the game rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

	private final Game game = (Game) RuntimeEnvironment.getApplication();

	/** Plays the current day's matches as the match day screens do, then ends the day. */
	public static void playDay(Game game) {
		// Takes the day's unplayed matches two at a time until none are left. Rounds above 3 are
		// knock-outs, played with the knock-out flag and given no group points.
		List<Match> next;
		while (!(next = Match.getFirstTwoUnplayedMatchesByDate(game.getDate(), game.getRound(), game.getMatches())).isEmpty()) {
			for (Match match : next) {
				game.playMatch(match, game.getRound() > 3);
				if (game.getRound() <= 3) game.groupPoints(match);
			}
		}
		// Ending the day moves the date on, and with it the round.
		game.nextRound();
	}

	/** Plays days until the given round; a stuck tournament stops after 40 days. */
	public static void playUntil(Game game, int round) {
		// The 40-day cap ends the loop if the tournament never reaches the round; a full
		// tournament ends at round 9.
		for (int day = 0; day < 40 && game.getRound() < round; day++) playDay(game);
	}

	private String date() {
		return game.getDateFormat().format(game.getDate());
	}

	@Test
	public void wholeTournamentFillsEachRoundFromTheLast() {
		game.newGame();
		List<Match> m = game.getMatches();
		playUntil(game, 4);
		assertEquals("28. Jun 2014", date());
		// Lists the round-of-16 slots in match order, home then away, and slot i goes to match 48
		// + i/2. For example i = 3, D2, is the away side of match 49: the second team of group D's
		// sorted table.
		String[] slots = { "A1", "B2", "C1", "D2", "B1", "A2", "D1", "C2", "E1", "F2", "G1", "H2", "F1", "E2", "H1", "G2" };
		for (int i = 0; i < slots.length; i++) {
			List<Team> table = Team.getTeamsByGroup(slots[i].substring(0, 1), game.getTeams());
			Collections.sort(table);
			Match match = m.get(48 + i / 2);
			assertEquals(table.get(slots[i].charAt(1) - '1').getId(), i % 2 == 0 ? match.getHomeId() : match.getAwayId());
		}

		playUntil(game, 9);
		assertEquals("14. Jul 2014", date());
		assertEquals(9, game.getRound());
		for (Match match : m) assertTrue(match.isPlayed());
		// Matches 56 to 61 each take the winners of two earlier matches: 56 gets 48 and 49, and 60
		// gets 56 and 57.
		for (int i = 56; i < 62; i++) {
			int first = 48 + (i - 56) * 2;
			assertEquals(m.get(first).getWinner(), m.get(i).getHomeId());
			assertEquals(m.get(first + 1).getWinner(), m.get(i).getAwayId());
		}
		// Match 62 takes the runners-up of matches 60 and 61, and match 63 takes their winners.
		assertEquals(m.get(60).getRunnerup(), m.get(62).getHomeId());
		assertEquals(m.get(61).getRunnerup(), m.get(62).getAwayId());
		assertEquals(m.get(60).getWinner(), m.get(63).getHomeId());
		assertEquals(m.get(61).getWinner(), m.get(63).getAwayId());
	}

	private void setDate(int day, int month) {
		// Changes the game's own Date in place; GregorianCalendar counts months from 0, hence
		// month - 1.
		game.getDate().setTime(new GregorianCalendar(2014, month - 1, day).getTimeInMillis());
	}

	@Test
	public void roundByDateAndBy17JuneGroup() {
		game.newGame();
		assertEquals(1, game.getRound());
		setDate(17, 6);
		assertEquals(1, game.getRound());
		// On 17 June group H is still in round 1 while group A is in round 2; the overall round
		// stays 1 until matches 14 and 15 are played.
		assertEquals(1, game.getRound("H"));
		assertEquals(2, game.getRound("A"));
		game.getMatches().get(14).setPlayed(true);
		game.getMatches().get(15).setPlayed(true);
		assertEquals(2, game.getRound());
		// Each entry is a day, a month and the round expected, so 27 June and 1 July both give
		// round 4 and 14 July gives 9.
		int[][] expected = { { 22, 6, 2 }, { 23, 6, 3 }, { 27, 6, 4 }, { 1, 7, 4 }, { 2, 7, 5 }, { 6, 7, 6 }, { 10, 7, 7 }, { 13, 7, 8 }, { 14, 7, 9 } };
		for (int[] e : expected) {
			setDate(e[0], e[1]);
			assertEquals(e[0] + "/" + e[1], e[2], game.getRound());
		}
	}

	@Test
	public void highScoresAreLoweredKeepingTheMargin() {
		game.newGame();
		// Swaps in a Random that hands out 0, 1 and 4 in turn, giving the draw described in the
		// comment below; a fourth call would fail.
		ReflectionHelpers.setField(game, "random", new Random() {
			private final int[] draws = { 0, 1, 4 }; // margin -1, home 4, so 4 : 5
			private int next;

			@Override
			public int nextInt(int bound) {
				return draws[next++];
			}
		});
		Match match = new Match(1, "A", "bra", "cro", "sao", 12, 6, 2014);
		game.playMatch(match, false);
		// The drawn 4:5 comes out as 3:4: both scores are lowered by one and the margin of one
		// goal is kept.
		assertEquals(3, match.getHomeGoals());
		assertEquals(4, match.getAwayGoals());
	}

	@Test
	public void knockOutMatchesNeverDrawAndGroupPointsCount() {
		game.newGame();
		// Plays 200 knock-out matches of a weak pair and 200 of a strong pair, and none may end
		// level.
		for (int i = 0; i < 200; i++) {
			Match weak = new Match(4, null, "cos", "irn", "rio", 28, 6, 2014);
			game.playMatch(weak, true);
			assertNotEquals(weak.getHomeGoals(), weak.getAwayGoals());
			Match strong = new Match(4, null, "bra", "esp", "rio", 28, 6, 2014);
			game.playMatch(strong, true);
			assertNotEquals(strong.getHomeGoals(), strong.getAwayGoals());
		}

		Match win = new Match(1, "A", "mex", "cam", "nat", 13, 6, 2014);
		win.setHomeGoals(1);
		win.setAwayGoals(2);
		// Cameroon gets 3 points for the 2:1 away win, then 1 for the 1:1 draw, for 4 points with
		// 3 scored and 2 conceded.
		game.groupPoints(win);
		Match draw = new Match(2, "A", "cam", "cro", "man", 18, 6, 2014);
		draw.setHomeGoals(1);
		draw.setAwayGoals(1);
		game.groupPoints(draw);
		Team cam = game.getTeam("cam");
		assertEquals(4, cam.getPoints());
		assertEquals(3, cam.getGoalsScored());
		assertEquals(2, cam.getGoalsConceded());
		assertEquals(0, game.getTeam("mex").getPoints());
		assertEquals(1, game.getTeam("cro").getPoints());
	}
}
