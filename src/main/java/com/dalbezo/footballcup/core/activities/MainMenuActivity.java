/*
 * Main hub between rounds. It shows the menu or, once the rounds run out, the winner screen, and
 * sends menu actions on to the matches, next-round and help screens. In builds that are not full
 * it also locks the later rounds behind a purchase. onCreate restores the purchase flag from
 * preferences and starts the billing service, the two handlers react to the service being ready
 * and to transaction results, and the purchase dialogs refresh the premium star. A hidden sequence
 * of taps on the flags and the stadium turns on a test mode.
 */
package com.dalbezo.footballcup.core.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalbezo.footballcup.core.billing.BillingHelper;
import com.dalbezo.footballcup.core.billing.BillingSecurity;
import com.dalbezo.footballcup.core.billing.BillingService;
import com.dalbezo.footballcup.core.billing.C;
import com.dalbezo.footballcup.core.framework.GameActivity;
import com.dalbezo.footballcup.core.framework.GameView;
import com.dalbezo.footballcup.core.model.Match;
import com.dalbezo.footballcup.core.views.MainMenuView;
import com.dalbezo.footballcup.core.views.WinnerView;

import java.io.IOException;

public class MainMenuActivity extends GameActivity 
{
	private static final String TAG = "BillingService";
	
	/**
	 * Static, and reused in onDestroy to stop the same service that onCreate started.
	 */
	private static Intent billingIntent;

	/**
	 * Set only when the player starts a purchase from this screen. It chooses which thank-you text
	 * purchaseCompleted shows.
	 */
	private boolean purchasedNow = false;
	
	private GameView view;
	/**
	 * These three counters track the hidden tap sequence and are reset to zero on every resume.
	 */
	private int playerFlagCount;
	private int opponentFlagCount;
	private int stadiumCount;
	
	/**
	 * Set in onCreate and cleared in onDestroy. The transaction handler casts it back to this
	 * activity to show its dialogs.
	 */
	private Context mContext;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        SharedPreferences settings = getApplicationContext()
				.getSharedPreferences(game.getPackage(), 0);

