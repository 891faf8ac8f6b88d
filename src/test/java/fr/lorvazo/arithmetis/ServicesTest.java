/*
 * Exercises the game services: sign-in from the service button, the sign-out choices,
 * achievements, leaderboards, invitation referrals and analytics. Results are read back from the
 * header views, from the started intents, and from log lines under the tags Plus, Leaderboards,
 * AppInvite and Analytics. The tests call the Games API with a null client both to seed data the
 * header shows after sign-in and, in achievements(), to read back what play unlocked. Most tests
 * sign in with press(R.id.btn_service) before the action under test.
 */
package fr.lorvazo.arithmetis;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import fr.lorvazo.arithmetis.helpers.Preferences;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends GameTestBase {
	/**
	 * Prefix of the game services intent actions that are checked against started intents.
	 */
	private static final String GAMES = "com.google.android.gms.games.";
	/**
	 * The hand for each saved game here; its 2 completes 1+1=2.
	 */
	private static final String[] HAND = {"2", "+", "3", "=", "1"};

	private void press(int id) {
		activity.findViewById(id).performClick();
		idle(100);
	}

	/**
	 * Signed in as the screen shows it: both the achievements and the leaderboards buttons are
	 * visible.
	 */
	private boolean shown() {
		return activity.findViewById(R.id.view_achievements).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.view_leaderboards).getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the service dialog and clicks one list item: 0 opens settings, 1 signs out, 2 clears
	 * the default account, and 3 also revokes access. The dialog is returned for further checks.
	 */
	private AlertDialog choose(int item) {
		press(R.id.btn_service);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, item, item);
		idle(100);
		return d;
	}

	/**
	 * The back key opens the back menu dialog, where the given button is clicked.
	 */
	private void menu(int id) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
		click("backmenu", id);
	}

	/**
	 * Returns only the messages, in the order they were logged.
	 */
	private List<String> logs(String tag) {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) l.add(i.msg);
		return l;
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private String board(int i) {
		return activity.getResources().getStringArray(R.array.leaderboards)[i];
	}

	/**
	 * Each entry is the id without its _PLACEHOLDER suffix, "done" when the state is 0, and the
	 * current steps, ending in ";". The string is returned right after setResultCallback, so the
	 * callback must already have run for any text to appear.
	 */
	private String achievements() {
		StringBuilder s = new StringBuilder();
		Games.Achievements.load(null, false).setResultCallback(r -> {
			for (Achievement a : r.getAchievements())
				s.append(a.getAchievementId().replace("_PLACEHOLDER", "")).append(a.getState() == 0 ? " done " : " ").append(a.getCurrentSteps()).append(";");
		});
		return s.toString();
	}

	@Test
	public void serviceButtonSignsInFillsTheHeaderAndSignsOut() {
		start();
		assertFalse(shown());
		// A best score of 40 and one unlocked achievement are seeded before sign-in, and the
		// header then shows them as 40, rank 1 and 10xp.
		Games.Leaderboards.submitScoreImmediate(null, board(0), 40, "40");
		Games.Achievements.unlockImmediate(null, "A");
		press(R.id.btn_service);
		assertTrue(shown());
		assertEquals(asList("10xp", "1 / 1", "40", "1"), asList(text(R.id.xps), text(R.id.achs), text(R.id.bestscore), text(R.id.scorerank)));
		AlertDialog d = choose(1);
		assertEquals(4, d.getListView().getCount());
		assertFalse(shown());
		// A plain sign-out writes nothing under Plus.
		assertEquals(0, logs("Plus").size());
	}

	@Test
	public void signOutChoicesAndSettingsResultCodes() {
		start();
		press(R.id.btn_service);
		choose(0);
		Intent settings = next();
		assertEquals(GAMES + "VIEW_SETTINGS", settings.getAction());
		// RESULT_OK keeps the sign-in while still connected, but 10001 signs out.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue("still connected: stays signed in", shown());
		shadowOf(activity).receiveResult(settings, 10001, null);
		assertFalse(shown());

		press(R.id.btn_service);
		choose(2);
		assertFalse(shown());
		// Item 2 logs one account clear; item 3 logs another clear followed by the revoke.
		assertEquals(asList("default account cleared"), logs("Plus"));
		press(R.id.btn_service);
		choose(3);
		assertEquals(asList("default account cleared", "default account cleared", "access revoked"), logs("Plus"));

		press(R.id.btn_service);
		choose(0);
		// The OK result arrives while the activity is stopped and not connected, so after resuming
		// the player shows as signed out.
		controller.pause().stop();
		shadowOf(activity).receiveResult(next(), Activity.RESULT_OK, null);
		controller.start().resume();
		assertFalse("not connected: signed out", shown());

		press(R.id.btn_service);
		choose(0);
		// Result 0 signs out, but the service button can still sign in again afterwards.
		shadowOf(activity).receiveResult(next(), 0, null);
		assertFalse(shown());
		press(R.id.btn_service);
		assertTrue("signs in again after the settings returned 0", shown());
	}

	@Test
	public void twoFormulasAndALevelAreSentAsAchievements() {
		// Column 4 holds =, 1, + and 1 below the top row 1+1=, so the 2 completes two formulas,
		// and with two lines left the level goes up.
		startSaved(1, 0, 2, HAND, "1", "+", "1", "=", null, null, null, null, null, "=",
				null, null, null, null, "1", null, null, null, null, "+", null, null, null, null, "1");
		// The service lists locked achievements too; the level ones stay hidden until all three formula ones are unlocked.
		for (int id : new int[] {R.string.achievement_2_formulas, R.string.achievement_3_formulas, R.string.achievement_4_formulas})
			Games.Achievements.reveal(null, activity.getString(id));
		press(R.id.btn_service);
		assertEquals("0xp", text(R.id.xps));
		assertTrue(drag(handToken("2"), cell(4, 0)));
		assertEquals("Level 2", text(R.id.level));
		assertEquals("ACHIEVEMENT_2_FORMULAS done 0;ACHIEVEMENT_3_FORMULAS 0;ACHIEVEMENT_4_FORMULAS 0;ACHIEVEMENT_PROGRESSIVE_COMPLETE_GAME 1;", achievements());
		// The one new unlock raises the header to 10xp and 1 of the 4 listed achievements.
		assertEquals("10xp", text(R.id.xps));
		assertEquals("1 / 4", text(R.id.achs));
		press(R.id.view_achievements);
		assertEquals(GAMES + "VIEW_ACHIEVEMENTS", next().getAction());
	}

	@Test
	public void achievementRulesForFourFormulasAllAtLevelAndNoOperator() {
		// Saved with 2 and 3 formulas done at level 2; the centre 1 completes 1 + _ = 2 four ways.
		String[] g = new String[25];
		String[] f = {"1", "+", null, "=", "2"};
		for (int i = 0; i < 5; i++) {
			// The formula 1 + _ = 2 is written along the middle row (10+i), the middle column
			// (i*5+2), the main diagonal (i*6) and the anti-diagonal (i*4+4). All four leave the
			// shared centre cell 12 empty, because f[2] is null.
			g[10 + i] = g[i * 5 + 2] = g[i * 6] = g[i * 4 + 4] = f[i];
		}
		startSaved(2, 0, 9, HAND, g);
		int[] v = new int[25];
		// Empty cells become -1 and the others become token values; the save is then rewritten
		// with these cells and flags, and start() reloads it.
		for (int i = 0; i < 25; i++) v[i] = g[i] == null ? -1 : Token.strToTokenValue(g[i]);
		Preferences.saveGame(activity, fragment().points, fragment().tokenValues, v, 9, true, true, false);
		start();
		press(R.id.btn_service);
		// The centre 1 completes 1+1=2 four ways and clears every filled cell of the grid.
		assertTrue(drag(handToken("1"), cell(2, 2)));
		assertEquals("ACHIEVEMENT_4_FORMULAS done 0;ACHIEVEMENT_ALL_AT_LEVEL_2 done 0;", achievements());

		// 11=1 has no operator; the 1 in column 4 makes it 11=11, which unlocks the no-operator
		// achievement.
		startSaved(1, 0, 9, HAND, "1", "1", "=", "1");
		assertTrue(drag(handToken("1"), cell(4, 0)));
		assertTrue(achievements().endsWith("ACHIEVEMENT_NO_OP_FORMULA done 0;"));
	}

	@Test
	public void levelUpAndRestartSubmitScoresAndTheDialogOpensBoards() {
		startSaved(1, 0, 1, HAND, "1", "+", "1", "=");
		press(R.id.btn_service);
		assertTrue(drag(handToken("2"), cell(4, 0)));
		String end = activity.getString(R.string.points_after_end);
		// The level up logs the 24 points on board 0 and a value of 1 on the points-after-end
		// board.
		assertEquals(asList(board(0) + " best 24 tag 24", end + " best 1 tag 1"), logs("Leaderboards"));
		press(R.id.view_leaderboards);
		click("lboards", R.id.btn_at_level);
		Intent i = next();
		assertEquals(asList(GAMES + "VIEW_LEADERBOARD", board(1)), asList(i.getAction(), i.getStringExtra("leaderboard")));
		press(R.id.view_leaderboards);
		click("lboards", R.id.btn_all_levels);
		assertEquals(GAMES + "VIEW_LEADERBOARDS", next().getAction());
		menu(R.id.btn_restart);
		// Restarting at level 2 logs on board 1 and logs 2 on the end board; the header then shows
		// level 1, a best of 24 and rank 1.
		assertEquals(asList(board(1) + " best 24 tag 24", end + " best 2 tag 2"), logs("Leaderboards").subList(2, 4));
		assertEquals(asList("Level 1", "24", "1"), asList(text(R.id.level), text(R.id.bestscore), text(R.id.scorerank)));
	}

	@Test
	public void boardPastLevelTenAndScoreDisplayChoices() {
		startSaved(12, 0, 12, HAND);
		press(R.id.btn_service);
		// At level 12 the board index is 10, and at level 10 it is 9.
		assertEquals(board(10), activity.getLeaderboardIdAtLevel());
		// Each row holds a button, the expected time span (0 day, 1 week, 2 all time) and the
		// collection (1 social, 0 all players).
		int[][] cases = {{R.id.btn_social_day, 0, 1}, {R.id.btn_social_week, 1, 1}, {R.id.btn_social_alltime, 2, 1},
				{R.id.btn_all_day, 0, 0}, {R.id.btn_all_week, 1, 0}, {R.id.btn_all_alltime, 2, 0}};
		for (int[] c : cases) {
			press(R.id.view_leaderboards);
			click("lboards", R.id.btn_set_display);
			click("setdisplay", c[0]);
			assertEquals(asList(c[1], c[2]), asList(Preferences.getScoreTimeSpan(activity), Preferences.getScoreCollection(activity)));
		}
		startSaved(10, 0, 10, HAND);
		assertEquals(board(9), activity.getLeaderboardIdAtLevel());
	}

	/** The store's install referral, as the host sends it. */
	private void referral(String invitation, boolean fromStore) {
		// The referrer extra alone carries no invitation; when invitation is null, the id and
		// store flag are left out.
		Intent i = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=invite");
		if (invitation != null) i.putExtra(AppInviteReferral.EXTRA_INVITATION_ID, invitation).putExtra(AppInviteReferral.EXTRA_OPENED_FROM_PLAY_STORE, fromStore);
		activity.sendBroadcast(i);
		idle(100);
	}

	@Test
	public void invitationIsKeptUntilSignInAndStoreReferralsConvertAtOnce() throws Exception {
		// Drops the shared LocalBroadcastManager instance so that a new one is made for this
		// activity.
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		Intent link = new Intent(Intent.ACTION_VIEW).putExtra(AppInviteReferral.EXTRA_INVITATION_ID, "inv1")
				.putExtra(AppInviteReferral.EXTRA_OPENED_FROM_PLAY_STORE, true);
		controller = Robolectric.buildActivity(GameActivity.class, link).setup();
		activity = controller.get();
		idle(100);
		// An invitation in the launch intent is held until sign-in, which then logs it as
		// installed and converted.
		assertEquals(0, logs("AppInvite").size());
		press(R.id.btn_service);
		assertEquals(asList("installed inv1", "converted inv1"), logs("AppInvite"));
		// While signed in, a store referral logs both lines at once.
		referral("inv2", true);
		assertEquals(asList("installed inv2", "converted inv2"), logs("AppInvite").subList(2, 4));
		choose(1);
		// While signed out, inv3 and the referral without an id log nothing; the next sign-in
		// converts only inv3, with no installed line.
		referral("inv3", false);
		referral(null, false);
		assertEquals(4, logs("AppInvite").size());
		press(R.id.btn_service);
		assertEquals(asList("converted inv3"), logs("AppInvite").subList(4, 5));
	}

	@Test
	public void startRestartQuitAndSaveAreTracked() {
		start();
		menu(R.id.btn_restart);
		menu(R.id.btn_save_quit);
		controller.pause().stop().destroy();
		start();
		menu(R.id.btn_quit);
		List<String> actions = new ArrayList<>();
		// Keeps only the action value of each Analytics line.
		for (String m : logs("Analytics")) actions.add(m.replaceAll(".*action=(\\w+).*", "$1"));
		assertEquals(asList("Start", "Restart", "Start", "SaveAndQuit", "Quit", "Quit"), actions);
		assertEquals(activity.getString(R.string.ga_tracking_id) + " screen=level1 {category=Play, action=Start, label=level1}",
				logs("Analytics").get(0));
	}
}
