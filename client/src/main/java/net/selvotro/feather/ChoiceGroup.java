/*
 * A Gson data holder that pairs a column count with a list of ModSummary choices; both are set
 * once in the constructor and read back through plain getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChoiceGroup implements Marker2 {

    /**
     * Sent as given, so zero or negative counts are not rejected here.
     */
    @SerializedName("columns")
    private final int columns;
    @SerializedName("choices")
    @NotNull
    private final List<ModSummary> choices;

    public ChoiceGroup(int columns, @NotNull List<ModSummary> choices)
    {
        this.columns = columns;
        // The list is kept by reference, so later changes made by the caller show through
        // getChoices.
        this.choices = choices;
    }

    public int getColumns()
    {
        return this.columns;
    }

    @NotNull
    public List<ModSummary> getChoices()
    {
        return this.choices;
    }
}
