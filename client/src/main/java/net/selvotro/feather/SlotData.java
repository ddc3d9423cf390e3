/*
 * Gson-mapped holder whose public slot field binds the JSON key "slot".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class SlotData {

  @SerializedName("slot")
  public String slot;

}
