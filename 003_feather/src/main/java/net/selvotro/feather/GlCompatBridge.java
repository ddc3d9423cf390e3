/*
 * Picks the OpenGL backend objects that the rest of the renderer sends texture, sampler, buffer,
 * renderbuffer, framebuffer and sub-image calls through, based on the version number and extension
 * list that GlInfo reports. Initializer.initialize() must run first, and only once, to build the
 * single shared instance; getInstance() throws until then. The constructor switches the DSA or
 * legacy family as a group from one extension check, then picks the sampler and sub-image backends
 * on their own and records which debug features can be used. BackendSwitcher later overwrites
 * fields of that shared instance, and the getters read the current field, so only callers that
 * fetch the backend again see a swap.
 */
package net.selvotro.feather;

import java.util.Collection;

public class GlCompatBridge {

    /**
     * Written only by Initializer.initialize() and null until then. Every BackendSwitcher method
     * dereferences it without a check, so calling one before initialization throws
     * NullPointerException.
     */
    static GlCompatBridge instance = null;
    /**
     * Debug-capability flags, fixed at construction; no BackendSwitcher method changes them.
     */
    public final boolean supportsKhrDebug;
    public final boolean supportsDebugOutput;
    public final boolean supportsDebugMarker;
    public final boolean supportsDebugLabel;
    /**
     * Package-private and non-final so BackendSwitcher can replace them in place. An object that
     * copied a backend into its own field, as GlRenderbuffer does, keeps the old backend after a
     * switch.
     */
    GlTextureBackend textureBackend;
    GlSamplerGenBackend samplerGenBackend;
    /**
     * No BackendSwitcher method assigns this field, so it keeps the constructor's choice.
     */
    private GlBufferBackend bufferBackend;
    GlRenderbufferBackend renderbufferBackend;
    GlFramebufferBackend framebufferBackend;
    GlSamplerBackend samplerBackend;
    SubImageBackend textureSubImageBackend;
    private final GlPixelStoreBackend pixelStoreBackend;

    GlCompatBridge() {
        int glVersion = GlInfo.getGlVersion();
        Collection<String> extensions = GlInfo.getExtensions();
        // One extension decides the whole family, and all five backends below change together.
        // This constructor therefore never mixes DSA textures with legacy framebuffers.
        boolean hasArbDsa = extensions.contains("GL_ARB_direct_state_access");
        if (hasArbDsa) {
            this.textureBackend = new DsaTextureBackend();
            this.samplerGenBackend = new DsaSamplerBackend();
            this.bufferBackend = new GlDsaBufferBackend();
            this.renderbufferBackend = new DsaRenderbufferBackend();
            this.framebufferBackend = new DsaFramebufferBackend();
        } else {
            this.textureBackend = new LegacyTextureBackend();
            this.samplerGenBackend = new DelegatingSamplerBackend();
            this.bufferBackend = new LegacyBufferBackend();
            this.renderbufferBackend = new RenderbufferBackend();
            this.framebufferBackend = new FramebufferBackend();
        }

        // Checked from most to least capable. A version of 33 or more wins even without the
        // extension, the ARB extension is the fallback, and otherwise sampler calls go to a
        // backend that does nothing.
        if (glVersion >= 33) {
            this.samplerBackend = new Gl33SamplerBackend();
        } else if (extensions.contains("GL_ARB_sampler_objects")) {
            this.samplerBackend = new ArbSamplerBackend();
        } else {
            this.samplerBackend = new NoOpSamplerState();
        }

        // A version of 45 or more, or the extension, selects the ARB reader; the unsupported
        // reader is used only when both are missing. Example: version 44 without
        // GL_ARB_get_texture_sub_image gets UnsupportedSubImageReader.
        if (glVersion < 45 && !extensions.contains("GL_ARB_get_texture_sub_image")) {
            this.textureSubImageBackend = new UnsupportedSubImageReader();
        } else {
            this.textureSubImageBackend = new SubImageReaderArb();
        }

        // && binds tighter than ||, so each of the first two flags is true either on a non-macOS
        // system with a high enough version or wherever the extension is listed, even on macOS.
        // Example: macOS at version 43 without GL_KHR_debug gives false, and adding the extension
        // gives true. The marker and label flags are always false on macOS.
        this.supportsKhrDebug = !DesktopHelper.isMacOs() && glVersion >= 43 || extensions.contains("GL_KHR_debug");
        this.supportsDebugOutput = !DesktopHelper.isMacOs() && glVersion >= 32 || extensions.contains("GL_ARB_debug_output");
        this.supportsDebugMarker = !DesktopHelper.isMacOs() && extensions.contains("GL_EXT_debug_marker");
        this.supportsDebugLabel = !DesktopHelper.isMacOs() && extensions.contains("GL_EXT_debug_label");

        this.pixelStoreBackend = new GlVertexArrayBackend();
    }

