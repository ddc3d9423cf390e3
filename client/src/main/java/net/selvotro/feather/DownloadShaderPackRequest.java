/*
 * Gson-serialized request asking for the listed cosmetic files to be downloaded as a shader pack.
 * It is tagged with the DOWNLOAD_SHADER_PACK action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DownloadShaderPackRequest implements ActionProvider {

    /**
     * The list is stored and returned as given, without a copy.
     */
    @SerializedName("files")
    private final List<CosmeticFile> files;

    public DownloadShaderPackRequest(List<CosmeticFile> files) {
        this.files = files;
    }

    public List<CosmeticFile> getFiles() {
        return files;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DOWNLOAD_SHADER_PACK;
    }
}
