package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DecimalSetting implements ServerInfoMarker {
    @SerializedName("dataTypes")
    @NotNull
    private final String dataType;

    /**
     * The range field contains two values: the first is the min value and the second is the max value
     */
    @SerializedName("range")
    private final double[] range;

    /**
     * Null means no step. Gson omits null fields by default.
     */
    @Nullable
    @SerializedName("step")
    private final Double step;

    /**
     * Range is stored as [min, max]. Nothing checks that min is not above max.
     */
    public DecimalSetting(double min, double max, @Nullable Double step) {
        // The data type is always "decimal", serialized under the key "dataTypes".
        dataType = "decimal";
        range    = new double[]{min, max};
        this.step = step;
    }

    @NotNull
    public String getDataType() {
        return dataType;
    }

    public double[] getRange() {
        return range;
    }

    @Nullable
    public Double getStep() {
        return step;
    }
}
