/*
 * Holds one nullable location string, which Gson reads and writes under the key "location".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class LocationHolder {

    @SerializedName(value = "location")
    @Nullable
    public String location;

    public LocationHolder(@Nullable String location) {
        this.location = location;
    }
}
