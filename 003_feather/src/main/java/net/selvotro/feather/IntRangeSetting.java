/*
 * Describes an integer setting for Gson, with dataType fixed to "int", the minimum and maximum
 * packed into a two-element range array, and an optional step; the getters return the fields as
 * stored.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntRangeSetting
implements ServerInfoMarker {
    @SerializedName(value="dataType")
    @NotNull
    private final String dataType;
    @SerializedName(value="range")
    private final int[] range;
    @SerializedName(value="step")
    @Nullable
    private final Integer step;

    public IntRangeSetting(int minValue, int maxValue, @Nullable Integer step) {
        this.dataType = "int";
        this.range = new int[]{minValue, maxValue};
        this.step = step;
    }

    @NotNull
    public String getDataType() {
        return this.dataType;
    }

    /**
     * Index 0 holds the minimum and index 1 the maximum.
     */
    public int[] getRange() {
        return this.range;
    }

    @Nullable
    public Integer getStep() {
        return this.step;
    }
}
