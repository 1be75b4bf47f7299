package lornevia.theme;

import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 圖形
 * @param <T> 點類別
 */
public final class Graph<T> {
	// 用來暫存點與邊的清單
	private final ObjectPool<ArrayList<T>> listPool = new BoundedPool<ArrayList<T>>(10);
	
	// 圖
	private final SimpleArrayMap<T, ArrayList<T>> adjacency = new SimpleArrayMap<T, ArrayList<T>>();
	
	// 拓墣排序
	private final ArrayList<T> sorted = new ArrayList<T>();
	/**
	 * sorted holds the finished order; visiting holds nodes on the current depth-first path, and
	 * meeting one of them again means a cycle.
	 */
	private final HashSet<T> visiting = new HashSet<T>();

	/**
	 * 加入點
	 * @param node 點
	 */
	public void addNode(T node) {
		// A node with no outgoing edges maps to null; its edge list is created only on its first
		// addEdge.
		if (!adjacency.containsKey(node))
			adjacency.put(node, null);
	}
	
	/**
	 * 是否包含指定的點
	 * @param node 指定的點
	 * @return 是否有包含
	 */
	public boolean hasNode(T node) {
		return adjacency.containsKey(node);
	}
	
	/**
	 * 加入邊
	 * @param from 起點
	 * @param to 終點
	 */
	public void addEdge(T from, T to) {
		// Both ends must already be nodes, so every edge target is also a key and is reached by
		// topologicalSort.
		if (!adjacency.containsKey(from) || !adjacency.containsKey(to))
			throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");

		ArrayList<T> edges = adjacency.get(from);
		if (edges == null) {
			edges = obtainList();
			adjacency.put(from, edges);
		}
		// Adding the same edge twice stores it twice.
		edges.add(to);
	}

	/**
	 * 取得指定的點的所有邊
	 * @param node 指定的點
	 * @return 所有的邊
	 */
	public List getEdges(T node) {
		// Null for a node that has no outgoing edges.
		return adjacency.get(node);
	}
	
	/**
	 * 取得有跟指定的點相依的點
	 * @param node 指定的點
	 * @return 有跟指定的點相依的點
	 */
	public List getDependents(T node) {
		ArrayList dependents = null;
		final int N = adjacency.size();
		
		// 從整個圖中找出有包含指定的點的邊的點 ( 也就是有相依於指定的點的點 )
		for (int i = 0; i < N; i++) {
			ArrayList<T> edges = adjacency.valueAt(i); // 取得點的邊
			
			// 判斷有無包含指定的點
			if (edges != null && edges.contains(node)) {
				if (dependents == null)
					dependents = new ArrayList();
				dependents.add(adjacency.keyAt(i)); // 真正加入結果 ( 點 )
			}
		}
		
		// Null rather than an empty list when no node depends on the given node.
		return dependents;
	}
	
	/**
	 * 指定的點是否為相依點
	 * @param node 指定的點
	 * @return 是否為相依點
	 */
	public boolean isDependency(T node) {
		final int N = adjacency.size();
		// 從整個圖中找出有包含指定的點的邊的點 ( 也就是有相依於指定的點的點 )
		for (int i = 0; i < N; i++) {
			ArrayList<T> edges = adjacency.valueAt(i); // 取得點的邊

			// 判斷有無包含指定的點
			if (edges != null && edges.contains(node))
				return true;
		}

		return false;
	}
	
	/**
	 * 清除
	 */
	public void clear() {
		final int N = adjacency.size();
		for (int i = 0; i < N; i++) {
			ArrayList<T> edges = adjacency.valueAt(i);
			if (edges != null)
				releaseList(edges); // 回收
		}
		// Edge lists go back to the pool before the map is emptied, so later addEdge calls reuse
		// them.
		adjacency.clear();
	}
	
	/**
	 * Returns the nodes in order of dependencies. Non-dependent nodes will appear first. For example, if point A depends on point B then point B will appear in the list
	 * before point A. If the graph contains cycles, a RuntimeException is thrown.
	 */
	public ArrayList<T> topologicalSort () {
		// The same list object is returned by every call, so the next sort overwrites an earlier
		// result.
		sorted.clear();
		visiting.clear();
		final int N = adjacency.size(); // 所有的點
		for (int i = 0; i < N; i++)
			visit(adjacency.keyAt(i), sorted, visiting);
		return sorted;
	}

	private void visit(T node, ArrayList<T> sorted, HashSet<T> visiting) {
		if (sorted.contains(node))
			return;
		else if (visiting.contains(node))
			throw new RuntimeException("This graph contains cyclic dependencies");

		visiting.add(node);
		ArrayList<T> edges = adjacency.get(node); // 取得所有邊
		if (edges != null) {
			final int N = edges.size();
			for (int i = 0; i < N; i++)
				visit(edges.get(i), sorted, visiting);
		}
		visiting.remove(node);

		// A node is appended only after all of its edge targets. For example, the edge A→B yields
		// [B, A].
		sorted.add(node);
	}
	
	/**
	 * 取得清單 ( 從池子取出 )
	 * @return 清單
	 */
	private ArrayList<T> obtainList() {
		ArrayList<T> edges = listPool.acquire();
		if (edges == null)
			edges = new ArrayList<T>();
		return edges;
	}
	
	/**
	 * 釋放清單 ( 放回池子 )
	 * @param edges 要釋放的清單
	 */
	private void releaseList(ArrayList<T> edges) {
		edges.clear();
		listPool.release(edges);
	}
}
