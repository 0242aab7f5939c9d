/*
 * Builds, entirely in the constructor, the confirmation screen for the team returned by getMyTeam.
 * It shows the name, difficulty, flag and that team's fixtures, plus "confirm" and "back" buttons.
 * The chosen team must therefore be set before the view is created.
 */
package com.dalbezo.footballcup.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalbezo.footballcup.core.framework.GameView;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import java.io.IOException;

public class ConfirmTeamView extends GameView {
	
	public ConfirmTeamView(Context context) throws IOException {
		super(context);
		setBackground("image/background.jpg");
		addText(25,5,"Confirm your team",50,5);
        final Team myTeam = getGame().getMyTeam();
        addText(170, 75, myTeam.getName(), 50, 4);
		// Difficulty inverts level: level 1 shows 10/10 and level 10 shows 1/10.
		addText(170, 135, "Difficulty: " + (11 - myTeam.getLevel()) + "/10", 30, 3, Color.rgb(225,225,225));
		final Bitmap flag = decodeAsset("image/flags/" + 
				myTeam.getId() + ".gif");
		addImage(25, (94 - flag.getHeight()) / 2 + 80, flag);
		addImageButton(280,400,"image/buttons/confirm.png","image/buttons/confirm_over.png", "confirm");
		addImageButton(540,400,"image/buttons/back.png","image/buttons/back_over.png", "back");
		addText(25, 175, "Group " + myTeam.getGroupId() + ":", 40, 3, Color.rgb(225,225,225));
		// Each fixture row is placed by round (round 1 at y 240, round 2 at 290), and both team
		// ids must resolve to known teams because getName is called directly.
		for (Match match : Match.getMatchesByTeam(myTeam.getId(), getGame().getMatches())) {
			addText(25, (match.getRound() - 1) * 50 + 240, game.getDateFormat().format(match.getDate()),30,3);
			addText(245, (match.getRound() - 1) * 50 + 240, 
					getGame().getTeam(match.getHomeId()).getName(),30,3);
			addText(445, (match.getRound() - 1) * 50 + 240, "vs.",30,3);
			addText(500, (match.getRound() - 1) * 50 + 240, 
					getGame().getTeam(match.getAwayId()).getName(),30,3);
		}
	}
}
