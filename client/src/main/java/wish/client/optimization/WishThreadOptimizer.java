package wish.client.optimization;

import net.minecraft.class_310;

/**
 * Raises the priority of the client (render) thread while it is on, and puts the old priority
 * back when stopped.
 */
public final class WishThreadOptimizer {

    private static Thread clientThread;
    private static int originalPriority = Thread.NORM_PRIORITY;
    private static boolean running;

    private WishThreadOptimizer() {}

    /**
     * The priority is changed on the client thread itself, through client.execute. Without a
     * client, the calling thread is used.
     */
    public static void start(class_310 client) {
        if (client != null) {
            client.execute(WishThreadOptimizer::raiseCurrentThread);
        } else {
            raiseCurrentThread();
        }
    }

    public static synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (clientThread != null && clientThread.isAlive()) {
            clientThread.setPriority(originalPriority);
        }
        clientThread = null;
    }

    private static synchronized void raiseCurrentThread() {
        if (running) {
            return;
        }
        Thread current = Thread.currentThread();
        clientThread = current;
        originalPriority = current.getPriority();
        current.setPriority(Thread.MAX_PRIORITY);
        running = true;
        System.out.println("[WishThreadOptimizer] Raised priority of " + current.getName()
                + " from " + originalPriority + " to " + Thread.MAX_PRIORITY);
    }
}
