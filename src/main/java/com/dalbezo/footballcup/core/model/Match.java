/*
 * Represents one fixture: two team ids, a group, a round, a stadium, a calendar date, a score and
 * a played flag. The static helpers scan a shared match list in its stored order and return new
 * lists without changing the input. The exception is injectTeam, which rewrites team ids in place.
 * The two per-date selectors depend on that list order: they read forward to find unplayed matches
 * and backward to find played ones.
 */
package com.dalbezo.footballcup.core.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;

public class Match {
	int awayGoals;
	String awayId;
	Date date;
	String groupId;
	int homeGoals;
	String homeId;
	boolean played;
	int round;
	String stadiumId;
	
	public Match(int round, String groupId, String homeId, String awayId, String stadiumId, 
			int day, int month, int year) {
		this.round = round;
		this.groupId = groupId;
		this.homeId = homeId;
		this.awayId = awayId;
		this.stadiumId = stadiumId;
		// GregorianCalendar months are zero-based, so month 6 becomes index 5 (June); the time is
		// midnight in the default zone, which matters because getMatchesByDate matches dates with
		// equals.
		this.date = new GregorianCalendar(year, month - 1, day).getTime();
		}
//	Getters & setters
	public int getAwayGoals() {
		return awayGoals;
	}
	public void setAwayGoals(int awayGoals) {
		this.awayGoals = awayGoals;
	}
	public String getAwayId() {
		return awayId;
	}
	public void setAwayId(String awayId) {
		this.awayId = awayId;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public int getHomeGoals() {
		return homeGoals;
	}
	public void setHomeGoals(int homeGoals) {
		this.homeGoals = homeGoals;
	}
	public String getHomeId() {
		return homeId;
	}
	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}
	public boolean isPlayed() {
		return played;
	}
	public void setPlayed(boolean played) {
		this.played = played;
	}
	public int getRound() {
		return round;
	}
	public void setRound(int round) {
		this.round = round;
	}
	public String getStadiumId() {
		return stadiumId;
	}
	public void setStadiumId(String stadiumId) {
		this.stadiumId = stadiumId;
	}
	/**
	 * Returns the id of the side with more goals, or null on a draw; the played flag is not
	 * checked, so an unplayed 0:0 also yields null.
	 */
	public String getWinner() {
		return (homeGoals > awayGoals) ? homeId : ((homeGoals < awayGoals) ? awayId : null);
		}

	public static List<Match> getMatchesByTeam(String teamId, List<Match> matches) {
		List<Match> teamMatches = new ArrayList<Match>();
		for (Match match : matches)
			if ((match.getHomeId().equals(teamId)) || (match.getAwayId().equals(teamId)))
				teamMatches.add(match);
		return teamMatches;
		}

	/**
	 * Matches of other groups are skipped, so a group with no matches at all reports true.
	 */
	public static boolean allGroupMatchesPlayed( String groupId, List<Match> matches) { 
		boolean allPlayed = true;
		for(Match match: matches) 
			if (groupId.equals(match.getGroupId())) 
				if (!match.isPlayed()) {
					allPlayed = false;
					break;
				}   
		return allPlayed;
	}
	
	/**
	 * Compares millisecond timestamps, so a match on exactly the given instant still counts as
	 * future; results keep input order.
	 */
	public static List<Match> getFutureMatchesByTeam(String teamId, Date date, List<Match> matches) {
		List<Match> teamMatches = new ArrayList<Match>();
		for (Match match : matches)
			if ((match.getDate().getTime() >= date.getTime()) && ((match.getHomeId().equals(teamId)) ||
					(match.getAwayId().equals(teamId)))) 
				teamMatches.add(match);
		return teamMatches;
		}
	
	public static List<Match> getMatchesByRound(int round, List<Match> matches) {
		List<Match> roundMatches = new ArrayList<Match>();
		for (Match match : matches)
			if (match.getRound() == round) roundMatches.add(match);
		return roundMatches;
		}
	
	public static List<Match> getMatchesByDate(Date date, List<Match> matches) {
		List<Match> roundMatches = new ArrayList<Match>();
		for (Match match : matches)
			if (match.getDate().equals(date)) roundMatches.add(match);
		return roundMatches;
		}
	
	/**
	 * Scans forward over unplayed matches on the date and takes at most two of the given round. In
	 * rounds 1 to 3 the second must share the first's group. The first unplayed match that fails
	 * these checks ends the scan rather than being skipped.
	 */
	public static List<Match> getFirstTwoUnplayedMatchesByDate(Date date, Integer round, List<Match> matches) { 
		List<Match> roundMatches = new ArrayList<Match>();
		for (Match match : matches)
			if (match.getDate().equals(date)) {
				if (match.isPlayed()) continue;
				if (round.equals(match.getRound()) && ((match.getRound() > 3) || (roundMatches.isEmpty()) ||
						(roundMatches.get(0).getGroupId().equals(match.getGroupId())))) {
					roundMatches.add(match);
					if (roundMatches.size() >= 2) break;
				} else break;
			}
		return roundMatches;
		}
	
	/**
	 * Scans backward, skipping unplayed matches, and collects played ones until a group-round
	 * match from a different group appears. The collected list is newest-first, and the tail kept
	 * is two entries for an even count or one for an odd count. For example, 4 collected gives
	 * subList(2,4), and 3 gives subList(2,3). The result is a view over the internal list.
	 */
	public static List<Match> getLastTwoPlayedMatchesByDate(Date date, List<Match> matches) {
		List<Match> roundMatches = new ArrayList<Match>();
		ListIterator<Match> reverseIterator = matches.listIterator(matches.size()); 
		while (reverseIterator.hasPrevious())  {
			final Match match = reverseIterator.previous();
			if (match.getDate().equals(date)) {
				if (!match.isPlayed()) continue;
				if ((match.getRound() > 3) || (roundMatches.isEmpty()) ||
						(roundMatches.get(0).getGroupId().equals(match.getGroupId()))) {
					roundMatches.add(match);
				} else break;
			}
		}
		return roundMatches.subList(Math.max(0, roundMatches.size() - 
				((roundMatches.size() % 2 == 0) ? 2 : 1)), roundMatches.size());
	}

	/**
	 * Once the home id matches, the away id of that match is not examined.
	 */
	public static void injectTeam(String code, Team team, List<Match> matches) {
		for (Match match : matches) {
			if (match.getHomeId().equals(code))  match.setHomeId(team.getId());
			else if (match.getAwayId().equals(code)) match.setAwayId(team.getId());
		}
	}
	
	/**
	 * Mirror of getWinner: the id of the side with fewer goals, or null on a draw.
	 */
	public String getRunnerup() {
		return (homeGoals < awayGoals) ? homeId : ((homeGoals > awayGoals) ? awayId : null);
	}
}
