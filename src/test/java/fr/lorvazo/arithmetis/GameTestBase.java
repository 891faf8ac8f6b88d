/*
 * Shared setup for the Robolectric game tests. resetStatics clears static game state before each
 * test, and start or startSaved launches GameActivity. The other helpers read the screen and act
 * on it by drag, click and main looper time. Tests must call start or startSaved first, since
 * every other helper reads the activity field those set.
 */
package fr.lorvazo.arithmetis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fr.lorvazo.arithmetis.helpers.Preferences;
import fr.lorvazo.arithmetis.helpers.SoundEffects;
import fr.lorvazo.arithmetis.iab.IabHelper;
import fr.lorvazo.arithmetis.services.GooglePlay;

/** Starts GameActivity as the launcher does and plays it through its own listeners. */
public abstract class GameTestBase {
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	/** The app keeps state in statics, which live on from test to test in one process. */
	@Before
	public void resetStatics() throws Exception {
		// Cleared before each test so that coins or instances left by an earlier test in the same
		// process are not reused.
		setStatic(Coins.class, "quantity", null);
		setStatic(Coins.class, "quantityUsable", null);
		setStatic(GooglePlay.class, "INSTANCE", null);
		setStatic(SoundEffects.class, "instance", null);
		GameActivity.backMenuOpened = false;
		Games.Leaderboards.clear();
		Games.Achievements.clear();
		IabHelper.setPaysForTests(false);
		// owned is private, so it is reached by reflection and cleared in place rather than
		// replaced.
		Field owned = IabHelper.class.getDeclaredField("owned");
		owned.setAccessible(true);
		((Collection<?>) owned.get(null)).clear();
		// Every test begins with the first-run preference false, so a test of the first-run path
		// must set it itself.
		Preferences.setFirstRun(RuntimeEnvironment.getApplication(), false);
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected GameActivity start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start and resume and makes the activity visible, so its views exist
		// and can be clicked.
		controller = Robolectric.buildActivity(GameActivity.class, launcher).setup();
		activity = controller.get();
		idle(100);
		return activity;
	}

	/** Starts a saved game: hand and grid given as token texts, null for an empty cell. */
	protected GameActivity startSaved(int level, int points, int linesLeft, String[] hand, String... grid) {
		// The grid is 25 values in row order, index i being cell (i % 5, i / 5). Missing or null
		// entries become -1. Cells 5 to 8 of "1","+","1","=",null,"1","+","1","=" therefore fill
		// the second row.
		int[] gridValues = new int[25];
		for (int i = 0; i < 25; i++) {
			gridValues[i] = i < grid.length && grid[i] != null ? Token.strToTokenValue(grid[i]) : -1;
		}
		int[] handValues = new int[5];
		for (int i = 0; i < 5; i++) {
			handValues[i] = Token.strToTokenValue(hand[i]);
		}
		// Points gets throwaway TextViews; it only carries points and level into
		// Preferences.saveGame.
		Points p = new Points(RuntimeEnvironment.getApplication(), new TextView(RuntimeEnvironment.getApplication()),
				new TextView(RuntimeEnvironment.getApplication()), new TextView(RuntimeEnvironment.getApplication()));
		p.points = points;
		p.level = level;
		Preferences.saveGame(RuntimeEnvironment.getApplication(), p, handValues, gridValues, linesLeft, false, false, false);
		// The game is saved before start, so GameActivity comes up on it.
		return start();
	}

	protected void idle(long ms) {
		// idleFor advances the paused main looper's clock and runs every task due in that time,
		// delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected GameActivityFragment fragment() {
		return (GameActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected TextView cell(int x, int y) {
		// Cell ids are named pos<col>x<row>, counted from 1, so cell(4, 2) looks up pos5x3.
		int id = activity.getResources().getIdentifier("pos" + (x + 1) + "x" + (y + 1), "id", activity.getPackageName());
		return (TextView) activity.findViewById(id);
	}

	/** The grid's texts, row by row, "." for an empty cell. */
	protected String grid() {
		StringBuilder s = new StringBuilder();
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 5; x++) {
				// Reads the stored value tag rather than the shown text.
				Object v = cell(x, y).getTag(R.string.tag_value);
				s.append(v == null ? "." : v);
			}
			// Rows are joined by "/", so a full grid reads as 29 characters, such as
			// "1..../...../...../...../.....".
			s.append(y < 4 ? "/" : "");
		}
		return s.toString();
	}

	protected List<String> hand() {
		List<String> texts = new ArrayList<>();
		for (TextView v : handViews()) texts.add(v.getText().toString());
		return texts;
	}

	private List<TextView> handViews() {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.tokens_list);
		// A RecyclerView creates its child views only when laid out, so it is measured and laid
		// out at 1000 by 200 before its children are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 200);
		List<TextView> views = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) views.add((TextView) list.getChildAt(i));
		return views;
	}

	/** The hand token showing this text. */
	protected TextView handToken(String value) {
		for (TextView v : handViews()) {
			if (value.equals(v.getText().toString())) return v;
		}
		throw new AssertionError("no " + value + " in hand " + hand());
	}

	private static DragEvent dragEvent(int action, View dragged) {
		return DragEvent.obtain(action, 0, 0, 0, 0, 0, dragged, null, null, null, null, true);
	}

	/**
	 * Drags a token (a hand token or a grid cell) onto target as the system does: a touch down,
	 * DRAG_STARTED to every drop target, ENTERED and DROP on the target when it accepted the drag,
	 * then DRAG_ENDED to each that accepted. Returns whether the target accepted.
	 */
	protected boolean drag(View token, View target) {
		token.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		List<View> targets = new ArrayList<>();
		for (int y = 0; y < 5; y++) for (int x = 0; x < 5; x++) targets.add(cell(x, y));
		// The jokers view is a 26th drop target beside the 25 cells.
		targets.add(activity.findViewById(R.id.view_jokers));
		List<View> accepting = new ArrayList<>();
		for (View v : targets) {
			// A view counts as accepting only if it returns true for DRAG_STARTED, and only those
			// views get the later events.
			if (v.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, token))) accepting.add(v);
		}
		boolean accepted = accepting.contains(target);
		if (accepted) {
			target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENTERED, token));
			target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, token));
		}
		// DRAG_ENDED reaches every accepting view even when the target refused the drag.
		for (View v : accepting) v.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, token));
		// Lets three seconds of delayed main looper work after the drop run before the test checks
		// the screen.
		idle(3000);
		return accepted;
	}

	protected DialogFragment dialog(String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Clicks a view of the dialog shown with this tag. */
	protected void click(String tag, int id) {
		// Dialog views live in the dialog's own window, not the activity's. The dialog must be
		// showing, or dialog(tag) is null and this throws.
		dialog(tag).getDialog().findViewById(id).performClick();
		idle(100);
	}
}
