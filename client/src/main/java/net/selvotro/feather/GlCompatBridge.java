/*
 * Probes the GL version and extension list once, picks an implementation for most families of GL
 * object operations, and computes capability flags for debug output and timer queries.
 * Construction needs a current GL context, since it queries GlLimits and calls glEnable.
 * getInstance builds the one shared bridge on first use through Initializer, and callers then
 * fetch backends through the getters. StateSwitcher replaces the non-final backend fields of that
 * shared instance at run time and can put back the first set of backends it saved.
 */
package net.selvotro.feather;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

public class GlCompatBridge {

    /**
     * Null until Initializer.initialize runs. StateSwitcher reads and writes the backend fields of
     * this instance directly.
     */
    static GlCompatBridge instance = null;

    /**
     * These capability flags are final and computed once, so a later change to Platform2.isMacOS()
     * does not affect them.
     */
    public final boolean khrDebugSupported;

    public final boolean debugOutputSupported;

    public final boolean debugMarkerSupported;

    public final boolean debugLabelSupported;

    public final boolean timerQuerySupported;

    TextureBackend textureBackend;

    TextureNameBackend textureNameBackend;

    /**
     * No StateSwitcher method replaces this field, so it keeps the constructor's choice for the
     * life of the bridge.
     */
    private BufferBackend bufferBackend;

    RenderbufferStorageBackend renderbufferBackend;

    FramebufferBackend framebufferBackend;

    SamplerBackend samplerBackend;

    TextureSubImageBackend textureSubImageBackend;

    /**
     * Final and set once in the constructor, so StateSwitcher cannot swap it.
     */
    private final QueryBackend queryBackend;

    VertexArrayBackend vertexArrayBackend;

    GlCompatBridge() {
        int glVersion = GlLimits.getGlVersion();
        Collection<String> collection = GlLimits.getExtensions();

        // Enable seamless cubemap
        GL11.glEnable(GL32.GL_TEXTURE_CUBE_MAP_SEAMLESS);

        // Initialize DSA or legacy object backends
        if(collection.contains("GL_ARB_direct_state_access")) {
            // With the extension present, every object family uses named calls, and the vertex
            // array choice ignores the GL version.
            this.textureBackend = new ArbDsaTextureBackend();
            this.textureNameBackend = new ArbDsaSamplerCreator();
            this.bufferBackend = new DsaBufferBackend();
            this.renderbufferBackend = new DsaRenderbufferBackend();
            this.framebufferBackend = new DsaFramebufferBackend();
            this.vertexArrayBackend = new ArbVertexArrayBackend();
        } else {
            this.textureBackend = new Gl11TextureBackend();
            this.textureNameBackend = new DelegatingSamplerCreator();
            this.bufferBackend = new LegacyBufferBackend();
            this.renderbufferBackend = new GlRenderbufferBackend();
            this.framebufferBackend = new LegacyFramebufferBackend();
            // Without direct state access, vertex arrays depend on the version. For example,
            // version 43 gets GlVaoBackend and version 33 gets VertexArrayTracker.
            if(glVersion >= 43) {
                this.vertexArrayBackend = new GlVaoBackend();
            } else {
                this.vertexArrayBackend = new VertexArrayTracker();
            }
        }

        // Initialize samplers
        if(glVersion >= 33) {
            // The sampler choice is independent of the DSA branch: core first, then the extension,
            // otherwise the fallback. For example, version 32 with GL_ARB_sampler_objects gets
            // ArbSamplerObjectsBackend.
            this.samplerBackend = new Gl33SamplerBackend();
        } else if(collection.contains("GL_ARB_sampler_objects")) {
            this.samplerBackend = new ArbSamplerObjectsBackend();
        } else {
            this.samplerBackend = new UnsupportedSamplerBackend();
        }

        // Initialize texture sub-image readback
        if(glVersion >= 45) {
            // Version 45 and the extension lead to the same backend. Readback falls back to
            // UnsupportedTextureSubImageBackend only when neither holds.
            this.textureSubImageBackend = new ArbGetTextureSubImageBackend();
        } else if(collection.contains("GL_ARB_get_texture_sub_image")) {
            this.textureSubImageBackend = new ArbGetTextureSubImageBackend();
        } else {
            this.textureSubImageBackend = new UnsupportedTextureSubImageBackend();
        }
        // && binds tighter than ||, so the extension alone sets the flag even when
        // Platform2.isMacOS() is true. The version check counts only when it is false.
        this.khrDebugSupported = !Platform2.isMacOS() && glVersion >= 43 || collection.contains("GL_KHR_debug");
        this.debugOutputSupported = !Platform2.isMacOS() && glVersion >= 32 || collection.contains("GL_ARB_debug_output");
        // The marker and label flags need both a non-macOS platform and the extension.
        this.debugMarkerSupported = !Platform2.isMacOS() && collection.contains("GL_EXT_debug_marker");
        this.debugLabelSupported = !Platform2.isMacOS() && collection.contains("GL_EXT_debug_label");
        // Timer query support ignores Platform2.isMacOS().
        this.timerQuerySupported = glVersion >= 33 || collection.contains("GL_ARB_timer_query");
        // queryBackend is GlVertexArrays whatever the version or extensions.
        this.queryBackend = new GlVertexArrays();
    }

