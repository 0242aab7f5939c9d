/*
 * Runs one interactive match for the user's team. On creation it simulates the other unplayed
 * matches of the date and keeps the user's own match. The "play" action fills a per-minute chance
 * table and starts a repeating timer that advances the match clock, and each minute flagged as a
 * chance starts an attack. In an attack the user must pick an action and a direction before a
 * progress bar fills; resolveAttack judges the choice and chains one-shot timers into a goal, a
 * further attack or the match resuming. Draws in rounds above 3 go into extra time and then a
 * penalty shoot-out run by penalty, resolvePenalty, scorePenalty and nextPenalty. These steps
 * share fields such as minute, the goals, attack, defence, isAttack and isPaused across UI
 * callbacks and timer threads, and every pending task checks forfeit before acting.
 */
package com.dalbezo.footballcup.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import com.dalbezo.footballcup.core.framework.GameActivity;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.model.Team;
import com.dalbezo.footballcup.core.views.PlayView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for playing game.
 * 
 */
public class PlayActivity extends GameActivity {

	/**
	 * Millisecond delays for the one-shot Timer steps of attacks and shoot-outs;
	 * DELAY_AFTER_MISTAKE replaces the normal delay when a wrong action or wrong side was picked.
	 */
	public static final int DELAY_BEFORE_ATTACK = 1000;
	public static final int DELAY_AFTER_ATTACK = 2000;
	public static final int DELAY_BEFORE_GOAL = 2000;
	public static final int DELAY_BEFORE_PENALTY_GOAL = 2000;
	public static final int DELAY_AFTER_MISTAKE = 5000;
	public static final int DELAY_AFTER_GOAL = 2000;
	public static final int DELAY_RESUME_MATCH = 3000;
	
	/**
	 * Period of the minute tick, so 90 uneventful minutes take 90 × 200 ms = 18 seconds.
	 */
	public static final int MINUTE_LENGTH = 200; // ms
	public static final int DEFAULT_COLOR = Color.rgb(79, 131, 205);

	/**
	 * Used both for the side the user picks (direction) and for the randomly drawn side of the
	 * situation (side).
	 */
	private enum Direction {
		LEFT, RIGHT
	}

	/**
	 * One value per action button code; KEEPER is the button the hints call "jump".
	 */
	private enum Action {
		SHOOT, KEEPER, DRIBBLE, TACKLE,
	}

	/**
	 * DEFENDER means an opponent must be dribbled past or tackled, GOAL means a shot on goal is
	 * being taken or faced.
	 */
	private enum AttackState {
		DEFENDER, GOAL
	}


	/**
	 * Stays null when no unplayed match of the date involves the user's team, and onCreate then
	 * finishes the activity.
	 */
	private Match userMatch = null;

	private PlayView view;

	/**
	 * The repeating minute tick; task is also the lock the pause handler takes, matching the
	 * synchronized run method.
	 */
	private Timer timer;
	private TimerTask task;

	/**
	 * Match clock; values above 120 mean the penalty shoot-out, which changes how action buttons
	 * are resolved.
	 */
	private int minute = 0;
	/**
	 * Indexed by minute - 1: 0 is no event, 1 a home attack, 2 an away attack; slots 90 to 119 are
	 * extra time.
	 */
	private int[] chances;

	/**
	 * Set per minute by the tick or per kick by the shoot-out tasks, and read by the delayed
	 * attack, goal and message tasks.
	 */
	private Team attack;
	private Team defence;
	private Team homeTeam;
	private Team awayTeam;
	/**
	 * direction is the user's pick and stays null until chosen; side is drawn at random for each
	 * situation.
	 */
	private Direction direction;
	private Direction side;
	/**
	 * actionType and direction must both be non-null for a choice to count; one missing is judged
	 * as too late.
	 */
	private Action actionType;
	private AttackState attackState;

	/**
	 * Score of regular and extra time; a shoot-out winner gets one more goal added here.
	 */
	private int awayGoals;
	private int homeGoals;
	private int penaltyHome;
	private int penaltyAway;
	/**
	 * Number of kicks taken; an even count means home kicks next.
	 */
	private int penaltyCount;

	/**
	 * Defenders met in the current attack; reset each minute, and once it reaches 3 attack() goes
	 * to the goal chance.
	 */
	private int defenderCount;

	/**
	 * Kept true at breaks until "resume" or "pause" handling clears it; the tick does nothing
	 * while it is true.
	 */
	private boolean isPaused;
	private Bitmap backgroundTime;

	/**
	 * True from the start of an attack until resumeMatch's task clears it, so minute ticks and the
	 * pause button stay idle during the whole sequence.
	 */
	boolean isAttack = false;
	/**
	 * Set at each break because the minute was already moved on, so the first tick after resuming
	 * shows the new minute without adding another.
	 */
	private boolean dontAddMinute;
	/**
	 * Set by destroy, forfeit and test results; every timer task checks it and does nothing
	 * further once it is set.
	 */
	private boolean forfeit;

