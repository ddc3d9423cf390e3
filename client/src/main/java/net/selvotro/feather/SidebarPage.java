/*
 * Sidebar pages that Gson reads and writes under the given names, for example HOMEPAGE as
 * "homePage".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public enum SidebarPage {

    @SerializedName("homePage")
    HOMEPAGE,
    @SerializedName("mods")
    MODS,
    @SerializedName("hudSelection")
    HUD_SELECTION,
    @SerializedName("UNKNOWN")
    UNKNOWN

}
