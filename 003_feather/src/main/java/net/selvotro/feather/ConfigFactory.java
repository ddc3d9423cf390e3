package net.selvotro.feather;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ConfigFactory {
  INSTANCE;

  public <T> ConfigLoader<T> create(@NotNull Class<T> type,
      @Nullable Map<String, String> currentValues, @Nullable String prefix) {
    return this.create(type, currentValues, prefix, null);
  }

  public <T> ConfigLoader<T> create(@NotNull FieldHandle record,
      @Nullable Map<String, String> currentValues, @Nullable String prefix) {
    // The cast is unchecked, so T must match the field's declared type.
    return this.create((Class<T>) record.getField().getType(), currentValues, prefix, record);
  }

  private <T> ConfigLoader<T> create(@NotNull Class<T> type,
      @Nullable Map<String, String> currentValues, @Nullable String prefix,
      @Nullable FieldHandle record) {
    // A non-empty prefix gains a colon, so "hud" becomes "hud:". A null prefix adds nothing.
    String effectivePrefix =
        prefix != null && !prefix.isEmpty() ? prefix + ":" : "";
    // HudLayout types need the field handle, so only the FieldHandle overload can build them; the
    // Class overload throws for them.
    if (HudLayout.class.isAssignableFrom(type)) {
      if (record == null) {
        throw new IllegalArgumentException(
            "Field cannot be null for HUDElementSubconfig"
        );
      } else {
        return new AnnotatedSettingsLoader<>(type, currentValues, effectivePrefix, record);
      }
    } else {
      return new ConfigLoader<>(type, currentValues, effectivePrefix);
    }
  }
}
