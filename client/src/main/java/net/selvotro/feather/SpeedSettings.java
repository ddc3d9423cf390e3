/*
 * Gson-mapped holder of three AnimationConfig values under the JSON keys "fly", "walk" and "swim".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class SpeedSettings {
    @SerializedName("fly")
    public AnimationConfig flySpeed;
    @SerializedName("walk")
    public AnimationConfig walkSpeed;
    @SerializedName("swim")
    public AnimationConfig swimSpeed;
}
