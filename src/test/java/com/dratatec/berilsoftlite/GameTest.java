/*
 * Plays StateGame through the real app under Robolectric. Each test opens the game from the menu,
 * waits for the Wait state, and then rewrites the board on the GL thread, so that the next touches
 * meet a known layout. The checks read private fields through Phone.field, because the frames draw
 * into a GL that shows nothing. Every wait lets frames run until its condition holds.
 */
package com.dratatec.berilsoftlite;

import static com.dratatec.berilsoftlite.Boards.EMPTY_ROW;
import static com.dratatec.berilsoftlite.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final Phone phone = new Phone();
	private StateGame game;
	private Board board;

	/** Opens the game from the menu and waits until it takes moves. */
	private void open() {
		phone.screen(StateMenu.class);
		// The middle button, which MenuTest shows picks gem group 0.
		phone.touch(600, 400);
		game = phone.screen(StateGame.class);
		board = field(game, "_board");
		waitForState(StateGame.State.Wait);
	}

	private void waitForState(StateGame.State state) {
		phone.waitFor(state.name(), () -> field(game, "_state") == state);
	}

	private void lay(String... rows) {
		// Runs on the GL thread, so a frame never reads the board while it is being rewritten.
		phone.onGlThread(() -> Boards.lay(board, rows));
	}

	private int points() {
		return field(game, "_points");
	}

	/** The middle of cell (x, y) in the world. */
	private void touchCell(int x, int y) {
		// Cells are 98 world units apart, and the middle of cell (0,0) is at (256, 107).
		phone.touch(256 + 98 * x, 107 + 98 * y);
	}

	private Square.Type type(int x, int y) {
		return board.getSquare(x, y).getType();
	}

	private int empties() {
		int empties = 0;
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 7; y++) {
				empties += type(x, y) == Square.Type.sqEmpty ? 1 : 0;
			}
		}
		return empties;
	}

	@Test
	public void aMatchScoresAndEmptiesItsCellsAndAMoveWithoutOneCostsItsSteps() {
		open();
		lay(".........P",
			EMPTY_ROW, EMPTY_ROW,
			".....R....",
			EMPTY_ROW,
			".....R....",
			"R.........");
		int sounds = phone.soundsPlayed();
		touchCell(0, 0);
		touchCell(5, 2);
		// The three reds clear and leave only the purple at (9,6), so 69 of the 70 cells are
		// empty.
		phone.waitFor("the match to clear", () -> empties() == 69);
		assertEquals(3 * 5 * 1, points());
		assertEquals("two selections and the match", sounds + 3, phone.soundsPlayed());
		Array<?> floating = field(game, "_floatingScores");
		assertEquals(1, floating.size);
		// The floating score goes once its one-second life has run out.
		phone.waitFor("the floating score to go", () -> floating.size == 0);

		// dragged two cells down, with no match
		phone.press(256 + 98 * 9, 107 + 98 * 6);
		phone.release(256 + 98 * 9, 107 + 98 * 4);
		phone.waitFor("the move", () -> type(9, 4) == Square.Type.sqPurple);
		// Dragging the purple from (9,6) to (9,4) makes no match and costs 2, one point per step.
		assertEquals(15 - 2, points());
	}

	@Test
	public void aFiveGemMatchTurnsTheNextQueuedGemWhite() {
		open();
		lay(EMPTY_ROW, EMPTY_ROW,
			".....R....",
			"....R.R...",
			".....R....",
			".....R....",
			".........P");
		Array<Square> queue = field(game, "_rndSquares");
		// three like neighbours, and a fourth pulled in beside the old spot
		touchCell(5, 2);
		touchCell(5, 3);
		phone.waitFor("the match to clear", () -> empties() == 69);
		waitForState(StateGame.State.Wait);
		// The moved red, its three like neighbours and the red pulled in from (5,1) make five
		// gems, scoring 25, and a match of five turns the front of the gem queue white.
		assertEquals(5 * 5, points());
		assertEquals(Square.Type.sqWhite, queue.get(0).getType());
	}

	@Test
	public void pauseResumeMuteResetAndHome() {
		open();
		// (95, 270) pauses; from the pause, both (696, 400) and the same button return to Wait.
		phone.touch(95, 270);
		waitForState(StateGame.State.Paused);
		phone.touch(696, 400);
		waitForState(StateGame.State.Wait);
		phone.touch(95, 270);
		waitForState(StateGame.State.Paused);
		phone.touch(95, 270);
		waitForState(StateGame.State.Wait);

		Button music = field(game, "_musicButton");
		// (95, 204) is the music button; its region starts at x 384 of the button sheet while
		// muted and at 0 while sound plays.
		phone.touch(95, 204);
		phone.waitFor("mute", DrataTecLite::isMuted);
		assertEquals("the sound image", 384, ((TextureRegion) field(music, "_background")).getRegionX());
		int sounds = phone.soundsPlayed();
		touchCell(0, 0);
		// Two frames let the selection be handled; the sound count must not move while muted.
		phone.frames();
		assertEquals(sounds, phone.soundsPlayed());
		phone.touch(95, 204);
		phone.waitFor("unmute", () -> !DrataTecLite.isMuted());
		assertEquals("the mute image", 0, ((TextureRegion) field(music, "_background")).getRegionX());

		lay(EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW,
			"R........P");
		touchCell(0, 0);
		touchCell(3, 0);
		// Moving the red from (0,0) to (3,0) takes three steps, makes no match and costs 3.
		phone.waitFor("the costly move", () -> points() == -3);
		// (95, 138) starts a new game: the score is 0 again, and the fresh board has four open
		// cells.
		phone.touch(95, 138);
		phone.waitFor("a new game", () -> points() == 0 && empties() == 4);

		// (95, 72) goes home to the menu.
		phone.touch(95, 72);
		phone.screen(StateMenu.class);
	}

	@Test
	public void backReturnsToTheMenu() {
		open();
		phone.back();
		phone.screen(StateMenu.class);
	}

	@Test
	public void theClockShowsMinutesAndHoursAndTheQueuedGemFillsAnEmptyCell() {
		open();
		// Sets the clock to exactly 125.5 s, whatever it had already run; 125.5 s shows as 2:05,
		// and an hour more as 1:02:05.
		phone.onGlThread(() -> game.update(125.5 - (double) field(game, "_gameTime")));
		assertEquals("2:05", field(game, "_txtTime"));
		phone.onGlThread(() -> game.update(3600));
		assertEquals("1:02:05", field(game, "_txtTime"));
		BitmapFont clock = field(game, "_fontTime");
		assertTrue("the clock starts inside the screen", clock.getBounds("1:02:05").width <= 165);
		assertEquals(5, game.getTimeToFill(10));
		assertEquals("past the last level", 10, game.getTimeToFill(11));

		lay(Boards.full("RPORPORPO."));
		Array<Square> queue = field(game, "_rndSquares");
		Square.Type next = queue.get(0).getType();
		// One fill interval lets the front gem of the queue drop into the empty (9,0), after which
		// the queue holds four.
		phone.onGlThread(() -> game.update(game.getTimeToFill(1)));
		assertEquals("the queued gem fills the empty cell", next, type(9, 0));
		assertEquals(4, queue.size);
	}

	@Test
	public void aFullBoardEndsTheGameWithFireworks() {
		open();
		// A full board in which no two like gems are neighbours, so no move is left.
		lay(Boards.FULL);
		waitForState(StateGame.State.GameOver);
		assertEquals("one firework a cell", 70, ((Array<?>) field(game, "_effects")).size);
	}

	@Test
	public void anEmptyBoardEndsTheGameAtTheHighestPlayableLevel() {
		open();
		lay(EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW,
			EMPTY_ROW);
		waitForState(StateGame.State.GameOver);
		// With no gems left the game ends, and the level stays at 1, which StartTest shows is the
		// highest level allowed.
		assertEquals(1, (int) field(game, "_level"));
	}

	@Test
	public void pausingAndResumingTheAppReloadsTheGameWhereItWas() {
		open();
		// On a fresh board, (3,2) holds a gem next to the open cell (3,3), so it can be selected.
		touchCell(3, 2);
		waitForState(StateGame.State.SelectedGem);
		Square.Type[] before = {type(0, 0), type(9, 6)};
		// Pausing and resuming the activity reaches resume of the current State.
		phone.controller.pause();
		phone.controller.resume();
		// The selection is gone: the game went through Loading and took its images again.
		waitForState(StateGame.State.Wait);
		assertSame(game, phone.screen(StateGame.class));
		// The same State object and the same corner gems show that the board was kept and not
		// generated anew.
		assertEquals(before[0], type(0, 0));
		assertEquals(before[1], type(9, 6));
	}
}
