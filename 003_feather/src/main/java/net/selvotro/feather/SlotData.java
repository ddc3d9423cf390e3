/*
 * Gson-mapped holder for one slot string, read from the JSON key "slot".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class SlotData {
    @SerializedName("slot")
    public String slot;
}
