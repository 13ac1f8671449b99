/*
 * Plays the tutorial's scripted pages by touch. Each page accepts only its one set move and then
 * turns, and after page five the tutorial ends with a line telling the player to press HOME. Each
 * page's three lines must also fit in the world's width.
 */
package com.dratatec.berilsoftlite;

import static com.dratatec.berilsoftlite.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private final Phone phone = new Phone();

	private StateTutorial open() {
		phone.screen(StateMenu.class);
		phone.touch(300, 100);
		StateTutorial tutorial = phone.screen(StateTutorial.class);
		waitForWait(tutorial);
		return tutorial;
	}

	private void waitForWait(StateTutorial tutorial) {
		phone.waitFor("Wait", () -> field(tutorial, "_state") == StateTutorial.State.Wait);
	}

	/** The page's three lines start at x 200 of the 1200-wide world. */
	private void linesEndInsideTheScreen(StateTutorial tutorial) {
		BitmapFont font = field(tutorial, "_fontText");
		for (String line : new String[] {"_txtTutorial0", "_txtTutorial1", "_txtTutorial2"}) {
			String text = field(tutorial, line);
			// The lines start at x 200, so each may be at most 1000 units wide.
			assertTrue(text, 200 + font.getBounds(text).width <= 1200);
		}
	}

	@Test
	public void fivePagesOfOneScriptedMoveEachThenHome() {
		StateTutorial tutorial = open();
		// Only the gem on the red cell moves: the one at (4, 2) does not.
		phone.touch(13 + 196 * 4 + 98, 2 + 196 * 2 + 98);
		phone.touch(13 + 196 * 4 + 98, 2 + 196 + 98);
		phone.frames();
		assertEquals(StateTutorial.State.Wait, field(tutorial, "_state"));

		for (int page = 1; page <= 5; page++) {
			assertEquals(page, (int) field(tutorial, "_page"));
			linesEndInsideTheScreen(tutorial);
			// Each page's set move takes the gem at (1, 0) to (4, 1).
			phone.touch(13 + 196 + 98, 2 + 98);
			phone.touch(13 + 196 * 4 + 98, 2 + 196 + 98);
			int next = page + 1;
			phone.waitFor("page " + next, () -> (int) field(tutorial, "_page") == next);
			// After the fifth move there is no sixth page to wait on; the state goes to GameOver
			// instead.
			if (next <= 5) {
				waitForWait(tutorial);
			}
		}
		phone.waitFor("the end", () -> field(tutorial, "_state") == StateTutorial.State.GameOver);
		assertTrue(((String) field(tutorial, "_txtTutorial1")).startsWith("Press HOME"));
		linesEndInsideTheScreen(tutorial);

		// (95, 634) is this screen's HOME button.
		phone.touch(95, 634);
		phone.screen(StateMenu.class);
	}

	@Test
	public void backLeavesTheTutorialForTheMenu() {
		open();
		phone.back();
		phone.screen(StateMenu.class);
	}
}
