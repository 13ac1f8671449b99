/*
 * Holds a 10 by 7 grid of gem squares for a move-and-match game, plus a matching 0/1 maze that the
 * path search reads. generate fills both grids. move and fillRandom change squares and update the
 * maze with them. del changes only a square's type. checkMatched finds the cells a moved piece
 * clears and may slide one extra piece into a gap. getPath asks ShortestPathCalculator for a route
 * through open maze cells. Squares are indexed [x][y] but the maze is [y][x], so maze writes go
 * through setMaze. Call generate before anything reads a square, as the array starts full of
 * nulls.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.math.MathUtils;

import java.util.Stack;

public class Board {

    /**
     * Open cells for the path search, 0 open and 1 blocked, with 7 rows by y and 10 columns by x.
     * generate overwrites every entry, so these starting values only hold until it runs.
     */
    private int maze[][] = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},	
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 0, 0, 0, 0, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    };

    /**
     * Game squares indexed [x][y], with x from 0 to 9 and y from 0 to 6. Entries stay null until
     * generate runs.
     */
    private Square[][] _squares;

    public Board() {
    	_squares = new Square[10][7];
    }

    public Square getSquare(int i, int j) {
        // Returns null for any cell off the board. This lets the neighbour checks below probe x-1,
        // x+1, y-1 and y+1 without their own bounds tests.
        if (i < 0 || i > 9 || j < 0 || j > 6) return null;
        else return _squares[i][j];
    }

    public Square[][] getSquares() {
        return _squares;
    }

    public void del(int i, int j) {
        // Only the square's type changes and the maze entry for this cell is left as it was. i and
        // j must be on the board or the array access throws.
        _squares[i][j].setType(Square.Type.sqEmpty);
    }

    /**
     * Refills every square. The four cells at x 3 to 6, y 3 start open. Every other cell gets a
     * random gem type from 2 up to getGemCount(level), both ends included. Then, seven times, a
     * random non-empty cell turns white. A cell already white can be hit again, so there may be
     * fewer than seven white cells.
     */
    public void generate(int level) {
    	Boolean rep;
    	
    	do{
	    	rep = false;
	        for (int i=0; i<10; i++) {
	            for(int j=0; j<7; j++) {
	                if (j==3 && i>2 && i<7) {
	                    _squares[i][j] = new Square(Square.Type.sqEmpty);
	                    setMaze(i, j, 0);
	                } else {
	                    // For level 1 getGemCount gives 4, so each cell draws a type number of 2,
	                    // 3 or 4 and is marked blocked in the maze.
	                    _squares[i][j] = new Square(Square.numToType(MathUtils.random(2, getGemCount(level))));
	                    setMaze(i, j, 1);
	                }
	            }
	        }
	        
	        int x, y;
	        // White cells are placed after the fill, so they never land on the open cells. A draw
	        // that hits an sqEmpty cell is simply rolled again by the while loop.
	        for (int k=0; k<7; k++) {
	        	Boolean cont = true;
	        	while (cont) {
	        		x = MathUtils.random(0, 9);
	        		y = MathUtils.random(0, 6);
	        		
	        		if (_squares[x][y].getType() != Square.Type.sqEmpty) {
	        			_squares[x][y].setType(Square.Type.sqWhite);
	        			cont = false;
	        		}
	        	}
	        }
    	} while (rep);
    }

    /**
     * Returns true as soon as any of the four orthogonal neighbours exists and is empty. Checks
     * run in the order x-1, x+1, y-1, y+1 and stop at the first hit. Neighbours off the board
     * count as not empty.
     */
    public Boolean canMove(int x, int y) {
    	Square tmp;
    	Boolean ret;
    	
    	tmp = getSquare(x-1, y);
       	if (tmp != null && tmp.getType() == Square.Type.sqEmpty) ret = true;
    	else{
    		tmp = getSquare(x+1, y);
           	if (tmp != null && tmp.getType() == Square.Type.sqEmpty) ret = true;
        	else{
        		tmp = getSquare(x, y-1);
               	if (tmp != null && tmp.getType() == Square.Type.sqEmpty) ret = true;
            	else{
            		tmp = getSquare(x, y+1);
                   	if (tmp != null && tmp.getType() == Square.Type.sqEmpty) ret = true;
                   	else ret = false;
            	}
        	}
    	}

        return ret;
    }

    /**
     * Swaps the arguments into maze[y][x] order. x must be 0 to 9 and y 0 to 6, or the array
     * access throws.
     */
    public void setMaze(int x, int y, int s) {
        maze[y][x] = s;
    }

    /**
     * Board coordinates come in as (x, y) but the maze is row-first, so each Point is built as (y,
     * x). The start cell may be blocked in the maze, because the search only tests neighbours, but
     * the target must be 0. The returned stack has the start on top, and null means there is no
     * route.
     */
    public Stack<Point> getPath(int x1, int y1, int x2, int y2) {
        ShortestPathCalculator calculator = ShortestPathCalculator.getInstance();
        return calculator.getShortestPath(maze, new Point(y1,x1), new Point(y2,x2));
    }

    /**
     * Mirror of canMove: returns true when at least one neighbour exists and holds any non-empty
     * type, white included. An empty cell with only empty or off-board neighbours returns false.
     */
    public Boolean canSelectEmpty(int x, int y) {
    	Square tmp;
    	Boolean ret;
    	
    	tmp = getSquare(x-1, y);
       	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) ret = true;
    	else{
    		tmp = getSquare(x+1, y);
           	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) ret = true;
        	else{
        		tmp = getSquare(x, y-1);
               	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) ret = true;
            	else{
            		tmp = getSquare(x, y+1);
                   	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) ret = true;
                   	else ret = false;
            	}
        	}
    	}

        return ret;
    }
    
    /**
     * Swaps the two square objects rather than copying types, then marks the destination blocked
     * and the source open. The maze is set this way whatever the two squares hold.
     */
    public void move(int MovingFromX,int MovingFromY,int MovingToX,int MovingToY) {
        Square temp = _squares[MovingToX][MovingToY];

        _squares[MovingToX][MovingToY] = _squares[MovingFromX][MovingFromY];
        _squares[MovingFromX][MovingFromY] = temp;

        setMaze(MovingToX, MovingToY, 1);
        setMaze(MovingFromX, MovingFromY, 0);
    }

    /**
     * Collects the cells cleared by the piece now at (x, y), which came from (xfrom, yfrom). The
     * result holds the piece and each orthogonal neighbour that matches it. A white piece matches
     * any non-empty neighbour; any other piece matches only neighbours of its own type. (x, y)
     * must be on the board, since moved is read without a null check.
     */
    public com.badlogic.gdx.utils.Array<Coord> checkMatched(int x, int y, int xfrom, int yfrom) {
    	com.badlogic.gdx.utils.Array<Coord> matched = new com.badlogic.gdx.utils.Array<Coord>();
    	com.badlogic.gdx.utils.Array<Coord> matchedTail = new com.badlogic.gdx.utils.Array<Coord>();
    	matched.clear();
    	matchedTail.clear();
    	
    	Square moved = getSquare(x, y);
    	Square.Type movedType = moved.getType();
    	matched.add(new Coord(x, y));
    	
    	// Found before any tail move, so it is the first empty neighbour of (x, y) in the order
    	// x-1, x+1, y-1, y+1, or null if there is none.
    	Coord tmpCoord = getEmptyCoord(x, y);
    	
    	if (movedType == Square.Type.sqWhite) {
        	//check white rules
    		Square tmp, tmpFrom;

    		tmp = getSquare(x-1, y);
        	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) matched.add(new Coord(x-1, y));
        	
        	tmp = getSquare(x+1, y);
        	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) matched.add(new Coord(x+1, y));

        	tmp = getSquare(x, y-1);
        	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) matched.add(new Coord(x, y-1));
        	
        	tmp = getSquare(x, y+1);
        	if (tmp != null && tmp.getType() != Square.Type.sqEmpty) matched.add(new Coord(x, y+1));

        	// More than three means the piece plus at least three non-empty neighbours. Neighbours
        	// of the old position then become candidates for an extra piece if they are non-empty,
        	// not beside (x, y) and not (x, y) itself.
        	if (matched.size > 3) {
        		tmpFrom = getSquare(xfrom-1, yfrom);
        		if (tmpFrom != null && tmpFrom.getType() != Square.Type.sqEmpty 
	    				&& notConnected(x, y, xfrom-1, yfrom) && notOldPosition(x, y, xfrom-1, yfrom)){
	    			matchedTail.add(new Coord(xfrom-1, yfrom));
	    		}
	    		
	    		tmpFrom = getSquare(xfrom+1, yfrom);
        		if (tmpFrom != null && tmpFrom.getType() != Square.Type.sqEmpty 
	    				&& notConnected(x, y, xfrom+1, yfrom) && notOldPosition(x, y, xfrom+1, yfrom)){
	    			matchedTail.add(new Coord(xfrom+1, yfrom));
	    		}
	    		
	    		tmpFrom = getSquare(xfrom, yfrom-1);
        		if (tmpFrom != null && tmpFrom.getType() != Square.Type.sqEmpty 
	    				&& notConnected(x, y, xfrom, yfrom-1) && notOldPosition(x, y, xfrom, yfrom-1)){
	    			matchedTail.add(new Coord(xfrom, yfrom-1));
	    		}
	    		
	    		tmpFrom = getSquare(xfrom, yfrom+1);
        		if (tmpFrom != null && tmpFrom.getType() != Square.Type.sqEmpty 
	    				&& notConnected(x, y, xfrom, yfrom+1) && notOldPosition(x, y, xfrom, yfrom+1)){
	    			matchedTail.add(new Coord(xfrom, yfrom+1));
	    		}
	    		
	    		// One candidate is picked at random and moved into the empty cell beside (x, y),
	    		// which is then added to the result. This changes the board and the maze. If (x,
	    		// y) has no empty neighbour, nothing moves.
	    		if (matchedTail.size > 0) {
	    			int tmpInt = MathUtils.random(0, matchedTail.size - 1);
	    			if (tmpCoord != null ) {
	    				move(matchedTail.get(tmpInt).x, matchedTail.get(tmpInt).y, tmpCoord.x, tmpCoord.y);
	    				matched.add(tmpCoord);
	    			}
	    		}
        	}
    	}else {
    		//check normal rules
    		Square tmp, tmpFrom;

    		tmp = getSquare(x-1, y);
        	if (tmp != null && tmp.getType() == movedType) matched.add(new Coord(x-1, y));
        	
        	tmp = getSquare(x+1, y);
        	if (tmp != null && tmp.getType() == movedType) matched.add(new Coord(x+1, y));

        	tmp = getSquare(x, y-1);
        	if (tmp != null && tmp.getType() == movedType) matched.add(new Coord(x, y-1));
        	
        	tmp = getSquare(x, y+1);
        	if (tmp != null && tmp.getType() == movedType) matched.add(new Coord(x, y+1));

        	// Same tail rule as the white branch, except candidates must share the moved type.
        	if (matched.size > 3) {
        		tmpFrom = getSquare(xfrom-1, yfrom);
        		if (tmpFrom != null && tmpFrom.getType() == movedType 
	    				&& notConnected(x, y, xfrom-1, yfrom) && notOldPosition(x, y, xfrom-1, yfrom)){
	    			matchedTail.add(new Coord(xfrom-1, yfrom));
	    		}
	    		
	    		tmpFrom = getSquare(xfrom+1, yfrom);
        		if (tmpFrom != null && tmpFrom.getType() == movedType 
	    				&& notConnected(x, y, xfrom+1, yfrom) && notOldPosition(x, y, xfrom+1, yfrom)){
	    			matchedTail.add(new Coord(xfrom+1, yfrom));
	    		}
	    		
	    		tmpFrom = getSquare(xfrom, yfrom-1);
        		if (tmpFrom != null && tmpFrom.getType() == movedType 
	    				&& notConnected(x, y, xfrom, yfrom-1) && notOldPosition(x, y, xfrom, yfrom-1)){
	    			matchedTail.add(new Coord(xfrom, yfrom-1));
	    		}
	    		
	    		tmpFrom = getSquare(xfrom, yfrom+1);
        		if (tmpFrom != null && tmpFrom.getType() == movedType 
	    				&& notConnected(x, y, xfrom, yfrom+1) && notOldPosition(x, y, xfrom, yfrom+1)){
	    			matchedTail.add(new Coord(xfrom, yfrom+1));
	    		}
	    		
	    		if (matchedTail.size > 0) {
	    			int tmpInt = MathUtils.random(0, matchedTail.size - 1);
	    			if (tmpCoord != null ) {
	    				move(matchedTail.get(tmpInt).x, matchedTail.get(tmpInt).y, tmpCoord.x, tmpCoord.y);
	    				matched.add(tmpCoord);
	    			}
	    		}
        	}
    	}

    	// Fewer than three cells is no match. Example: a red piece at (4,2) with red at (3,2) and
    	// (5,2) gives three cells, so the list is returned as is. With only (3,2) red, the list is
    	// cleared and comes back empty.
    	if (matched.size < 3) matched.clear();
    	return matched;
    }

    /**
     * Returns a new Coord for the first empty neighbour in the order x-1, x+1, y-1, y+1. Returns
     * null when no neighbour is both on the board and empty.
     */
    public Coord getEmptyCoord(int x, int y) {
    	Coord tmpCoord = new Coord();
    	Square tmp;

    	tmp = getSquare(x-1, y);
    	if (tmp != null && tmp.getType() == Square.Type.sqEmpty) {
    		tmpCoord.x = x-1;
    		tmpCoord.y = y;
    	} else {
            tmp = getSquare(x+1, y);
        	if (tmp != null && tmp.getType() == Square.Type.sqEmpty) {
        		tmpCoord.x = x+1;
        		tmpCoord.y = y;
        	} else {
                tmp = getSquare(x, y-1);
            	if (tmp != null && tmp.getType() == Square.Type.sqEmpty) {
            		tmpCoord.x = x;
            		tmpCoord.y = y-1;
            	} else {
            		tmp = getSquare(x, y+1);
            		if (tmp != null && tmp.getType() == Square.Type.sqEmpty) {
            			tmpCoord.x = x;
            			tmpCoord.y = y+1; 
                	} else tmpCoord = null;
            	}
        	}
    	}

    	return tmpCoord;
    }
    
    /**
     * Returns true unless the two cells are orthogonal neighbours, judged by Manhattan distance.
     * Example: (2,3) and (3,3) give 1, so false; (2,3) and (3,4) give 2, so true; the same cell
     * gives 0, so true.
     */
    public Boolean notConnected(int x1, int y1, int x2, int y2){
    	Boolean ret;
    	
    	if (Math.abs(x1 - x2) + Math.abs(y1 - y2) == 1) 
    		ret = false;
    	else 
    		ret = true;
    	
    	return ret;
    }

    /**
     * Returns true unless both coordinates are equal, which is a distance of 0.
     */
    public Boolean notOldPosition(int x1, int y1, int x2, int y2){
    	Boolean ret;
    	
    	if (Math.abs(x1 - x2) + Math.abs(y1 - y2) == 0) 
    		ret = false;
    	else 
    		ret = true;
    	
    	return ret;
    }
    
    /**
     * Lists every empty cell, picks one at random, gives it the argument's type and marks it
     * blocked in the maze. Only the type is copied; the argument object itself is not placed.
     * Returns false and changes nothing when the board has no empty cell.
     */
    public Boolean fillRandom(Square square) {
    	com.badlogic.gdx.utils.Array<Coord> tmpCoord = new com.badlogic.gdx.utils.Array<Coord>();
    	int num;
    	Boolean ret;
    	
    	tmpCoord.clear();
    	for (int i=0; i<10; i++) {
    		for (int j=0; j<7; j++) {
    			if (_squares[i][j].getType() == Square.Type.sqEmpty) tmpCoord.add(new Coord(i, j));
    		}
    	}
    	
    	if (tmpCoord.size > 0) {
    		num = MathUtils.random(0, tmpCoord.size - 1);

    		_squares[tmpCoord.get(num).x][tmpCoord.get(num).y].setType(square.getType());
    		setMaze(tmpCoord.get(num).x, tmpCoord.get(num).y, 1);
    		ret = true;
    	}
    	else ret = false;
    	
    	return ret;
    }
    
    /**
     * Returns false at the first empty square found, and true only if all 70 squares are
     * non-empty.
     */
    public Boolean boardFull() {
        for (int i=0; i<10; i++) {
            for (int j=0; j<7; j++) {
                if (_squares[i][j].getType() == Square.Type.sqEmpty) return false;
            }
        }
        return true;
    }
    
    /**
     * Returns false at the first non-empty square, and true only when all 70 squares are empty.
     */
    public Boolean boardEmpty() {
        for (int i=0; i<10; i++) {
            for (int j=0; j<7; j++) {
                if (_squares[i][j].getType() != Square.Type.sqEmpty) return false;
            }
        }
        return true;
    }
    
    /**
     * Gives the highest type number generate may draw: 4 at level 1, 5 at levels 2 to 3, 6 at 4 to
     * 5, 7 at 6 to 7 and 8 at 8 to 10. Any other level, including 0 or above 10, falls back to 4.
     */
    public int getGemCount (int level){
        int ret; 
        
    	switch (level){
        	case 1:
        		ret = 4;
        		break;
        	case 2: case 3:
        		ret = 5;
        		break;
        	case 4: case 5:
        		ret = 6;
        		break;
        	case 6: case 7:
        		ret = 7;
        		break;
        	case 8: case 9: case 10:
        		ret = 8;
        		break;
        	default:
        		ret = 4;
        		break;
        	}
    	
    	return ret;
    }
}
