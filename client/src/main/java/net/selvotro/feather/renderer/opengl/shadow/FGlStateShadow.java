/*
 * Keeps a cached mirror of general OpenGL state in static fields so getters can answer without
 * querying the driver. The onExternal* hooks receive GL call arguments and store them only when
 * useShadow() holds: shadowing wished, render thread, no foreign context, an OpenGL device or none
 * chosen yet, and a live context. Getters serve the mirror only once initialize() has seeded
 * viewport and scissor from the driver, and otherwise query the driver. validate() re-reads every
 * mirrored value, reports differences through GlStateShadowValidator and adopts the driver's
 * values. Buffer, vertex array, pixel store and texture calls pass to their own shadow classes.
 */
package net.selvotro.feather.renderer.opengl.shadow;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.selvotro.feather.GlStateShadowValidator;
import net.selvotro.feather.TextureBindingShadow;
import net.selvotro.feather.gradle.obfuscation.DontObfuscate;
import net.selvotro.feather.GlBufferShadow;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.PixelStoreState;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.WishFlags;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL41;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Shadow copy of general OpenGL state.
 *
 * <p>Provides cached state queries so reads can be served without a driver round-trip, falling
 * back to the driver when the shadow is not in use.
 */
public final class FGlStateShadow {

    /**
     * Private constructor: the class holds only static state and static methods, so it is never
     * instantiated.
     */
    private FGlStateShadow() {}

    // -------------------------------------------------------------------------
    // Shared primitives
    // -------------------------------------------------------------------------

    public static final long FILTER_MASK = 0xFFFFL;
    /**
     * The mask and these three shifts describe a long holding four 16-bit fields at bit offsets 0,
     * 16, 32 and 48, where the field at shift s is (packed >>> s) & FILTER_MASK. This class does
     * not read them itself; it only passes such longs on through getShadowTextureFilters.
     */
    public static final int MAG_FILTER_SHIFT = 16;
    public static final int WRAP_S_SHIFT = 32;
    public static final int WRAP_T_SHIFT = 48;

    // =========================================================================
    // Framebuffer / program
    // =========================================================================

    private static int shadowDrawFramebuffer;
    /**
     * Read framebuffer binding, kept apart from the draw binding because a GL_FRAMEBUFFER bind
     * updates both while GL_DRAW_FRAMEBUFFER or GL_READ_FRAMEBUFFER update only one. All four
     * bindings here start at 0, the default object.
     */
    private static int shadowReadFramebuffer;
    private static int shadowProgram;
    /**
     * Renderbuffer binding. onExternalBindRenderbuffer stores the name whatever target is passed,
     * and deleting the bound name resets it to 0.
     */
    private static int shadowRenderbuffer;

    // =========================================================================
    // Scissor test
    // =========================================================================

    private static boolean shadowScissorTest;

    // =========================================================================
    // Depth
    // =========================================================================

    private static boolean shadowDepthMask = true;
    /**
     * Depth state starts at the GL defaults: depth writes on, depth test off, and the GL_LESS
     * comparison.
     */
    private static boolean shadowDepthTest;
    private static int shadowDepthFunc = GL11.GL_LESS;

    // =========================================================================
    // Blending
    // =========================================================================

    private static boolean shadowBlend;
    /**
     * Blend factors and equations start at ONE and ZERO with FUNC_ADD for both RGB and alpha,
     * which makes blended output equal to the source. Blending itself starts disabled.
     */
    private static int shadowBlendSrcRgb = GL11.GL_ONE;
    private static int shadowBlendDstRgb = GL11.GL_ZERO;
    private static int shadowBlendSrcAlpha = GL11.GL_ONE;
    private static int shadowBlendDstAlpha = GL11.GL_ZERO;
    private static int shadowBlendEquationRgb = GL14.GL_FUNC_ADD;
    private static int shadowBlendEquationAlpha = GL14.GL_FUNC_ADD;

    // =========================================================================
    // Viewport
    // =========================================================================

    private static float shadowViewportX;
    /**
     * The viewport is stored as floats so that both the int glViewport hook and the float indexed
     * hooks fit. Its initial zeros are overwritten by initialize() before any read is served from
     * the shadow.
     */
    private static float shadowViewportY;
    private static float shadowViewportWidth;
    private static float shadowViewportHeight;

    // =========================================================================
    // Scissor box
    // =========================================================================

    private static int shadowScissorX;
    /**
     * Scissor box, seeded by initialize() like the viewport. Width and height never go negative
     * because scissor() drops negative sizes.
     */
    private static int shadowScissorY;
    private static int shadowScissorWidth;
    private static int shadowScissorHeight;

    // =========================================================================
    // Color mask (default: all channels ON, matching GL default)
    // =========================================================================

    private static int shadowColorMask = 0b1111;

    // =========================================================================
    // Clear color (default: transparent black, matching GL default)
    // =========================================================================

    private static float shadowClearR, shadowClearG, shadowClearB, shadowClearA;

    // -------------------------------------------------------------------------
    // Stencil state
    // -------------------------------------------------------------------------

    private static boolean shadowStencilTest;
    /**
     * Stencil write masks and value masks start at -1, which has every bit set. The funcs start at
     * GL_ALWAYS with reference 0, matching GL's initial state. Front and back faces have separate
     * fields because the *Separate hooks can set them independently.
     */
    private static int shadowStencilFrontWriteMask = -1;
    private static int shadowStencilBackWriteMask = -1;
    private static int shadowStencilFrontFunc = GL11.GL_ALWAYS;
    private static int shadowStencilFrontRef;
    private static int shadowStencilFrontValueMask = -1;
    private static int shadowStencilBackFunc = GL11.GL_ALWAYS;
    private static int shadowStencilBackRef;
    private static int shadowStencilBackValueMask = -1;
    /**
     * Stencil operations for fail, depth fail and pass start at GL_KEEP for both faces.
     * getShadowStencilState exposes them in slots 9 to 14.
     */
    private static int shadowStencilFrontFail = GL11.GL_KEEP;
    private static int shadowStencilFrontDepthFail = GL11.GL_KEEP;
    private static int shadowStencilFrontPass = GL11.GL_KEEP;
    private static int shadowStencilBackFail = GL11.GL_KEEP;
    private static int shadowStencilBackDepthFail = GL11.GL_KEEP;
    private static int shadowStencilBackPass = GL11.GL_KEEP;

    // -------------------------------------------------------------------------
    // Rasterizer
    // -------------------------------------------------------------------------

    private static boolean shadowCullFace;
    /**
     * Rasterizer defaults: culling off with GL_BACK as the culled face, counter-clockwise front
     * faces, filled polygons on both faces, and polygon offset fill off with zero factor and
     * units.
     */
    private static int shadowCullFaceMode = GL11.GL_BACK;
    private static int shadowFrontFace = GL11.GL_CCW;
    private static int shadowPolygonModeFront = GL11.GL_FILL;
    private static int shadowPolygonModeBack = GL11.GL_FILL;
    private static boolean shadowPolygonOffsetFill;
    private static float shadowPolygonOffsetFactor;
    private static float shadowPolygonOffsetUnits;

    // -------------------------------------------------------------------------
    // Draw buffers
    // -------------------------------------------------------------------------

    /**
     * Per-framebuffer encoded draw-buffer state: {@code 0} means GL_NONE, {@code n > 0} means
     * GL_COLOR_ATTACHMENT0..n-1 in order, and {@link #DRAW_BUFFERS_OTHER} marks any other list.
     */
    private static final Int2IntOpenHashMap shadowDrawBuffers = new Int2IntOpenHashMap();

    /**
     * Four-int scratch array used by validate(), its helpers and getShadowColorMask() for color
     * mask, polygon mode and scissor box queries. Because it is reused, its contents hold only
     * until the next query that fills it.
     */
    private static final int[] integerScratch = new int[4];

    /**
     * Set once by initialize() after the viewport and scissor are stored. Until then, reads go to
     * the driver.
     */
    private static boolean initialized;
    /**
     * Remembers that the render thread has had a current context, so later checks skip
     * GL.getCapabilities(). Nothing in this class clears it again.
     */
    private static boolean renderThreadHasContext;

    /**
     * Written by setForeignContextCurrent. While true, shadowsThisThread returns false, so hooks
     * ignore their calls and getters query the driver.
     */
    private static boolean foreignContextCurrent;
    /** Encoded draw-buffer value for lists that cannot be represented as a count. */
    public static final int DRAW_BUFFERS_OTHER = -1;

    // =========================================================================
    // Shadow activation
    // =========================================================================

