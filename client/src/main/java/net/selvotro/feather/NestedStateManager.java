/*
 * Saves and restores individual pieces of OpenGL state on separate last-in-first-out stacks, so
 * nested rendering code can change a property and later put back exactly what was there before.
 * Each saving callback queries the current GL values and pushes them, and its paired callback pops
 * the newest entry and writes it back to GL. The stacks are independent, so saves and restores of
 * different properties may interleave freely, but the pairs for any one property must nest. A
 * restore on an empty stack logs an underflow with a stack trace and leaves GL untouched. A shared
 * static instance is checked once per frame in development mode, and any stack left non-empty is
 * reported by name and depth.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;

import it.unimi.dsi.fastutil.booleans.BooleanArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.IntBuffer;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/**
 * Manages per-property OpenGL state stacks for nested rendering.
 * Handles deep nesting where each property has its own independent stack.
 */
public class NestedStateManager implements RenderStateListener {

    /**
     * Precondition-style logger used for underflow messages and the binding-stack depth check; the
     * Log4j logger below receives the same underflow messages.
     */
    private static final NamedPreconditions logger = Assertions.assertThat("NestedStateManager");

    /**
     * Shared instance read by the frame-end validation callback at each frame, so reassigning this
     * field changes which manager gets checked.
     */
    public static NestedStateManager instance = new NestedStateManager();
    public static final NoOpRenderStateListener emptyDelegate = new NoOpRenderStateListener();

    private static final int MAX_TEXTURE_UNITS = 12;
    /**
     * Upper bound checked only when the texture binding stack is restored.
     */
    private static final int MAX_STACK_DEPTH = 4096;

    /**
     * Holds active texture unit indices (0-based, not GL_TEXTURE0-based) saved by onEnableBlend.
     */
    private final IntArrayList textureUnitStack = new IntArrayList();
    /**
     * Texture object bindings saved per target and unit; onEnableDepthTest and onSetDepthFunc push
     * here and onDisableCull pops.
     */
    private final ObjectArrayList<TextureState> textureBindingStack = new ObjectArrayList<>();
    /**
     * Sampler bindings saved by onEnableColorMask; entries have hasSampler set only when the
     * sampler backend was available at save time.
     */
    private final ObjectArrayList<TextureState> samplerBindingStack = new ObjectArrayList<>();

    /**
     * Filter and wrap parameters saved by onSetPolygonMode and restored by onEnablePolygonOffset.
     */
    private final ObjectArrayList<TextureState> textureFiltersStack = new ObjectArrayList<>();

    /**
     * One stack per BufferTarget; the constructor fills every key, so get() here never yields
     * null.
     */
    private final Map<BufferTarget, IntArrayList> bufferBindingStacks = new EnumMap<>(BufferTarget.class);

    private final ObjectArrayList<FramebufferState> framebufferStack = new ObjectArrayList<>();

    private final IntArrayList programStack = new IntArrayList();

    private final ObjectArrayList<ViewportState> viewportStack = new ObjectArrayList<>();

    private final IntArrayList vaoStack = new IntArrayList();
    private final IntArrayList vboStack = new IntArrayList();
    private final IntArrayList eboStack = new IntArrayList();

    private final IntArrayList renderbufferStack = new IntArrayList();

    private final ObjectArrayList<StencilState> stencilStack = new ObjectArrayList<>();

    private final BooleanArrayList scissorTestStack = new BooleanArrayList();

    private final ObjectArrayList<ScissorBoxState> scissorBoxStack = new ObjectArrayList<>();

    private final ObjectArrayList<ClearColorState> clearColorStack = new ObjectArrayList<>();

    private final BooleanArrayList depthMaskStack = new BooleanArrayList();

    private final ObjectArrayList<ColorMaskState> colorMaskStack = new ObjectArrayList<>();

    private final ObjectArrayList<PixelStoreUnpackState> pixelStoreUnpackStack = new ObjectArrayList<>();

    private final ObjectArrayList<PixelStorePackState> pixelStorePackStack = new ObjectArrayList<>();

    private final ObjectArrayList<BlendState> blendStateStack = new ObjectArrayList<>();

    private final ObjectArrayList<DepthTestState> depthTestStateStack = new ObjectArrayList<>();

    private final ObjectArrayList<CullFaceState> cullFaceStateStack = new ObjectArrayList<>();

    /**
     * Each remaining stack pairs with one save callback and one restore callback below and holds a
     * snapshot object for that property.
     */
    private final ObjectArrayList<PolygonModeState> polygonModeStack = new ObjectArrayList<>();
	
	private static final Logger log = DevLog.getLogger("NestedStateManager");

