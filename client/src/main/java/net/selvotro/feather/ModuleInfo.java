package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The info of a module preset: its id, the cosmetic slot (setup stage) it belongs to, and what the
 * preset cards show.
 */
@Value
public class ModuleInfo {
    @SerializedName("id")
    @NotNull
    String id;

    @SerializedName("type")
    @NotNull
    CosmeticSlot presetType;

    @SerializedName("name")
    @NotNull
    String name;

    @SerializedName("description")
    @Nullable
    String description;

    @SerializedName("image")
    @Nullable
    String image;

    @SerializedName("default")
    boolean isDefault;

    /** The preset id, as the preset screen names it. */
    public String getKey() {
        return this.id;
    }

    /** The preset's slot, as the preset screen names it. */
    public CosmeticSlot getSlot() {
        return this.presetType;
    }
}
