/*
 * Keeps text as parallel arrays of codepoints and styles, plus a lazily filled prefix-sum cache of
 * rendered widths. cachedWidths[i] is the width of characters 0 through i, and
 * renderingWidthCachedUpTo is the last valid slot. Width queries extend the cache on demand, the
 * search methods binary-search those sums, and slice carries the cache over, rebased, into the
 * pieces built by splitOn and wrapToWidth.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;

import net.minecraft.class_2583;
import net.minecraft.class_5481;

@EqualsAndHashCode
public class StyledText {
	private final int[] codepoints;
	private final class_2583[] styles;
	/**
	 * Derived width data is left out of equality, so two texts with the same codepoints and styles
	 * are equal however much of each is cached.
	 */
	@EqualsAndHashCode.Exclude
	private final int[] cachedWidths;

	/**
	 * Slots above this index are never read; -1 means nothing is cached.
	 */
	@EqualsAndHashCode.Exclude
	private int renderingWidthCachedUpTo;

	private StyledText(int[] codepoints, class_2583[] styles, int[] cachedCumulativeRenderingWidths, int renderingWidthCachedUpTo) {
		if (codepoints.length != styles.length) {
			throw new IllegalArgumentException("Cannot have styles and codepoints of different lengths.");
		}

		this.codepoints = codepoints;
		this.styles = styles;
		cachedWidths = cachedCumulativeRenderingWidths;
		this.renderingWidthCachedUpTo = renderingWidthCachedUpTo;
	}

	private StyledText(int[] codepoints, class_2583[] styles) {
		this(codepoints, styles, new int[codepoints.length], -1);
	}

	/**
	 * Resumes from the last cached sum; for example, character widths 4, 6 and 5 give the cache 4,
	 * 10, 15.
	 */
	private void ensureWidthCachedUpTo(int end) {
		if (end <= renderingWidthCachedUpTo) return;

		int lastWidth = renderingWidthCachedUpTo < 0 ? 0 : cachedWidths[renderingWidthCachedUpTo];
		for (int i = renderingWidthCachedUpTo + 1; i < end + 1; i++) {
			lastWidth = computeWidth(i, lastWidth);
		}

		renderingWidthCachedUpTo = end;
	}

	private void cacheAllWidths() {
		ensureWidthCachedUpTo(codepoints.length - 1);
	}

	/**
	 * Measures the character alone as a one-character sequence and adds that width to the previous
	 * sum. It also raises the mark, so slots must be filled in ascending order.
	 */
	private int computeWidth(int end, int previousWidth) {
		int codepoint = codepoints[end];
		class_2583 style = styles[end];

		class_5481 endChar = formattedCharSink -> {
			formattedCharSink.accept(0, style, codepoint);
			return true;
		};

		int endCharWidth = Fonts.sequenceWidth(endChar);
		int calculatedWidth = endCharWidth + previousWidth;
		cachedWidths[end] = calculatedWidth;

		if (end > renderingWidthCachedUpTo) {
			renderingWidthCachedUpTo = end;
		}

		return calculatedWidth;
	}

	private int getCumulativeWidth(int end) {
		// Index -1 stands for the empty prefix, so a range width is getCumulativeWidth(end) -
		// getCumulativeWidth(start - 1) even when start is 0.
		if (end < 0) return 0;
		if (end <= renderingWidthCachedUpTo) return cachedWidths[end];

		ensureWidthCachedUpTo(end);

		return cachedWidths[end];
	}

	/**
	 * Returns the last index whose width measured from start still fits in width. For example,
	 * with ten characters 10 wide and width 35, the first guess 3 (width 40) is too wide. Halving
	 * then tests 1 and 2, so 3 fails and 2 is returned.
	 */
	public int searchIndexAtWidth(int start, int end, int width) {
		int low = start;
		int high = end;

		int startWidth = getCumulativeWidth(start - 1);
		int endWidth = getCumulativeWidth(end);

		// The guess interpolates as if all widths were even. A zero-width range gives a non-finite
		// value here, which the cast and clamp pull into low..high.
		int guess = MathUtils.clampInt((int) ((double) width / (endWidth - startWidth) * (end - start + 1)), low, high);

		while (low < high) {
			int guessWidth = getCumulativeWidth(guess) - startWidth;

			if (guessWidth == width) return guess;
			else if (guessWidth < width) low = guess + 1;
			else high = guess;

			if (low >= high) {
				guess = low = high;

				break;
			}

			guess = (high - low) / 2 + low;
		}

		if (getCumulativeWidth(low) - startWidth < width) return low;

		return Math.max(low - 1, start);
	}

	/**
	 * Lower-bound search for the first index whose width from start exceeds width; for ten
	 * characters 10 wide and width 35 it returns 3. When nothing exceeds, the result is still end.
	 */
	public int firstIndexBeyondWidth(int start, int end, int width) {
		int low = start;
		int high = end;

		int startWidth = getCumulativeWidth(start - 1);

		while (low < high) {
			int middle = low + (high - low) / 2;

			if (getCumulativeWidth(middle) - startWidth <= width) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}

		return low;
	}

	public int indexAtWidth(int width) {
		if (codepoints.length == 0) return 0;

		return searchIndexAtWidth(0, codepoints.length - 1, width);
	}

	public int firstIndexBeyondWidthFrom(int width) {
		if (codepoints.length == 0) return 0;

		return firstIndexBeyondWidth(0, codepoints.length - 1, width);
	}

	public class_2583 getStyle(int pos) {
		return styles[pos];
	}

	public int getTotalWidth() {
		return getCumulativeWidth(codepoints.length - 1);
	}

	public int length() {
		return codepoints.length;
	}

	public String getText() {
		return new String(codepoints, 0, codepoints.length);
	}

	/**
	 * start is inclusive and end exclusive. The mark shifts down by start and is clamped to the
	 * slice, and the width before start is subtracted from each copied sum. For example, the cache
	 * 4, 10, 15, 21 sliced from 1 to 3 gives 6, 11 with mark 1.
	 */
	public StyledText slice(int start, int end) {
		int[] codepointsSlice = Arrays.copyOfRange(codepoints, start, end);
		class_2583[] styleSlice = Arrays.copyOfRange(styles, start, end);

		int cachedWidthUpTo = renderingWidthCachedUpTo - start;
		int beforeSliceZeroIndex = start - 1;

		cachedWidthUpTo = MathUtils.clampInt(cachedWidthUpTo, -1, end - start - 1);

		int[] cachedWidths;
		if (beforeSliceZeroIndex >= 0 && renderingWidthCachedUpTo >= 0) {
			cachedWidths = new int[codepointsSlice.length];

			int beforeSliceWidth = this.cachedWidths[beforeSliceZeroIndex];

			for (int i = 0; i < codepointsSlice.length; i++) {
				cachedWidths[i] = this.cachedWidths[i + start] - beforeSliceWidth;
			}
		} else {
			cachedWidths = Arrays.copyOfRange(this.cachedWidths, start, end);
		}

		return new StyledText(codepointsSlice, styleSlice, cachedWidths, cachedWidthUpTo);
	}

	/**
	 * Separators are dropped, consecutive separators give empty pieces, and a trailing separator
	 * adds no piece; for example, a,,b, yields a, an empty piece and b.
	 */
	public List<StyledText> splitOn(char ch) {
		List<StyledText> list = new ArrayList<>();
		int minIndex = 0;
		for (int i = 0; i < codepoints.length; i++) {
			if (codepoints[i] == ch) {
				list.add(slice(minIndex, i));
				minIndex = i + 1;
			}
		}
		if (minIndex < codepoints.length) list.add(slice(minIndex, codepoints.length));

		return list;
	}

	/**
	 * While the rest is too wide, cuts at the last separator up to the fitting limit and skips
	 * that separator; with no separator it cuts right after the limit. For example, ab cd at 10
	 * per character and width 35 yields ab and cd. Empty text yields no lines.
	 */
	public List<StyledText> wrapToWidth(int renderWidth, char separator) {
		List<StyledText> list = new ArrayList<>();

		int purviewStart = 0;
		int purviewEnd = codepoints.length - 1;
		int purviewWidth = getCumulativeWidth(purviewEnd) - getCumulativeWidth(purviewStart - 1);

		while (purviewWidth > renderWidth) {
			int nextConcern = searchIndexAtWidth(purviewStart, purviewEnd, renderWidth);
			int lastOppertunity = lastIndexOf(separator, purviewStart, nextConcern);

			int splitPoint;
			int nextStart;
			if (lastOppertunity < 0) {
				splitPoint = nextConcern;
				nextStart = nextConcern + 1;
			} else {
				splitPoint = lastOppertunity - 1;
				nextStart = lastOppertunity + 1;
			}

			list.add(slice(purviewStart, splitPoint + 1));
			purviewStart = nextStart;

			if (purviewStart >= purviewEnd) break;

			purviewWidth = getCumulativeWidth(purviewEnd) - getCumulativeWidth(purviewStart - 1);
		}

		if (purviewStart <= purviewEnd) list.add(slice(purviewStart, purviewEnd + 1));

		return list;
	}

	private int lastIndexOf(char target, int from, int to) {
		for (int i = to; i >= from; i--) {
			if (codepoints[i] == target) return i;
		}

		return -1;
	}

	/**
	 * Single-element arrays serve as holders the lambda can update. Storage doubles from 32 as
	 * needed, and the running count replaces the sink's own index.
	 */
	public static StyledText fromFormatted(class_5481 text, boolean precacheWidths) {
		int[][] codepoints = {new int[32]};
		class_2583[][] styles = {new class_2583[32]};
		int[] count = new int[1];

		text.accept((notTheIndex, style, codepoint) -> {
			int index = count[0]++;
			if (index == codepoints[0].length) {
				codepoints[0] = Arrays.copyOf(codepoints[0], index * 2);
				styles[0] = Arrays.copyOf(styles[0], index * 2);
			}

			styles[0][index] = style;
			codepoints[0][index] = codepoint;

			return true;
		});

		StyledText result = new StyledText(Arrays.copyOf(codepoints[0], count[0]), Arrays.copyOf(styles[0], count[0]));
		if (precacheWidths) result.cacheAllWidths();

		return result;
	}

	/**
	 * Stops and returns false as soon as the sink rejects a character.
	 */
	public static class_5481 toFormatted(StyledText text) {
		return formattedCharSink -> {
			for (int i = 0; i < text.codepoints.length; i++) {
				if (!formattedCharSink.accept(i, text.styles[i], text.codepoints[i])) return false;
			}

			return true;
		};
	}
}
