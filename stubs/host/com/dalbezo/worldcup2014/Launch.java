/*
 * Stand-in for the device (see README): starts the launcher activity under Robolectric, the
 * game's host here, and does for the app what a device does: shows each activity it starts,
 * resumes the one below when the top one finishes, starts its services, and passes a user's
 * taps, back key, dialog buttons and time. It is not a test and asserts nothing.
 *
 *   mvn -q test -Dtest=Launch -Dsteps=FILE
 *
 * FILE has one step a line ('#' starts a comment): tap X Y | back | button positive |
 * button negative | wait MS. After each step it prints the step, the top activity and a
 * showing dialog, and saves the screen to target/screens/NN.png. Tests use its device part
 * (start, follow, pass, tap) as their host too.
 */
package com.dalbezo.worldcup2014;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalbezo.footballcup.core.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		String file = System.getProperty("steps");
		List<String> steps = file == null ? List.of("wait 1000") : Files.readAllLines(Paths.get(file));
		start(new Intent(app, SplashScreenActivity.class));
		follow();
		int n = 0;
		show(n, "start");
		for (String line : steps) {
			String step = line.replaceAll("#.*", "").trim();
			if (step.isEmpty()) continue;
			if (stack.isEmpty()) break;
			perform(step.split("\\s+"));
			follow();
			show(++n, step);
		}
	}

	private void perform(String[] step) throws InterruptedException {
		Activity top = top();
		AlertDialog dialog = showingDialog();
		switch (step[0]) {
		case "tap":
			tap(top, Float.parseFloat(step[1]), Float.parseFloat(step[2]));
			break;
		case "back":
			if (dialog != null) dialog.cancel();
			else top.onBackPressed();
			break;
		case "button":
			if (dialog != null) dialog.getButton(step[1].equals("positive")
					? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			break;
		case "wait":
			pass(Long.parseLong(step[1]));
			break;
		default:
			System.out.println("unknown step: " + String.join(" ", step));
		}
	}

	/** The dialog that is showing, or null. */
	public static AlertDialog showingDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** A touch at (x, y) of the game's 800x480 screen. */
	public static void tap(Activity activity, float x, float y) {
		shadowOf(Looper.getMainLooper()).idle();
		float scale = activity.getResources().getDisplayMetrics().widthPixels / 800f;
		View view = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
	}

	/** Lets ms of real time pass while the main looper runs, following the app meanwhile. */
	public void pass(long ms) throws InterruptedException {
		long last = System.currentTimeMillis();
		long end = last + ms;
		while (last < end && !stack.isEmpty()) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			follow();
		}
	}

	/** Shows started activities, starts services, destroys finished activities. */
	@SuppressWarnings("unchecked")
	public void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				Robolectric.buildService((Class<? extends Service>) classOf(service), service).create().startCommand(0, 1);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause();
				start(next);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					ActivityController<? extends Activity> gone = stack.remove(i);
					if (wasTop) gone.pause();
					gone.stop().destroy();
					if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
					changed = true;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void start(Intent intent) {
		stack.add(Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void show(int n, String step) throws Exception {
		AlertDialog dialog = showingDialog();
		String text = dialog != null
				? "  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() : "";
		if (stack.isEmpty()) {
			System.out.printf("%02d %-16s (no activity left)%s%n", n, step, text);
			return;
		}
		Activity top = top();
		System.out.printf("%02d %-16s %s%s%n", n, step, top.getClass().getSimpleName(), text);
		View view = top.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		File out = new File(String.format("target/screens/%02d.png", n));
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
