/*
 * Maps items to color ints through a static registry that each constant fills as it is
 * constructed, with every color passed through ColorUtil.withAlpha(color, 255). forItem looks an
 * item's entry up, and the tooltip module reads the color from it.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1802;

public class DyeColorItem {
    /**
     * Declared before the constants so it exists when their constructors register; static
     * initializers run in textual order, so moving it below them would make the first put throw
     * NullPointerException.
     */
    private static Map<class_1792, DyeColorItem> itemToDyeColor = new HashMap<>();
    public static final DyeColorItem DYE_1 = new DyeColorItem(9922455, class_1802.field_8545);
    public static final DyeColorItem DYE_2 = new DyeColorItem(class_1767.field_7952, class_1802.field_8722);
    public static final DyeColorItem DYE_3 = new DyeColorItem(class_1767.field_7946, class_1802.field_8380);
    public static final DyeColorItem DYE_4 = new DyeColorItem(class_1767.field_7958, class_1802.field_8050);
    public static final DyeColorItem DYE_5 = new DyeColorItem(class_1767.field_7951, class_1802.field_8829);
    public static final DyeColorItem DYE_6 = new DyeColorItem(class_1767.field_7947, class_1802.field_8271);
    public static final DyeColorItem DYE_7 = new DyeColorItem(class_1767.field_7961, class_1802.field_8548);
    public static final DyeColorItem DYE_8 = new DyeColorItem(class_1767.field_7954, class_1802.field_8520);
    public static final DyeColorItem DYE_9 = new DyeColorItem(class_1767.field_7944, class_1802.field_8627);
    public static final DyeColorItem DYE_10 = new DyeColorItem(class_1767.field_7967, class_1802.field_8451);
    public static final DyeColorItem DYE_11 = new DyeColorItem(class_1767.field_7955, class_1802.field_8213);
    public static final DyeColorItem DYE_12 = new DyeColorItem(class_1767.field_7945, class_1802.field_8816);
    public static final DyeColorItem DYE_13 = new DyeColorItem(class_1767.field_7966, class_1802.field_8350);
    public static final DyeColorItem DYE_14 = new DyeColorItem(class_1767.field_7957, class_1802.field_8584);
    public static final DyeColorItem DYE_15 = new DyeColorItem(class_1767.field_7942, class_1802.field_8461);
    public static final DyeColorItem DYE_16 = new DyeColorItem(class_1767.field_7964, class_1802.field_8676);
    public static final DyeColorItem DYE_17 = new DyeColorItem(class_1767.field_7963, class_1802.field_8268);
    private final int colorValue;
    private final class_1792 item;
    DyeColorItem(int color, class_1792 item) {
        colorValue = ColorUtil.withAlpha(color, 255);
        this.item = item;
        // A later constant with the same item replaces the earlier map entry.
        itemToDyeColor.put(this.item, this);
    }

    DyeColorItem(class_1767 dye, class_1792 item) {
        // Takes the color int from the dye's method_7790 result.
        this(dye.method_7790(), item);
    }

    public int getColorValue() {
        return colorValue;
    }

    /**
     * Returns null for an item with no constant; getDyeColor in the tooltip module turns that into
     * -1.
     */
    public static DyeColorItem forItem(class_1792 item){
        return itemToDyeColor.get(item);
    }
}
