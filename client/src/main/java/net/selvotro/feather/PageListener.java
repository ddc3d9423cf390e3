/*
 * Declares a listener for page-hierarchy updates; LISTENERS merges registered listeners into one
 * that forwards each update to every listener.
 */
package net.selvotro.feather;

import java.util.List;

public interface PageListener {


    Subscribable<PageListener> LISTENERS = EventFactory.create(PageListener.class, listeners -> pageHierarchy -> {
        for (PageListener listener : listeners) {
            listener.onPageUpdate(pageHierarchy);
        }
    });

    void onPageUpdate(List<HubPage> pageHierarchy);

}
