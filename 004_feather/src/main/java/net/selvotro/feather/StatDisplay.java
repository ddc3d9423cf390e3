/*
 * Describes one numeric item stat for tooltips: an icon item, a getter that reads the value from
 * an item, and replaceable rules for whether one item's value is better and whether a value counts
 * as not default. By default a higher float value is better and any positive value is not default,
 * and constructor overloads replace either rule. renderStat draws the icon and the formatted
 * value, and measureWidth sizes that same layout.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_1799;

public class StatDisplay<T extends Number> {
    CustomItem item;
    String suffix;
    StatGetter<T> statGetter;
    /**
     * Strictly greater, so equal values count as better for neither item.
     */
    StatComparator comparator = (a, b) -> getStat(a).floatValue() > getStat(b).floatValue();
    DefaultChecker defaultChecker = stat -> getStat(stat).floatValue() > 0;

    public StatDisplay(CustomItem item, String suffix, StatGetter<T> statGetter) {
        this.item = item;
        this.suffix = suffix;
        this.statGetter = statGetter;
    }

    public StatDisplay(CustomItem item, StatGetter<T> statGetter) {
        this(item, "", statGetter);
    }

    public StatDisplay(CustomItem item, String suffix, StatGetter<T> statGetter, DefaultChecker defaultChecker) {
        this(item, suffix, statGetter);
        this.defaultChecker = defaultChecker;
    }

    public StatDisplay(CustomItem item, StatGetter<T> statGetter, DefaultChecker defaultChecker) {
        this(item, "", statGetter);
        this.defaultChecker = defaultChecker;
    }

    public StatDisplay(CustomItem item, String suffix, StatGetter<T> statGetter, StatComparator comparator, DefaultChecker defaultChecker) {
        this(item, suffix, statGetter, defaultChecker);
        this.comparator = comparator;
    }

    public boolean isNotDefault(CustomItem stat) {
        return defaultChecker.isNotDefault(stat);
    }

    public boolean isBetter(CustomItem a, CustomItem b) {
        return comparator.isBetter(a, b);
    }

    public T getStat(CustomItem stat) {
        return statGetter.getStat(stat);
    }

    public boolean isSameKind(CustomItem a, CustomItem b) {
        // Items of the same type match outright when that type's shouldCompare is true; otherwise
        // their method_7909 values must also be the same.
        return a.interfaceGetType() == b.interfaceGetType() && (a.interfaceGetType().shouldCompare() || ((class_1799)a).method_7909() == ((class_1799)b).method_7909());
    }

    public String formatStat(CustomItem stat) {
        Number val = getStat(stat);
        
        // Floating point stats are shown with at most two decimals
        if (val instanceof Double || val instanceof Float) {
            // Math.floor rounds down, so 1.239 becomes 1.23 and -1.231 becomes -1.24; the result
            // is a Double, so a whole value prints as 2.0.
            val = Math.floor(getStat(stat).doubleValue() * 100) / 100;
        }

        return val + suffix;
    }

    public void renderStat(SceneSink sink, GuiMatrixStack matrices, CustomItem stat, double x, double y, float scale, boolean better, boolean worse) {
        Color color;
        // Both flags false or both flags true give white.
        if (better == worse) {
            color = Color.WHITE;
        } else if (better) {
            color = Color.GREEN;
        } else {
            color = Color.RED;
        }

        int ix = 0;

        // Scale 1 lifts the icon by 2, and any scale at or below 0.75 gives no lift.
        float shiftY = (scale - 0.75f) * 8;
        if (shiftY < 0) shiftY = 0;
        TooltipRenderUtil.drawItem(sink, matrices, item, x + ix, y - (shiftY), scale);

        // The compound assignment truncates to int, e.g. scale 0.9 adds 14 rather than 14.4, so
        // measureWidth, which keeps the fraction, can exceed the drawn width by under one pixel.
        ix += 16 * scale;

        ix += 2;

        TooltipRenderUtil.drawText(sink, matrices,  "" + formatStat(stat), x + ix, y - (Math.abs(0.75 - scale) * 8) , scale, color);
    }

    public double measureWidth(CustomItem stat, float scale) {
        return 16 * scale + 2 + ItemRenderUtil.getStringWidth(formatStat(stat)) * scale;
    }

    public interface StatGetter<V> {
        V getStat(CustomItem stat);
    }

    public interface StatComparator {
        boolean isBetter(CustomItem a, CustomItem b);
    }

    public interface DefaultChecker {
        boolean isNotDefault(CustomItem stat);
    }
}
