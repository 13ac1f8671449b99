/*
 * An immutable grid cell with value equality, so equal coordinates find each other in hash sets.
 */
package com.dratatec.berilsoftlite;

/**
 * A maze cell for ShortestPathCalculator, which keeps Points in sets: two Points with the same x
 * and y are equal.
 */
public class Point {
	private final int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Point && ((Point) other).x == x && ((Point) other).y == y;
	}

	@Override
	public int hashCode() {
		// (0,31) and (1,0) share a hash, but equals still tells them apart.
		return 31 * x + y;
	}
}
