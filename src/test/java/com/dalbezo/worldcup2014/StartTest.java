/*
 * Launches the free edition from its splash screen under Robolectric and checks the first screens.
 * These are the splash text and the start of MainActivity after 1000 ms on the main looper. Last
 * comes a new game in the team chooser with 32 teams, 64 matches and no team chosen.
 */
package com.dalbezo.worldcup2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbezo.footballcup.core.activities.MainActivity;
import com.dalbezo.footballcup.core.activities.SplashScreenActivity;
import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.views.ChooseTeamView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Job 1: the launcher shows the splash and after 1 s a new game's team chooser. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashThenNewGame() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		TextView shown = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Football Tournament 2014 Free", shown.getText().toString());
		// The splash shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Advancing the looper's clock by 1000 ms runs the delayed start and finishes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// MainActivity is built from the intent the splash started, as a device would build it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Game game = (Game) main.getApplication();
		assertTrue(game instanceof WorldCup2014FreeGame);
		assertEquals(32, game.getTeams().size());
		assertEquals(64, game.getMatches().size());
		assertNull(game.getMyTeam());
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof ChooseTeamView);
	}
}
