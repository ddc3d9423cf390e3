package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowPosCallbackI;

/**
 * Per-window callback holder for GLFW window position events.
 *
 * <p>Forwards position events to the chained callbacks and schedules the pending callback through {@link FrameRunner}.</p>
 *
 * @see CallbackHolder
 */
public final class WindowPosCallbackHolder extends CallbackHolder
{
    /**
     * One holder per GLFW window handle, kept in a single shared registry.
     */
    private static final CallbackRegistry<WindowPosCallbackHolder> instances = new CallbackRegistry<>();

    private WindowPosCallbackHolder( long window )
    {
        super( window );
    }

    /**
     * Returns the instance for the given window handle.
     *
     * <p>Creates a new instance if one doesn't exist for this window.</p>
     *
     * @param window GLFW window handle
     *
     * @return the holder for this window
     */
    public static WindowPosCallbackHolder forWindow( final long window )
    {
        return instances.getOrCreate( window, WindowPosCallbackHolder::new );
    }

    /**
     * Releases the instance for the given window handle.
     *
     * @param window GLFW window handle
     */
    public static void release( final long window )
    {
        instances.removeWindow( window );
    }

    @Override
    protected long swapNative( final long window, final long address )
    {
        // GLFW returns the address of the callback that was installed before this one.
        return GLFW.nglfwSetWindowPosCallback( window, address );
    }

    /**
     * Returns the address of the position callback to install.
     *
     * @return callback address
     */
    @Override
    protected long getDefaultAddress()
    {
        return GlfwCallbacks.windowPosCallback.address();
    }

    /**
     * Sets the pending callback invoked by {@link #onWindowPos}.
     *
     * @param callback callback to set
     */
    protected void setCallback( GLFWWindowPosCallbackI callback )
    {
        this.pendingCallback = callback;
    }

    /**
     * GLFW window position callback.
     *
     * <p>Forwards the position event to the chained callbacks, then schedules the pending callback.</p>
     *
     * @param window GLFW window handle
     * @param xpos   new X position in screen coordinates
     * @param ypos   new Y position in screen coordinates
     */
    public void onWindowPos( final long window, final int xpos, final int ypos )
    {
        // Events for another handle, or events arriving while the holder is locked, are dropped:
        // neither the chained callbacks nor the pending callback run.
        if ( this.windowHandle != window || this.isLocked() ) return;

        // Chained callbacks run right away on the calling thread, before the pending callback is
        // scheduled.
        this.dispatch( (CallbackHolder.CallbackInvoker<GLFWWindowPosCallbackI>) previous -> previous.invoke( window, xpos, ypos ) );

        // pendingCallback is read once here, so the submitted task keeps this callback even if
        // setCallback() replaces it before the task runs.
        final var cb = (GLFWWindowPosCallbackI) this.pendingCallback;

        if ( cb != null )
        {
            // The pending callback is deferred to FrameRunner. The window handle and coordinates
            // are captured at event time.
            FrameRunner.submit( () -> cb.invoke( window, xpos, ypos ) );
        }
    }

    @Override
    protected void setCallbackObject( Object callback )
    {
        // Any object that is not a GLFWWindowPosCallbackI fails this cast with ClassCastException.
        this.setCallback( (GLFWWindowPosCallbackI) callback );
    }
}
