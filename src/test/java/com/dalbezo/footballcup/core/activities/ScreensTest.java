/*
 * Walks the screens before a match under Robolectric: paging and picking a team, confirming it
 * with a one-time advice dialog, the main menu buttons and ending a game, paging the fixtures, and
 * help shown before the first match. Taps go through Launch.tap, and each test resets the Game
 * application with newGame. started and clickDialog are package-level helpers that FinalStagesTest
 * and MatchDayTest also use.
 */
package com.dalbezo.footballcup.core.activities;

import static com.dalbezo.worldcup2014.Launch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.dalbezo.footballcup.core.framework.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 to 6: choosing and confirming a team, the main menu, fixtures and help. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Game game = (Game) RuntimeEnvironment.getApplication();

	/**
	 * Gives the short class name of the activity that the given one started. Robolectric removes
	 * that start from its queue, so each call reads the next start.
	 */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	/**
	 * Clicks a button of the latest dialog and idles the main looper so any work the click posts
	 * is done. The dialog is returned so the caller can check its title.
	 */
	static AlertDialog clickDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void newGame(String team) {
		game.newGame();
		game.setMyTeam(game.getTeam(team));
	}

	@Test
	public void chooseTeamPagesAndPick() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, 770, 28); // next: groups E-H
		tap(main, 295, 130); // first flag of the first group
		// Picking a flag sets the team at once and opens the confirm screen.
		assertEquals("sui", game.getMyTeam().getId());
		assertTrue(started(main).endsWith("ConfirmTeamActivity"));
		tap(main, 680, 28); // prev: groups A-D
		tap(main, 295, 230); // first flag of the second group
		assertEquals("esp", game.getMyTeam().getId());
	}

	@Test
	public void confirmTeamBackAndAdviceOnce() {
		newGame("cro");
		ConfirmTeamActivity back = Robolectric.buildActivity(ConfirmTeamActivity.class).setup().get();
		// The back button clears the chosen team and closes the screen.
		tap(back, 660, 435);
		assertNull(game.getMyTeam());
		assertTrue(back.isFinishing());

		game.setMyTeam(game.getTeam("cro"));
		ConfirmTeamActivity confirm = Robolectric.buildActivity(ConfirmTeamActivity.class).setup().get();
		tap(confirm, 400, 435);
		// Confirming Croatia first shows the advice and waits for its answer instead of closing.
		assertFalse(confirm.isFinishing());
		AlertDialog advice = clickDialog(AlertDialog.BUTTON_POSITIVE); // Pick Brazil
		assertEquals("Choose team advice", shadowOf(advice).getTitle());
		assertEquals("bra", game.getMyTeam().getId());
		assertTrue(confirm.isFinishing());

		game.setMyTeam(game.getTeam("cro"));
		ConfirmTeamActivity again = Robolectric.buildActivity(ConfirmTeamActivity.class).setup().get();
		tap(again, 400, 435);
		// The same dialog is still the latest, so no advice is shown the second time and the team
		// is kept.
		assertSame(advice, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("cro", game.getMyTeam().getId());
		assertTrue(again.isFinishing());
	}

	@Test
	public void mainMenuButtonsAndEndGame() {
		newGame("bra");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The bottom row's three buttons open the match day, the fixtures and help.
		tap(menu, 140, 435);
		assertTrue(started(menu).endsWith("NextRoundActivity"));
		tap(menu, 400, 435);
		assertTrue(started(menu).endsWith("MatchesActivity"));
		tap(menu, 660, 435);
		assertTrue(started(menu).endsWith("HelpActivity"));

		menu.onBackPressed();
		AlertDialog end = clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("End game", shadowOf(end).getTitle());
		assertNull(game.getMyTeam());
		assertTrue(menu.isFinishing());
	}

	private static String at(MatchesActivity matches) {
		// Reads MatchesActivity's round and page as round/page, for example 3/1.
		return ReflectionHelpers.getField(matches, "currentRound") + "/" + ReflectionHelpers.getField(matches, "page");
	}

	@Test
	public void fixturesPaging() {
		newGame("bra");
		MatchesActivity matches = Robolectric.buildActivity(MatchesActivity.class).setup().get();
		tap(matches, 680, 28); // no "previous" on the first page
		assertEquals("1/0", at(matches));
		// Rounds 1 to 3 each have two pages and later rounds one; next does nothing past 8/0, so
		// that entry repeats.
		String[] forward = { "1/1", "2/0", "2/1", "3/0", "3/1", "4/0", "5/0", "6/0", "7/0", "8/0", "8/0" };
		for (String expected : forward) {
			tap(matches, 770, 28);
			assertEquals(expected, at(matches));
		}
		// Going back from round 4 lands on the last page of round 3, that is 3/1.
		String[] backward = { "7/0", "6/0", "5/0", "4/0", "3/1", "3/0" };
		for (String expected : backward) {
			tap(matches, 680, 28);
			assertEquals(expected, at(matches));
		}
		// This tap closes the fixtures.
		tap(matches, 660, 445);
		assertTrue(matches.isFinishing());
	}

	@Test
	public void helpFirstBeforeTheFirstMatch() {
		newGame("bra");
		ActivityController<NextRoundActivity> day = Robolectric.buildActivity(NextRoundActivity.class).setup();
		tap(day.get(), 140, 435); // play
		// Before the first match the play button opens help instead of the match.
		assertTrue(started(day.get()).endsWith("HelpActivity"));

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Opening help marks it as used.
		assertTrue(game.isHelpUsed());
		tap(help, 670, 39);
		assertTrue(help.isFinishing());

		// Once back on the day, the next start is the match itself.
		day.pause().resume();
		assertTrue(started(day.get()).endsWith("PlayActivity"));
	}
}
