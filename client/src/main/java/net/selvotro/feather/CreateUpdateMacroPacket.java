package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * macro may be null, but payload must always be present. They serialize as "macro" and "payload"
 * under CREATE_UPDATE_MACRO.
 */
public class CreateUpdateMacroPacket implements ActionProvider {

    @SerializedName("macro")
    @Nullable
    private final String macro;

    @SerializedName("payload")
    @NotNull
    private final AutoTextMacro payload;

    public CreateUpdateMacroPacket(@Nullable String macro, @NotNull AutoTextMacro payload) {
        this.macro = macro;
        this.payload = payload;
    }

    @Nullable
    public String getMacro() {
        return macro;
    }

    @NotNull
    public AutoTextMacro getPayload() {
        return payload;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CREATE_UPDATE_MACRO;
    }
}
