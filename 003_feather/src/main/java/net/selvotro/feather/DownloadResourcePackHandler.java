package net.selvotro.feather;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Downloads the requested files into the resource pack folder, shows start, finish or error
 * notifications, and replies once the downloads settle.
 */
@Singleton
public class DownloadResourcePackHandler implements ActionHandler<ResourcePackDownloadAction, SuccessResponse, ErrorResponse> {
    private final PackManager packManager;

    @Inject
    DownloadResourcePackHandler(PackManager packManager) {
        this.packManager = packManager;
    }

    @Override
    public void handle(ResourcePackDownloadAction action, Consumer<SuccessResponse> successConsumer, Consumer<ErrorResponse> errorConsumer) {

        packManager.notifyResourcePacksDownloading();


        // First, create the download manager
        DownloadManager downloadManager = new DownloadManager();

        // Add the action files
        for (DownloadFile file : action.getFiles()) {
            Path packPath = PackManager.resolveResourcePackPath(file.getFilename());

            // A filename that resolves to null is skipped silently, and the other files still
            // download.
            if(packPath != null) {
                downloadManager.addDownload(file.getUrl(), packPath);
            }
        }
        // Then, start the downloads.
        downloadManager.startDownloads()
                .thenRun(() -> {
                    // The notification and the success reply go out first. The refresh that
                    // follows runs asynchronously.
                    packManager.notifyResourcePacksComplete();
                    successConsumer.accept(new SuccessResponse("success"));
                    packManager.refreshResourcePacks();
                }).exceptionally(e -> {
                    // Runs if the downloads or the block above fail. The reply gives no detail of
                    // the cause.
                    packManager.notifyResourcePacksError();
                    errorConsumer.accept(new ErrorResponse("An error occurred during downloads"));
                    return null;
                });
    }

    @Override
    public ActionType getActionType() {
        return ActionType.DOWNLOAD_RESOURCE_PACK;
    }
}