	/**
	 * Both loggers receive the message; the trace of a new Throwable shows which caller issued the
	 * unmatched restore. Callers return right after this, so an underflow never changes GL state.
	 */
	private void reportUnderflow(String stackName) {
		String msg = "Stack underflow in " + stackName + " - reset called without matching save";
		String stackTrace = DevLog.stackTraceOf(new Throwable());
		logger.logFormat("{}: {}", msg, stackTrace);
		log.warn("{}: {}", msg, stackTrace);
	}

    /**
     * Creates an empty stack for every BufferTarget up front, which onBindShader and
     * onUnbindShader rely on to avoid a null lookup.
     */
    public NestedStateManager() {
        for (BufferTarget target : BufferTarget.values()) {
            bufferBindingStacks.put(target, new IntArrayList());
        }
    }

    /**
     * Drops every saved entry without writing anything back to GL, so the current GL state stays
     * as it is and the next restore on any stack reports underflow.
     */
    public void clearAll() {
        textureUnitStack.clear();
        textureBindingStack.clear();
        samplerBindingStack.clear();
        textureFiltersStack.clear();
        for (IntArrayList stack : bufferBindingStacks.values()) {
            stack.clear();
        }
        framebufferStack.clear();
        programStack.clear();
        viewportStack.clear();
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
    }

