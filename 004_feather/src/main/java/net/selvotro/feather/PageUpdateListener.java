package net.selvotro.feather;

import java.util.List;

public interface PageUpdateListener {
    Event2<PageUpdateListener> listeners = EventFactory2.create(PageUpdateListener.class, callbacks -> pages -> {
        for (PageUpdateListener callback : callbacks) {
            callback.onPageUpdate(pages);
        }
    });

    void onPageUpdate(List<ScreenPage> pages);
}
