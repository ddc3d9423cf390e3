/*
 * Gives descriptive names to seven VertexFormat.class_5596 values, including a null entry. It also
 * pre-builds one VertexFormatHolder for each, so callers can share a holder instead of
 * constructing one.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

public class VertexFormats {
    /**
     * Holds null, so any code reading it, or noFormatHolder's format, must allow for a missing
     * value.
     */
    public static final VertexFormat.class_5596 noFormat = null;
    /**
     * Each constant below aliases one class_5596 value and is fixed once the class is initialized.
     */
    public static final VertexFormat.class_5596 basicFormat = VertexFormat.class_5596.field_27377;
    public static final VertexFormat.class_5596 positionFormat = VertexFormat.class_5596.field_29345;
    public static final VertexFormat.class_5596 positionColorFormat = VertexFormat.class_5596.field_27379;
    public static final VertexFormat.class_5596 positionTexFormat = VertexFormat.class_5596.field_27380;
    public static final VertexFormat.class_5596 positionTexColorFormat = VertexFormat.class_5596.field_27381;
    public static final VertexFormat.class_5596 positionTexNormalFormat = VertexFormat.class_5596.field_27382;

    /**
     * Pre-instantiated holders wrapping the values above.
     */
    public static class FormatHolders {
        /**
         * Nested static fields are initialized when FormatHolders is first used, after the outer
         * constants exist, so each holder captures the value defined above; this one captures
         * null.
         */
        public static final VertexFormatHolder noFormatHolder = new VertexFormatHolder(noFormat);

        /**
         * Every holder wraps exactly the same-named constant, so it stays equal to that field.
         */
        public static final VertexFormatHolder basicFormatHolder = new VertexFormatHolder(basicFormat);

        public static final VertexFormatHolder positionFormatHolder = new VertexFormatHolder(positionFormat);

        public static final VertexFormatHolder positionColorFormatHolder = new VertexFormatHolder(positionColorFormat);

        public static final VertexFormatHolder positionTexFormatHolder = new VertexFormatHolder(positionTexFormat);

        public static final VertexFormatHolder positionTexColorFormatHolder = new VertexFormatHolder(positionTexColorFormat);

        public static final VertexFormatHolder positionTexNormalFormatHolder = new VertexFormatHolder(positionTexNormalFormat);
    }
}
