/*
 * Lists the fixtures of one round, up to eight rows per page, with scores or "- : -". The player's
 * team is shown in yellow, and "previous", "next" and "back" buttons are added for the caller to
 * handle. showRound rebuilds the whole screen on each call.
 */
package com.dalbezo.footballcup.core.views;

import android.content.Context;
import android.graphics.Color;

import com.dalbezo.footballcup.core.framework.GameView;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import java.io.IOException;

public final class MatchesView extends GameView {
	
	public MatchesView(Context context) throws IOException {
		super(context);
		}
	public void showRound(int round, int page) throws IOException {
		// page is reset inside the loop, so keep the requested one for the navigation buttons
		int origPage = page;
		clearButtons();
		setBackground("image/background.jpg");
		// A page suffix such as " / 2" is added only in group rounds when there are more than four
		// groups.
		addText(25,5, game.getRoundNames()[round-1] + (((getGame().getGroupCount() <= 4) || (round > 3)) ? 
	        "" : " / " + (page + 1)),50,5);
		int num = 0;
		for (Match match : Match.getMatchesByRound(round, getGame().getMatches())){
			num++; 
			// Page 0 stops after 8 rows. Page 1 skips the first 8, then on the ninth match resets
			// page to 0 and num to 1 so rows restart at the top. The page-0 limit then shows
			// matches 9 to 16.
			if ((page == 0) && (num > 8)) break;
			if ((page == 1) && (num <= 8)) continue;
		if (page == 1) {
			page = 0;
			num = 1;
			}
			final Team homeTeam = getGame().getTeam(match.getHomeId());
			final Team awayTeam =getGame().getTeam(match.getAwayId());
			addText(25, (num -1) * 40 +  80, game.getDateFormat().format(match.getDate()),  30, 3);
			addText(225, (num -1) * 40 + 80, 
					(homeTeam != null) ? homeTeam.getName() : match.getHomeId(), 30, 3,
					((homeTeam == getGame().getMyTeam()) ? Color.YELLOW : Color.WHITE));
			addText(445, (num -1) * 40 + 80, "vs.", 30, 3);
			addText(490, (num -1) * 40 + 80, 
					(awayTeam != null) ? awayTeam.getName() : match.getAwayId(), 30, 3,
					((awayTeam == getGame().getMyTeam()) ? Color.YELLOW : Color.WHITE));
			if (match.isPlayed()) addText(720, (num -1) * 40 + 80, match.getHomeGoals() + ":" +
					match.getAwayGoals(), 30, 3);
			else addText(720, (num -1) * 40 + 80, "- : -", 30, 3);
			}
		if ((round > 1) || (origPage > 0))
			addImageButton(650, -2, "image/buttons/arrowLeft.png", "image/buttons/arrowLeft_over.png", "previous");
		// "next" is offered until the last named round, regardless of page.
		if (round < game.getRoundNames().length)
			addImageButton(740, -2, "image/buttons/arrowRight.png",	"image/buttons/arrowRight_over.png", "next");
		addImageButton(540, 410, "image/buttons/back.png", "image/buttons/back_over.png", "back");
		// A redraw is requested because this runs after the view is constructed.
		invalidate();
		}
	
}
