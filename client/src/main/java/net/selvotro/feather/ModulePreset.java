package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.Value;
import lombok.experimental.Accessors;

import org.jetbrains.annotations.NotNull;

/** A module preset: its info and its setting values. */
@Value
@Accessors(fluent = true)
public class ModulePreset {
    @SerializedName("info")
    ModuleInfo info;

    /**
     * Marked non-null, so readers expect a map even when no settings exist.
     */
    @SerializedName("settings")
    @NotNull
    Map<String, Map<String, String>> settings;
}
