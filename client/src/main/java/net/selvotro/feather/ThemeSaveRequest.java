package net.selvotro.feather;

import com.google.gson.JsonObject;

import lombok.Value;

import org.jetbrains.annotations.Nullable;

/**
 * A request to save a theme document. {@code id} and {@code expectedVersion} may be null.
 */
@Value
public class ThemeSaveRequest {
    @Nullable
    String id;
    String name;
    JsonObject document;
    @Nullable
    Long expectedVersion;
    boolean anyway;
}