    private static GLCapabilities currentContext() {
        // LWJGL's GL.getCapabilities() throws IllegalStateException when no capabilities are
        // current on this thread. That case becomes null, meaning no context.
        try {
            return GL.getCapabilities();
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    /**
     * Reports whether the calling thread has a current GL context. A positive answer on the render
     * thread is remembered, so after its first success it returns true without asking LWJGL; other
     * threads ask every time.
     */
    private static boolean hasContext(boolean renderThread) {
        if (renderThread && renderThreadHasContext) {
            return true;
        }
        boolean hasContext = currentContext() != null;
        if (hasContext && renderThread) {
            renderThreadHasContext = true;
        }
        return hasContext;
    }

    /**
     * True only on the render thread, when the shadow wish flag is set, no foreign context is
     * current, and the device is OpenGL or not yet decided. It does not check for a context;
     * callers pair it with hasContext.
     */
    private static boolean shadowsThisThread(boolean renderThread) {
        // An DebugFlags that is not yet initialized counts as OpenGL, so shadowing is active before
        // the device is chosen.
        return WishFlags.isShadowOpenGlState()
                && renderThread
                && !foreignContextCurrent
                && (!DebugFlags.isInitialized() || DebugFlags.isOpenGl());
    }

    /**
     * Returns {@code true} when the current thread observes and updates the OpenGL shadow: the
     * shadow is enabled, this is the render thread, no foreign context is current and an OpenGL
     * context exists.
     */
    public static boolean useShadow() {
        // shadowsThisThread runs first, so calls off the render thread or with shadowing disabled
        // return false without touching GL.getCapabilities().
        boolean renderThread = RenderMatrices.isOnRenderThread();
        return shadowsThisThread(renderThread) && hasContext(renderThread);
    }

    /**
     * Marks whether a context other than the mirrored one is current. The flag stays set until
     * this is called with false, and while it is set the hooks stop recording and the getters fall
     * through to the driver.
     */
    public static void setForeignContextCurrent(boolean current) {
        foreignContextCurrent = current;
    }

    /**
     * Returns {@code true} when reads may be served from the initialized shadow. Throws if no
     * OpenGL context is current.
     */
    public static boolean useShadowForRead() {
        // Unlike useShadow, a missing context is an error here, because every getter's fallback
        // path would otherwise issue GL queries with no context. Reads also need initialized, so
        // values come from the shadow only after initialize() has captured the driver's viewport
        // and scissor.
        boolean renderThread = RenderMatrices.isOnRenderThread();
        if (!hasContext(renderThread)) {
            throw new IllegalStateException("OpenGL state read requires a current OpenGL context");
        }
        return initialized && shadowsThisThread(renderThread);
    }

    /**
     * Gives the same answer as useShadowForRead, including the exception when no context is
     * current.
     */
    public static boolean isTracking() {
        return useShadowForRead();
    }

    // -------------------------------------------------------------------------
    // Initialization and validation
    // -------------------------------------------------------------------------

    /** Captures the current viewport and scissor box on first use. */
    public static void initialize() {
        // Returns early when already initialized or when this thread does not shadow, so repeated
        // calls are harmless. A call from another thread leaves initialization to the render
        // thread.
        if (initialized || !useShadow()) {
            return;
        }

        // getShadowViewport still reads the driver here because initialized stays false until the
        // last line. Setting the flag earlier would copy the initial zeros onto themselves.
        float[] viewport = new float[4];
        int[] scissor = new int[4];
        getShadowViewport(viewport);
        // The scissor box is read straight from the driver. Other state is not captured here; it
        // starts from the field defaults and is then kept by the hooks and by validate().
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissor);
        shadowViewportX = viewport[0];
        shadowViewportY = viewport[1];
        shadowViewportWidth = viewport[2];
        shadowViewportHeight = viewport[3];
        shadowScissorX = scissor[0];
        shadowScissorY = scissor[1];
        shadowScissorWidth = scissor[2];
        shadowScissorHeight = scissor[3];
        // Only after both boxes are stored may useShadowForRead report true.
        initialized = true;
    }

    /** Compares all shadowed OpenGL state with the driver and corrects mismatches. */
    public static void validate(String site) {
        // Each check reads the driver value, has GlStateShadowValidator.reportMismatch report any
        // difference at the given site and, when it returns true, adopts the driver value. The
        // framebuffer bindings come first because validateDrawBuffers at the end keys its map by
        // shadowDrawFramebuffer.
        int driver = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        if (GlStateShadowValidator.reportMismatch(
                site, "drawFramebuffer", shadowDrawFramebuffer, driver)) {
            shadowDrawFramebuffer = driver;
        }
        driver = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        if (GlStateShadowValidator.reportMismatch(
                site, "readFramebuffer", shadowReadFramebuffer, driver)) {
            shadowReadFramebuffer = driver;
        }
        driver = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        if (GlStateShadowValidator.reportMismatch(site, "program", shadowProgram, driver)) {
            shadowProgram = driver;
        }
        driver = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
        if (GlStateShadowValidator.reportMismatch(
                site, "renderbuffer", shadowRenderbuffer, driver)) {
            shadowRenderbuffer = driver;
        }
        // validateEnabled always returns the driver value, so these assignments take the driver
        // state whether or not a mismatch was reported.
        shadowScissorTest =
                validateEnabled(site, "scissorTest", shadowScissorTest, GL11.GL_SCISSOR_TEST);
        shadowDepthTest = validateEnabled(site, "depthTest", shadowDepthTest, GL11.GL_DEPTH_TEST);
        shadowBlend = validateEnabled(site, "blend", shadowBlend, GL11.GL_BLEND);
        // Booleans are compared as 0 or 1 longs, because the validator compares numbers.
        boolean driverDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        if (GlStateShadowValidator.reportMismatch(
                site,
                "depthMask",
                shadowDepthMask ? 1L : 0L,
                driverDepthMask ? 1L : 0L)) {
            shadowDepthMask = driverDepthMask;
        }
        driver = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        if (GlStateShadowValidator.reportMismatch(site, "depthFunc", shadowDepthFunc, driver)) {
            shadowDepthFunc = driver;
        }
        // The blend factors and equations, and then the viewport and scissor boxes, are checked in
        // helpers that store every field of a group again when any one of them differs.
        validateBlendFactors(site);
        validateBoxes(site);
        // Rebuilds the driver color mask in the shadow's 4-bit layout. For example, r on, g on, b
        // off and a on gives 1 | 2 | 8 = 11.
        GL11.glGetIntegerv(GL11.GL_COLOR_WRITEMASK, integerScratch);
        driver =
                (integerScratch[0] != 0 ? 1 : 0)
                        | (integerScratch[1] != 0 ? 2 : 0)
                        | (integerScratch[2] != 0 ? 4 : 0)
                        | (integerScratch[3] != 0 ? 8 : 0);
        if (GlStateShadowValidator.reportMismatch(site, "colorMask", shadowColorMask, driver)) {
            shadowColorMask = driver;
        }
        float[] driverClear = new float[4];
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, driverClear);
        // The non-short-circuit | makes each channel report its own mismatch before the combined
        // result decides whether to store all four. The store goes through onExternalClearColor,
        // which itself requires useShadow().
        if (GlStateShadowValidator.reportFloatMismatch(site, "clearR", shadowClearR, driverClear[0])
                | GlStateShadowValidator.reportFloatMismatch(
                        site, "clearG", shadowClearG, driverClear[1])
                | GlStateShadowValidator.reportFloatMismatch(
                        site, "clearB", shadowClearB, driverClear[2])
                | GlStateShadowValidator.reportFloatMismatch(
                        site, "clearA", shadowClearA, driverClear[3])) {
            onExternalClearColor(
                    driverClear[0], driverClear[1], driverClear[2], driverClear[3]);
        }
        validateStencil(site);
        validateRasterizer(site);
        // Draw buffers come last, so the framebuffer binding they are keyed by has already been
        // brought in line with the driver.
        validateDrawBuffers(site);
    }

    /**
     * Reads a capability with glIsEnabled, reports any difference as 0 or 1 values, and returns
     * the driver state for the caller to store unconditionally.
     */
    private static boolean validateEnabled(String site, String state, boolean shadow, int capability) {
        boolean driver = GL11.glIsEnabled(capability);
        GlStateShadowValidator.reportMismatch(
                site, state, shadow ? 1L : 0L, driver ? 1L : 0L);
        return driver;
    }

    /**
     * Integer counterpart of validateEnabled: it reports and returns the driver value of a
     * single-value query.
     */
    private static int validateInteger(String site, String state, int shadow, int pname) {
        int driver = GL11.glGetInteger(pname);
        GlStateShadowValidator.reportMismatch(site, state, shadow, driver);
        return driver;
    }

    /**
     * Float counterpart. reportFloatMismatch decides what counts as a difference between the two
     * floats.
     */
    private static float validateFloat(String site, String state, float shadow, int pname) {
        float driver = GL11.glGetFloat(pname);
        GlStateShadowValidator.reportFloatMismatch(site, state, shadow, driver);
        return driver;
    }

    /**
     * Checks the stencil enable and the fourteen per-face stencil fields, using the GL_STENCIL_*
     * queries for the front face and GL_STENCIL_BACK_* for the back face, and stores each driver
     * value.
     */
    private static void validateStencil(String site) {
        shadowStencilTest =
                validateEnabled(site, "stencilTest", shadowStencilTest, GL11.GL_STENCIL_TEST);
        shadowStencilFrontWriteMask =
                validateInteger(
                        site, "stencilFrontWriteMask", shadowStencilFrontWriteMask, GL11.GL_STENCIL_WRITEMASK);
        shadowStencilBackWriteMask =
                validateInteger(
                        site,
                        "stencilBackWriteMask",
                        shadowStencilBackWriteMask,
                        GL20.GL_STENCIL_BACK_WRITEMASK);
        shadowStencilFrontFunc =
                validateInteger(
                        site, "stencilFrontFunc", shadowStencilFrontFunc, GL11.GL_STENCIL_FUNC);
        shadowStencilFrontRef =
                validateInteger(site, "stencilFrontRef", shadowStencilFrontRef, GL11.GL_STENCIL_REF);
        shadowStencilFrontValueMask =
                validateInteger(
                        site,
                        "stencilFrontValueMask",
                        shadowStencilFrontValueMask,
                        GL11.GL_STENCIL_VALUE_MASK);
        shadowStencilBackFunc =
                validateInteger(
                        site, "stencilBackFunc", shadowStencilBackFunc, GL20.GL_STENCIL_BACK_FUNC);
        shadowStencilBackRef =
                validateInteger(
                        site, "stencilBackRef", shadowStencilBackRef, GL20.GL_STENCIL_BACK_REF);
        shadowStencilBackValueMask =
                validateInteger(
                        site,
                        "stencilBackValueMask",
                        shadowStencilBackValueMask,
                        GL20.GL_STENCIL_BACK_VALUE_MASK);
        shadowStencilFrontFail =
                validateInteger(
                        site, "stencilFrontFail", shadowStencilFrontFail, GL11.GL_STENCIL_FAIL);
        shadowStencilFrontDepthFail =
                validateInteger(
                        site,
                        "stencilFrontDepthFail",
                        shadowStencilFrontDepthFail,
                        GL11.GL_STENCIL_PASS_DEPTH_FAIL);
        shadowStencilFrontPass =
                validateInteger(
                        site, "stencilFrontPass", shadowStencilFrontPass, GL11.GL_STENCIL_PASS_DEPTH_PASS);
        shadowStencilBackFail =
                validateInteger(
                        site, "stencilBackFail", shadowStencilBackFail, GL20.GL_STENCIL_BACK_FAIL);
        shadowStencilBackDepthFail =
                validateInteger(
                        site,
                        "stencilBackDepthFail",
                        shadowStencilBackDepthFail,
                        GL20.GL_STENCIL_BACK_PASS_DEPTH_FAIL);
        shadowStencilBackPass =
                validateInteger(
                        site,
                        "stencilBackPass",
                        shadowStencilBackPass,
                        GL20.GL_STENCIL_BACK_PASS_DEPTH_PASS);
    }

