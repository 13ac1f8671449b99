/*
 * Unit tests of Board's rules and of ShortestPathCalculator, with no graphics. Each board is made
 * with generate(1) and then overwritten cell by cell through Boards.lay, which also rewrites the
 * maze so that paths follow the laid gems. The cells helper writes a match as a string in the
 * order checkMatched returns it, so the asserts pin that order as well as the set.
 */
package com.dratatec.berilsoftlite;

import static com.dratatec.berilsoftlite.Boards.EMPTY_ROW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;

import java.util.Stack;

import org.junit.Test;

public class BoardTest {
	/**
	 * generate runs first because lay only overwrites existing squares through getSquare and
	 * setType.
	 */
	private static Board board(String... rows) {
		Board board = new Board();
		board.generate(1);
		return Boards.lay(board, rows);
	}

	private static String cells(Array<Coord> coords) {
		StringBuilder cells = new StringBuilder();
		for (Coord coord : coords) {
			cells.append('(').append(coord.x).append(',').append(coord.y).append(')');
		}
		return cells.toString();
	}

	@Test
	public void generateOpensFourCellsInRowThreeAndFillsTheRestWithTheLevelsGems() {
		Board board = new Board();
		board.generate(1);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 7; y++) {
				Square.Type type = board.getSquare(x, y).getType();
				// The open block is x 3 to 6 of row 3, four cells in all; every other cell must
				// hold a gem.
				boolean open = y == 3 && x >= 3 && x <= 6;
				assertEquals(open, type == Square.Type.sqEmpty);
				// Level 1 allows four gem kinds, so only ordinals 1 to 4, white up to orange, may
				// appear.
				assertTrue(type.ordinal() <= board.getGemCount(1));
			}
		}
		// The path counts both ends, so (3,3) to (6,3) is four cells.
		assertEquals(4, board.getPath(3, 3, 6, 3).size());
		assertNull("the gems block the maze", board.getPath(3, 3, 2, 3));
	}

	@Test
	public void likeNeighboursMatchWithTheLandedGem() {
		Board board = board(EMPTY_ROW, EMPTY_ROW, EMPTY_ROW,
				"....R.....",
				"...PR.....",
				"....R.....",
				"R.........");
		board.move(0, 0, 4, 2);
		// The two red neighbours (4,1) and (4,3) are enough; the purple at (3,2) stays out.
		assertEquals("(4,2)(4,1)(4,3)", cells(board.checkMatched(4, 2, 0, 0)));
	}

	@Test
	public void aWhiteGemMatchesAnyNeighbours() {
		Board board = board(EMPTY_ROW, EMPTY_ROW, EMPTY_ROW,
				"....O.....",
				"...P......",
				EMPTY_ROW,
				"W.........");
		board.move(0, 0, 4, 2);
		// The white at (4,2) takes the purple to its left and the orange above, though they differ
		// from each other.
		assertEquals("(4,2)(3,2)(4,3)", cells(board.checkMatched(4, 2, 0, 0)));
	}

	@Test
	public void fewerThanTwoLikeNeighboursMatchNothing() {
		Board board = board(EMPTY_ROW, EMPTY_ROW, EMPTY_ROW,
				"....O.....",
				"...PR.....",
				EMPTY_ROW,
				"R.........");
		board.move(0, 0, 4, 2);
		// Around (4,2) there are only an orange and a purple, so the result is empty.
		assertEquals(0, board.checkMatched(4, 2, 0, 0).size);
	}

	@Test
	public void withThreeLikeNeighboursALikeGemBesideTheOldSpotIsPulledIn() {
		Board board = board(EMPTY_ROW, EMPTY_ROW, EMPTY_ROW,
				"....R.....",
				"...R.R....",
				"....R.....",
				"....R.....");
		board.move(4, 1, 4, 2);
		// Moving (4,1) up leaves three red neighbours around (4,2). With three, the red at (4,0),
		// beside the vacated (4,1), is pulled into that cell, so the match ends with (4,1).
		assertEquals("(4,2)(3,2)(5,2)(4,3)(4,1)", cells(board.checkMatched(4, 2, 4, 1)));
		assertEquals(Square.Type.sqRed, board.getSquare(4, 1).getType());
		assertEquals("pulled from beside the old spot", Square.Type.sqEmpty, board.getSquare(4, 0).getType());
	}

	@Test
	public void aGemMovesNextToAnEmptyCellAndAnEmptyCellTakesOneNextToAGem() {
		Board board = board("R.........", "PR........", "OP........", EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW);
		// Rows start at y 6, so (1,4) is the purple in the third string, with (1,3) free below it;
		// (0,5) has reds above and to the right, an orange below and the edge to its left.
		assertTrue(board.canMove(1, 4));
		assertFalse("hemmed in by gems and the edge", board.canMove(0, 5));
		assertTrue(board.canSelectEmpty(2, 4));
		assertFalse(board.canSelectEmpty(5, 3));
	}

	@Test
	public void fillRandomFillsTheOnlyEmptyCellUntilTheBoardIsFull() {
		Board board = board(Boards.full("RPORPORP.R"));
		assertFalse(board.boardFull());
		// The only empty cell is (8,0) of the bottom row; once the board is full, fillRandom
		// places nothing and returns false.
		assertTrue(board.fillRandom(new Square(Square.Type.sqBlue)));
		assertEquals(Square.Type.sqBlue, board.getSquare(8, 0).getType());
		assertTrue(board.boardFull());
		assertFalse(board.fillRandom(new Square(Square.Type.sqBlue)));
		assertFalse(board.boardEmpty());

		Board empty = board(EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW, EMPTY_ROW);
		assertTrue(empty.boardEmpty());
		assertFalse(empty.boardFull());
	}

	@Test
	public void getGemCountGrowsWithTheLevelAndFallsBackToFour() {
		assertEquals(4, new Board().getGemCount(1));
		assertEquals(5, new Board().getGemCount(2));
		assertEquals(8, new Board().getGemCount(10));
		// Levels outside 1 to 10 give the level-1 count of 4.
		assertEquals(4, new Board().getGemCount(0));
		assertEquals(4, new Board().getGemCount(11));
	}

	@Test
	public void theShortestPathGoesAroundWalls() {
		// The first index is x, so the walls are (0,1) and (1,1); the way from (0,0) to (0,2) goes
		// round through x 2 and is seven cells long, ends included.
		int[][] maze = {
			{0, 1, 0},
			{0, 1, 0},
			{0, 0, 0},
		};
		ShortestPathCalculator calculator = ShortestPathCalculator.getInstance();
		Stack<Point> path = calculator.getShortestPath(maze, new Point(0, 0), new Point(0, 2));
		assertNotNull(path);
		assertEquals(7, path.size());
		assertEquals("the start on top", new Point(0, 0), path.peek());

		// Walls (2,1), the cell the detour ran through.
		maze[2][1] = 1;
		assertNull("walled off", calculator.getShortestPath(maze, new Point(0, 0), new Point(0, 2)));
		assertNull("a blocked target", calculator.getShortestPath(maze, new Point(0, 0), new Point(1, 1)));
		// The same start and end give null, not a one-cell path.
		assertNull("the same cell", calculator.getShortestPath(maze, new Point(0, 0), new Point(0, 0)));
	}
}
