/*
 * Gson-serialized UPDATE_SHADER_PACKS message that lists shader packs. Each pack has a source path
 * under the JSON key "old" and the files to download for it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShaderPacksUpdate implements ActionProvider {

    @SerializedName("packs")
    private final List<ShaderPackEntry> packs;

    public ShaderPacksUpdate(List<ShaderPackEntry> packs) {
        this.packs = packs;
    }

    public List<ShaderPackEntry> getPacks() {
        return packs;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.UPDATE_SHADER_PACKS;
    }

    public static class ShaderPackEntry {

        /**
         * The wire key is "old" whatever the field is called; only the annotation controls the
         * JSON name.
         */
        @SerializedName("old")
        private final String sourcePath;

        @SerializedName("files")
        private final List<DownloadFile> files;

        public String getSourcePath() {
            return sourcePath;
        }

        public List<DownloadFile> getFiles() {
            return files;
        }

        public ShaderPackEntry(String sourcePath, List<DownloadFile> files) {
            this.sourcePath = sourcePath;
            this.files = files;
        }

    }

}
