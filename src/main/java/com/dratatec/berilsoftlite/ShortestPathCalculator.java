/*
 * Finds a shortest route between two cells of a 0/1 grid by breadth-first search, stepping only
 * up, down, left or right into cells holding 0. getShortestPath drives the search with a queue of
 * WeightedPoint nodes, each linked to the node it was reached from. A set of points already seen
 * keeps any cell from being queued twice. When the target turns up as a neighbour,
 * prepareResultStack walks those links back to the start. The single shared instance holds no
 * state, as everything lives in the locals of one call.
 */
package com.dratatec.berilsoftlite;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

public class ShortestPathCalculator {

    /**
     * Grid value that marks a cell as passable.
     */
    private static final int PATH = 0;

    private static final ShortestPathCalculator calculator = new ShortestPathCalculator();

    private ShortestPathCalculator() {
    }

    public static ShortestPathCalculator getInstance() {
        return calculator;
    }

    /**
     * The start is marked seen before the loop, so its own grid value is never checked. Neighbours
     * are marked seen when found, not when dequeued, which keeps each cell in the queue at most
     * once. Returns null if the queue drains without reaching pointB. It also returns null when
     * pointB equals pointA, since that point is already marked seen and never shows up as a
     * neighbour.
     */
    public Stack<Point> getShortestPath(int[][] maze, Point pointA, Point pointB) {
        Queue<WeightedPoint> queue = new LinkedList<WeightedPoint>();
        queue.add(new WeightedPoint(pointA, null));
        WeightedPoint pointBWeightPoint = null;
        Set<Point> pointsTraversed = new HashSet<Point>();
        pointsTraversed.add(pointA);
        while (!queue.isEmpty()) {
            WeightedPoint curr = queue.poll();
            Set<Point> neighbors = getAllNeighborsNotAlreadyTraversed(maze, curr, pointsTraversed);
            pointsTraversed.addAll(neighbors);
            if (neighbors.contains(pointB)) {
                //Lucky as b is among neighbours.
                pointBWeightPoint = new WeightedPoint(pointB, curr);
                break;
            }
            // neighbors is a HashSet with unspecified iteration order, so the order of the queue
            // decides which of several equal-length routes is returned.
            queue.addAll(convertToWeightedPoint(neighbors, curr));
        }
        return pointBWeightPoint != null ? prepareResultStack(pointBWeightPoint) : null;

    }

    private Collection<WeightedPoint> convertToWeightedPoint(Collection<Point> neighbors, WeightedPoint current) {
        Collection<WeightedPoint> weightedNeighbors = new HashSet<WeightedPoint>();
        Point[] tmpPoints = neighbors.toArray(new Point[0]);
        Point point;


        for (int i = 0; i < neighbors.size(); i++) {

            point = tmpPoints[i];
            weightedNeighbors.add(new WeightedPoint(point, current));
        }
        return weightedNeighbors;
    }

    /**
     * Pushes the target first and each parent after it, so the start ends on top. Popping then
     * yields the route from start to target, with both ends included.
     */
    private Stack<Point> prepareResultStack(WeightedPoint pointBWeightPoint) {
        Stack<Point> result = new Stack<Point>();
        WeightedPoint currWeightedPoint = pointBWeightPoint;
        while (currWeightedPoint != null) {
            result.push(currWeightedPoint.point);
            currWeightedPoint = currWeightedPoint.parentPoint;
        }
        return result;
    }

    /**
     * Returns the open, in-bounds orthogonal neighbours of the current point that have not been
     * seen yet. Set membership relies on Point's equals and hashCode.
     */
    private Set<Point> getAllNeighborsNotAlreadyTraversed(int[][] maze, WeightedPoint currWeightedPoint, Set<Point> pointTraversed) {
        Set<Point> neighbors = new HashSet<Point>();
        Point currPoint = currWeightedPoint.point;
        Point upperPoint = getUpperPoint(maze, currPoint);
        updateNeighborIfPointNotNullAndNotPresentInSet(neighbors, upperPoint, pointTraversed);
        Point lowerPoint = getLowerPoint(maze, currPoint);
        updateNeighborIfPointNotNullAndNotPresentInSet(neighbors, lowerPoint, pointTraversed);
        Point rightPoint = getRightPoint(maze, currPoint);
        updateNeighborIfPointNotNullAndNotPresentInSet(neighbors, rightPoint, pointTraversed);
        Point leftPoint = getLeftPoint(maze, currPoint);
        updateNeighborIfPointNotNullAndNotPresentInSet(neighbors, leftPoint, pointTraversed);
        return neighbors;
    }

    private void updateNeighborIfPointNotNullAndNotPresentInSet(Set<Point> neighbors, Point point,
                                                                Set<Point> pointTraversed) {
        if (point != null && !pointTraversed.contains(point)) {
            neighbors.add(point);
        }
    }

    /**
     * Same row, column minus one. Returns null past the first column or on a non-zero cell.
     */
    private Point getLeftPoint(int[][] maze, Point currPoint) {
        int yMinus1 = currPoint.getY() - 1;
        if (yMinus1 >= 0) {
            if (maze[currPoint.getX()][yMinus1] == PATH) {
                return new Point(currPoint.getX(), yMinus1);
            }
        }
        return null;
    }

    private Point getRightPoint(int[][] maze, Point currPoint) {
        // The column count is read from row 0, so the grid is treated as rectangular.
        int totalColumns = maze[0].length;
        int yPlus1 = currPoint.getY() + 1;
        if (yPlus1 < totalColumns) {
            if (maze[currPoint.getX()][yPlus1] == PATH) {
                return new Point(currPoint.getX(), yPlus1);
            }
        }
        return null;
    }

    /**
     * Row minus one, same column. Returns null above row 0 or on a non-zero cell.
     */
    private Point getLowerPoint(int[][] maze, Point currPoint) {
        int xMinus1 = currPoint.getX() - 1;
        if (xMinus1 >= 0) {
            if (maze[xMinus1][currPoint.getY()] == PATH) {
                return new Point(xMinus1, currPoint.getY());
            }
        }
        return null;
    }

    /**
     * Row plus one, same column. Returns null past the last row or on a non-zero cell.
     */
    private Point getUpperPoint(int[][] maze, Point currPoint) {
        int totalRows = maze.length;
        int xPlus1 = currPoint.getX() + 1;
        if (xPlus1 < totalRows) {
            if (maze[xPlus1][currPoint.getY()] == PATH) {
                return new Point(xPlus1, currPoint.getY());
            }
        }
        return null;
    }

    /**
     * Search node holding a grid point and the node it was reached from. The start's parent is
     * null, which ends the walk back in prepareResultStack.
     */
    private class WeightedPoint {

        private Point point;
        private WeightedPoint parentPoint;

        private WeightedPoint(Point point, WeightedPoint parentPoint) {
            this.point = point;
            this.parentPoint = parentPoint;
        }
    }
}
