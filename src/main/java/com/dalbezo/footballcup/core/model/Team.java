/*
 * Holds a team's fixed data (id, name, level, group, default place, colours) and its running
 * standings (points and goals). Its natural ordering ranks the best team first, so
 * Collections.sort yields a league table. getTeamsByGroup filters any collection by group id and
 * keeps iteration order.
 */
package com.dalbezo.footballcup.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Team implements Comparable<Team> {
	private int colorBack;
	private int colorFore;
	/**
	 * Final tie-breaker in compareTo: the lower value ranks higher.
	 */
	private int defaultPlace;
	private String id;
	private String name;
	private int level;
	private String groupId;
	private int goalsConceded;
	private int goalsScored;
	private int points;
	
	public Team(String id, String name, int level, String groupId, 
			int defaultPlace, int colorFore, int colorBack) {
		this.id =  id;
		this.name = name;
		this.level = level;
		this.groupId = groupId;
		this.defaultPlace = defaultPlace;
		this.colorFore = colorFore;
		this.colorBack = colorBack;
		}
// Getters & setters
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public int getGoalsConceded() {
		return goalsConceded;
	}
	public void setGoalsConceded(int goalsConceded) {
		this.goalsConceded = goalsConceded;
	}
	public int getGoalsScored() {
		return goalsScored;
	}
	public void setGoalsScored(int goalsScored) {
		this.goalsScored = goalsScored;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	/**
	 * Goal difference, e.g. 5 scored and 2 conceded gives +3.
	 */
	public int getScoreDifference() {
		return goalsScored - goalsConceded;
	}
	
	public int getDefaultPlace() {
		return defaultPlace;
	}
	public void setDefaultPlace(int defaultPlace) {
		this.defaultPlace = defaultPlace;
	}
	
	public int getColorBack() {
		return colorBack;
	}

	public void setColorBack(int colorBack) {
		this.colorBack = colorBack;
	}
	public int getColorFore() {
		return colorFore;
	}
	public void setColorFore(int colorFore) {
		this.colorFore = colorFore;
	}
	
	// Put best team at the top of an ordered list
	public int compareTo (Team otherTeam) {
		// Ranks by points, then goal difference, then goals scored, then lower defaultPlace.
		// Example: two teams on 4 points with differences +2 and +1 give -1 for the +2 team, which
		// puts it first.
		int result = -1;
		if (points > otherTeam.points) result = -1;
		else if (points < otherTeam.points) result = 1;
		else if (getScoreDifference() > otherTeam.getScoreDifference()) result = -1;
		else if (getScoreDifference() < otherTeam.getScoreDifference()) result = 1;
		else if (goalsScored > otherTeam.goalsScored) result = -1;
		else if (goalsScored < otherTeam.goalsScored) result = 1;
		else if (defaultPlace < otherTeam.defaultPlace) result = -1;
		else result = 1;
		return result;
		}

	public static List<Team> getTeamsByGroup(String groupId, Collection<Team> teams) {
		List<Team> groupTeams = new ArrayList<Team>();
		for (Team team : teams)
			if (team.getGroupId().equals(groupId)) groupTeams.add(team);
		return groupTeams;
		}

}
