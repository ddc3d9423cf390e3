package net.selvotro.feather;

import java.util.Objects;

/**
 * A font face of the Flow UI: family, weight, italic and letter spacing. Immutable, and used as a
 * cache key by the text layout.
 */
public final class FlowFont {

    /** Regular (400), upright primary face with no extra spacing; the default of text elements. */
    public static final FlowFont regularPrimary = new FlowFont(FontFamily.PRIMARY, 400, false, 0.0F);

    private final FontFamily family;
    private final int weight;
    private final boolean italic;
    private final float letterSpacing;

    public FlowFont(FontFamily family, int weight, boolean italic, float letterSpacing) {
        this.family = family;
        this.weight = weight;
        this.italic = italic;
        this.letterSpacing = letterSpacing;
    }

    public FontFamily getFamily() {
        return this.family;
    }

    public int getWeight() {
        return this.weight;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlowFont that)) return false;
        return this.family == that.family && this.weight == that.weight && this.italic == that.italic
                && Float.compare(this.letterSpacing, that.letterSpacing) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.family, this.weight, this.italic, this.letterSpacing);
    }

    public enum FontFamily {
        PRIMARY,
        SECONDARY,
        HEADING,
        ICONS_SOLID,
        ICONS_REGULAR,
        ICONS_BRANDS
    }
}
