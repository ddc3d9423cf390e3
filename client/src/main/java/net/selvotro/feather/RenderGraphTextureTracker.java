/*
 * Tracks which pooled textures are live during each pass of a render graph run. The constructor
 * records every handle's first and last pass in a ResourceLifecycleManager. For each pass, handles
 * listed as acquired are resolved from the pool into activeTextures, and handles listed as
 * released are removed and returned to the pool; getTexture reads the live map. Callers drive it
 * with processPass alone, or with acquirePassTextures then releasePassTextures for each pass.
 * Passes that disallow out-of-order execution must arrive in increasing order, and reset must run
 * before another run, since lastPassIndex otherwise still holds the last pass.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RenderGraphTextureTracker {
    private static final FeatherAssert LOGGER = Assertions.forName("FRenderGraphResourceContext");
    /**
     * When set, pass names are kept, the extra lifetime check runs, and double acquires and
     * releases of inactive textures are reported.
     */
    private static final boolean DEBUG = RenderPassTracker.trackingEnabled;
    private static final boolean EXTRA_CHECKS = false;
    private final RenderGraphResourcePool resourcePool;
    private final int passCount;
    /**
     * -1 means no ordered pass yet, so any first index passes the order check.
     */
    private int lastPassIndex = -1;
    private final ResourceLifecycleManager lifetimes;
    /**
     * Reference-keyed map from each handle to its resolved texture, holding an entry only between
     * its acquire and its release.
     */
    private final Map<TextureHandle, RhiTexture> activeTextures = new Reference2ObjectOpenHashMap();
    private final @Nullable ArrayList<String> passNames;
    /**
     * Fixed once at class load; when true, processPass uses the cached per-pass arrays.
     */
    private static final boolean USE_FAST_PATH = VulkanModDetector.isVulkanModLoaded();
    private static final TextureHandle[] EMPTY_HANDLES = new TextureHandle[0];
    /**
     * Lazily built per-pass arrays of acquire-only and release-only handles, used only by the fast
     * path.
     */
    private @Nullable TextureHandle[][] acquireCache;
    private @Nullable TextureHandle[][] releaseCache;

    protected RenderGraphTextureTracker(
        RenderGraphResourcePool resourcePool, Map<TextureHandle, RenderPassTracker.Timeline> timelines, @Nullable ArrayList<String> passNames, int passCount
    ) {
        this.resourcePool = resourcePool;
        this.passCount = passCount;
        this.passNames = DEBUG ? passNames : null;
        this.lifetimes = new ResourceLifecycleManager(passCount, DEBUG);

        for (Map.Entry<TextureHandle, RenderPassTracker.Timeline> entry : timelines.entrySet()) {
            TextureHandle handle = entry.getKey();
            RenderPassTracker.Timeline timeline = entry.getValue();
            int firstPass = timeline.getFirstPass();
            int lastPass = timeline.getLastPass();
            // Pass names are looked up only in debug and only when the index lies inside the name
            // list; otherwise null is recorded.
            String firstPassName = DEBUG && passNames != null && firstPass < passNames.size() ? passNames.get(firstPass) : null;
            String lastPassName = DEBUG && passNames != null && lastPass < passNames.size() ? passNames.get(lastPass) : null;
            this.lifetimes.recordUse(handle, firstPass, lastPass, firstPassName, lastPassName);
        }

        this.lifetimes.checkBalance();
        if (DEBUG) {
            this.lifetimes.checkReleasesAcquired();
        }

        if (EXTRA_CHECKS) {
            this.lifetimes.logDebugInfo();
        }
    }

    public boolean isActiveAt(ExecutionStep pass, TextureHandle handle) {
        int passIndex = pass.getOrder();
        if (passIndex >= 0 && passIndex < this.passCount) {
            // True only when the handle is in both the acquire and the release list of that pass,
            // which are exactly the handles processPass skips; an out-of-range order gives false.
            return this.lifetimes.acquiredAt(passIndex).contains(handle) && this.lifetimes.releasedAt(passIndex).contains(handle);
        } else {
            return false;
        }
    }

    public void processPass(ExecutionStep pass) {
        int passIndex = pass.getOrder();
        if (passIndex < 0 || passIndex >= this.passCount) {
            LOGGER.fail("Pass index {} out of bounds [0, {})", passIndex, this.passCount);
        } else {
            // Passes allowed to run out of order are neither checked nor recorded. Otherwise, with
            // lastPassIndex 3, pass 3 is reported and pass 5 moves it to 5; a reported pass leaves
            // it unchanged, and its textures are still processed.
            if (!pass.allowsOutOfOrderExecution()) {
                if (passIndex <= this.lastPassIndex) {
                    LOGGER.fail("Render passes must be processed in order: pass {} ({}) cannot run after pass {}", passIndex, pass.getName(), this.lastPassIndex);
                } else {
                    this.lastPassIndex = passIndex;
                }
            }

            if (USE_FAST_PATH) {
                this.processPassCached(passIndex, pass);
            } else {
                // The slow path filters with List.contains on every handle, so each pass costs the
                // product of the two list sizes; the fast path does this filtering once per pass.
                List<TextureHandle> acquire = this.lifetimes.acquiredAt(passIndex);
                List<TextureHandle> release = this.lifetimes.releasedAt(passIndex);

                for (TextureHandle handle : acquire) {
                    if (!release.contains(handle)) {
                        // An already active handle keeps its existing texture and is reported only
                        // in debug.
                        if (this.activeTextures.containsKey(handle)) {
                            if (DEBUG) {
                                LOGGER.fail("Double-acquire of texture '{}' at pass {} ({})", handle.getName(), passIndex, pass.getName());
                            }
                        } else {
                            RhiTexture texture = this.resourcePool.resolve(handle);
                            // A failed resolve leaves the handle out of the map, so getTexture and
                            // the later release both see it as inactive.
                            if (texture == null) {
                                LOGGER.fail("Failed to acquire texture '{}' at pass {} ({})", handle.getName(), passIndex, pass.getName());
                            } else {
                                this.activeTextures.put(handle, texture);
                            }
                        }
                    }
                }

                for (TextureHandle handle : release) {
                    // Handles also acquired at this pass were skipped above, so they are skipped
                    // here too.
                    if (!acquire.contains(handle)) {
                        RhiTexture removed = this.activeTextures.remove(handle);
                        if (DEBUG) {
                            LOGGER.notNull(
                                removed,
                                () -> "Trying to release texture '"
                                    + handle.getName()
                                    + "' that wasn't active at pass "
                                    + passIndex
                                    + " ("
                                    + pass.getName()
                                    + ")"
                            );
                        }

                        // Only textures that were active go back to the pool, so one that was
                        // never resolved is not released.
                        if (removed != null) {
                            this.resourcePool.release(handle);
                        }
                    }
                }
            }
        }
    }

    private void processPassCached(int passIndex, ExecutionStep pass) {
        // Both caches are allocated together, so checking one covers the other.
        if (this.acquireCache == null) {
            this.acquireCache = new TextureHandle[this.passCount][];
            this.releaseCache = new TextureHandle[this.passCount][];
        }

        TextureHandle[] acquire = this.acquireCache[passIndex];
        TextureHandle[] release = this.releaseCache[passIndex];
        // Computed on a pass's first visit and reused after that; an empty result stores the
        // shared empty array rather than null, so it is not recomputed. Later changes to the
        // lifetime lists are not seen.
        if (acquire == null) {
            List<TextureHandle> acquired = this.lifetimes.acquiredAt(passIndex);
            List<TextureHandle> released = this.lifetimes.releasedAt(passIndex);
            acquire = subtractHandles(acquired, released);
            release = subtractHandles(released, acquired);
            this.acquireCache[passIndex] = acquire;
            this.releaseCache[passIndex] = release;
        }

        // Same acquire and release handling as the slow path, applied to the prefiltered arrays.
        for (TextureHandle handle : acquire) {
            if (this.activeTextures.containsKey(handle)) {
                if (DEBUG) {
                    LOGGER.fail("Double-acquire of texture '{}' at pass {} ({})", handle.getName(), passIndex, pass.getName());
                }
            } else {
                RhiTexture texture = this.resourcePool.resolve(handle);
                if (texture == null) {
                    LOGGER.fail("Failed to acquire texture '{}' at pass {} ({})", handle.getName(), passIndex, pass.getName());
                } else {
                    this.activeTextures.put(handle, texture);
                }
            }
        }

        for (TextureHandle handle : release) {
            RhiTexture removed = this.activeTextures.remove(handle);
            if (DEBUG) {
                LOGGER.notNull(
                    removed,
                    () -> "Trying to release texture '" + handle.getName() + "' that wasn't active at pass " + passIndex + " (" + pass.getName() + ")"
                );
            }

            if (removed != null) {
                this.resourcePool.release(handle);
            }
        }
    }

    /**
     * Keeps the order of from: [A, B, C] minus [B] gives [A, C]. Empty results share
     * EMPTY_HANDLES; otherwise toArray allocates a new array because the zero-length one is too
     * small.
     */
    private static TextureHandle[] subtractHandles(List<TextureHandle> from, List<TextureHandle> minus) {
        if (from.isEmpty()) {
            return EMPTY_HANDLES;
        } else {
            List<TextureHandle> result = new ArrayList<>(from.size());

            for (TextureHandle handle : from) {
                if (!minus.contains(handle)) {
                    result.add(handle);
                }
            }

            return result.isEmpty() ? EMPTY_HANDLES : result.toArray(EMPTY_HANDLES);
        }
    }

    /**
     * Unlike processPass, this acquires every listed handle, including those also released at the
     * same pass; releasePassTextures is its counterpart.
     */
    public void acquirePassTextures(ExecutionStep pass) {
        int passIndex = pass.getOrder();
        if (passIndex >= 0 && passIndex < this.passCount) {
            if (!pass.allowsOutOfOrderExecution()) {
                if (passIndex <= this.lastPassIndex) {
                    LOGGER.fail("Render passes must be processed in order: pass {} ({}) cannot run after pass {}", passIndex, pass.getName(), this.lastPassIndex);
                } else {
                    this.lastPassIndex = passIndex;
                }
            }

            for (TextureHandle handle : this.lifetimes.acquiredAt(passIndex)) {
                if (this.activeTextures.containsKey(handle)) {
                    if (DEBUG) {
                        LOGGER.fail("Double-acquire of texture '{}' at pass {} ({})", handle.getName(), passIndex, pass.getName());
                    }
                } else {
                    RhiTexture texture = this.resourcePool.resolve(handle);
                    if (texture == null) {
                        LOGGER.fail("Failed to acquire texture '{}' at pass {} ({})", handle.getName(), passIndex, pass.getName());
                    } else {
                        this.activeTextures.put(handle, texture);
                    }
                }
            }
        } else {
            LOGGER.fail("Pass index {} out of bounds [0, {})", passIndex, this.passCount);
        }
    }

    public void releasePassTextures(ExecutionStep pass) {
        int passIndex = pass.getOrder();
        if (passIndex >= 0 && passIndex < this.passCount) {
            // Releases every handle listed for this pass.
            for (TextureHandle handle : this.lifetimes.releasedAt(passIndex)) {
                RhiTexture removed = this.activeTextures.remove(handle);
                if (DEBUG) {
                    LOGGER.notNull(
                        removed,
                        () -> "Trying to release texture '" + handle.getName() + "' that wasn't active at pass " + passIndex + " (" + pass.getName() + ")"
                    );
                }

                if (removed != null) {
                    this.resourcePool.release(handle);
                }
            }

            // At the final pass, anything still active is reported, returned to the pool and
            // cleared, so nothing carries into the next run; processPass has no such sweep.
            if (passIndex == this.passCount - 1) {
                LOGGER.that(this.activeTextures.isEmpty(), "Active textures are not empty at frame end");
                if (!this.activeTextures.isEmpty()) {
                    for (Map.Entry<TextureHandle, RhiTexture> entry : this.activeTextures.entrySet()) {
                        TextureHandle handle = entry.getKey();
                        this.resourcePool.release(handle);
                    }

                    this.activeTextures.clear();
                }
            }
        } else {
            LOGGER.fail("Pass index {} out of bounds [0, {})", passIndex, this.passCount);
        }
    }

    public void reset() {
        this.lastPassIndex = -1;
        // Returns every still-active texture to the pool; the fast-path caches are kept.
        if (!this.activeTextures.isEmpty()) {
            for (TextureHandle handle : this.activeTextures.keySet()) {
                this.resourcePool.release(handle);
            }

            this.activeTextures.clear();
        }
    }

    public RhiTexture getTexture(TextureHandle handle) {
        RhiTexture result = this.activeTextures.get(handle);
        if (result == null) {
            // The message names the last ordered pass seen, which reads 'unnamed' before any pass,
            // outside debug, or when that pass has no name.
            String baseMsg = String.format("Texture handle '%s' wasn't declared to render pass %s", handle.getName(), this.getPassName(this.lastPassIndex));
            if (DEBUG) {
                ResourceLifecycleManager.ResourceUsage usageInfo = this.lifetimes.getUsageInfo(handle);
                String errorMsg = usageInfo != null ? baseMsg + "\nResource lifetime: " + usageInfo : baseMsg;
                LOGGER.fail(errorMsg);
            } else {
                LOGGER.fail(baseMsg);
            }

            // Instead of null, a default texture from DebugFlags is returned.
            return DebugFlags.getInstance().getDefaultView().getTexture();
        } else {
            return result;
        }
    }

    public ResourceLifecycleManager getLifetimes() {
        return this.lifetimes;
    }

    private String getPassName(int passIndex) {
        if (this.passNames != null && passIndex >= 0 && passIndex < this.passNames.size()) {
            String name = this.passNames.get(passIndex);
            return name != null ? name : "unnamed";
        } else {
            return "unnamed";
        }
    }
}
