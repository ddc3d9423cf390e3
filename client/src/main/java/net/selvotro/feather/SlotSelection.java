/*
 * Gson-mapped holder for one slot string under JSON key "slot".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class SlotSelection {

    @SerializedName("slot")
    public String slot;

}
