/*
 * Holds a list of mod summaries under the JSON key "choices" for Gson, as server info, and hands
 * back the same list it was given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChoiceList implements ServerInfoMarker {
    @SerializedName("choices")
    @NotNull
    private final List<ModSummary> choices;

    public ChoiceList(@NotNull List<ModSummary> choices) {
        this.choices = choices;
    }

    @NotNull
    public List<ModSummary> getChoices() {
        return this.choices;
    }
}
