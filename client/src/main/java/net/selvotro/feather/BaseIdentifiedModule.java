/*
 * Abstract base for ServerBadge types that stores a fixed id, returned unchanged by getId, and
 * fetches a MinecraftGuiRenderManager provider from GuiceServices for subclasses during
 * construction.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

public abstract class BaseIdentifiedModule implements ServerBadge {

    private final String id;
    protected final Provider<MinecraftGuiRenderManager> serviceProvider;

    public BaseIdentifiedModule(String id) {
        this.id = id;
        this.serviceProvider = GuiceServices.getProvider(MinecraftGuiRenderManager.class);
    }

    @Override
    public String getId() {
        return this.id;
    }
}
