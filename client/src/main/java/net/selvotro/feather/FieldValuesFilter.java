/*
 * Gson-mapped filter pairing a field name from JSON key "field" with an optional list of strings
 * from "values"; the field name is marked not null, while the list may be null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldValuesFilter {

  @SerializedName("field")
  @NotNull
  private final String field;

  @SerializedName("values")
  @Nullable
  private final List<String> values;

  public FieldValuesFilter(@NotNull String field, @Nullable List<String> values) {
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
