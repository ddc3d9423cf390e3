package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter on fields of json requests.
 */
public class FieldFilter {

    /**
     * The serialized names fix the JSON keys as "field" and "values". Renaming the Java fields
     * does not change them.
     */
    @SerializedName("field")
    @NotNull
    private final String field;
    /**
     * May be null, so readers of getValues must handle that.
     */
    @SerializedName("values")
    @Nullable
    private final List<String> values;

    /**
     * Creates a new field filter.
     *
     * @param field  The field.
     * @param values The values of the field.
     */
    public FieldFilter(@NotNull final String field, @Nullable final List<String> values) {
        this.field = field;
        this.values = values;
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
