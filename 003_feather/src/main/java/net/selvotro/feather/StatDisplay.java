/*
 * Describes one stat row for items: how to read a numeric value from an ItemDetails, format it
 * with a suffix, compare two items and decide whether the value is worth showing. Behavior comes
 * from three small callbacks: a value getter, a comparator and a default checker. The comparator
 * and checker get default rules that the longer constructors replace. drawStat renders the row
 * through ItemRenderUtil, with the source item as the icon and the given item's value as colored
 * text.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_1799;

/**
 * Represents a single stat display entry, including how it is rendered,
 * compared, and evaluated for non-default values.
 *
 * @param <T> numeric stat type (e.g. Integer or Float)
 */

public class StatDisplay<T extends Number> {
   /**
    * Only used as the icon in drawStat; every value is read from the item passed to each method,
    * not from source.
    */
   ItemDetails source;
   String suffix;
   StatGetter<T> statGetter;
   BetterComparator comparator;
   DefaultChecker defaultChecker;

   public StatDisplay(ItemDetails source, String suffix, StatGetter<T> statGetter) {
      // Defaults: an item is better only when its value is strictly greater as a float, so equal
      // values are better in neither direction, and a value is shown only when it is above zero.
      this.comparator = (ItemDetails item, ItemDetails other) -> this.getValue(item).floatValue() > this.getValue(other).floatValue();
      this.defaultChecker = item -> this.getValue(item).floatValue() > 0.0F;
      this.source = source;
      this.suffix = suffix;
      this.statGetter = statGetter;
   }

   public StatDisplay(ItemDetails item, StatGetter<T> statGetter) {
      this(item, "", statGetter);
   }

   public StatDisplay(ItemDetails item, String suffix, StatGetter<T> statGetter, DefaultChecker defaultChecker) {
      this(item, suffix, statGetter);
      this.defaultChecker = defaultChecker;
   }

   public StatDisplay(ItemDetails item, StatGetter<T> statGetter, DefaultChecker defaultChecker) {
      this(item, "", statGetter);
      this.defaultChecker = defaultChecker;
   }

   /**
    * The chain runs through the four-argument and then the three-argument constructor, so the
    * defaults are set first and then overwritten by the given checker and comparator.
    */
   public StatDisplay(ItemDetails item, String suffix, StatGetter<T> statGetter, BetterComparator comparator, DefaultChecker defaultChecker) {
      this(item, suffix, statGetter, defaultChecker);
      this.comparator = comparator;
   }

   public boolean isNotDefault(ItemDetails item) {
      return this.defaultChecker.isNotDefault(item);
   }

   public boolean isBetter(ItemDetails item, ItemDetails other) {
      return this.comparator.isBetter(item, other);
   }

   public T getValue(ItemDetails item) {
      return this.statGetter.getStat(item);
   }

   public boolean isSameItemType(ItemDetails item, ItemDetails other) {
      // Items match when their interfaceGetType values are identical and either that type's
      // shouldCompare is true or both have the same method_7909 result; both items must also be
      // class_1799 instances for that cast.
      return item.interfaceGetType() == other.interfaceGetType() && (item.interfaceGetType().shouldCompare() || ((class_1799) item).method_7909() == ((class_1799) other).method_7909());
   }

   /**
    * Floating values are truncated, not rounded, to two decimals, e.g. 1.239f widens to
    * 1.2389999..., times 100 floors to 123, so "1.23" plus the suffix; integers print as they are.
    */
   public String formatValue(ItemDetails item) {
      Number value = this.getValue(item);
      if (value instanceof Double || value instanceof Float) {
         value = Math.floor(this.getValue(item).doubleValue() * 100.0) / 100.0;
      }

      return "" + value + this.suffix;
   }

   public void drawStat(ItemDetails item, double x, double y, float scale, boolean current, boolean reference) {
      Color color;
      // White when both flags match, green when only current is set, red when only reference is
      // set.
      if (current == reference) {
         color = Color.WHITE;
      } else if (current) {
         color = Color.GREEN;
      } else {
         color = Color.RED;
      }

      int offset = 0;
      // Lifts the icon for scales above 0.75, e.g. scale 1.0 gives (1.0 - 0.75) * 8 = 2 pixels;
      // smaller scales clamp to 0.
      float shift = (scale - 0.75F) * 8.0F;
      if (shift < 0.0F) {
         shift = 0.0F;
      }

      ItemRenderUtil.renderStatItem(this.source, x + (double)offset, y - (double)shift, scale);
      // Text starts after the scaled 16-pixel icon plus a 2-pixel gap, e.g. scale 0.75 gives 12 +
      // 2 = 14.
      int textOffset = (int)(offset + 16.0F * scale);
      textOffset += 2;
      ItemRenderUtil.drawText("" + this.formatValue(item), x + (double)textOffset, y - Math.abs(0.75 - (double)scale) * 8.0, scale, color);
   }

   public double getRowHeight(ItemDetails item, float scale) {
      // Sum of the scaled icon, the 2-pixel gap and the scaled text width of the formatted value,
      // matching the horizontal layout in drawStat.
      return (double)(16.0F * scale + 2.0F + TextRenderHelper.getTextWidth(this.formatValue(item)) * scale);
   }

   /**
    * Compares two items to determine which one is "better" for a given stat.
    */
   public interface BetterComparator {
      boolean isBetter(ItemDetails item, ItemDetails other);
   }

   /**
    * Evaluates whether an item's stat is significant (non-default).
    */
   public interface DefaultChecker {
      boolean isNotDefault(ItemDetails item);
   }

   /**
    * Produces a stat value for a given item.
    *
    * @param <V> value type
    */
   public interface StatGetter<V> {
      V getStat(ItemDetails item);
   }
}
