package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.com.google.inject.Singleton;

/**
 * Names the retained UI scenes that live outside a screen (the HUD scene, the chat scene), one
 * scene per name; a scene registered again under the same name replaces the earlier one.
 */
@Singleton
public class LayerRegistry {
    private final Map<String, RenderScene> layers = new ConcurrentHashMap<>();

    public void register(String name, RenderScene scene) {
        this.layers.put(name, scene);
    }

    /**
     * Removes every name the scene is registered under.
     */
    public void unregister(RenderScene scene) {
        this.layers.values().removeIf(registered -> registered == scene);
    }
}
