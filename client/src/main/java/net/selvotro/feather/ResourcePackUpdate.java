package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This call type updates the resource packs on the client.
 */
public class ResourcePackUpdate implements ActionProvider {
    /**
     * Gson maps this to the JSON key "packs". Each entry pairs an old path with its files.
     */
    @SerializedName("packs")
    private final List<PackMapping> packs;

    public ResourcePackUpdate(List<PackMapping> packs) {
        this.packs = packs;
    }

    public List<PackMapping> getPacks() {
        return packs;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_RESOURCE_PACKS;
    }

    /**
     * A class used to provide details about a resource pack
     */
    public static class PackMapping {
        /**
         * Gson uses the JSON key "old" here, not the field name.
         */
        @SerializedName("old")
        private final String oldPath;
        /**
         * Gson reads this list from the JSON key "files".
         */
        @SerializedName("files")
        private final List<DownloadFile> files;

        public String getOldPath() {
            return oldPath;
        }

        public List<DownloadFile> getFiles() {
            return files;
        }

        public PackMapping(String oldPath, List<DownloadFile> files) {
            this.oldPath = oldPath;
            this.files = files;
        }
    }
}
