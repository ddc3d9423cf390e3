/*
 * Holds text as a String, with a parallel array of class_2583 styles (one per char) and a
 * cumulative width array filled lazily from the left. offsetAt fills missing widths on demand, and
 * searchIndex binary-searches the cumulative widths. wrap combines both with a delimiter search to
 * cut the text into lines of at most a target width. substring and split carry computed widths
 * over, rebased to their new start, so those widths are not measured again.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2583;
import net.minecraft.class_5481;

/**
 * A styled text that caches per-character width offsets to make wrapping faster. Offsets are
 * computed incrementally and lazily, processing text as lazily as possible.
 */
public class StyledString {

  private final String text;

  /**
   * styles[i] is the style of text.charAt(i). The constructor rejects arrays of any other length.
   */
  private final class_2583[] styles;
  /**
   * offsets[i] is the summed width of characters 0 through i. Entries past computedUpTo do not yet
   * hold a valid width.
   */
  private final int[] offsets;

  /**
   * The last index with a valid offset, or -1 when none has been computed.
   */
  private int computedUpTo;

  private StyledString(
      String text,
      class_2583[] styles,
      int[] offsets,
      int computedUpTo
  ) {
    if (text.length() != styles.length) {
      throw new IllegalArgumentException(
          "Cannot have styles and characters of different lengths.");
    }
    this.text = text;
    this.styles = styles;
    this.offsets = offsets;
    this.computedUpTo = computedUpTo;
  }

  private StyledString(String text, class_2583[] styles) {
    this(text, styles, new int[text.length()], -1);
  }

  private void computeUpTo(int index) {
    // Continues from the last known cumulative width, or from 0 when nothing is computed. An index
    // at or below computedUpTo runs no iterations but still sets computedUpTo to that index.
    int offset = this.computedUpTo < 0 ? 0 : this.offsets[this.computedUpTo];
    for (int i = this.computedUpTo + 1; i < index + 1; i++) {
      offset = computeOffset(i, offset);
    }
    this.computedUpTo = index;
  }

  private void computeAll() {
    computeUpTo(this.text.length() - 1);
  }

  private int computeOffset(int index, int previous) {
    // Measures one character alone, with its style. For example, character widths 6, 4 and 6 give
    // offsets 6, 10 and 16.
    int offset = previous + ItemRenderUtil.getOrderedTextWidth(
        visitor -> {
          visitor.accept(0, this.styles[index], this.text.charAt(index));
          return true;
        });
    this.offsets[index] = offset;
    if (index > this.computedUpTo) {
      this.computedUpTo = index;
    }
    return offset;
  }

  /**
   * Gets the cumulative width of the text up to and including the given index, computing the
   * missing offsets character by character.
   */
  private int offsetAt(int to) {
    if (to < 0) {
      return 0;
    } else if (to <= this.computedUpTo) {
      return this.offsets[to];
    }

    computeUpTo(to);
    return this.offsets[to];
  }

  /**
   * Binary-searches between two indices for the index at which the width, measured from
   * {@code from}, reaches the target.
   *
   * @param from   inclusive
   * @param to     inclusive
   * @param target to search
   * @return the optimal index
   */
  public int searchIndex(int from, int to, int target) {
    int start = from, end = to;
    // bias is the width before from, so offsetAt(i) minus bias is the width of from through i.
    int bias = this.offsetAt(from - 1);

    // The first probe is proportional to target. With from 0, to 9, a total width of 100 and a
    // target of 30, density is 3; clamp keeps the probe inside start and end.
    int density = (int) ((double) target / (offsetAt(to) - bias) * (to - from + 1));
    int closest = Math.clamp(density, start, end);

    // An exact match returns at once. Otherwise start moves past an index that is too narrow, or
    // end drops to one that is too wide.
    while (start < end) {
      int offset = this.offsetAt(closest) - bias;
      if (offset == target) {
        return closest;
      } else if (offset < target) {
        start = closest + 1;
      } else {
        end = closest;
      }
      closest = start + (end - start) / 2;
    }

    // Returns start when its width is below target, and otherwise the index before it, floored at
    // from. A character at from that is wider than target is still returned.
    if (this.offsetAt(start) - bias < target) {
      return start;
    } else {
      return Math.max(start - 1, from);
    }
  }

  public int indexAtWidth(int targetWidth) {
    return this.searchIndex(0, this.text.length() - 1, targetWidth);
  }

  public int getWidth() {
    // The width of the whole text, computing any remaining offsets. It is 0 for empty text because
    // offsetAt(-1) is 0.
    return this.offsetAt(this.text.length() - 1);
  }

