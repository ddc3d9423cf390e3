package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * Debug-mode record of the GL textures and framebuffers alive in the context, each with the label
 * it was given (empty until labelled). The GL mixins feed it on the render thread.
 */
public final class DebugTracker {
    private static final DebugTracker INSTANCE = new DebugTracker();

    private final Int2ObjectMap<String> textures = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<String> framebuffers = new Int2ObjectOpenHashMap<>();

    private DebugTracker() {
    }

    public static DebugTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a fresh record for a new context.
     */
    public void init() {
        this.textures.clear();
        this.framebuffers.clear();
    }

    public void registerTexture(int id) {
        this.trackTexture(id);
    }

    public void trackTexture(int id) {
        this.textures.putIfAbsent(id, "");
    }

    public void untrackTexture(int id) {
        this.textures.remove(id);
    }

    public void setTextureLabel(int id, String label) {
        this.textures.put(id, label);
    }

    public void registerFramebuffer(int id) {
        this.addFramebuffer(id);
    }

    public void addFramebuffer(int id) {
        this.framebuffers.putIfAbsent(id, "");
    }

    public void removeFramebuffer(int id) {
        this.framebuffers.remove(id);
    }

    public void setFramebufferLabel(int id, String label) {
        this.framebuffers.put(id, label);
    }
}
