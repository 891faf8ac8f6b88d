/*
 * Covers a first start and one scoring move. The first test sets the first-run flag, checks the
 * opening level, hand, grid and background, and checks that the tutorial is launched; a second
 * start then launches nothing. The second test begins from a save with 1+1= in the top row, shows
 * that a false completion is refused and that the true one clears and scores.
 */
package fr.lorvazo.arithmetis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.lorvazo.arithmetis.helpers.Preferences;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest extends GameTestBase {

	@Test
	public void firstStartShowsLevelOneAndOpensTheTutorialOnce() {
		// The flag is set before start so that this start launches the tutorial.
		Preferences.setFirstRun(RuntimeEnvironment.getApplication(), true);
		start();
		assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Level 1", text(R.id.level));
		assertEquals("1 line left", text(R.id.linesleft));
		assertEquals("0", text(R.id.points));
		assertEquals(Arrays.asList("0", "+", "0", "=", "0"), hand());
		assertEquals("...../...../...../...../.....", grid());
		assertEquals(activity.getResources().getColor(R.color.material_indigo_300),
				((ColorDrawable) activity.findViewById(R.id.rootbg).getBackground()).getColor());

		controller.pause().stop().destroy();
		start();
		// No tutorial is started this time, so the first start has used up the first-run flag.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void placingATokenThatCompletesATrueFormulaClearsAndScores() {
		startSaved(1, 0, 2, new String[]{"2", "+", "3", "=", "1"},
				"1", "+", "1", "=");
		// A 3 would make 1+1=3, which is refused, and the hand is left as it was.
		assertFalse("1+1=3 is refused", drag(handToken("3"), cell(4, 0)));
		assertTrue(drag(handToken("2"), cell(4, 0)));
		assertEquals("...../...../...../...../.....", grid());
		assertEquals("24", text(R.id.points));
		assertEquals("1 line left", text(R.id.linesleft));
		// Clearing the row uses one of the two lines, and the hand is refilled to five tokens.
		assertEquals(5, hand().size());
	}
}
