package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Virtualizing host for repeated nodes.
 *
 * <p>A queue holds the logical list of items, but not the runtime scene nodes.
 * A visible-range window selects the active items, and only that slice is
 * materialized into the scene.</p>
 *
 * <p>Call {@link #loadWindow(int, int)} to update the visible range. Items that left
 * the window are removed and new ones are inserted in queue order; if the materialized
 * order no longer matches the queue, the window is rebuilt from scratch.</p>
 */
public class LazyItemPanel<T> extends Box {

	private static final Logger logger = LoggerFactory2.createWishLogger("YLazyItemPanel", Level.OFF);

	private final RingQueue<T> itemQueue;
	private final Function<T, SceneNode> itemFactory;
	private final Map<T, SceneNode> materializedItems = new IdentityHashMap<>();
	private final List<T> orderedItems = new ArrayList<>();

	@Nullable
	private ViewWindow window;
	private int lastGeneration = -1;

	public LazyItemPanel(String debugName, RingQueue<T> itemQueue, Function<T, SceneNode> itemFactory) {
		super(debugName);
		this.itemQueue = itemQueue;
		this.itemFactory = itemFactory;
	}

	public void loadWindow(int windowStart, int windowEnd) {
		logger.info("load: requested=[{}, {}), current={}, queueSize={}, gen={}, lastGen={}, childCount={}",
				windowStart, windowEnd,
				window, itemQueue.size(), itemQueue.getModCount(),
				lastGeneration, getChildCount());
		// The end is clamped to the queue size. An empty or inverted range clears the window.
		windowEnd = Math.min(windowEnd, itemQueue.size());
		final int generation = itemQueue.getModCount();
		if (windowStart >= windowEnd) {
			clearWindow();
			// The generation is recorded even for an empty window.
			lastGeneration = generation;
			return;
		}

		final ViewWindow newWindow = new ViewWindow(windowStart, windowEnd);
		// Nothing is redone when both the queue modification count and the window match the last
		// load.
		if (generation == lastGeneration && newWindow.equals(window)) {
			return;
		}

		// reconcile handles everything - diffing, removal, addition, clearWindow() on mismatch
		this.reconcile(windowStart, windowEnd);
		this.window = newWindow;
		this.lastGeneration = generation;
	}

	private void reconcile(int start, int end) {
		final List<T> desired = new ArrayList<>(end - start);
		// The set uses identity, matching materializedItems. Equal but distinct items count as
		// separate entries.
		final Set<T> desiredSet = Collections.newSetFromMap(new IdentityHashMap<>());
		// collect the items of the new window in queue order
		for (int ind = start; ind < end; ind++) {
			// Items are read through getFromEnd, the same accessor materializeRange uses, so both
			// paths produce the same order.
			T item = this.itemQueue.getFromEnd(ind);
			desired.add(item);
			desiredSet.add(item);
		}

		// remove stale items
		for (int ind = this.orderedItems.size() - 1; ind >= 0; ind--) {
			T item = this.orderedItems.get(ind);
			if (!desiredSet.contains(item)) {
				this.orderedItems.remove(ind);
				this.materializedItems.remove(item);
				this.removeChildAt(ind);
			}
		}

		for (int ind = 0; ind < desired.size(); ind++) {
			T item = desired.get(ind);

			// materialized order must match queue order
			if (ind >= this.orderedItems.size() || this.orderedItems.get(ind) != item) {
				if (this.materializedItems.containsKey(item)) {
					Assertions.fail("reconcile: materialized order diverged from the queue " +
							"order. item={}, index={}", item, ind);
					this.clearWindow();
					this.materializeRange(start, end);
					return;
				}

				// Inserting at the same index in both lists keeps orderedItems and the children
				// aligned.
				this.orderedItems.add(ind, item);
				this.insertChild(ind, this.materialize(item));
			}
		}
	}

	private void materializeRange(int start, int end) {
		for (int ind = start; ind < end; ind++) {
			T item = this.itemQueue.getFromEnd(ind);
			this.orderedItems.add(item);
			this.addChild(materialize(item));
		}
	}

	private SceneNode materialize(T item) {
		if (this.materializedItems.containsKey(item)) {
			logger.error("materialize: ALREADY MATERIALIZED \u2014 item={}, window={}, queueSize={}, gen={}, lastGen={}, childCount={}",
					item, window, itemQueue.size(), itemQueue.getModCount(), lastGeneration, getChildCount());
		}
		Assertions.that(!this.materializedItems.containsKey(item), "Trying to materialize an already materialized item.");

		SceneNode view = this.itemFactory.apply(item);
		this.materializedItems.put(item, view);
		return view;
	}

	private void clearWindow() {
		if (this.window == null) {
			return;
		}
		this.materializedItems.clear();
		this.orderedItems.clear();
		this.clearChildren();
		this.window = null;
	}

	@SuppressWarnings("ClassCanBeRecord")
	static final class ViewWindow {
		private final int start;
		private final int end;

		public ViewWindow(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return this.start;
		}

		public int getEnd() {
			return this.end;
		}

		@Override
		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof final ViewWindow other)) return false;
			if (getStart() != other.getStart()) return false;
			if (getEnd() != other.getEnd()) return false;
			return true;
		}

		@Override
		public int hashCode() {
			// The hash uses the same two fields as equals.
			final int PRIME = 59;
			int result = 1;
			result = result * PRIME + getStart();
			result = result * PRIME + getEnd();
			return result;
		}

		@Override
		public String toString() {
			return "YLazyItemPanel.ViewWindow(start=" + getStart() + ", end=" + getEnd() + ")";
		}
	}
}
