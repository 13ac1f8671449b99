/*
 * A mutable board position; unlike Point, it has no value equality.
 */
package com.dratatec.berilsoftlite;

/**
 * A cell of the board: x is the column and y the row.
 */
public class Coord {
	public int x, y;

	public Coord() {
	}

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
