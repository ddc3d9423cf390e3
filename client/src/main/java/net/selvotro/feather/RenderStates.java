package net.selvotro.feather;

import it.unimi.dsi.fastutil.booleans.BooleanArrayList;
import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.selvotro.feather.renderer.opengl.shadow.FGlStateShadow;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;
import static org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER;
import static org.lwjgl.opengl.GL15.GL_ELEMENT_ARRAY_BUFFER;
import static org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_RENDERBUFFER;

/**
 * Stack-based save/restore of OpenGL state for nested rendering operations.
 *
 * <p>Each save operation pushes the current state, read from the CPU-side shadow state
 * ({@link FGlStateShadow}), onto a stack, and each reset operation pops the most recent entry
 * and restores it. Saves and resets must be paired so that nested operations do not interfere
 * with the outer state.
 *
 * <p>Primitive values are kept in fastutil primitive lists; multi-value states are kept as
 * small holder objects. Temporary arrays are reused when reading from the shadow state.
 */
public class RenderStates implements GlStateSnapshot {

    private static final FeatherAssert invariantChecker = Assertions.forName("NestedStateManager");

    /**
     * Singleton instance. All state management goes through this.
     */
    public static final RenderStates INSTANCE = new RenderStates();

    /**
     * Maximum expected depth of the texture binding stack.
     * Exceeding it indicates unbalanced save/reset calls.
     */
    private static final int MAX_STACK_DEPTH = 4096;

    // ========== Texture unit state ==========
    // texture unit state: tracks which texture unit is "active" (GL_TEXTURE0 + index).
    private final IntArrayList textureUnitStack = new IntArrayList();

    // ========== Texture binding state ==========
    // texture binding stack: stores {texture, target, activeUnit} states
    private final ObjectArrayList<TextureState> textureBindingStack = new ObjectArrayList<>();

    // ========== Sampler binding state ==========
    // sampler binding stack: saves the sampler object bound to a texture unit.
    // used with the sampler backend.
    private final ObjectArrayList<TextureState> samplerBindingStack = new ObjectArrayList<>();

    // ========== Texture filter state ==========
    // texture filter stack: captures the four texture parameter values, read from a single long
    // packed by getShadowTextureFilters: minFilter | magFilter<<16 | wrapS<<32 | wrapT<<48
    private final ObjectArrayList<TextureState> textureFiltersStack = new ObjectArrayList<>();

    // ========== Buffer binding state ==========
    // buffer binding stacks: separate stack for each buffer target (e.g., GL_ARRAY_BUFFER)
    // Key: buffer target (GL_ARRAY_BUFFER, etc.), Value: stack of saved buffer IDs for that target
    private final Int2ObjectMap<IntArrayList> bufferBindingStacks = new Int2ObjectArrayMap<>();

    // ========== Framebuffer state ==========
    private final IntArrayList framebufferDrawStack = new IntArrayList(4);
    private final IntArrayList framebufferReadStack = new IntArrayList(4);

    // ========== Program (shader) state ==========
    private final IntArrayList programStack = new IntArrayList();

    // ========== Viewport state ==========
    private final FloatArrayList viewportXStack = new FloatArrayList(4);
    private final FloatArrayList viewportYStack = new FloatArrayList(4);
    private final FloatArrayList viewportWidthStack = new FloatArrayList(4);
    private final FloatArrayList viewportHeightStack = new FloatArrayList(4);

    // ========== VAO/VBO/EBO state ==========
    private final IntArrayList vaoStack = new IntArrayList();
    private final IntArrayList vboStack = new IntArrayList();
    private final IntArrayList eboStack = new IntArrayList();

    // ========== Renderbuffer state ==========
    private final IntArrayList renderbufferStack = new IntArrayList();

    // ========== Stencil state ==========
    private final ObjectArrayList<StencilState> stencilStack = new ObjectArrayList<>();

    // ========== Scissor test state ==========
    private final BooleanArrayList scissorTestStack = new BooleanArrayList();

    // ========== Scissor box state ==========
    private final ObjectArrayList<ScissorBoxState> scissorBoxStack = new ObjectArrayList<>();

    // ========== Clear color state ==========
    private final ObjectArrayList<ClearColorState> clearColorStack = new ObjectArrayList<>();

    // ========== Depth mask state ==========
    private final BooleanArrayList depthMaskStack = new BooleanArrayList();

    // ========== Color mask state ==========
    private final IntArrayList colorMaskStack = new IntArrayList(4);

    // ========== Temp arrays for zero-allocation operations ==========
    // Reused across multiple save operations to avoid per-call allocations.
    // These are safe because saves are sequential and arrays are consumed immediately.
    private final int[] tempIntValues = new int[4];     // For getShadowScissorBox, getShadowPolygonMode
    /**
     * Shared by saveViewport and saveClearColor. Each save copies the values out before returning.
     */
    private final float[] tempFloatValues = new float[4]; // For getShadowViewport, getShadowClearColor
    /**
     * One slot per stencil value, matching the 15-entry layout documented in saveStencilStateFull.
     */
    private final int[] stencilStateValues = new int[15]; // For getShadowStencilState

    // ========== Pixel store state ==========
    private final ObjectArrayList<PixelStoreUnpackState> pixelStoreUnpackStack = new ObjectArrayList<>();
    private final ObjectArrayList<PixelStorePackState> pixelStorePackStack = new ObjectArrayList<>();

