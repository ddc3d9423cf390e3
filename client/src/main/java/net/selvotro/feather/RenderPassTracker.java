/*
 * Records, for each texture reported through onLightLevelTexture, the pass index of its first
 * report and the index of its most recent report. Entries are keyed by reference identity and kept
 * in insertion order. Pass names are kept only when debug tracking is on. createPassView passes
 * the timeline map and the name list, with a pass count, to a RenderGraphTextureTracker.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Reference2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the first and last pass in which each texture is used across the recorded passes.
 */
public class RenderPassTracker implements LightLevelListener {
    private static final FeatherAssert LOG = Assertions.forName("FPassResourceTracker");
    /**
     * Read once at class load; when false, passNames stays null and setPassName does nothing.
     */
    public static final boolean trackingEnabled = WishFlags.isDebug();

    /**
     * Reference keys: two handles count as one texture only if they are the same object.
     */
    private final Map<TextureHandle, Timeline> textureTimelines = new Reference2ObjectLinkedOpenHashMap<>();

    private final ArrayList<String> passNames;

    public RenderPassTracker() {
        this.passNames = trackingEnabled ? new ArrayList<>() : null;
    }

    /** Resets all tracking information, including the pass names. */
    public void clear() {
        this.textureTimelines.clear();
        if (trackingEnabled && this.passNames != null) this.passNames.clear();
    }

    public void setPassName(int passIndex, String passName) {
        if (trackingEnabled && this.passNames != null) {
            LOG.that(passIndex >= 0, "Invalid pass index");
            while (passIndex >= this.passNames.size()) this.passNames.add(null);
            this.passNames.set(passIndex, passName);
        }
    }

    @Override
    public void onLightLevelTexture(int passIndex, TextureHandle texture) {
        Timeline timeline = this.textureTimelines.get(texture);
        if (timeline == null) {
            this.textureTimelines.put(texture, new Timeline(passIndex));
        } else {
            // lastPass becomes the index of the most recent report, not the largest index seen so
            // far.
            timeline.updateLastPass(passIndex);
        }
    }

    @Nullable
    Timeline getTimeline(TextureHandle texture) {
        return this.textureTimelines.get(texture);
    }

    Iterable<TextureHandle> getTextures() {
        return this.textureTimelines.keySet();
    }

    public RenderGraphTextureTracker createPassView(RenderGraphResourcePool resourcePool, int passCount) {
        return new RenderGraphTextureTracker(resourcePool, this.textureTimelines, this.passNames, passCount);
    }

    public static class Timeline {
        private final int firstPass;
        private int lastPass;

        public Timeline(int passIndex) {
            this.firstPass = passIndex;
            this.lastPass = passIndex;
        }

        public void updateLastPass(int renderPassIndex) {
            this.lastPass = renderPassIndex;
        }

        public int getFirstPass() {
            return this.firstPass;
        }

        public int getLastPass() {
            return this.lastPass;
        }
    }
}
