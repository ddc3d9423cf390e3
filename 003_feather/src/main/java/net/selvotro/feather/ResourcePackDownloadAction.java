package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files are serialized under "files". The list is stored as given.
 */
public class ResourcePackDownloadAction implements CallTypeHolder {
   @SerializedName("files")
   private final List<DownloadFile> files;

   public ResourcePackDownloadAction(List<DownloadFile> files) {
      this.files = files;
   }

   public List<DownloadFile> getFiles() {
      return this.files;
   }

   @NotNull
   @Override
   public PacketType getCallType() {
      // Always DOWNLOAD_RESOURCE_PACK.
      return PacketType.DOWNLOAD_RESOURCE_PACK;
   }
}
