/*
 * Gson-mapped definition of one setting: a required type and name plus optional description, slug,
 * parent, value, chroma and opacity, set once in the constructor and exposed through getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SettingDefinition {

  /**
   * Chosen by the JSON "type" string through the serialized names in SettingType below.
   */
  @SerializedName(value = "type")
  @NotNull
  private final SettingType type;

  @SerializedName(value = "name")
  @NotNull
  private final String name;

  @SerializedName(value = "description")
  @Nullable
  private final String description;

  @SerializedName(value = "slug")
  @Nullable
  private final String slug;

  @SerializedName(value = "parent")
  @Nullable
  private final FieldValuesFilter parent;

  @SerializedName(value = "value")
  @Nullable
  private final ServerInfoMarker value;

  /**
   * Boxed Booleans, so a field missing from the JSON stays null, apart from an explicit false.
   */
  @SerializedName(value = "chroma")
  @Nullable
  private final Boolean chroma;

  @SerializedName(value = "opacity")
  @Nullable
  private final Boolean opacity;
  
  public SettingDefinition(@NotNull SettingType type, @NotNull String name, @Nullable String description, @Nullable String slug, @Nullable FieldValuesFilter parent, @Nullable ServerInfoMarker value, @Nullable Boolean chroma, @Nullable Boolean opacity) {
    super();
    this.type = type;
    this.name = name;
    this.description = description;
    this.slug = slug;
    this.parent = parent;
    this.value = value;
    this.chroma = chroma;
    this.opacity = opacity;
  }

  @NotNull
  public SettingType getType() {
    return this.type;
  }

  @NotNull
  public String getName() {
    return this.name;
  }

  @Nullable
  public String getDescription() {
    return this.description;
  }

  @Nullable
  public String getSlug() {
    return this.slug;
  }

  @Nullable
  public FieldValuesFilter getParent() {
    return this.parent;
  }

  @Nullable
  public ServerInfoMarker getValue() {
    return this.value;
  }

  @Nullable
  public Boolean getChroma() {
    return this.chroma;
  }

  @Nullable
  public Boolean getOpacity() {
    return this.opacity;
  }

  /**
   * Gson reads and writes these by their serialized names, not the constant names: "bool" maps to
   * BOOLEAN and "colorpicker" to COLOR_PICKER, so renaming a constant leaves the JSON form
   * unchanged, while changing a serialized name changes what is accepted.
   */
  public static enum SettingType {

    @SerializedName(value = "title")
    TITLE,

    @SerializedName(value = "radio")
    RADIO,

    @SerializedName(value = "dropdown")
    DROPDOWN,

    @SerializedName(value = "bool")
    BOOLEAN,

    @SerializedName(value = "colorpicker")
    COLOR_PICKER,

    @SerializedName(value = "slider")
    SLIDER,

    @SerializedName(value = "text")
    TEXT,

    @SerializedName(value = "keyPicker")
    KEY_PICKER,

    @SerializedName(value = "checkbox")
    CHECKBOX,

    @SerializedName(value = "customForm")
    CUSTOM_FORM;

  }
}
