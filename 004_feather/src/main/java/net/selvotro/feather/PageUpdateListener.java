/*
 * Event interface whose shared listeners bus hands each page list update to every registered
 * callback in order.
 */
package net.selvotro.feather;

import java.util.List;

public interface PageUpdateListener {
    Subscribable<PageUpdateListener> listeners = EventFactory.create(PageUpdateListener.class, callbacks -> pages -> {
        for (PageUpdateListener callback : callbacks) {
            callback.onPageUpdate(pages);
        }
    });

    void onPageUpdate(List<ScreenPage> pages);
}
