/*
 * Holds two fixed lookup tables from keys to short display strings, both built once in the static
 * initializer and exposed as read-only maps, plus a helper that returns a string read from the
 * object given by class_155.method_16673().
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_155;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_5321;

public class Abbreviations {
    /**
     * Keyed by the class_5321<class_1887> constants of class_1893. A key not among the 42 entries
     * gets null from get, and any put throws UnsupportedOperationException because the map is an
     * unmodifiable view.
     */
    public static final Map<class_5321<class_1887>, String> enchantmentAbbreviations;
    /**
     * Keys are the integers 1 through 27; any other key, such as 0 or 28, maps to null.
     */
    public static final Map<Integer, String> effectAbbreviations;

    public static String getGameVersionName() {
        return class_155.method_16673().comp_4025();
    }

    static {
        // The capacity hint of 42 matches the entry count. HashMap rounds it up to 64 buckets with
        // a resize threshold of 48, so filling all 42 entries never triggers a resize.
        Map<class_5321<class_1887>, String> builder = new HashMap<>(42);
        builder.put(class_1893.field_9111, "P");
        builder.put(class_1893.field_9095, "FP");
        builder.put(class_1893.field_9129, "FF");
        builder.put(class_1893.field_9107, "BP");
        builder.put(class_1893.field_9096, "PP");
        builder.put(class_1893.field_9127, "R");
        builder.put(class_1893.field_9105, "AA");
        builder.put(class_1893.field_9097, "T");
        builder.put(class_1893.field_9128, "DS");
        builder.put(class_1893.field_9122, "FW");
        builder.put(class_1893.field_9113, "CoB");
        builder.put(class_1893.field_23071, "SS");
        builder.put(class_1893.field_38223, "SwS");
        builder.put(class_1893.field_9118, "SH");
        builder.put(class_1893.field_9123, "SM");
        builder.put(class_1893.field_9112, "BoA");
        builder.put(class_1893.field_9121, "KB");
        builder.put(class_1893.field_9124, "FA");
        builder.put(class_1893.field_9110, "L");
        builder.put(class_1893.field_9115, "SE");
        builder.put(class_1893.field_9131, "EFF");
        builder.put(class_1893.field_9099, "ST");
        builder.put(class_1893.field_9119, "UNB");
        builder.put(class_1893.field_9130, "F");
        builder.put(class_1893.field_9103, "POW");
        builder.put(class_1893.field_9116, "PUN");
        builder.put(class_1893.field_9126, "FLA");
        builder.put(class_1893.field_9125, "INF");
        builder.put(class_1893.field_9114, "LoS");
        builder.put(class_1893.field_9100, "LU");
        builder.put(class_1893.field_9120, "LOY");
        builder.put(class_1893.field_9106, "IMP");
        builder.put(class_1893.field_9104, "RIP");
        builder.put(class_1893.field_9117, "CHA");
        builder.put(class_1893.field_9108, "MS");
        builder.put(class_1893.field_9098, "QC");
        builder.put(class_1893.field_9132, "PRC");
        builder.put(class_1893.field_50157, "DNT");
        builder.put(class_1893.field_50158, "BRC");
        builder.put(class_1893.field_50159, "WB");
        builder.put(class_1893.field_9101, "MEN");
        builder.put(class_1893.field_9109, "CoV");
        // The unmodifiable view makes the public field read-only, and since builder is a local
        // that nothing else keeps, the contents cannot change afterwards.
        enchantmentAbbreviations = Collections.unmodifiableMap(builder);
        // Guava's builder keeps insertion order for iteration and would throw at build() if the
        // same key were put twice.
        effectAbbreviations = ImmutableMap.<Integer, String>builder().put(1, "Spe").put(2, "Slo").put(3, "Has").put(4, "Fat").put(5, "Str").put(6, "Hea").put(7, "Dmg").put(8, "Jum").put(9, "Nau").put(10, "Reg").put(11, "Res").put(12, "Fir").put(13, "Wat").put(14, "Inv").put(15, "Bli").put(16, "NV").put(17, "Hun").put(18, "Wea").put(19, "Poi").put(20, "Wit").put(21, "HBo").put(22, "Abs").put(23, "Sat").put(24, "Glo").put(25, "Lev").put(26, "Luc").put(27, "BLu").build();
    }
}
