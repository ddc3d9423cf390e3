/*
 * Carries a collection of ModuleType under the JSON key "mods" as a FeatherMessage whose type is
 * always DISABLED_MODS. The collection is stored and returned as given, with no copy made.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class DisabledModsMessage implements FeatherMessage {
    @SerializedName("mods")
    @NotNull
    private final Collection<ModuleType> mods;

    public DisabledModsMessage(@NotNull Collection<ModuleType> mods) {
        this.mods = mods;
    }

    @NotNull
    public Collection<ModuleType> getMods() {
        return this.mods;
    }

    @NotNull
    @Override
    public MessageType getMessageType() {
        return MessageType.DISABLED_MODS;
    }
}