    // ========== Blend state ==========
    private final ObjectArrayList<BlendState> blendStateStack = new ObjectArrayList<>();

    // ========== Depth test state ==========
    private final ObjectArrayList<DepthTestState> depthTestStateStack = new ObjectArrayList<>();

    // ========== Cull face state ==========
    private final ObjectArrayList<CullFaceState> cullFaceStateStack = new ObjectArrayList<>();

    // ========== Polygon mode state ==========
    private final ObjectArrayList<PolygonModeState> polygonModeStack = new ObjectArrayList<>();

    // ========== Polygon offset state ==========
    private final ObjectArrayList<PolygonOffsetState> polygonOffsetStack = new ObjectArrayList<>();

    /**
     * Logger for debugging stack underflow issues.
     */
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("NestedStateManager");

    /**
     * Reports a stack underflow error with full stack trace for debugging,
     * so the calling code that popped from an empty stack can be identified.
     *
     * @param stackName Name of the stack that underflowed
     */
    private void reportUnderflow(String stackName) {
        // Stack underflow invariant violation: reset called without matching save
        String message = "Stack underflow in " + stackName + " - reset called without matching save";
        // A fresh Throwable captures the current call stack, so the logged trace points at the
        // code that called the unmatched reset.
        String stackTrace = LoggerFactory2.getStackTrace(new Throwable());
        // Every caller returns right after this report. An unmatched reset therefore changes no GL
        // state.
        invariantChecker.fail("{}: {}", message, stackTrace);

        // Also log as a warning
        LOGGER.warn("{}: {}", message, stackTrace);
    }

    public RenderStates() {
        // Initialize buffer binding stacks for each known buffer target
        for (int target : GlEnums.bufferTargets) {
            bufferBindingStacks.put(target, new IntArrayList());
        }
    }

    /**
     * Clear all stacks. Call between frames or when you need a clean slate.
     */
    public void clearAllStacks() {
        // Drops all saved entries without restoring them. The current GL state stays as it is, and
        // later resets report underflow.
        textureUnitStack.clear();
        textureBindingStack.clear();
        samplerBindingStack.clear();
        textureFiltersStack.clear();
        for (IntArrayList stack : bufferBindingStacks.values()) {
            stack.clear();
        }
        framebufferDrawStack.clear();
        framebufferReadStack.clear();
        programStack.clear();
        viewportXStack.clear();
        viewportYStack.clear();
        viewportWidthStack.clear();
        viewportHeightStack.clear();
        vaoStack.clear();
        vboStack.clear();
        eboStack.clear();
        renderbufferStack.clear();
        stencilStack.clear();
        scissorTestStack.clear();
        scissorBoxStack.clear();
        clearColorStack.clear();
        depthMaskStack.clear();
        colorMaskStack.clear();
        pixelStoreUnpackStack.clear();
        pixelStorePackStack.clear();
        blendStateStack.clear();
        depthTestStateStack.clear();
        cullFaceStateStack.clear();
        polygonModeStack.clear();
        polygonOffsetStack.clear();
    }

    /**
     * Check if any stack has data (for debugging).
     */
    public boolean hasAnyState() {
        if (!textureUnitStack.isEmpty()) return true;
        if (!textureBindingStack.isEmpty()) return true;
        if (!samplerBindingStack.isEmpty()) return true;
        if (!textureFiltersStack.isEmpty()) return true;
        for (IntArrayList stack : bufferBindingStacks.values()) {
            if (!stack.isEmpty()) return true;
        }
        if (!framebufferDrawStack.isEmpty()) return true;
        if (!programStack.isEmpty()) return true;
        // Only the X viewport stack and the draw framebuffer stack are checked. Their partner
        // stacks always have the same depth.
        if (!viewportXStack.isEmpty()) return true;
        if (!vaoStack.isEmpty()) return true;
        if (!vboStack.isEmpty()) return true;
        if (!eboStack.isEmpty()) return true;
        if (!renderbufferStack.isEmpty()) return true;
        if (!stencilStack.isEmpty()) return true;
        if (!scissorTestStack.isEmpty()) return true;
        if (!scissorBoxStack.isEmpty()) return true;
        if (!clearColorStack.isEmpty()) return true;
        if (!depthMaskStack.isEmpty()) return true;
        if (!colorMaskStack.isEmpty()) return true;
        if (!pixelStoreUnpackStack.isEmpty()) return true;
        if (!pixelStorePackStack.isEmpty()) return true;
        if (!blendStateStack.isEmpty()) return true;
        if (!depthTestStateStack.isEmpty()) return true;
        if (!cullFaceStateStack.isEmpty()) return true;
        if (!polygonModeStack.isEmpty()) return true;
        if (!polygonOffsetStack.isEmpty()) return true;
        return false;
    }

