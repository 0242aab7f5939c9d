/*
 * Draws an 800×480 virtual screen into an off-screen bitmap and shows it scaled to the device
 * display, for subclasses to build game screens from. Helper methods paint images, text, shapes
 * and buttons straight into that bitmap once, so onDraw only copies the bitmap through the scale
 * matrix. Touches are scaled back into 800×480 coordinates, matched against the registered button
 * rectangles in the order they were added, and the first hit's action string goes to
 * GameActivity.performAction. The context must be a GameActivity whose application is a Game.
 */
package com.dalbezo.footballcup.core.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GameView extends View {
	/**
	 * Created on the constructing thread, so runnables posted here from timer threads run on that
	 * thread's looper.
	 */
	final Handler updateHandler = new Handler();

	private Paint graphicsPaint = new Paint();
	private float scaleX;
	private float scaleY;
	private Matrix scaleMatrix;

	private AssetManager assetManager;
	private Bitmap graphics;
	private Canvas graphicsCanvas;
	private Paint textPaint;
	private Paint shadowPaint;

	private List<Button> buttons;

	protected Game game;

	public GameView(Context context) throws IOException {
		super(context);

		game = (Game) ((GameActivity) context).getApplication();

		buttons = new ArrayList<Button>();

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The factors map virtual to device pixels, e.g. a 1280×720 display gives scaleX 1.6 and
		// scaleY 1.5; onTouchEvent divides by the same factors.
		scaleX = display.getWidth() / 800f;
		scaleY = display.getHeight() / 480f;
		scaleMatrix = new Matrix();
		scaleMatrix.postScale(scaleX, scaleY);
		
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(tf);
		textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
		
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setTypeface(tf);

		graphicsPaint.setAntiAlias(true);
		graphicsPaint.setFilterBitmap(true);
		graphicsPaint.setDither(true);
		// Every add method paints into this fixed-size bitmap, so coordinates passed to them are
		// always in 800×480 space.
		graphics = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
		assetManager = context.getAssets();
		graphicsCanvas = new Canvas(graphics);

		setKeepScreenOn(true);
	}

	/**
	 * After this, onDraw and addTextRight skip their work through null checks, while the other add
	 * methods would fail on the nulled canvas and paints.
	 */
	public void destroy() {
		game = null;
		assetManager = null;
		graphics = null;
		graphicsCanvas = null;
		buttons = null;
		textPaint = null;
		shadowPaint = null;
		graphicsPaint = null;
	}

	/** Decodes an image from the assets and closes the asset's stream. */
	public Bitmap decodeAsset(String file) throws IOException {
		InputStream stream = assetManager.open(file);
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			stream.close();
		}
	}

	public void setBackground(String file) throws IOException {
		graphicsCanvas.drawBitmap(decodeAsset(file), 0, 0, null);
	}

	public void addImageButton(int x, int y, String file, String pressedFile, String action) throws IOException {
		addImageButton(x, y, decodeAsset(file), decodeAsset(pressedFile), action);
	}

	public void addImageButton(int x, int y, String file, String action) throws IOException {
		Bitmap image = decodeAsset(file);
		addImageButton(x, y, image, null, action);
	}

	public void addImageButton(int x, int y, Bitmap image, String action) throws IOException {
		addImageButton(x, y, image, null, action);
	}

	public void addImageButton(int x, int y, Bitmap image, Bitmap pressedImage, String action) throws IOException {
		graphicsCanvas.drawBitmap(image, x, y, null);
		// The hit rectangle takes the image's own size, e.g. a 64×32 image at (100, 50) covers
		// (100, 50)–(164, 82).
		buttons.add(new Button(new Rect(x, y, image.getWidth() + x, image.getHeight() + y), pressedImage, action));
	}

	public void addImage(int x, int y, Bitmap image) throws IOException {
		graphicsCanvas.drawBitmap(image, x, y, null);
	}

	public void addImage(int x, int y, String file) throws IOException {
		Bitmap image = decodeAsset(file);
		graphicsCanvas.drawBitmap(image, x, y, null);
	}

	public void addStretchedImageButton(int x, int y, int width, int height, Bitmap image, String action) throws IOException {
		graphicsCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(x, y, x + width, y + height), graphicsPaint);
		// Stores a copy scaled to the button size as the pressed image, so a touch repaints the
		// same stretched picture at the button's top-left corner.
		buttons.add(new Button(new Rect(x, y, x + width, y + height), Bitmap.createScaledBitmap(image, width, height, true), action));
	}

	public void addStretchedImageButton(int x, int y, int width, int height, String file, String action) throws IOException {
		Bitmap image = decodeAsset(file);
		graphicsCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(x, y, x + width, y + height), graphicsPaint);
		buttons.add(new Button(new Rect(x, y, x + width, y + height), null, action));
	}

	public void addStretchedImage(int x, int y, int width, int height, String file) throws IOException {
		Bitmap image = decodeAsset(file);
		graphicsCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(x, y, x + width, y + height), graphicsPaint);
	}

	public void addTextRight(final int x, final int y, final String content, final int size, final int shadowSize) {
		addTextRight(x, y, content, size, shadowSize, Color.WHITE);
	}

	/**
	 * Paints the text white, then repaints it yellow after 200 ms and white again after 1500 ms,
	 * each time over the same pixels of the bitmap.
	 */
	public void addTextRightFlash(final int x, final int y, final String content, final int size, final int shadowSize) {
		addTextRight(x, y, content, size, shadowSize, Color.WHITE);

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Drawing is posted to updateHandler because the timer runs its tasks on its own
				// thread.
				updateHandler.post(new Runnable() {
					public void run() {
						addTextRight(x, y, content, size, shadowSize, Color.YELLOW);
						postInvalidate();
					}
				});
			}
		}, 200);

		timer.schedule(new TimerTask() {
			public void run() {
				// The last of the two tasks ends the timer's thread.
				timer.cancel();
				updateHandler.post(new Runnable() {
					public void run() {
						addTextRight(x, y, content, size, shadowSize, Color.WHITE);
						postInvalidate();
					}
				});
			}
		}, 1500);
	}

	public void addTextRight(int x, int y, String content, int size, int shadowSize, int color) {
		// Guards against the flash callbacks firing after destroy has nulled the paint.
		if (textPaint != null) {
			textPaint.setTextSize(size);
			Rect bounds = new Rect();
			textPaint.getTextBounds(content, 0, content.length(), bounds);
			// Shifts the start left by the measured width so the text ends at x.
			addText(x - bounds.width(), y, content, size, shadowSize, color);
		}
	}

	public void addRect(Rect rect, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		graphicsCanvas.drawRect(rect, paint);
	}

	public void addProgressBar(Rect rect, int colorFore, int colorBack, int percentage) {
		Paint paint = new Paint();
		paint.setColor(colorBack);
		graphicsCanvas.drawRect(rect, paint);
		paint.setColor(colorFore);
		graphicsCanvas.drawRect(new Rect(rect.left, rect.top, rect.right - (rect.width() * percentage) / 100, rect.bottom), paint);
	}

	public void addBar(Rect rect, int color, int shadowSize, String text, int textColor, int textSize, int textShadowSize) {
		if (shadowSize > 0) {
			graphicsCanvas.drawRect(new Rect(rect.left + shadowSize, rect.top + shadowSize, rect.right + shadowSize, rect.bottom + shadowSize), shadowPaint);
		}

		Paint paint = new Paint();
		paint.setColor(color);
		graphicsCanvas.drawRect(rect, paint);

		addTextCenter(rect.left + rect.width() / 2, rect.top + 3, text, textSize, textShadowSize, textColor);
	}

	public void addTextCenter(int x, int y, String content, int size, int shadowSize) {
		addTextCenter(x, y, content, size, shadowSize, Color.WHITE);
	}

	public void addTextCenter(int x, int y, String content, int size, int shadowSize, int color) {
		textPaint.setTextSize(size);
		Rect bounds = new Rect();
		textPaint.getTextBounds(content, 0, content.length(), bounds);
		// Centres the text on x by moving left half its measured width.
		addText(x - bounds.width() / 2, y, content, size, shadowSize, color);
	}

	public void addText(int x, int y, String content, int size, int shadowSize) {
		addText(x, y, content, size, shadowSize, Color.WHITE);
	}

	public void addText(int x, int y, String content, int size, int shadowSize, int color) {
		textPaint.setTextSize(size);
		textPaint.setColor(color);

		// The shadow is the same text in shadowPaint, offset right and down by shadowSize and
		// drawn first so the main text covers it.
		if (shadowSize > 0) {
			// Black text gets a light grey offset copy and a white glow instead; both paints are
			// set back to black afterwards so later calls start from the defaults.
			if (color == Color.BLACK) {
				shadowPaint.setColor(Color.rgb(225, 225, 225));
				textPaint.setShadowLayer(3, 0, 0, Color.WHITE);
			}
			shadowPaint.setTextSize(size);
			graphicsCanvas.drawText(content, x + shadowSize, y + size + shadowSize, shadowPaint);
			shadowPaint.setColor(Color.BLACK);
		}
		// y is the top of the text: the baseline is placed size pixels lower, e.g. y 100 and size
		// 20 give baseline 120.
		graphicsCanvas.drawText(content, x, y + size, textPaint);
		textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
	}

	protected void onDraw(Canvas canvas) {
		if (graphics != null) {
			canvas.drawBitmap(graphics, scaleMatrix, graphicsPaint);
		}
	}

	public void addCircle(int x, int y, int radius, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		graphicsCanvas.drawCircle(x, y, radius, paint);
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Events with more than two pointers are ignored, but true is still returned so the view
		// keeps receiving the gesture.
		if (event.getPointerCount() <= 2) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Converts device pixels to virtual ones, e.g. a touch at (400, 300) with scale 2
				// and 1.5 becomes (200, 200).
				float x1 = event.getX(0) / scaleX;
				float y1 = event.getY(0) / scaleY;
				onTouch(x1, y1);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The finger that went down is read from the event's action index.
				float x2 = event.getX(event.getActionIndex()) / scaleX;
				float y2 = event.getY(event.getActionIndex()) / scaleY;
				onTouch(x2, y2);
				break;
			}
			invalidate();
		}
		return true;
	}

	private void onTouch(float x, float y) {
		for (Button button : buttons) {
			// Strict comparisons leave the rectangle's edges outside the button.
			if (x > button.getRect().left && x < button.getRect().right && y > button.getRect().top && y < button.getRect().bottom) {

				if (button.getPressedImage() != null) {
					try {
						// The pressed image is painted into the bitmap and stays there until
						// something draws over it.
						addImage(button.getRect().left, button.getRect().top, button.getPressedImage());
					} catch (IOException e) {
					}
				}

				((GameActivity) getContext()).performAction(button.getAction());
				// Only the first matching button in list order reacts, so overlapping buttons
				// never fire together.
				break;
			}
		}
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	protected Game getGame() {
		return game;
	}

	protected void clearButtons() {
		buttons.clear();
	}

	/**
	 * Removes only the first button with that action; breaking right after the removal ends the
	 * for-each loop before its iterator can see the changed list. The button's pixels stay in the
	 * bitmap.
	 */
	public void removeButton(String action) {
		for (Button button : buttons) {
			if (button.getAction().equals(action)) {
				buttons.remove(button);
				break;
			}
		}
	}

	/**
	 * Both premium buttons are dropped first so repeated calls never stack duplicates; a button is
	 * added at (720, 70) only while the game is not full, its image chosen by the purchase state.
	 */
	public final void updatePremium() {
		try {
			removeButton("premium");
			removeButton("no_premium");
			
			if (!game.isFull()) {
				if (game.isPurchased()) {
					addImageButton(720, 70, "image/premium.png", "premium");
				} else {
					addImageButton(720, 70, "image/no_premium.png", "no_premium");
				}				
			}
		} catch (IOException e) {
		}
		invalidate();
	}

	/**
	 * Holds a touch rectangle in virtual coordinates, an optional image painted on touch, and the
	 * action string passed to performAction.
	 */
	protected class Button {
		private Rect rect;
		private Bitmap pressedImage;
		private String action;

		public Button(Rect rect, String action) {
			this.rect = rect;
			this.action = action;
		}

		public Button(Rect rect, Bitmap pressedImage, String action) {
			this.rect = rect;
			this.pressedImage = pressedImage;
			this.action = action;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public Bitmap getPressedImage() {
			return pressedImage;
		}

		public void setPressedImage(Bitmap pressedImage) {
			this.pressedImage = pressedImage;
		}

		public Rect getRect() {
			return rect;
		}

		public void setRect(Rect rect) {
			this.rect = rect;
		}
	}

	public final void pressButton(final String action) {
		// Posting runs the action on updateHandler's thread after the current call returns, rather
		// than inside the caller.
		updateHandler.post(new Runnable() {
			public void run() {
				((GameActivity) getContext()).performAction(action);
			}
		});
	}
}
