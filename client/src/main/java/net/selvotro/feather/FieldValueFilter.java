/*
 * Pairs a field name with an optional list of string values, read and written by Gson under the
 * keys field and values; the list is stored and returned as the same object, without a copy, and
 * may be null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldValueFilter {
    @SerializedName("field")
    @NotNull
    private final String field;
    @SerializedName("values")
    @Nullable
    private final List<String> values;

    public FieldValueFilter(@NotNull String target, @Nullable List<String> expected) {
        this.field = target;
        this.values = expected;
    }

    @NotNull
    public String getField() {
        return this.field;
    }

    @Nullable
    public List<String> getValues() {
        return this.values;
    }
}
