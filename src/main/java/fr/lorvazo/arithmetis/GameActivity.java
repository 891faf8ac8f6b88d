/*
 * Hosts the arithmetic game: it swaps a GameActivityFragment into the container and ties it to a
 * game service picked from the Flavor flags (Google Play games, GameCircle or none), to in-app
 * purchases, to interstitial and rewarded video ads, and to app invites. The fragment and the
 * dialog fragments call back into this activity through setLevel, tokenChosen, the achievement and
 * leaderboard wrappers, and onDialogClick, which dispatches on the dialog's class and the clicked
 * view id. mService is chosen once in onCreate and gates every service call. The level field,
 * updated by setLevel, selects the leaderboard id and the background colors. Persistent state such
 * as coins, sign-out choice, ads removal and rating lives in Coins and Preferences.
 */
package fr.lorvazo.arithmetis;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import fr.lorvazo.arithmetis.dialogs.BgColorDialogFragment;
import fr.lorvazo.arithmetis.dialogs.GetCoinsDialogFragment;
import fr.lorvazo.arithmetis.dialogs.LeaderboardsDialogFragment;
import fr.lorvazo.arithmetis.dialogs.LostDialogFragment;
import fr.lorvazo.arithmetis.dialogs.ScoreSetDisplayDialogFragment;
import fr.lorvazo.arithmetis.dialogs.SettingsDialogFragment;
import fr.lorvazo.arithmetis.dialogs.StartLevelDialogFragment;
import fr.lorvazo.arithmetis.dialogs.TokenChoiceDialogFragment;
import fr.lorvazo.arithmetis.dialogs.WinDialogFragment;
import fr.lorvazo.arithmetis.helpers.Flavor;
import fr.lorvazo.arithmetis.helpers.Preferences;
import fr.lorvazo.arithmetis.helpers.SoundEffects;
import fr.lorvazo.arithmetis.iab.IabHelper;
import fr.lorvazo.arithmetis.iab.IabResult;
import fr.lorvazo.arithmetis.iab.Inventory;
import fr.lorvazo.arithmetis.iab.Purchase;
import fr.lorvazo.arithmetis.services.GameCircle;
import fr.lorvazo.arithmetis.services.GooglePlay;

    /**
     * Serves as click listener for its own header buttons and as the IUnityAdsListener that
     * receives the rewarded video callbacks.
     */
    public class GameActivity extends AppCompatActivity implements View.OnClickListener, IUnityAdsListener {

        /**
         * Request codes matched in onActivityResult: REQUEST_BUY is passed to the billing helper,
         * REQUEST_INVITE credits coins per invitation sent, and REQUEST_AFTER_MARKET records that
         * the app was rated.
         */
        private static final int REQUEST_BUY = 10001;
        private static final int REQUEST_INVITE = 10002;
        private static final int REQUEST_AFTER_MARKET = 10003;
        /**
         * Product SKUs, compared with purchase.getSku() after a Google Play purchase and passed
         * through buyProduct to either store.
         */
        private static final String REMOVE_ADS = "remove_ads";
        private static final String TEN_COINS = "ten_coins";
        private static final String FIFTY_COINS = "fifty_coins";
        /**
         * Service identifiers are always compared as SERVICE_X.equals(mService), so the check
         * stays false without throwing when mService is null.
         */
        private static final Integer SERVICE_GOOGLE_PLAY = 1;
        private static final Integer SERVICE_AMZ = 2;
        /**
         * Static, so it is shared by every instance; backMenu sets it, and the dialog's
         * onDestroyView and the second back press in onKeyDown clear it.
         */
        public static Boolean backMenuOpened = false;
        GooglePlay googlePlayInstance;
        SoundEffects soundEffects;
        /**
         * Selected once in onCreate from the flavor flags; null means no game service, and every
         * service wrapper then does nothing.
         */
        private Integer mService = null;
        private TextView tvXps;
        private TextView tvAchs;
        private TextView bestscore;
        private TextView scorerank;
        private View viewAchievements;
        private View viewLeaderboard;
        private View btnMainMenu;
        private ImageButton btnService;
        private IabHelper mIabHelper;
        /**
         * The fragment now in the container; recreateGameFragment replaces it, and the coin,
         * token, points and save calls all go through it.
         */
        private GameActivityFragment gameFragment;
        private int nRestarts;
        /**
         * Holds the latest referral intent received while the API client was not connected;
         * onServiceConnected replays it and clears it, and a newer intent overwrites an older one.
         */
        private Intent mCachedInvitationIntent;
        /**
         * Created in onStart and unregistered in onStop, so deep links are only handled while the
         * activity is visible.
         */
        private BroadcastReceiver mDeepLinkReceiver = null;
        /**
         * Current game level, starting at 1; setLevel writes it only after redisplayBackground has
         * read the old value as the animation's start color.
         */
        private int level = 1;
        /**
         * The setup order matters: the views used by displayServicesElements are looked up before
         * it is first called, and mService is set before any check that reads it.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_game);

            // Keeps the display awake for as long as this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d("arith", "Flavor is for Amz: " + Flavor.AMZ);
            Log.d("arith", "Flavor is for Gplay: " + Flavor.GPLAY);

            // If that is the first time the user has run this app, we display the tutorial
            if (Preferences.getFirstRun(this)) {
                startActivity(new Intent(this, TutorialActivity.class));
                Preferences.setFirstRun(this, false);
            }

            // The day's free coin, once a day
            if (Preferences.getFreeCoins(this)) {
                Coins.add(this, 1);
            }

            // Game setup runs only when the inflated layout has a container view.
            if (findViewById(R.id.container) != null) {
                // Fresh launch: without a saved game the level 1 fragment is created and the start
                // level dialog may be offered; with a saved game only the fragment is created, and
                // no start level is asked.
                if (savedInstanceState == null) {
                    Boolean savedGame = Preferences.hasSavedGame(this);
                    if (savedGame == false) {
                        recreateGameFragment(1);
                        queryStartLevel();
                    } else {
                        recreateGameFragment(1);
                    }
                } else {
                    // After a recreation the FragmentManager has restored the fragment already, so
                    // it is reused rather than added again; a new one is created only if none is
                    // found.
                    gameFragment = (GameActivityFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                    if (gameFragment == null) {
                        recreateGameFragment(1);
                    }
                }
            }

            // The AMZ flavor swaps in its own achievement and leaderboard icons.
            if (Flavor.AMZ) {
                ((ImageView)findViewById(R.id.img_achievements)).setImageResource(R.drawable.achievement);
                ((ImageView)findViewById(R.id.img_leaderboards)).setImageResource(R.drawable.leaderboard);
            }

            // init UI views
            tvXps = (TextView) findViewById(R.id.xps);
            tvAchs = (TextView) findViewById(R.id.achs);
            bestscore = (TextView) findViewById(R.id.bestscore);
            scorerank = (TextView) findViewById(R.id.scorerank);
            btnService = (ImageButton) findViewById(R.id.btn_service);
            btnService.setOnClickListener(this);
            btnMainMenu = findViewById(R.id.mainmenu);
            btnMainMenu.setOnClickListener(this);

            // Pick the game service matching the flavor
            if (Flavor.GPLAY && !Flavor.FAMILY) {
                googlePlayInstance = GooglePlay.getInstance(this);
                mService = SERVICE_GOOGLE_PLAY;
            } else if (Flavor.AMZ) {
                btnService.setVisibility(View.GONE);
                mService = SERVICE_AMZ;
            } else {
                mService = null;
            }

            viewAchievements = findViewById(R.id.view_achievements);
            viewAchievements.setOnClickListener(this);
            viewLeaderboard = findViewById(R.id.view_leaderboards);
            viewLeaderboard.setOnClickListener(this);

            // View elevation exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 21) {
                float elevation = getResources().getDimensionPixelSize(R.dimen.buttons_elevation);
                Log.d("arith", "elevation: " + elevation);
                viewAchievements.setElevation(elevation);
                viewLeaderboard.setElevation(elevation);
            }

            // FAMILY builds hide the achievement and leaderboard views; with mService null nothing
            // shows them again.
            if (Flavor.FAMILY) {
                displayServicesElements(false);
            }

            // On Google Play the service views stay hidden until onServiceConnected shows them.
            // Billing is set up, and on success the owned REMOVE_ADS purchase is written to
            // Preferences, where the ad checks and restarts read it.
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                displayServicesElements(false);
                mIabHelper = new IabHelper(this, getResources().getString(R.string.toto));
                mIabHelper.enableDebugLogging(true, "TAG");
                mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            Log.d("arith", "Problem setting up In-app Billing: " + result);
                        } else {
                            Log.d("arith", "IAB is OK");
                            // We check if the user holds the REMOVE_ADS product, if yes we hide ads
                            mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                    if (result.isFailure()) {
                                        Log.d("arith", "query error");
                                    } else {
                                        Log.d("arith", "has remove_ads: " + inv.hasPurchase(REMOVE_ADS));
                                        Preferences.setAdsRemoved(GameActivity.this, inv.hasPurchase(REMOVE_ADS));
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // A null helper tells onDestroy and onActivityResult that there is no billing to
                // dispose of or forward to.
                mIabHelper = null;
            }

            if (SERVICE_AMZ.equals(mService)) {
                GameCircle.getInstance(this).setupIAPOnCreate();
            }

            // Only on the first creation, so a referral is not processed again when the activity
            // is recreated.
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                if (AppInviteReferral.hasReferral(intent)) {
                    processReferralIntent(getIntent());
                }
            }

            // Request interstitial ad unless ads were removed
            if (!Flavor.FAMILY && Flavor.GPLAY && !Preferences.getAdsRemoved(this)) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitiel_ad_unit_id));
                requestNewInterstitial();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                });
            }

            if (Flavor.AMZ) {
                GameCircle.getInstance(this).initInterstitial();
            }

            Log.d("unityads", "init");
            // The same condition guards UnityAds.changeActivity in onResume.
            if (Flavor.GPLAY && !Flavor.FAMILY) {
                UnityAds.init(this, "YOUR_UNITY_GAME_ID", this);
            }

            soundEffects = SoundEffects.getInstance(this);
        }

        /**
         * The first back press opens the back menu and consumes the event. A back press while
         * backMenuOpened is still true clears the flag and falls through to the default key
         * handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (backMenuOpened == false) {
                    backMenu();
                    handled = true;
                } else {
                    backMenuOpened = false;
                    handled = super.onKeyDown(keyCode, event);
                }
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
            return handled;
        }

        /**
         * Connects to Google Play games on each start unless the user signed out explicitly;
         * onStop disconnects and unregisters the receiver as its counterpart.
         */
        @Override
        protected void onStart() {
            super.onStart();
            registerDeepLinkReceiver();
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                if (!Preferences.getExplicitGoogleSignout(this)) {
                    googlePlayInstance.mGoogleApiClient.connect();
                }
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            unregisterDeepLinkReceiver();
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.disconnect();
            }
        }

        /**
         * Redisplays the coin count whenever the activity comes back to the foreground, and hands
         * the current activity to Unity Ads and GameCircle.
         */
        @Override
        protected void onResume() {
            super.onResume();
            Log.d("unityads", "onresume");
            if (Flavor.GPLAY && !Flavor.FAMILY) {
                UnityAds.changeActivity(this);
            }
            if (gameFragment != null) {
                gameFragment.coinsRedisplay();
            }
            if (Flavor.AMZ) {
                GameCircle.getInstance(this).onResume();
            }
        }

        /**
         * Only the GameCircle service needs the pause notification.
         */
        @Override
        protected void onPause() {
            super.onPause();
            if (SERVICE_AMZ.equals(mService)) {
                GameCircle.getInstance(this).onPause();
            }
        }

        /**
         * Releases the billing helper and clears the reference so nothing uses it after
         * destruction.
         */
        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (mIabHelper != null) {
                mIabHelper.dispose();
            }
            mIabHelper = null;
        }

        /**
         * Purchase results are handed to the billing helper, which then calls the purchase
         * listener set in buyProductGplay.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == REQUEST_BUY) {
                if (mIabHelper != null) {
                    mIabHelper.handleActivityResult(requestCode, resultCode, intent);
                }
            } else if (requestCode == REQUEST_INVITE) {
                // One coin per invitation id returned, so sending to 3 friends credits 3 coins.
                if(resultCode == RESULT_OK) {
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, intent);
                    Coins.add(this, ids.length);
                    gameFragment.coinsRedisplay();
                } else {
                    Log.d("arith", "error sending invites");
                }
            } else {
                // Any result code from the store page counts as rated and earns a coin, whether or
                // not the user actually rated.
                if (requestCode == REQUEST_AFTER_MARKET) {
                    Preferences.setHasNoted(this, true);
                    Coins.add(this, 1);
                }
                if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                    // Sign-in results go to the Google Play helper; results from the settings
                    // screen decide whether the user is now signed out.
                    if (requestCode == GooglePlay.RC_SIGN_IN) {
                        googlePlayInstance.onSignIn(requestCode, resultCode);
                    } else if (requestCode == GooglePlay.REQUEST_SETTINGS) {
                        Log.d("arith", "result from requestSettings: " + resultCode);
                        // Code 10001 and RESULT_CANCELED both record an explicit sign-out and hide
                        // the service views, keeping the API client for a later sign-in. Any other
                        // code signs out only if the client is not connected.
                        if (resultCode == 10001) {
                            Preferences.setExplicitGoogleSignout(this, true);
                            googlePlayInstance.signoutService(0);
                            displayServicesElements(false);
                        } else if (resultCode == RESULT_CANCELED) {
                            Preferences.setExplicitGoogleSignout(this, true);
                            googlePlayInstance.signoutService(0);
                            displayServicesElements(false);
                        } else {
                            try {
                                Log.d("arith", "connected: " + googlePlayInstance.mGoogleApiClient.isConnected());
                                if (!googlePlayInstance.mGoogleApiClient.isConnected()) {
                                    Preferences.setExplicitGoogleSignout(this, true);
                                    googlePlayInstance.signoutService(0);
                                    displayServicesElements(false);
                                }
                            } catch (Exception e) {
                                Log.d("arith", "exception");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }

        /**
         * Shows the service views with "-" placeholders, then asks the active service to fill the
         * best score and rank for the current level's leaderboard and the XP and achievement
         * counts. A referral cached while disconnected is converted now.
         */
        public void onServiceConnected() {
            displayServicesElements(true);
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.loadLeaderboard(getLeaderboardIdAtLevel(), bestscore, scorerank);
                googlePlayInstance.loadAchievements(tvXps, tvAchs);
            } else if (SERVICE_AMZ.equals(mService)) {
                GameCircle.getInstance(this).loadLeaderboard(getLeaderboardIdAtLevel(), bestscore, scorerank);
                GameCircle.getInstance(this).loadAchievements(tvXps, tvAchs);
            }

            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                if (mCachedInvitationIntent != null) {
                    updateInvitationStatus(mCachedInvitationIntent);
                    mCachedInvitationIntent = null;
                }
            }
        }

        /**
         * Single click handler for the header views; the leaderboard and achievement views lose
         * this listener while hidden.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mainmenu:
                    backMenu();
                    break;
                case R.id.btn_service:
                    // If the user signed out explicitly, the button signs back in; otherwise it
                    // opens the menu with the settings and sign-out choices.
                    if (Preferences.getExplicitGoogleSignout(this)) {
                        if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                            connectService();
                        }
                    } else {
                        dialogSignoutService();
                    }
                    break;
                case R.id.view_achievements:
                    if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                        googlePlayInstance.viewAchievements();
                    } else if (SERVICE_AMZ.equals(mService)) {
                        GameCircle.getInstance(this).viewAchievements();
                    }
                    break;
                case R.id.view_leaderboards:
                    // The current level goes to the dialog, whose choice comes back through
                    // onDialogClick.
                    LeaderboardsDialogFragment newFragment = new LeaderboardsDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("level", level);
                    newFragment.setArguments(args);
                    newFragment.show(getSupportFragmentManager(), "lboards");
                    break;
            }
        }

        /**
         * Item 0 opens the Google Play games settings, whose result onActivityResult handles under
         * GooglePlay.REQUEST_SETTINGS. Any later item signs out with its index minus one, so which
         * = 2 calls signoutService(1), and records the explicit sign-out.
         */
        public void dialogSignoutService() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.google_play_games);
            String[] items = getResources().getStringArray(R.array.gpg_choices);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                        Log.d("arith", "which: " + which);
                        if (which > 0) {
                            Preferences.setExplicitGoogleSignout(GameActivity.this, true);
                            googlePlayInstance.signoutService(which - 1);
                            displayServicesElements(false);
                        } else {
                            googlePlayInstance.viewSettings();
                        }
                    }
                }
            });
            builder.show();
        }

        /**
         * Clearing the explicit sign-out flag also lets onStart reconnect automatically on later
         * starts. The connect is skipped while a connection attempt is already under way.
         */
        public void connectService() {
            Log.d("arith","connect");
            Preferences.setExplicitGoogleSignout(this, false);
            // start the sign-in flow
            if (!googlePlayInstance.mGoogleApiClient.isConnecting()) {
                googlePlayInstance.mSignInClicked = true;
                googlePlayInstance.mGoogleApiClient.connect();
            }
        }

        /**
         * Showing resets all four figures to "-" until fresh values load. Hiding also detaches the
         * click listeners, so the gone views cannot trigger service calls.
         */
        private void displayServicesElements(Boolean visible) {
            if (visible) {
                tvXps.setText("-");
                tvAchs.setText("-");
                bestscore.setText("-");
                scorerank.setText("-");
                viewLeaderboard.setVisibility(View.VISIBLE);
                viewLeaderboard.setOnClickListener(this);
                viewAchievements.setVisibility(View.VISIBLE);
                viewAchievements.setOnClickListener(this);
            } else {
                viewLeaderboard.setOnClickListener(null);
                viewLeaderboard.setVisibility(View.GONE);
                viewAchievements.setOnClickListener(null);
                viewAchievements.setVisibility(View.GONE);
            }
        }

        /**
         * Step-based achievements, increments and reveals exist only for Google Play; on other
         * services these calls do nothing.
         */
        public void achievementSetSteps(int stringId, int value) {
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.achievementSetSteps(stringId, value, tvXps, tvAchs);
            }
        }

        public void achievementIncrement(int stringId) {
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.increment(stringId, 1);
            }
        }

        public void achievementReveal(int stringId) {
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.reveal(stringId);
            }
        }

        /**
         * Unlocking is the one achievement call that also goes to GameCircle; both update the XP
         * and achievement counters.
         */
        public void achievementUnlock(int stringId) {
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.achievementUnlock(stringId, tvXps, tvAchs);
            } else if (SERVICE_AMZ.equals(mService)) {
                GameCircle.getInstance(this).achievementUnlock(stringId, tvXps, tvAchs);
            }
        }

        public void achievementUnlockAllDone(int level) {
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.achievementUnlockAllDone(level, tvXps, tvAchs);
            }
        }

        /**
         * Besides the per-level board, Google Play also receives the current level as a score on
         * the points_after_end board, tagged with the level as text (level 7 gives score 7 and tag
         * "7"). No views are passed for that board, so the displayed figures are not touched.
         */
        public void leaderboardSetScore(String leaderboardStrId, long score, String scoreTag) {
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                googlePlayInstance.leaderboardSetScore(leaderboardStrId, score, scoreTag, bestscore, scorerank);
                googlePlayInstance.leaderboardSetScore(getResources().getString(R.string.points_after_end), level, "" + level, null, null);
            } else if (SERVICE_AMZ.equals(mService)) {
                GameCircle.getInstance(this).leaderboardSetScore(leaderboardStrId, score, scoreTag, bestscore, scorerank);
            }
        }

        /**
         * Google Play maps levels 1 to 10 to entries 0 to 9 and every higher level to entry 10:
         * level 3 gives lboards[2], level 11 gives lboards[10]. GameCircle uses "level" plus the
         * number, so level 3 gives "level3". The result is null without a service. Levels below 1
         * would give a negative index.
         */
        public String getLeaderboardIdAtLevel() {
            String id = null;
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                String lboards[] = getResources().getStringArray(R.array.leaderboards);
                int maxIndex = 10;
                id = lboards[level <= 10 ? level - 1 : maxIndex];
            } else if (SERVICE_AMZ.equals(mService)) {
                id = "level" + level;
            }
            return id;
        }

        /**
         * redisplayBackground must run before this.level is updated, because the animation starts
         * from the color of the old level still in the field. Reaching level 11 with increment set
         * means the whole game is done, which reveals and increments the ten-completions
         * achievement and shows the win dialog.
         */
        public void setLevel(int level, Boolean increment) {
            gameFragment.coinsRedisplay();
            redisplayBackground(level, increment);
            if (increment == true && level == 11) { // the user has completed the *whole* game
                achievementReveal(R.string.achievement_complete_the_game_10_times);
                achievementIncrement(R.string.achievement_complete_the_game_10_times);
                WinDialogFragment newFragment = new WinDialogFragment();
                newFragment.show(getSupportFragmentManager(), "windlg");
            }
            this.level = level;
            // Reloads the best score and rank for the leaderboard of the new level.
            if (SERVICE_GOOGLE_PLAY.equals(mService) && (bestscore != null) && (scorerank != null) && (googlePlayInstance != null)) {
                googlePlayInstance.loadLeaderboard(getLeaderboardIdAtLevel(), bestscore, scorerank);
            } else if (SERVICE_AMZ.equals(mService)) {
                GameCircle.getInstance(this).loadLeaderboard(getLeaderboardIdAtLevel(), bestscore, scorerank);
            }
        }

        /**
         * The parameter level is the target and this.level is still the previous level. With
         * animate set, the root background fades from the old level's color to the new one over
         * 1000 ms after a 500 ms delay, the status bar does the same on API 21+, and the level
         * jingle plays after 300 ms. Without animate the colors are set at once, which the
         * background color dialog uses after a new choice.
         */
        public void redisplayBackground(final int level, Boolean animate) {
            final View rootbg = findViewById(R.id.rootbg);
            final int colorPref = Preferences.getBgColor(this);
            if (animate) {
                Resources res = getResources();
                // background color animation
                Integer colorFrom = res.getColor(Theme.getBgColor(this.level, colorPref));
                Integer colorTo = res.getColor(Theme.getBgColor(level, colorPref));
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        rootbg.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }

                });
                colorAnimation.setDuration(1000);
                colorAnimation.setStartDelay(500);
                colorAnimation.start();

                // status bar color animation
                if (Build.VERSION.SDK_INT >= 21) {
                    // The status bar takes the target color at once. The animator below then runs
                    // from the old level's color back to the target once its 500 ms delay ends.
                    getWindow().setStatusBarColor(getResources().getColor(Theme.getStatusBarColor(level)));
                    Integer colorFromS = res.getColor(Theme.getStatusBarColor(this.level));
                    Integer colorToS = res.getColor(Theme.getStatusBarColor(level));
                    ValueAnimator colorAnimationS = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromS, colorToS);
                    colorAnimationS.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (Build.VERSION.SDK_INT >= 21)
                                getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                        }

                    });
                    colorAnimationS.setDuration(1000);
                    colorAnimationS.setStartDelay(500);
                    colorAnimationS.start();
                }

                // jingle sound
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        soundEffects.playLevel(level);
                    }
                }, 300);

            } else { // simple display without animation
                rootbg.setBackgroundResource(Theme.getBgColor(level, colorPref));
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(getResources().getColor(Theme.getStatusBarColor(level)));
                }
            }

        }

        /**
         * Stays null when interstitials are not used, so restartGame checks for null before
         * showing one.
         */
        InterstitialAd mInterstitialAd = null;

        /**
         * Sets the static flag so the next back press is handled as a second press in onKeyDown.
         */
        private void backMenu() {
            BackMenuDialogFragment newFragment = new BackMenuDialogFragment();
            newFragment.show(getSupportFragmentManager(), "backmenu");
            backMenuOpened = true;
        }

        /**
         * The game restarts before any prompt or ad is shown, so the dialog or ad covers the new
         * game. At most one follows, in priority order: the rating dialog (GPLAY, level above 5,
         * not yet rated), a loaded interstitial, or a GameCircle interstitial. restartGameAfterAds
         * does not change the level field, so the check uses the level reached before the restart.
         */
        private void restartGame() {
            restartGameAfterAds();

            // Restart dispatch
            nRestarts++;
            if (Flavor.GPLAY && (level > 5) && !Preferences.getHasNoted(this)) {
                feedbackDialog();
            } else if (Flavor.GPLAY && !Flavor.FAMILY && (mInterstitialAd != null) && (mInterstitialAd.isLoaded())) {
                mInterstitialAd.show();
            } else if (Flavor.AMZ) {
                GameCircle.getInstance(this).showInterstitial();
            }
        }

        /**
         * Resets the usable coins and refreshes the display on the outgoing fragment before a new
         * level 1 fragment replaces it, then may offer a higher start level.
         */
        private void restartGameAfterAds() {
            Coins.resetUsable(this);
            gameFragment.coinsRedisplay();
            recreateGameFragment(1);
            queryStartLevel();
        }

        /**
         * The start level travels in the arguments under "start.level". Replace ensures only one
         * game fragment stays in the container. The commit is asynchronous, so the new fragment is
         * not running yet when this method returns.
         */
        private void recreateGameFragment(int level) {
            Bundle bundle = new Bundle();
            bundle.putInt("start.level", level);
            gameFragment = new GameActivityFragment();
            gameFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, gameFragment).commit();
        }

        /**
         * Opens the start level dialog when level 5 has been done more than twice.
         * @return 1, or null when the start level is chosen later in the dialog
         */
        private Integer queryStartLevel() {
            Log.d("arith", "level 5 done: " + Preferences.getNlevelX(this, 5));
            Log.d("arith", "level 8 done: " + Preferences.getNlevelX(this, 8));
            Integer startLevel = 1;
            if (Preferences.getNlevelX(this, 5) > 2) {
                StartLevelDialogFragment newFragment = new StartLevelDialogFragment();
                newFragment.show(getSupportFragmentManager(), "startlevel");
                startLevel = null; // chosen later in the dialog
            }
            return startLevel;
        }

        /**
         * The dialog is not cancelable, so one of three buttons must be pressed. "Yes" marks the
         * app as rated, adds a coin and opens the store page; returning from it through
         * REQUEST_AFTER_MARKET adds one more coin. "No" only marks it rated. "Later" changes
         * nothing, so the dialog appears again on a later restart above level 5.
         */
        private void feedbackDialog() {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(R.string.avis_interesse);
            dlg.setMessage(R.string.noter_application);
            dlg.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {
                    Preferences.setHasNoted(GameActivity.this, true);
                    Coins.add(GameActivity.this, 1);
                    Intent MyIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=fr.lorvazo.arithmetis"));
                    startActivityForResult(MyIntent, REQUEST_AFTER_MARKET);
                }
            });
            dlg.setNegativeButton(R.string.non, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {
                    Preferences.setHasNoted(GameActivity.this, true);
                }
            });
            dlg.setNeutralButton(R.string.plus_tard, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {
                }
            });
            dlg.setCancelable(false);
            dlg.show();
        }

        /**
         * Handles buttons forwarded from BackMenuDialogFragment. Restart and quit submit the
         * current points to the level's leaderboard before leaving. Save and quit stores the game
         * instead and submits no score.
         */
        private void backMenuButtonPressed(int id) {
            switch(id) {
                case R.id.btn_restart:
                    ((DialogFragment)getSupportFragmentManager().findFragmentByTag("backmenu")).dismiss();
                    MyApp.trackerSend("MAINMENU", "Play", "Restart", "level" + level, null);
                    leaderboardSetScore(getLeaderboardIdAtLevel(), gameFragment.points.points, "" + gameFragment.points.points);
                    restartGame();
                    break;
                case R.id.btn_quit:
                    leaderboardSetScore(getLeaderboardIdAtLevel(), gameFragment.points.points, "" + gameFragment.points.points);
                    MyApp.trackerSend("MAINMENU", "Play", "Quit", "level" + level, null);
                    finish();
                    break;
                case R.id.btn_save_quit:
                    MyApp.trackerSend("MAINMENU", "Play", "SaveAndQuit", "level" + level, null);
                    MyApp.trackerSend("MAINMENU", "Play", "Quit", "level" + level, null);
                    gameFragment.saveGame();
                    finish();
                    break;
                case R.id.btn_continue:
                    ((DialogFragment)getSupportFragmentManager().findFragmentByTag("backmenu")).dismiss();
                    break;
                case R.id.btn_get_coins:
                    ((DialogFragment)getSupportFragmentManager().findFragmentByTag("backmenu")).dismiss();
                    GetCoinsDialogFragment newFragment = new GetCoinsDialogFragment();
                    newFragment.show(getSupportFragmentManager(), "getcoins");
                    break;
                case R.id.btn_help:
                    ((DialogFragment)getSupportFragmentManager().findFragmentByTag("backmenu")).dismiss();
                    startActivity(new Intent(this, TutorialActivity.class));
                    break;
                case R.id.btn_settings:
                    ((DialogFragment)getSupportFragmentManager().findFragmentByTag("backmenu")).dismiss();
                    SettingsDialogFragment newFragmentS = new SettingsDialogFragment();
                    newFragmentS.show(getSupportFragmentManager(), "settings");
                    break;
            }
        }

        /**
         * FAMILY builds never show the coin offers.
         */
        public void showGetCoinsDialog() {
            if (!Flavor.FAMILY) {
                GetCoinsDialogFragment newFragment = new GetCoinsDialogFragment();
                newFragment.show(getSupportFragmentManager(), "getcoins");
            }
        }

        public void showLostDialog() {
            LostDialogFragment newFragment = new LostDialogFragment();
            newFragment.show(getSupportFragmentManager(), "lostdlg");
        }

        /**
         * The tag and level go to the token dialog, which reports the pick back through
         * tokenChosen.
         */
        public void displayTokenChoiceDialog(String tag, int level) {
            TokenChoiceDialogFragment newFragment = new TokenChoiceDialogFragment();
            Bundle args = new Bundle();
            args.putString("tag", tag);
            args.putInt("level", level);
            newFragment.setArguments(args);
            newFragment.show(getSupportFragmentManager(), "tokenchoice");
        }

        /**
         * Dismisses the token dialog, gives the chosen token to the game, then charges its cost in
         * coins and redisplays the balance.
         */
        public void tokenChosen(String num, int cost) {
            Log.d("arith", "chosen: " + num);
            ((DialogFragment)getSupportFragmentManager().findFragmentByTag("tokenchoice")).dismiss();
            // newChosenToken
            gameFragment.newChosenToken(num);
            Coins.remove(this, cost);
            gameFragment.coinsRedisplay();
        }

        /**
         * Routes the purchase to the store of the active service; without a service nothing
         * happens.
         */
        private void buyProduct(String productSku) {
            if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                buyProductGplay(productSku);
            } else if (SERVICE_AMZ.equals(mService)) {
                GameCircle.getInstance(this).buyProductAmz(productSku);
            }
        }

        /**
         * Coin packs are consumed before the coins are credited, so they can be bought again; if
         * consumption fails no coins are added. REMOVE_ADS is credited without consuming, so it
         * stays owned and the inventory query in onCreate finds it on later launches. Exceptions
         * thrown while launching the flow are only printed.
         */
        private void buyProductGplay(String productSku) {
            // launch the *BUY flow
            try {
                mIabHelper.launchPurchaseFlow(this, productSku, REQUEST_BUY, new IabHelper.OnIabPurchaseFinishedListener() {

                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isFailure()) {
                            Log.d("arith", "Error purchasing: " + result);
                        } else if (purchase.getSku().equals(TEN_COINS)) {
                            Log.d("arith", "purchase ten coins ok");
                            mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (result.isSuccess()) {
                                        articleBought(TEN_COINS);
                                        Log.d("arith", "ten coins consumed");
                                    } else {
                                        Log.d("arith", "consume error");
                                    }
                                }
                            });
                        } else if (purchase.getSku().equals(FIFTY_COINS)) {
                            Log.d("arith", "purchase 50 coins ok");
                            mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (result.isSuccess()) {
                                        articleBought(FIFTY_COINS);
                                        Log.d("arith", "50 coins consumed");
                                    } else {
                                        Log.d("arith", "consume error");
                                    }
                                }
                            });
                        } else if (purchase.getSku().equals(REMOVE_ADS)) {
                            Log.d("arith", "purchase remove ads ok");
                            articleBought(REMOVE_ADS);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * TEN_COINS adds 10 coins, FIFTY_COINS adds 50, and REMOVE_ADS stores the ads removal and
         * adds 10 coins as well. Any other SKU is ignored.
         */
        public void articleBought(String sku) {
            if (TEN_COINS.equals(sku)) {
                Coins.add(this, 10);
                gameFragment.coinsRedisplay();
            } else if (FIFTY_COINS.equals(sku)) {
                Coins.add(this, 50);
                gameFragment.coinsRedisplay();
            } else if (REMOVE_ADS.equals(sku)) {
                Preferences.setAdsRemoved(this, true);
                Coins.add(this, 10);
                gameFragment.coinsRedisplay();
            }
        }

        /**
         * If no activity can handle the invitation intent, a toast is shown instead of crashing;
         * the result comes back under REQUEST_INVITE.
         */
        private void inviteFriends() {
            Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setMessage(getString(R.string.invitation_message))
                    .build();
            try {
                startActivityForResult(intent, REQUEST_INVITE);
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, "Unable to start invite activity, sorry.", Toast.LENGTH_LONG);
                toast.show();
            }
        }

        /**
         * LocalBroadcastManager delivers only broadcasts sent within this app's process, filtered
         * on the deep link action from resources.
         */
        private void registerDeepLinkReceiver() {
            // Register a receiver for any Deep Links matching our scheme that have been broadcasted
            // (meaning we should convert an invitation).
            mDeepLinkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (AppInviteReferral.hasReferral(intent)) {
                        GameActivity.this.processReferralIntent(intent);
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter(getString(R.string.action_deep_link));
            LocalBroadcastManager.getInstance(this).registerReceiver(mDeepLinkReceiver, intentFilter);
        }

        /**
         * The field is not cleared here; onStart replaces it with a new receiver on each start.
         */
        private void unregisterDeepLinkReceiver() {
            if(mDeepLinkReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeepLinkReceiver);
            }
        }

        /**
         * The invitation can only be updated through a connected API client; otherwise the intent
         * is kept for onServiceConnected.
         */
        private void processReferralIntent(Intent intent) {
            if (AppInviteReferral.hasReferral(intent)) {
                // If the API client is connected, we update the invitation status.  Otherwise,
                // we cache the intent and update the invitation status in onServiceConnected.
                if (googlePlayInstance.mGoogleApiClient.isConnected()) {
                    updateInvitationStatus(intent);
                } else {
                    Log.w("arith", "Warning: GoogleAPIClient not connected, can't update invitation.");
                    mCachedInvitationIntent = intent;
                }
            }
        }

        /**
         * The install update is sent only when the app was opened from the Play Store. The
         * conversion is sent in every case.
         */
        private void updateInvitationStatus(Intent intent) {
            String invitationId = AppInviteReferral.getInvitationId(intent);
            Log.d("arith", "*** update invitation status");
            if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
                AppInvite.AppInviteApi.updateInvitationOnInstall(googlePlayInstance.mGoogleApiClient,
                        invitationId);
            }
            AppInvite.AppInviteApi.convertInvitation(googlePlayInstance.mGoogleApiClient, invitationId);
        }


        /**
         * Each call starts loading a fresh interstitial into the same InterstitialAd.
         */
        private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        /**
         * Single callback for the dialog fragments: dlg identifies which dialog, id is the clicked
         * view. Each dialog is dismissed by the tag it was shown with, so a tag change in a show
         * call must be repeated here.
         */
        public void onDialogClick(int id, Class dlg) {
            if (GetCoinsDialogFragment.class.equals(dlg)) {
                // dialog::GetCoins
                switch(id) {
                    case R.id.btn_cancel:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("getcoins")).dismiss();
                        break;
                    case R.id.btn_invites:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("getcoins")).dismiss();
                        inviteFriends();
                        break;
                    case R.id.btn_feedback:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("getcoins")).dismiss();
                        // Returning from the store page goes through REQUEST_AFTER_MARKET, which
                        // marks the app rated and adds a coin.
                        Intent MyIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=fr.lorvazo.arithmetis"));
                        startActivityForResult(MyIntent, REQUEST_AFTER_MARKET);
                        break;
                    case R.id.btn_video_coin:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("getcoins")).dismiss();
                        // The coin for a rewarded video is added only in onVideoCompleted, and
                        // only when the video was not skipped.
                        unityAdStart();
                        break;
                    case R.id.btn_ten_coins:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("getcoins")).dismiss();
                        buyProduct(TEN_COINS);
                        break;
                    case R.id.btn_fifty_coins:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("getcoins")).dismiss();
                        buyProduct(FIFTY_COINS);
                        break;
                    case R.id.btn_remove_ads:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("getcoins")).dismiss();
                        buyProduct(REMOVE_ADS);
                        break;
                }
            }
            else if (LeaderboardsDialogFragment.class.equals(dlg)) {
                // dialog::LeaderboardLevel
                switch(id) {
                    case R.id.btn_cancel:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("lboards")).dismiss();
                        break;
                    // Opens the leaderboard of the current level, or every leaderboard, in the
                    // active service's own screen.
                    case R.id.btn_at_level:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("lboards")).dismiss();
                        if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                            googlePlayInstance.viewLeaderboard(getLeaderboardIdAtLevel());
                        } else if (SERVICE_AMZ.equals(mService)) {
                            GameCircle.getInstance(this).viewLeaderboard(getLeaderboardIdAtLevel());
                        }
                        break;
                    case R.id.btn_all_levels:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("lboards")).dismiss();
                        if (SERVICE_GOOGLE_PLAY.equals(mService)) {
                            googlePlayInstance.viewAllLeaderboards();
                        } else if (SERVICE_AMZ.equals(mService)) {
                            GameCircle.getInstance(this).viewLeaderboards();
                        }
                        break;
                    case R.id.btn_set_display:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("lboards")).dismiss();
                        // The display choice comes back to onDialogClick under
                        // ScoreSetDisplayDialogFragment.
                        ScoreSetDisplayDialogFragment newFragment = new ScoreSetDisplayDialogFragment();
                        newFragment.show(getSupportFragmentManager(), "setdisplay");
                        break;
                }

            }
            else if (WinDialogFragment.class.equals(dlg)) {
                // dialog::Win
                switch(id) {
                    case R.id.btn_new_game:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("windlg")).dismiss();
                        restartGame();
                        break;
                    case R.id.btn_continue_game:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("windlg")).dismiss();
                        break;
                }

            }
            else if (LostDialogFragment.class.equals(dlg)) {
                // dialog::Lost
                switch(id) {
                    case R.id.btn_new_game:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("lostdlg")).dismiss();
                        leaderboardSetScore(getLeaderboardIdAtLevel(), gameFragment.points.points, "" + gameFragment.points.points);
                        restartGame();
                        break;
                }
            }
            else if (ScoreSetDisplayDialogFragment.class.equals(dlg)) {
                // dialog:SetScoreDisplay
                ((DialogFragment)getSupportFragmentManager().findFragmentByTag("setdisplay")).dismiss();
                // Google Play stores a time span (0 day, 1 week, 2 all time) and a collection (1
                // social, 0 all): btn_social_week gives span 1, collection 1. GameCircle offers
                // only the global spans, stored as its own constants.
                if (Flavor.GPLAY && !Flavor.FAMILY) {
                    switch (id) {
                        case R.id.btn_social_day:
                            Preferences.setScoreTimeSpan(this, 0);
                            Preferences.setScoreCollection(this, 1);
                            break;
                        case R.id.btn_social_week:
                            Preferences.setScoreTimeSpan(this, 1);
                            Preferences.setScoreCollection(this, 1);
                            break;
                        case R.id.btn_social_alltime:
                            Preferences.setScoreTimeSpan(this, 2);
                            Preferences.setScoreCollection(this, 1);
                            break;
                        case R.id.btn_all_day:
                            Preferences.setScoreTimeSpan(this, 0);
                            Preferences.setScoreCollection(this, 0);
                            break;
                        case R.id.btn_all_week:
                            Preferences.setScoreTimeSpan(this, 1);
                            Preferences.setScoreCollection(this, 0);
                            break;
                        case R.id.btn_all_alltime:
                            Preferences.setScoreTimeSpan(this, 2);
                            Preferences.setScoreCollection(this, 0);
                            break;
                    }
                }
                else if (Flavor.AMZ) {
                    switch (id) {
                        case R.id.btn_all_day:
                            Preferences.setScoreTimeSpan(this, GameCircle.GLOBAL_DAY);
                            break;
                        case R.id.btn_all_week:
                            Preferences.setScoreTimeSpan(this, GameCircle.GLOBAL_WEEK);
                            break;
                        case R.id.btn_all_alltime:
                            Preferences.setScoreTimeSpan(this, GameCircle.GLOBAL_ALL_TIME);
                            break;
                    }
                }
                // update highscore
                if (SERVICE_GOOGLE_PLAY.equals(mService) && (bestscore != null) && (scorerank != null) && (googlePlayInstance != null)) {
                    googlePlayInstance.loadLeaderboard(getLeaderboardIdAtLevel(), bestscore, scorerank);
                } else if (SERVICE_AMZ.equals(mService)) {
                    GameCircle.getInstance(this).loadLeaderboard(getLeaderboardIdAtLevel(), bestscore, scorerank);
                }
            }
            else if (SettingsDialogFragment.class.equals(dlg)) {
                // dialog::Settings
                switch(id) {
                    case R.id.btn_bgcolor:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("settings")).dismiss();
                        BgColorDialogFragment newFragment = new BgColorDialogFragment();
                        newFragment.show(getSupportFragmentManager(), "bgcolor");
                        break;
                    case R.id.btn_back:
                        ((DialogFragment)getSupportFragmentManager().findFragmentByTag("settings")).dismiss();
                        break;
                }
            }
            else if (BgColorDialogFragment.class.equals(dlg)) {
                // dialog::bgcolor
                ((DialogFragment)getSupportFragmentManager().findFragmentByTag("bgcolor")).dismiss();
                // Any choice other than cancel repaints the current level's background without
                // animation from the stored color.
                if (id != R.id.btn_cancel) redisplayBackground(level, false);
            }
            else if (StartLevelDialogFragment.class.equals(dlg)) {
                // dialog::startlevel
                ((DialogFragment)getSupportFragmentManager().findFragmentByTag("startlevel")).dismiss();
                // Any button other than level 5 or 8 starts at level 1.
                switch(id) {
                    case R.id.btn_level_5:
                        recreateGameFragment(5);
                        break;
                    case R.id.btn_level_8:
                        recreateGameFragment(8);
                        break;
                    default:
                        recreateGameFragment(1);
                        break;
                }
            }
        }

        /**
         * The video is shown only when Unity Ads reports it can show both a video and ads;
         * otherwise the tap does nothing.
         */
        private void unityAdStart() {
            if(UnityAds.canShow() && UnityAds.canShowAds())
                UnityAds.show();
        }

        /**
         * Refreshes the coin display when the video view closes, after any reward added in
         * onVideoCompleted.
         */
        @Override
        public void onHide() {
            Log.d("unityads", "onHide");
            if (gameFragment != null) gameFragment.coinsRedisplay();
        }

        @Override
        public void onShow() {
            Log.d("unityads", "onShow");
        }

        @Override
        public void onVideoStarted() {
            Log.d("unityads", "onVideoStarted");
        }

        /**
         * A skipped video earns nothing; a full view adds one coin.
         */
        @Override
        public void onVideoCompleted(String s, boolean skipped) {
            Log.d("unityads", "onVideoCompleted (" + s + "): " + skipped);
            if (!skipped) {
                Coins.add(this, 1);
                gameFragment.coinsRedisplay();
            }
        }

        @Override
        public void onFetchCompleted() {
            Log.d("unityads", "onFetchCompleted");
        }

        @Override
        public void onFetchFailed() {
            Log.d("unityads", "onFetchFailed");
        }


        /**
         * Static nested class, so the system can recreate it without an outer instance; it reaches
         * the activity through getActivity() and forwards each click to backMenuButtonPressed.
         */
        public static class BackMenuDialogFragment extends DialogFragment implements View.OnClickListener {

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                View rootView = inflater.inflate(R.layout.dialog_back_menu, container, false);
                TextView btn_restart = (TextView) rootView.findViewById(R.id.btn_restart);
                TextView btn_get_coins = (TextView) rootView.findViewById(R.id.btn_get_coins);
                TextView btn_continue = (TextView) rootView.findViewById(R.id.btn_continue);
                TextView btn_help = (TextView) rootView.findViewById(R.id.btn_help);
                TextView btn_save_quit = (TextView) rootView.findViewById(R.id.btn_save_quit);
                TextView btn_quit = (TextView) rootView.findViewById(R.id.btn_quit);
                TextView btn_settings = (TextView) rootView.findViewById(R.id.btn_settings);
                btn_restart.setOnClickListener(this);
                // FAMILY builds hide the coin offer entirely, so it gets no listener.
                if (Flavor.FAMILY) {
                    btn_get_coins.setVisibility(View.GONE);
                } else {
                    btn_get_coins.setOnClickListener(this);
                }
                btn_continue.setOnClickListener(this);
                btn_help.setOnClickListener(this);
                btn_save_quit.setOnClickListener(this);
                btn_quit.setOnClickListener(this);
                btn_settings.setOnClickListener(this);
                return rootView;
            }


            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // No frame, with the bottom dialog style.
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogStyle_Bottom);
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // The window gets a fully transparent background, so only the inflated layout is
                // visible.
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                ColorDrawable background = new ColorDrawable(0xFF000000);
                background.setAlpha(0); // fully transparent
                dialog.getWindow().setBackgroundDrawable(background);

                return dialog;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                // Runs whenever the dialog's view goes away, whether dismissed by a button or torn
                // down, so the next back press opens the menu again.
                backMenuOpened = false;
            }

            /**
             * The view id selects the action in backMenuButtonPressed; the host is always a
             * GameActivity.
             */
            @Override
            public void onClick(View v) {
                ((GameActivity)getActivity()).backMenuButtonPressed(v.getId());
            }
        }

    }
