/*
 * Stand-in for the store's billing service (see README): holds the game and makes
 * the nonce a restore request carries. It verifies nothing, as no store answers.
 */
package com.dalbezo.footballcup.core.billing;

import com.dalbezo.footballcup.core.framework.Game;

import java.security.SecureRandom;

public class BillingSecurity {

	public static Game GAME;

	private static final SecureRandom RANDOM = new SecureRandom();

	public static long generateNonce() {
		return RANDOM.nextLong();
	}
}
