package fr.lorvazo.arithmetis;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's Google Analytics tracker. create must run before send.
 */
public class AppTracker {
    private static Tracker tracker;

    public static void create(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));
    }

    /** Sets the screen, then sends one event; value is left out when null. */
    public static void send(String screen, String category, String action, String label, Long value) {
        tracker.setScreenName(screen);
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label);
        if (value != null) {
            event.setValue(value);
        }
        tracker.send(event.build());
    }
}