    /**
     * Get stack sizes for debugging/logging.
     */
    public Map<String, Integer> getStackSizes() {
        // LinkedHashMap keeps insertion order, so describeStacks lists the stacks in the order
        // they are added here.
        Map<String, Integer> sizes = new LinkedHashMap<>();
        sizes.put("textureUnit", textureUnitStack.size());
        sizes.put("textureBinding", textureBindingStack.size());
        sizes.put("samplerBinding", samplerBindingStack.size());
        sizes.put("textureFilters", textureFiltersStack.size());
        // Add buffer binding stacks dynamically
        for (Int2ObjectMap.Entry<IntArrayList> entry : bufferBindingStacks.int2ObjectEntrySet()) {
            String targetName = "buffer_" + GlEnumNames.getEnumName(entry.getIntKey()).toLowerCase(Locale.ROOT);
            sizes.put(targetName, entry.getValue().size());
        }
        // Reports the draw stack depth, which equals the read stack depth.
        sizes.put("framebuffer", framebufferDrawStack.size());
        sizes.put("program", programStack.size());
        // Reports the X stack depth, which equals the depth of the other three viewport stacks.
        sizes.put("viewport", viewportXStack.size());
        sizes.put("vao", vaoStack.size());
        sizes.put("vbo", vboStack.size());
        sizes.put("ebo", eboStack.size());
        sizes.put("renderbuffer", renderbufferStack.size());
        sizes.put("stencil", stencilStack.size());
        sizes.put("scissorTest", scissorTestStack.size());
        sizes.put("scissorBox", scissorBoxStack.size());
        sizes.put("clearColor", clearColorStack.size());
        sizes.put("depthMask", depthMaskStack.size());
        sizes.put("colorMask", colorMaskStack.size());
        sizes.put("pixelStoreUnpack", pixelStoreUnpackStack.size());
        sizes.put("pixelStorePack", pixelStorePackStack.size());
        sizes.put("blendState", blendStateStack.size());
        sizes.put("depthTestState", depthTestStateStack.size());
        sizes.put("cullFaceState", cullFaceStateStack.size());
        sizes.put("polygonMode", polygonModeStack.size());
        sizes.put("polygonOffset", polygonOffsetStack.size());
        return sizes;
    }

