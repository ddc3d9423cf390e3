package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

/**
 * Each mode is null when its key is absent from the JSON.
 */
public class MovementModes {
    @SerializedName("fly")
    public MovementMode fly;
    @SerializedName("walk")
    public MovementMode walk;
    @SerializedName("swim")
    public MovementMode swim;
}
