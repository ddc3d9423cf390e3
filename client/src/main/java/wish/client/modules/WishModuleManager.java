/*
 * Process-wide lazy singleton that forwards every module call to a replaceable backend, which
 * starts as FeatherModuleBackend.
 */
package wish.client.modules;

import java.util.List;

public class WishModuleManager {

    private static WishModuleManager instance;

    /**
     * volatile so that a backend set by one thread is seen by forwarding calls on other threads.
     */
    private volatile WishModuleBackend backend;

    public static synchronized WishModuleManager getInstance() {
        if (instance == null) {
            instance = new WishModuleManager();
        }
        return instance;
    }

    private WishModuleManager() {
        this.backend = new FeatherModuleBackend();
    }

    /**
     * Null is ignored, so backend is never null and the forwarding methods need no check.
     */
    public void setBackend(WishModuleBackend backend) {
        if (backend != null) {
            this.backend = backend;
        }
    }

    public boolean toggleModule(String moduleName, boolean enabled) {
        return backend.toggleModule(moduleName, enabled);
    }

    public int getModuleCount() {
        return backend.getModuleCount();
    }

    public List<String> getAvailableModules() {
        return backend.getAvailableModules();
    }
}