	/**
	 * Returns true if any save stack is non-empty (unbalanced save/reset pairs).
	 */
	public boolean hasState() {
		// Returns at the first non-empty stack it meets, so the order of checks only affects
		// speed, not the result.
		if (!textureUnitStack.isEmpty()) {
			return true;
		}
		if (!textureBindingStack.isEmpty()) {
			return true;
		}
		if (!samplerBindingStack.isEmpty()) {
			return true;
		}
		if (!textureFiltersStack.isEmpty()) {
			return true;
		}
		// Any single buffer target with a saved binding is enough to count as unbalanced.
		for (IntArrayList stack : bufferBindingStacks.values()) {
			if (!stack.isEmpty()) {
				return true;
			}
		}
		if (!framebufferStack.isEmpty()) {
			return true;
		}
		if (!programStack.isEmpty()) {
			return true;
		}
		if (!viewportStack.isEmpty()) {
			return true;
		}
		if (!vaoStack.isEmpty()) {
			return true;
		}
		if (!vboStack.isEmpty()) {
			return true;
		}
		if (!eboStack.isEmpty()) {
			return true;
		}
		if (!renderbufferStack.isEmpty()) {
			return true;
		}
		if (!stencilStack.isEmpty()) {
			return true;
		}
		if (!scissorTestStack.isEmpty()) {
			return true;
		}
		if (!scissorBoxStack.isEmpty()) {
			return true;
		}
		if (!clearColorStack.isEmpty()) {
			return true;
		}
		if (!depthMaskStack.isEmpty()) {
			return true;
		}
		if (!colorMaskStack.isEmpty()) {
			return true;
		}
		if (!pixelStoreUnpackStack.isEmpty()) {
			return true;
		}
		if (!pixelStorePackStack.isEmpty()) {
			return true;
		}
		if (!blendStateStack.isEmpty()) {
			return true;
		}
		if (!depthTestStateStack.isEmpty()) {
			return true;
		}
		if (!cullFaceStateStack.isEmpty()) {
			return true;
		}
		if (!polygonModeStack.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a map of stack name -> current depth for diagnostics.
	 */
	public Map<String, Integer> getStackDepths() {
		// LinkedHashMap keeps insertion order, so reports always list the stacks in this fixed
		// order; every stack is included, even at depth 0.
		Map<String, Integer> depths = new LinkedHashMap<>();
		depths.put("textureUnit", textureUnitStack.size());
		depths.put("textureBinding", textureBindingStack.size());
		depths.put("samplerBinding", samplerBindingStack.size());
		depths.put("textureFilters", textureFiltersStack.size());
		// EnumMap iterates in enum declaration order, giving one "buffer_" entry per target, e.g.
		// "buffer_" followed by the constant's name.
		for (Map.Entry<BufferTarget, IntArrayList> entry : bufferBindingStacks.entrySet()) {
			depths.put("buffer_" + entry.getKey().name(), entry.getValue().size());
		}
		depths.put("framebuffer", framebufferStack.size());
		depths.put("program", programStack.size());
		depths.put("viewport", viewportStack.size());
		depths.put("vao", vaoStack.size());
		depths.put("vbo", vboStack.size());
		depths.put("ebo", eboStack.size());
		depths.put("renderbuffer", renderbufferStack.size());
		depths.put("stencil", stencilStack.size());
		depths.put("scissorTest", scissorTestStack.size());
		depths.put("scissorBox", scissorBoxStack.size());
		depths.put("clearColor", clearColorStack.size());
		depths.put("depthMask", depthMaskStack.size());
		depths.put("colorMask", colorMaskStack.size());
		depths.put("pixelStoreUnpack", pixelStoreUnpackStack.size());
		depths.put("pixelStorePack", pixelStorePackStack.size());
		depths.put("blendState", blendStateStack.size());
		depths.put("depthTestState", depthTestStateStack.size());
		depths.put("cullFaceState", cullFaceStateStack.size());
		depths.put("polygonMode", polygonModeStack.size());
		return depths;
	}

	/**
	 * Returns a human-readable list of non-empty stacks, e.g. "textureUnit=2, program=1".
	 */
	public String describeNonEmptyStacks() {
		// Filters out zero depths and joins the rest; with a texture unit depth of 2 and a program
		// depth of 1 the result is "textureUnit=2, program=1", and with all stacks empty it is the
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> entry : getStackDepths().entrySet()) {
			if (entry.getValue() > 0) {
				// A separator goes in only before the second and later entries, so there is no
				// leading or trailing comma.
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Registers a frame-end callback that warns if any stacks are non-empty.
	 * Only active when development mode is enabled.
	 */
	public static void registerFrameEndValidation() {
		// Outside development mode nothing is registered, so unbalanced stacks go unreported
		// there.
		if (!FeatherFlags.isDevelopmentModeEnabled()) {
			return;
		}
		// The callback reads the static instance on every frame event, not a captured copy, and
		// only builds the description string when some stack is non-empty.
		FrameRenderCallback.preEvent.register((FrameRenderCallback) () -> {
			if (instance.hasState()) {
				DevLog.DevConsoleLog.logWarn("NestedStateManager", "Stacks not empty at frame end: " + instance.describeNonEmptyStacks());
			}
		});
		log.info("Registered frame-end stack validation");
	}

    @Override
    public void onEnableBlend() {
        // Saves the current active texture unit as a 0-based index.
        int currentUnit = getActiveTextureUnit();
        textureUnitStack.push(currentUnit);
    }

    @Override
    public void onDisableBlend() {
        if (textureUnitStack.isEmpty()) {
            reportUnderflow("textureUnitStack");
            return;
        }
        // Converts the saved index back to a GL enum; a saved index of 3 restores GL_TEXTURE0 + 3.
        int savedUnit = textureUnitStack.popInt();
        GlStateUtil.activeTexture(GL13.GL_TEXTURE0 + savedUnit);
    }

    @Override
    public void onEnableDepthTest() {
        // Saves the binding of the GL_TEXTURE_2D target on the active unit by reusing the general
        // texture-binding save.
        onSetDepthFunc(GL11.GL_TEXTURE_2D);
    }

    @Override
    public void onDisableDepthTest() {
        // Restores the most recent texture binding saved by onEnableDepthTest or
        // onSetDepthFunc(int), as they share textureBindingStack.
        onDisableCull();
    }

    @Override
    public void onSetDepthFunc(int target) {
        // The unit is recorded because a texture binding belongs to one unit; restoring it on
        // another unit would change the wrong slot.
        int currentUnit = getActiveTextureUnit();

        TextureState state = new TextureState();
        // Queries the binding that matches the given target, so each target on a unit is saved
        // separately.
        state.texture = getBindingForTarget(target);
        state.target = target;
        state.unit = currentUnit;

        textureBindingStack.push(state);
    }

    @Override
    public void onDisableCull() {
        logger.checkArgument(textureBindingStack.size() <= MAX_STACK_DEPTH, "Texture binding stack overflow");

        if (textureBindingStack.isEmpty()) {
            reportUnderflow("textureBindingStack");
            return;
        }

        // The pop happens before any GL call, so the entry is consumed even if the rebinding below
        // fails.
        TextureState state = textureBindingStack.pop();

        int currentUnit = getActiveTextureUnit();
        // glBindTexture affects only the active unit, so the saved unit is made active first when
        // it differs from the current one.
        if (state.unit != currentUnit) {
            GlStateUtil.activeTexture(GL13.GL_TEXTURE0 + state.unit);
        }

        // 2D textures are bound through GlStateManager._bindTexture rather than raw GL so the
        // manager's own record of the bound texture stays consistent; other targets use
        // glBindTexture directly.
        if (state.target == GL11.GL_TEXTURE_2D) {
            GlStateManager._bindTexture(state.texture);
        } else {
            GL11.glBindTexture(state.target, state.texture);
        }

        // Switches back so the caller sees the same active unit as before this restore.
        if (state.unit != currentUnit) {
            GlStateUtil.activeTexture(GL13.GL_TEXTURE0 + currentUnit);
        }
    }

    @Override
    public void onBindShader(@NotNull BufferTarget target) {
        // Reads the binding through the target's binding query enum, while the restore below binds
        // through the target's bind enum.
        int currentBinding = GL11.glGetInteger(target.getBindingTarget());
        bufferBindingStacks.get(target).push(currentBinding);
    }

    @Override
    public void onUnbindShader(@NotNull BufferTarget target) {
        IntArrayList stack = bufferBindingStacks.get(target);
        if (stack.isEmpty()) {
            reportUnderflow("bufferBindingStack[" + target + "]");
            return;
        }

        // Only this target's stack is touched, so saved bindings of other buffer targets remain on
        // their own stacks.
        int savedBinding = stack.popInt();
        GlStateUtil.bindBuffer(target.getTarget(), savedBinding);
    }

    @Override
    public void onEnableColorMask() {
        int currentUnit = getActiveTextureUnit();
        TextureState state = new TextureState();

        // GL_SAMPLER_BINDING is queried only when the sampler backend reports it is available;
        // otherwise sampler stays 0 and hasSampler stays false.
        if (GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
            state.sampler = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            state.hasSampler = true;
        }

        // GL_SAMPLER_BINDING reports the sampler of the active unit, so that unit is stored for
        // the restore.
        state.samplerUnit = currentUnit;
        state.unit = currentUnit;

        samplerBindingStack.push(state);
    }

    @Override
    public void onDisableColorMask() {
        if (samplerBindingStack.isEmpty()) {
            reportUnderflow("samplerBindingStack");
            return;
        }

        TextureState state = samplerBindingStack.pop();

        // Skips the restore when nothing was captured or when the backend is no longer available;
        // the entry is still popped either way, keeping the stack balanced.
        if (state.hasSampler && GlCompatBridge.getInstance().getSamplerBackend().isAvailable()) {
            // The sampler is bound to its saved unit directly, so the active texture unit is not
            // changed.
            GlCompatBridge.getInstance().getSamplerBackend().bindSampler(state.samplerUnit, state.sampler);
        }
    }

    @Override
    public void onSetPolygonMode(int target) {
        int currentUnit = getActiveTextureUnit();

        TextureState state = new TextureState();
        // Parameters are read from the texture currently bound to target on the active unit.
        state.minFilter = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_MIN_FILTER);
        state.magFilter = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_MAG_FILTER);
        state.wrapS = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_WRAP_S);
        state.wrapT = GL11.glGetTexParameteri(target, GL11.GL_TEXTURE_WRAP_T);
        state.target = target;
        // Always true for entries pushed here; the flag lets the restore skip entries that carry
        // no filter data.
        state.hasFilters = true;
        state.filterUnit = currentUnit;
        state.unit = currentUnit;

        textureFiltersStack.push(state);
    }

    @Override
    public void onEnablePolygonOffset() {
        if (textureFiltersStack.isEmpty()) {
            reportUnderflow("textureFiltersStack");
            return;
        }

        TextureState state = textureFiltersStack.pop();

        // When the saved unit differs from the active one, that unit is made active for the
        // parameter writes and then switched back.
        if (state.hasFilters) {
            int currentUnit = getActiveTextureUnit();
            if (state.filterUnit != currentUnit) {
                GlStateUtil.activeTexture(GL13.GL_TEXTURE0 + state.filterUnit);
            }

            // glTexParameteri writes to the texture bound to target on the active unit at restore
            // time, so the same texture should still be bound there for the saved values to land
            // on it.
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_MIN_FILTER, state.minFilter);
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_MAG_FILTER, state.magFilter);
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_WRAP_S, state.wrapS);
            GL11.glTexParameteri(state.target, GL11.GL_TEXTURE_WRAP_T, state.wrapT);