        if(!game.isFull())
        {
	        BillingSecurity.GAME = game;
	        
	        // The stored value counts as purchased only when it equals the hash of this device's
	        // build fields, so a value saved under different build fields does not match.
	        game.setPurchased(settings.getString("purchased.unlock", "").equals(MainMenuActivity.getDeviceId_2()));
	        
	        // Registers the two handlers below with the billing helper, then starts the billing
	        // service.
	        BillingHelper.setServiceReadyHandler(mReadyHandler);
	        BillingHelper.setCompletedHandler(mTransactionHandler);
	        
	        billingIntent = new Intent(this, BillingService.class);
	        startService(billingIntent);
        }
    }
	
	@Override
	public void onDestroy() 
	{
		if(view != null) view.destroy();
		view = null;
		
		mContext = null;
		
		// Billing was only started in builds that are not full, so only those builds stop it here.
		if(!game.isFull())
		{
	        if(billingIntent != null) stopService(billingIntent);

	        BillingHelper.stopService();
		}
		
		super.onDestroy();
	}

	@Override
    public void onResume() 
	{
    	super.onResume();
    	playerFlagCount = 0;
    	opponentFlagCount = 0;
    	stadiumCount = 0;
    	try 
    	{
    		// With n round names, rounds up to n show the menu and the round after them shows the
    		// winner. For example, with 5 names, round 5 still shows the menu and round 6 shows
    		// the winner.
    		if(game.getRound() < game.getRoundNames().length + 1)
    		{
    			view	= new MainMenuView(this);
    			setContentView(view);
    		} 
    		else 
    		{
    			view  = new WinnerView(this);
    			setContentView(view);
    		}
    	} 
    	catch (IOException ex) {}
    	catch (Exception ex)
    	{
    		// Any other failure while building a view starts a new game and closes this screen.
    		game.newGame();
    		finish();
    	}
    }
    
    private static String getDeviceInfo() 
    {
        return Build.BOARD +
                Build.BRAND +
                Build.CPU_ABI +
                Build.DEVICE;
    }
    
    /**
     * Joins the board, brand, CPU ABI and device strings and returns their String hash in decimal.
     * The same build fields therefore always give the same id, which is written to and compared
     * against the purchased.unlock key.
     */
    private static String getDeviceId_2() 
    {
    	String deviceInfo = Build.BOARD +
        Build.BRAND +
        Build.CPU_ABI +
        Build.DEVICE;
    	
        String id = String.valueOf(deviceInfo.hashCode());
    	
    	return id;
    }
    
    
    final Handler freeNoteHandler = new Handler();
    AlertDialog freeNoteDialog = null;
    
    public Handler mReadyHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			// When billing is ready, past transactions are restored only if the game is not
			// already marked as purchased.
			if(!game.isPurchased()) BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
		}
	};
	
	public Handler mTransactionHandler = new Handler() 
	{
		@Override public void handleMessage(Message msg) 
		{
			// Brings the game's purchased flag in line with the latest purchase. Dialogs appear
			// only when the flag actually changes, so repeated reports of the same state stay
			// silent.
			if(!game.isFull() && BillingHelper.latestPurchase != null)
			{
				if(BillingHelper.latestPurchase.isPurchased()) 
				{
					if(!game.isPurchased())
					{
						game.setPurchased(true);
						((MainMenuActivity)mContext).purchaseCompleted();
					}
				} 
				else 
				{
					if(game.isPurchased())
					{
						game.setPurchased(false);
						// A refund and any other non-purchased state get different messages.
						if(BillingHelper.latestPurchase.purchaseState == C.PurchaseState.REFUNDED)
						{
							((MainMenuActivity)mContext).purchaseRefunded();
						}
						else
						{
							((MainMenuActivity)mContext).purchaseCancelled();
						}
					}
				}
					
				SharedPreferences settings = getApplicationContext()
						.getSharedPreferences(game.getPackage(), 0);
				
	            // The preference follows the final flag: the device hash is written when purchased
	            // and the key is removed otherwise, and onCreate reads this back on the next
	            // launch.
	            if (game.isPurchased()) 
	            {
	            	settings.edit().putString("purchased.unlock", MainMenuActivity.getDeviceId_2()).commit();
	            }
	            else
	            {
	            	if(settings.contains("purchased.unlock"))
	            	{
	            		settings.edit().remove("purchased.unlock").commit();
	            	}
	            }
			}
		}
	};
    
    protected void serviceStarted() 
    {
		new AlertDialog.Builder(this)
		 		.setIcon(android.R.drawable.ic_dialog_info)
		 		.setTitle("Service started")
		 		.setMessage("Thank you for your purchase! Full game content is now unlocked. Best of luck in final stages!")
		 		.setPositiveButton("Ok", null)
		 		.show();
		
		 BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
    }

    /**
     * purchasedNow separates a purchase started from this screen from one recovered by restoring
     * transactions. The recovered case also dismisses any open free-version note before showing
     * its own message.
     */
    protected void purchaseCompleted() 
    {
        view.updatePremium();
		if(purchasedNow)
		{
			new AlertDialog.Builder(this)
		 		.setIcon(android.R.drawable.ic_dialog_info)
		 		.setTitle("Full game unlocked")
		 		.setMessage("Thank you for your purchase! Full game content is now unlocked. Best of luck in the final stages!")
		 		.setPositiveButton("Ok", null)
		 		.show();
		}
		else
		{
			if(freeNoteDialog != null) freeNoteDialog.dismiss();
			
			new AlertDialog.Builder(this)
		 		.setIcon(android.R.drawable.ic_dialog_info)
		 		.setTitle("Full game unlocked")
		 		.setMessage("You have previously purchased the full version of this game. Full game content is now unlocked. Thank you!")
		 		.setPositiveButton("Ok", null)
		 		.show();
		}
	}

	protected void purchaseRefunded()
	{
		// The star is refreshed before the dialog, so it already shows the locked state.
		view.updatePremium();
		
		new AlertDialog.Builder(this)
 		.setIcon(android.R.drawable.ic_dialog_info)
 		.setTitle("Content locked")
 		.setMessage("Purchase of the full game was refunded so final stages of the tournament are now locked.")
 		.setPositiveButton("Ok", null)
 		.show();
	}
	
    protected void purchaseCancelled() 
    {
		view.updatePremium();
		
		// The market name is the app name with Free removed and the result trimmed, so Cup Free
		// becomes Cup.
		new AlertDialog.Builder(this)
	 		.setIcon(android.R.drawable.ic_dialog_info)
	 		.setTitle("Content locked")
	 		.setMessage("Purchase of the full game was cancelled. If the problem persist you can buy the full game (" + game.getAppName().replace("Free", "").trim() + ") directly from the market.")
			.setPositiveButton("Ok", null)
	 		.show();
    }
	
    protected void performAction(String action) 
    {
    	
        if(action.equals("matches")) 
        {
        	Intent help = new Intent(this, MatchesActivity.class);
        	startActivity(help);
        } 
        else if(action.equals("continue")) 
        {
        	// the free version blocks the final rounds until the game is purchased
        	if(game.isFull() || game.getRound() <= 3 || Match.getFutureMatchesByTeam(game.getMyTeam().getId(), game.getDate(), game.getMatches()).size() == 0)
    		{
        		Intent nextRound = new Intent(this, NextRoundActivity.class);
	        	startActivity(nextRound);
        	}
        	else
        	{    
        		// Past the gate above, a purchase is required. A game already marked purchased
        		// goes straight to the next round.
        		if(!game.isPurchased())
        		{
	        		if (BillingHelper.isBillingSupported()) 
	        		{
	                        new AlertDialog.Builder(this)
	     	        		.setIcon(android.R.drawable.ic_dialog_info)
	     			 		.setTitle("Purchase full game")
	     			 		.setMessage("This game is free to play during the group stages. If you wish to continue, please purchase the full version, which will unlock the final stages and also help to further develop the game. The full version costs only \u00a30.99 (or your local equivalent) and you can continue playing right away. The payment is fast, secure and you will only need to make it once. Thank you for supporting the game!")
	     			 		.setPositiveButton("Purchase", new DialogInterface.OnClickListener() 
	     			 		{
	     	 					public void onClick(DialogInterface dialog, int which) 
	     	 					{
	     							// The purchase is requested only when there is an active
	     							// network. purchasedNow is set first so that the completion
	     							// dialog thanks the player for a new purchase.
	     							ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
	     							NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	     							
	     							if (activeNetwork != null) // connected to the internet
	     							{
	     							 		purchasedNow = true;
	     							 		BillingHelper.requestPurchase(mContext, "purchased");
	     							}
	     							else // not connected to the internet
	     							{
	     		 						new AlertDialog.Builder(MainMenuActivity.this)
	     		        		 				.setIcon(android.R.drawable.ic_dialog_alert)
	     		        		 				.setTitle("No internet connection")
	     		        		 				.setMessage("To purchase the game the application needs to connect to Google Play, however no internet connection is available. Please connect to the internet and repeat the purchase.")
	     		        		 				.setPositiveButton("Ok", null)
	     		        		 				.show();
	     							} 
	     	 					}
	     	 				}).setNegativeButton("No, thanks", null)
	     			 		.show();
	        		}
	        		else // can't purchase
	        		{
	 					new AlertDialog.Builder(MainMenuActivity.this)
	        		 		.setIcon(android.R.drawable.ic_dialog_alert)
	        		 		.setTitle("Purchase full game")
	        		 		.setMessage("To continue you have to purchase the full game. Unfortunately it's not possible to do it directly from your device. Please download the full version (" + game.getAppName().replace("Free", "").trim() + ") from the market.")
	        		 		.setPositiveButton("Ok", null)
	        		 		.show();
	        		}
        	
	        		// Draws the continue button image at (20, 400) after the dialogs are shown. A
	        		// failure to load it is ignored.
	        		try {view.addImage(20, 400, "image/buttons/continue.png");}
	        		catch (IOException ex) {}
        		}
        		else
        		{
        			Intent nextRound = new Intent(this, NextRoundActivity.class);
    	        	startActivity(nextRound);
        		}
        	}
        } 
        else if(action.equals("newgame")) 
        {
            game.newGame();
            finish();
        } 
        else if(action.equals("help")) 
        {
        	// Test mode turns on only after exactly four player-flag taps, then two opponent-flag
        	// taps, then one stadium tap since the last resume, followed by help. Any press out of
        	// that order sets its counter to 5, 3 or 2, a value that can no longer match.
        	if(playerFlagCount == 4 && opponentFlagCount == 2 && stadiumCount == 1)
        	{
        		new AlertDialog.Builder(this)
		 			.setIcon(android.R.drawable.ic_dialog_info)
		 			.setTitle("Test")
		 			.setMessage("Test mode is now on.")
		 			.setPositiveButton("Ok", null)
		 			.show();
        		game.setTest(true);
        	}
        	else
        	{
	        	Intent help = new Intent(this, HelpActivity.class);
	        	startActivity(help);
        	}
        }
        else if(action.equals("premium"))
        {
        	new AlertDialog.Builder(this)
		 			.setIcon(android.R.drawable.ic_dialog_info)
		 			.setTitle("Gold star")
		 			.setMessage("This gold star indicates you have purchased the full game and have access to the final stages of the tournament.")
		 			.setPositiveButton("Ok", null)
		 			.show();
        }
        else if(action.equals("no_premium"))
        {
        	// In test mode the white star grants the purchase directly, without billing.
        	if(game.isTest())
        	{
        		game.setPurchased(true);
        		purchaseCompleted();
        	}
        	else
        	{
	        	new AlertDialog.Builder(this)
			 		.setIcon(android.R.drawable.ic_dialog_info)
			 		.setTitle("White star")
			 		.setMessage("This white star indicates you have not yet purchased the full game. You can play freely during the group stages to see if you like the game. If you then wish to proceed to the final stages of the tournament you can purchase the full game (for only \u00a30.99) and the star will turn gold.")
			 		.setPositiveButton("Ok", null)
			 		.show();
        	}
        }

        else if(action.equals("playerFlag"))
        {
        	// In test mode the player flag marks a test run and goes on as if continue were
        	// pressed.
        	if(game.isTest())
        	{
        		game.setTestRun(true);
        		this.performAction("continue");
        	}
        	else if(opponentFlagCount != 0 || stadiumCount != 0) playerFlagCount = 5;
        	else playerFlagCount++;
        }
        else if(action.equals("opponentFlag"))
        {
        	// Counts only while the player flag is at exactly 4 and no stadium tap has come yet.
        	// For example, P P P P O O gives 4 and 2, while a third O sets 3 and breaks the
        	// sequence.
        	if(playerFlagCount != 4 || stadiumCount != 0) opponentFlagCount = 3;
        	else opponentFlagCount++;
        }
        else if(action.equals("stadium"))
        {
        	// The stadium tap counts only once, after 4 and 2; a second tap sets 2.
        	if(playerFlagCount != 4 || opponentFlagCount != 2 || stadiumCount != 0) stadiumCount = 2;
        	else stadiumCount++;
        }
    }
    
    public void onBackPressed() {
	 	AlertDialog.Builder builder = new AlertDialog.Builder(this)
 			.setIcon(android.R.drawable.ic_dialog_alert)
 			.setTitle("End game")
 			.setMessage("Do you really want to end the current game?")
 			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						// Ending the game starts a new one and closes this screen, which returns
 						// to the team picker.
 						game.newGame();
 						finish();
 					}
 				})
 			.setNegativeButton("No", null);
	
	 	AlertDialog alert = builder.create();
	 	alert.show();
	 }
}