    /**
     * Throws IllegalStateException instead of returning null, so a missing initialize() shows up
     * at the first backend lookup.
     */
    public static GlCompatBridge getInstance() {
        if (GlCompatBridge.instance == null) {
            throw new IllegalStateException("GlCompatBridge not initialized");
        }
        return instance;
    }

    public GlTextureBackend getTextureBackend() {
        return this.textureBackend;
    }

    public GlSamplerGenBackend getSamplerGenBackend() {
        return this.samplerGenBackend;
    }

    public GlBufferBackend getBufferBackend() {
        return this.bufferBackend;
    }

    public GlRenderbufferBackend getRenderbufferBackend() {
        return this.renderbufferBackend;
    }

    public GlFramebufferBackend getFramebufferBackend() {
        return this.framebufferBackend;
    }

    public GlSamplerBackend getSamplerBackend() {
        return this.samplerBackend;
    }

    public SubImageBackend getTextureSubImageBackend() {
        return this.textureSubImageBackend;
    }

    public GlPixelStoreBackend getPixelStoreBackend() {
        return this.pixelStoreBackend;
    }


    /**
     * Initialization and backend switching. Use with care. The constructor picks each backend based on GL Version/Extensions.
     */
    public static class Initializer {
        /**
         * A second call throws rather than rebuilding, so this path never replaces backends that
         * were handed out earlier; after that only BackendSwitcher changes them.
         */
        public static void initialize() {
            if (instance != null) {
                throw new IllegalStateException("GlCompatBridge already initialized");
            }
            instance = new GlCompatBridge();
        }

        /**
         * Each method swaps fields of the shared instance in place and needs initialize() to have
         * run.
         */
        public static class BackendSwitcher {

            /**
             * Use core sampler objects (GL33) and DSA backends.
             */
            public static void useCoreSamplers() {
                // useDsaBackends does not touch samplerBackend, so the core sampler backend is set
                // here as a separate step.
                useDsaBackends();
                instance.samplerBackend = new Gl33SamplerBackend();
            }

            /**
             * Use ARB sampler objects. (sets Legacy backends)
             */
            public static void useArbSamplers() {
                useLegacyBackends();
                instance.samplerBackend = new ArbSamplerBackend();
            }

            /**
             * Use DSA backends.
             */
            public static void useDsaBackends() {
                // Replaces four backends. The buffer, sampler and sub-image backends stay as they
                // were.
                instance.textureBackend = new DsaTextureBackend();
                instance.samplerGenBackend = new DsaSamplerBackend();
                instance.renderbufferBackend = new DsaRenderbufferBackend();
                instance.framebufferBackend = new DsaFramebufferBackend();
            }

            /**
             * Use Legacy backends.
             */
            public static void useLegacyBackends() {
                // Legacy counterpart of useDsaBackends; it leaves the same three backends
                // unchanged.
                instance.textureBackend = new LegacyTextureBackend();
                instance.samplerGenBackend = new DelegatingSamplerBackend();
                instance.renderbufferBackend = new RenderbufferBackend();
                instance.framebufferBackend = new FramebufferBackend();
            }

            /**
             * Use ARB sampler objects.
             */
            public static void useArbSamplerObjects() {
                instance.samplerBackend = new ArbSamplerBackend();
            }

            /**
             * Use core sampler objects (GL33).
             */
            public static void useCoreSamplerObjects() {
                instance.samplerBackend = new Gl33SamplerBackend();
            }

            /**
             * Use NoOp sampler backend.
             */
            public static void useNoSamplers() {
                instance.samplerBackend = new NoOpSamplerState();
            }

            /**
             * Use the ARB sub image backend.
             */
            public static void useSubImageBackend() {
                instance.textureSubImageBackend = new SubImageReaderArb();
            }

            /**
             * Use the legacy sub image backend.
             */
            public static void useLegacySubImageBackend() {
                instance.textureSubImageBackend = new UnsupportedSubImageReader();
            }
        }
    }
}
