/*
 * Plays whole games through the saved-game starter and drags tokens onto grid cells, onto the
 * joker and between cells. It then checks the level, lines left, points, hand, grid and coin
 * counts that are shown. Each test sets coins() first and then builds the board with game(), which
 * tears down any game started earlier in the same test. Some tests replace Token's static random
 * source with a fixed one, and resetRandom puts a fresh Random back after every test so that later
 * tests draw freely again.
 */
package fr.lorvazo.arithmetis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.lorvazo.arithmetis.helpers.Preferences;
import fr.lorvazo.arithmetis.helpers.SoundEffects;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameTestBase {

	/**
	 * This runs after every test, because setStatic replaces a static field that outlives the test
	 * instance.
	 */
	@After
	public void resetRandom() throws Exception {
		setStatic(Token.class, "randNumbers", new Random());
	}

	/** Starts a saved game; hand and grid as one character per token, rows split by "/", "." empty. */
	private void game(int level, int points, int lines, String hand, String grid) {
		// A test may call game() several times, so the earlier activity is paused, stopped and
		// destroyed in lifecycle order first; on the first call controller is null.
		if (controller != null) controller.pause().stop().destroy();
		// Cells fill row by row from index 0. An empty or short grid string leaves the remaining
		// cells null, so "1+1=." puts 1, +, 1 and = in cells 0 to 3 and leaves 24 null cells, cell
		// 4 among them.
		String g = grid.replace("/", "");
		String[] cells = new String[25];
		for (int i = 0; i < g.length(); i++) cells[i] = g.charAt(i) == '.' ? null : "" + g.charAt(i);
		// split("") gives one string per character, so "2+0=0" becomes five hand tokens.
		startSaved(level, points, lines, hand.split(""), cells);
	}

	/**
	 * Writes the total and the usable coin counts to preferences before the game starts.
	 */
	private static void coins(int all, int usable) {
		Context c = RuntimeEnvironment.getApplication();
		Preferences.setCoinsQuantity(c, all);
		Preferences.setCoinsQuantityUsable(c, usable);
	}

	/**
	 * Shown as total/usable, for example "5/1".
	 */
	private String coins() {
		return Coins.get(activity) + "/" + Coins.getUsable(activity);
	}

	@Test
	public void emptyingTheGridWithNoLinesLeftGoesToTheNextLevel() throws Exception {
		// Every draw returns its highest allowed value, so the token dealt after the move is fixed
		// and the hand can be asserted exactly.
		setStatic(Token.class, "randNumbers", new Random() {
			@Override
			public int nextInt(int bound) {
				return bound - 1;
			}
		});
		// None of the five coins is usable; the start already shows one usable coin, and the level
		// up adds a second.
		coins(5, 0);
		game(1, 0, 1, "2+0=0", "1+1=.");
		assertEquals(1, (int) Coins.getUsable(activity));
		// The 2 in column 4, row 0 completes 1+1=2, and clearing the only line left empties the
		// grid, which moves the game to level 2 with two lines.
		assertTrue(drag(handToken("2"), cell(4, 0)));
		assertEquals("Level 2", text(R.id.level));
		assertEquals("2 lines left", text(R.id.linesleft));
		assertEquals(2, (int) Coins.getUsable(activity));
		assertEquals(activity.getResources().getColor(R.color.material_red_300),
				((ColorDrawable) activity.findViewById(R.id.rootbg).getBackground()).getColor());
		assertTrue(shadowOf(SoundEffects.getInstance(activity).soundPool).wasResourcePlayed(R.raw.level_c));
		// The placed 2 leaves the hand, and the new token is appended at its end.
		assertEquals(Arrays.asList("+", "0", "=", "0", "2"), hand());
	}

	@Test
	public void levelElevenOpensTheWinDialog() {
		// Level 10 with one line left, so clearing that line reaches level 11 and opens the win
		// dialog.
		game(10, 500, 1, "2+0=0", "1+1=.");
		assertTrue(drag(handToken("2"), cell(4, 0)));
		assertEquals("Level 11", text(R.id.level));
		// Continuing keeps the game at level 11, which starts with eleven lines to clear, and play
		// goes on after the dialog closes.
		click("windlg", R.id.btn_continue_game);
		assertNull(dialog("windlg"));
		assertEquals("11 lines left", text(R.id.linesleft));
		assertTrue(drag(handToken("0"), cell(0, 0)));

		// In the second run, the new-game button resets to level 1 with no points and an empty
		// grid.
		game(10, 500, 1, "2+0=0", "1+1=.");
		drag(handToken("2"), cell(4, 0));
		click("windlg", R.id.btn_new_game);
		assertEquals("Level 1", text(R.id.level));
		assertEquals("0", text(R.id.points));
		assertEquals("...../...../...../...../.....", grid());
	}

	@Test
	public void theLastPlacedTokenMovesOnceForACoin() {
		coins(5, 2);
		game(1, 0, 2, "2+0=0", "1+1=./1+2=.");
		// The 2 lands in column 2, row 3, away from both open formulas, so nothing clears and it
		// becomes the last placed token.
		assertTrue(drag(handToken("2"), cell(2, 3)));
		// Moving it to complete 1+2=2 is refused, because that formula is false.
		assertFalse("1+2=2", drag(cell(2, 3), cell(4, 1)));
		// A legal move of the last placed token spends one usable coin (2 becomes 1), while the
		// total stays at 5.
		assertTrue(drag(cell(2, 3), cell(2, 2)));
		assertEquals("1+1=./1+2=./..2../...../.....", grid());
		assertEquals("5/1", coins());
		// After its one move the token no longer takes a touch, so it cannot be dragged again.
		assertFalse(cell(2, 2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
	}

	@Test
	public void movingTheLastTokenIntoATrueFormulaClearsItAndCanLevelUp() {
		coins(5, 1);
		game(1, 0, 1, "2+0=0", "1+1=.");
		assertTrue(drag(handToken("2"), cell(2, 2)));
		// Moving the 2 into column 4, row 0 completes 1+1=2. The last line clears for 24 points
		// and the level goes up, and the usable coins end at 1 again.
		assertTrue(drag(cell(2, 2), cell(4, 0)));
		assertEquals("...../...../...../...../.....", grid());
		assertEquals("24", text(R.id.points));
		assertEquals("Level 2", text(R.id.level));
		assertEquals("5/1", coins());
	}

	@Test
	public void aJokerChangesAHandTokenForACoin() {
		coins(5, 3);
		game(3, 0, 3, "1+1=1", "");
		View joker = activity.findViewById(R.id.view_jokers);
		// Dropping a hand token on the joker opens the token choice dialog, which offers four
		// numbers at level 3.
		assertTrue(drag(handToken("1"), joker));
		ViewGroup numbers = (ViewGroup) dialog("tokenchoice").getDialog().findViewById(R.id.numbers);
		assertEquals(4, numbers.getChildCount());
		// The fourth choice is 3; it replaces the dropped 1 at the end of the hand and spends one
		// usable coin.
		numbers.getChildAt(3).performClick();
		idle(100);
		assertEquals(Arrays.asList("+", "1", "=", "1", "3"), hand());
		assertEquals("5/2", coins());

		game(1, 0, 1, "0+1=0", "");
		joker = activity.findViewById(R.id.view_jokers);
		// The joker refuses the = token but takes + and 0, which return without any dialog answer
		// as - and 1 at the end of the hand; these two uses take the coins from 5/2 to 3/0.
		assertFalse(drag(handToken("="), joker));
		assertTrue(drag(handToken("+"), joker));
		assertTrue(drag(handToken("0"), joker));
		assertEquals(Arrays.asList("1", "=", "0", "-", "1"), hand());
		assertEquals("3/0", coins());
		// With no usable coins left, the joker takes nothing.
		assertFalse(drag(handToken("-"), joker));
		assertFalse(drag(handToken("0"), joker));
	}

	/** The back key cancels the choice dialog; the token dropped on the joker must not be lost. */
	@Test
	public void theTokenChoiceCannotBeLeftWithoutAChoice() {
		coins(5, 2);
		game(3, 0, 3, "1+1=1", "");
		assertTrue(drag(handToken("1"), activity.findViewById(R.id.view_jokers)));
		dialog("tokenchoice").getDialog().onBackPressed();
		idle(100);
		((ViewGroup) dialog("tokenchoice").getDialog().findViewById(R.id.numbers)).getChildAt(0).performClick();
		idle(100);
		// The hand still holds five tokens, so the token dropped on the joker was replaced and not
		// lost.
		assertEquals(5, hand().size());
		assertTrue(drag(handToken("+"), cell(0, 0)));
	}

	@Test
	public void noTokenFittingAnyEmptyCellLosesTheGame() {
		// Every cell holds = except three empty ones. After the 1 fills column 2, row 0, no hand
		// token fits either remaining empty cell, so the lost dialog opens.
		game(2, 77, 2, "1+1=1", ".=.==/=====/==.==/=====/=====");
		assertTrue(drag(handToken("1"), cell(2, 0)));
		click("lostdlg", R.id.btn_new_game);
		assertEquals("Level 1", text(R.id.level));
		assertEquals("0", text(R.id.points));
		assertEquals("...../...../...../...../.....", grid());
	}

	@Test
	public void formulasReadNumbersOverCellsAndRightToLeftWithAMinus() {
		game(1, 0, 1, "21+=0", "...../12=1./2-3=./1=0=./1+1+.");
		// 2-3=2 is false, so the 2 is refused.
		assertFalse("2-3=2", drag(handToken("2"), cell(4, 2)));
		// 1=0=1 has two equals signs and is refused.
		assertFalse("two =", drag(handToken("1"), cell(4, 3)));
		assertFalse("no =", drag(handToken("1"), cell(4, 4)));
		// 12=12 is true, because the adjacent digits 1 and 2 read as the single number twelve;
		// this scores 16 points.
		assertTrue(drag(handToken("2"), cell(4, 1)));
		assertEquals("16", text(R.id.points));
		// The game started with one line, so after clearing it the label asks for the grid to be
		// emptied instead of showing a count.
		assertEquals("Empty the grid!", text(R.id.linesleft));
		// 2-3=1 is false left to right, but read right to left as 1=3-2 it holds, so the row
		// clears for 26 more points.
		assertTrue("1=3-2", drag(handToken("1"), cell(4, 2)));
		assertEquals("...../...../...../1=0=./1+1+.", grid());
		assertEquals("42", text(R.id.points));
		// Rows 3 and 4 remain, so the grid is not empty and the level stays at 1.
		assertEquals("Level 1", text(R.id.level));
	}

	@Test
	public void oneTokenCompletingTwoFormulasScoresTwice() {
		// The 2 in column 4, row 0 completes both the top row 1+1=2 and the column 2=1+1, so one
		// drop clears two lines and scores both formulas, 96 points in all.
		game(1, 0, 4, "2+0=0", "1+1=./....=/....1/....+/....1");
		assertTrue(drag(handToken("2"), cell(4, 0)));
		assertEquals("...../...../...../...../.....", grid());
		assertEquals("96", text(R.id.points));
		assertEquals("2 lines left", text(R.id.linesleft));
		assertEquals("Level 1", text(R.id.level));
	}
}
