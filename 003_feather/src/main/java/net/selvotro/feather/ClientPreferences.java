/*
 * Gson-mapped preference record that holds a ProfileHistory, a ModListConfig, two boolean flags
 * and a version string, each bound to a JSON key by @SerializedName. Through CallTypeHolder it
 * reports LOAD_CLIENT_PREFERENCES as its call type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ClientPreferences implements CallTypeHolder {

  @SerializedName("colorPicker")
  @NotNull
  private final ProfileHistory colorPicker;

  @SerializedName("modMenu")
  @NotNull
  private final ModListConfig modMenu;

  /**
   * The class has no setter for this flag or for hideServerEvents, so their values come from the
   * constructor or from Gson when it deserializes.
   */
  @SerializedName("militaryTime")
  private boolean militaryTime;

  @SerializedName("version")
  @NotNull
  private final String version;

  @SerializedName("hideServerEvents")
  private boolean hideServerEvents;

  public ClientPreferences(
      @NotNull ProfileHistory colorPicker,
      @NotNull ModListConfig modMenu,
      boolean militaryTime,
      @NotNull String version,
      boolean hideServerEvents) {
    this.colorPicker = colorPicker;
    this.modMenu = modMenu;
    this.militaryTime = militaryTime;
    this.version = version;
    this.hideServerEvents = hideServerEvents;
  }

  @NotNull
  public ProfileHistory getColorPicker() {
    return this.colorPicker;
  }

  @NotNull
  public ModListConfig getModMenu() {
    return this.modMenu;
  }

  public boolean isMilitaryTime() {
    return this.militaryTime;
  }

  @NotNull
  public String getVersion() {
    return this.version;
  }

  /**
   * The value is the same for every instance, so no per-object data affects routing.
   */
  @Override
  @NotNull
  public PacketType getCallType() {
    return PacketType.LOAD_CLIENT_PREFERENCES;
  }

  public boolean isHideServerEvents() {
    return this.hideServerEvents;
  }
}
