/*
 * Stand-in for the store's billing service (see README): the purchase states a
 * transaction can end in. Nothing here talks to a store.
 */
package com.dalbezo.footballcup.core.billing;

public class C {

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
