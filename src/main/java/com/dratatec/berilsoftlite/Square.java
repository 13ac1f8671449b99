/*
 * Holds one cell's gem colour, and turns a number into a colour by enum order.
 */
package com.dratatec.berilsoftlite;

/**
 * One cell's content. Type numbers 1 to 8 follow the order of the gem images, and 0 is empty.
 */
public class Square {
	public enum Type {sqEmpty, sqWhite, sqRed, sqPurple, sqOrange, sqGreen, sqYellow, sqBlue, sqBlack}

	private Type _type;

	public Square(Type type) {
		_type = type;
	}

	public Type getType() {
		return _type;
	}

	public void setType(Type type) {
		_type = type;
	}

	public static Type numToType(int num) {
		// num indexes the enum directly, so 0 is sqEmpty and 8 is sqBlack; anything outside 0 to 8
		// throws.
		return Type.values()[num];
	}
}