    /**
     * Get a human-readable string describing which stacks are non-empty.
     */
    public String describeStacks() {
        // Stacks of size 0 are skipped, so an empty string means every listed stack is empty.
        // Example output: "program=1, viewport=2".
        StringBuilder sb = new StringBuilder();
        Map<String, Integer> sizes = getStackSizes();
        for (Map.Entry<String, Integer> entry : sizes.entrySet()) {
            if (entry.getValue() > 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Register all-stack validation for frame-end debugging (dev mode only).
     * Validates that the state stacks are empty at frame end.
     */
    public static void registerFrameEndValidation() {
        // Outside dev mode this method returns before registering, so no per-frame check runs.
        if (!WishFlags.isDevMode()) {
            return;
        }
        // Any save that was not matched by a reset during a frame leaves a non-empty stack, which
        // is logged here with the non-zero sizes.
        FrameRenderCallback.preEvent.register((FrameRenderCallback) () -> {
            if (INSTANCE.hasAnyState()) {
                String stackInfo = INSTANCE.describeStacks();
                LoggerFactory2.WarningLog.warnNamed("NestedStateManager", "Stacks not empty at frame end: " + stackInfo);
            }
        });
        LOGGER.info("Registered frame-end stack validation");
    }

    @Override
    public void saveTextureUnit() {
        // The unit is stored as a 0-based index, not as the GL_TEXTUREn enum.
        int currentUnit = getActiveTextureUnitIndex();
        textureUnitStack.push(currentUnit);
    }

    @Override
    public void resetTextureUnit() {
        if (textureUnitStack.isEmpty()) {
            reportUnderflow("textureUnitStack");
            return;
        }

        int savedUnit = textureUnitStack.popInt();
        // This reverses getActiveTextureUnitIndex. Example: a saved value of 2 reactivates
        // GL_TEXTURE0 + 2.
        GlState.activeTexture(GL_TEXTURE0 + savedUnit);
    }

    @Override
    public void saveTexture2DBinding() {
        saveTextureBinding(GL_TEXTURE_2D);
    }

    @Override
    public void resetTexture2DBinding() {
        resetTextureBinding();
    }

    @Override
    public void saveTextureBinding(int textureTarget) {
        // The active unit is recorded so that resetTextureBinding rebinds on the same unit, even
        // if the caller has switched units since the save.
        int activeTextureUnit = getActiveTextureUnitIndex();
        TextureState state = new TextureState();
        state.texture = getTextureBinding(textureTarget);
        state.target = textureTarget;
        state.activeUnit = activeTextureUnit;
        textureBindingStack.push(state);
    }

    @Override
    public void resetTextureBinding() {
        // The depth limit is checked before popping, so a stack that keeps growing is reported the
        // next time this method runs.
        invariantChecker.that(textureBindingStack.size() <= MAX_STACK_DEPTH,
                "Texture binding stack overflow");

        if (textureBindingStack.isEmpty()) {
            reportUnderflow("textureBindingStack");
            return;
        }

        // The binding is restored on the unit that was active at save time, because texture
        // bindings are per unit. Afterwards the active unit is switched back, so this reset leaves
        // the active unit unchanged. Restoring the active unit is left to the separately paired
        // resetTextureUnit.
        TextureState state = textureBindingStack.pop();
        int currentUnit = getActiveTextureUnitIndex();

        // Switch to the saved texture unit if different from current
        if (state.activeUnit != currentUnit) {
            GlState.activeTexture(GL_TEXTURE0 + state.activeUnit);
        }
        // This must run while the saved unit is active. Binding before the switch above would
        // overwrite the binding on whichever unit is current.
        GlState.bindTextureTarget(state.target, state.texture);

        // Switch back to the texture unit we were using before
        if (state.activeUnit != currentUnit) {
            GlState.activeTexture(GL_TEXTURE0 + currentUnit);
        }
    }

    @Override
    public void saveBufferBinding(int target) {
        // The target must be one of GlEnums.bufferTargets. Only those targets have a stack created
        // by the constructor.
        IntArrayList stack = bufferBindingStacks.get(target);
        int currentBinding = FGlStateShadow.getShadowBufferBinding(target);
        stack.push(currentBinding);
    }

    @Override
    public void resetBufferBinding(int target) {
        // Same precondition as saveBufferBinding: the target must have a stack created by the
        // constructor.
        IntArrayList stack = bufferBindingStacks.get(target);
        if (stack.isEmpty()) {
            reportUnderflow("bufferBindingStack[" + GlEnumNames.getEnumName(target) + "]");
            return;
        }

        int savedBinding = stack.popInt();
        GlState.bindBuffer(target, savedBinding);
    }


    @Override
    public void saveSamplerBinding() {
        int activeTextureUnit = getActiveTextureUnitIndex();
        TextureState state = new TextureState();
        // Only save sampler binding if sampler backend is available
        if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
            state.samplerBinding = getSamplerBinding(activeTextureUnit);
            state.hasSampler = true;
        }
        state.samplerUnit = activeTextureUnit;
        state.activeUnit = activeTextureUnit;
        samplerBindingStack.push(state);
    }

    @Override
    public void resetSamplerBinding() {
        if (samplerBindingStack.isEmpty()) {
            reportUnderflow("samplerBindingStack");
            return;
        }

        TextureState state = samplerBindingStack.pop();
        // The backend is checked again here, so nothing is bound if it was disabled between the
        // save and the reset. bindUnit targets samplerUnit directly and does not change the active
        // texture unit.
        if (state.hasSampler && GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
            GlCompatBridge.getInstance().getSamplerBackend().bindSampler(state.samplerUnit, state.samplerBinding);
        }
    }

    @Override
    public void saveTextureFilters(int textureTarget) {
        int activeTextureUnit = getActiveTextureUnitIndex();
        TextureState state = new TextureState();

        // Use FGlStateShadow.getShadowTextureFilters() to get packed longs directly.
        // Format: minFilter | magFilter<<16 | wrapS<<32 | wrapT<<48
        long filters = FGlStateShadow.getShadowTextureFilters(textureTarget);
        // Unsigned shifts and the 0xFFFF mask split the packed long into four 16-bit fields.
        // Example: 0x2901_2901_2601_2600 gives minFilter 0x2600, magFilter 0x2601, wrapS 0x2901,
        // wrapT 0x2901. Any parameter value wider than 16 bits cannot round-trip through this
        // packing.
        state.minFilter = (int) (filters & 0xFFFF);
        state.magFilter = (int) ((filters >>> 16) & 0xFFFF);
        state.wrapS = (int) ((filters >>> 32) & 0xFFFF);
        state.wrapT = (int) ((filters >>> 48) & 0xFFFF);

        state.target = textureTarget;
        state.hasFilters = true;
        // filtersUnit records where the parameters were read. resetTextureFilters writes them back
        // through that same unit.
        state.filtersUnit = activeTextureUnit;
        state.activeUnit = activeTextureUnit;
        textureFiltersStack.push(state);
    }

    @Override
    public void resetTextureFilters() {
        if (textureFiltersStack.isEmpty()) {
            reportUnderflow("textureFiltersStack");
            return;
        }

        TextureState state = textureFiltersStack.pop();
        if (state.hasFilters) {
            // glTexParameteri changes the texture currently bound to the target on the active
            // unit. The texture bound there at reset time receives the values, so the binding
            // should match the one that was in place at save time.
            int currentUnit = getActiveTextureUnitIndex();
            // Switch to the unit where filters were saved
            if (state.filtersUnit != currentUnit) {
                GlState.activeTexture(GL_TEXTURE0 + state.filtersUnit);
            }
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_MIN_FILTER, state.minFilter);
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_MAG_FILTER, state.magFilter);
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_WRAP_S, state.wrapS);
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_WRAP_T, state.wrapT);
            // Restore the previous texture unit
            if (state.filtersUnit != currentUnit) {
                // Switches back so the caller's active unit is unchanged after the reset.
                GlState.activeTexture(GL_TEXTURE0 + currentUnit);
            }
        }
    }

    @Override
    public void saveFramebuffers() {
        // Draw and read bindings are pushed together, so a single resetFramebuffers restores both.
        framebufferDrawStack.push(FGlStateShadow.getShadowDrawFramebuffer());
        framebufferReadStack.push(FGlStateShadow.getShadowReadFramebuffer());
    }

    @Override
    public void resetFramebuffers() {
        if (framebufferDrawStack.isEmpty()) {
            reportUnderflow("framebufferStack");
            return;
        }

        // saveFramebuffers pushes to both stacks and this method pops from both, so their depths
        // stay equal. Checking the draw stack is therefore enough to guard both pops.
        int savedDraw = framebufferDrawStack.popInt();
        int savedRead = framebufferReadStack.popInt();

        // A single GL_FRAMEBUFFER bind sets both draw and read targets. Separate draw and read
        // binds are only needed when the saved ids differ.
        if (savedDraw == savedRead) {
            GlState.bindFramebuffer(GL_FRAMEBUFFER, savedDraw);
        } else {
            GlState.bindFramebuffer(GL_DRAW_FRAMEBUFFER, savedDraw);
            GlState.bindFramebuffer(GL_READ_FRAMEBUFFER, savedRead);
        }
    }

    /**
     * Get the most recently saved draw framebuffer without modifying the stack.
     *
     * @return The saved draw framebuffer ID, or -1 if the stack is empty
     */
    public int peekDrawFramebuffer() {
        // -1 means the stack is empty. The value 0 is a valid framebuffer id (the default
        // framebuffer), so it cannot serve as the empty marker.
        return framebufferDrawStack.isEmpty() ? -1 : framebufferDrawStack.topInt();
    }

    /**
     * Get the most recently saved read framebuffer without modifying the stack.
     *
     * @return The saved read framebuffer ID, or -1 if the stack is empty
     */
    public int peekReadFramebuffer() {
        // Returns -1 when the stack is empty, the same convention as peekDrawFramebuffer.
        return framebufferReadStack.isEmpty() ? -1 : framebufferReadStack.topInt();
    }

    @Override
    public void saveProgram() {
        programStack.push(FGlStateShadow.getShadowProgram());
    }

    @Override
    public void resetProgram() {
        if (programStack.isEmpty()) {
            reportUnderflow("programStack");
            return;
        }

        int savedProgram = programStack.popInt();
        GlState.useProgram(savedProgram);
    }

    @Override
    public void saveViewport() {
        // The four viewport components are pushed onto four parallel stacks. They are always
        // pushed and popped together, so the stacks stay at equal depth.
        FGlStateShadow.getShadowViewport(tempFloatValues);
        viewportXStack.push(tempFloatValues[0]);
        viewportYStack.push(tempFloatValues[1]);
        viewportWidthStack.push(tempFloatValues[2]);
        viewportHeightStack.push(tempFloatValues[3]);
    }

    @Override
    public void resetViewport() {
        // The X stack stands in for all four viewport stacks, since they move in lockstep.
        if (viewportXStack.isEmpty()) {
            reportUnderflow("viewportStack");
            return;
        }

        float x = viewportXStack.popFloat();
        float y = viewportYStack.popFloat();
        float w = viewportWidthStack.popFloat();
        float h = viewportHeightStack.popFloat();
        GlState.viewport(x, y, w, h);
    }

    /**
     * Check if viewport state has been saved but not yet reset.
     *
     * @return true if there is saved viewport state, false otherwise
     */
    public boolean hasViewportState() {
        return !viewportXStack.isEmpty();
    }

    @Override
    public void saveVAO() {
        int currentVAO = FGlStateShadow.getShadowVao();
        vaoStack.push(currentVAO);
    }

    @Override
    public void resetVAO() {
        if (vaoStack.isEmpty()) {
            reportUnderflow("vaoStack");
            return;
        }

        int savedVAO = vaoStack.popInt();
        GlState.bindVertexArray(savedVAO);
    }

    @Override
    public void saveVBO() {
        // This reads the same binding as saveBufferBinding(GL_ARRAY_BUFFER) but pushes to
        // vboStack. It must be paired with resetVBO, not resetBufferBinding.
        int currentVBO = FGlStateShadow.getShadowBufferBinding(GL_ARRAY_BUFFER);
        vboStack.push(currentVBO);
    }

    @Override
    public void resetVBO() {
        if (vboStack.isEmpty()) {
            reportUnderflow("vboStack");
            return;
        }

        int savedVBO = vboStack.popInt();
        GlState.bindBuffer(GL_ARRAY_BUFFER, savedVBO);
    }

    @Override
    public void saveEBO() {
        // This reads the same binding as saveBufferBinding(GL_ELEMENT_ARRAY_BUFFER) but pushes to
        // eboStack. It must be paired with resetEBO.
        int currentEBO = FGlStateShadow.getShadowBufferBinding(GL_ELEMENT_ARRAY_BUFFER);
        eboStack.push(currentEBO);
    }

    @Override
    public void resetEBO() {
        if (eboStack.isEmpty()) {
            reportUnderflow("eboStack");
            return;
        }

        int savedEBO = eboStack.popInt();
        GlState.bindBuffer(GL_ELEMENT_ARRAY_BUFFER, savedEBO);
    }

    @Override
    public void saveRenderbufferBinding() {
        int currentBinding = FGlStateShadow.getShadowRenderbuffer();
        renderbufferStack.push(currentBinding);
    }

    @Override
    public void resetRenderbufferBinding() {
        if (renderbufferStack.isEmpty()) {
            reportUnderflow("renderbufferStack");
            return;
        }

        int savedBinding = renderbufferStack.popInt();
        GL30.glBindRenderbuffer(GL_RENDERBUFFER, savedBinding);
    }

    @Override
    public void saveLegacyAlphaTest() {
        // Intentionally a no-op.
    }

    @Override
    public void resetLegacyAlphaTest() {
        // Intentionally a no-op.
    }

    @Override
    public void saveStencilStateFull() {
        // Use FGlStateShadow.getShadowStencilState() to get all stencil state in one call.
        // Array layout: [0]=enabled, [1]=frontWriteMask, [2]=backWriteMask,
        //               [3]=frontFunc, [4]=frontRef, [5]=frontValueMask,
        //               [6]=backFunc, [7]=backRef, [8]=backValueMask,
        //               [9]=frontFail, [10]=frontZFail, [11]=frontZPass,
        //               [12]=backFail, [13]=backZFail, [14]=backZPass
        int[] values = stencilStateValues;
        // The shared array is overwritten on every call. Each value is copied into a fresh
        // StencilState before the push, so a later save cannot change an entry already on the
        // stack.
        FGlStateShadow.getShadowStencilState(values);

        StencilState state = new StencilState();
        // Any nonzero value in slot 0 counts as enabled.
        state.enabled = values[0] != 0;
        state.frontWriteMask = values[1];
        state.backWriteMask = values[2];
        state.frontFunc = values[3];
        state.frontRef = values[4];
        state.frontValueMask = values[5];
        state.backFunc = values[6];
        state.backRef = values[7];
        state.backValueMask = values[8];
        state.frontFail = values[9];
        state.frontZFail = values[10];
        state.frontZPass = values[11];
        state.backFail = values[12];
        state.backZFail = values[13];
        state.backZPass = values[14];
        stencilStack.push(state);
    }

    @Override
    public void resetStencilStateFull() {
        if (stencilStack.isEmpty()) {
            reportUnderflow("stencilStack");
            return;
        }

        StencilState state = stencilStack.pop();

        if (state.enabled) {
            GlState.enableStencilTest();
        } else {
            GlState.disableStencilTest();
        }
        // Use separate variants to restore front/back independently
        GL20.glStencilMaskSeparate(GL11.GL_FRONT, state.frontWriteMask);
        GL20.glStencilMaskSeparate(GL11.GL_BACK, state.backWriteMask);
        GL20.glStencilFuncSeparate(GL11.GL_FRONT, state.frontFunc, state.frontRef, state.frontValueMask);
        GL20.glStencilFuncSeparate(GL11.GL_BACK, state.backFunc, state.backRef, state.backValueMask);
        GL20.glStencilOpSeparate(GL11.GL_FRONT, state.frontFail, state.frontZFail, state.frontZPass);
        GL20.glStencilOpSeparate(GL11.GL_BACK, state.backFail, state.backZFail, state.backZPass);
    }

    @Override
    public void saveScissorTest() {
        scissorTestStack.push(FGlStateShadow.isShadowScissorTest());
    }

    @Override
    public void resetScissorTest() {
        if (scissorTestStack.isEmpty()) {
            reportUnderflow("scissorTestStack");
            return;
        }

        boolean savedScissorTest = scissorTestStack.popBoolean();
        GlState.setScissorEnabled(savedScissorTest);
    }

    @Override
    public void saveScissorBox() {
        ScissorBoxState state = new ScissorBoxState();
        // tempIntValues is also used by savePolygonMode. The values are copied into the state
        // object before returning, which works only while saves run one at a time.
        int[] box = tempIntValues;
        FGlStateShadow.getShadowScissorBox(box);
        state.x = box[0];
        state.y = box[1];
        state.width = box[2];
        state.height = box[3];
        scissorBoxStack.push(state);
    }

    @Override
    public void resetScissorBox() {
        if (scissorBoxStack.isEmpty()) {
            reportUnderflow("scissorBoxStack");
            return;
        }

        ScissorBoxState state = scissorBoxStack.pop();
        GL11.glScissor(state.x, state.y, state.width, state.height);
    }

    @Override
    public void saveClearColor() {
        ClearColorState state = new ClearColorState();
        float[] color = tempFloatValues;
        FGlStateShadow.getShadowClearColor(color);
        state.red = color[0];
        state.green = color[1];
        state.blue = color[2];
        state.alpha = color[3];
        clearColorStack.push(state);
    }

    @Override
    public void resetClearColor() {
        if (clearColorStack.isEmpty()) {
            reportUnderflow("clearColorStack");
            return;
        }

        ClearColorState state = clearColorStack.pop();
        GL11.glClearColor(state.red, state.green, state.blue, state.alpha);
    }

    @Override
    public void saveDepthMask() {
        boolean depthMask = FGlStateShadow.isShadowDepthMask();
        depthMaskStack.push(depthMask);
    }

    @Override
    public void resetDepthMask() {
        if (depthMaskStack.isEmpty()) {
            reportUnderflow("depthMaskStack");
            return;
        }

        boolean savedDepthMask = depthMaskStack.popBoolean();
        GlState.depthMask(savedDepthMask);
    }

    @Override
    public void saveColorMask() {
        // The shadow color mask is packed: bit 0 = red, 1 = green, 2 = blue, 3 = alpha
        colorMaskStack.push(FGlStateShadow.getShadowColorMask());
    }

    @Override
    public void resetColorMask() {
        if (colorMaskStack.isEmpty()) {
            reportUnderflow("colorMaskStack");
            return;
        }

        int packed = colorMaskStack.popInt();
        // Unpacks the bits documented in saveColorMask. Example: packed 11 (0b1011) restores red
        // true, green true, blue false and alpha true.
        GlState.colorMask(
                (packed & 0x1) != 0,
                (packed & 0x2) != 0,
                (packed & 0x4) != 0,
                (packed & 0x8) != 0
        );
    }

    @Override
    public void savePixelStoreUnpack() {
        PixelStoreUnpackState state = new PixelStoreUnpackState();
        state.rowLength = FGlStateShadow.getShadowUnpackRowLength();
        state.skipPixels = FGlStateShadow.getShadowUnpackSkipPixels();
        state.skipRows = FGlStateShadow.getShadowUnpackSkipRows();
        state.alignment = FGlStateShadow.getShadowUnpackAlignment();
        state.skipImages = FGlStateShadow.getShadowUnpackSkipImages();
        pixelStoreUnpackStack.push(state);
    }

    @Override
    public void resetPixelStoreUnpack() {
        if (pixelStoreUnpackStack.isEmpty()) {
            reportUnderflow("pixelStoreUnpackStack");
            return;
        }

        PixelStoreUnpackState state = pixelStoreUnpackStack.pop();
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, state.rowLength);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, state.skipPixels);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, state.skipRows);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, state.alignment);
        GL11.glPixelStorei(GL12.GL_UNPACK_SKIP_IMAGES, state.skipImages);
    }

    @Override
    public void savePixelStorePack() {
        PixelStorePackState state = new PixelStorePackState();
        state.rowLength = FGlStateShadow.getShadowPackRowLength();
        state.skipPixels = FGlStateShadow.getShadowPackSkipPixels();
        state.skipRows = FGlStateShadow.getShadowPackSkipRows();
        state.alignment = FGlStateShadow.getShadowPackAlignment();
        state.skipImages = FGlStateShadow.getShadowPackSkipImages();
        pixelStorePackStack.push(state);
    }

    @Override
    public void resetPixelStorePack() {
        if (pixelStorePackStack.isEmpty()) {
            reportUnderflow("pixelStorePackStack");
            return;
        }

        PixelStorePackState state = pixelStorePackStack.pop();
        GL11.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, state.rowLength);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_PIXELS, state.skipPixels);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_ROWS, state.skipRows);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, state.alignment);
        GL11.glPixelStorei(GL12.GL_PACK_SKIP_IMAGES, state.skipImages);
    }

    @Override
    public void saveBlendState() {
        BlendState state = new BlendState();
        state.enabled = FGlStateShadow.isShadowBlend();
        state.srcRgb = FGlStateShadow.getShadowBlendSrcRgb();
        state.dstRgb = FGlStateShadow.getShadowBlendDstRgb();
        state.srcAlpha = FGlStateShadow.getShadowBlendSrcAlpha();
        state.dstAlpha = FGlStateShadow.getShadowBlendDstAlpha();
        state.equationRgb = FGlStateShadow.getShadowBlendEquationRgb();
        state.equationAlpha = FGlStateShadow.getShadowBlendEquationAlpha();
        blendStateStack.push(state);
    }

    @Override
    public void resetBlendState() {
        if (blendStateStack.isEmpty()) {
            reportUnderflow("blendStateStack");
            return;
        }

        BlendState state = blendStateStack.pop();
        if (state.enabled) {
            GlState.enableBlend();
        } else {
            GlState.disableBlend();
        }
        GlState.blendFuncSeparate(state.srcRgb, state.dstRgb, state.srcAlpha, state.dstAlpha);
        GlState.blendEquationSeparate(state.equationRgb, state.equationAlpha);
    }

    @Override
    public void saveDepthTestState() {
        DepthTestState state = new DepthTestState();
        state.enabled = FGlStateShadow.isShadowDepthTest();
        state.depthFunc = FGlStateShadow.getShadowDepthFunc();
        depthTestStateStack.push(state);
    }

    @Override
    public void resetDepthTestState() {
        if (depthTestStateStack.isEmpty()) {
            reportUnderflow("depthTestStateStack");
            return;
        }

        DepthTestState state = depthTestStateStack.pop();
        if (state.enabled) {
            GlState.enableDepthTest();
        } else {
            GlState.disableDepthTest();
        }
        GlState.depthFunc(state.depthFunc);
    }

    @Override
    public void saveCullFaceState() {
        CullFaceState state = new CullFaceState();
        state.enabled = FGlStateShadow.isShadowCullFace();
        state.cullFaceMode = FGlStateShadow.getShadowCullFaceMode();
        state.frontFace = FGlStateShadow.getShadowFrontFace();
        cullFaceStateStack.push(state);
    }

    @Override
    public void resetCullFaceState() {
        if (cullFaceStateStack.isEmpty()) {
            reportUnderflow("cullFaceStateStack");
            return;
        }

        CullFaceState state = cullFaceStateStack.pop();
        if (state.enabled) {
            GlState.enableCull();
        } else {
            GlState.disableCull();
        }
        GL11.glCullFace(state.cullFaceMode);
        GL11.glFrontFace(state.frontFace);
    }

    @Override
    public void savePolygonMode() {
        PolygonModeState state = new PolygonModeState();
        // Shares tempIntValues with saveScissorBox. Only slots 0 and 1 are read here.
        int[] modes = tempIntValues;
        FGlStateShadow.getShadowPolygonMode(modes);
        state.frontMode = modes[0];
        state.backMode = modes[1];
        polygonModeStack.push(state);
    }

    @Override
    public void resetPolygonMode() {
        if (polygonModeStack.isEmpty()) {
            reportUnderflow("polygonModeStack");
            return;
        }

        PolygonModeState state = polygonModeStack.pop();
        GlState.setPolygonMode(GL11.GL_FRONT_AND_BACK, state.frontMode);
    }

    @Override
    public void savePolygonOffset() {
        PolygonOffsetState state = new PolygonOffsetState();
        state.enabled = FGlStateShadow.isShadowPolygonOffsetFill();
        state.factor = FGlStateShadow.getShadowPolygonOffsetFactor();
        state.units = FGlStateShadow.getShadowPolygonOffsetUnits();
        polygonOffsetStack.push(state);
    }

    @Override
    public void resetPolygonOffset() {
        if (polygonOffsetStack.isEmpty()) {
            reportUnderflow("polygonOffsetStack");
            return;
        }

        PolygonOffsetState state = polygonOffsetStack.pop();
        if (state.enabled) {
            GlState.enablePolygonOffset();
        } else {
            GlState.disablePolygonOffset();
        }
        GlState.polygonOffset(state.factor, state.units);
    }

    /**
     * Get the currently active texture unit index from the CPU-side shadow state.
     */
    private int getActiveTextureUnitIndex() {
        // Converts the GL enum into a 0-based index. Example: GL_TEXTURE0 + 3 gives 3. Every
        // restore adds GL_TEXTURE0 back before calling activeTexture.
        return FGlStateShadow.getShadowActiveTexture() - GL13.GL_TEXTURE0;
    }

    /**
     * Get the currently bound texture for a given texture target from the CPU-side shadow state.
     */
    private int getTextureBinding(int textureTarget) {
        return FGlStateShadow.getShadowTexture(textureTarget);
    }

    private int getSamplerBinding(int textureUnit) {
        return FGlStateShadow.getShadowSamplerBinding(textureUnit);
    }

    // ========== Inner classes ==========

    /**
     * Texture state entry, shared by the texture binding, sampler binding and texture filter stacks.
     */
    static class TextureState {
        int texture;           // Bound texture ID
        /**
         * Meaningful only when hasSampler is true.
         */
        int samplerBinding;    // Bound sampler ID (0 if not using sampler objects)
        int target;            // Texture target (e.g., GL_TEXTURE_2D)
        int minFilter;         // GL_TEXTURE_MIN_FILTER
        int magFilter;         // GL_TEXTURE_MAG_FILTER
        int wrapS;             // GL_TEXTURE_WRAP_S
        int wrapT;             // GL_TEXTURE_WRAP_T
        // The texture unit that was active when the state was saved
        int activeUnit;        // Active texture unit index (0-based: 0 for GL_TEXTURE0, 1 for GL_TEXTURE1, etc.)
        // For samplerBindingStack: stores the sampler's bound texture unit
        int samplerUnit;       // Unit that sampler was bound to
        // For textureFiltersStack: stores the unit where filters were read from
        int filtersUnit;       // Unit where filters were read from
        /**
         * When false, samplerBinding keeps its default of 0 and resetSamplerBinding does not
         * rebind.
         */
        boolean hasSampler;    // True if samplerBinding is valid
        /**
         * Set only by saveTextureFilters. Entries on the other stacks leave it false.
         */
        boolean hasFilters;    // True if filter params are valid
    }

    /**
     * Stencil state.
     */
    static class StencilState {
        boolean enabled;
        int frontWriteMask;
        int backWriteMask;
        int frontFunc;
        int frontRef;
        int frontValueMask;
        int backFunc;
        int backRef;
        int backValueMask;
        int frontFail;
        int frontZFail;
        int frontZPass;
        int backFail;
        int backZFail;
        int backZPass;
    }

    /**
     * Scissor box state.
     */
    static class ScissorBoxState {
        int x;
        int y;
        int width;
        int height;
    }

    /**
     * Clear color state.
     */
    static class ClearColorState {
        float red;
        float green;
        float blue;
        float alpha;
    }

    /**
     * Pixel store unpack state.
     */
    static class PixelStoreUnpackState {
        int rowLength;
        int skipPixels;
        int skipRows;
        int alignment;
        int skipImages;
    }

    /**
     * Pixel store pack state.
     */
    static class PixelStorePackState {
        int rowLength;
        int skipPixels;
        int skipRows;
        int alignment;
        int skipImages;
    }

    /**
     * Blend state.
     */
    static class BlendState {
        boolean enabled;
        int srcRgb;
        int dstRgb;
        int srcAlpha;
        int dstAlpha;
        int equationRgb;
        int equationAlpha;
    }

    /**
     * Depth test state.
     */
    static class DepthTestState {
        boolean enabled;
        int depthFunc;
    }

    /**
     * Cull face state.
     */
    static class CullFaceState {
        boolean enabled;
        int cullFaceMode;
        int frontFace;
    }

    /**
     * Polygon mode state.
     */
    static class PolygonModeState {
        int frontMode;
        int backMode;
    }

    /**
     * Polygon offset state.
     */
    static class PolygonOffsetState {
        boolean enabled;
        float factor;
        float units;
    }
}
