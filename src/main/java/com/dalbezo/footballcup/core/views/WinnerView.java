/*
 * Shows the closing screen. It clears the test-run flag, takes the winner of the last match in the
 * game's list, and shows that team's name and flag. It then lists every match the team played, one
 * per row, and offers a new-game button.
 */
package com.dalbezo.footballcup.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalbezo.footballcup.core.framework.GameView;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import java.io.IOException;

/**
 * The final view showing the tournament winner.
 * 
 */
@SuppressWarnings("serial")
public class WinnerView extends GameView
{
    public WinnerView(final Context context) throws IOException
    {
        super(context);

        getGame().setTestRun(false);
        
        // load background image
        setBackground("image/background_winner.jpg");

        // Winner caption
        addText(25, 5, "Winner", 50, 5);

        // fetch winner
        Team winner = getGame().getTeam(getGame().getMatches().get(getGame().getMatches().size()-1).getWinner());
        // The last match in the game's list supplies the winner; that team's id also names its
        // flag file.
        Bitmap bitmapWinner = decodeAsset("image/flags/"+winner.getId()+".gif");

        // display winner info
        addText(170, 95, winner.getName(), 50, 4, winner==getGame().getMyTeam() ? Color.YELLOW : Color.WHITE);
        addImage(25, (94-bitmapWinner.getHeight())/2+80, bitmapWinner);

        // display all winner matches
        int matchNo = 0;
        // Rows are 33 pixels apart from y 170, so the first match is drawn at 170 and the seventh
        // at 368. Each row shows the date, the home name, "vs.", the away name and the home:away
        // goals.
        for (Match match : Match.getMatchesByTeam(winner.getId(), getGame().getMatches()))
        {
            matchNo++;
            addText(25, (matchNo-1)*33+170, getGame().getDateFormat().format(match.getDate()), 30, 3);
            addText(245, (matchNo-1)*33+170, getGame().getTeam(match.getHomeId()).getName(), 30, 3);
            addText(445, (matchNo-1)*33+170, "vs.", 30, 3);
            addText(500, (matchNo-1)*33+170, getGame().getTeam(match.getAwayId()).getName(), 30, 3);
            addText(720, (matchNo-1)*33+170, ""+match.getHomeGoals()+":"+match.getAwayGoals(), 30, 3);
        }
        
        // new game button
        addImageButton(540, 410, "image/buttons/newgame.png", "image/buttons/newgame_over.png", "newgame");
    }
}
