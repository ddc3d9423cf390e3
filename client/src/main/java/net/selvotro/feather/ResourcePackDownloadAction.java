/*
 * Gson payload carrying a list of files under "files", tagged as a DOWNLOAD_RESOURCE_PACK action;
 * the list is stored and returned by reference without checks.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResourcePackDownloadAction implements ActionProvider {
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
   public MessageType getAction() {
      return MessageType.DOWNLOAD_RESOURCE_PACK;
   }
}
