package net.selvotro.feather;

import java.util.List;

public interface PageUpdateListener {

    EventHook<PageUpdateListener> EVENT = EventFactory2.createProvider(PageUpdateListener.class,
            (listeners) -> (pages) -> {
                for (PageUpdateListener listener : listeners) {
                    listener.onPageUpdate(pages);
                }
            });

    void onPageUpdate(List<SidebarPage> pages);
}
