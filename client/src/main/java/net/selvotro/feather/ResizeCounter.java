/*
 * Counts resize and reload notifications in an AtomicInteger, so callers can compare two getCount
 * results to tell whether either happened in between.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class ResizeCounter implements Marker4 {

    private final AtomicInteger counter = new AtomicInteger();

    @Inject
    ResizeCounter() {
        ReloadListener.reloadEvent.subscribe(this::onResize);
        // Width and height are ignored; a resize only bumps the count, the same as a reload does.
        ResizeListener.RESIZE_LISTENERS.subscribe((width, height) -> onResize());
    }

    public int getCount() {
        return this.counter.get();
    }

    public void onResize() {
        this.counter.incrementAndGet();
    }

}