    /**
     * Cull enable, cull mode and front face go through the single-value helpers. Polygon mode
     * needs special handling because one query returns two values.
     */
    private static void validateRasterizer(String site) {
        shadowCullFace = validateEnabled(site, "cullFace", shadowCullFace, GL11.GL_CULL_FACE);
        shadowCullFaceMode =
                validateInteger(site, "cullFaceMode", shadowCullFaceMode, GL11.GL_CULL_FACE_MODE);
        shadowFrontFace = validateInteger(site, "frontFace", shadowFrontFace, GL11.GL_FRONT_FACE);
        // GL_POLYGON_MODE fills slot 0 with the front mode and slot 1 with the back mode, and each
        // face is compared on its own.
        GL11.glGetIntegerv(GL11.GL_POLYGON_MODE, integerScratch);
        if (GlStateShadowValidator.reportMismatch(
                site, "polygonMode", shadowPolygonModeFront, integerScratch[0])) {
            shadowPolygonModeFront = integerScratch[0];
        }
        if (GlStateShadowValidator.reportMismatch(
                site, "polygonModeBack", shadowPolygonModeBack, integerScratch[1])) {
            shadowPolygonModeBack = integerScratch[1];
        }
        // The offset enable and the offset factor and units are stored from the driver, like the
        // other single-value fields.
        shadowPolygonOffsetFill =
                validateEnabled(
                        site, "polygonOffsetFill", shadowPolygonOffsetFill, GL11.GL_POLYGON_OFFSET_FILL);
        shadowPolygonOffsetFactor =
                validateFloat(
                        site,
                        "polygonOffsetFactor",
                        shadowPolygonOffsetFactor,
                        GL11.GL_POLYGON_OFFSET_FACTOR);
        shadowPolygonOffsetUnits =
                validateFloat(
                        site, "polygonOffsetUnits", shadowPolygonOffsetUnits, GL11.GL_POLYGON_OFFSET_UNITS);
    }

    /**
     * Compares the encoded draw-buffer list of the bound draw framebuffer. Nothing is checked for
     * the default framebuffer, or when the shadow holds no count for it: a missing entry reads as
     * DRAW_BUFFERS_OTHER, which has no single list to compare against.
     */
    private static void validateDrawBuffers(String site) {
        int shadow = shadowDrawBuffers.getOrDefault(shadowDrawFramebuffer, DRAW_BUFFERS_OTHER);
        if (shadowDrawFramebuffer == 0 || shadow == DRAW_BUFFERS_OTHER) {
            return;
        }

        // Re-encodes the driver list. Slot i must hold GL_COLOR_ATTACHMENT0 + i as long as no gap
        // has occurred, and trailing GL_NONE entries are allowed. For example, ATT0, ATT1, NONE,
        // NONE gives 2, while ATT0, NONE, ATT2 stops at slot 2 because driver is 1 rather than 2,
        // which yields DRAW_BUFFERS_OTHER.
        int driver = 0;
        int max = GL11.glGetInteger(GL20.GL_MAX_DRAW_BUFFERS);
        for (int i = 0; i < max; i++) {
            int buffer = GL11.glGetInteger(GL20.GL_DRAW_BUFFER0 + i);
            if (buffer == GL30.GL_COLOR_ATTACHMENT0 + i && driver == i) {
                driver++;
            } else if (buffer != GL11.GL_NONE) {
                driver = DRAW_BUFFERS_OTHER;
                break;
            }
        }
        // On a mismatch, the driver's encoding replaces the map entry for this framebuffer.
        if (GlStateShadowValidator.reportMismatch(site, "drawBuffers", shadow, driver)) {
            shadowDrawBuffers.put(shadowDrawFramebuffer, driver);
        }
    }

    /**
     * All four factors are read before any comparison, so a single mismatch stores the complete
     * driver set through blendFuncSeparate. The | operator keeps each field's report.
     */
    private static void validateBlendFactors(String site) {
        int driverSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int driverDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int driverSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int driverDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        if (GlStateShadowValidator.reportMismatch(
                        site, "blendSrcRgb", shadowBlendSrcRgb, driverSrcRgb)
                | GlStateShadowValidator.reportMismatch(
                        site, "blendDstRgb", shadowBlendDstRgb, driverDstRgb)
                | GlStateShadowValidator.reportMismatch(
                        site, "blendSrcAlpha", shadowBlendSrcAlpha, driverSrcAlpha)
                | GlStateShadowValidator.reportMismatch(
                        site, "blendDstAlpha", shadowBlendDstAlpha, driverDstAlpha)) {
            blendFuncSeparate(driverSrcRgb, driverDstRgb, driverSrcAlpha, driverDstAlpha);
        }

        // The RGB and alpha equations are compared and stored as a pair in the same way.
        int driverEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int driverEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        if (GlStateShadowValidator.reportMismatch(
                        site, "blendEquationRgb", shadowBlendEquationRgb, driverEquationRgb)
                | GlStateShadowValidator.reportMismatch(
                        site, "blendEquationAlpha", shadowBlendEquationAlpha, driverEquationAlpha)) {
            blendEquationSeparate(driverEquationRgb, driverEquationAlpha);
        }
    }

