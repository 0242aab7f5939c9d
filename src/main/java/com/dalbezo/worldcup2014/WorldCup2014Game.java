/*
 * Sets up and advances one fixed tournament of 32 teams in eight groups. newGame fills the game's
 * shared state: the date, the random seed, round names, stadiums, teams and a 64-match list in a
 * fixed order. getRound maps the current date to a round number. nextRound writes qualified teams
 * into later matches and then moves the date on. Knock-out matches start with placeholder home and
 * away ids and are found by list position, so the order in which newGame adds matches must stay as
 * it is. Round numbers 1 to 8 index the round names, and 9 means play is over.
 */
package com.dalbezo.worldcup2014;

import android.graphics.Color;

import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Declared abstract, so only subclasses are instantiated.
 */
public abstract class WorldCup2014Game extends Game 
{
    @Override
    public int getGroupCount()
    {
        // Eight groups, matching the letters A to H given to teams and walked by the group loop in
        // nextRound.
        return 8;
    }

    @Override
    public final int getSplashScreenResource()
    {
        return R.layout.splashscreen;
    }

    @Override
    public boolean quickResults()
    {
        return true;
    }

    @Override
    public boolean showEula()
    {
        return false;
    }
    
    /**
     * Rebuilds all tournament state by creating new maps and a new list instead of clearing the
     * old ones, and leaves the player's team null.
     */
    @Override
    public final void newGame()
    {
        // no team yet
        myTeam = null;

        // today is game start day
        date = new GregorianCalendar(2014, 5, 12).getTime();

        // init number generator
        random.setSeed(new Date().getTime());

        // add round names
        roundNames = new String[] { "Round 1", "Round 2", "Round 3", "Round of 16", 
                                    "Quarter-finals", "Semi-finals", "Third place match", "Final"};
        
        // add stadiums
        stadiums = new HashMap<String, String>();
        // Keys are the stadium ids that matches refer to; PlayView loads a picture named after the
        // key and shows the value as the stadium's name.
        stadiums.put("bel", "Belo Horizonte");
        stadiums.put("bra", "Brasillia");
        stadiums.put("cui", "Cuiab\u00e1");
        stadiums.put("cur", "Curitiba");
        stadiums.put("for", "Fortaleza");
        stadiums.put("man", "Manaus");
        stadiums.put("nat", "Natal");
        stadiums.put("por", "Porto Alegre");
        stadiums.put("rec", "Recife");
        stadiums.put("rio", "Rio de Janeiro");
        stadiums.put("sal", "Salvador");
        stadiums.put("sao", "Sao Paolo");

        // add teams
        teams = new LinkedHashMap<String, Team>();
        // LinkedHashMap keeps insertion order, so teams come back grouped A to H and in listed
        // order within each group. Each key equals the team's id, which also names its flag image;
        // the fourth argument is the group letter, followed by 1 to 4 within that group.
        teams.put("bra", new Team("bra", "Brazil", 10, "A", 1, GREEN, YELLOW));
        teams.put("cro", new Team("cro", "Croatia", 4, "A", 2, RED, Color.WHITE));
        teams.put("mex", new Team("mex", "Mexico", 5, "A", 3, Color.WHITE, GREEN));
        teams.put("cam", new Team("cam", "Cameroon", 2, "A", 4, RED, GREEN));
        teams.put("esp", new Team("esp", "Spain", 9, "B", 1, YELLOW, RED));
        teams.put("hol", new Team("hol", "Netherlands", 8, "B", 2, Color.BLACK, ORANGE));
        teams.put("chl", new Team("chl", "Chile", 6, "B", 3, BLUE, RED));
        teams.put("aus", new Team("aus", "Australia", 2, "B", 4, GREEN, YELLOW));
        teams.put("col", new Team("col", "Colombia", 8, "C", 1, BLUE, YELLOW));
        teams.put("gre", new Team("gre", "Greece", 2, "C", 2, DARK_BLUE, Color.WHITE));
        teams.put("civ", new Team("civ", "Ivory Coast", 3, "C", 3, GREEN, ORANGE));
        teams.put("jap", new Team("jap", "Japan", 3, "C", 4, Color.WHITE, DARK_BLUE));
        teams.put("urg", new Team("urg", "Uruguay", 7, "D", 1, Color.BLACK, LIGHT_BLUE));
        teams.put("cos", new Team("cos", "Costa Rica", 1, "D", 2, BLUE, RED));
        teams.put("eng", new Team("eng", "England", 7, "D", 3, LIGHT_RED, Color.WHITE));
        teams.put("ita", new Team("ita", "Italy", 7, "D", 4, Color.WHITE, DARK_BLUE));
        teams.put("sui", new Team("sui", "Switzerland", 5, "E", 1, Color.WHITE, RED));
        teams.put("ecu", new Team("ecu", "Ecuador", 4, "E", 2, BLUE, YELLOW));
        teams.put("fra", new Team("fra", "France", 8, "E", 3, Color.WHITE, DARK_BLUE));
        teams.put("hon", new Team("hon", "Honduras", 1, "E", 4, Color.WHITE, BLUE));
        teams.put("arg", new Team("arg", "Argentina", 9, "F", 1, Color.WHITE, LIGHT_BLUE));
        teams.put("bih", new Team("bih", "Bosnia ", 4, "F", 2, Color.WHITE, DARK_BLUE));
        teams.put("irn", new Team("irn", "Iran", 1, "F", 3, LIGHT_RED, Color.WHITE));
        teams.put("nig", new Team("nig", "Nigeria", 3, "F", 4, Color.WHITE, GREEN));
        teams.put("ger", new Team("ger", "Germany", 9, "G", 1, Color.BLACK, Color.WHITE));
        teams.put("por", new Team("por", "Portugal", 7, "G", 2, GREEN, RED));
        teams.put("gha", new Team("gha", "Ghana", 3, "G", 3, Color.BLACK, YELLOW));
        teams.put("usa", new Team("usa", "United States", 4, "G", 4, Color.WHITE, DARK_BLUE));
        teams.put("bel", new Team("bel", "Belgium", 8, "H", 1, Color.WHITE, RED));
        teams.put("alg", new Team("alg", "Algeria", 1, "H", 2, GREEN, Color.WHITE));
        teams.put("rus", new Team("rus", "Russia", 6, "H", 3, BLUE, Color.WHITE));
        teams.put("kor", new Team("kor", "South Korea", 2, "H", 4, BLUE, RED));
        
        // add 48 group matches
        matches = new ArrayList<Match>();
        // Group matches take indices 0 to 47, ordered by round and then by group: round 1 is 0 to
        // 15, round 2 is 16 to 31 and round 3 is 32 to 47, with two matches per group in each
        // round. The arguments are round, group, home id, away id, stadium id, then day, month and
        // year.
        matches.add(new Match(1, "A", "bra", "cro", "sao", 12, 6, 2014));
        matches.add(new Match(1, "A", "mex", "cam", "nat", 13, 6, 2014));
        matches.add(new Match(1, "B", "esp", "hol", "sal", 13, 6, 2014));
        matches.add(new Match(1, "B", "chl", "aus", "cui", 13, 6, 2014));
        matches.add(new Match(1, "C", "col", "gre", "bel", 14, 6, 2014));
        matches.add(new Match(1, "C", "civ", "jap", "rec", 14, 6, 2014));
        matches.add(new Match(1, "D", "urg", "cos", "for", 14, 6, 2014));
        matches.add(new Match(1, "D", "eng", "ita", "man", 14, 6, 2014));
        matches.add(new Match(1, "E", "sui", "ecu", "bra", 15, 6, 2014));
        matches.add(new Match(1, "E", "fra", "hon", "por", 15, 6, 2014));
        matches.add(new Match(1, "F", "arg", "bih", "rio", 15, 6, 2014));
        matches.add(new Match(1, "F", "irn", "nig", "cur", 16, 6, 2014));
        matches.add(new Match(1, "G", "ger", "por", "sal", 16, 6, 2014));
        matches.add(new Match(1, "G", "gha", "usa", "nat", 16, 6, 2014));
        matches.add(new Match(1, "H", "bel", "alg", "bel", 17, 6, 2014));
        matches.add(new Match(1, "H", "rus", "kor", "cui", 17, 6, 2014));
        matches.add(new Match(2, "A", "bra", "mex", "for", 17, 6, 2014));
        matches.add(new Match(2, "A", "cam", "cro", "man", 18, 6, 2014));
        matches.add(new Match(2, "B", "aus", "hol", "por", 18, 6, 2014));
        matches.add(new Match(2, "B", "esp", "chl", "rio", 18, 6, 2014));
        matches.add(new Match(2, "C", "col", "civ", "bra", 19, 6, 2014));
        matches.add(new Match(2, "C", "jap", "gre", "nat", 19, 6, 2014));
        matches.add(new Match(2, "D", "urg", "eng", "sao", 19, 6, 2014));
        matches.add(new Match(2, "D", "ita", "cos", "rec", 20, 6, 2014));
        matches.add(new Match(2, "E", "sui", "fra", "sal", 20, 6, 2014));
        matches.add(new Match(2, "E", "hon", "ecu", "cur", 20, 6, 2014));
        matches.add(new Match(2, "F", "arg", "irn", "bel", 21, 6, 2014));
        matches.add(new Match(2, "F", "nig", "bih", "cui", 21, 6, 2014));
        matches.add(new Match(2, "G", "ger", "gha", "for", 21, 6, 2014));
        matches.add(new Match(2, "G", "usa", "por", "man", 22, 6, 2014));
        matches.add(new Match(2, "H", "bel", "rus", "rio", 22, 6, 2014));
        matches.add(new Match(2, "H", "kor", "alg", "por", 22, 6, 2014));
        matches.add(new Match(3, "A", "cam", "bra", "bra", 23, 6, 2014));
        matches.add(new Match(3, "A", "cro", "mex", "rec", 23, 6, 2014));
        matches.add(new Match(3, "B", "hol", "chl", "sao", 23, 6, 2014));
        matches.add(new Match(3, "B", "aus", "esp", "cur", 23, 6, 2014));
        matches.add(new Match(3, "C", "jap", "col", "cui", 24, 6, 2014));
        matches.add(new Match(3, "C", "gre", "civ", "for", 24, 6, 2014));
        matches.add(new Match(3, "D", "ita", "urg", "nat", 24, 6, 2014));
        matches.add(new Match(3, "D", "cos", "eng", "bel", 24, 6, 2014));
        matches.add(new Match(3, "E", "hon", "sui", "man", 25, 6, 2014));
        matches.add(new Match(3, "E", "ecu", "fra", "rio", 25, 6, 2014));
        matches.add(new Match(3, "F", "nig", "arg", "por", 25, 6, 2014));
        matches.add(new Match(3, "F", "bih", "irn", "sal", 25, 6, 2014));
        matches.add(new Match(3, "G", "por", "gha", "bra", 26, 6, 2014));
        matches.add(new Match(3, "G", "usa", "ger", "rec", 26, 6, 2014));
        matches.add(new Match(3, "H", "kor", "bel", "sao", 26, 6, 2014));
        matches.add(new Match(3, "H", "alg", "rus", "cur", 26, 6, 2014));

        // add placeholders for the 8 round of 16 matches
        matches.add(new Match(4, null, "A1", "B2", "bel", 28, 6, 2014));
        // Round of 16 matches take indices 48 to 55. Ids such as A1 and B2 are tokens that
        // Match.injectTeam later replaces with group A's first and group B's second. The pairs
        // 48-49, 50-51, 52-53 and 54-55 each share a day, which the pair checks in nextRound
        // depend on.
        matches.add(new Match(4, null, "C1", "D2", "rio", 28, 6, 2014));
        matches.add(new Match(4, null, "B1", "A2", "for", 29, 6, 2014));
        matches.add(new Match(4, null, "D1", "C2", "rec", 29, 6, 2014));
        matches.add(new Match(4, null, "E1", "F2", "bra", 30, 6, 2014));
        matches.add(new Match(4, null, "G1", "H2", "por", 30, 6, 2014));
        matches.add(new Match(4, null, "F1", "E2", "sao", 1, 7, 2014));
        matches.add(new Match(4, null, "H1", "G2", "sal", 1, 7, 2014));

        // add placeholders for the 4 quarter-finals
        matches.add(new Match(5, null, "Knock-out 1", "Knock-out 2", "rio", 4, 7, 2014));
        // Quarter-finals take indices 56 to 59. nextRound overwrites their text ids with winners
        // of matches 48 to 55 in order; for example, the winners of 48 and 49 meet in 56.
        matches.add(new Match(5, null, "Knock-out 3", "Knock-out 4", "for", 4, 7, 2014));
        matches.add(new Match(5, null, "Knock-out 5", "Knock-out 6", "bra", 5, 7, 2014));
        matches.add(new Match(5, null, "Knock-out 7", "Knock-out 8", "bel", 5, 7, 2014));

        // add placeholders for the 2 semi-finals
        matches.add(new Match(6, null, "Quarter-final 1", "Quarter-final 2", "bel", 8, 7, 2014));
        // Semi-finals are 60 and 61, fed by quarter-finals 56 and 57, and by 58 and 59. The third
        // place match (62) and the final (63) follow, so the final is the list's last element,
        // which WinnerView reads.
        matches.add(new Match(6, null, "Quarter-final 3", "Quarter-final 4", "sao", 9, 7, 2014));

        // add placeholder for the third place match
        matches.add(new Match(7, null, "SF Runner-up 1", "SF Runner-up 2", "bra", 12, 7, 2014));

        // add placeholder for the final
        matches.add(new Match(8, null, "SF Winner 1", "SF Winner 2", "rio", 13, 7, 2014));
    }
    
