package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * MaxRects bin packing that prefers the candidate with the most contact to bin edges and
 * existing placements, using the least wasted free area as a tie-breaker.
 *
 * <p>Supports incremental removal: when elements are removed, freed space is merged
 * back into the free list so new insertions can fill gaps.
 */
public class MaxRectsPacker {

	/**
	 * Bin size is fixed for the packer's lifetime; clear() and remove() rebuild the full-bin free
	 * rect from these values.
	 */
	private final int binWidth;
	private final int binHeight;
	private final int padding;
	/**
	 * Maximal free rectangles. They may overlap one another, but pruning keeps any one from lying
	 * wholly inside another. They are only candidates; placements decide what is occupied.
	 */
	private final List<Rect2> freeRects;
	/**
	 * Padded rectangles keyed by placement id.
	 */
	private final Map<Integer, Rect2> placements;
	/**
	 * Ids start at 1 and only count up, except that clear() resets them, so ids handed out before
	 * a clear can be issued again.
	 */
	private int nextId = 1;

	/**
	 * Simple rectangle representation.
	 */
	public static class Rect2 {
		/** Left edge. */
		public final int x;
		/** Top edge. */
		public final int y;
		/** Width. */
		public final int width;
		/** Height. */
		public final int height;

		/** Creates a rectangle at the given position with the given size. */
		public Rect2(final int x, final int y, final int width, final int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		/**
		 * Shared edges count as inside, so a rect contains itself and any equal rect.
		 */
		public boolean contains(final Rect2 other) {
			return this.x <= other.x && this.y <= other.y
				&& this.x + this.width >= other.x + other.width
				&& this.y + this.height >= other.y + other.height;
		}

		/**
		 * Strict comparisons, so rects that only touch along an edge do not intersect.
		 */
		public boolean intersects(final Rect2 other) {
			return this.x < other.x + other.width && this.x + this.width > other.x
				&& this.y < other.y + other.height && this.y + this.height > other.y;
		}

		public int area() {
			return this.width * this.height;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof Rect2 r)) return false;
			return this.x == r.x && this.y == r.y && this.width == r.width && this.height == r.height;
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.x, this.y, this.width, this.height);
		}
	}

	/**
	 * Placement result with the inset content rectangle and a handle for later removal.
	 *
	 * @param id          stable placement id, pass to {@link #remove(int)} to free this space
	 * @param paddedRect  the full rectangle including padding (for internal tracking)
	 * @param contentRect the inset rectangle for actual content (accounting for padding)
	 */
	public static class Placement {

		public final int id;
		public final Rect2 paddedRect;
		public final Rect2 contentRect;

		public Placement(final int id, final Rect2 paddedRectangle, final Rect2 contentRectangle) {
			this.id = id;
			this.paddedRect = paddedRectangle;
			this.contentRect = contentRectangle;
		}
	}

	/**
	 * @param width   bin width
	 * @param height  bin height
	 * @param padding padding around each rect
	 */
	public MaxRectsPacker(final int width, final int height, final int padding) {
		this.binWidth = width;
		this.binHeight = height;
		this.padding = padding;
		this.freeRects = new ArrayList<>();
		this.placements = new HashMap<>();
		this.freeRects.add(new Rect2(0, 0, width, height));
	}

	/**
	 * Scratch arrays are shared across calls, so concurrent inserts on one packer would overwrite
	 * each other's candidates.
	 */
	private final int[] candidateX = new int[4];
	private final int[] candidateY = new int[4];

	/**
	 * Try to insert a content rect of the given size into the bin, trying the four
	 * corners of every free rect that is large enough.
	 *
	 * @param requestWidth  content width (not including padding)
	 * @param requestHeight content height (not including padding)
	 * @return assigned Placement (content rect inset by padding from the found position), or null if no fit
	 */
	public Placement insert(final int requestWidth, final int requestHeight) {
		if (requestWidth <= 0 || requestHeight <= 0) return null;

		// Example: a 10x6 request with padding 2 needs a 14x10 slot.
		final int paddedWidth = requestWidth + this.padding * 2;
		final int paddedHeight = requestHeight + this.padding * 2;

		if (paddedWidth > this.binWidth || paddedHeight > this.binHeight) return null;

		Rect2 bestPosition = null;
		int bestScore = Integer.MAX_VALUE;
		int bestContactRating = -1;

		final int freeSize = this.freeRects.size();

		for (int fi = 0; fi < freeSize; fi++) {
			final Rect2 free = this.freeRects.get(fi);

			if (free.width < paddedWidth || free.height < paddedHeight) continue;

			// Candidates are the four corners of the free rect: top-left, top-right, bottom-left
			// and bottom-right aligned.
			this.candidateX[0] = free.x;
			this.candidateY[0] = free.y;
			this.candidateX[1] = free.x + free.width - paddedWidth;
			this.candidateY[1] = free.y;
			this.candidateX[2] = free.x;
			this.candidateY[2] = free.y + free.height - paddedHeight;
			this.candidateX[3] = free.x + free.width - paddedWidth;
			this.candidateY[3] = free.y + free.height - paddedHeight;

			for (int ci = 0; ci < 4; ci++) {
				final int px = this.candidateX[ci];
				final int py = this.candidateY[ci];
				if (px < 0 || py < 0) continue;

				// Each candidate is checked against every placement, so the result never overlaps,
				// whatever the free list holds.
				if (!isAreaFree(px, py, paddedWidth, paddedHeight)) continue;

				final int contactRating = contactScore(px, py, paddedWidth, paddedHeight);
				// Example: a 20x10 free rect holding a 14x10 slot wastes 60.
				final int wastedArea = (free.area()) - (paddedWidth * paddedHeight);

				// More contact wins, and ties go to less waste. Only strictly better candidates
				// replace the best, so earlier ones win exact ties. Starting at -1 lets the first
				// fitting candidate through.
				if (contactRating > bestContactRating || (contactRating == bestContactRating && wastedArea < bestScore)) {
					bestPosition = new Rect2(px, py, paddedWidth, paddedHeight);
					bestScore = wastedArea;
					bestContactRating = contactRating;
				}
			}
		}

		if (bestPosition == null) return null;

		final Rect2 paddedRect = bestPosition;
		// Content rect is inset by padding
		final Rect2 contentRect = new Rect2(
			paddedRect.x + this.padding,
			paddedRect.y + this.padding,
			requestWidth,
			requestHeight
		);

		this.splitFreeRects(paddedRect);

		final int id = this.nextId++;
		this.placements.put(id, paddedRect);

		return new Placement(id, paddedRect, contentRect);
	}

	/**
	 * Checks if a candidate rect (with padding already applied) is entirely
	 * within the bin bounds and does not overlap any existing placement.
	 */
	private boolean isAreaFree(final int rx, final int ry, final int rw, final int rh) {
		if (rx < 0 || ry < 0 || rx + rw > this.binWidth || ry + rh > this.binHeight) return false;

		for (final Rect2 allocated : this.placements.values()) {
			if (rx < allocated.x + allocated.width && rx + rw > allocated.x
				&& ry < allocated.y + allocated.height && ry + rh > allocated.y) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scores how much of the candidate rect touches bin edges or other placements.
	 * Higher score means better contact with existing placements.
	 */
	private int contactScore(final int rx, final int ry, final int rw, final int rh) {
		// Each edge adds the length it shares with a bin edge or a placement. Example: a 14x10
		// slot at (0,0) scores 10 + 14 = 24 from the bin edges alone.
		int rating = 0;

		if (rx == 0) rating += rh;

		if (ry == 0) rating += rw;

		if (rx + rw == this.binWidth) rating += rh;

		if (ry + rh == this.binHeight) rating += rw;

		for (final Rect2 other : this.placements.values()) {
			// Touching only at a corner gives overlap 0 and adds nothing.
			if (rx == other.x + other.width) {
				final int overlap = Math.min(ry + rh, other.y + other.height) - Math.max(ry, other.y);
				if (overlap > 0) rating += overlap;
			}

			if (rx + rw == other.x) {
				final int overlap = Math.min(ry + rh, other.y + other.height) - Math.max(ry, other.y);
				if (overlap > 0) rating += overlap;
			}

			if (ry == other.y + other.height) {
				final int overlap = Math.min(rx + rw, other.x + other.width) - Math.max(rx, other.x);
				if (overlap > 0) rating += overlap;
			}

			if (ry + rh == other.y) {
				final int overlap = Math.min(rx + rw, other.x + other.width) - Math.max(rx, other.x);
				if (overlap > 0) rating += overlap;
			}
		}

		return rating;
	}

	private boolean isRectFree(final Rect2 rect) {
		return this.isAreaFree(rect.x, rect.y, rect.width, rect.height);
	}

	private int getContactScore(final Rect2 rect) {
		return this.contactScore(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Each free rect that intersects the new one is replaced by up to four slices (left, right,
	 * above, below), which may overlap. Example: free (0,0,100,100) minus (0,0,14,10) leaves
	 * (14,0,86,100) and (0,10,100,90).
	 */
	private void splitFreeRects(final Rect2 newRect) {
		final List<Rect2> newFreeRects = new ArrayList<>();

		for (final Rect2 free : this.freeRects) {
			if (!newRect.intersects(free)) {
				newFreeRects.add(free);
				continue;
			}

			if (free.x < newRect.x) {
				newFreeRects.add(new Rect2(free.x, free.y, newRect.x - free.x, free.height));
			}

			if (free.x + free.width > newRect.x + newRect.width) {
				newFreeRects.add(new Rect2(newRect.x + newRect.width, free.y, (free.x + free.width) - (newRect.x + newRect.width), free.height));
			}

			if (free.y < newRect.y) {
				newFreeRects.add(new Rect2(free.x, free.y, free.width, newRect.y - free.y));
			}

			if (free.y + free.height > newRect.y + newRect.height) {
				newFreeRects.add(new Rect2(free.x, newRect.y + newRect.height, free.width, (free.y + free.height) - (newRect.y + newRect.height)));
			}
		}

		this.freeRects.clear();
		this.freeRects.addAll(newFreeRects);

		this.pruneFreeRects();
	}

	/**
	 * O(n²) pass. When rect i is dropped, i-- and break restart the scan at that index. For two
	 * equal rects the later one is dropped.
	 */
	private void pruneFreeRects() {
		for (int i = 0; i < this.freeRects.size(); i++) {
			for (int j = i + 1; j < this.freeRects.size(); j++) {
				final Rect2 r1 = this.freeRects.get(i);
				final Rect2 r2 = this.freeRects.get(j);

				if (r1.contains(r2)) {
					this.freeRects.remove(j);
					j--;
				}
				else if (r2.contains(r1)) {
					this.freeRects.remove(i);
					i--;
					break;
				}
			}
		}
	}

	/**
	 * Removes a previously inserted placement, freeing its space.
	 * The freed region is merged with the free list so it can be reused.
	 *
	 * @param id the placement id returned by {@link #insert(int, int)}
	 */
	public void remove(final int id) {
		// Unknown or already-removed ids are ignored.
		final Rect2 removed = this.placements.remove(id);
		if (removed == null) return;

		// With no placements left, the fragmented list is replaced by the whole bin. nextId is not
		// reset.
		if (this.placements.isEmpty()) {
			this.freeRects.clear();
			this.freeRects.add(new Rect2(0, 0, this.binWidth, this.binHeight));
			return;
		}

		// The freed rect joins the list. Merging then repeats, restarting after every merge, until
		// no pair combines. A merge is refused if it would cover a placement.
		this.freeRects.add(removed);

		boolean changed;
		do {
			changed = false;
			for (int i = 0; i < this.freeRects.size() && !changed; i++) {
				final Rect2 r1 = this.freeRects.get(i);
				for (int j = i + 1; j < this.freeRects.size(); j++) {
					final Rect2 r2 = this.freeRects.get(j);
					final Rect2 merged = this.mergeRects(r1, r2);
					if (merged != null && this.isUnoccupied(merged)) {
						this.freeRects.remove(j);
						this.freeRects.remove(i);
						this.freeRects.add(merged);
						changed = true;
						break;
					}
				}
			}
		} while (changed);

		this.pruneFreeRects();
	}

	/**
	 * Merges only rects that share a full edge: same y and height side by side, or same x and
	 * width stacked. Example: (0,0,14,10) and (14,0,6,10) give (0,0,20,10). Otherwise returns
	 * null.
	 */
	private Rect2 mergeRects(final Rect2 r1, final Rect2 r2) {
		// Merge horizontally adjacent
		if (r1.y == r2.y && r1.height == r2.height) {
			if (r1.x + r1.width == r2.x) {
				return new Rect2(r1.x, r1.y, r1.width + r2.width, r1.height);
			}
			else if (r2.x + r2.width == r1.x) {
				return new Rect2(r2.x, r2.y, r2.width + r1.width, r2.height);
			}
		}

		// Merge vertically adjacent
		if (r1.x == r2.x && r1.width == r2.width) {
			if (r1.y + r1.height == r2.y) {
				return new Rect2(r1.x, r1.y, r1.width, r1.height + r2.height);
			}
			else if (r2.y + r2.height == r1.y) {
				return new Rect2(r2.x, r2.y, r2.width, r2.height + r1.height);
			}
		}

		return null;
	}

	private boolean isUnoccupied(final Rect2 rect) {
		for (final Rect2 alloc : this.placements.values()) {
			if (rect.intersects(alloc)) return false;
		}
		return true;
	}

	/** Returns the bin to its initial empty state. */
	public void clear() {
		this.freeRects.clear();
		this.placements.clear();
		this.freeRects.add(new Rect2(0, 0, this.binWidth, this.binHeight));
		this.nextId = 1;
	}

	/** Returns the fraction of the bin filled by allocations (0.0 to 1.0). */
	public float getOccupancy() {
		// Padded areas are summed, so padding counts as occupied.
		final int totalArea = this.binWidth * this.binHeight;
		int usedArea = 0;
		for (final Rect2 rect : this.placements.values()) {
			usedArea += rect.area();
		}
		return (float) usedArea / totalArea;
	}

	/** Returns the number of placements currently in the bin. */
	public int getPlacementCount() {
		return this.placements.size();
	}

	/** Returns a copy of the current free rectangle list. */
	public List<Rect2> getFreeRects() {
		return new ArrayList<>(this.freeRects);
	}

	/** Returns a live view of the placed (padded) rectangles. */
	public Collection<Rect2> getPlacements() {
		// Backed by the map, so later inserts and removals show through.
		return this.placements.values();
	}
}