    /**
     * The first call builds the bridge. initialize's null assertion holds on this path because it
     * is reached only while instance is null, and later calls return the same object.
     */
    public static GlCompatBridge getInstance() {
        if (instance == null) {
            Initializer.initialize();
        }
        return instance;
    }

    public TextureBackend getTextureBackend() {
        return this.textureBackend;
    }

    public TextureNameBackend getTextureNameBackend() {
        return this.textureNameBackend;
    }

    public BufferBackend getBufferBackend() {
        return this.bufferBackend;
    }

    public RenderbufferStorageBackend getRenderbufferBackend() {
        return this.renderbufferBackend;
    }

    public FramebufferBackend getFramebufferBackend() {
        return this.framebufferBackend;
    }

    public SamplerBackend getSamplerBackend() {
        return this.samplerBackend;
    }

    public TextureSubImageBackend getTextureSubImageBackend() {
        return this.textureSubImageBackend;
    }

    public QueryBackend getQueryBackend() {
        return this.queryBackend;
    }

    public @NotNull VertexArrayBackend getVertexArrayBackend() {
        return this.vertexArrayBackend;
    }

    public static class Initializer {

        /**
         * Asserts that no bridge exists yet and then builds one, so a direct second call meets the
         * assertion instead of quietly replacing the shared instance.
         */
        public static void initialize() {
            Assertions.that(instance == null, "GlCompatBridge already initialized");
            GlCompatBridge.instance = new GlCompatBridge();
        }

        /**
         * Every method here dereferences instance directly without calling getInstance, so the
         * bridge must already be built before any switch.
         */
        public static class StateSwitcher {

            /**
             * The first saveBackends sets this and nothing clears it, so the saved fields always
             * hold the backends current at that first save.
             */
            private static volatile boolean saved = false;
            private static TextureBackend savedTextureBackend = null;
            private static TextureNameBackend savedTextureNameBackend = null;
            private static RenderbufferStorageBackend savedRenderbufferBackend = null;
            private static FramebufferBackend savedFramebufferBackend = null;
            private static VertexArrayBackend savedVertexArrayBackend = null;
            private static SamplerBackend savedSamplerBackend = null;

            /**
             * Snapshots six backend fields. bufferBackend, queryBackend and textureSubImageBackend
             * are left out, so restoreBackends never changes them.
             */
            public static void saveBackends() {
                if (saved) return;
                savedTextureBackend = instance.textureBackend;
                savedTextureNameBackend = instance.textureNameBackend;
                savedRenderbufferBackend = instance.renderbufferBackend;
                savedFramebufferBackend = instance.framebufferBackend;
                savedVertexArrayBackend = instance.vertexArrayBackend;
                savedSamplerBackend = instance.samplerBackend;
                saved = true;
            }