            if (state.filterUnit != currentUnit) {
                GlStateUtil.activeTexture(GL13.GL_TEXTURE0 + currentUnit);
            }
        }
    }

    @Override
    public void onBeginOutputBind() {
        FramebufferState state = new FramebufferState();
        // Draw and read bindings are saved separately because they can differ after a split bind.
        state.drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        state.readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        framebufferStack.push(state);
    }

    @Override
    public void onEndOutputBind() {
        if (framebufferStack.isEmpty()) {
            reportUnderflow("framebufferStack");
            return;
        }

        FramebufferState state = framebufferStack.pop();
        // Both bindings are restored, even if only one was changed in between.
        GlStateUtil.bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, state.drawFramebuffer);
        GlStateUtil.bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, state.readFramebuffer);
    }

	/**
	 * Returns the draw binding of the most recent save without popping it, or -1 when no
	 * framebuffer state is saved.
	 */
	public int getDrawFramebufferId() {
		if (!framebufferStack.isEmpty()) {
			return framebufferStack.top().drawFramebuffer;
		}
		return -1;
	}

	/**
	 * Same as the draw variant but for the read binding; -1 means the framebuffer stack is empty.
	 */
	public int getReadFramebufferId() {
		if (!framebufferStack.isEmpty()) {
			return framebufferStack.top().readFramebuffer;
		}
		return -1;
	}

    @Override
    public void onEnableScissor() {
        // GL_CURRENT_PROGRAM reports the program in use, 0 when none is bound.
        int currentShader = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        programStack.push(currentShader);
    }

    @Override
    public void onDisableScissor() {
        if (programStack.isEmpty()) {
            reportUnderflow("programStack");
            return;
        }

        int savedShader = programStack.popInt();
        GlStateUtil.useProgram(savedShader);
    }

    @Override
    public void onEnableStencil() {
        ViewportState state = new ViewportState();

        // GL_VIEWPORT returns four integers in the order x, y, width, height.
        IntBuffer buffer = BufferUtil.createIntBuffer(4);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, buffer);
        state.originX = buffer.get(0);
        state.originY = buffer.get(1);
        state.width = buffer.get(2);
        state.height = buffer.get(3);

        viewportStack.push(state);
    }

    @Override
    public void onDisableStencil() {
        if (viewportStack.isEmpty()) {
            reportUnderflow("viewportStack");
            return;
        }

        ViewportState state = viewportStack.pop();
        // Goes through GlStateManager._viewport rather than raw GL for the restore.
        GlStateManager._viewport(state.originX, state.originY, state.width, state.height);
    }

	/**
	 * Lets callers test for a saved viewport without popping it.
	 */
	public boolean hasViewportState() {
		return !viewportStack.isEmpty();
	}

    @Override
    public void onEnableViewport() {
        // Saves the current vertex array object binding.
        int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        vaoStack.push(vao);
    }

    @Override
    public void onDisableViewport() {
        if (vaoStack.isEmpty()) {
            reportUnderflow("vaoStack");
            return;
        }

        int savedVao = vaoStack.popInt();
        // Rebinds the saved vertex array object, 0 if none was bound when saved.
        GlStateUtil.bindVertexArray(savedVao);
    }

    @Override
    public void onEnableLogicOp() {
        // Only the GL_ARRAY_BUFFER binding is saved here, separate from the per-target buffer
        // stacks above.
        int vbo = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        vboStack.push(vbo);
    }

    @Override
    public void onDisableLogicOp() {
        if (vboStack.isEmpty()) {
            reportUnderflow("vboStack");
            return;
        }

        int savedVbo = vboStack.popInt();
        GlStateUtil.bindBuffer(GL15.GL_ARRAY_BUFFER, savedVbo);
    }

    @Override
    public void onEnableTexture() {
        // The element array binding belongs to the bound vertex array object, so a restore should
        // happen while the same vertex array object is bound.
        int ebo = GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING);
        eboStack.push(ebo);
    }

    @Override
    public void onDisableTexture() {
        if (eboStack.isEmpty()) {
            reportUnderflow("eboStack");
            return;
        }

        int savedEbo = eboStack.popInt();
        GlStateUtil.bindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, savedEbo);
    }

    @Override
    public void onEnableFog() {
        // Saves the current renderbuffer binding.
        int renderbuffer = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
        renderbufferStack.push(renderbuffer);
    }

    @Override
    public void onDisableFog() {
        if (renderbufferStack.isEmpty()) {
            reportUnderflow("renderbufferStack");
            return;
        }

        int savedRenderbuffer = renderbufferStack.popInt();
        // Bound with raw GL for the GL_RENDERBUFFER target.
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, savedRenderbuffer);
    }

    /**
     * No state is saved or restored for this pair, so there is no stack and no underflow check.
     */
    @Override
    public void onEnableLighting() {}

    @Override
    public void onDisableLighting() {}

    @Override
    public void onEnableColorLogic() {
        StencilState state = new StencilState();
        // Captures the enable flag, the write mask, and the function and operations for front and
        // back faces separately.
        state.enabled = GL11.glGetBoolean(GL11.GL_STENCIL_TEST);
        // GL_STENCIL_WRITEMASK is the front-face mask; the restore applies it to both faces with
        // glStencilMask.
        state.writeMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        state.frontFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        state.frontRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        state.frontMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        state.backFunc = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FUNC);
        state.backRef = GL11.glGetInteger(GL20.GL_STENCIL_BACK_REF);
        state.backMask = GL11.glGetInteger(GL20.GL_STENCIL_BACK_VALUE_MASK);
        state.frontFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
        state.frontZFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
        state.frontZPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
        state.backFail = GL11.glGetInteger(GL20.GL_STENCIL_BACK_FAIL);
        state.backZFail = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_FAIL);
        state.backZPass = GL11.glGetInteger(GL20.GL_STENCIL_BACK_PASS_DEPTH_PASS);

        stencilStack.push(state);
    }

    @Override
    public void onClearFramebuffer() {
        if (stencilStack.isEmpty()) {
            reportUnderflow("stencilStack");
            return;
        }

        StencilState state = stencilStack.pop();

        // The enable flag is restored before the function and operation settings, which GL keeps
        // whether the test is on or off.
        if (state.enabled) {
            GL11.glEnable(GL11.GL_STENCIL_TEST);
        } else {
            GL11.glDisable(GL11.GL_STENCIL_TEST);
        }

        GL11.glStencilMask(state.writeMask);
        // Separate front and back calls reproduce a two-sided stencil setup exactly; one combined
        // call would overwrite the back settings with the front ones.
        GL20.glStencilFuncSeparate(GL11.GL_FRONT, state.frontFunc, state.frontRef, state.frontMask);
        GL20.glStencilFuncSeparate(GL11.GL_BACK, state.backFunc, state.backRef, state.backMask);
        GL20.glStencilOpSeparate(GL11.GL_FRONT, state.frontFail, state.frontZFail, state.frontZPass);
        GL20.glStencilOpSeparate(GL11.GL_BACK, state.backFail, state.backZFail, state.backZPass);
    }

    @Override
    public void onBindFramebuffer() {
        // Saves only the scissor test enable flag; the box is kept on its own stack.
        boolean scissorEnabled = GL11.glGetBoolean(GL11.GL_SCISSOR_TEST);
        scissorTestStack.push(scissorEnabled);
    }

    @Override
    public void onUnbindFramebuffer() {
        if (scissorTestStack.isEmpty()) {
            reportUnderflow("scissorTestStack");
            return;
        }

        boolean scissorEnabled = scissorTestStack.popBoolean();
        GlStateUtil.setScissorEnabled(scissorEnabled);
    }

    @Override
    public void onBeginSnapshot() {
        ScissorBoxState state = new ScissorBoxState();

        // GL_SCISSOR_BOX fills four ints in the order x, y, width, height.
        int[] params = new int[4];
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, params);
        state.originX = params[0];
        state.originY = params[1];
        state.width = params[2];
        state.height = params[3];

        scissorBoxStack.push(state);
    }

    @Override
    public void onEndSnapshot() {
        if (scissorBoxStack.isEmpty()) {
            reportUnderflow("scissorBoxStack");
            return;
        }

        ScissorBoxState state = scissorBoxStack.pop();
        // Writes the box back with raw GL; the scissor test flag is left as it is.
        GL11.glScissor(state.originX, state.originY, state.width, state.height);
    }

    @Override
    public void onEnableAlpha() {
        ClearColorState state = new ClearColorState();

        // GL_COLOR_CLEAR_VALUE returns red, green, blue, alpha as floats in that order.
        float[] params = new float[4];
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, params);
        state.red = params[0];
        state.green = params[1];
        state.blue = params[2];
        state.alpha = params[3];

        clearColorStack.push(state);
    }

    @Override
    public void onDisableAlpha() {
        if (clearColorStack.isEmpty()) {
            reportUnderflow("clearColorStack");
            return;
        }

        ClearColorState state = clearColorStack.pop();
        GL11.glClearColor(state.red, state.green, state.blue, state.alpha);
    }

    @Override
    public void onEnableDither() {
        // GL_DEPTH_WRITEMASK reports whether depth writes are on.
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        depthMaskStack.push(depthMask);
    }

    @Override
    public void onDisableDither() {
        if (depthMaskStack.isEmpty()) {
            reportUnderflow("depthMaskStack");
            return;
        }

        boolean depthMask = depthMaskStack.popBoolean();
        GlStateUtil.setDepthMask(depthMask);
    }

    @Override
    public void onEnableLineSmooth() {
        ColorMaskState state = new ColorMaskState();

        // GL_COLOR_WRITEMASK fills four ints, one per channel; nonzero means that channel is
        // writable.
        int[] params = new int[4];
        GL11.glGetIntegerv(GL11.GL_COLOR_WRITEMASK, params);
        state.red = params[0] != 0;
        state.green = params[1] != 0;
        state.blue = params[2] != 0;
        state.alpha = params[3] != 0;

        colorMaskStack.push(state);
    }

    @Override
    public void onDisableLineSmooth() {
        if (colorMaskStack.isEmpty()) {
            reportUnderflow("colorMaskStack");
            return;
        }

        ColorMaskState state = colorMaskStack.pop();
        GlStateUtil.setColorMask(state.red, state.green, state.blue, state.alpha);
    }

    @Override
    public void onEnablePolygonSmooth() {
        PixelStoreUnpackState state = new PixelStoreUnpackState();
        // Saves four unpack settings: row length, skipped pixels, skipped rows and alignment.
        state.rowLength = GL11.glGetInteger(GL11.GL_UNPACK_ROW_LENGTH);
        state.skipPixels = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_PIXELS);
        state.skipRows = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_ROWS);
        state.alignment = GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT);
        pixelStoreUnpackStack.push(state);
    }

    @Override
    public void onDisablePolygonSmooth() {
        if (pixelStoreUnpackStack.isEmpty()) {
            reportUnderflow("pixelStoreUnpackStack");
            return;
        }

        PixelStoreUnpackState state = pixelStoreUnpackStack.pop();
        // Each setting is written back with its own glPixelStorei call; other unpack settings are
        // left untouched.
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, state.rowLength);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, state.skipPixels);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, state.skipRows);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, state.alignment);
    }

    @Override
    public void onEnableMultisample() {
        PixelStorePackState state = new PixelStorePackState();
        // Same four settings as the unpack save, but for the pack side used when reading pixels
        // back.
        state.rowLength = GL11.glGetInteger(GL11.GL_PACK_ROW_LENGTH);
        state.skipPixels = GL11.glGetInteger(GL11.GL_PACK_SKIP_PIXELS);
        state.skipRows = GL11.glGetInteger(GL11.GL_PACK_SKIP_ROWS);
        state.alignment = GL11.glGetInteger(GL11.GL_PACK_ALIGNMENT);
        pixelStorePackStack.push(state);
    }

    @Override
    public void onDisableMultisample() {
        if (pixelStorePackStack.isEmpty()) {
            reportUnderflow("pixelStorePackStack");
            return;
        }

        PixelStorePackState state = pixelStorePackStack.pop();
        GL11.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, state.rowLength);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_PIXELS, state.skipPixels);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_ROWS, state.skipRows);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, state.alignment);
    }

    @Override
    public void onEnableCullFace() {
        BlendState state = new BlendState();
        // Captures the enable flag, separate RGB and alpha blend factors, and separate RGB and
        // alpha equations.
        state.enabled = GL11.glGetBoolean(GL11.GL_BLEND);
        state.srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        state.dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        state.srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        state.dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        state.rgbEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        state.alphaEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        blendStateStack.push(state);
    }

    @Override
    public void onDisableCullFace() {
        if (blendStateStack.isEmpty()) {
            reportUnderflow("blendStateStack");
            return;
        }

        BlendState state = blendStateStack.pop();
        // Restores the enable flag first, then the factors and equations, which GL keeps even
        // while blending is off.
        if (state.enabled) {
            GL11.glEnable(GL11.GL_BLEND);
        } else {
            GL11.glDisable(GL11.GL_BLEND);
        }
        // glBlendFuncSeparate restores RGB and alpha factors independently, matching the four
        // values read at save time.
        GL14.glBlendFuncSeparate(state.srcRgb, state.dstRgb, state.srcAlpha, state.dstAlpha);
        GL20.glBlendEquationSeparate(state.rgbEquation, state.alphaEquation);
    }

    @Override
    public void onSetTextureUnit() {
        DepthTestState state = new DepthTestState();
        // Saves the depth test enable flag together with the comparison function.
        state.enabled = GL11.glGetBoolean(GL11.GL_DEPTH_TEST);
        state.depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        depthTestStateStack.push(state);
    }

    @Override
    public void onSetActiveTexture() {
        if (depthTestStateStack.isEmpty()) {
            reportUnderflow("depthTestStateStack");
            return;
        }

        DepthTestState state = depthTestStateStack.pop();
        if (state.enabled) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        } else {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
        // The depth function is restored whether or not the test was enabled, since GL keeps it
        // either way.
        GL11.glDepthFunc(state.depthFunc);
    }

    @Override
    public void pushCullFaceState() {
        CullFaceState state = new CullFaceState();
        // Saves the enable flag, which faces are culled, and the winding order that counts as
        // front.
        state.enabled = GL11.glGetBoolean(GL11.GL_CULL_FACE);
        state.cullFace = GL11.glGetInteger(GL11.GL_CULL_FACE_MODE);
        state.frontFace = GL11.glGetInteger(GL11.GL_FRONT_FACE);
        cullFaceStateStack.push(state);
    }

    @Override
    public void popCullFaceState() {
        if (cullFaceStateStack.isEmpty()) {
            reportUnderflow("cullFaceStateStack");
            return;
        }

        CullFaceState state = cullFaceStateStack.pop();
        if (state.enabled) {
            GL11.glEnable(GL11.GL_CULL_FACE);
        } else {
            GL11.glDisable(GL11.GL_CULL_FACE);
        }
        // Face mode and winding are set after the enable flag; all three are restored each time.
        GL11.glCullFace(state.cullFace);
        GL11.glFrontFace(state.frontFace);
    }

    @Override
    public void onSetColorMask() {
        PolygonModeState state = new PolygonModeState();

        int[] params = new int[2];
        // GL_POLYGON_MODE fills two ints, the front mode and then the back mode.
        GL11.glGetIntegerv(GL11.GL_POLYGON_MODE, params);
        state.frontMode = params[0];
        state.backMode = params[1];

        polygonModeStack.push(state);
    }

    @Override
    public void onSetDepthMask() {
        if (polygonModeStack.isEmpty()) {
            reportUnderflow("polygonModeStack");
            return;
        }

        PolygonModeState state = polygonModeStack.pop();
        // Equal modes are restored with a single GL_FRONT_AND_BACK call; different ones get one
        // call per face.
        if (state.frontMode == state.backMode) {
            GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, state.frontMode);
        } else {
            GL11.glPolygonMode(GL11.GL_FRONT, state.frontMode);
            GL11.glPolygonMode(GL11.GL_BACK, state.backMode);
        }
    }

    /**
     * GL_ACTIVE_TEXTURE returns an enum such as GL_TEXTURE0 + 2, which becomes the index 2.
     */
    private int getActiveTextureUnit() {
        int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        return activeTexture - GL13.GL_TEXTURE0;
    }

    /**
     * Maps the GL texture target to its binding query enum and returns the texture bound there on
     * the active unit.
     */
    private int getBindingForTarget(int target) {
        return GL11.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
    }

    /**
     * Shared by three stacks, each filling only its own fields: the binding stack uses texture,
     * target and unit; the sampler stack uses sampler, samplerUnit, unit and hasSampler; the
     * filter stack uses the filter and wrap values, target, filterUnit, unit and hasFilters.
     */
    static class TextureState {
        int texture;
        int sampler;
        int target;
        int minFilter;
        int magFilter;
        int wrapS;
        int wrapT;
        int unit;
        int samplerUnit;
        int filterUnit;
        boolean hasSampler;
        boolean hasFilters;
    }

    static class FramebufferState {
        int drawFramebuffer;
        int readFramebuffer;
    }

    static class ViewportState {
        int originX;
        int originY;
        int width;
        int height;
    }

    /**
     * Front and back fields mirror the separate front and back stencil queries; writeMask holds
     * the front-face mask.
     */
    static class StencilState {
        boolean enabled;
        int writeMask;
        int frontFunc;
        int frontRef;
        int frontMask;
        int backFunc;
        int backRef;
        int backMask;
        int frontFail;
        int frontZFail;
        int frontZPass;
        int backFail;
        int backZFail;
        int backZPass;
    }

    /**
     * Channels are stored as booleans converted from the ints returned by the write-mask query.
     */
    static class ColorMaskState {
        boolean red;
        boolean green;
        boolean blue;
        boolean alpha;
    }

    static class ScissorBoxState {
        int originX;
        int originY;
        int width;
        int height;
    }

    static class ClearColorState {
        float red;
        float green;
        float blue;
        float alpha;
    }

    static class PixelStoreUnpackState {
        int rowLength;
        int skipPixels;
        int skipRows;
        int alignment;
    }

    static class PixelStorePackState {
        int rowLength;
        int skipPixels;
        int skipRows;
        int alignment;
    }

    static class BlendState {
        boolean enabled;
        int srcRgb;
        int dstRgb;
        int srcAlpha;
        int dstAlpha;
        int rgbEquation;
        int alphaEquation;
    }

    static class DepthTestState {
        boolean enabled;
        int depthFunc;
    }

    static class CullFaceState {
        boolean enabled;
        int cullFace;
        int frontFace;
    }

    static class PolygonModeState {
        int frontMode;
        int backMode;
    }
}