	/**
	 * Simulates the other matches of the date and builds the view for the user's match, or closes
	 * when there is none.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Matches without the user's team are played out now; rounds 1 to 3 also update group
		// points, the same rule used when storing the user's result.
		for (Match match : Match.getFirstTwoUnplayedMatchesByDate(
				game.getDate(), game.getRound(), game.getMatches())) {
		    if (!match.getHomeId().equals(game.getMyTeam().getId()) &&
		            !match.getAwayId().equals(game.getMyTeam().getId())) {
                // Simulate the other teams' matches
		        game.playMatch(match, game.getRound() > 3);
		        if (game.getRound() <= 3) {
    		        game.groupPoints(match);
		        }
		    }
		    else {
		        userMatch = match;
		    }
		}
		
		// The IOException from building PlayView is caught here, so view stays null and no content
		// is set.
		if(userMatch != null) {
			try {
				view = new PlayView(this, userMatch);
				setContentView(view);
			} catch (IOException e) {
			}
		}	
		else
			finish();
	}

	/**
	 * Stops the tick, destroys the view and drops references to teams, bitmap and match.
	 */
	@Override
	public void onDestroy() {
		// Pending timer tasks check forfeit, so they stop before the view is gone.
		forfeit = true;
		if(timer != null)
			timer.cancel();
		if(view != null)
			view.destroy();

		// Pending one-shot timers are not held in fields, so only forfeit keeps them from using
		// these cleared references.
		userMatch = null;
		timer = null;
		task = null;
		view = null;
		attack = null;
		defence = null;
		backgroundTime = null;
		homeTeam = null;
		awayTeam = null;

		super.onDestroy();
	}

