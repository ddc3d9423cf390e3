/*
 * Gson-mapped holder for a single nullable string stored under the JSON key "location".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class LocationHolder {

	@SerializedName("location")
	public @Nullable String location;

	public LocationHolder(@Nullable String location) {
		this.location = location;
	}
}