    /**
     * On day 17 of month 5, group H still plays round 1 while the other groups start round 2. This
     * group-aware version therefore answers per group on that day and defers to getRound() on
     * every other day.
     */
    @Override
    public final int getRound(String groupId)
    {
        if (date.getMonth()==5 && date.getDate()==17)
            return "H".equals(groupId) ? 1 : 2;
        else
            return getRound();
    }
    
    /**
     * Derives the round only from the game date. Date months are zero-based, so 5 is the same
     * month newGame passes to GregorianCalendar. Any other month is read as the following one,
     * whose day 1 is the last round of 16 day.
     */
    @Override
    public final int getRound()
    {
        if (date.getMonth()==5)
            switch (date.getDate())
            {
                case 17:
                    // Day 17 holds both round 1 (group H) and round 2 (group A) matches. While an
                    // unplayed round 1 match remains on this date the day counts as round 1, and
                    // afterwards as round 2.
                    return Match.getFirstTwoUnplayedMatchesByDate(date, 1, matches).isEmpty() ? 2 : 1;

                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    return 2;

                case 23:
                case 24:
                case 25:
                case 26:
                    return 3;

                // Days 27 to 30 give the round of 16, although the list has no match on day 27.
                case 27:
                case 28:
                case 29:
                case 30:
                    return 4;

                // Covers the opening days before 17.
                default:
                    return 1;
            }
        else
            switch (date.getDate())
            {
                case 1:
                    return 4;

                case 2:
                case 3:
                case 4:
                case 5:
                    return 5;

                // Days 6 to 9 give the semi-finals and days 10 to 12 the third place match, even
                // where no match falls on that day.
                case 6:
                case 7:
                case 8:
                case 9:
                    return 6;

                case 10:
                case 11:
                case 12:
                    return 7;

                case 13:
                    return 8;

                // Days after 13 give 9, one past the eight round names, which nextRound treats as
                // the end of play.
                default:
                    return 9;
            }
    }

