/*
 * Names the hub pages; Gson reads and writes each constant by its SerializedName string, such as
 * "homePage" for HOMEPAGE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public enum HubPage {
    @SerializedName(value = "homePage")
    HOMEPAGE,
    @SerializedName(value = "mods")
    MODS,
    @SerializedName(value = "hudSelection")
    HUD_SELECTION,
    @SerializedName(value = "UNKNOWN")
    UNKNOWN
}
