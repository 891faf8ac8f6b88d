/*
 * Starts analytics tracking and forwards events to AppTracker only in the GPLAY flavor when FAMILY
 * is off; in other builds both calls do nothing.
 */
package fr.lorvazo.arithmetis;

import android.app.Application;

import fr.lorvazo.arithmetis.helpers.Flavor;

public class MyApp extends Application {
	
	/**
	 * Category and action names that callers pass to trackerSend.
	 */
	public static final String TRACK_CATEGORY_PLAY ="Play";
	public static final String TRACK_ACTION_START ="Start";
	public static final String TRACK_ACTION_SAVE ="SaveAndQuit";
	public static final String TRACK_ACTION_RESTART ="Restart";
	public static final String TRACK_ACTION_QUIT ="Quit";

	@Override
	public void onCreate() {
		if (Flavor.GPLAY && !Flavor.FAMILY) {
			AppTracker.create(getApplicationContext());
		}
	}
	
	public static void trackerSend(String screen, String category, String action, String label, Long value) {
		if (Flavor.GPLAY && !Flavor.FAMILY) {
			AppTracker.send(screen, category, action, label, value);
		}
	}
	
	
}
