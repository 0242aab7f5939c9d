/*
 * Builds the team-selection screen, four groups per page, each group shown as a row of flag
 * buttons whose button id is the team id. Arrow buttons "prev" and "next" appear only when more
 * than four groups exist. showGroupsPage clears earlier buttons, so it can be called again to
 * switch pages.
 */
package com.dalbezo.footballcup.core.views;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalbezo.footballcup.core.framework.GameView;
import com.dalbezo.footballcup.core.model.Team;

import java.io.IOException;

public class ChooseTeamView extends GameView {

	public ChooseTeamView(Context context) throws IOException {
		super(context);
		}
	public void showGroupsPage(int page) throws IOException {
		clearButtons();
		setBackground("image/background.jpg");
		addText(25,5,"Choose your team",50,5);
		if (game.getGroupCount() > 4) {
			if (page > 0) addImageButton(650,-2,"image/buttons/arrowLeft.png",
					"image/buttons/arrowLeft_over.png", "prev");
			// The last page index is groupCount/4 - 1, e.g. 8 groups give pages 0 and 1.
			if (page < (game.getGroupCount() / 4 - 1)) addImageButton(740,-2,
					"image/buttons/arrowRight.png","image/buttons/arrowRight_over.png", "next");
		}
		for (int groupNum = page * 4; groupNum < (page* 4 + 4); groupNum++) {
			int teamNum = 0;
			// Group letters come from the index: 0 gives 'A', 5 gives 'F'.
			addText(25, (groupNum - page * 4) * 100 + 100,"Group " + (char)(groupNum + 65) +":", 40, 2);
			for (Team team : Team.getTeamsByGroup(String.valueOf((char)(groupNum + 65)), 
					getGame().getTeams())) {
				teamNum ++;
				Bitmap flag = decodeAsset("image/flags/" + team.getId() + ".gif");
				// Flags sit 140 px apart and are centred in a 94 px row: a 60 px flag is offset by
				// 17.
				addImageButton((teamNum - 1) * 140 + 230, 
						(groupNum - page * 4) * 100 + 85 + (94 - flag.getHeight()) / 2, flag, team.getId());
				}
			}
		}
}