    /**
     * The viewport is queried as floats to match the float fields. A mismatch in any component
     * stores all four through viewport(), which ignores negative sizes.
     */
    private static void validateBoxes(String site) {
        float[] driverViewport = new float[4];
        GL11.glGetFloatv(GL11.GL_VIEWPORT, driverViewport);
        if (GlStateShadowValidator.reportFloatMismatch(site, "viewportX", shadowViewportX, driverViewport[0])
                | GlStateShadowValidator.reportFloatMismatch(site, "viewportY", shadowViewportY, driverViewport[1])
                | GlStateShadowValidator.reportFloatMismatch(
                        site, "viewportWidth", shadowViewportWidth, driverViewport[2])
                | GlStateShadowValidator.reportFloatMismatch(
                        site, "viewportHeight", shadowViewportHeight, driverViewport[3])) {
            viewport(driverViewport[0], driverViewport[1], driverViewport[2], driverViewport[3]);
        }

        // The scissor box reuses integerScratch and, on a mismatch, stores all four components
        // through the int overload of scissor.
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, integerScratch);
        if (GlStateShadowValidator.reportMismatch(site, "scissorX", shadowScissorX, integerScratch[0])
                | GlStateShadowValidator.reportMismatch(
                        site, "scissorY", shadowScissorY, integerScratch[1])
                | GlStateShadowValidator.reportMismatch(
                        site, "scissorWidth", shadowScissorWidth, integerScratch[2])
                | GlStateShadowValidator.reportMismatch(
                        site, "scissorHeight", shadowScissorHeight, integerScratch[3])) {
            scissor(
                    integerScratch[0],
                    integerScratch[1],
                    integerScratch[2],
                    integerScratch[3]);
        }
    }

    // =========================================================================
    // Delegated state (forwarded to child classes)
    // =========================================================================

    public static int getShadowVao() {
        // The getters from here to getShadowTextureMipLevels answer only through the child shadow
        // classes. Any driver fallback for them happens in those classes, not here.
        return GlBufferShadow.getShadowVao();
    }

    public static int getShadowBufferBinding(int target) {
        return GlBufferShadow.getShadowBufferBinding(target);
    }

    public static int getShadowUnpackRowLength() {
        return PixelStoreState.getShadowUnpackRowLength();
    }

    public static int getShadowUnpackSkipPixels() {
        return PixelStoreState.getShadowUnpackSkipPixels();
    }

    public static int getShadowUnpackSkipRows() {
        return PixelStoreState.getShadowUnpackSkipRows();
    }

    public static int getShadowUnpackSkipImages() {
        return PixelStoreState.getShadowUnpackSkipImages();
    }

    public static int getShadowUnpackAlignment() {
        return PixelStoreState.getShadowUnpackAlignment();
    }

    public static int getShadowPackRowLength() {
        return PixelStoreState.getShadowPackRowLength();
    }

    public static int getShadowPackSkipPixels() {
        return PixelStoreState.getShadowPackSkipPixels();
    }

    public static int getShadowPackSkipRows() {
        return PixelStoreState.getShadowPackSkipRows();
    }

    public static int getShadowPackSkipImages() {
        return PixelStoreState.getShadowPackSkipImages();
    }

    public static int getShadowPackAlignment() {
        return PixelStoreState.getShadowPackAlignment();
    }

    public static int getShadowActiveTexture() {
        return TextureBindingShadow.getShadowActiveTexture();
    }

    public static int getShadowTexture(int target) {
        return TextureBindingShadow.getShadowTexture(target);
    }

    public static int getShadowSamplerBinding(int unit) {
        return TextureBindingShadow.getShadowSamplerBinding(unit);
    }

    public static long getShadowTextureFilters(int target) {
        return TextureBindingShadow.getShadowTextureFilters(target);
    }

    public static long getShadowTextureMipLevels(int target) {
        return TextureBindingShadow.getShadowTextureMipLevels(target);
    }

    /** Returns the encoded shadow state for the bound draw framebuffer without querying the driver. */
    public static int getShadowDrawBuffers() {
        // Returns DRAW_BUFFERS_OTHER when reads are not served from the shadow, for the default
        // framebuffer, or for a framebuffer with no recorded entry, so callers treat unknown state
        // like an unusual list. useShadowForRead may still throw without a context.
        return useShadowForRead() && shadowDrawFramebuffer != 0
                ? shadowDrawBuffers.getOrDefault(shadowDrawFramebuffer, DRAW_BUFFERS_OTHER)
                : DRAW_BUFFERS_OTHER;
    }

    // =========================================================================
    // Read-through (shadow when active, otherwise driver)
    // =========================================================================

    /** Returns the GL_DRAW_FRAMEBUFFER_BINDING shadow if active, otherwise queries the driver. */
    public static int getShadowDrawFramebuffer() {
        // Each read-through getter checks useShadowForRead on every call. It therefore throws
        // without a current context, and otherwise answers from the field or from a glGet of the
        // matching parameter.
        return useShadowForRead() ? shadowDrawFramebuffer : GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    }

    /** Returns the GL_READ_FRAMEBUFFER_BINDING shadow if active, otherwise queries the driver. */
    public static int getShadowReadFramebuffer() {
        return useShadowForRead() ? shadowReadFramebuffer : GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
    }

    /** Returns the GL_CURRENT_PROGRAM shadow if active, otherwise queries the driver. */
    public static int getShadowProgram() {
        return useShadowForRead() ? shadowProgram : GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    }

    /** Returns {@link GlBufferShadow#getBufferDeletions()} if the shadow is active, otherwise -1. */
    public static int getBufferDeletions() {
        // -1 signals to callers that no shadowed deletion count is available.
        return useShadowForRead() ? GlBufferShadow.getBufferDeletions() : -1;
    }

    /** Returns the GL_RENDERBUFFER_BINDING shadow if active, otherwise queries the driver. */
    public static int getShadowRenderbuffer() {
        return useShadowForRead() ? shadowRenderbuffer : GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
    }

    /** Returns the GL_SCISSOR_TEST shadow if active, otherwise queries the driver. */
    public static boolean isShadowScissorTest() {
        // The fallback reads the enable state with glGetBoolean on the capability enum, which
        // returns the same state glIsEnabled reports.
        return useShadowForRead() ? shadowScissorTest : GL11.glGetBoolean(GL11.GL_SCISSOR_TEST);
    }

    /** Returns the GL_DEPTH_WRITEMASK shadow if active, otherwise queries the driver. */
    public static boolean isShadowDepthMask() {
        return useShadowForRead() ? shadowDepthMask : GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
    }

    /** Returns the GL_DEPTH_TEST shadow if active, otherwise queries the driver. */
    public static boolean isShadowDepthTest() {
        return useShadowForRead() ? shadowDepthTest : GL11.glGetBoolean(GL11.GL_DEPTH_TEST);
    }

    /** Returns the GL_DEPTH_FUNC shadow if active, otherwise queries the driver. */
    public static int getShadowDepthFunc() {
        return useShadowForRead() ? shadowDepthFunc : GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
    }

    /** Returns the GL_BLEND shadow if active, otherwise queries the driver. */
    public static boolean isShadowBlend() {
        return useShadowForRead() ? shadowBlend : GL11.glGetBoolean(GL11.GL_BLEND);
    }

    /** Returns the GL_BLEND_SRC_RGB shadow if active, otherwise queries the driver. */
    public static int getShadowBlendSrcRgb() {
        return useShadowForRead() ? shadowBlendSrcRgb : GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
    }

    /** Returns the GL_BLEND_DST_RGB shadow if active, otherwise queries the driver. */
    public static int getShadowBlendDstRgb() {
        return useShadowForRead() ? shadowBlendDstRgb : GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
    }

    /** Returns the GL_BLEND_SRC_ALPHA shadow if active, otherwise queries the driver. */
    public static int getShadowBlendSrcAlpha() {
        return useShadowForRead() ? shadowBlendSrcAlpha : GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
    }

    /** Returns the GL_BLEND_DST_ALPHA shadow if active, otherwise queries the driver. */
    public static int getShadowBlendDstAlpha() {
        return useShadowForRead() ? shadowBlendDstAlpha : GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
    }

    /** Returns the GL_BLEND_EQUATION_RGB shadow if active, otherwise queries the driver. */
    public static int getShadowBlendEquationRgb() {
        return useShadowForRead() ? shadowBlendEquationRgb : GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
    }

    /** Returns the GL_BLEND_EQUATION_ALPHA shadow if active, otherwise queries the driver. */
    public static int getShadowBlendEquationAlpha() {
        return useShadowForRead()
                ? shadowBlendEquationAlpha
                : GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
    }

    // =========================================================================
    // Box readbacks
    // =========================================================================

    /** Returns the GL_VIEWPORT shadow if active, otherwise queries the driver. */
    public static void getShadowViewport(float[] viewport) {
        // Driver fallback. With OpenGL 4.1 or ARB_viewport_array, viewport 0 is read through
        // glGetFloati_v, the same index-zero entry the indexed hooks mirror; otherwise the plain
        // GL_VIEWPORT query is used. The caller supplies an array of at least four floats.
        if (!useShadowForRead()) {
            GLCapabilities capabilities = GL.getCapabilities();
            if (capabilities.OpenGL41 || capabilities.GL_ARB_viewport_array) {
                GL41.glGetFloati_v(GL11.GL_VIEWPORT, 0, viewport);
            } else {
                GL11.glGetFloatv(GL11.GL_VIEWPORT, viewport);
            }
            return;
        }
        viewport[0] = shadowViewportX;
        viewport[1] = shadowViewportY;
        viewport[2] = shadowViewportWidth;
        viewport[3] = shadowViewportHeight;
    }

    /** Returns the GL_SCISSOR_BOX shadow if active, otherwise queries the driver. */
    public static void getShadowScissorBox(int[] box) {
        // The caller supplies at least four ints. Both branches fill slots 0 to 3 with x, y, width
        // and height.
        if (!useShadowForRead()) {
            GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, box);
            return;
        }
        box[0] = shadowScissorX;
        box[1] = shadowScissorY;
        box[2] = shadowScissorWidth;
        box[3] = shadowScissorHeight;
    }

    /**
     * Returns the GL_COLOR_WRITEMASK shadow if active, otherwise queries the driver. Returned as a
     * 4-bit packed int: bit0=r, bit1=g, bit2=b, bit3=a.
     */
    public static int getShadowColorMask() {
        // Both branches return the same bit layout, so callers need not know which one served the
        // value.
        if (useShadowForRead()) {
            return shadowColorMask;
        }
        // The driver's booleans arrive as ints in integerScratch and are repacked; a mask with
        // every channel on gives 15.
        GL11.glGetIntegerv(GL11.GL_COLOR_WRITEMASK, integerScratch);
        return (integerScratch[0] != 0 ? 1 : 0)
                | (integerScratch[1] != 0 ? 2 : 0)
                | (integerScratch[2] != 0 ? 4 : 0)
                | (integerScratch[3] != 0 ? 8 : 0);
    }

    /** Returns the GL_COLOR_CLEAR_VALUE shadow if active, otherwise queries the driver. */
    public static void getShadowClearColor(float[] color) {
        // color must have room for four floats, in red, green, blue and alpha order.
        if (!useShadowForRead()) {
            GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, color);
            return;
        }
        color[0] = shadowClearR;
        color[1] = shadowClearG;
        color[2] = shadowClearB;
        color[3] = shadowClearA;
    }

    /**
     * Returns the stencil state in a 15-slot layout: stencilTest, frontWriteMask, backWriteMask,
     * frontFunc, frontRef, frontValueMask, backFunc, backRef, backValueMask, frontFail,
     * frontDepthFail, frontPass, backFail, backDepthFail, backPass.
     */
    public static void getShadowStencilState(int[] state) {
        // The driver branch issues fifteen separate queries, so callers must pass an array of at
        // least fifteen ints. Slot 0 holds 1 or 0 for the enable flag.
        if (!useShadowForRead()) {
            state[0] = GL11.glGetBoolean(GL11.GL_STENCIL_TEST) ? 1 : 0;
            state[1] = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
            state[2] = GL11.glGetInteger(GL20.GL_STENCIL_BACK_WRITEMASK);
            state[3] = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            state[4] = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            state[5] = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            state[6] = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FUNC);
            state[7] = GL11.glGetInteger(GL20.GL_STENCIL_BACK_REF);
            state[8] = GL11.glGetInteger(GL20.GL_STENCIL_BACK_VALUE_MASK);
            state[9] = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
            state[10] = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
            state[11] = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
            state[12] = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FAIL);
            state[13] = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_FAIL);
            state[14] = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_PASS);
            return;
        }
        // The shadow branch fills the same slots from the fields, so its slot order must stay in
        // step with the driver branch above and with the Javadoc.
        state[0] = shadowStencilTest ? 1 : 0;
        state[1] = shadowStencilFrontWriteMask;
        state[2] = shadowStencilBackWriteMask;
        state[3] = shadowStencilFrontFunc;
        state[4] = shadowStencilFrontRef;
        state[5] = shadowStencilFrontValueMask;
        state[6] = shadowStencilBackFunc;
        state[7] = shadowStencilBackRef;
        state[8] = shadowStencilBackValueMask;
        state[9] = shadowStencilFrontFail;
        state[10] = shadowStencilFrontDepthFail;
        state[11] = shadowStencilFrontPass;
        state[12] = shadowStencilBackFail;
        state[13] = shadowStencilBackDepthFail;
        state[14] = shadowStencilBackPass;
    }

    /**
     * The cull enable, cull mode and front-face getters share the read-through rule: they return
     * the shadow field when useShadowForRead() holds and otherwise issue a single glGet.
     */
    public static boolean isShadowCullFace() {
        return useShadowForRead() ? shadowCullFace : GL11.glGetBoolean(GL11.GL_CULL_FACE);
    }

    public static int getShadowCullFaceMode() {
        return useShadowForRead() ? shadowCullFaceMode : GL11.glGetInteger(GL11.GL_CULL_FACE_MODE);
    }

    public static int getShadowFrontFace() {
        return useShadowForRead() ? shadowFrontFace : GL11.glGetInteger(GL11.GL_FRONT_FACE);
    }

    /** Returns front and back polygon mode as GL_POLYGON_MODE contains both. */
    public static void getShadowPolygonMode(int[] modes) {
        // The array needs at least two ints: the front mode in slot 0 and the back mode in slot 1.
        if (!useShadowForRead()) {
            GL11.glGetIntegerv(GL11.GL_POLYGON_MODE, modes);
            return;
        }
        modes[0] = shadowPolygonModeFront;
        modes[1] = shadowPolygonModeBack;
    }

    /**
     * The polygon offset getters read the enable as a boolean, and the factor and units as floats,
     * when they fall back to the driver.
     */
    public static boolean isShadowPolygonOffsetFill() {
        return useShadowForRead() ? shadowPolygonOffsetFill : GL11.glGetBoolean(GL11.GL_POLYGON_OFFSET_FILL);
    }

    public static float getShadowPolygonOffsetFactor() {
        return useShadowForRead() ? shadowPolygonOffsetFactor : GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_FACTOR);
    }

    public static float getShadowPolygonOffsetUnits() {
        return useShadowForRead() ? shadowPolygonOffsetUnits : GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_UNITS);
    }

    // =========================================================================
    // Mutation forwarders (explicit onExternal*(...) hooks)
    // =========================================================================

    /** Mutation forwarder for glEnable. */
    @DontObfuscate
    public static void onExternalEnable(int target) {
        // Ignored unless this thread shadows. setEnabled then stores only the capabilities
        // mirrored here and drops all others.
        if (!useShadow()) {
            return;
        }
        setEnabled(target, true);
    }

    /** Mutation forwarder for glDisable. */
    @DontObfuscate
    public static void onExternalDisable(int target) {
        // Uses the same gate as onExternalEnable, but clears the flag.
        if (!useShadow()) {
            return;
        }
        setEnabled(target, false);
    }

    /**
     * Maps a capability to its boolean field. Capabilities not listed fall through the switch with
     * no effect.
     */
    private static void setEnabled(int target, boolean enabled) {
        switch (target) {
            case GL11.GL_SCISSOR_TEST:
                shadowScissorTest = enabled;
                break;
            case GL11.GL_DEPTH_TEST:
                shadowDepthTest = enabled;
                break;
            case GL11.GL_BLEND:
                shadowBlend = enabled;
                break;
            case GL11.GL_STENCIL_TEST:
                shadowStencilTest = enabled;
                break;
            case GL11.GL_CULL_FACE:
                shadowCullFace = enabled;
                break;
            case GL11.GL_POLYGON_OFFSET_FILL:
                shadowPolygonOffsetFill = enabled;
                break;
        }
    }

    /**
     * glStencilFunc sets both faces, so this reuses the separate form with GL_FRONT_AND_BACK.
     */
    @DontObfuscate
    public static void onExternalStencilFunc(int func, int ref, int mask) {
        onExternalStencilFuncSeparate(GL11.GL_FRONT_AND_BACK, func, ref, mask);
    }

    /**
     * GL_FRONT updates only the front fields, GL_BACK only the back fields, and GL_FRONT_AND_BACK
     * both; any other face value changes nothing.
     */
    @DontObfuscate
    public static void onExternalStencilFuncSeparate(int face, int func, int ref, int mask) {
        if (!useShadow()) {
            return;
        }
        if (face == GL11.GL_FRONT || face == GL11.GL_FRONT_AND_BACK) {
            shadowStencilFrontFunc = func;
            shadowStencilFrontRef = ref;
            shadowStencilFrontValueMask = mask;
        }
        if (face == GL11.GL_BACK || face == GL11.GL_FRONT_AND_BACK) {
            shadowStencilBackFunc = func;
            shadowStencilBackRef = ref;
            shadowStencilBackValueMask = mask;
        }
    }

    /**
     * glStencilOp applies to both faces, so this delegates with GL_FRONT_AND_BACK.
     */
    @DontObfuscate
    public static void onExternalStencilOp(int fail, int depthFail, int pass) {
        onExternalStencilOpSeparate(GL11.GL_FRONT_AND_BACK, fail, depthFail, pass);
    }

    /**
     * Face selection follows the same three-way rule as onExternalStencilFuncSeparate.
     */
    @DontObfuscate
    public static void onExternalStencilOpSeparate(int face, int fail, int depthFail, int pass) {
        if (!useShadow()) {
            return;
        }
        if (face == GL11.GL_FRONT || face == GL11.GL_FRONT_AND_BACK) {
            shadowStencilFrontFail = fail;
            shadowStencilFrontDepthFail = depthFail;
            shadowStencilFrontPass = pass;
        }
        if (face == GL11.GL_BACK || face == GL11.GL_FRONT_AND_BACK) {
            shadowStencilBackFail = fail;
            shadowStencilBackDepthFail = depthFail;
            shadowStencilBackPass = pass;
        }
    }

    /**
     * glStencilMask writes the write masks of both faces.
     */
    @DontObfuscate
    public static void onExternalStencilMask(int mask) {
        onExternalStencilMaskSeparate(GL11.GL_FRONT_AND_BACK, mask);
    }

    /**
     * Stores write masks per face. The -1 default means every stencil bit is writable.
     */
    @DontObfuscate
    public static void onExternalStencilMaskSeparate(int face, int mask) {
        if (!useShadow()) {
            return;
        }
        if (face == GL11.GL_FRONT || face == GL11.GL_FRONT_AND_BACK) {
            shadowStencilFrontWriteMask = mask;
        }
        if (face == GL11.GL_BACK || face == GL11.GL_FRONT_AND_BACK) {
            shadowStencilBackWriteMask = mask;
        }
    }

    /**
     * Stores which face is culled. Whether culling happens at all is the separate GL_CULL_FACE
     * enable, handled in setEnabled.
     */
    @DontObfuscate
    public static void onExternalCullFace(int mode) {
        if (!useShadow()) {
            return;
        }
        shadowCullFaceMode = mode;
    }

    /**
     * Stores the winding that counts as front-facing, exactly as passed.
     */
    @DontObfuscate
    public static void onExternalFrontFace(int mode) {
        if (!useShadow()) {
            return;
        }
        shadowFrontFace = mode;
    }

    /**
     * Front, back or both faces are chosen by the same rule as in the stencil hooks.
     */
    @DontObfuscate
    public static void onExternalPolygonMode(int face, int mode) {
        if (!useShadow()) {
            return;
        }
        if (face == GL11.GL_FRONT || face == GL11.GL_FRONT_AND_BACK) {
            shadowPolygonModeFront = mode;
        }
        if (face == GL11.GL_BACK || face == GL11.GL_FRONT_AND_BACK) {
            shadowPolygonModeBack = mode;
        }
    }

    /**
     * Factor and units are stored as given. Whether the offset applies to filled polygons depends
     * on the GL_POLYGON_OFFSET_FILL enable.
     */
    @DontObfuscate
    public static void onExternalPolygonOffset(float factor, float units) {
        if (!useShadow()) {
            return;
        }
        shadowPolygonOffsetFactor = factor;
        shadowPolygonOffsetUnits = units;
    }

    /**
     * Records factor and units through onExternalPolygonOffset. The clamp value is not mirrored.
     */
    @DontObfuscate
    public static void onExternalPolygonOffsetClamp(float factor, float units, float clamp) {
        onExternalPolygonOffset(factor, units);
    }

    /**
     * Program 0 is stored like any other name.
     */
    @DontObfuscate
    public static void onExternalUseProgram(int program) {
        if (!useShadow()) {
            return;
        }
        shadowProgram = program;
    }

    /**
     * Stores the depth write flag; getters report it as GL_DEPTH_WRITEMASK.
     */
    @DontObfuscate
    public static void onExternalDepthMask(boolean enabled) {
        if (!useShadow()) {
            return;
        }
        shadowDepthMask = enabled;
    }

    /**
     * Stores the depth comparison function as passed.
     */
    @DontObfuscate
    public static void onExternalDepthFunc(int func) {
        if (!useShadow()) {
            return;
        }
        shadowDepthFunc = func;
    }

    /** Mutation forwarder for glBindFramebuffer. */
    @DontObfuscate
    public static void onExternalFramebufferBind(int target, int framebuffer) {
        // GL_FRAMEBUFFER sets both the draw and read bindings, and each specific target sets one
        // of them; any other target leaves both unchanged.
        if (!useShadow()) {
            return;
        }
        if (target == GL30.GL_FRAMEBUFFER || target == GL30.GL_DRAW_FRAMEBUFFER) {
            shadowDrawFramebuffer = framebuffer;
        }
        if (target == GL30.GL_FRAMEBUFFER || target == GL30.GL_READ_FRAMEBUFFER) {
            shadowReadFramebuffer = framebuffer;
        }
    }

    /**
     * The integer arguments are widened to floats for the shared viewport() store.
     */
    @DontObfuscate
    public static void onExternalViewport(int x, int y, int w, int h) {
        if (!useShadow()) {
            return;
        }
        viewport(x, y, w, h);
    }

    /** Stores the viewport; negative sizes are ignored. */
    private static void viewport(float x, float y, float width, float height) {
        // GL rejects a negative width or height with GL_INVALID_VALUE and keeps its old viewport.
        // Skipping the store keeps the shadow equal to the driver.
        if (width < 0F || height < 0F) {
            return;
        }
        shadowViewportX = x;
        shadowViewportY = y;
        shadowViewportWidth = width;
        shadowViewportHeight = height;
    }

    /**
     * Uses the same gate as onExternalViewport; scissor() applies the negative-size rule.
     */
    @DontObfuscate
    public static void onExternalScissor(int x, int y, int w, int h) {
        if (!useShadow()) {
            return;
        }
        scissor(x, y, w, h);
    }

    /** Stores the scissor box; negative sizes are ignored. */
    private static void scissor(int x, int y, int width, int height) {
        // Matches GL's rejection of negative scissor sizes. Zero sizes are stored.
        if (width < 0 || height < 0) {
            return;
        }
        shadowScissorX = x;
        shadowScissorY = y;
        shadowScissorWidth = width;
        shadowScissorHeight = height;
    }

    /** Mutation forwarder for glColorMask. */
    @DontObfuscate
    public static void onExternalColorMask(boolean r, boolean g, boolean b, boolean a) {
        // Checks the gate first; colorMask then packs the four booleans.
        if (!useShadow()) {
            return;
        }
        colorMask(r, g, b, a);
    }

    /**
     * Packs red into bit 0 through alpha into bit 3. For example, r and a alone give 1 | 8 = 9.
     */
    private static void colorMask(boolean r, boolean g, boolean b, boolean a) {
        shadowColorMask = (r ? 1 : 0) | (g ? 2 : 0) | (b ? 4 : 0) | (a ? 8 : 0);
    }

    /** Mutation forwarder for glClearColor. */
    @DontObfuscate
    public static void onExternalClearColor(float r, float g, float b, float a) {
        // validate() also reaches this with driver values, so the same gate applies there.
        if (!useShadow()) {
            return;
        }
        shadowClearR = r;
        shadowClearG = g;
        shadowClearB = b;
        shadowClearA = a;
    }

    /** Mutation forwarder for glTexParameteri; handled by the texture shadow. */
    @DontObfuscate
    public static void onExternalTexParameter(int target, int pname, int param) {
        // There is no useShadow gate here; any gating is left to TextureBindingShadow.
        TextureBindingShadow.onExternalTexParameter(target, pname, param);
    }

    /** Float overload ({@code glTexParameterf}): truncates to an int param. */
    @DontObfuscate
    public static void onExternalTexParameterFloat(int target, int pname, float param) {
        // Java's int cast truncates toward zero, so 2.9f becomes 2 and -2.9f becomes -2.
        onExternalTexParameter(target, pname, (int) param);
    }

    /** Pointer overload of {@code glTexParameteriv}: forwards the native address of the params. */
    @DontObfuscate
    public static void onExternalTexParameterInts(int target, int pname, long params) {
        // params is a native address, and false tells the texture shadow that the values are ints.
        TextureBindingShadow.onExternalTexParameterPointer(target, pname, params, false);
    }

    /** Pointer overload of {@code glTexParameterfv}: forwards the native address of the params. */
    @DontObfuscate
    public static void onExternalTexParameterFloats(int target, int pname, long params) {
        // Same as the int pointer form, except that true tells the texture shadow the values are
        // floats.
        TextureBindingShadow.onExternalTexParameterPointer(target, pname, params, true);
    }

    /** Mutation forwarder for glBindRenderbuffer. */
    @DontObfuscate
    public static void onExternalBindRenderbuffer(int target, int renderbuffer) {
        // target is not examined; every bind updates the single renderbuffer field.
        if (!useShadow()) {
            return;
        }
        shadowRenderbuffer = renderbuffer;
    }

    /**
     * Mutation forwarder for glDeleteFramebuffers: resets matching draw/read framebuffer bindings
     * to 0 and drops the deleted framebuffers' draw-buffer state.
     */
    @DontObfuscate
    public static void onExternalDeleteFramebuffers(int n, long framebuffers) {
        // Reads n ints from the native array in 4-byte steps, skipping name 0 because GL ignores
        // it. A deleted name resets any matching draw or read binding to 0, the binding GL falls
        // back to on deletion. Its draw-buffer entry is also dropped, so a reused name starts with
        // no record.
        if (!useShadow()) {
            return;
        }
        for (int i = 0; i < n; i++) {
            int fb = MemoryUtil.memGetInt(framebuffers + (long) i * Integer.BYTES);
            if (fb == 0) {
                continue;
            }
            if (shadowDrawFramebuffer == fb) {
                shadowDrawFramebuffer = 0;
            }
            if (shadowReadFramebuffer == fb) {
                shadowReadFramebuffer = 0;
            }
            shadowDrawBuffers.remove(fb);
        }
    }

    /**
     * Mutation forwarders for glDrawBuffer / glDrawBuffers and the DSA
     * glNamedFramebufferDrawBuffer(s) variants: the non-DSA forms key the currently bound draw
     * framebuffer, the DSA forms their explicit {@code framebuffer} argument.
     */
    @DontObfuscate
    public static void onExternalDrawBuffer(int buffer) {
        // Keyed by the bound draw framebuffer. While framebuffer 0 is bound, setDrawBuffers
        // records nothing.
        if (!useShadow()) {
            return;
        }
        setDrawBuffers(shadowDrawFramebuffer, drawBuffersOf(buffer));
    }

    /**
     * Encodes the n entries at the native address. An n of 0 encodes as 0, the same value as
     * GL_NONE.
     */
    @DontObfuscate
    public static void onExternalDrawBuffers(int n, long buffers) {
        if (!useShadow()) {
            return;
        }
        setDrawBuffers(shadowDrawFramebuffer, drawBuffersOf(n, buffers));
    }

    /**
     * The DSA form keys the named framebuffer, whatever is currently bound.
     */
    @DontObfuscate
    public static void onExternalNamedFramebufferDrawBuffer(int framebuffer, int buffer) {
        if (!useShadow()) {
            return;
        }
        setDrawBuffers(framebuffer, drawBuffersOf(buffer));
    }

    /**
     * Pointer-list DSA form, encoded like onExternalDrawBuffers.
     */
    @DontObfuscate
    public static void onExternalNamedFramebufferDrawBuffers(int framebuffer, int n, long buffers) {
        if (!useShadow()) {
            return;
        }
        setDrawBuffers(framebuffer, drawBuffersOf(n, buffers));
    }

    /** Records the encoded draw-buffer state of a non-default framebuffer. */
    private static void setDrawBuffers(int framebuffer, int drawBuffers) {
        // The default framebuffer is never stored, and getShadowDrawBuffers reports
        // DRAW_BUFFERS_OTHER for it, so no stale count can be read back for name 0.
        if (framebuffer != 0) {
            shadowDrawBuffers.put(framebuffer, drawBuffers);
        }
    }

    /** Encodes a single draw buffer; anything but GL_NONE or GL_COLOR_ATTACHMENT0 is other state. */
    private static int drawBuffersOf(int buffer) {
        // GL_NONE maps to 0, matching an empty list, and GL_COLOR_ATTACHMENT0 maps to a count of
        // 1.
        if (buffer == GL11.GL_NONE) {
            return 0;
        }
        return buffer == GL30.GL_COLOR_ATTACHMENT0 ? 1 : DRAW_BUFFERS_OTHER;
    }

    /**
     * Encodes a native draw-buffer list: GL_COLOR_ATTACHMENT0..count-1 in order encodes as
     * {@code count}, any other list as {@link #DRAW_BUFFERS_OTHER}.
     */
    private static int drawBuffersOf(int count, long buffers) {
        // Stops at the first entry out of order. For example, ATT0, ATT1 gives 2, while ATT1 alone
        // or ATT0, ATT2 gives DRAW_BUFFERS_OTHER.
        for (int i = 0; i < count; i++) {
            if (MemoryUtil.memGetInt(buffers + (long) i * Integer.BYTES)
                    != GL30.GL_COLOR_ATTACHMENT0 + i) {
                return DRAW_BUFFERS_OTHER;
            }
        }
        return count;
    }

    /**
     * Java-array version of the same encoding. An empty array gives 0.
     */
    private static int drawBuffersOf(int[] buffers) {
        for (int i = 0; i < buffers.length; i++) {
            if (buffers[i] != GL30.GL_COLOR_ATTACHMENT0 + i) {
                return DRAW_BUFFERS_OTHER;
            }
        }
        return buffers.length;
    }

    /**
     * Mutation forwarder for glDeleteRenderbuffers: resets a matching shadowed
     * RENDERBUFFER_BINDING to 0.
     */
    @DontObfuscate
    public static void onExternalDeleteRenderbuffers(int n, long renderbuffers) {
        // Only a matching bound name is reset to 0, since GL unbinds a renderbuffer that is
        // deleted while bound. Zero entries never match.
        if (!useShadow()) {
            return;
        }
        for (int i = 0; i < n; i++) {
            int rb = MemoryUtil.memGetInt(renderbuffers + (long) i * Integer.BYTES);
            if (rb != 0 && shadowRenderbuffer == rb) {
                shadowRenderbuffer = 0;
            }
        }
    }

    /** Mutation forwarders for glBlendFunc / glBlendFuncSeparate. */
    @DontObfuscate
    public static void onExternalBlendFunc(int sfactor, int dfactor) {
        // glBlendFunc uses the same factors for RGB and alpha, so both pairs receive sfactor and
        // dfactor.
        onExternalBlendFuncSeparate(sfactor, dfactor, sfactor, dfactor);
    }

    /**
     * Checks the gate, then stores all four factors together.
     */
    @DontObfuscate
    public static void onExternalBlendFuncSeparate(
            int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (!useShadow()) {
            return;
        }
        blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    /**
     * Shared by the hooks and validateBlendFactors. It stores without a gate, so validate can take
     * driver values directly.
     */
    private static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        shadowBlendSrcRgb = srcRgb;
        shadowBlendDstRgb = dstRgb;
        shadowBlendSrcAlpha = srcAlpha;
        shadowBlendDstAlpha = dstAlpha;
    }

    /** Mutation forwarders for glBlendEquation / glBlendEquationSeparate. */
    @DontObfuscate
    public static void onExternalBlendEquation(int mode) {
        // glBlendEquation uses one mode for both RGB and alpha.
        onExternalBlendEquationSeparate(mode, mode);
    }

    /**
     * Checks the gate, then stores both equations.
     */
    @DontObfuscate
    public static void onExternalBlendEquationSeparate(int modeRgb, int modeAlpha) {
        if (!useShadow()) {
            return;
        }
        blendEquationSeparate(modeRgb, modeAlpha);
    }

    /**
     * An ungated store, shared with validateBlendFactors.
     */
    private static void blendEquationSeparate(int modeRgb, int modeAlpha) {
        shadowBlendEquationRgb = modeRgb;
        shadowBlendEquationAlpha = modeAlpha;
    }

    // -------------------------------------------------------------------------
    // Indexed forwarders: only index zero is shadowed
    // -------------------------------------------------------------------------

    @DontObfuscate
    public static void onExternalEnableIndexed(int target, int index) {
        // The cheap index test runs first, so nonzero indices skip the thread and context checks.
        // Index 0 updates the same fields as the non-indexed forms.
        if (index != 0 || !useShadow()) {
            return;
        }
        setIndexedEnabled(target, true);
    }

    @DontObfuscate
    public static void onExternalDisableIndexed(int target, int index) {
        // Disable counterpart of onExternalEnableIndexed, with the same index-zero rule.
        if (index != 0 || !useShadow()) {
            return;
        }
        setIndexedEnabled(target, false);
    }

    /**
     * Only blend and scissor test are mirrored for indexed enables. Any other target is ignored,
     * even at index 0.
     */
    private static void setIndexedEnabled(int target, boolean enabled) {
        if (target != GL11.GL_BLEND && target != GL11.GL_SCISSOR_TEST) {
            return;
        }
        setEnabled(target, enabled);
    }

    /**
     * Only draw buffer 0's color mask is mirrored in shadowColorMask.
     */
    @DontObfuscate
    public static void onExternalColorMaskIndexed(
            int index, boolean r, boolean g, boolean b, boolean a) {
        if (index != 0 || !useShadow()) {
            return;
        }
        colorMask(r, g, b, a);
    }

    /** Indexed forwarders for glBlendFunci / glBlendFuncSeparatei. */
    @DontObfuscate
    public static void onExternalBlendFuncIndexed(int index, int sfactor, int dfactor) {
        // Both factor pairs receive sfactor and dfactor; the index filtering happens in the
        // separate form.
        onExternalBlendFuncSeparateIndexed(index, sfactor, dfactor, sfactor, dfactor);
    }

    /**
     * Applies the index-zero rule, then the same ungated factor store as the non-indexed hook.
     */
    @DontObfuscate
    public static void onExternalBlendFuncSeparateIndexed(
            int index, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (index != 0 || !useShadow()) {
            return;
        }
        blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    /**
     * One mode is used for both RGB and alpha; the index is filtered in the separate form.
     */
    @DontObfuscate
    public static void onExternalBlendEquationIndexed(int index, int mode) {
        onExternalBlendEquationSeparateIndexed(index, mode, mode);
    }

    /**
     * Only buffer 0's blend equations are mirrored.
     */
    @DontObfuscate
    public static void onExternalBlendEquationSeparateIndexed(int index, int modeRgb, int modeAlpha) {
        if (index != 0 || !useShadow()) {
            return;
        }
        blendEquationSeparate(modeRgb, modeAlpha);
    }

    /** Indexed and array viewport/scissor forwarders; only the index-zero entry is shadowed. */
    @DontObfuscate
    public static void onExternalViewportIndexed(int index, float x, float y, float width, float height) {
        // The float arguments go straight to viewport(), which still drops negative sizes.
        if (index != 0 || !useShadow()) {
            return;
        }
        viewport(x, y, width, height);
    }

    /**
     * v points at four floats: x, y, width and height.
     */
    @DontObfuscate
    public static void onExternalViewportIndexedVector(int index, long v) {
        if (index != 0 || !useShadow()) {
            return;
        }
        indexedViewport(v);
    }

    /**
     * Only the first group of four floats at v, which is viewport 0, is read.
     */
    @DontObfuscate
    public static void onExternalViewportArray(int first, int count, long v) {
        // The range [first, first + count) covers index zero only when first == 0 and count > 0.
        if (first != 0 || count <= 0 || !useShadow()) {
            return;
        }
        indexedViewport(v);
    }

    /**
     * Reads four consecutive 4-byte floats from the native address. viewport() again drops
     * negative sizes.
     */
    private static void indexedViewport(long v) {
        viewport(
                MemoryUtil.memGetFloat(v),
                MemoryUtil.memGetFloat(v + Float.BYTES),
                MemoryUtil.memGetFloat(v + 2L * Float.BYTES),
                MemoryUtil.memGetFloat(v + 3L * Float.BYTES));
    }

    /**
     * The int arguments pass to the int overload of scissor, which applies the negative-size rule.
     */
    @DontObfuscate
    public static void onExternalScissorIndexed(int index, int x, int y, int width, int height) {
        if (index != 0 || !useShadow()) {
            return;
        }
        scissor(x, y, width, height);
    }

    /**
     * v points at four ints: x, y, width and height.
     */
    @DontObfuscate
    public static void onExternalScissorIndexedVector(int index, long v) {
        if (index != 0 || !useShadow()) {
            return;
        }
        scissor(v);
    }

    /**
     * Only the first four ints, scissor box 0, are read.
     */
    @DontObfuscate
    public static void onExternalScissorArray(int first, int count, long v) {
        // Same rule as onExternalViewportArray above.
        if (first != 0 || count <= 0 || !useShadow()) {
            return;
        }
        scissor(v);
    }

    /**
     * Reads x, y, width and height from four consecutive 4-byte ints.
     */
    private static void scissor(long v) {
        scissor(
                MemoryUtil.memGetInt(v),
                MemoryUtil.memGetInt(v + Integer.BYTES),
                MemoryUtil.memGetInt(v + 2L * Integer.BYTES),
                MemoryUtil.memGetInt(v + 3L * Integer.BYTES));
    }

    // -------------------------------------------------------------------------
    // Buffer and vertex array forwarders
    // -------------------------------------------------------------------------

    @DontObfuscate
    public static void onExternalBindBuffer(int target, int buffer) {
        // Buffer bindings are held in GlBufferShadow, which applies its own checks.
        GlBufferShadow.onExternalBindBuffer(target, buffer);
    }

    /**
     * Only target and buffer are forwarded; the indexed binding point is not mirrored.
     */
    @DontObfuscate
    public static void onExternalBindBufferBase(int target, int index, int buffer) {
        onExternalBindBuffer(target, buffer);
    }

    /**
     * Offset, size and index are dropped; only the general binding for the target is recorded.
     */
    @DontObfuscate
    public static void onExternalBindBufferRange(
            int target, int index, int buffer, long offset, long size) {
        onExternalBindBuffer(target, buffer);
    }

    /**
     * Vertex array binding lives in GlBufferShadow, which also answers getShadowVao.
     */
    @DontObfuscate
    public static void onExternalBindVertexArray(int vao) {
        GlBufferShadow.onExternalBindVertexArray(vao);
    }

    /**
     * The DSA element-buffer form passes the named vertex array and buffer on unchanged.
     */
    @DontObfuscate
    public static void onExternalVertexArrayElementBuffer(int vao, int buffer) {
        GlBufferShadow.onExternalVertexArrayElementBuffer(vao, buffer);
    }

    /**
     * n names at a native address, handed to GlBufferShadow.
     */
    @DontObfuscate
    public static void onExternalDeleteBuffers(int n, long buffers) {
        GlBufferShadow.onExternalDeleteBuffers(n, buffers);
    }

    @DontObfuscate
    public static void onExternalDeleteVertexArrays(int n, long vertexArrays) {
        GlBufferShadow.onExternalDeleteVertexArrays(n, vertexArrays);
    }

    // Pixel store forwarders; the float overload truncates to an int param.
    @DontObfuscate
    public static void onExternalPixelStore(int pname, int param) {
        // Pixel store state lives in PixelStoreState, which also answers the pack and unpack
        // getters above.
        PixelStoreState.onExternalPixelStore(pname, param);
    }

    @DontObfuscate
    public static void onExternalPixelStoreFloat(int pname, float param) {
        onExternalPixelStore(pname, (int) param);
    }

    // -----------------------------------------------------------------------
    // Texture forwarders
    // -----------------------------------------------------------------------

    @DontObfuscate
    public static void onExternalActiveTexture(int texture) {
        // Texture units, bindings, samplers and parameters all live in TextureBindingShadow.
        TextureBindingShadow.onExternalActiveTexture(texture);
    }

    @DontObfuscate
    public static void onExternalBindTexture(int target, int texture) {
        TextureBindingShadow.onExternalBindTexture(target, texture);
    }

    @DontObfuscate
    public static void onExternalBindSampler(int unit, int sampler) {
        TextureBindingShadow.onExternalBindSampler(unit, sampler);
    }

    @DontObfuscate
    public static void onExternalTextureParameter(int texture, int pname, int param) {
        TextureBindingShadow.onExternalTextureParameter(texture, pname, param);
    }

    @DontObfuscate
    public static void onExternalTextureParameterFloat(int texture, int pname, float param) {
        // Uses the same truncation toward zero as onExternalTexParameterFloat.
        onExternalTextureParameter(texture, pname, (int) param);
    }

    /** Pointer overload of {@code glTextureParameteriv}: forwards the native address of the params. */
    @DontObfuscate
    public static void onExternalTextureParameterInts(int texture, int pname, long params) {
        TextureBindingShadow.onExternalTextureParameterPointer(texture, pname, params, false);
    }

    /** Pointer overload of {@code glTextureParameterfv}: forwards the native address of the params. */
    @DontObfuscate
    public static void onExternalTextureParameterFloats(int texture, int pname, long params) {
        TextureBindingShadow.onExternalTextureParameterPointer(texture, pname, params, true);
    }

    /** DSA creation (glCreateTextures). */
    @DontObfuscate
    public static void onExternalCreateTextures(int target, int n, long textures) {
        // textures is the native address of n texture names created for the target.
        TextureBindingShadow.onExternalCreateTextures(target, n, textures);
    }

    /**
     * Binds a texture to a unit directly, as the DSA form does.
     */
    @DontObfuscate
    public static void onExternalBindTextureUnit(int unit, int texture) {
        TextureBindingShadow.onExternalBindTextureUnit(unit, texture);
    }

    /**
     * count names starting at unit first, read from the native address.
     */
    @DontObfuscate
    public static void onExternalBindTextures(int first, int count, long textures) {
        TextureBindingShadow.onExternalBindTextures(first, count, textures);
    }

    @DontObfuscate
    public static void onExternalBindSamplers(int first, int count, long samplers) {
        TextureBindingShadow.onExternalBindSamplers(first, count, samplers);
    }

    /**
     * n names at a native address, handed to the texture shadow.
     */
    @DontObfuscate
    public static void onExternalDeleteTextures(int n, long textures) {
        TextureBindingShadow.onExternalDeleteTextures(n, textures);
    }

    @DontObfuscate
    public static void onExternalDeleteSamplers(int count, long samplers) {
        TextureBindingShadow.onExternalDeleteSamplers(count, samplers);
    }

    // -----------------------------------------------------------------------
    // Java-array overloads: copy the values to stack memory and delegate to the pointer forms
    // -----------------------------------------------------------------------

    @DontObfuscate
    public static void onExternalDeleteTextures(int[] textures) {
        // The gate and the null and empty checks run before any stack allocation. The stack buffer
        // lives only until the try block closes, so the pointer form must finish with the address
        // inside it.
        if (!useShadow() || textures == null || textures.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(textures);
            onExternalDeleteTextures(textures.length, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Copies the ints to the stack and calls the pointer form with int semantics.
     */
    @DontObfuscate
    public static void onExternalTexParameterInts(int target, int pname, int[] values) {
        if (!useShadow() || values == null || values.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(values);
            onExternalTexParameterInts(target, pname, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Copies the floats to the stack and calls the pointer form with float semantics.
     */
    @DontObfuscate
    public static void onExternalTexParameterFloats(int target, int pname, float[] values) {
        if (!useShadow() || values == null || values.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.floats(values);
            onExternalTexParameterFloats(target, pname, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Uses the same copy-and-delegate pattern for buffer names.
     */
    @DontObfuscate
    public static void onExternalDeleteBuffers(int[] buffers) {
        if (!useShadow() || buffers == null || buffers.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffersBuffer = stack.ints(buffers);
            onExternalDeleteBuffers(buffers.length, MemoryUtil.memAddress(buffersBuffer));
        }
    }

    /**
     * The pointer form checks useShadow again before clearing bindings.
     */
    @DontObfuscate
    public static void onExternalDeleteFramebuffers(int[] framebuffers) {
        if (!useShadow() || framebuffers == null || framebuffers.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(framebuffers);
            onExternalDeleteFramebuffers(framebuffers.length, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * The pointer form checks useShadow again before resetting the binding.
     */
    @DontObfuscate
    public static void onExternalDeleteRenderbuffers(int[] renderbuffers) {
        if (!useShadow() || renderbuffers == null || renderbuffers.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(renderbuffers);
            onExternalDeleteRenderbuffers(renderbuffers.length, MemoryUtil.memAddress(buffers));
        }
    }

    /** Array-valued draw-buffer forms use the same encoding as the pointer forms. */
    @DontObfuscate
    public static void onExternalDrawBuffers(int[] buffers) {
        // There is no length check, so an empty array encodes as 0, the GL_NONE encoding, and is
        // stored.
        if (!useShadow() || buffers == null) {
            return;
        }
        setDrawBuffers(shadowDrawFramebuffer, drawBuffersOf(buffers));
    }

    @DontObfuscate
    public static void onExternalNamedFramebufferDrawBuffers(int framebuffer, int[] buffers) {
        // Array DSA form: it keys the named framebuffer and allows an empty array, just like
        // onExternalDrawBuffers.
        if (!useShadow() || buffers == null) {
            return;
        }
        setDrawBuffers(framebuffer, drawBuffersOf(buffers));
    }

    /**
     * Uses the same copy-and-delegate pattern for vertex array names.
     */
    @DontObfuscate
    public static void onExternalDeleteVertexArrays(int[] vertexArrays) {
        if (!useShadow() || vertexArrays == null || vertexArrays.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(vertexArrays);
            onExternalDeleteVertexArrays(vertexArrays.length, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Uses the same copy-and-delegate pattern for sampler names.
     */
    @DontObfuscate
    public static void onExternalDeleteSamplers(int[] samplers) {
        if (!useShadow() || samplers == null || samplers.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(samplers);
            onExternalDeleteSamplers(samplers.length, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * The count is values.length / 4 rounded down, so 8 floats give 2 viewports and 3 floats give
     * 0, which the pointer form ignores. first must still be 0 for viewport 0 to be read.
     */
    @DontObfuscate
    public static void onExternalViewportArray(int first, float[] values) {
        if (!useShadow() || values == null || values.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.floats(values);
            onExternalViewportArray(first, values.length / 4, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * The pointer form reads the first four floats of the copy as viewport index.
     */
    @DontObfuscate
    public static void onExternalViewportIndexedVector(int index, float[] v) {
        if (!useShadow() || v == null || v.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.floats(v);
            onExternalViewportIndexedVector(index, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Uses the same count rule for scissor boxes: 12 ints give 3, and fewer than 4 give 0.
     */
    @DontObfuscate
    public static void onExternalScissorArray(int first, int[] values) {
        if (!useShadow() || values == null || values.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(values);
            onExternalScissorArray(first, values.length / 4, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * The pointer form reads the first four ints of the copy as the scissor box for index.
     */
    @DontObfuscate
    public static void onExternalScissorIndexedVector(int index, int[] v) {
        if (!useShadow() || v == null || v.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(v);
            onExternalScissorIndexedVector(index, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Copies the names and passes first and the array length as the count to TextureBindingShadow.
     */
    @DontObfuscate
    public static void onExternalBindTextures(int first, int[] textures) {
        if (!useShadow() || textures == null || textures.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(textures);
            onExternalBindTextures(first, textures.length, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Uses the same pattern for samplers, starting at unit first.
     */
    @DontObfuscate
    public static void onExternalBindSamplers(int first, int[] samplers) {
        if (!useShadow() || samplers == null || samplers.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(samplers);
            onExternalBindSamplers(first, samplers.length, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Copies the created names so the pointer form can read them by address.
     */
    @DontObfuscate
    public static void onExternalCreateTextures(int target, int[] textures) {
        if (!useShadow() || textures == null || textures.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(textures);
            onExternalCreateTextures(target, textures.length, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Copies the ints and calls the DSA pointer form with int semantics.
     */
    @DontObfuscate
    public static void onExternalTextureParameterInts(int texture, int pname, int[] values) {
        if (!useShadow() || values == null || values.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.ints(values);
            onExternalTextureParameterInts(texture, pname, MemoryUtil.memAddress(buffers));
        }
    }

    /**
     * Copies the floats and calls the DSA pointer form with float semantics.
     */
    @DontObfuscate
    public static void onExternalTextureParameterFloats(int texture, int pname, float[] values) {
        if (!useShadow() || values == null || values.length == 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var buffers = stack.floats(values);
            onExternalTextureParameterFloats(texture, pname, MemoryUtil.memAddress(buffers));
        }
    }
}
