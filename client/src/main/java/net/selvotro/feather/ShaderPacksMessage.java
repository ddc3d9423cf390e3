/*
 * UPDATE_SHADER_PACKS message carrying a list of ShaderPackEntry values, each pairing a name under
 * the JSON key "old" with a list of CosmeticFile entries under "files". Lists are stored and
 * returned as passed.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShaderPacksMessage implements ActionProvider {

    @SerializedName("packs") private final List<ShaderPackEntry> packs;

    public ShaderPacksMessage(List<ShaderPackEntry> packs) {
        this.packs = packs;
    }

    public List<ShaderPackEntry> getPacks() {
        return this.packs;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.UPDATE_SHADER_PACKS;
    }

    public static class ShaderPackEntry {
        /**
         * The field oldName maps to the JSON key "old", so renaming the field does not change the
         * serialized form.
         */
        @SerializedName("old") private final String oldName;
        @SerializedName("files") private final List<CosmeticFile> files;

        public String getOldName() {
            return oldName;
        }

        public List<CosmeticFile> getFiles() {
            return this.files;
        }

        public ShaderPackEntry(String oldName, List<CosmeticFile> files) {
            this.oldName = oldName;
            this.files = files;
        }
    }
}
