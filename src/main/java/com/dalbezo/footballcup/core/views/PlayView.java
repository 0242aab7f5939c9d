/*
 * Builds the match screen for one fixture. The constructor looks up both teams by the match's ids
 * and draws their names, a zero score, flags, a zero clock, the stadium picture and name, a
 * kick-off message and a play button. The six match controls start as plain images from
 * resetButtons, and enableButtons redraws them at the same spots as buttons carrying action names.
 * displayText writes every message into one fixed bar. In a test run a one-shot timer presses a
 * flag button for the player's team.
 */
package com.dalbezo.footballcup.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalbezo.footballcup.core.activities.PlayActivity;
import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.framework.GameView;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays a match between two teams.
 * 
 */
@SuppressWarnings("serial")
public final class PlayView extends GameView
{
    public PlayView(final Context context, final Match match) throws IOException
    {
        super(context);

        // load background image
        setBackground("image/background.jpg");

        // add home team, away team and first score (0 x 0) to navigation bar
        final Team homeTeam = getGame().getTeam(match.getHomeId());
        final Team awayTeam = getGame().getTeam(match.getAwayId());
        // The player's own team is shown in yellow; names sit left-aligned at x 25 and
        // right-aligned at x 775, with the score centred at 400 between them.
        addText(25, 5, homeTeam.getName(), 45, 5, homeTeam==getGame().getMyTeam() ? Color.YELLOW : Color.WHITE);
        addTextRight(775, 5, awayTeam.getName(), 45, 5, awayTeam==getGame().getMyTeam() ? Color.YELLOW : Color.WHITE);
        addTextCenter(400, 5, "0", 50, 5, Color.rgb(225, 225, 225));

        // load flag for each team
        if (getGame().isTest())
        {
            // In test mode each flag is a button whose action names a win for that side, which is
            // the button the test-run timer below presses. The y value centres the flag in a
            // 94-pixel band starting at y 75: a 60-pixel flag gives (94-60)/2+75 = 92.
            Bitmap bitmapHomeTeam = decodeAsset("image/flags/"+homeTeam.getId()+".gif");
            addImageButton(25, (94-bitmapHomeTeam.getHeight())/2+75, bitmapHomeTeam, bitmapHomeTeam, "testHomeWin");
            Bitmap bitmapAwayTeam = decodeAsset("image/flags/"+awayTeam.getId()+".gif");
            addImageButton(652, (94-bitmapAwayTeam.getHeight())/2+75, bitmapAwayTeam, bitmapAwayTeam, "testAwayWin");
        }
        else
        {
            Bitmap bitmapHomeTeam = decodeAsset("image/flags/"+homeTeam.getId()+".gif");
            addImage(25, (94-bitmapHomeTeam.getHeight())/2+75, bitmapHomeTeam);
            Bitmap bitmapAwayTeam = decodeAsset("image/flags/"+awayTeam.getId()+".gif");
            addImage(652, (94-bitmapAwayTeam.getHeight())/2+75, bitmapAwayTeam);
        }

        // display buttons
        resetButtons();

        // display initial clock value
        addImage(300, 90, "image/numbers/n_0.gif");
        addImage(392, 90, "image/numbers/n_colon.gif");
        addImage(408, 90, "image/numbers/n_0.gif");

        // fill play area with background rectangle
        addRect(new Rect(280, 240, 520, 390), Color.BLACK);

        // display stadium picture
        addImage(282, 242, "image/stadiums/"+match.getStadiumId()+".jpg");
        // The match's stadium id picks both the picture file and the name from the game's stadium
        // map, so every stadium id used by a match needs both.
        addTextCenter(400, 355, getGame().getStadiums().get(match.getStadiumId()), 25, 2, Color.rgb(225, 225, 225));

        // display match state
        displayText(homeTeam.getName() + " will kick off", Color.WHITE, PlayActivity.DEFAULT_COLOR);

        // enable "play" button
        addImageButton(280, 407, "image/buttons/play.png", "image/buttons/play_over.png", "play");

        // A test run redraws at once, then after the game's test delay presses the home win button
        // when the home team is the player's team, otherwise the away one.
        if (getGame().isTestRun())
        {
            postInvalidate();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Cancelling inside run makes the timer fire only once.
                    timer.cancel();
                    if (homeTeam == getGame().getMyTeam())
                        pressButton("testHomeWin");
                    else
                        pressButton("testAwayWin");
                }
            }, Game.TEST_RUN_DELAY);
        }
    }

    /**
     * IOException is swallowed, so a missing image leaves that control undrawn instead of failing
     * the view.
     */
    public void resetButtons()
    {
        // reset buttons
        try
        {
            addImage(25, 240, "image/match/gameShot.png");
            addImage(150, 240, "image/match/gameKeeper.png");

            addImage(25, 365, "image/match/gameTackle.png");
            addImage(150, 365, "image/match/gameDribble.png");

            addImage(540, 250, "image/match/left.png");
            addImage(680, 250, "image/match/right.png");
        }
        catch (IOException e)
        {}
    }

    /**
     * Uses the same positions as resetButtons, so each button sits over the image it replaces;
     * load failures are ignored the same way.
     */
    public void enableButtons()
    {
        try
        {
            addImageButton(25, 240, "image/match/gameShot.png", "image/match/gameShot_over.png", "shoot");
            addImageButton(150, 240, "image/match/gameKeeper.png", "image/match/gameKeeper_over.png", "keeper");

            addImageButton(25, 365, "image/match/gameTackle.png", "image/match/gameTackle_over.png", "tackle");
            addImageButton(150, 365, "image/match/gameDribble.png", "image/match/gameDribble_over.png", "dribble");

            addImageButton(540, 250, "image/match/left.png", "image/match/left_over.png", "left");
            addImageButton(680, 250, "image/match/right.png", "image/match/right_over.png", "right");
        }
        catch (IOException e)
        {}
    }

    /**
     * Every message uses the same bar, from x 25 to 775 and y 170 to 220, so each call draws over
     * the previous text in place.
     */
    public void displayText(final String text, final int textColor, final int backgroundColor)
    {
        addBar(new Rect(25, 170, 775, 220), backgroundColor, 5, text, textColor, 35, 3);
    }

    public void displayText(final String text, final Team team)
    {
        displayText(text, team.getColorFore(), team.getColorBack());
    }
}
