/*
 * Gson-mapped range whose begin and end indices both count, plus a collapsed flag that starts
 * false.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class IndexRange {

    @SerializedName("beginIndex")
    public int beginIndex;
    
    @SerializedName("endIndex")
    public int endIndex;
    
    @SerializedName("collapsed")
    public boolean collapsed = false;

    public IndexRange() {
    }

    public IndexRange(int beginIndex, int endIndex) {
        this();
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
    }

    public int getSize() {
        // The ends are inclusive, so begin 3 and end 5 give a size of 3, and equal ends give 1.
        return this.endIndex - this.beginIndex + 1;
    }
}
