/*
 * A Gson-mapped holder for one slot name read from the JSON key "slot".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class SlotConfig {

    @SerializedName(value = "slot")
    public String slot;
}
