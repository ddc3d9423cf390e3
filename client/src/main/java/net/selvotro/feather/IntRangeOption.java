/*
 * Gson-serialized option describing an integer range. dataType is fixed to "int", range is a
 * two-element [min, max] array, and step is optional.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntRangeOption implements Marker2 {

    @SerializedName("dataType")
    @NotNull
    private final String dataType;

    @SerializedName("range")
    private final int[] range;

    @SerializedName("step")
    @Nullable
    private final Integer step;

    public IntRangeOption(int min, int max, @Nullable Integer step) {
        this.dataType = "int";
        // Stored as given. Nothing checks that min is at most max.
        this.range = new int[] { min, max };
        this.step = step;
    }

    @NotNull
    public String getDataType() {
        return dataType;
    }

    public int[] getRange() {
        return range;
    }

    @Nullable
    public Integer getStep() {
        // Null when no step was given. With Gson's default settings, the field is then left out of
        // the JSON.
        return step;
    }
}
