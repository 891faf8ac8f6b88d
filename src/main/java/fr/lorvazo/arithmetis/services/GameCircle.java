/*
 * Keeps one shared instance that records the activity passed to each getInstance call. Every
 * instance method has an empty body, so calls through this class leave the activity and any
 * TextView arguments unchanged.
 */
package fr.lorvazo.arithmetis.services;

import android.widget.TextView;

import fr.lorvazo.arithmetis.GameActivity;

public class GameCircle {
	
	/**
	 * Three int codes, 1 to 3, exposed as public constants; nothing in this class reads them.
	 */
	public final static int GLOBAL_ALL_TIME = 1;
	public final static int GLOBAL_WEEK = 2;
	public final static int GLOBAL_DAY = 3;
	
	
	/**
	 * Static, so it is overwritten by every getInstance call even after the instance exists.
	 */
	private static GameActivity mActivity;

	private static GameCircle INSTANCE = null;
	 
    private GameCircle(GameActivity activity)
    {
    	mActivity = activity;
    }

	/**
	 * Creates the instance only on the first call; each call still stores the given activity, so
	 * the latest activity replaces the earlier one.
	 */
	public static GameCircle getInstance(GameActivity activity) {
        mActivity = activity;
        
        if (INSTANCE == null){
            INSTANCE = new GameCircle(activity);
        }
        return INSTANCE;
    }
    
	public void onResume() {
	}
	
	
    public void onPause() {
    }
	
	
    public void viewLeaderboards() {
    }
    
	public void viewLeaderboard(String leaderboardId) {
    }

    
    public void leaderboardSetScore(String leaderboardStrId, long score, String scoreTag, TextView bestscore, TextView scorerank) {
    }

    
    public void loadLeaderboard(String leaderboardResId, TextView bestscore, TextView scorerank) {
    }
    
    public void viewAchievements() {
    }

    
    public void achievementUnlock(int stringId, TextView tvXps, TextView tvAchs) {
    }
    
    public void loadAchievements(TextView tvXps, TextView tvAchs) {
    }
    
    
    public void buyProductAmz(String productSku) {
    }
    
    public void setupIAPOnCreate() {
    }
    
    public void initInterstitial() {
    }
    
    public void showInterstitial() {
    }
    
    
    
}