  public int length() {
    return this.text.length();
  }

  public String getText() {
    return this.text;
  }

  public StyledString substring(int from, int to) {
    String newText = this.text.substring(from, to);
    class_2583[] newStyles = Arrays.copyOfRange(this.styles, from, to);

    // Offsets are rebased by subtracting the width before from. For example, offsets 5, 9 and 14
    // with from 1 become 4 and 9. When from is 0, or nothing was computed, they are copied
    // unchanged.
    int previous = from - 1;
    // computedUpTo is shifted by from, and becomes -1 when the computed prefix ends before from.
    int newComputedUpTo = Math.clamp(this.computedUpTo - from, -1, to - from);

    int newOffsets[];
    if (previous < 0 || this.computedUpTo < 0) {
      newOffsets = Arrays.copyOfRange(this.offsets, from, to);
    } else {
      newOffsets = new int[newText.length()];
      int bias = this.offsets[previous];
      for (int i = 0; i < newText.length(); i++) {
        newOffsets[i] = this.offsets[i + from] - bias;
      }
    }

    return new StyledString(newText, newStyles, newOffsets, newComputedUpTo);
  }

  public List<StyledString> split(char c) {
    List<StyledString> list = new ArrayList<>();
    int i = 0;
    // Each delimiter ends a piece and is dropped. Consecutive delimiters give empty pieces, as in
    // "a,,b" giving "a", "" and "b"; a trailing delimiter adds no empty last piece.
    int nextIndex = this.text.indexOf(c);

    while (nextIndex >= 0) {
      list.add(this.substring(i, nextIndex));

      i = nextIndex + 1;
      nextIndex = this.text.indexOf(c, nextIndex + 1);
    }

    if (i < this.text.length()) {
      list.add(this.substring(i, this.text.length()));
    }

    return list;
  }

  /**
   * Splits the text into lines that fit a width, breaking at the last delimiter where possible.
   *
   * @return a list of strings that is trimmed down to width
   */
  public List<StyledString> wrap(int width, char delimiter) {
    List<StyledString> strings = new ArrayList<>();

    int from = 0;
    int until = this.text.length() - 1;
    // The width from the current line start to the end. The loop continues while that remainder is
    // wider than width.
    int widthUntil = this.offsetAt(until) - this.offsetAt(from - 1);

    while (widthUntil > width) {
      // searchIndex finds the last index that fits, and the line is then cut before the last
      // delimiter in that span. For example, in "hello world again" with a fit up to index 8,
      // "hello wor" is cut at the space at 5, giving "hello", and the next line starts at 6.
      int searchIndex = this.searchIndex(from, until, width);
      String substring = this.text.substring(from, searchIndex + 1);

      int wordIndex = substring.lastIndexOf(delimiter);

      int endWord;
      int breakWord;
      // When the fitting part has no delimiter, the line ends at searchIndex and no character is
      // dropped.
      if (wordIndex < 0) {
        endWord = searchIndex;
        breakWord = searchIndex + 1;
      } else {
        endWord = from + wordIndex - 1;
        breakWord = from + wordIndex + 1;
      }

      strings.add(this.substring(from, endWord + 1));
      from = breakWord;
      // Stops once the next start reaches the last index. The check below still adds the final
      // character when from equals until.
      if (from >= until) {
        break;
      }
      widthUntil = this.offsetAt(until) - this.offsetAt(from - 1);
    }

    if (from <= until) {
      strings.add(this.substring(from, until + 1));
    }

    return strings;
  }

  /**
   * Each visited code point becomes one char and one style entry, which keeps the two arrays the
   * same length. computeAll measures every character now rather than on demand.
   */
  public static StyledString fromOrderedText(class_5481 orderedText, boolean computeAll) {
    List<class_2583> styles = new ArrayList<>();
    StringBuilder builder = new StringBuilder();

    orderedText.accept((index, style, codePoint) -> {
      styles.add(style);
      builder.append((char) codePoint);
      return true;
    });

    StyledString styledString = new StyledString(builder.toString(),
        styles.toArray(new class_2583[0]));
    if (computeAll) {
      styledString.computeAll();
    }

    return styledString;
  }

  public static class_5481 toOrderedText(StyledString styledString) {
    // The visitor receives each char with its index and style. The loop ignores the visitor's
    // return value and always finishes with true.
    return visitor -> {
      for (int i = 0; i < styledString.text.length(); i++) {
        visitor.accept(i, styledString.styles[i], styledString.text.charAt(i));
      }
      return true;
    };
  }
}
