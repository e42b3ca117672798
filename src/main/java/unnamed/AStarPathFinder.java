/*
 * Finds a four-way grid path between two cells and returns it as byte coordinate pairs. findPath
 * rejects equal or blocked endpoints and reuses its start and goal points. startSearch clears the
 * open list, visited table and start node, and then searchPath runs a best-first loop. The open
 * list is kept sorted by cost through enqueue, and each entry holds its own copy of its path;
 * neighbors hands back one shared vector that is refilled on every call. A found path triggers
 * reset, which also drops the grid, so setMap must supply a grid before the next search.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

// 计算寻路路径
public class AStarPathFinder {

	/**
	 * Reused between calls, so repeated searches overwrite the same two points instead of
	 * allocating new ones.
	 */
	private Point startPoint, goalPoint;

	// 为true时所有格子都可通行
	boolean allPassable = false;

	private Point target;
	private Vector openList;
	private Vector neighborCache;
	private Vector startPath;
	/**
	 * Holds every cell already enqueued or rejected, keyed by point; a cell is only added once, so
	 * it is examined at most once per search.
	 */
	private Hashtable visited;
	private SearchNode startNode;
	private int[][] grid;

	public int expansions = 0;

	public static int manhattanDistance(Point p1, Point p2) {
		int dx = Math.abs(p2.x - p1.x);
		int dy = Math.abs(p2.y - p1.y);
		return dx + dy;
	}

	//////////////////

	public AStarPathFinder(int[][] grid) {
		this.grid = grid;
	}

	private void reset() {

		for (int j = 0; j < this.openList.size(); j++) {
			SearchNode nodeA = (SearchNode) this.openList.elementAt(0);
			nodeA.path.removeAllElements();
		}

		this.openList.removeAllElements();

		if (this.startPath != null) {
			this.startPath.removeAllElements();
		}

		visited.clear();

		this.grid = null; // 释放地图数据
	}

	////

	// 按代价从小到大插入待搜索列表
	private void enqueue(int p1, Vector path) {
		for (int i = 0; i < this.openList.size(); i++) {
			if (((SearchNode) this.openList.elementAt(i)).cost >= p1) {
				this.openList.insertElementAt(new SearchNode(this, p1, path), i);
				return;
			}
		}

		this.openList.addElement(new SearchNode(this, p1, path));
	}

	private Vector searchPath() {
		this.expansions = 0;

		while (this.openList.size() > 0) {
			SearchNode nn = (SearchNode) this.openList.elementAt(0);
			this.openList.removeElementAt(0);
			Point np = (Point) nn.path.elementAt(nn.path.size() - 1);
			if (np.equals(this.target)) return nn.path;

			Vector nv = this.neighbors(np);
			if (nv.size() <= 0) {
				return null;
			}

			for (int i = 0; i < nv.size(); ++i) {
				Point p = (Point) nv.elementAt(i);
				// A cell is marked before the blocked test, so blocked cells are remembered too
				// and never rechecked.
				if ((!this.visited.containsKey(p))) {
					this.visited.put(p, "");
					if (!isBlocked(p.x, p.y)) {
						Vector p1 = new Vector();

						for (int j = 0; j < nn.path.size(); j++) {
							p1.addElement(nn.path.elementAt(j));
						}

						p1.addElement(p);
						// The new cost is the parent's cost plus this cell's Manhattan distance to
						// the target: from cost 0, a cell 5 away gets 5, and a neighbour of that
						// cell 4 away gets 9.
						int p3 = nn.cost;
						int p2 = manhattanDistance(this.target, p);
						this.enqueue(p2 + p3, p1);
					}
				}
			}
		}

		return null;
	}

	private Vector startSearch(Point start, Point target) {
		this.target = target;
		if (this.visited == null) {
			this.visited = new Hashtable();
		} else {
			this.visited.clear();
		}

		if (this.openList == null) {
			this.openList = new Vector();
		} else {
			this.openList.removeAllElements();
		}

		this.visited.put(start, "");
		if (this.startPath == null) {
			this.startPath = new Vector();
		} else {
			this.startPath.removeAllElements();
		}

		this.startPath.addElement(start);
		if (this.startNode == null) {
			this.startNode = new SearchNode(this, 0, this.startPath);
		} else {
			this.startNode.cost = 0;
			this.startNode.path = this.startPath;
		}

		this.openList.addElement(this.startNode);

		return this.searchPath();
	}

	// 返回上、右、下、左四个相邻格子
	public Vector neighbors(Point point) {
		if (this.neighborCache == null) {
			this.neighborCache = new Vector(8);
		} else {
			this.neighborCache.removeAllElements();
		}

		int x = point.x;
		int y = point.y;
		this.neighborCache.addElement(new Point(x, y - 1));
		this.neighborCache.addElement(new Point(x + 1, y));
		this.neighborCache.addElement(new Point(x, y + 1));
		this.neighborCache.addElement(new Point(x - 1, y));
		return this.neighborCache;
	}

	// 设置地图数据
	public void setMap(int[][] a, boolean canPassAll) {
		this.allPassable = canPassAll;
		grid = a;
	}

	public boolean isBlocked(int x, int y) {
		if (allPassable) {
			return false;
		}

		// Anything outside the grid counts as blocked. allPassable
		// skips this bounds test too.
		if (y < 0 || x < 0 || y >= this.grid.length || x >= this.grid[0].length) {
			return true;
		}

		// The arithmetic shift copies the sign bit, so a negative cell value gives -1 and counts
		// as blocked, while zero or a positive value gives 0.
		int f = (grid[y][x] >> 31);
		return (f & 1) == 1;
	}

	public byte[][] findPathByIndex(int p1, int p2, int p3) {
		// The goal is a row-major cell index: with 20 columns, index 45 gives x 5 and y 2.
		int x2 = p3 % this.grid[0].length;
		int y2 = p3 / this.grid[0].length;
		GameCanvas.logDebug("A星寻路:  " + p1 + "," + p2 + "    " + x2 + "," + y2);
		return findPath(p1, p2, x2, y2);
	}

	public byte[][] findPath(int x1, int y1, int x2, int y2) {
		byte[][] path = null;

		if (x1 == x2 && y1 == y2) {
			return null;
		}

		else if (isBlocked(x1, y1) || isBlocked(x2, y2)) {
			return null;
		}

		else {

			if (this.startPoint == null) {
				this.startPoint = new Point(x1, y1);
			} else {
				this.startPoint.setXY(x1, y1);
			}

			if (this.goalPoint == null) {
				this.goalPoint = new Point(x2, y2);
			} else {
				this.goalPoint.setXY(x2, y2);
			}

			Vector result = startSearch(this.startPoint, this.goalPoint);
			if (result == null) {
				return null;
			}

			else {

				// Builds a path-length by 2 array; each coordinate is narrowed to a byte, so only
				// coordinates within byte range keep their value.
				path = (byte[][]) Array.newInstance(byte.class, new int[] { result.size(), 2 });

				for (int i = 0; i < result.size(); ++i) {

					Point p = (Point) result.elementAt(i); // 当前节点的x,y坐标
					path[i][0] = (byte) p.x;
					path[i][1] = (byte) p.y;

				}

				this.reset();
			}
		}

		return path;
	}

}
