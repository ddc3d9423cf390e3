package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for the module presets of the given cosmetic slots; answered with a
 * {@link ListModulePresetsResponse}.
 */
@Data
public final class ListModulePresets implements ActionProvider {

    @SerializedName("types")
    @NotNull
    private final List<CosmeticSlot> types;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LIST_MODULE_PRESETS;
    }
}
