/*
 * Holds a text range with inclusive ends, and serialises its fields under names equal to the field
 * names.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

/**
 * A range of text (inclusive).
 */
public class TextRange {

    @SerializedName("beginIndex")
    public int beginIndex;

    @SerializedName("endIndex")
    public int endIndex;

    @SerializedName("collapsed")
    public boolean collapsed = false;

    public TextRange() {}

    public TextRange(int beginIndex, int endIndex) {
        this();
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
    }

    /**
     * The +1 counts the inclusive end: 3 to 5 covers 3, 4 and 5, so the size is 3.
     */
    public int getSize() {
        return (this.endIndex - this.beginIndex) + 1;
    }

}
