/*
 * Defines a page-list callback whose EVENT combines listeners into one that passes the same list
 * of sidebar pages to each, in iteration order.
 */
package net.selvotro.feather;

import java.util.List;

public interface PageUpdateListener {

    Subscribable<PageUpdateListener> EVENT = EventFactory.create(PageUpdateListener.class,
            (listeners) -> (pages) -> {
                for (PageUpdateListener listener : listeners) {
                    listener.onPageUpdate(pages);
                }
            });

    void onPageUpdate(List<SidebarPage> pages);
}
