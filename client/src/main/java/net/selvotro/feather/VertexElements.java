/*
 * Gives VertexFormat.class_5596 values fixed numbered names. The nested ElementSlots class holds
 * one shared VertexFormatHolder for each name, so callers can reuse those holders instead of
 * building new ones.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Hardcoded vertex format modes.
 */
public class VertexElements {
    /**
     * This constant is null, so any code that reads a mode from these constants or from
     * ElementSlots.EMPTY has to handle null.
     */
    public static final VertexFormat.class_5596 NO_ELEMENT = null;
    public static final VertexFormat.class_5596 ELEMENT_1 = VertexFormat.class_5596.field_27377;
    public static final VertexFormat.class_5596 ELEMENT_2 = VertexFormat.class_5596.field_29345;
    public static final VertexFormat.class_5596 ELEMENT_3 = VertexFormat.class_5596.field_27379;
    public static final VertexFormat.class_5596 ELEMENT_4 = VertexFormat.class_5596.field_27380;
    public static final VertexFormat.class_5596 ELEMENT_5 = VertexFormat.class_5596.field_27381;
    public static final VertexFormat.class_5596 ELEMENT_6 = VertexFormat.class_5596.field_27382;

    // Shared holder instances, one per mode
    public static class ElementSlots {
        /**
         * Each holder wraps the matching outer constant, and EMPTY wraps the null NO_ELEMENT mode.
         */
        public static final VertexFormatHolder EMPTY = new VertexFormatHolder(VertexElements.NO_ELEMENT);
        public static final VertexFormatHolder SLOT_1 = new VertexFormatHolder(VertexElements.ELEMENT_1);
        public static final VertexFormatHolder SLOT_2 = new VertexFormatHolder(VertexElements.ELEMENT_2);
        public static final VertexFormatHolder SLOT_3 = new VertexFormatHolder(VertexElements.ELEMENT_3);
        public static final VertexFormatHolder SLOT_4 = new VertexFormatHolder(VertexElements.ELEMENT_4);
        public static final VertexFormatHolder SLOT_5 = new VertexFormatHolder(VertexElements.ELEMENT_5);
        public static final VertexFormatHolder SLOT_6 = new VertexFormatHolder(VertexElements.ELEMENT_6);
    }
}
