/*
 * Provides fixed lookup tables of short text labels and a version string accessor.
 * enchantmentAbbreviations maps class_5321 keys taken from class_1893 fields to labels, and
 * effectAbbreviations maps the integers 1 through 27 to three-letter labels. Both maps are built
 * once during class initialization and reject writes afterwards, so callers share them directly.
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
     * Double-brace initialization builds an anonymous HashMap subclass, fills it and wraps it in
     * an unmodifiable view, so put on the view throws UnsupportedOperationException. The initial
     * capacity 42 equals the entry count; HashMap rounds it to a 64-slot table with a resize
     * threshold of 48, so filling it never resizes. A repeated key here would silently overwrite
     * the earlier label instead of failing.
     */
    public static final Map<class_5321<class_1887>, String> enchantmentAbbreviations = Collections.unmodifiableMap(
            new HashMap<>(42) {{
                put(class_1893.field_9111, "P");
                put(class_1893.field_9095, "FP");
                put(class_1893.field_9129, "FF");
                put(class_1893.field_9107, "BP");
                put(class_1893.field_9096, "PP");
                put(class_1893.field_9127, "R");
                put(class_1893.field_9105, "AA");
                put(class_1893.field_9097, "T");
                put(class_1893.field_9128, "DS");
                put(class_1893.field_9122, "FW");
                put(class_1893.field_9113, "CoB");
                put(class_1893.field_23071, "SS");
                put(class_1893.field_38223, "SwS");
                put(class_1893.field_9118, "SH");
                put(class_1893.field_9123, "SM");
                put(class_1893.field_9112, "BoA");
                put(class_1893.field_9121, "KB");
                put(class_1893.field_9124, "FA");
                put(class_1893.field_9110, "L");
                put(class_1893.field_9115, "SE");
                put(class_1893.field_9131, "EFF");
                put(class_1893.field_9099, "ST");
                put(class_1893.field_9119, "UNB");
                put(class_1893.field_9130, "F");
                put(class_1893.field_9103, "POW");
                put(class_1893.field_9116, "PUN");
                put(class_1893.field_9126, "FLA");
                put(class_1893.field_9125, "INF");
                put(class_1893.field_9114, "LoS");
                put(class_1893.field_9100, "LU");
                put(class_1893.field_9120, "LOY");
                put(class_1893.field_9106, "IMP");
                put(class_1893.field_9104, "RIP");
                put(class_1893.field_9117, "CHA");
                put(class_1893.field_9108, "MS");
                put(class_1893.field_9098, "QC");
                put(class_1893.field_9132, "PRC");
                put(class_1893.field_50157, "DNT");
                put(class_1893.field_50158, "BRC");
                put(class_1893.field_50159, "WB");
                put(class_1893.field_9101, "MEN");
                put(class_1893.field_9109, "CoV");
            }});

    /**
     * ImmutableMap.Builder throws at build() if a key repeats, and the result keeps insertion
     * order; an id outside 1 to 27 returns null from get.
     */
    public static final Map<Integer, String> effectAbbreviations = ImmutableMap.<Integer, String>builder()
            .put(1, "Spe")
            .put(2, "Slo")
            .put(3, "Has")
            .put(4, "Fat")
            .put(5, "Str")
            .put(6, "Hea")
            .put(7, "Dmg")
            .put(8, "Jum")
            .put(9, "Nau")
            .put(10, "Reg")
            .put(11, "Res")
            .put(12, "Fir")
            .put(13, "Wat")
            .put(14, "Inv")
            .put(15, "Bli")
            .put(16, "NV")
            .put(17, "Hun")
            .put(18, "Wea")
            .put(19, "Poi")
            .put(20, "Wit")
            .put(21, "HBo")
            .put(22, "Abs")
            .put(23, "Sat")
            .put(24, "Glo")
            .put(25, "Lev")
            .put(26, "Luc")
            .put(27, "BLu")
            .build();

    /**
     * Evaluates the class_155.method_16673() chain on every call; nothing is cached here.
     */
    public static String gameVersion() {
        return class_155.method_16673().comp_4025();
    }
}
