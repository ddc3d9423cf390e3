package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Texture views over the game's output textures, made once per texture and kept while in use.
 * A view not asked for since the last eviction is closed at the next one.
 */
public class OutputViewCache {

    private final Map<RhiTexture, Entry> views = new IdentityHashMap<>();

    /** The game's view of the texture behind an RHI view, wrapped through RhiBridge once per texture. */
    public GpuTextureView getOrWrap(TextureView2 rhiView) {
        RhiTexture texture = rhiView.getTexture();
        Entry entry = views.get(texture);
        if (entry == null || entry.view == null || entry.view.isClosed()) {
            GpuTexture wrapped = RhiBridge.wrapRhiTexture(texture);
            entry = new Entry(RenderSystem.getDevice().createTextureView(wrapped));
            views.put(texture, entry);
        }
        entry.used = true;
        return entry.view;
    }

    /** Closes the views that were not asked for since the previous call. */
    public void evictIdle() {
        Iterator<Entry> it = views.values().iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (!entry.used) {
                if (entry.view != null) entry.view.close();
                it.remove();
            } else {
                entry.used = false;
            }
        }
    }

    public void clear() {
        for (Entry entry : views.values()) {
            if (entry.view != null) entry.view.close();
        }
        views.clear();
    }

    private static final class Entry {
        final GpuTextureView view;
        boolean used;

        Entry(GpuTextureView view) {
            this.view = view;
        }
    }
}
