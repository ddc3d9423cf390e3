/*
 * Downloads the files named in a resource pack action into the folder that ResourcePackManager
 * returns for false, and reports the outcome. It shows a downloading notice, queues one download
 * per file whose path resolves, and starts them together. handle returns once they are started. On
 * completion it notifies, answers success and rescans the packs. Because exceptionally is chained
 * after thenRun, a failed download, or a failure in those completion steps, leads to an error
 * notice and an error answer.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DownloadResourcePackHandler implements MessageHandler<ResourcePackDownloadAction, CallbackMessage2, CallbackMessage> {
    private final ResourcePackManager packManager;

    @Inject
    DownloadResourcePackHandler(ResourcePackManager packManager) {
        this.packManager = packManager;
    }

    @Override
    public void handle(ResourcePackDownloadAction action, Consumer<CallbackMessage2> successConsumer, Consumer<CallbackMessage> errorConsumer) {

        packManager.notifyDownloadingPacks();


        // First, create the download manager
        DownloadManager downloadManager = new DownloadManager();

        // Add the action files
        for (DownloadFile file : action.getFiles()) {
            Path packPath = PathUtils.resolveInside(ResourcePackManager.getFolder(false), file.getFilename());

            // A null path drops just that file; the other files in the action are still queued.
            if(packPath != null) {
                downloadManager.addDownload(file.getUrl(), packPath);
            }
        }
        // Then, start the downloads.
        downloadManager.startDownloads()
                .thenRun(() -> {
                    packManager.notifyPacksDownloadComplete();
                    successConsumer.accept(new CallbackMessage2("success"));
                    // Success goes out before the rescan, so the caller is answered without
                    // waiting for findPacks.
                    packManager.findPacks(false);
                }).exceptionally(e -> {
                    packManager.notifyPacksDownloadError();
                    errorConsumer.accept(new CallbackMessage("An error occurred during downloads"));
                    return null;
                });
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DOWNLOAD_RESOURCE_PACK;
    }
}
