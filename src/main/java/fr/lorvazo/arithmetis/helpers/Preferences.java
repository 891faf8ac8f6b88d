/*
 * Wraps the default SharedPreferences with typed getters and setters for settings, coin counts,
 * per-level counters and one saved game. Every setter writes with apply(), so later reads in the
 * process see the new value at once while the disk write happens in the background. getFreeCoins
 * and getSavedGame both read and change state: the first records today's day of year and the
 * second clears the saved flag, so each reports its event once. saveGame and getSavedGame share a
 * set of literal keys and the same array sizes, which must stay in step.
 */
package fr.lorvazo.arithmetis.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.lorvazo.arithmetis.Points;

import java.util.Calendar;

public class Preferences {

    /**
     * These strings are the stored keys; renaming one leaves values already on the device under
     * the old name and unread.
     */
    private static final String COINS_QUANTITY = "coins_quantity";
    private static final String COINS_QUANTITY_USABLE = "coins_quantity_usable";
    private static final String LAST_FREE_COINS_DATE = "last_free_coins_date";
    private static final String ADS_REMOVED = "ads_removed";
    private static final String HAS_NOTED = "hasnoted";
    private static final String SOUND_ON = "sound_on";
    private static final String BG_COLOR = "bg_color";
    /**
     * Only a prefix: the level number is appended, so level 3 uses the key n_level_3.
     */
    private static final String N_LEVEL_ = "n_level_";
    private static final String FIRST_RUN = "first_run";
    private static final String SCORE_TIME_SPAN = "score_time_span";
    private static final String SCORE_COLLECTION = "score_collection";

    private static final String EXPLICIT_GOOGLE_SIGNOUT = "explicit_google_signout";

    /**
     * Returns true when the key was never written, like the sound and first-run flags, while the
     * ads and noted flags default to false.
     */
    public static Boolean getExplicitGoogleSignout(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(EXPLICIT_GOOGLE_SIGNOUT, true);
    }

    public static void setExplicitGoogleSignout(Context context, Boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(EXPLICIT_GOOGLE_SIGNOUT, val);
        editor.apply();
    }

