/*
 * Page identifiers whose Gson names are homePage, mods, hudSelection and UNKNOWN instead of the
 * constant names.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public enum ScreenPage {
    @SerializedName("homePage")
    HOMEPAGE,
    @SerializedName("mods")
    MODS,
    @SerializedName("hudSelection")
    HUD_SELECTION,
    @SerializedName("UNKNOWN")
    UNKNOWN,
}