            /**
             * Resets the six fields to the first snapshot, and can do so any number of times. With
             * no snapshot yet, it saves the current fields and writes them straight back, which
             * changes nothing. For example, switchToLegacyBackends, then switchToDsaBackends, then
             * restoreBackends returns to the backends in place before the legacy switch.
             */
            public static void restoreBackends() {
                if(!saved) {
                    saveBackends();
                }
                instance.textureBackend = savedTextureBackend;
                instance.textureNameBackend = savedTextureNameBackend;
                instance.renderbufferBackend = savedRenderbufferBackend;
                instance.framebufferBackend = savedFramebufferBackend;
                instance.vertexArrayBackend = savedVertexArrayBackend;
                instance.samplerBackend = savedSamplerBackend;
            }

            /**
             * instanceof also matches subclasses, so this is true for Gl11TextureBackend and any
             * class extending it.
             */
            public static boolean isUsingLegacyTextures() {
                return instance.textureBackend instanceof Gl11TextureBackend;
            }

            /**
             * Installs the DSA object backends and Gl33SamplerBackend whatever the actual GL
             * version or extensions; the nested saveBackends call does nothing after this first
             * one.
             */
            public static void switchToDsaBackends() {
                saveBackends();
                applyDsaBackends();
                instance.samplerBackend = new Gl33SamplerBackend();
            }

            /**
             * Pairs the legacy object backends with ArbSamplerObjectsBackend rather than the
             * constructor's version-based sampler choice.
             */
            public static void switchToLegacyBackends() {
                saveBackends();
                applyLegacyBackends();
                instance.samplerBackend = new ArbSamplerObjectsBackend();
            }

            /**
             * Unlike switchToDsaBackends, this leaves samplerBackend as it is.
             */
            public static void applyDsaBackends() {
                saveBackends();
                instance.textureBackend = new ArbDsaTextureBackend();
                instance.textureNameBackend = new ArbDsaSamplerCreator();
                instance.renderbufferBackend = new DsaRenderbufferBackend();
                instance.framebufferBackend = new DsaFramebufferBackend();
                instance.vertexArrayBackend = new ArbVertexArrayBackend();
            }

            /**
             * Uses GlVaoBackend whatever the version, whereas the constructor's non-DSA path picks
             * VertexArrayTracker below version 43.
             */
            public static void applyLegacyBackends() {
                saveBackends();
                instance.textureBackend = new Gl11TextureBackend();
                instance.textureNameBackend = new DelegatingSamplerCreator();
                instance.renderbufferBackend = new GlRenderbufferBackend();
                instance.framebufferBackend = new LegacyFramebufferBackend();
                instance.vertexArrayBackend = new GlVaoBackend();
            }

            /**
             * Changes only the vertex array backend; every other field keeps its current object.
             */
            public static void applyLegacyVertexArray() {
                saveBackends();
                instance.vertexArrayBackend = new VertexArrayTracker();
            }

            public static void applyCoreVertexArray() {
                saveBackends();
                instance.vertexArrayBackend = new GlVaoBackend();
            }

            /**
             * The sampler and readback setters skip saveBackends. A sampler change made before any
             * save therefore becomes part of the snapshot, while textureSubImageBackend changes
             * are never undone by restoreBackends.
             */
            public static void useSamplerObjects() {
                instance.samplerBackend = new ArbSamplerObjectsBackend();
            }

            public static void useCoreSamplers() {
                instance.samplerBackend = new Gl33SamplerBackend();
            }

            public static void useFallbackSamplers() {
                instance.samplerBackend = new UnsupportedSamplerBackend();
            }

            public static void useFullTextureRead() {
                instance.textureSubImageBackend = new ArbGetTextureSubImageBackend();
            }

            public static void useFallbackTextureRead() {
                instance.textureSubImageBackend = new UnsupportedTextureSubImageBackend();
            }
        }
    }

}
