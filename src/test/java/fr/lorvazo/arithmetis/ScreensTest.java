/*
 * Checks screens other than play: the tutorial pager in phone and TV layouts, the colour slider's
 * sample tokens, the fit of each dialog fragment at the default screen size, and the reward claim
 * link against a local HTTP server. tutorial() fills the controller and pager fields, so it must
 * run before page() and row3(). Scripted tutorial plays and animations advance only through
 * idle(), so the idle time given decides how far a play has gone.
 */
package fr.lorvazo.arithmetis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fr.lorvazo.arithmetis.dialogs.BgColorDialogFragment;
import fr.lorvazo.arithmetis.dialogs.GetCoinsDialogFragment;
import fr.lorvazo.arithmetis.dialogs.LeaderboardsDialogFragment;
import fr.lorvazo.arithmetis.dialogs.LostDialogFragment;
import fr.lorvazo.arithmetis.dialogs.ScoreSetDisplayDialogFragment;
import fr.lorvazo.arithmetis.dialogs.SettingsDialogFragment;
import fr.lorvazo.arithmetis.dialogs.StartLevelDialogFragment;
import fr.lorvazo.arithmetis.dialogs.TokenChoiceDialogFragment;
import fr.lorvazo.arithmetis.dialogs.WinDialogFragment;
import fr.lorvazo.arithmetis.helpers.Preferences;
import reward.RewardServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends GameTestBase {
	/**
	 * Set by tutorial() and read by page() and the tests.
	 */
	private ViewPager pager;
	private ActivityController<TutorialActivity> tutorialController;

	private TutorialActivity tutorial(boolean tv) throws Exception {
		// The tv.layout extra selects the TV tutorial, which has three pages instead of six.
		tutorialController = Robolectric.buildActivity(TutorialActivity.class, new Intent().putExtra("tv.layout", tv)).setup();
		TutorialActivity t = tutorialController.get();
		pager = (ViewPager) t.findViewById(R.id.pager);
		// Robolectric leaves the window GONE, and a LayoutTransition only runs in a visible one.
		Field f = View.class.getDeclaredField("mAttachInfo");
		f.setAccessible(true);
		Object info = f.get(pager);
		f = info.getClass().getDeclaredField("mWindowVisibility");
		f.setAccessible(true);
		f.setInt(info, View.VISIBLE);
		// Lets the pending layout settle before the test starts clicking.
		idle(100);
		return t;
	}

	/**
	 * Jumps to page i without smooth scrolling, then idles so that its fragment is built;
	 * instantiateItem returns that page's fragment, whose root view is returned.
	 */
	private View page(int i) {
		pager.setCurrentItem(i, false);
		idle(1000);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
	}

	/**
	 * Joins the texts of cells pos1x3 to pos5x3, which are looked up by resource name; this gives
	 * "1+2=3" once the first page's play has finished.
	 */
	private String row3(View page) {
		String s = "";
		for (int x = 1; x <= 5; x++) {
			s += ((TextView) page.findViewById(page.getResources().getIdentifier("pos" + x + "x3", "id", page.getContext().getPackageName()))).getText();
		}
		return s;
	}

	@Test
	public void tutorialPlaysItsPagesAndGoCloses() throws Exception {
		TutorialActivity t = tutorial(false);
		assertEquals(6, pager.getAdapter().getCount());
		View p = page(0);
		p.findViewById(R.id.play).performClick();
		// Eight seconds of idle time let the first page's scripted play finish and reveal the next
		// button.
		idle(8000);
		assertEquals("1+2=3", row3(p));
		assertEquals(View.VISIBLE, p.findViewById(R.id.next).getVisibility());
		p.findViewById(R.id.next).performClick();
		idle(1000);
		assertEquals(1, pager.getCurrentItem());

		p = page(3);
		p.findViewById(R.id.play).performClick();
		idle(9000);
		// Page 3's script opens the token choice dialog by itself.
		DialogFragment choice = (DialogFragment) t.getSupportFragmentManager().findFragmentByTag("tokenchoice");
		assertTrue(choice.getDialog().isShowing());
		// The user picks a number before the scripted pick: the dialog closes, the play goes on.
		((ViewGroup) choice.getDialog().findViewById(R.id.numbers)).getChildAt(3).performClick();
		idle(100);
		assertNull(t.getSupportFragmentManager().findFragmentByTag("tokenchoice"));
		// More idle time lets the rest of the script run to its last step.
		idle(6000);
		assertEquals("1+3=4", row3(p));

		// The go button on the last page finishes the activity.
		page(5).findViewById(R.id.go).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void tutorialPlayGoesOnWhileTheScreenIsStopped() throws Exception {
		TutorialActivity t = tutorial(false);
		View p = page(3);
		p.findViewById(R.id.play).performClick();
		// Stopping the activity during the play must not halt the script: after the same total
		// time the dialog is gone and the row is complete.
		tutorialController.pause().stop();
		idle(15000);
		assertNull(t.getSupportFragmentManager().findFragmentByTag("tokenchoice"));
		assertEquals("1+3=4", row3(p));
	}

	@Test
	public void tvTutorialHasThreePagesAndTheLastOneCloses() throws Exception {
		TutorialActivity t = tutorial(true);
		assertEquals(3, pager.getAdapter().getCount());
		View p = page(2);
		assertEquals(View.GONE, p.findViewById(R.id.next).getVisibility());
		p.findViewById(R.id.go).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void sliderRepaintsTheSamplesWithTheLevelsColours() {
		Activity a = Robolectric.buildActivity(ColorsActivity.class).setup().get();
		SeekBar seek = (SeekBar) a.findViewById(R.id.progress);
		for (int level : new int[]{3, 10}) {
			// Level 3 is set as progress 2, and level 10 is reached with progress 20.
			seek.setProgress(level == 10 ? 20 : level - 1);
			// Both number samples, the operator sample and the equals sample are matched against
			// the drawable that Theme gives each kind at that level.
			int[] ids = {R.id.pos1x1, R.id.pos2x2, R.id.pos2x1, R.id.pos1x2};
			int[] bgs = {Theme.getTokenBgNumber(level), Theme.getTokenBgNumber(level), Theme.getTokenBgOp(level), Theme.getTokenBgEq(level)};
			for (int i = 0; i < 4; i++) {
				assertEquals(bgs[i], shadowOf(a.findViewById(ids[i]).getBackground()).getCreatedFromResId());
			}
		}
	}

	/** Each view of the dialog lies inside it, and each label shows whole, broken only between words. */
	private void assertFits(String dialog, ViewGroup root, View v) {
		// Only leaf views are checked; view groups are only walked through.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) assertFits(dialog, root, ((ViewGroup) v).getChildAt(i));
			return;
		}
		String name = dialog + " " + (v instanceof TextView ? ((TextView) v).getText() : v);
		Rect r = new Rect();
		v.getDrawingRect(r);
		// Converts the leaf's rectangle into root coordinates so that it can be compared with the
		// window size.
		root.offsetDescendantRectToMyCoords(v, r);
		// A zero-height view fails just as a view that spills outside the window does.
		assertTrue(name + " inside " + r.toShortString(), r.height() > 0 && r.left >= 0 && r.top >= 0 && r.right <= root.getWidth() && r.bottom <= root.getHeight());
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			Layout l = t.getLayout();
			// The text height plus top and bottom padding must fit within the view, so no line is
			// cut off.
			assertTrue(name + " whole", l.getHeight() + t.getTotalPaddingTop() + t.getTotalPaddingBottom() <= t.getHeight());
			// Every line except the last must end in a space, so no word is split across lines.
			for (int i = 0; i < l.getLineCount() - 1; i++) assertEquals(name + " breaks", ' ', t.getText().charAt(l.getLineEnd(i) - 1));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addedDialogsShowEveryButtonWholeAtTheDefaultScreen() {
		start();
		DialogFragment[] dialogs = {new TokenChoiceDialogFragment(), new GetCoinsDialogFragment(), new SettingsDialogFragment(),
				new BgColorDialogFragment(), new LeaderboardsDialogFragment(), new ScoreSetDisplayDialogFragment(),
				new StartLevelDialogFragment(), new WinDialogFragment(), new LostDialogFragment()};
		for (DialogFragment f : dialogs) {
			Bundle args = new Bundle();
			// Every dialog gets the same level argument of 10.
			args.putInt("level", 10);
			f.setArguments(args);
			f.show(activity.getSupportFragmentManager(), "shown");
			idle(100);
			// The dialog window's decor view bounds every leaf of the fragment's view.
			assertFits(f.getClass().getSimpleName(), (ViewGroup) f.getDialog().getWindow().getDecorView(), f.getView());
			// The dialog is dismissed and the looper idled before the next one is shown, so each
			// dialog is measured alone.
			f.dismissAllowingStateLoss();
			idle(100);
		}
	}

	/**
	 * Opens the reward link for the claim path /claims/t1, then polls up to 200 times, 50 ms
	 * apart, running the main looper each time, until the activity finishes or its go button
	 * appears.
	 */
	private JuliusActivity claim() throws InterruptedException {
		JuliusActivity a = Robolectric.buildActivity(JuliusActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("arithmetis://julius?claimPath=/claims/t1"))).setup().get();
		for (int i = 0; i < 200 && !a.isFinishing() && a.findViewById(R.id.go) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	@Test
	public void rewardClaimSucceedsOnceThenFailsWithAToast() throws Exception {
		// The server listens on a free port, and the HTTP proxy properties route the app's
		// requests to it; the finally block stops it and clears them so later tests use no proxy.
		HttpServer server = RewardServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			JuliusActivity a = claim();
			// A successful claim adds 50 coins and removes ads, and go starts the game screen.
			assertEquals(50, (int) Coins.get(a));
			assertTrue(Preferences.getAdsRemoved(a));
			a.findViewById(R.id.go).performClick();
			assertEquals(GameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			// Removing this preference key lets the app send the claim again, so the refusal comes
			// from the server and ends with the error toast and the activity finishing.
			PreferenceManager.getDefaultSharedPreferences(a).edit().remove("julius_reward_201506").commit();
			a = claim();
			assertTrue(a.isFinishing());
			assertEquals(a.getString(R.string.julius_claim_error), ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
