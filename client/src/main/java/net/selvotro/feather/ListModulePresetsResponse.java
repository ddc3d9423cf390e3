/*
 * Gson-mapped reply holding a list of presets and, under "selected", a string for each
 * CosmeticSlot. Lombok's @Data supplies accessors and a constructor for both final fields, and
 * getAction marks the reply as a CALLBACK message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

@Data
public final class ListModulePresetsResponse implements ActionProvider {

    @SerializedName("presets")
    @NotNull
    private final List<ModuleInfo> presets;

    @SerializedName("selected")
    @NotNull
    private final Map<CosmeticSlot, String> selected;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }

}
