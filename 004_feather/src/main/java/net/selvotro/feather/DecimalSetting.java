/*
 * Describes a decimal setting for Gson serialization: the data type is fixed to "decimal", the
 * bounds go into a two-element range array and the step may be null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DecimalSetting implements ChoiceBase {

  @SerializedName(value = "dataTypes")
  @NotNull
  private final String dataTypes;

  @SerializedName(value = "range")
  private final double[] range;

  @SerializedName(value = "step")
  @Nullable
  private final Double step;

  public DecimalSetting(double from, double to, @Nullable Double step) {
    this.dataTypes = "decimal";
    // from lands at index 0 and to at index 1, in the order passed.
    this.range = new double[] {from, to};
    this.step = step;
  }

  @NotNull
  public String getDataTypes() {
    return this.dataTypes;
  }

  /**
   * Returns the stored array itself, so writes by a caller change this setting.
   */
  public double[] getRange() {
    return this.range;
  }

  @Nullable
  public Double getStep() {
    return this.step;
  }
}
