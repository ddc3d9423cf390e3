package net.selvotro.feather;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hands the game's window callbacks from the GLFW thread to the render thread. While GlfwThread
 * runs, GLFW calls them on its own thread; they are queued here and run, in order, where the
 * render thread would poll events (processQueuedEvents).
 */
public final class FrameRunner {

    private static final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    private FrameRunner() {
    }

    /**
     * Queues the task for the render thread. Without a GLFW thread the callbacks already arrive
     * on the render thread, so the task runs at once.
     */
    public static void submit(Runnable task) {
        if (!tryQueue(task)) {
            task.run();
        }
    }

    /**
     * Queues the task only while the GLFW thread runs. Returns false, and runs nothing, otherwise.
     */
    public static boolean tryQueue(Runnable task) {
        if (!GlfwThread.isRunning()) {
            return false;
        }
        queue.add(task);
        return true;
    }

    /**
     * On the GLFW thread, polls the window events now, so the callbacks that arrived before this
     * call are queued ahead of whatever the caller queues next. Elsewhere it does nothing.
     */
    public static void sync() {
        if (GlfwThread.isGlfwThread()) {
            Win32Input.getInstance().pollEvents();
        }
    }

    /** Runs every queued task on the calling thread, oldest first. */
    public static void processQueuedEvents() {
        Runnable task;
        while ((task = queue.poll()) != null) {
            task.run();
        }
    }
}
