/*
 * Gson-mapped description of an integer setting sent as server info: the type name is always
 * "int", range is a two-element [lower, upper] array, and step is optional and may be null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntRangeSetting implements ServerInfoMarker {

    @SerializedName("dataType")
    @NotNull
    private final String dataType;
    @SerializedName("range")
    private final int[] range;
    @SerializedName("step")
    @Nullable
    private final Integer step;

    public IntRangeSetting(int lower, int upper, @Nullable Integer step) {
        this.dataType = "int";
        this.range = new int[]{lower, upper};
        this.step = step;
    }

    @NotNull
    public String getDataType() {
        return this.dataType;
    }

    /**
     * Returns the internal array itself, so changes made through it change this setting.
     */
    public int[] getRange() {
        return this.range;
    }

    @Nullable
    public Integer getStep() {
        return this.step;
    }
}
