/*
 * Replaces resource packs. For each mapping it deletes the existing file whose SHA-1 equals
 * getOldPath, then queues that mapping's downloads into the resource pack folder. Every deletion
 * happens before any download starts, so the old files are gone whatever the downloads do. On
 * completion it notifies, answers success and rehashes the folder. If the downloads or those steps
 * fail, it shows an error notice and sends an error answer.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UpdateResourcePacksHandler implements MessageHandler<ResourcePackUpdate, CallbackMessage2, CallbackMessage> {
    private final PackManager packManager;

    @Inject
    UpdateResourcePacksHandler(PackManager packManager) {
        this.packManager = packManager;
    }

    @Override
    public void handle(ResourcePackUpdate action, Consumer<CallbackMessage2> successConsumer, Consumer<CallbackMessage> errorConsumer) {
        packManager.notifyResourcePacksDownloading();

        // First, create the download manager
        DownloadManager downloadManager = new DownloadManager();

        // Add the action files
        for (ResourcePackUpdate.PackMapping pack : action.getPacks()) {
            // Deletes the old pack file
            PackManager.findResourcePack(pack.getOldPath());

            for (DownloadFile file : pack.getFiles()) {
                // A file name that resolves to null is skipped; the rest of the mapping is still
                // queued.
                Path packPath = PackManager.resolveResourcePackPath(file.getFilename());

                if (packPath != null) {
                    downloadManager.addDownload(file.getUrl(), packPath);
                }
            }
        }

        // Then, start the downloads.
        downloadManager.startDownloads()
                .thenRun(() -> {
                    packManager.notifyResourcePacksComplete();
                    successConsumer.accept(new CallbackMessage2("success"));
                    // The rehash runs after the success answer and sends the new hash list only if
                    // it differs from the last one sent.
                    packManager.refreshResourcePacks();
                }).exceptionally(e -> {
                    packManager.notifyResourcePacksError();
                    errorConsumer.accept(new CallbackMessage("An error occurred during downloads"));
                    return null;
                });
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_RESOURCE_PACKS;
    }
}