	// Actions
	@Override
	protected void performAction(String code) {
		// Dispatches button codes from the view. Action and direction can be pressed in either
		// order; whichever press completes the pair resolves the situation, with resolvePenalty
		// chosen when minute is above 120. IOExceptions from drawing are swallowed for the whole
		// dispatch.
		try {
		if(code.equals("continue")) {

			// Stores the final score on the match, updates group points in rounds up to 3 and
			// closes the activity.
			userMatch.setPlayed(true);
			userMatch.setHomeGoals(homeGoals);
			userMatch.setAwayGoals(awayGoals);

			if(game.getRound() <= 3) {
			    game.groupPoints(userMatch);
			}
			

			finish();
		}
		else if(code.equals("play")) {
			// Position 280,407 is shared by the play, pause, resume and continue buttons, so each
			// swap removes one and adds another there.
			view.removeButton("play");
			view.addImageButton(280, 407, "image/buttons/pause.png", "image/buttons/pause_over.png", "pause");

			// Setup minute events (0 is normal, 1 is home attack, 2 is away attack)
			chances = new int[120];

			homeTeam = game.getTeam(userMatch.getHomeId());
			awayTeam = game.getTeam(userMatch.getAwayId());

			// Higher level = more chances
			int home = game.getRandom().nextInt(homeTeam.getLevel() / 2 + 2) + 3;
			int away = game.getRandom().nextInt(awayTeam.getLevel() / 2 + 2) + 3;

			// Put chances for 90 minutes
			int temp;
			// Redraws a minute until it finds a free slot, so every chance gets its own minute and
			// home and away never share one.
			for(int c=0 ; c<home ; c++) {
				do {
					temp = game.getRandom().nextInt(90);
				} while(chances[temp] > 0);
				chances[temp] = 1;
			}
			for(int c=0 ; c<away ; c++) {
				do {
					temp = game.getRandom().nextInt(90);
				} while(chances[temp] > 0);
				chances[temp] = 2;
			}


			// Put chances for extra 30 minutes
			for(int c=0 ; c<home/3 ; c++) {
				// Extra time gets a third of each count by integer division, so 7 chances give 2;
				// offsets 0 to 29 land in slots 90 to 119, minutes 91 to 120.
				do {
					temp = game.getRandom().nextInt(30);
				} while(chances[temp + 90] > 0);
				chances[temp + 90] = 1;
			}
			for(int c=0 ; c<away/3 ; c++) {
				do {
					temp = game.getRandom().nextInt(30);
				} while(chances[temp + 90] > 0);
				chances[temp + 90] = 2;
			}

			// Decoded once here and redrawn by every minute tick.
			backgroundTime = view.decodeAsset("image/match/background_time.jpg");

			task = new TimerTask() {

				@Override
				public synchronized void run() {
					// Cancelling the task itself stops further ticks after a forfeit.
					if (forfeit) {
						this.cancel();
					}
					else if(!isPaused && !isAttack) {
						// Set before the checks so a break at 45, 90, 105 or 120 leaves the tick
						// paused until resume; a normal minute clears it again at the end.
						isPaused = true;

						try {
							// At 90, a level score in a round above 3 goes to extra time;
							// otherwise the match ends and the tick is cancelled.
							if(minute == 90) { // End of regular time
								// Knockout draw goes into extra time
								if(game.getRound() > 3 && homeGoals == awayGoals) {
									view.removeButton("pause");
									view.addImageButton(280, 407, "image/buttons/resume.png",
											"image/buttons/resume_over.png", "resume");

									// Trace: minute becomes 91 while paused; after resume the next
									// tick skips the increment, shows "91" and checks chances[90],
									// the first extra-time slot.
									minute = 91; // Go to 91st minute

									// Don't add a minute when resuming
									dontAddMinute = true;

									view.displayText("Match goes into extra-time",
											Color.WHITE, DEFAULT_COLOR);

								} else {
									view.removeButton("pause");
									view.removeButton("resume");

									view.addImageButton(280, 407, "image/buttons/continue.png",
											"image/buttons/continue_over.png", "continue");

									view.displayText("Match has ended",
											Color.WHITE, DEFAULT_COLOR);
									this.cancel();
								}
							}
							else if(minute == 105) { // Extra half time
								// Second half of extra time starts the same way as half time,
								// continuing at 106.
								view.removeButton("pause");
								view.addImageButton(280, 407, "image/buttons/resume.png",
										"image/buttons/resume_over.png", "resume");

								minute = 106; // Go to 106 minute

								// Don't add a minute when resuming
								dontAddMinute = true;

								view.displayText("Half extra-time", Color.WHITE, DEFAULT_COLOR);
							}
							else if(minute == 120) { // Extra time has ended
								// A winner after 120 minutes ends the match; a draw sets minute
								// 121 and cancels the tick, so resume starts the shoot-out instead
								// of ticking.
								if(homeGoals != awayGoals) { // Check for a winner
									this.cancel();
									view.removeButton("pause");
									view.removeButton("resume");

									view.addImageButton(280, 407, "image/buttons/continue.png",
											"image/buttons/continue_over.png", "continue");

									view.displayText("Match has ended",
											Color.WHITE, DEFAULT_COLOR);
									this.cancel();
								}
								else {
									view.removeButton("pause");
									view.addImageButton(280, 407, "image/buttons/resume.png",
											"image/buttons/resume_over.png", "resume");

									// Go into penalties once resumed
									minute = 121;
									dontAddMinute = true;

									view.displayText("Match goes into penalties",
											Color.WHITE, DEFAULT_COLOR);
									this.cancel();
								}
							}
							else if(minute == 45) { // Half time
								// Minute moves to 46 here, and dontAddMinute stops the first tick
								// after resume from making it 47.
								view.removeButton("pause");
								view.addImageButton(280, 407, "image/buttons/resume.png",
										"image/buttons/resume_over.png", "resume");

								minute = 46; // Go to 46th minute

								// Don't add a minute when resuming
								dontAddMinute = true;

								view.displayText("Half time", Color.WHITE, DEFAULT_COLOR);
							}
							else {
								// An ordinary tick advances the clock unless it is the first tick
								// after a break.
								if(dontAddMinute) { // Resume match noticed
									dontAddMinute = false;

									view.displayText("Match goes on", Color.WHITE, DEFAULT_COLOR);
								}
								else // Otherwise advance one minute
									minute++;

								// Prepare canvas
								view.addImage(300, 0, backgroundTime);
								// Redraws the time strip each minute: minute number centred, home
								// name left, away name right, with the user's team in yellow.
								view.addTextCenter(400, 5, String.valueOf(minute),
										50, 5, Color.rgb(225, 225, 225));

								// Home team left side
								view.addText(25, 5, homeTeam.getName(), 45, 5,
										homeTeam == game.getMyTeam() ? Color.YELLOW : Color.WHITE);

								// Away team right side
								view.addTextRight(775, 5, awayTeam.getName(), 45, 5,
										awayTeam == game.getMyTeam() ? Color.YELLOW : Color.WHITE);

								// Match minute events
								attack = null;
								defence = null;
								isAttack = false;
								defenderCount = 0;

								// minute was already advanced, so minute 1 reads chances[0] and
								// minute 120 reads chances[119].
								if(chances[minute - 1] == 1) { // Home team attacks
									attack = homeTeam;
									defence = awayTeam;
									isAttack = true;
								}
								else if(chances[minute - 1] == 2) { // Away team attacks
									attack = awayTeam;
									defence = homeTeam;
									isAttack = true;
								}

								// The pause button is removed and attack() runs after a second;
								// isPaused goes back to false below, but isAttack keeps the
								// following ticks idle.
								if(isAttack) {
									view.displayText(attack.getName()+" is attacking", attack);
									view.removeButton("pause");
									new Timer().schedule(new TimerTask() {
										@Override
										public void run() {
											if (!forfeit)
												attack();
										}
									}, DELAY_BEFORE_ATTACK);
								}

								isPaused = false;
							}

							// The tick's drawing runs on the timer thread, so the view is redrawn
							// with postInvalidate.
							view.postInvalidate();
						} catch (IOException e) {
						}
					}
				}

			};
			timer = new Timer();
			// First tick comes after one period, then every 200 ms.
			timer.schedule(task, MINUTE_LENGTH, MINUTE_LENGTH);
		}
		else if(!isAttack && code.equals("pause")) {
			// Only reached outside an attack; locking task waits for a tick in progress, which
			// would otherwise set isPaused back to false at its end.
			view.removeButton("pause");
			view.addImageButton(280, 407, "image/buttons/resume.png",
					"image/buttons/resume_over.png", "resume");
			// Waits for a running minute tick, which would otherwise clear the flag again.
			synchronized (task) { isPaused = true; }
		}
		else if(code.equals("resume")) {

			// Draws a plain pause image first; during a shoot-out it is not replaced by a working
			// button, so the shoot-out cannot be paused.
			view.addImage(280, 407, "image/buttons/pause.png");
			view.removeButton("resume");
			// Minute is only above 120 after a draw at 120, and the home team takes the first
			// kick.
			if (minute > 120) {
				// Start the penalty shoot-out
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						if (!forfeit) {
							attack = homeTeam;
							defence = awayTeam;
							penalty();
						}
					}
				}, DELAY_BEFORE_ATTACK);
			}
			else {
				view.addImageButton(280, 407, "image/buttons/pause.png",
					"image/buttons/pause_over.png", "pause");
				isPaused = false;
			}
		}
		else if(code.equals("shoot")) {
			// Each action press removes all four action buttons so only one action counts;
			// resolution waits until a direction is also set.
			removeActionButtons();
			actionType = Action.SHOOT;

			if(direction != null) {
				if (minute > 120)
					resolvePenalty();
				else
				resolveAttack();
			}
		}
		else if(code.equals("tackle")) {
			removeActionButtons();
			actionType = Action.TACKLE;

			if(direction != null) {
				if (minute > 120)
					resolvePenalty();
				else
				resolveAttack();
			}
		}
		else if(code.equals("dribble")) {
			removeActionButtons();
			actionType = Action.DRIBBLE;

			if(direction != null) {
				if (minute > 120)
					resolvePenalty();
				else
				resolveAttack();
			}
		}
		else if(code.equals("keeper")) {
			removeActionButtons();
			actionType = Action.KEEPER;

			if(direction != null) {
				if (minute > 120)
					resolvePenalty();
				else
				resolveAttack();
			}
		}
		else if(code.equals("left")) {
			// Direction presses work the same way, removing both direction buttons and resolving
			// once an action is set.
			removeDirectionButtons();
			direction = Direction.LEFT;

			if(actionType != null) {
				if (minute > 120)
					resolvePenalty();
				else
				resolveAttack();
			}
		}
		else if(code.equals("right")) {
			removeDirectionButtons();
			direction = Direction.RIGHT;

			if(actionType != null) {
				if (minute > 120)
					resolvePenalty();
				else
				resolveAttack();
			}
		}
		else if ((code.equals("testHomeWin") || code.equals("testAwayWin")) && game.isTest()) {
			// Accepted only when game.isTest(); stops pending tasks and stores a fixed 3:0 result
			// for the named side.
			forfeit = true;
			if (code.equals("testAwayWin")) {
				homeGoals = 0;
				awayGoals = 3;
			}
			else {
				homeGoals = 3;
				awayGoals = 0;
			}

			userMatch.setPlayed(true);
			userMatch.setHomeGoals(homeGoals);
			userMatch.setAwayGoals(awayGoals);

			if(game.getRound() <= 3) {
                game.groupPoints(userMatch);
            }

			finish();
		}
		} catch (IOException e) {}
	}

	/**
	 * Used both after a press and at resolution, so the buttons are already gone when a timeout
	 * resolves.
	 */
	private void removeActionButtons() {
		view.removeButton("shoot");
		view.removeButton("dribble");
		view.removeButton("tackle");
		view.removeButton("keeper");
	}

	private void removeDirectionButtons() {
		view.removeButton("left");
		view.removeButton("right");
	}

	// Match action
	private void attack() {
		// Clearing both choices lets the progress timer wait for fresh input for this situation.
		actionType = null;
		direction = null;
		side = game.getRandom().nextBoolean() ? Direction.LEFT : Direction.RIGHT;

		// Enter defender state (random)
		// After 3rd defender goal guaranteed
		if (defenderCount < 3 && game.getRandom().nextInt(3) != 0) {
			// Two in three chance of a defender, at most three per attack; a call with
			// defenderCount already at 3 goes straight to the goal chance.
			defenderCount++;
			attackState = AttackState.DEFENDER;

			// Messages depend on whether the user's team attacks or defends; the side named tells
			// the user which way to move.
			if (attack == game.getMyTeam()) {
				view.displayText("A defender to your "
						+ (side == Direction.LEFT ? "left" : "right") + ". Go past him!", attack);
			}
			else {
				view.displayText("Attacker "
						+ (side == Direction.LEFT ? "left" : "right") + " of your defender. Tackle him!", attack);
			}
		}
		else {
			// Enter goal chance state
			attackState = AttackState.GOAL;

			if (attack == game.getMyTeam()) {
				view.displayText("Your player in front of the goal. Shoot!", attack);
			}
			else {
				view.displayText("A shot "
						+ (side == Direction.LEFT ? "left" : "right") + " of your goalkeeper. Jump!", attack);
			}
		}


		// Set up timer progress bar
		view.enableButtons();
		// Buttons are enabled for input; the progress timer below bounds how long the choice may
		// take.
		view.postInvalidate();

		// Progress timer with period (level - 1) × 5 + 10 ms for the user's team level; 100 steps
		// give 1 second at level 1 and 3 seconds at level 5.
		new Timer().schedule(new TimerTask() {
			private int progress = 0;

			@Override
			public void run() {
				if (forfeit) {
					this.cancel();
				}
				else if(actionType != null && direction != null) {
					// Both choices set means performAction has already resolved the situation, so
					// the timer just stops.
					this.cancel();
				}
				else {
					progress++;
					view.addProgressBar(new Rect(289, 416, 511, 455), Color.GREEN, Color.BLACK, progress);

					// After 100 steps the choice has timed out.
					if(progress >= 100) {
						this.cancel();
						// With no press at all, each of the four hint kinds is shown once per game
						// instead of resolving; the timer is already cancelled, so the situation
						// waits for the user's presses with no limit. With only one of the two
						// picked, it resolves as too late.
						if (actionType == null && direction == null) {
							// Show a tutorial hint once per situation instead of resolving
							if (!game.isTutorialDribbleUsed() && attackState == AttackState.DEFENDER
									&& attack == game.getMyTeam()) {
								// Dribble hints name the side opposite the defender; tackle and
								// jump hints name the same side.
								view.displayText("Hint: Press 'dribble' and '" + ((side == Direction.RIGHT) ? "left" : "right") + "'", Color.WHITE, Color.BLACK);
								game.setTutorialDribbleUsed(true);
							}
							else if (!game.isTutorialShootUsed() && attackState == AttackState.GOAL
									&& attack == game.getMyTeam()) {
								view.displayText("Hint: Press 'shoot' and 'right' or 'left'", Color.WHITE, Color.BLACK);
								game.setTutorialShootUsed(true);
							}
							else if (!game.isTutorialTackleUsed() && attackState == AttackState.DEFENDER
									&& attack != game.getMyTeam()) {
								view.displayText("Hint: Press 'tackle' and '" + ((side == Direction.LEFT) ? "left" : "right") + "'", Color.WHITE, Color.BLACK);
								game.setTutorialTackleUsed(true);
							}
							else if (!game.isTutorialKeeperUsed() && attackState == AttackState.GOAL
									&& attack != game.getMyTeam()) {
									view.displayText("Hint: Press 'jump' and '" + ((side == Direction.LEFT) ? "left" : "right") + "'", Color.WHITE, Color.BLACK);
									game.setTutorialKeeperUsed(true);
							}
							else {
								resolveAttack();
							}
						}
						else
							resolveAttack();
					}

					view.postInvalidate();
				}
			}

		}, (game.getMyTeam().getLevel() - 1) * 5 + 10, (game.getMyTeam().getLevel() - 1) * 5 + 10);
	}

	/**
	 * Judges the four situations, DEFENDER or GOAL times user attacking or defending, and ends
	 * each in resumeMatch, continueAttack or scoreGoal. Only the resumeMatch path, directly or
	 * after a goal, clears isAttack.
	 */
	private void resolveAttack() {
		boolean resumeMatch = false;
		boolean mistake = false; // After a mistake, wait longer before resuming

		removeActionButtons();
		removeDirectionButtons();

		if (actionType != null && direction != null) {
		    // Passing a defender needs DRIBBLE toward the opposite side; for example a defender on
		    // the LEFT is passed by choosing RIGHT.
		    if (attackState == AttackState.DEFENDER && attack == game.getMyTeam()) {
		        if (actionType != Action.DRIBBLE) {
		            wrongAction(Action.DRIBBLE, side == Direction.LEFT ? Direction.RIGHT : Direction.LEFT);

		            resumeMatch = true;
		            mistake = true;
		        }
		        else if (direction.equals(side)) {
		            wrongDirection(side == Direction.LEFT ? Direction.RIGHT : Direction.LEFT,
		            		Action.DRIBBLE);

		            resumeMatch = true;
		            mistake = true;
		        }
		        else {
		            view.displayText("Well done! You went past the defender.", attack);
		            continueAttack(false);
		        }
		    }
		    else if (attackState == AttackState.GOAL && attack == game.getMyTeam()) {
		        // A shot scores only when direction matches side; a wrong side is a save but not a
		        // mistake, so the shorter resume delay applies.
		        if (actionType != Action.SHOOT) {
		            wrongAction(Action.SHOOT, side);

		            resumeMatch = true;
		            mistake = true;
		        }
		        else if (!direction.equals(side)) {
		            view.displayText("The goalkeeper guessed the side right.", defence);
		            resumeMatch = true;
		        }
		        else {
		            view.displayText("Well done! The goalie went the other way.", attack);
		            scoreGoal(false);
		        }
		    }
		    else if (attackState == AttackState.DEFENDER && attack != game.getMyTeam()) {
		        // Defending needs TACKLE on the attacker's side; even then one time in four
		        // (nextInt(4) == 0) the attacker gets past.
		        if (actionType != Action.TACKLE) {
		            wrongAction(Action.TACKLE, side);

		            continueAttack(true);
		            mistake = true;
		        }
		        else if (!direction.equals(side)) {
		            wrongDirection(side, Action.TACKLE);

		            continueAttack(true);
		            mistake = true;
		        }
		        else {
		            if (game.getRandom().nextInt(4) == 0) {
		                view.displayText("Good attempt, but the player avoided you.", attack);
		                continueAttack(false);
		            }
		            else {
		                view.displayText("Well done! You tackled the attacker.", defence);
		                resumeMatch = true;
		            }
		        }
		    }
		    else if (attackState == AttackState.GOAL && attack != game.getMyTeam()) {
                // Goalkeeping needs KEEPER on the shot's side; a correct jump still concedes one
                // time in three.
                if (actionType != Action.KEEPER) {
                    wrongAction(Action.KEEPER, side);

                    mistake = true;
                    scoreGoal(true);
                }
                else if (!direction.equals(side)) {
                    wrongDirection(side, Action.KEEPER);

                    mistake = true;
                    scoreGoal(true);
                }
                else {
                    if (game.getRandom().nextInt(3) == 0) {
                        view.displayText("Good jump, but the shot was perfect.", attack);
                        scoreGoal(false);
                    }
                    else {
                        view.displayText("Well done! You saved the shot.", defence);
                        resumeMatch = true;
                    }
                }
		    }
		}
		else {
		    // Too-late branch: reached when either choice is still null after the timer expired.
		    if (attackState == AttackState.DEFENDER && attack == game.getMyTeam()) {
		        view.displayText("Too late! The defender gets the ball.", defence);
		        wrongHint(side == Direction.LEFT ? Direction.RIGHT : Direction.LEFT, Action.DRIBBLE);
		        resumeMatch = true;
		    }
		    else if (attackState == AttackState.GOAL && attack == game.getMyTeam()) {
		        view.displayText("Too late! A defender tackles you.", defence);
		        // A null direction makes wrongHint mark both side buttons.
		        wrongHint(null, Action.SHOOT);
		        resumeMatch = true;
		    }
		    else if (attackState == AttackState.DEFENDER && attack != game.getMyTeam()) {
		        view.displayText("Too late. The attacker goes past you.", attack);
		        wrongHint(side, Action.TACKLE);
		        continueAttack(false);
		    }
		    else if (attackState == AttackState.GOAL && attack != game.getMyTeam()) {
		        view.displayText("Too late. The shot goes past.", attack);
		        wrongHint(side, Action.KEEPER);
		        scoreGoal(false);
		    }
		}
		
		view.postInvalidate();

		// Delayed after the messages and circles above have been drawn, longer when mistake is
		// set.
		if (resumeMatch) {
		    resumeMatch(mistake);
		}
	}

	private void penalty() {
		// Fresh choices and a random side for each kick.
		actionType = null;
		direction = null;
		side = game.getRandom().nextBoolean() ? Direction.LEFT : Direction.RIGHT;

		// Round is penaltyCount / 2 + 1, so kicks 0 and 1 are round 1 and kicks 2 and 3 are round
		// 2.
		view.displayText("Round " + String.valueOf(penaltyCount / 2 + 1) + ": " + attack.getName()
				+ " takes the penalty!", attack);

		// Set up timer progress bar
		view.enableButtons();
		view.postInvalidate();

		// Shoot-out timer uses (level - 1) × 4 + 10 ms per step, for example 26 ms and 2.6 seconds
		// at level 5; on timeout it resolves without hints.
		new Timer().schedule(new TimerTask() {
			private int progress = 0;

			@Override
			public void run() {
				if (forfeit) {
					this.cancel();
				}
				else if(actionType != null && direction != null) {
					this.cancel();
				}
				else {
					progress++;
					view.addProgressBar(new Rect(289, 416, 511, 455), Color.GREEN, Color.BLACK, progress);
					view.postInvalidate();

					if(progress >= 100) {
						this.cancel();
						resolvePenalty();
					}
				}
			}

		}, (game.getMyTeam().getLevel() - 1) * 4 + 10, (game.getMyTeam().getLevel() - 1) * 4 + 10);
	}

	/**
	 * Kicking needs SHOOT on side; keeping needs KEEPER on side, which saves with no random
	 * chance. Anything else scores, except a wrong or late user kick, which counts as saved.
	 */
	private void resolvePenalty() {
		removeActionButtons();
		removeDirectionButtons();
		boolean nextPenalty = false;

		if (actionType != null && direction != null) {
			if (attack == game.getMyTeam()) {
				if (actionType != Action.SHOOT) {
					// A null hint direction makes wrongHint circle both sides.
					wrongAction(Action.SHOOT, null);
					nextPenalty = true;
				}
				else if (direction != side) {
					view.displayText("The goalkeeper guessed the side right.", attack);
					nextPenalty = true;
				}
				else {
					view.displayText("Goalkeeper goes the other way.", attack);
					scorePenalty();
				}
			}
			else {
				if (actionType != Action.KEEPER) {
					wrongAction(Action.KEEPER, null);
					scorePenalty();
				}
				else if (direction != side) {
					view.displayText("Your picked the wrong side.", attack);
					scorePenalty();
				}
				else {
					view.displayText("You guessed the side right.", attack);
					nextPenalty = true;
				}
			}
		}
		else {
			if (attack == game.getMyTeam()) {
				view.displayText("Too late! Golie catches the easy shot.", defence);
				nextPenalty = true;
			}
			else {
				view.displayText("Too late! Shot goes past the keeper.", attack);
				scorePenalty();
			}
		}
		view.postInvalidate();

		// A saved kick shows the unchanged shoot-out score after the same delay as a goal, then
		// moves on through nextPenalty.
		if (nextPenalty) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (!forfeit) {
						view.resetButtons();
						view.displayText("PENALTY SAVED!!! Score " + penaltyHome + ":" + penaltyAway,
								defence);
						view.postInvalidate();
						nextPenalty();
					}
				}
			}, DELAY_BEFORE_PENALTY_GOAL);
		}
	}

	/**
	 * Attack is compared with homeTeam by reference to pick which shoot-out count rises.
	 */
	private void scorePenalty() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (!forfeit) {
					view.resetButtons();
					if (attack == homeTeam)
						penaltyHome++;
					else
						penaltyAway++;

					view.displayText("GOAL for " + attack.getName()
							+ "!!! Score " + penaltyHome + ":" + penaltyAway, attack);

					view.postInvalidate();

					nextPenalty();
				}
			}
		}, DELAY_BEFORE_PENALTY_GOAL);
	}

	/**
	 * Counts the kick just taken and either ends the shoot-out or schedules the next kick, each
	 * after DELAY_AFTER_GOAL.
	 */
	private void nextPenalty() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (!forfeit) {
					penaltyCount++;
					// Within the first ten kicks, a side wins early when its lead exceeds the
					// other side's remaining kicks. Home has taken ceil(n/2) kicks and away
					// floor(n/2). Example: n = 6 at 3:0 gives 3 > 5 - 3, an early home win; n = 5
					// at 3:0 gives 3 > 3, so play goes on.
					boolean earlyWin = penaltyCount < 10 &&
							((penaltyHome - penaltyAway > 5 - penaltyCount / 2) ||
									(penaltyAway - penaltyHome > 5 - penaltyCount / 2 - penaltyCount % 2));

					// Next team attacks or penalty has ended
					if (penaltyCount >= 10 && penaltyCount % 2 != 1 && penaltyHome != penaltyAway
							|| earlyWin) {
						// After ten kicks the shoot-out ends only at an even count, with both
						// sides having kicked equally, and unequal scores; for example 12 kicks at
						// 6:5.
						if (penaltyHome > penaltyAway) {
							// The winner gets one extra match goal, so a 1:1 draw is stored as
							// 2:1.
							homeGoals++;
						} else {
							awayGoals++;
						}

						try {
							// Refresh score
							view.addImage(300, 90, "image/match/background_score.jpg");
							// Score digits are drawn from one image per number, chosen by the goal
							// count.
							view.addImage(300, 90, "image/numbers/n_" + homeGoals + ".gif");
							view.addImage(392, 90, "image/numbers/n_colon.gif");
							view.addImage(408, 90, "image/numbers/n_" + awayGoals + ".gif");
							// Change game buttons
							view.removeButton("pause");
							view.removeButton("resume");

							view.addImageButton(280, 407, "image/buttons/continue.png",
									"image/buttons/continue_over.png", "continue");
							// End game
							view.displayText((homeGoals > awayGoals ? homeTeam : awayTeam)
									.getName() + " have won on penalties", Color.WHITE, DEFAULT_COLOR);
						} catch (IOException e) {
						}
						view.postInvalidate();
					}
					else {
						// Even counts give the home kick and odd counts the away kick, so home
						// opens each round.
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								if (!forfeit) {
									if (penaltyCount % 2 == 0) {
										attack = homeTeam;
										defence = awayTeam;
									} else {
										attack = awayTeam;
										defence = homeTeam;
									}

									penalty();
								}
							}
						}, DELAY_AFTER_GOAL);
					}
				}
			}
		}, DELAY_AFTER_GOAL);
	}

	/**
	 * Returns from an attack to normal play after a delay; isAttack is cleared here, letting the
	 * minute tick run again.
	 */
	private void resumeMatch(boolean afterMistake) {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (!forfeit) {
					view.resetButtons();
	
					view.displayText("Match goes on", Color.WHITE, DEFAULT_COLOR);
					view.postInvalidate();
					// isPaused was already cleared by the tick that started the attack, so
					// clearing isAttack is enough to resume ticking.
					isAttack = false;
					try {
						view.addImageButton(280, 407, "image/buttons/pause.png",
							"image/buttons/pause_over.png", "pause");
					} catch (IOException e) {
					}
				}
			}
			
		}, afterMistake ? DELAY_AFTER_MISTAKE : DELAY_RESUME_MATCH);
	}

	/**
	 * Draws the hint circles, then shows which action was expected, passing the opponent of the
	 * user's team to displayText.
	 */
	private void wrongAction(Action action, Direction hintDirection) {
	    String message = "Wrong action. You should have ";
	    
	    wrongHint(hintDirection, action);

	    switch (action) {
	    case DRIBBLE:
	        message += "dribbled";
	        break;
	    case KEEPER:
	        message += "jumped";
	        break;
	    case SHOOT:
	        message += "shot";
	        break;
	    case TACKLE:
	        message += "tackled";
	        break;
	    }
           
	    view.displayText(message + ".",
	            (homeTeam == game.getMyTeam()) ? awayTeam : homeTeam);
	    
	    view.postInvalidate();
    }

	/**
	 * The switch needs a non-null hintDirection, and each caller passes side or its opposite, both
	 * set by attack().
	 */
	private void wrongDirection(Direction hintDirection, Action action) {
		String message = "Wrong side. It should have been ";

		wrongHint(hintDirection, action);
		
		switch (hintDirection) {
			case LEFT:
				message += "left";
				break;
			case RIGHT:
				message += "right";
				break;
		}

		view.displayText(message + ".",
				(homeTeam == game.getMyTeam()) ? awayTeam : homeTeam);

		view.postInvalidate();
	}

	/**
	 * Circles the expected direction button at x 606 or 728 and the expected action button. SHOOT,
	 * or a null direction, circles both direction buttons even when a side is given.
	 */
	private void wrongHint(Direction hintDirection, Action action) {
		if (hintDirection != null && !action.equals(Action.SHOOT)) {
	        int x = hintDirection.equals(Direction.LEFT) ? 606 : 728; // Depends on direction
	        view.addCircle(x, 345, 30, Color.RED);
	    }
	    else {
	        view.addCircle(606, 345, 30, Color.RED); // Mark both sides
	        view.addCircle(728, 345, 30, Color.RED);
	    }
	    // Mark the expected action button
	    switch (action) {
	    case DRIBBLE:
	        view.addCircle(200, 415, 45, Color.RED); 
	        break;
	    case KEEPER:
	        view.addCircle(200, 290, 45, Color.RED);
	        break;
	    case SHOOT:
	        view.addCircle(75, 290, 45, Color.RED); 
	        break;
	    case TACKLE:
	        view.addCircle(75, 415, 45, Color.RED);
	        break;
	    }
    }

	/**
	 * Shows a message, then calls attack() again after DELAY_BEFORE_ATTACK; defenderCount is not
	 * reset, so repeated defenders lead to the goal chance.
	 */
	private void continueAttack(boolean afterMistake) {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (!forfeit) {
					view.resetButtons();
	
					view.displayText("The attack continues", attack);
					view.postInvalidate();
	
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							if (!forfeit)
								attack();
						}
					}, DELAY_BEFORE_ATTACK);
				}
			}
		}, afterMistake ? DELAY_AFTER_MISTAKE : DELAY_BEFORE_GOAL);
	}

	/**
	 * Adds the goal, redraws the score and resumes play; on the normal path that is 2 s + 2 s + 3
	 * s = 7 s after resolution.
	 */
	private void scoreGoal(boolean afterMistake) {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (!forfeit) {
					view.resetButtons();
	
					view.displayText("GOAL for " + attack.getName()
							+ "!!!", attack);
					// The side is chosen by comparing team id with the match's home id.
					if (attack.getId().equals(userMatch.getHomeId()))
						homeGoals++;
					else
						awayGoals++;
	
					try {
						// Refresh score
						view.addImage(300, 90, "image/match/background_score.jpg");
						view.addImage(300, 90, "image/numbers/n_" + homeGoals + ".gif");
						view.addImage(392, 90, "image/numbers/n_colon.gif");
						view.addImage(408, 90, "image/numbers/n_" + awayGoals + ".gif");
					} catch (IOException e) {
					}
	
					view.postInvalidate();
	
					// Continue playing
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							if (!forfeit)
								resumeMatch(false);
						}
					}, DELAY_AFTER_GOAL);
				}
			}
		}, afterMistake ? DELAY_AFTER_MISTAKE : DELAY_BEFORE_GOAL);
	}
	
	/**
	 * Asks for confirmation; on Yes the match is stored as a 3:0 loss for the user's team and the
	 * activity closes.
	 */
	@Override
	public void onBackPressed() {
		 new AlertDialog.Builder(this)
         .setIcon(android.R.drawable.ic_dialog_alert)
         .setTitle("Forfeit match")
         .setMessage("Match will be ended 3:0 for your opponent. Do you really want to forfeit the match?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				forfeit = true;
				// User at home gives 0:3; user away gives 3:0, both in home:away order.
				if (userMatch.getHomeId().equals(game.getMyTeam().getId())) {
					homeGoals = 0;
					awayGoals = 3;
				}
				else {
					homeGoals = 3;
					awayGoals = 0;
				}

				userMatch.setPlayed(true);
				userMatch.setHomeGoals(homeGoals);
				userMatch.setAwayGoals(awayGoals);

				// Group points are counted only in rounds up to 3, as for a played result.
				if(game.getRound() <= 3) {
                    game.groupPoints(userMatch);
                }

				finish();
            }
        })
        .setNegativeButton("No", null)
        .show();
	}
}