    /**
     * Fills the knock-out slots whose feeder matches are decided, choosing by the round before the
     * date moves, and then advances the date.
     */
    @Override
    public void nextRound()
    {
        // check round
        switch (getRound())
        {
            // Characters 65 to 72 are 'A' to 'H'. The loop stops at the first group with an
            // unplayed match, so a later group that has finished still waits for a call in which
            // every group before it is done.
            case 3: // fill round of 16 with group winners and runners-up
                for (int groupNo = 65; groupNo < 73; groupNo++)
                {
                    String groupId = String.valueOf((char) groupNo);
                    if (Match.allGroupMatchesPlayed(groupId, matches))
                    {
                        List<Team> teamList = Team.getTeamsByGroup(groupId, getTeams());
                        // Sorted in Team's natural order. The first two become that group's 1 and
                        // 2 tokens; for group A these are A1 and A2.
                        Collections.sort(teamList);
                        Match.injectTeam(groupId + "1", teamList.get(0), matches);
                        Match.injectTeam(groupId + "2", teamList.get(1), matches);
                    }
                    else
                        break;  // for
                }
                break;

            case 4: // fill quarter-finals
                // Each check looks only at the first match of a same-day pair. Because of the
                // nesting, a pair is filled only once every earlier pair has been played.
                if (matches.get(48).isPlayed())
                {
                    // Winners of round of 16 matches 48 and 49 meet in quarter-final 56, those of
                    // 50 and 51 in 57, and so on up to 54 and 55 in 59.
                    matches.get(56).setHomeId(matches.get(48).getWinner());
                    matches.get(56).setAwayId(matches.get(49).getWinner());
                    if (matches.get(50).isPlayed())
                    {
                        matches.get(57).setHomeId(matches.get(50).getWinner());
                        matches.get(57).setAwayId(matches.get(51).getWinner());
                        if (matches.get(52).isPlayed())
                        {
                            matches.get(58).setHomeId(matches.get(52).getWinner());
                            matches.get(58).setAwayId(matches.get(53).getWinner());
                            if (matches.get(54).isPlayed())
                            {
                                matches.get(59).setHomeId(matches.get(54).getWinner());
                                matches.get(59).setAwayId(matches.get(55).getWinner());
                            }
                        }
                    }
                }
                break;

            case 5: // fill semi-finals
                // Semi-final 60 gets the winners of quarter-finals 56 and 57, and 61 gets those of
                // 58 and 59. Again only the first of each same-day pair is checked.
                if (matches.get(56).isPlayed())
                {
                    matches.get(60).setHomeId(matches.get(56).getWinner());
                    matches.get(60).setAwayId(matches.get(57).getWinner());
                    if (matches.get(58).isPlayed())
                    {
                        matches.get(61).setHomeId(matches.get(58).getWinner());
                        matches.get(61).setAwayId(matches.get(59).getWinner());
                    }
                }
                break;

            case 6: // fill third place match and final
                // The semi-finals fall on different days, so each one is handled on its own. Its
                // runner-up goes to the third place match (62) and its winner to the final (63),
                // on the home side for semi-final 60 and the away side for 61.
                if (matches.get(60).isPlayed())
                {
                    matches.get(62).setHomeId(matches.get(60).getRunnerup());
                    matches.get(63).setHomeId(matches.get(60).getWinner());
                }
                if (matches.get(61).isPlayed())
                {
                    matches.get(62).setAwayId(matches.get(61).getRunnerup());
                    matches.get(63).setAwayId(matches.get(61).getWinner());
                }
                break;
        }

        // only go on if you finished current round
        if (getRound()<this.getRoundNames().length)
        {
            // With eight round names, rounds 1 to 7 move to the next play day only when no
            // unplayed match of the current round remains on today's date. The final (round 8) and
            // any later round call nextDay instead. getRound is read again here, but the date has
            // not changed since the switch, so it gives the same round.
            if (Match.getFirstTwoUnplayedMatchesByDate(date, getRound(), matches).isEmpty())
                nextPlayDay();
        }
        else
            nextDay();
    }
}
