/*
 * Immutable pair of a column count and a list of mod summaries, serialized by Gson under the keys
 * columns and choices.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChoiceLayout implements ServerInfoMarker {
    @SerializedName("columns")
    private final int columns;

    @SerializedName("choices")
    @NotNull
    private final List<ModSummary> choices;

    public ChoiceLayout(int columns, @NotNull List<ModSummary> choices) {
        this.columns = columns;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through getChoices.
        this.choices = choices;
    }

    public int getColumns() {
        return this.columns;
    }

    @NotNull
    public List<ModSummary> getChoices() {
        return this.choices;
    }
}
