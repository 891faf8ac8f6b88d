/*
 * Wraps one GoogleApiClient with the Play Games, Plus and AppInvite APIs, shared through a lazily
 * built singleton that holds the most recent activity. The sign-in flow runs through the
 * connection callbacks. On failure, onConnectionFailed may start a resolution activity, whose
 * result comes back through onSignIn to reconnect, and onConnected then notifies the activity.
 * Each leaderboard and achievement operation first checks that the client exists and is connected,
 * and otherwise does nothing. Unlock and step updates chain into loadAchievements, so the XP and
 * count TextViews are refreshed from the server's new state.
 */
package fr.lorvazo.arithmetis.services;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import fr.lorvazo.arithmetis.GameActivity;
import fr.lorvazo.arithmetis.R;
import fr.lorvazo.arithmetis.helpers.Preferences;

public class GooglePlay implements
							GoogleApiClient.ConnectionCallbacks,
							GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code handed to BaseGameUtils for the resolution activity; the activity's result for
	 * it is expected to reach onSignIn.
	 */
	public static int RC_SIGN_IN = 9001;
	
	// Request codes for the UIs that we show with startActivityForResult:
	private final static int REQUEST_ACHIEVEMENTS = 9002;
	private final static int REQUEST_LEADERBOARD = 9003;
	/**
	 * Public so the activity can recognise the result of the settings screen.
	 */
	public final static int REQUEST_SETTINGS = 9004;
	private final static int REQUEST_ALL_LEADERBOARDS = 9005;
	
	// Are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;
	
	// Has the user clicked the sign-in button?
	public boolean mSignInClicked = false;

	// Set to true to automatically start the sign in flow when the Activity starts.
	// Set to false to require the user to click the button in order to sign in.
	private boolean mAutoStartSignInFlow = true;
	
	
	/**
	 * Built once in the constructor and kept for the life of the singleton, even when the activity
	 * changes.
	 */
	public GoogleApiClient mGoogleApiClient;
	
	
	/**
	 * Static and replaced on each getInstance call, so callbacks and resource lookups always use
	 * the latest activity.
	 */
	private static GameActivity mActivity;

	private static GooglePlay INSTANCE = null;
	 
    /**
     * The builder reads the static mActivity, not the parameter, so it relies on getInstance
     * assigning that field before construction.
     */
    private GooglePlay(GameActivity activity)
    {
    	
    	// Create the Google Api Client with access to the Play Games services
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)        
        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
        .addApi(Plus.API)
        .addApi(AppInvite.API)
        .build();
    	
    }

	public static GooglePlay getInstance(GameActivity activity) {
        // This assignment must come before the constructor runs, because the client builder uses
        // this field as its context.
        mActivity = activity;
        
        if (INSTANCE == null){
            INSTANCE = new GooglePlay(activity);
        }
        return INSTANCE;
    }
    
    /**
     * Only a response of Activity.RESULT_OK attempts a reconnect. Both
     * flags are cleared first so a later failure can start a new resolution.
     */
    public void onSignIn(int request, int response) {
    	mSignInClicked = false;
        mResolvingConnectionFailure = false;
        if (response == Activity.RESULT_OK) {
	          mGoogleApiClient.connect();
	      } else {
	          // Shows the error dialog for this request and response with the signin_failure
	          // message; no reconnect is attempted.
	          BaseGameUtils.showActivityResultError(mActivity,request,response,R.string.signin_failure);
	      }
    }
    
    
    /**
     * Requests the current player's score asynchronously, using the time span and collection
     * stored in Preferences, and fills the two views in the callback. If the client is not
     * connected, the views keep their text.
     */
    public void loadLeaderboard(String leaderboardResId, final TextView bestscore, final TextView scorerank) {
		 
        if( mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {

        	
			// Only exceptions thrown while issuing the request are caught; the callback runs
			// later, outside this try.
			try {
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
						mGoogleApiClient, leaderboardResId ,
						Preferences.getScoreTimeSpan(mActivity), Preferences.getScoreCollection(mActivity))
					.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						@Override
			            public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
							LeaderboardScore score = scoreResult.getScore();
							// A null score sets both views to "-"; a score missing only its rank
							// or only its display value sets just that view to "-".
							if(score!=null){
								String displayRank = score.getDisplayRank();
								String displayScore = score.getDisplayScore();
								
								if(displayRank!=null){
									scorerank.setText(displayRank);
								}
								else{
									scorerank.setText("-");
								}
								
								if(displayScore!=null){
									bestscore.setText(displayScore);	
								}
								else{
									bestscore.setText("-");
								}	
								
							}
							else{
								scorerank.setText("-");
								bestscore.setText("-");
							}
			            }						
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
	}
	
    
    /**
     * Loads every achievement, locked or not, and counts them in the callback. The views show XP
     * from unlocked standard achievements plus unlocked/total. For example, 10 achievements, 4 of
     * them unlocked standard ones worth 5, 5, 10 and 20 XP, give "40xp" and "4 / 10".
     */
    public void loadAchievements(final TextView tvXps, final TextView tvAchs) {
        
        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
        	
        	// False lets the library answer from its local cache instead of forcing a server
        	// fetch.
        	boolean forceReload = false;
        	
			Games.Achievements.load(mGoogleApiClient, forceReload)
					.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

						@Override
						public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
			                long totalAchievements = 0;
			                long achievementsDone = 0;
			                long xps = 0;
			                long xpsCurrent = 0;
			                long stepsAch = 0;
			                long stepsCurrent = 0;
			                
			                String ach_formulas2 = mActivity.getResources().getString(R.string.achievement_2_formulas);
			                String ach_formulas3 = mActivity.getResources().getString(R.string.achievement_3_formulas);
			                String ach_formulas4 = mActivity.getResources().getString(R.string.achievement_4_formulas);
			                Boolean ach_f2_done = false;
			                Boolean ach_f3_done = false;
			                Boolean ach_f4_done = false;
			                
			                for (Achievement ach : loadAchievementsResult.getAchievements()) {
			                 	
			                	totalAchievements++;	
			                	if(ach.getState()==Achievement.STATE_UNLOCKED){
			                		achievementsDone++;
			                	}

			                	switch (ach.getType()) {
			                	// Incremental achievements add only steps here, so their XP never
			                	// enters the displayed total.
			                	case Achievement.TYPE_INCREMENTAL:
			                		stepsAch+=ach.getTotalSteps();
			                		stepsCurrent+=ach.getCurrentSteps();
			                		break;
			                	case Achievement.TYPE_STANDARD :
			                		xps+=ach.getXpValue();
			                		if(ach.getState()==Achievement.STATE_UNLOCKED){
			                			xpsCurrent+=ach.getXpValue();
			                		}
			                		break;
			                	}
			                	
			                	// These flags are set only for unlocked ids: the loaded list
			                	// holds the locked achievements too.
			                	String sid = ach.getAchievementId();
			                	if(ach.getState()!=Achievement.STATE_UNLOCKED) continue;
			                	
			                	// Achievement ids are compared with the ids stored in the string
			                	// resources.
			                	if(sid.equals(ach_formulas2)) ach_f2_done = true;
			                	if(sid.equals(ach_formulas3)) ach_f3_done = true;
			                	if(sid.equals(ach_formulas4)) ach_f4_done = true;
			                }
			             
			                
			                
			                 		                
			                // Reveals every entry of achieve_all_at_level once all three are
			                // unlocked.
			                if( ach_f2_done && ach_f3_done && ach_f4_done ) {
			                	String[] achs_levels = mActivity.getResources().getStringArray(R.array.achieve_all_at_level);
			                	for(int i=0 ; i < achs_levels.length ; i++) {
			                		// Fire-and-forget reveal calls; they are issued again on every
			                		// load once all three flags hold.
			                		Games.Achievements.reveal(mGoogleApiClient, achs_levels[i]);
			                	}
			                }
			                
			                // Released only after the loop, because the Achievement objects read
			                // above come from this result's buffer.
			                loadAchievementsResult.release(); 
			                tvXps.setText(xpsCurrent+"xp");
			                tvAchs.setText(achievementsDone+" / "+totalAchievements);
						}
					});
			
        	
        }
       
    }

	public void disconnect() {
		if( mGoogleApiClient!=null )
	    {
			mGoogleApiClient.disconnect();
	    }
	}
	
    @Override
    public void onConnected(Bundle connectionHint) {
    	
    	// Hands control back to the activity once the client is connected.
    	mActivity.onServiceConnected();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    
	@Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failure that arrives while a resolution is running is ignored, so only one resolution
		// activity is started at a time.
		if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Both triggers are cleared, so after the first automatic attempt only a new sign-in
            // click starts another resolution.
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure using BaseGameUtils.
            if (!BaseGameUtils.resolveConnectionFailure(mActivity,
            		mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, mActivity.getResources().getString(R.string.signin_other_error))) {
                // False means no resolution activity was started, so the flag is cleared to let a
                // later failure try again.
                mResolvingConnectionFailure = false;
            }
        }
		
	}
	
    /**
     * Opens the achievements screen under REQUEST_ACHIEVEMENTS; the leaderboard and settings
     * viewers below follow the same connected-check and request-code pattern.
     */
    public void viewAchievements() {  

        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
        	try {
                    mActivity.startActivityForResult(Games.Achievements.
                    		getAchievementsIntent(mGoogleApiClient),REQUEST_ACHIEVEMENTS);  
				
			} catch (Exception e) {
				e.printStackTrace();
			}
  
        }

          
    }
    
    public void viewLeaderboard(String leaderboardResId) {
        
        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
        	try {
        		mActivity.startActivityForResult((Games.Leaderboards.
                        getLeaderboardIntent(mGoogleApiClient,leaderboardResId)), REQUEST_LEADERBOARD);
			} catch (Exception e) {
				e.printStackTrace();
			}
              
        }

          
    }
    
    public void viewAllLeaderboards() {
        
        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
        	try {
                mActivity.startActivityForResult((Games.Leaderboards.
                		getAllLeaderboardsIntent(mGoogleApiClient)), REQUEST_ALL_LEADERBOARDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
        }
          
    }
	
	public void viewSettings() {    
        
		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try {
				mActivity.startActivityForResult((Games.
						getSettingsIntent(mGoogleApiClient)), REQUEST_SETTINGS);
			} catch (Exception e) {
				e.printStackTrace();
			}
          
		}
	}
	
	
	/**
	 * Takes the achievement id from a string resource. Whatever the result's status, the callback
	 * reloads the achievements into the two views.
	 */
	public void achievementSetSteps(int stringId, final int value, final TextView tvXps, final TextView tvAchs) {

		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try {
                    Games.Achievements.setStepsImmediate(
                    		mGoogleApiClient, mActivity.getResources().getString(stringId), value)
                    		.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
        				    
        				    	// Refresh the displayed achievements once the update is done
		        				@Override
		        				public void onResult(Achievements.UpdateAchievementResult result) {
		        					loadAchievements(tvXps,tvAchs);
		        				}
		                		
		                		}
		                	);
                    
			} catch (Exception e) {
				e.printStackTrace();
			}
            
		}	
	}
	
	
	/**
	 * Sends the increment without a callback, so displayed XP and counts stay as they are until
	 * the next loadAchievements.
	 */
	public void increment(int stringId, int value) {
		
		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try {
                    Games.Achievements.increment(
                    		mGoogleApiClient, mActivity.getResources().getString(stringId), value);
                    
			} catch (Exception e) {
				e.printStackTrace();
			}
            
		}	
		
	}
	
	public void reveal(int stringId) {
		
		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try { 
				Games.Achievements.reveal(
                		mGoogleApiClient, mActivity.getResources().getString(stringId));	 
			} catch (Exception e) {
				e.printStackTrace();
			}
            
		}		
	}
	
	/**
	 * Unlocks at once, then refreshes the views from a fresh loadAchievements.
	 */
	public void achievementUnlock(int stringId, final TextView tvXps, final TextView tvAchs) {

		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try {
                    Games.Achievements.unlockImmediate(
                    		mGoogleApiClient, mActivity.getResources().getString(stringId)
							).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
        				    
        				    	// Refresh the displayed achievements once the update is done
		        				@Override
		        				public void onResult(Achievements.UpdateAchievementResult result) {
		        					loadAchievements(tvXps,tvAchs);
		        				}
		                		
		                		}
		                	);
                    
			} catch (Exception e) {
				e.printStackTrace();
			}
            
		}	
		
	}
	
	
	public void achievementUnlockAllDone(int level, final TextView tvXps, final TextView tvAchs) {

		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try {
				// The level is 1-based: level 1 unlocks gameAchieve[0]. A level of 0 or beyond the
				// array length throws ArrayIndexOutOfBoundsException, which the catch below
				// prints.
				String[] gameAchieve = mActivity.getResources().getStringArray(R.array.achieve_all_at_level);
					                    
				Games.Achievements.unlockImmediate(
                    		mGoogleApiClient, gameAchieve[level-1]
                    				).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    					// Refresh the displayed achievements once the update is done
                    					@Override
                    					public void onResult(Achievements.UpdateAchievementResult result) {

                    						loadAchievements(tvXps,tvAchs);
                    					}
                                	});
                    
			} catch (Exception e) {
				e.printStackTrace();
			}
            
		}  
		
	}
	
	
	public void leaderboardSetScore(String leaderboardStrId, long score, String scoreTag, final TextView bestscore, final TextView scorerank) {

		if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
			try {
				// The callback is empty, so bestscore and scorerank are not updated here;
				// loadLeaderboard has to be called to show the new value.
				Games.Leaderboards.submitScoreImmediate(
						mGoogleApiClient, leaderboardStrId, score, scoreTag
								).setResultCallback(
										new ResultCallback<Leaderboards.SubmitScoreResult>() {
		        				    
										@Override
		        						public void onResult(Leaderboards.SubmitScoreResult result) {
										}
                		
                		} );
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
		
	}


	/**
	 * The level sets how far sign-out goes: 0 only disconnects, 1 also clears the default Plus
	 * account, and 2 or more also revokes access. For example, level 2 runs both Plus calls, then
	 * disconnects only if the client still reports itself connected.
	 */
	public void signoutService(int level) {
        if (mGoogleApiClient != null) {
        
            if (level > 0) {
              Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            }

            if (level > 1) {
              Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
            }

            if (mGoogleApiClient.isConnected()) {
              mGoogleApiClient.disconnect();
            }
        }
	}
    
}
