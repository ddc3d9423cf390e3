/*
 * Carries the list of SlugName2 choices that Gson maps to and from a JSON "choices" field.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChoiceList implements ServerInfoMarker {

  @SerializedName("choices")
  @NotNull
  private final List<SlugName2> choices;

  public ChoiceList(@NotNull List<SlugName2> choices) {
    // Stores the caller's list itself, not a copy.
    this.choices = choices;
  }

  @NotNull
  public List<SlugName2> getChoices() {
    return this.choices;
  }
}
