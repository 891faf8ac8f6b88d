/*
 * Tracks the player's coins as two static counters: the total and the part that can be spent now.
 * Each counter is read from Preferences the first time it is needed and written back after every
 * change. All methods share these caches, so Preferences is read at most once per counter.
 */
package fr.lorvazo.arithmetis;

import android.content.Context;

import fr.lorvazo.arithmetis.helpers.Preferences;

public class Coins {
	/**
	 * Prices charged per move and per change; they are mutable statics, not constants.
	 */
	public static int MOVE_COST = 1;
	public static int CHANGE_COST = 1;

	private static Integer quantity;
	private static Integer quantityUsable;

	public static Integer get(Context ctx) {
		if (quantity == null) {
			quantity = Preferences.getCoinsQuantity(ctx);
		}
		
		return quantity;
	}

	public static Integer getUsable(Context ctx) {
		if (quantityUsable == null) {
			quantityUsable = Preferences.getCoinsQuantityUsable(ctx);
		}
		
		return quantityUsable;
	}

	public static Integer remove(Context ctx, int qty) {
		if (quantity == null) {
			quantity = Preferences.getCoinsQuantity(ctx);
		}
		
		// Both counts fall by qty with no floor, and hasEnough checks only the usable count.
		quantity -= qty;
		Preferences.setCoinsQuantity(ctx, quantity);

		if (quantityUsable == null) {
			quantityUsable = Preferences.getCoinsQuantityUsable(ctx);
		}
		
		quantityUsable -= qty;
		Preferences.setCoinsQuantityUsable(ctx, quantityUsable);

		return quantity;
	}

	public static Integer add(Context ctx, int qty) {
		if (quantity == null) {
			quantity = Preferences.getCoinsQuantity(ctx);
		}
		
		quantity += qty;
		Preferences.setCoinsQuantity(ctx, quantity);

		// Example: total 0 and usable 0, then add 5 gives total 5, and addUsable then raises
		// usable to 1.
		if (getUsable(ctx) == 0) {
			// at least one coin usable when you just got coins
			addUsable(ctx, 1);
		}

		return quantity;
	}
	
	public static Integer set(Context ctx, int qty) {
		if (quantity == null) {
			quantity = Preferences.getCoinsQuantity(ctx);
		}
		
		// Only the total is replaced; the usable count is left as it was.
		quantity = qty;
		Preferences.setCoinsQuantity(ctx, quantity);

		return quantity;
	}
	
	public static void resetUsable(Context ctx) {
		quantityUsable = 0;
		Preferences.setCoinsQuantityUsable(ctx, quantityUsable);
	}

	public static Integer addUsable(Context ctx, int qty) {
		if (quantity == null) {
			quantity = Preferences.getCoinsQuantity(ctx);
		}
		if (quantityUsable == null) {
			quantityUsable = Preferences.getCoinsQuantityUsable(ctx);
		}
		// The check uses the values before adding: total 3 and usable 2 plus 5 gives usable 7,
		// while total 3 and usable 3 stays unchanged.
		if (quantity > quantityUsable) {
			quantityUsable += qty;
			Preferences.setCoinsQuantityUsable(ctx, quantityUsable);
		}
		return quantityUsable;
	}

	public static Boolean hasEnough(Context ctx, int qty) {
		if (quantityUsable == null) {
			quantityUsable = Preferences.getCoinsQuantityUsable(ctx);
		}
		return (quantityUsable >= qty);
	}
}
