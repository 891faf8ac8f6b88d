package fr.lorvazo.arithmetis.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shares the default SharedPreferences file with Preferences, so its key names must not clash with
 * the ones used there. The time span defaults to 2 and the collection to 0 when unset.
 */
public class Preferences2 {

    private static final String SCORE_TIME_SPAN = "score_time_span";
    private static final String SCORE_COLLECTION = "score_collection";

    public static int getScoreTimeSpan(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SCORE_TIME_SPAN, 2);
    }

    public static void setScoreTimeSpan(Context context, int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SCORE_TIME_SPAN, val);
        editor.apply();
    }

    public static int getScoreCollection(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SCORE_COLLECTION, 0);
    }

    public static void setScoreCollection(Context context, int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SCORE_COLLECTION, val);
        editor.apply();
    }
}
