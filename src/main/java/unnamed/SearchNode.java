/*
 * One open-list entry: a path of grid points and the cost that orders it.
 */
package unnamed;

import java.util.Vector;

// 保存寻路步骤
class SearchNode {
	final AStarPathFinder finder;
	int cost;
	Vector path;

	SearchNode(AStarPathFinder finder, int cost, Vector path) {
		this.finder = finder;
		this.cost = cost;
		this.path = path;
	}
}
