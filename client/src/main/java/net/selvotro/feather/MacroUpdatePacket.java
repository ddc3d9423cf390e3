/*
 * Message to create or update a macro: the macro is always carried as the non-null payload, while
 * the separate macro string may be null, and the action type is fixed.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MacroUpdatePacket implements ActionProvider {

    @SerializedName("macro")
    @Nullable
    private final String macro;

    @SerializedName("payload")
    @NotNull
    private final Macro payload;

    public MacroUpdatePacket(@Nullable String macro, @NotNull Macro payload) {
        this.macro = macro;
        this.payload = payload;
    }

    @Nullable
    public String getMacro() {
        return macro;
    }

    @NotNull
    public Macro getPayload() {
        return payload;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.CREATE_UPDATE_MACRO;
    }
}
