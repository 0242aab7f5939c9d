/*
 * Shows the help screen and closes it on the continue action.
 */
package com.dalbezo.footballcup.core.activities;

import android.os.Bundle;

import com.dalbezo.footballcup.core.framework.GameActivity;
import com.dalbezo.footballcup.core.views.HelpView;

import java.io.IOException;

public class HelpActivity extends GameActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marking help as used here is what stops the next-round screen from sending the player to
        // help again before their matches.
        game.setHelpUsed(true);
        try {
            HelpView view = new HelpView(this);
            setContentView(view);
        } catch (IOException ex) { }
    }
    
    protected void performAction(String action) {
        if(action.equals("continue")) {
        	finish();
        }
    }
}
