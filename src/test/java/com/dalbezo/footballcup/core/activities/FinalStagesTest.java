/*
 * Drives the main menu of the free edition through its last jobs under Robolectric: the winner
 * screen after the final, the knock-out gate that needs a purchase, and test mode. Each test
 * resets the shared Game application with newGame and advances it with TournamentTest.playUntil.
 * It then builds activities and taps them through Launch.tap in 800x480 screen coordinates.
 * Purchase state lives in the static BillingHelper.latestPurchase, which both the billing classes
 * and the test write, so it is cleared after every test.
 */
package com.dalbezo.footballcup.core.activities;

import static com.dalbezo.footballcup.core.activities.ScreensTest.clickDialog;
import static com.dalbezo.footballcup.core.activities.ScreensTest.started;
import static com.dalbezo.worldcup2014.Launch.tap;
import static com.dalbezo.worldcup2014.TournamentTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalbezo.footballcup.core.billing.BillingHelper;
import com.dalbezo.footballcup.core.billing.BillingService;
import com.dalbezo.footballcup.core.billing.C;
import com.dalbezo.footballcup.core.framework.Game;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;
import com.dalbezo.footballcup.core.views.WinnerView;
import com.dalbezo.worldcup2014.Launch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 10 to 12: the winner, the purchase gate of the free edition, and test mode. */
@RunWith(RobolectricTestRunner.class)
public class FinalStagesTest {

	private final Game game = (Game) RuntimeEnvironment.getApplication();

	/**
	 * latestPurchase is static, so without this a PURCHASED value set by one test would carry into
	 * the next and open the knock-out rounds there.
	 */
	@After
	public void forgetPurchase() {
		BillingHelper.latestPurchase = null;
	}

	/**
	 * Returns the title of the dialog now showing, or null when none is; Launch.showingDialog
	 * passes over a latest dialog that was already dismissed.
	 */
	private static String title() {
		AlertDialog dialog = Launch.showingDialog();
		return dialog != null ? shadowOf(dialog).getTitle().toString() : null;
	}

	@Test
	public void winnerShownAfterTheFinalThenNewGame() {
		game.newGame();
		game.setMyTeam(game.getTeam("bra"));
		// Round 9 is reached once the final is played, so the menu opens on the winner.
		playUntil(game, 9);
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertTrue(((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0) instanceof WinnerView);
		tap(menu, 660, 445); // new game
		assertTrue(menu.isFinishing());
		// Starting over clears the chosen team and puts the round back to 1.
		assertNull(game.getMyTeam());
		assertEquals(1, game.getRound());
	}

	/** The group stage played, the main menu of a team in the round of 16 or of one that is out. */
	private MainMenuActivity roundOf16(boolean stillIn) {
		game.newGame();
		playUntil(game, 4);
		// Any team with no future match after the group stage is out. The loop keeps the last such
		// team, and out stays null only if every team still has a match.
		String out = null;
		for (Team team : game.getTeams()) {
			if (Match.getFutureMatchesByTeam(team.getId(), game.getDate(), game.getMatches()).isEmpty()) out = team.getId();
		}
		// Match 48 is the first round-of-16 match, so its home team is surely still in.
		game.setMyTeam(game.getTeam(stillIn ? game.getMatches().get(48).getHomeId() : out));
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Starting the billing service marks billing as ready and sends the ready message; idling
		// the main looper lets the menu handle it before the first tap.
		Robolectric.buildService(BillingService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void knockOutRoundsNeedThePurchase() {
		MainMenuActivity menu = roundOf16(true);
		tap(menu, 750, 100); // the white star
		assertEquals("White star", title());
		// The dialog is dismissed so the next tap reaches the menu and title() then reads the
		// purchase dialog.
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		tap(menu, 140, 435); // continue
		assertEquals("Purchase full game", title());
		clickDialog(AlertDialog.BUTTON_POSITIVE); // Purchase: the store answers unpaid
		assertFalse(game.isPurchased());
		// The unpaid answer leaves the menu where it is: no activity is started.
		assertNull(shadowOf(menu).getNextStartedActivity());

		// The test plays the store's part here: it records a paid purchase and sends the message
		// the menu's transaction handler reacts to, then idles the looper so that message is
		// handled.
		BillingHelper.latestPurchase = new BillingHelper.Purchase(C.PurchaseState.PURCHASED);
		menu.mTransactionHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isPurchased());
		assertEquals("Full game unlocked", title());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		tap(menu, 140, 435);
		// Once purchased, continue goes on to the match day.
		assertTrue(started(menu).endsWith("NextRoundActivity"));
	}

	@Test
	public void userWhoseTeamIsOutGoesOn() {
		MainMenuActivity menu = roundOf16(false);
		// A team that is out is let through without the purchase dialog.
		tap(menu, 140, 435);
		assertTrue(started(menu).endsWith("NextRoundActivity"));
	}

	@Test
	public void testModeRunsTheGroupStageByItself() throws Exception {
		game.newGame();
		game.setMyTeam(game.getTeam("bra"));
		Launch device = new Launch();
		device.start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
		// follow shows this activity, and any it starts, as a device would.
		device.follow();
		// A fixed tap sequence on the menu that turns test mode on and opens the dialog titled
		// Test; each tap goes to whichever activity is on top at the time.
		for (int[] tap : new int[][] { { 90, 127 }, { 90, 127 }, { 90, 127 }, { 90, 127 }, { 465, 342 }, { 465, 342 }, { 625, 342 }, { 660, 435 } }) {
			tap(device.top(), tap[0], tap[1]);
		}
		assertEquals("Test", title());
		assertTrue(game.isTest());
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		tap(device.top(), 90, 127); // own flag
		// Tapping the own flag after confirming starts the test run.
		assertTrue(game.isTestRun());
		// At most 120 steps of 500 ms give the run up to 60 s of real time; the loop stops as soon
		// as the run ends.
		for (int i = 0; i < 120 && game.isTestRun(); i++) device.pass(500);
		assertFalse(game.isTestRun());
		// The run stops at round 4 with the group stage over, and 9 points is three wins for
		// Brazil.
		assertEquals(4, game.getRound());
		assertEquals(9, game.getMyTeam().getPoints());
	}
}
