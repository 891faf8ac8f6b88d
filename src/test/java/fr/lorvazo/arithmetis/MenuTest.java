/*
 * Robolectric tests of the menus and dialogs around the game: the back menu, save and resume, ways
 * to get coins, the daily free coin, settings, the start level choice, and the rating prompt and
 * ad on restart. Helpers open a dialog through the main menu or jokers button and click a button
 * by tag. Results are read as one state string.
 */
package fr.lorvazo.arithmetis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import fr.lorvazo.arithmetis.helpers.Preferences;
import fr.lorvazo.arithmetis.helpers.SoundEffects;
import fr.lorvazo.arithmetis.iab.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTestBase {
	/**
	 * Hand used wherever its contents do not matter; state() shows it as [2, 2, +, =, 1].
	 */
	private static final String[] HAND = {"2", "2", "+", "=", "1"};

	/**
	 * The 100 ms idle lets the "backmenu" dialog attach before click looks it up by tag.
	 */
	private void menu(int button) {
		activity.findViewById(R.id.mainmenu).performClick();
		idle(100);
		click("backmenu", button);
	}

	private void coins(int button) {
		activity.findViewById(R.id.view_jokers).performClick();
		idle(100);
		click("getcoins", button);
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Relaunches as quitting and reopening the app would, keeping statics and preferences, unlike
	 * a new test.
	 */
	private void again() {
		controller.pause().stop().destroy();
		start();
	}

	/**
	 * Level, points, lines left, hand, grid and usable coins in one string, so a single
	 * assertEquals compares the whole visible game.
	 */
	private String state() {
		return text(R.id.level) + " " + text(R.id.points) + " " + text(R.id.linesleft) + " " + hand() + " " + grid()
				+ " usable " + text(R.id.ncoins_usable);
	}

	@Test
	public void backKeyAndMenuButtonOpenTheBackMenuWhoseButtonsAct() {
		startSaved(2, 50, 1, HAND, "1");
		back();
		click("backmenu", R.id.btn_continue);
		assertNull(dialog("backmenu"));
		back();
		click("backmenu", R.id.btn_help);
		assertNull(dialog("backmenu"));
		assertEquals(TutorialActivity.class.getName(), started().getComponent().getClassName());
		menu(R.id.btn_get_coins);
		assertNotNull(dialog("getcoins"));
		click("getcoins", R.id.btn_cancel);
		menu(R.id.btn_settings);
		assertNotNull(dialog("settings"));
		click("settings", R.id.btn_back);
		assertNull(dialog("settings"));
		// Continue, help, get coins and settings all leave the saved game as it was.
		assertEquals("Level 2 50 1 line left [2, 2, +, =, 1] 1..../...../...../...../..... usable 1", state());

		menu(R.id.btn_restart);
		assertNull(dialog("backmenu"));
		// Restart resets to level 1, 0 points and the starting hand [0, +, 0, =, 0].
		assertEquals("Level 1 0 1 line left [0, +, 0, =, 0] ...../...../...../...../..... usable 0", state());
		assertFalse(activity.isFinishing());
		menu(R.id.btn_quit);
		assertTrue(activity.isFinishing());
		assertFalse(Preferences.hasSavedGame(activity));
	}

	@Test
	public void saveAndQuitBringsTheGameBackOnceAndTurningTheDeviceKeepsIt() {
		startSaved(3, 100, 3, new String[]{"2", "3", "+", "=", "1"}, "1", "+", "1", "=");
		// Dropping 2 completes 1+1=2 on the top row, which then shows empty. Points rise from 100
		// to 124 and lines left from 3 to 2, while the 3 stays at (2, 2).
		assertTrue(drag(handToken("2"), cell(4, 0)));
		assertTrue(drag(handToken("3"), cell(2, 2)));
		String game = state();
		assertTrue(game, game.startsWith("Level 3 124 2 lines left ") && game.endsWith(" ...../...../..3../...../..... usable 1"));

		// recreate rebuilds the activity as a rotation would, and the state must come back
		// unchanged.
		controller.recreate();
		activity = controller.get();
		idle(100);
		assertEquals(game, state());

		menu(R.id.btn_save_quit);
		assertTrue(activity.isFinishing());
		// The first relaunch restores the save and the second shows a new game, so a save is used
		// only once.
		again();
		assertEquals(game, state());
		again();
		assertEquals("Level 1 0 1 line left [0, +, 0, =, 0] ...../...../...../...../..... usable 0", state());
	}

	@Test
	public void getCoinsCreditsInvitesRatingVideoAndOnlyPaidPurchases() {
		start();
		assertEquals(1, (int) Coins.get(activity));
		assertEquals(0, (int) Coins.getUsable(activity));
		coins(R.id.btn_invites);
		assertNull(dialog("getcoins"));
		Intent invite = started();
		assertEquals(AppInviteInvitation.ACTION_INVITE, invite.getAction());
		// A cancelled invite credits nothing. Three returned invitation ids take the count from 1
		// to 4, one coin each, while usable coins go only from 0 to 1.
		shadowOf(activity).receiveResult(invite, Activity.RESULT_CANCELED, null);
		assertEquals("1", text(R.id.ncoins));
		coins(R.id.btn_invites);
		shadowOf(activity).receiveResult(started(), Activity.RESULT_OK,
				new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"a", "b", "c"}));
		assertEquals("4", text(R.id.ncoins));
		assertEquals("1", text(R.id.ncoins_usable));

		coins(R.id.btn_feedback);
		Intent market = started();
		assertEquals("market://details?id=fr.lorvazo.arithmetis", market.getDataString());
		assertEquals(4, (int) Coins.get(activity));
		// The rating coin comes when the store returns, even cancelled, taking the count from 4 to
		// 5 and setting the rated flag. The video adds one more, making 6.
		shadowOf(activity).receiveResult(market, Activity.RESULT_CANCELED, null);
		assertEquals(5, (int) Coins.get(activity));
		assertTrue(Preferences.getHasNoted(activity));
		coins(R.id.btn_video_coin);
		assertEquals("6", text(R.id.ncoins));

		// With no paid purchase nothing changes. Once paid, ten coins give 16, fifty give 66, and
		// removing ads adds 10 more for 76 and sets ads removed.
		coins(R.id.btn_ten_coins);
		coins(R.id.btn_fifty_coins);
		coins(R.id.btn_remove_ads);
		assertEquals("6", text(R.id.ncoins));
		assertFalse(Preferences.getAdsRemoved(activity));
		IabHelper.setPaysForTests(true);
		coins(R.id.btn_ten_coins);
		assertEquals("16", text(R.id.ncoins));
		coins(R.id.btn_fifty_coins);
		assertEquals("66", text(R.id.ncoins));
		coins(R.id.btn_remove_ads);
		assertEquals("76", text(R.id.ncoins));
		assertTrue(Preferences.getAdsRemoved(activity));
		assertEquals("1", text(R.id.ncoins_usable));
	}

	@Test
	public void aFreeCoinComesOnceADay() {
		start();
		assertEquals("1", text(R.id.ncoins));
		again();
		assertEquals("1", text(R.id.ncoins));
		// Storing yesterday's day of year as the last free coin day makes the next launch grant
		// one coin; a relaunch on the same day grants none.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putInt("last_free_coins_date", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1).commit();
		again();
		assertEquals("2", text(R.id.ncoins));
	}

	@Test
	public void settingsRepaintTheBackgroundAtOnceAndTurnTheSoundOff() {
		startSaved(1, 0, 3, HAND, "1", "+", "1", "=", null, "1", "+", "1", "=");
		menu(R.id.btn_settings);
		click("settings", R.id.btn_bgcolor);
		assertNull(dialog("settings"));
		((ViewGroup) dialog("bgcolor").getDialog().findViewById(R.id.colors)).getChildAt(8).performClick();
		idle(100);
		assertNull(dialog("bgcolor"));
		assertEquals(8, Preferences.getBgColor(activity));
		assertEquals(activity.getResources().getColor(R.color.material_indigo_800),
				((ColorDrawable) activity.findViewById(R.id.rootbg).getBackground()).getColor());
		menu(R.id.btn_settings);
		click("settings", R.id.btn_bgcolor);
		click("bgcolor", R.id.btn_cancel);
		assertNull(dialog("bgcolor"));
		assertEquals(8, Preferences.getBgColor(activity));

		ShadowSoundPool pool = shadowOf(SoundEffects.getInstance(activity).soundPool);
		menu(R.id.btn_settings);
		// The click toggles the box through its listener, so the preference flips while settings
		// stay open.
		click("settings", R.id.sound);
		assertFalse(Preferences.getSoundOn(activity));
		click("settings", R.id.btn_back);
		// With sound off, completing the top row clears it silently. With sound back on,
		// completing the second row plays the done sound.
		assertTrue(drag(handToken("2"), cell(4, 0)));
		assertEquals("...../1+1=./...../...../.....", grid());
		assertFalse(pool.wasResourcePlayed(R.raw.done));
		menu(R.id.btn_settings);
		click("settings", R.id.sound);
		assertTrue(Preferences.getSoundOn(activity));
		click("settings", R.id.btn_back);
		assertTrue(drag(handToken("2"), cell(4, 1)));
		assertTrue(pool.wasResourcePlayed(R.raw.done));
	}

	@Test
	public void startLevelDialogOnceLevelFiveWasDoneMoreThanTwice() {
		// Two finishes of level 5 are not enough, while a third makes the next launch offer the
		// start level choice.
		startLevelDone(2);
		start();
		assertNull(dialog("startlevel"));
		startLevelDone(1);
		again();
		click("startlevel", R.id.btn_level_5);
		assertNull(dialog("startlevel"));
		assertEquals("Level 5", text(R.id.level));
		assertEquals("5 lines left", text(R.id.linesleft));
		// Restart offers the choice again, and level 8 starts with 8 lines left, as level 5 had 5.
		menu(R.id.btn_restart);
		click("startlevel", R.id.btn_level_8);
		assertEquals("Level 8", text(R.id.level));
		assertEquals("8 lines left", text(R.id.linesleft));
	}

	/**
	 * The rating prompt is an AlertDialog, so only a showing one counts; any other latest dialog
	 * gives null.
	 */
	private AlertDialog rating() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	private void answer(int button) {
		rating().getButton(button).performClick();
		idle(100);
		assertNull(rating());
	}

	/**
	 * Relaunches on a saved level 6 game and restarts it, the path that can raise the rating
	 * prompt.
	 */
	private void restartAtLevel6() {
		controller.pause().stop().destroy();
		startSaved(6, 300, 6, HAND);
		menu(R.id.btn_restart);
	}

	@Test
	public void restartPastLevelFiveAsksForARatingUntilAnswered() {
		startSaved(6, 300, 6, HAND);
		menu(R.id.btn_restart);
		assertEquals("Level 1", text(R.id.level));
		// Neutral leaves the rated flag unset, so the prompt returns. Negative sets it with no
		// coin and no store visit. After that no prompt shows, and the interstitial is logged
		// once.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(Preferences.getHasNoted(activity));
		restartAtLevel6();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Preferences.getHasNoted(activity));
		assertEquals(1, (int) Coins.get(activity));
		assertNull(started());
		restartAtLevel6();
		assertNull(rating());
		assertEquals("the ad only when no rating is asked", 1, ShadowLog.getLogsForTag("InterstitialAd").size());

		// Clearing the flag brings the prompt back. Positive grants one coin, 1 to 2, and opens
		// the store page, and the interstitial count stays 1.
		Preferences.setHasNoted(activity, false);
		restartAtLevel6();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Preferences.getHasNoted(activity));
		assertEquals(2, (int) Coins.get(activity));
		assertEquals("market://details?id=fr.lorvazo.arithmetis", started().getDataString());
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void restartShowsAnInterstitialUntilAdsAreBoughtAway() {
		start();
		menu(R.id.btn_restart);
		// One interstitial log starting "shown "; after ads are bought away and the app
		// relaunched, a restart adds none.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.startsWith("shown "));
		IabHelper.setPaysForTests(true);
		coins(R.id.btn_remove_ads);
		again();
		menu(R.id.btn_restart);
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	private void startLevelDone(int times) {
		for (int i = 0; i < times; i++) Preferences.incNlevelX(RuntimeEnvironment.getApplication(), 5);
	}
}
