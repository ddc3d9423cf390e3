/*
 * Keeps a window's native callback slot at getDefaultAddress() while Java listeners exist, and
 * remembers any other callback installed there. CallbackRegistry creates one holder per window
 * handle and calls refresh once, which installs the default and captures a callback already
 * present. setNativeAddress handles an outside caller that replaces the callback. The slot stays
 * on the default unless it is cleared while no listeners are left. The given address becomes
 * callback, then pendingCallback through onCallbackChanged. The synchronized methods serialize
 * these updates, while dispatch walks the listener list without locking.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.Long2ReferenceArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.LongFunction;

import org.lwjgl.system.Callback;

public abstract class CallbackHolder<C> {

    protected final long windowHandle;
    protected final ReferenceArrayList<C> callbacks = new ReferenceArrayList<>(1);
    /**
     * Set by setCallbackNoNative so that the next setNativeAddress keeps that object instead of
     * looking one up from the address. It is cleared after that one call.
     */
    private boolean suppressNative;

    public C callback;
    public volatile C pendingCallback;
    public long nativeAddress;
    /**
     * True only while setNativeAddress or refresh runs. It is volatile so other threads read the
     * current value.
     */
    public volatile boolean updating;

    private final AtomicInteger lockCount = new AtomicInteger();

    protected CallbackHolder(long window) {
        this.windowHandle = window;
    }

    /**
     * refresh treats the returned value as the address installed before this swap.
     */
    protected abstract long swapNative(long window, long callback);

    protected abstract long getDefaultAddress();

    /**
     * Runs after the callback changed: it becomes the pending one (setCallbackObject), unless a
     * subclass overrides this.
     */
    protected void onCallbackChanged(C callback) {
        this.setCallbackObject(callback);
    }

    /**
     * Takes an untyped callback as the pending one; subclasses cast it to their callback type.
     */
    @SuppressWarnings("unchecked")
    protected void setCallbackObject(Object callback) {
        this.pendingCallback = (C) callback;
    }

    @FunctionalInterface
    public interface CallbackInvoker<C> {
        void fire(C callback);
    }

    public synchronized void addCallback(C callback) {
        this.callbacks.add(callback);
        this.refresh();
    }

    protected void dispatch(CallbackInvoker<C> invoker) {
        // The size is reread on each pass, so a listener added during dispatch also fires in that
        // pass.
        for (int i = 0; i < this.callbacks.size(); i++) {
            invoker.fire(this.callbacks.get(i));
        }
    }

    public synchronized long setNativeAddress(long nativeAddress) {
        this.updating = true;
        // The return value is the address held before this call, or 0 if there was none.
        long ret = this.nativeAddress;
        // Example: with no listeners, passing 0 empties the slot. With one listener, passing 0
        // still leaves the default address installed.
        if (nativeAddress == 0 && this.callbacks.isEmpty()) {
            this.swapNative(this.windowHandle, 0);
        } else {
            this.swapNative(this.windowHandle, this.getDefaultAddress());
        }
        this.nativeAddress = nativeAddress;
        if (!suppressNative) {
            this.callback = (nativeAddress == 0) ? null : (C) Callback.get(nativeAddress);
        }
        this.suppressNative = false;
        this.updating = false;
        this.onCallbackChanged(this.callback);
        return ret;
    }

    public synchronized void setCallbackNoNative(C callback) {
        this.callback = callback;
        this.suppressNative = true;
    }

    public synchronized void refresh() {
        this.updating = true;
        long current = this.swapNative(this.windowHandle, this.getDefaultAddress());
        // A return of 0 means the slot was empty, and the default stays only if there are
        // listeners. A return equal to the default means nothing changed.
        if (current == 0) {
            if (this.callbacks.isEmpty()) {
                this.swapNative(this.windowHandle, 0L);
            }
        } else if (current != this.getDefaultAddress()) {
            // Someone else replaced the callback - capture it so we don't lose it
            this.callback = (C) Callback.get(current);
            this.nativeAddress = current;
        }
        this.updating = false;
    }

    protected final boolean isLocked() {
        return this.lockCount.get() > 0;
    }

    public static final class CallbackRegistry<D extends CallbackHolder> {
        private final Long2ReferenceMap<D> windows = new Long2ReferenceArrayMap<>(1);

        public synchronized D getOrCreate(long window, LongFunction<D> factory) {
            D d = this.windows.get(window);
            if (d == null) {
                d = factory.apply(window);
                this.windows.put(window, d);
                // Refreshed once on creation so that a callback installed before the holder
                // existed is captured.
                d.refresh();
            }
            return d;
        }

        public synchronized void removeWindow(long window) {
            this.windows.remove(window);
        }
    }
}
