/*
 * Handles a page-update action by first swapping every null entry in the received page list for
 * SidebarPage.UNKNOWN, in place. The cleaned list then goes to the page-update listener event.
 * After that, the client is switched against the injected browser screen. An empty list closes
 * that screen only if it is the one in field_1755. A non-empty list opens it only when field_1755
 * is null, so a screen that is already open is never replaced. Success is reported in every case,
 * and onError is never used.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class PageUpdateHandler implements ActionHandler<PageUpdatePacket, SuccessResponse, ErrorResponse> {

    private final class_310 client;
    private final BrowserScreen pageScreen;

    @Inject
    PageUpdateHandler(class_310 client, BrowserScreen pageScreen) {
        this.client = client;
        this.pageScreen = pageScreen;
    }

    @Override
    public void handle(PageUpdatePacket packet, Consumer<SuccessResponse> onSuccess, Consumer<ErrorResponse> onError) {
        // Emptiness is read before the cleanup, which is safe because replaceAll keeps the list
        // size.
        boolean empty = packet.getPages().isEmpty();
        List<SidebarPage> list = packet.getPages();
        // This mutates the packet's own list, so the list must be modifiable or replaceAll throws
        // UnsupportedOperationException.
        list.replaceAll(sidebarPage -> sidebarPage == null ? SidebarPage.UNKNOWN : sidebarPage);
        PageUpdateListener.EVENT.getValue().onPageUpdate(list);
        if (empty && this.client.field_1755 == this.pageScreen) {
            this.client.method_1507(null);
        }

        if (!empty && this.client.field_1755 == null) {
            this.client.method_1507(this.pageScreen);
        }

        onSuccess.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.PAGE_UPDATE;
    }
}
