/*
 * Declares the three module operations that WishModuleManager forwards to a swappable
 * implementation.
 */
package wish.client.modules;

import java.util.List;

public interface WishModuleBackend {

    boolean toggleModule(String moduleName, boolean enabled);

    int getModuleCount();

    List<String> getAvailableModules();
}
