/*
 * Describes a decimal value range with an optional step. Gson writes the fixed type tag "decimal"
 * under dataTypes, the bounds under range and the step under step.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DecimalRange implements FlowMarker, ServerInfoMarker {

	@SerializedName("dataTypes") @NotNull private final String dataType;

	@SerializedName("range") private final double[] range;

	@SerializedName("step") @Nullable private final Double step;

	public DecimalRange(double min, double max, @Nullable Double step) {
		this.dataType = "decimal";
		// Bounds are stored as {min, max}, and nothing checks that min is below max.
		this.range = new double[] { min, max };
		this.step = step;
	}

	@NotNull
	public String getDataType() {
		return this.dataType;
	}

	public double[] getRange() {
		return this.range;
	}

	@Nullable
	public Double getStep() {
		return this.step;
	}
}
