/*
 * Unit tests, without Android, of the order Collections.sort gives a table of Team objects, of
 * Match's look-ups by date and round, and of its injection of a team into a knock-out slot.
 */
package com.dalbezo.footballcup.core.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The table order and the fixture look-ups the match days rest on. */
public class ModelTest {

	/**
	 * Builds a team whose id also fills the second constructor argument, with the given place,
	 * points and goals.
	 */
	private static Team team(String id, int place, int points, int scored, int conceded) {
		Team team = new Team(id, id, 5, "A", place, 0, 0);
		team.setPoints(points);
		team.setGoalsScored(scored);
		team.setGoalsConceded(conceded);
		return team;
	}

	/**
	 * Joins team ids, or match home ids, with spaces; an empty list gives an empty string.
	 */
	private static String ids(List<?> list) {
		StringBuilder ids = new StringBuilder();
		for (Object item : list) {
			ids.append(item instanceof Team ? ((Team) item).getId() : ((Match) item).getHomeId()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void tableByPointsThenDifferenceThenGoalsThenPlace() {
		List<Team> table = new ArrayList<Team>(Arrays.asList(
				team("place2", 2, 4, 3, 3), team("place1", 1, 4, 3, 3), team("goals", 4, 4, 4, 4),
				team("diff", 3, 4, 2, 1), team("points", 4, 6, 0, 5)));
		Collections.sort(table);
		// Six points put "points" first. Among the 4-point teams "diff" has +1 against 0, "goals"
		// scored 4 against 3, and place 1 comes before place 2.
		assertEquals("points diff goals place1 place2", ids(table));
	}

	@Test
	public void matchDayLookUpsAndInjection() {
		List<Match> matches = new ArrayList<Match>(Arrays.asList(
				new Match(1, "A", "a1", "a2", "s", 13, 6, 2014),
				new Match(1, "B", "b1", "b2", "s", 13, 6, 2014),
				new Match(1, new String("B"), "b3", "b4", "s", 13, 6, 2014), // a group id read at run time
				new Match(2, "A", "a3", "a4", "s", 14, 6, 2014),
				new Match(4, null, "A1", "B2", "s", 28, 6, 2014),
				new Match(4, null, "B1", "A1", "s", 28, 6, 2014)));
		java.util.Date day = matches.get(0).getDate();
		// With a1 unplayed, the look-up for round 1 gives a1 alone, and round 2 has nothing on
		// this day.
		assertEquals("a1", ids(Match.getFirstTwoUnplayedMatchesByDate(day, 1, matches)));
		assertEquals("", ids(Match.getFirstTwoUnplayedMatchesByDate(day, 2, matches)));
		matches.get(0).setPlayed(true);
		assertEquals("a1", ids(Match.getLastTwoPlayedMatchesByDate(day, matches)));
		// With a1 played, the two group B matches come back together, although b3's group is a
		// separate String object.
		assertEquals("b1 b3", ids(Match.getFirstTwoUnplayedMatchesByDate(day, 1, matches)));
		matches.get(1).setPlayed(true);
		matches.get(2).setPlayed(true);
		assertEquals("", ids(Match.getFirstTwoUnplayedMatchesByDate(day, 1, matches)));
		// Played matches come back latest first: b3, then b1.
		assertEquals("b3 b1", ids(Match.getLastTwoPlayedMatchesByDate(day, matches)));

		java.util.Date knockOut = matches.get(4).getDate();
		// Knock-out matches have no group and still come back as a pair.
		assertEquals("A1 B1", ids(Match.getFirstTwoUnplayedMatchesByDate(knockOut, 4, matches)));
		// Every match that names slot A1, as home or away, gets the team's id; other slots are
		// left alone.
		Match.injectTeam("A1", team("winner", 1, 0, 0, 0), matches);
		assertEquals("winner", matches.get(4).getHomeId());
		assertEquals("winner", matches.get(5).getAwayId());
		assertEquals("B2", matches.get(4).getAwayId());
	}
}
