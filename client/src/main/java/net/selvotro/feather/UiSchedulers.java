package net.selvotro.feather;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Schedulers used by scene nodes that are not attached to a render scene.
 */
public final class UiSchedulers {
    /**
     * Runs work on the calling thread, in submission order.
     */
    public static final Scheduler DEFAULT = Schedulers.trampoline();

    private UiSchedulers() {
    }
}