    /**
     * Both coin counts default to 0 and use separate keys; nothing in this class keeps them in
     * step.
     */
    public static Integer getCoinsQuantity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(COINS_QUANTITY, 0);
    }

    public static void setCoinsQuantity(Context context, Integer val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(COINS_QUANTITY, val);
        editor.apply();
    }

    public static Integer getCoinsQuantityUsable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(COINS_QUANTITY_USABLE, 0);
    }

    public static void setCoinsQuantityUsable(Context context, Integer val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(COINS_QUANTITY_USABLE, val);
        editor.apply();
    }

    public static Boolean getAdsRemoved(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ADS_REMOVED, false);
    }

    public static void setAdsRemoved(Context context, Boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(ADS_REMOVED, val);
        editor.apply();
    }

    public static Boolean getHasNoted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_NOTED, false);
    }

    public static void setHasNoted(Context context, Boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(HAS_NOTED, val);
        editor.apply();
    }

    public static Boolean getSoundOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SOUND_ON, true);
    }

    public static void setSoundOn(Context context, Boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SOUND_ON, val);
        editor.apply();
    }

    /**
     * Defaults to 3 when unset; the setter stores any int with no range check.
     */
    public static int getBgColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(BG_COLOR, 3);
    }

    public static void setBgColor(Context context, int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(BG_COLOR, val);
        editor.apply();
    }

    public static Boolean getFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, Boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FIRST_RUN, val);
        editor.apply();
    }

    /**
     * The time span defaults to 2 and the collection to 0 when unset.
     */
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

    /**
     * Returns true at most once per day number: the first call on a new day stores that day and
     * returns true, later calls that day return false. Only DAY_OF_YEAR is compared, so with
     * stored 45 a call on day 45 returns false and one on day 46 returns true and stores 46; a
     * call on the same day number a year later, with none in between, also returns false.
     */
    public static Boolean getFreeCoins(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int doy = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastDoy = sp.getInt(LAST_FREE_COINS_DATE, -1);
        if (lastDoy == -1 || doy != lastDoy) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(LAST_FREE_COINS_DATE, doy);
            editor.apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored count for that level, or 0 if it was never incremented.
     */
    public static Integer getNlevelX(Context context, int level) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(N_LEVEL_+level, 0);
    }

    /**
     * Reads, increments and stores the level counter, capped at 1000: at 999 it stores and returns
     * 1000, at 1000 it returns 1000 without writing.
     */
    public static int incNlevelX(Context context, int level) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        int n = sp.getInt(N_LEVEL_+level, 0);
        if (n < 1000) {
            n++;
            editor.putInt(N_LEVEL_+level, n);
            editor.apply();
        }
        return n;
    }

    /**
     * Stores the whole game and sets saved to true through one editor, so all values are applied
     * together. tokenValues needs at least 5 entries and gridValues at least 25 or the loops throw
     * ArrayIndexOutOfBoundsException, and extra entries are not saved; a null x flag throws on
     * unboxing.
     */
    public static void saveGame(Context context, Points points, int[] tokenValues, int[] gridValues, int linesLeft,
                                Boolean x2done, Boolean x3done, Boolean x4done) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("saved", true);
        editor.putInt("saved_points", points.points);
        editor.putInt("saved_level", points.level);
        // Token i goes under saved_tokens_i, from saved_tokens_0 to saved_tokens_4.
        for (int i=0; i<5; i++) {
            editor.putInt("saved_tokens_" + i, tokenValues[i]);
        }
        // Grid cells are stored by flat index 0 to 24, the same order getSavedGame reads them
        // back.
        for (int i=0; i<25; i++) {
            editor.putInt("saved_grid_"+i, gridValues[i]);
        }
        editor.putInt("saved_lines_left", linesLeft);
        editor.putBoolean("saved_x2_done", x2done);
        editor.putBoolean("saved_x3_done", x3done);
        editor.putBoolean("saved_x4_done", x4done);
        editor.apply();

    }

    /**
     * Checks the flag without clearing it, unlike getSavedGame.
     */
    public static Boolean hasSavedGame(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("saved", false);
    }

    /**
     * Returns null when no save is flagged; otherwise rebuilds the state and clears the flag, so a
     * second call returns null. The other saved keys stay stored but are ignored until saveGame
     * sets the flag again.
     */
    public static SaveGameInfo getSavedGame(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean saved = sp.getBoolean("saved", false);
        if (!saved) {
            return null;
        } else {
            SaveGameInfo sgi = new SaveGameInfo();
            sgi.tokenValues = new int[5];
            sgi.gridValues = new int[25];
            // These defaults only apply if a key is missing while the flag is set; level and
            // linesLeft then fall back to 1, the rest to 0 or false.
            sgi.points = sp.getInt("saved_points", 0);
            sgi.level = sp.getInt("saved_level", 1);
            for (int i=0; i<5; i++) {
                sgi.tokenValues[i] = sp.getInt("saved_tokens_"+i, 0);
            }
            for (int i=0; i<25; i++) {
                sgi.gridValues[i] = sp.getInt("saved_grid_"+i, 0);
            }
            sgi.linesLeft = sp.getInt("saved_lines_left", 1);
            sgi.x2done = sp.getBoolean("saved_x2_done", false);
            sgi.x3done = sp.getBoolean("saved_x3_done", false);
            sgi.x4done = sp.getBoolean("saved_x4_done", false);

            // The flag is cleared only after every value has been copied into sgi.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("saved", false);
            editor.apply();

            return sgi;
        }
    }

    /**
     * Plain holder filled by getSavedGame, with 5 token values and 25 grid values in saved order.
     */
    public static class SaveGameInfo {
        public int level, points, linesLeft;
        public int[] tokenValues;
        public int[] gridValues;
        public Boolean x2done, x3done, x4done;
    }

}
