/*
 * Builds known boards for tests from text rows. lay writes each cell's type and its maze entry, 0
 * for empty and 1 for a gem, so that paths follow the gems laid.
 */
package com.dratatec.berilsoftlite;

/** Known boards for the tests. */
class Boards {
	static final String EMPTY_ROW = "..........";

	/** A full board with no two like neighbours. */
	static final String[] FULL = {"RPORPORPOR", "PORPORPORP", "ORPORPORPO", "RPORPORPOR", "PORPORPORP",
			"ORPORPORPO", "RPORPORPOR"};

	/** The full board with its bottom row given. */
	static String[] full(String bottomRow) {
		// The clone is a fresh array, so replacing row 6 leaves FULL unchanged.
		String[] rows = FULL.clone();
		rows[6] = bottomRow;
		return rows;
	}

	/**
	 * Lays out the board from its top row (y 6) down: '.' is empty, and W R P O G Y B K are the
	 * gems white, red, purple, orange, green, yellow, blue and black.
	 */
	static Board lay(Board board, String... rows) {
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 10; x++) {
				// A character's index in the string is its Type ordinal, from '.' as sqEmpty to
				// 'K' as sqBlack.
				Square.Type type = Square.numToType(".WRPOGYBK".indexOf(rows[6 - y].charAt(x)));
				board.getSquare(x, y).setType(type);
				board.setMaze(x, y, type == Square.Type.sqEmpty ? 0 : 1);
			}
		}
		return board;
	}
}
