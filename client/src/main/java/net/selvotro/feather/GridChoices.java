/*
 * Holds a column count and a list of choices for Gson under "columns" and "choices"; both are
 * stored and returned as given, with no check that columns is positive.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GridChoices implements ServerInfoMarker {
    @SerializedName("columns")
    private final int columns;

    @NotNull
    @SerializedName("choices")
    private final List<SlugName2> choices;

    public GridChoices(int columns, @NotNull List<SlugName2> choices) {
        this.columns = columns;
        this.choices = choices;
    }

    public int getColumns() {
        return this.columns;
    }

    @NotNull
    public List<SlugName2> getChoices() {
        return this.choices;
    }
}
