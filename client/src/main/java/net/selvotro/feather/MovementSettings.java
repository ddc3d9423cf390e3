/*
 * Gson-mapped holder of three AnimationSettings values, read from the JSON keys fly, walk and
 * swim.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class MovementSettings {

    @SerializedName("fly")
    public AnimationSettings flySpeed;

    @SerializedName("walk")
    public AnimationSettings walkSpeed;

    @SerializedName("swim")
    public AnimationSettings swimSpeed;
}
