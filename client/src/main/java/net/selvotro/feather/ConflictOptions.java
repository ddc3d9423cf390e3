/*
 * Gson-mapped flag read from the JSON key ignoreConflicts; the no-argument constructor leaves it
 * false, which is also the value when Gson builds an instance through that constructor and the key
 * is missing.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class ConflictOptions implements FlowMarker {

  @SerializedName(value = "ignoreConflicts")
  private final boolean ignoreConflicts;

  public boolean isIgnoreConflicts() {
    return this.ignoreConflicts;
  }

  public ConflictOptions(boolean ignoreConflicts) {
    this.ignoreConflicts = ignoreConflicts;
  }

  public ConflictOptions() {
    this.ignoreConflicts = false;
  }

}
