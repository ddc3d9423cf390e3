/*
 * Defines seventeen fixed colour entries and indexes them by item for reverse lookup. Each entry
 * holds an item and an RGB value passed through ColorUtil.withAlpha with 255. Every constructor
 * chain ends in the int constructor, which registers the new entry in a shared static map during
 * class initialisation. That is why fromItem works once the class is loaded.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1802;

public class ShulkerBoxColor {
    /**
     * This must stay above the constants. Static initialisers run in text order, and each
     * constant's constructor puts into this map, which would still be null if it were declared
     * later.
     */
    private static Map<class_1792, ShulkerBoxColor> BY_ITEM = new HashMap<>();

    /**
     * The only entry built from a raw int colour and an explicit item instead of from a dye value.
     */
    public static final ShulkerBoxColor UNDYED = new ShulkerBoxColor(9922455, class_1802.field_8545);
    public static final ShulkerBoxColor WHITE = new ShulkerBoxColor(class_1767.field_7952);
    public static final ShulkerBoxColor ORANGE = new ShulkerBoxColor(class_1767.field_7946);
    public static final ShulkerBoxColor MAGENTA = new ShulkerBoxColor(class_1767.field_7958);
    public static final ShulkerBoxColor LIGHT_BLUE = new ShulkerBoxColor(class_1767.field_7951);
    public static final ShulkerBoxColor YELLOW = new ShulkerBoxColor(class_1767.field_7947);
    public static final ShulkerBoxColor LIME = new ShulkerBoxColor(class_1767.field_7961);
    public static final ShulkerBoxColor PINK = new ShulkerBoxColor(class_1767.field_7954);
    public static final ShulkerBoxColor GRAY = new ShulkerBoxColor(class_1767.field_7944);
    public static final ShulkerBoxColor LIGHT_GRAY = new ShulkerBoxColor(class_1767.field_7967);
    public static final ShulkerBoxColor CYAN = new ShulkerBoxColor(class_1767.field_7955);
    public static final ShulkerBoxColor PURPLE = new ShulkerBoxColor(class_1767.field_7945);
    public static final ShulkerBoxColor BLUE = new ShulkerBoxColor(class_1767.field_7966);
    public static final ShulkerBoxColor BROWN = new ShulkerBoxColor(class_1767.field_7957);
    public static final ShulkerBoxColor GREEN = new ShulkerBoxColor(class_1767.field_7942);
    public static final ShulkerBoxColor RED = new ShulkerBoxColor(class_1767.field_7964);
    public static final ShulkerBoxColor BLACK = new ShulkerBoxColor(class_1767.field_7963);

    private final int rgb;
    private final class_1792 shulkerBox;

    /**
     * Registration overwrites: a second entry for the same item would replace the first in
     * BY_ITEM.
     */
    ShulkerBoxColor(int color, class_1792 shulkerBox) {
        this.rgb = ColorUtil.withAlpha(color, 255);
        this.shulkerBox = shulkerBox;

        BY_ITEM.put(this.shulkerBox, this);
    }

    ShulkerBoxColor(class_1767 color, class_1792 shulkerBox) {
        this(color.method_7790(), shulkerBox);
    }

    /**
     * Derives the item from the dye value, then delegates to the two-argument dye constructor,
     * which takes the dye's colour through method_7790.
     */
    ShulkerBoxColor(class_1767 color) {
        this(color, itemFor(color));
    }

    private static class_1792 itemFor(class_1767 color) {
        switch (color) {
            case field_7952: return class_1802.field_8722;
            case field_7946: return class_1802.field_8380;
            case field_7958: return class_1802.field_8050;
            case field_7951: return class_1802.field_8829;
            case field_7947: return class_1802.field_8271;
            case field_7961: return class_1802.field_8548;
            case field_7954: return class_1802.field_8520;
            case field_7944: return class_1802.field_8627;
            case field_7967: return class_1802.field_8451;
            case field_7955: return class_1802.field_8213;
            case field_7945: return class_1802.field_8816;
            case field_7966: return class_1802.field_8350;
            case field_7957: return class_1802.field_8584;
            case field_7942: return class_1802.field_8461;
            case field_7964: return class_1802.field_8676;
            case field_7963: return class_1802.field_8268;
            // Any dye value without a case throws here; during constant creation, that would fail
            // class initialisation.
            default:
                throw new IllegalStateException("Unknown DyeColor: " + color);
        }
    }

    public int getRgb() {
        return rgb;
    }

    /**
     * A plain HashMap lookup, so it returns null for any item that no constant registered,
     * including null.
     */
    public static ShulkerBoxColor fromItem(class_1792 shulkerBox) {
        return BY_ITEM.get(shulkerBox);
    }
}
