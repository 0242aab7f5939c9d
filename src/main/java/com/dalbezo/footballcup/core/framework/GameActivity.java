package com.dalbezo.footballcup.core.framework;

import android.app.Activity;
import android.os.Bundle;

/** Abstract activity with game common business logic */
public abstract class GameActivity extends Activity {

	protected Game game;

	/** Initialize activity to use game framework */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application must be a Game subclass, or this cast throws.
		game = (Game)getApplication();
	}
	
	/** Release the game reference */
	@Override
	public void onDestroy() {
		// The reference is cleared on destroy; game is null after this.
		game = null;
		super.onDestroy();
	}

	/** Perform the given action */
	protected abstract void performAction(String action);
	
}
