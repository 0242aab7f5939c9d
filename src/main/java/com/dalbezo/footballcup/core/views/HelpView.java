/*
 * Shows a static instruction image with a "continue" button; during a test run, a one-shot timer
 * presses "continue" after Game.TEST_RUN_DELAY so automated runs pass through the screen.
 */
package com.dalbezo.footballcup.core.views;

import android.content.Context;

import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.framework.GameView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class HelpView extends GameView {

	public HelpView(Context context) throws IOException {
		super(context);
		setBackground("image/background.jpg");
		addImage(0, 0,"image/help.png");
		addText(25,5,"Match instruction",50,5);
		addImageButton(550,4, "image/buttons/continue.png", "image/buttons/continue_over.png","continue");
		if (game.isTestRun()) {
			postInvalidate();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				// Cancelling inside run ends the timer's thread once the single press has been
				// scheduled.
				timer.cancel();
				pressButton("continue");
			}}, Game.TEST_RUN_DELAY);
		}
	}

}
