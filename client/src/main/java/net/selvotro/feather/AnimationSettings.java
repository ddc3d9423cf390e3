/*
 * Plain data holder that Gson fills from JSON keys with the same names as the fields; keys absent
 * from the input leave strings null and booleans false.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class AnimationSettings {

    @SerializedName("disappearAnimation")
    public String disappearAnimation;
    @SerializedName("reverseDisappearing")
    public boolean reverseDisappearing;
    @SerializedName("appearAnimation")
    public String appearAnimation;
    @SerializedName("reverseAppearing")
    public boolean reverseAppearing;
    @SerializedName("animation")
    public String animation;
    @SerializedName("hideDuring")
    public boolean hideDuring;

}
