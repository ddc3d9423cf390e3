package net.selvotro.feather;

public interface ReloadListener {

    /**
     * The invoker calls every registered callback in order, passing no arguments.
     */
    Event2<ReloadListener> listeners = EventFactory2.create(ReloadListener.class, callbacks -> () -> {
        for (ReloadListener callback : callbacks) {
            callback.onReload();
        }
    });

    void onReload();
}
