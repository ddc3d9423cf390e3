/*
 * Helpers that treat a styled code-point sequence, read only through its accept visitor, as an
 * indexed string: counting, slicing, searching, measuring width and wrapping. Each helper counts
 * positions with its own AtomicInteger and ignores the index the visitor receives. substring
 * copies the chosen code points and styles into lists and returns a new sequence that replays them
 * from index 0. wrap builds on length, findWidthLimitIndex, findCharIndex and substring.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import net.minecraft.class_2583;
import net.minecraft.class_5481;

public class TextUtil {

  /**
   * Matches a section sign followed by a hex digit or one of k to o or r, in either case, such as
   * §a or §L.
   */
  public static final String COLOR_CODE_REGEX = "(?i)§[0-9A-FK-OR]";
  public static final Pattern COLOR_CODE_PATTERN = Pattern.compile(COLOR_CODE_REGEX);

  public static class_5481 substring(class_5481 source, int start, int end) {
    List<class_2583> styles = new ArrayList<>();
    List<Integer> codePoints = new ArrayList<>();
    AtomicInteger i = new AtomicInteger(0);
    source.accept(
        (index, sequenceStyle, codePoint) -> {
          int currentIndex = i.get();
          // Positions outside [start, end) are skipped, so out-of-range bounds clip and start >=
          // end yields an empty sequence; e.g. "hello" with 1 and 3 keeps "el".
          if (currentIndex >= start && currentIndex < end) {
            styles.add(sequenceStyle);
            codePoints.add(codePoint);
          }
          i.getAndIncrement();
          return true;
        });
    return (visitor) -> {
      for (int index = 0; index < codePoints.size(); index++) {
        visitor.accept(index, styles.get(index), codePoints.get(index));
      }
      return true;
    };
  }

  public static int length(class_5481 source) {
    AtomicInteger i = new AtomicInteger(0);
    source.accept(
        (index, sequenceStyle, codePoint) -> {
          i.getAndIncrement();
          return true;
        });
    return i.get();
  }

  public static int findWidthLimitIndex(class_5481 source, int maxWidth) {
    AtomicInteger i = new AtomicInteger(0);
    AtomicInteger currentIndex = new AtomicInteger(-1);
    source.accept(
        (index, sequenceStyle, codePoint) -> {
          // Measures the first i code points; e.g. with 6-pixel glyphs and maxWidth 10, prefixes
          // of length 0 and 1 pass and the 12-pixel prefix of length 2 stops the walk, returning
          // 2. If every tested prefix stays narrower, -1 is returned, and the full-length prefix
          // is never measured.
          boolean next =
              ItemRenderUtil.getOrderedTextWidth(
                      TextUtil.substring(source, 0, i.get())) < maxWidth;
          if (next) {
            i.getAndAdd(1);
          } else {
            currentIndex.set(i.get());
          }
          return next;
        });
    return currentIndex.get();
  }

  public static int findCharIndex(class_5481 source, char ch, int max) {
    AtomicInteger i = new AtomicInteger(0);
    AtomicInteger currentIndex = new AtomicInteger(-1);
    source.accept(
        (index, sequenceStyle, codePoint) -> {
          i.getAndIncrement();
          int index2 = i.get();
          // Positions are 1-based, so a match at position p is also the length of the prefix that
          // ends with it; the last match before max wins, e.g. "ab cd e" with ' ' and max 6 gives
          // 3.
          if (index2 < max && codePoint == ch) {
            currentIndex.set(index2);
          }
          return index2 < max;
        });
    return currentIndex.get();
  }

  // Splits the sequence into lines no wider than maxWidth, breaking at spaces where possible
  public static List<class_5481> wrap(class_5481 source, int maxWidth) {
    List<class_5481> strings = new ArrayList<>();

    int maxWidthIndex = length(source);
    int currentLimitWidth = findWidthLimitIndex(source, maxWidth);

    boolean needsWrapping = currentLimitWidth > -1 && currentLimitWidth < maxWidthIndex;

    if (!needsWrapping) {
      strings.add(source);
    }

    int safetyNet = 0;
    class_5481 remainder = source;
    // Each pass cuts one line from remainder; safetyNet stops the loop after 100 passes.
    while (needsWrapping && safetyNet < 100) {
      safetyNet++;
      int lastSpace = findCharIndex(remainder, ' ', currentLimitWidth);
      if (lastSpace == -1) {
        // With no space before the limit, the line breaks hard at the limit, or one code point
        // before it when the limit prefix is wider than maxWidth.
        lastSpace = currentLimitWidth;
        if (lastSpace > 1
            && ItemRenderUtil.getOrderedTextWidth(substring(remainder, 0, lastSpace)) > maxWidth) {
          lastSpace--;
        }
      }
      class_5481 newString = substring(remainder, 0, lastSpace);
      if (!getString(newString).isEmpty()) {
        strings.add(newString);
      }
      // lastSpace from findCharIndex counts the space itself, so the space ends the previous line
      // and remainder starts after it.
      remainder = substring(remainder, lastSpace, maxWidthIndex);
      maxWidthIndex = length(remainder);
      currentLimitWidth = findWidthLimitIndex(remainder, maxWidth);
      // Unlike the first check, this one needs a limit above 0, so a limit of 0 stops wrapping and
      // the remainder is added whole.
      needsWrapping = currentLimitWidth > 0 && currentLimitWidth < maxWidthIndex;
      if (!needsWrapping) {
        strings.add(remainder);
      }
    }
    return strings;
  }

  public static String getString(class_5481 component) {
    StringBuilder str = new StringBuilder();
    component.accept(
        (i, style, codePoint) -> {
          str.append(Character.toChars(codePoint));
          return true;
        });
    return str.toString();
  }

  public static class_5481 of(String s) {
    return (visitor) -> {
      for (int i = 0; i < s.length(); i++) {
        // Each UTF-16 char becomes one entry with the same fixed style, and its index is the char
        // offset.
        visitor.accept(i, class_2583.field_24360, s.charAt(i));
      }
      return true;
    };
  }

  public static List<class_5481> splitOnChar(class_5481 source, char ch) {
    AtomicInteger index = new AtomicInteger(0);
    List<Integer> indexes = new ArrayList<>();
    source.accept(
        (i, style, codePoint) -> {
          index.getAndIncrement();
          int index1 = index.get();

          if (codePoint == ch) {
            indexes.add(index1);
          }

          return true;
        });

    List<class_5481> sequences = new ArrayList<>();
    for (int i = 0; i < indexes.size(); i++) {
      // Each segment runs from the previous separator's 1-based position to this one, so it ends
      // with the separator; e.g. "a,b,c" on ',' gives "a," and "b,". Text after the last separator
      // is not returned, and a source with no separator gives an empty list.
      int currentIndex = i == 0 ? 0 : indexes.get(i - 1);
      sequences.add(substring(source, currentIndex, indexes.get(i)));
    }
    return sequences;
  }

}
