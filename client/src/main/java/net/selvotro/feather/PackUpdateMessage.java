/*
 * Gson-mapped UPDATE_RESOURCE_PACKS action that carries a list of ResourcePack entries under
 * "packs". The list is stored as passed in, so changes the caller makes to it later are visible
 * here.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PackUpdateMessage
        implements ActionProvider {
    @SerializedName(value = "packs")
    private final List<ResourcePack> packs;

    public PackUpdateMessage(List<ResourcePack> packs) {
        this.packs = packs;
    }

    public List<ResourcePack> getPacks() {
        return this.packs;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.UPDATE_RESOURCE_PACKS;
    }

    /**
     * One pack entry: the JSON key "old" maps to oldPath, and "files" holds the pack's
     * CosmeticFile list, stored by reference like the outer list.
     */
    public static class ResourcePack {
        @SerializedName(value = "old")
        private final String oldPath;
        @SerializedName(value = "files")
        private final List<CosmeticFile> files;

        public String getOldPath() {
            return this.oldPath;
        }

        public List<CosmeticFile> getFiles() {
            return this.files;
        }

        public ResourcePack(String oldPath, List<CosmeticFile> files) {
            this.oldPath = oldPath;
            this.files = files;
        }
    }
}
