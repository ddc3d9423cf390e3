package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Collections;
import java.util.List;

import net.selvotro.feather.renderer.debug.renderdoc.RenderDocCaptureScope;

import org.jetbrains.annotations.ApiStatus;

/**
 * Top-level executor for compiled render graphs.
 *
 * <p>A graph is bound to per-frame resources via {@code withResources(FrameResolver, RenderFrameState)}
 * and then driven by per-phase {@code execute()} and {@code executePhase()} calls. Pass execution covers
 * texture handle resolution, framebuffer acquisition/binding, and command encoder lifecycle.
 */
public final class RenderGraph {

	private static final FeatherAssert LOGGER = Assertions.forName("FRenderGraph");

	/**
	 * Merges the context's global uniforms with each raster pass's own uniforms.
	 */
	private final FrameResolver globalUniformManager;

	/**
	 * Shared pass list.
	 */
	private final PhasedList<ExecutionStep> renderPassRegistry;

	/**
	 * Intra-frame resource tracker: acquires/releases transient textures as the graph executes.
	 */
	private final RenderGraphTextureTracker resourceContext;

	/**
	 * Draw-command accumulator reused within a pass.
	 */
	private final SceneBatcher frameResources;

	/**
	 * Secondary command recording target (for task passes).
	 */
	private final DeferredRenderCommands taskCommandList;

	/**
	 * Pool for per-pass command list recording.
	 */
	private final ObjectPool<DeferredRenderCommands> commandListPool;

	/**
	 * Per-frame cache for pre-collected raster pass commands.
	 */
	private final Int2ObjectOpenHashMap<DeferredRenderCommands> preCollectedCommands;

	/**
	 * Translates draw commands into RHI calls.
	 */
	private final DrawCommandExecutor commandExecutor;

	private final float[] scratchFloats;

	/**
	 * The length of this array caps how many color attachments a pass can bind.
	 */
	private final TextureView2[] colorTextureSlots;

	// ============ Execution state (per frame) ============

	/**
	 * Tracks passes executed so far by this graph.
	 */
	private int executedPassCount = 0;

	/**
	 * Most recently executed phase. {@code null} at frame start.
	 */
	RenderPhase lastPhase = null;

	private RasterRenderPass currentRasterPass = null;

	private ResolvedUniformData currentScope = null;

	// ============ Construction ============

	@ApiStatus.Internal
	public RenderGraph(
		FrameResolver globalUniformDataManager,
		PhasedList<ExecutionStep> renderPasses,
		RenderGraphTextureTracker resourceContext,
		RenderFrameState resources
	) {
		this.globalUniformManager = globalUniformDataManager;
		this.renderPassRegistry = renderPasses;
		this.resourceContext = resourceContext;
		// Frame resources are reset before their buffers are taken, so each graph starts with
		// fresh per-frame state.
		resources.reset();
		this.commandExecutor = resources.getContext(resourceContext);
		this.frameResources = resources.getPrimaryBuffer();
		this.taskCommandList = resources.getSecondaryBuffer();
		this.commandListPool = resources.getPool();
		this.preCollectedCommands = resources.getCache();
		this.scratchFloats = resources.getClearColor();
		this.colorTextureSlots = resources.getBoundTextures();
	}

	/**
	 * Creates a copy of this graph bound to the given state. The shared pass list and the resource
	 * tracker are preserved; the tracker drops its prior bindings first.
	 */
	RenderGraph withResources(FrameResolver globalUniformDataManager, RenderFrameState resources) {
		// Reuse the existing tracker (just drops prior bindings) instead of allocating a fresh one.
		resourceContext.reset();
		// The copy shares the pass list and tracker objects with this graph.
		return new RenderGraph(globalUniformDataManager, renderPassRegistry, resourceContext, resources);
	}

	// ============ Execution ============

	void execute(ComponentHolder2 ctx) {
		// Skipped phases are flushed first, so the tracker sees their passes before this phase's
		// passes.
		prepareFrame(ctx);
		executeRenderPasses(ctx);

		// Out-of-order phases may execute at any time, so they must not advance lastPhase —
		// otherwise flushSkippedPhases would skip in-order phases that have not run yet.
		if (!ctx.getRenderPhase().allowsOutOfOrderExecution()) {
			this.lastPhase = ctx.getRenderPhase();
		}
	}

	/**
	 * Evaluated once when the class loads; the fast path in executeRenderPasses is used only when
	 * this is true.
	 */
	private static final boolean preCollectEnabled = VulkanModDetector.isVulkanModLoaded();

	private boolean tryExecutePasses(RenderPhase phase, List<ExecutionStep> renderPasses) {
		if (!arePassesReady(phase, renderPasses)) {
			return false;
		}
		enqueuePasses(renderPasses);
		return true;
	}

	/**
	 * Marks all passes of a phase as processed without executing them, provided every pass is ready.
	 *
	 * <p>Skipped in-order phases are flushed first. In-order phases also advance {@link #lastPhase}.
	 *
	 * @param phase the render phase to process
	 * @return {@code false} if any pass of the phase is not ready
	 */
	boolean executePhase(RenderPhase phase) {
		// A phase with no registered passes becomes an empty list, so it still flushes and
		// advances lastPhase.
		List<ExecutionStep> renderPasses = renderPassRegistry.hasPhase(phase)
			? renderPassRegistry.getList(phase)
			: Collections.emptyList();
		// Readiness is checked before flushing, so a false return leaves lastPhase and the tracker
		// untouched and the caller can fall back to normal execution.
		if (!renderPasses.isEmpty() && !arePassesReady(phase, renderPasses)) {
			return false;
		}
		flushSkippedPhases(phase);
		if (!renderPasses.isEmpty()) {
			enqueuePasses(renderPasses);
		}

		if (!phase.allowsOutOfOrderExecution()) {
			lastPhase = phase;
		}
		return true;
	}

	/**
	 * Marks passes as executed for texture/resource tracking.
	 */
	private void enqueuePasses(List<ExecutionStep> renderPasses) {
		// Passes here are only processed by the tracker, yet they count toward executedPassCount
		// like executed ones.
		int size = renderPasses.size();
		for (int i = 0; i < size; i++) {
			resourceContext.processPass(renderPasses.get(i));
			executedPassCount++;
		}
		// Per-pass state is cleared so the getters do not report a pass from an earlier call.
		currentScope = null;
		currentRasterPass = null;
	}

	/**
	 * Tests callback readiness for every pass before dispatching any hook.
	 *
	 * <p>Raster passes with interleaved callbacks, phase-gated producers, disabled collectors, or
	 * attachments that need clearing return {@code false}. Task passes return {@code false} for
	 * disabled command collection. Any other pass type returns {@code false}.
	 */
	private boolean arePassesReady(RenderPhase phase, List<ExecutionStep> renderPasses) {
		// Every pass is checked before any is processed, so a phase is either marked as a whole or
		// not at all. needsClear gets false here, so only a clearing attachment that is not yet
		// active at this pass blocks it.
		int size = renderPasses.size();
		for (int i = 0; i < size; i++) {
			ExecutionStep pass = renderPasses.get(i);
			if (pass instanceof RasterRenderPass raster) {
				SceneCollectHook scene = raster.getSceneProducer();
				CommandCollectListener commands = raster.getCommandProducer();
				if (raster.getInterleavedProducer() != null
						|| (scene != null && !scene.isEnabledForPhase(phase))
						|| (commands != null && !commands.isCommandCollectEnabled())
						|| needsClear(raster, false)) {
					return false;
				}
			} else if (pass instanceof TaskPass) {
				CommandCollectListener commands = ((TaskPass) pass).getCommandProducer();
				if (commands != null && !commands.isCommandCollectEnabled()) {
					return false;
				}
			} else {
				// Step types other than raster and task passes cannot be marked without running
				// them.
				return false;
			}
		}
		return true;
	}

	// ============ Frame Preparation ============

	/**
	 * Prepares execution state for a new frame.
	 *
	 * <p>In-order phases flush skipped phases before execution. Out-of-order phases skip the flush.
	 */
	void prepareFrame(ComponentHolder2 ctx) {
		flushSkippedPhases(ctx.getRenderPhase());
	}

	private void flushSkippedPhases(RenderPhase currentPhase) {
		// Out-of-order phases never flush, matching the fact that they never move lastPhase.
		if (currentPhase.allowsOutOfOrderExecution()) return;

		// When no phase has been seen yet, FRAME_START counts as already done, and a FRAME_START
		// call needs no flush.
		if (this.lastPhase == null) {
			if (currentPhase == RenderPhase.FRAME_START) return;
			this.lastPhase = RenderPhase.FRAME_START;
		}

		// Walks from the phase after lastPhase up to, but not including, currentPhase. For
		// example, with lastPhase A and currentPhase D, the passes of B and C are processed. The
		// walk stops at null or INVALID_PHASE.
		RenderPhase phaseIterator = this.lastPhase.next();

		while (phaseIterator != null && phaseIterator.lessThan(currentPhase) &&
			phaseIterator != RenderPhase.INVALID_PHASE) {

			if (phaseIterator.allowsOutOfOrderExecution()) {
				phaseIterator = phaseIterator.next();
				continue;
			}

			if (!renderPassRegistry.hasPhase(phaseIterator)) {
				phaseIterator = phaseIterator.next();
				continue;
			}

			List<ExecutionStep> skippedPasses = renderPassRegistry.getList(phaseIterator);

			// Only tracker bookkeeping happens here; unlike enqueuePasses, executedPassCount is
			// not incremented.
			for (ExecutionStep pass : skippedPasses) {
				resourceContext.processPass(pass);
			}

			phaseIterator = phaseIterator.next();
		}
	}

	// ============ Render Pass Execution ============

	private void executeRenderPasses(ComponentHolder2 ctx) {
		List<ExecutionStep> renderPasses = renderPassRegistry.getList(ctx.getRenderPhase());
		// An empty phase returns before the cache, pool or batcher is touched.
		if (renderPasses.isEmpty()) return;
		// The fast path runs only after a readiness check; if it fails, the phase runs normally
		// below.
		if (preCollectEnabled && tryExecutePasses(ctx.getRenderPhase(), renderPasses)) return;

		var timingTracker = ctx.getExecutor().getResourceSet();

		// Clears any entries left from an earlier call before collecting.
		preCollectedCommands.clear();

		try {
		try {
			// All raster passes are collected before any pass executes, and each list is keyed by
			// getOrder, so order values must be distinct among the raster passes of one phase.
			for (ExecutionStep pass : renderPasses) {
				if (pass instanceof RasterRenderPass rasterPass) {
					DeferredRenderCommands cmdList = commandListPool.acquire();
					collectPassCommands(ctx, rasterPass, cmdList);
					preCollectedCommands.put(pass.getOrder(), cmdList);
					// Geometry is cleared after each raster pass so the next pass's scene batch
					// starts empty.
					frameResources.clearGeometry();
				}
			}

			// Uploads queued while collecting are submitted once, before any pass draws.
			DebugFlags.getInstance().getUploadQueue().submit();

			for (ExecutionStep pass : renderPasses) {
				int passIndex = pass.getOrder();
				String passName = pass.getName();
				timingTracker.beginPass(passIndex, passName);

				try {
					if (pass instanceof RasterRenderPass rasterPass) {
						// Removing the entry means the finally block only closes lists that were
						// never handed to executeRasterPass, which closes its own list.
						DeferredRenderCommands cmdList = preCollectedCommands.remove(passIndex);
						if (cmdList == null) {
							LOGGER.fail("Pre-collected commands missing for raster pass '{}'", passName);
							continue;
						}
						executeRasterPass(ctx, rasterPass, cmdList);
					} else if (pass instanceof TaskPass taskPass) {
						executeTaskPass(ctx, taskPass);
					}
				} finally {
					// endPass sits in finally so begin/end stay paired on continue and on
					// exceptions.
					timingTracker.endPass(passIndex);
				}

				// Not reached when a raster pass's list is missing or when an exception is thrown.
				executedPassCount++;
			}
		} catch (Exception e) {
			LOGGER.fail("Error when executing phase. {}", e);
		}
		} finally {
			// Runs whatever happened above: closes lists left over from an aborted phase, then
			// resets the pool and the batcher for the next call.
			for (DeferredRenderCommands remaining : preCollectedCommands.values()) {
				remaining.close();
			}
			preCollectedCommands.clear();
			commandListPool.reset();
			frameResources.reset();
		}

		currentScope = null;
		currentRasterPass = null;
	}

	private void executeTaskPass(ComponentHolder2 context, TaskPass taskPass) {
		CommandCollectListener commandProducer = taskPass.getCommandProducer();
		if (commandProducer != null) {
			commandProducer.onCommandCollect(taskCommandList);
		}

		// Skip GL state changes and command execution if the command list is empty
		int commandCount = taskCommandList.getMaxTextureSize();
		if (commandCount == 0) {
			// Still process for texture tracking but skip execution
			resourceContext.processPass(taskPass);
			RenderGraphStats.recordSkippedTaskPass();
			RenderGraphStats.addPass(taskPass.getName(), context.getRenderPhase().name(),
				false, taskPass.getOrder(), 0);
			taskCommandList.close();
			return;
		}

		try {
			// Textures are acquired before execution and released in finally, together with
			// closing the shared list.
			resourceContext.acquirePassTextures(taskPass);

			if (WishFlags.isDebug()) {
				GlDebugMarkers.pushGroup(context.getRenderPhase() + "::" + taskPass.getName());
			}
			try {
				// Task passes execute without a resolved uniform scope.
				commandExecutor.execute(taskCommandList, null);
			} finally {
				if (WishFlags.isDebug()) {
					GlDebugMarkers.popGroup(context.getRenderPhase() + "::" + taskPass.getName());
				}
			}

			RenderGraphStats.recordTaskPass();
			RenderGraphStats.addPass(taskPass.getName(), context.getRenderPhase().name(),
				false, taskPass.getOrder(), commandCount);
		} finally {
			resourceContext.releasePassTextures(taskPass);

			taskCommandList.close();
		}
	}

	/**
	 * With hasCommands true, any clearing attachment counts. With false, an attachment counts only
	 * if the tracker reports it is not yet active at this pass.
	 */
	private boolean needsClear(RasterRenderPass renderPass, boolean hasCommands) {
		if (renderPass.getDepthAttachment() != null &&
			renderPass.getDepthLoadOp().isClearing() &&
			(hasCommands || !resourceContext.isActiveAt(renderPass, renderPass.getDepthAttachment()))) {
			return true;
		}

		int colorCount = renderPass.getColorAttachmentCount();
		for (int i = 0; i < colorCount; i++) {
			if (renderPass.getColorAttachment(i) != null &&
				renderPass.getColorLoadOp(i).hasColor() &&
				(hasCommands || !resourceContext.isActiveAt(renderPass, renderPass.getColorAttachment(i)))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scene, command and interleaved producers append to the same list in that order. The return
	 * value is the count used to decide whether to skip.
	 */
	private int collectPassCommands(ComponentHolder2 context, RasterRenderPass renderPass, DeferredRenderCommands targetCmdList) {
		SceneCollectHook sceneProducer = renderPass.getSceneProducer();
		if (sceneProducer != null) {
			sceneProducer.onSceneCollect(context, frameResources);
			RenderPassStats.setCurrentPass(renderPass.getName());
			frameResources.renderWithOrderKey(targetCmdList, renderPass.getName());
		}

		CommandCollectListener commandProducer = renderPass.getCommandProducer();
		if (commandProducer != null) {
			commandProducer.onCommandCollect(targetCmdList);
		}

		InterleavedCollectListener interleavedProducer = renderPass.getInterleavedProducer();
		if (interleavedProducer != null) {
			interleavedProducer.onInterleavedCollect(context, targetCmdList, frameResources);
		}

		return targetCmdList.getMaxTextureSize();
	}

	private void executeRasterPass(ComponentHolder2 context, RasterRenderPass renderPass, DeferredRenderCommands preCollectedCmdList) {
		boolean hasCommands = preCollectedCmdList.getMaxTextureSize() > 0;
		boolean needsClearing = needsClear(renderPass, hasCommands);

		// A pass with nothing to draw and nothing to clear still goes through processPass, so
		// texture lifetimes match the graph.
		if (!hasCommands && !needsClearing) {
			RenderGraphStats.recordSkippedPass(context.getRenderPhase(), renderPass);
			resourceContext.processPass(renderPass);
			preCollectedCmdList.close();
			return;
		}

		RenderDocCaptureScope feather$captureScope = RenderDocCaptureScope.get(renderPass.getName());
		// Both resources close after the pass, including on the early returns below.
		try (RenderDocCaptureScope.CaptureHandle feather$capture =
				 feather$captureScope != null ? feather$captureScope.tryCapture() : RenderDocCaptureScope.CaptureHandle.NOOP;
			GlobalUniformScope scope = globalUniformManager.merge(
				(GlobalUniformData) context.getGlobalUniformData(), renderPass.getGlobalUniformData()
			)) {
			this.currentScope = scope.getResolvedUniformData();
			this.currentRasterPass = renderPass;

			resourceContext.acquirePassTextures(renderPass);

			try {
				RenderGraphStats.recordRasterPass();

				TextureHandle depthTextureHandle = renderPass.getDepthAttachment();

				int colorAttachmentCount = renderPass.getColorAttachmentCount();
				TextureView2[] colorTextures = null;
				// Attachments beyond the slot array are dropped. For example, 6 color attachments
				// with 4 slots bind 4.
				int safeColorCount = Math.min(colorAttachmentCount, colorTextureSlots.length);

				if (safeColorCount > 0) {
					// The slot array is shared by all passes, so trailing slots are nulled and
					// views from an earlier pass do not linger.
					colorTextures = this.colorTextureSlots;

					for (int i = 0; i < safeColorCount; i++) {
						TextureHandle handle = renderPass.getColorAttachment(i);
						colorTextures[i] = (handle != null) ? this.resourceContext.getTexture(handle).getHandle() : null;
					}

					for (int i = safeColorCount; i < colorTextureSlots.length; i++) {
						colorTextureSlots[i] = null;
					}
				}

				TextureView2 depthTexture = (depthTextureHandle != null)
					? this.resourceContext.getTexture(depthTextureHandle).getHandle()
					: null;

				if (colorTextures != null) {
					for (int i = 0; i < safeColorCount; i++) {
						TextureView2 tex = colorTextures[i];
						// A stale view aborts the pass before a framebuffer is built. The outer
						// finally still releases textures and closes the list.
						if (tex != null && !tex.isUsable()) {
							context.getExecutor()
								.abortFrame("stale color attachment in pass '" + renderPass.getName() +
									"' (color" + i + " wrap invalidated mid-frame)");
							return;
						}
					}
				}
				if (depthTexture != null && !depthTexture.isUsable()) {
					context.getExecutor()
						.abortFrame("stale depth attachment in pass '" + renderPass.getName() +
							"' (depth wrap invalidated mid-frame)");
					return;
				}

				Framebuffer2 rhiFb = Framebuffer2.createWithDepth(
					renderPass.getName(), colorTextures, safeColorCount, depthTexture
				);

				if (rhiFb == null) {
					context.getExecutor().abortFrame("invalid framebuffer in pass '" + renderPass.getName() + "'");
					return;
				}

				ClearStates.Color2[] colorClears;
				if (colorTextures != null) {
					// Entries stay null for unbound attachments and for null load ops.
					colorClears = new ClearStates.Color2[safeColorCount];
					for (int i = 0; i < safeColorCount; i++) {
						if (colorTextures[i] != null) {
							ColorLoadOp loadOp = renderPass.getColorLoadOp(i);
							if (loadOp != null) {
								colorClears[i] = loadOp.getColor();
							}
						}
					}
				} else {
					colorClears = null;
				}

				ClearStates.DepthStencil depthClear;
				// Only clear depth when a depth attachment is bound and its load op clears.
				if (depthTexture != null && renderPass.getDepthLoadOp().isClearing()) {
					DepthLoadOp loadOp = renderPass.getDepthLoadOp();
					depthClear = loadOp != null ? loadOp.getDepthStencil() : null;
				} else {
					depthClear = null;
				}

				try (GpuCommandEncoder2 pass = DebugFlags.getInstance().getCommandEncoder().createRenderPass(
					rhiFb, colorClears, depthClear
				)) {
					if (WishFlags.isDebug()) {
						pass.pushDebugGroup(context.getRenderPhase() + "::" + renderPass.getName());
					}

					Toggles.Flags.setEasterEgg(true);
					try {
						int[] scissor = renderPass.getScissor();
						if (scissor != null) {
							pass.setScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
						} else {
							pass.disableScissor();
						}

						// Install outputColor/DepthTextureOverride while the pass is in flight so that
						// MC's output reads resolve to the views bound above. Only done when the first
						// color attachment is a render target, and restored after submission so the
						// override can't leak.
						GpuTextureView prevColorOverride = null;
						GpuTextureView prevDepthOverride = null;

						// Output is routed only when the first color attachment is a render
						// target.
						boolean routedMcOutput = colorTextures != null
								&& safeColorCount > 0
								&& colorTextures[0] != null
								&& isRenderTarget(colorTextures[0]);

						if (routedMcOutput) {
							OutputViewCache mcViews = context.getExecutor().getOutputViewCache();
							GpuTextureView colorView = mcViews.getOrWrap(colorTextures[0]);
							GpuTextureView depthView = (depthTexture != null && isRenderTarget(depthTexture))
								? mcViews.getOrWrap(depthTexture)
								: null;

							// For color-only passes (no depth view to install), skip the override when
							// the color view doesn't match the current output size.
							if (colorView != null && depthView == null && !matchesOutputSize(colorView)) {
								routedMcOutput = false;
							} else if (colorView != null) {
								// Both previous overrides are saved before anything changes, so
								// the finally restores them exactly, even when only the color
								// override is set.
								prevColorOverride = RenderSystem.outputColorTextureOverride;
								prevDepthOverride = RenderSystem.outputDepthTextureOverride;

								RenderSystem.outputColorTextureOverride = colorView;
								if (depthView != null) {
									RenderSystem.outputDepthTextureOverride = depthView;
								}
							} else {
								routedMcOutput = false;
							}
						}

						try {
							submitRasterPass(context, renderPass, preCollectedCmdList, pass);
						} finally {
							if (routedMcOutput) {
								RenderSystem.outputColorTextureOverride = prevColorOverride;
								RenderSystem.outputDepthTextureOverride = prevDepthOverride;
							}
						}
					} finally {
						Toggles.Flags.setEasterEgg(false);
						if (WishFlags.isDebug()) {
							pass.popDebugGroup();
						}
					}
				}
			} finally {
				resourceContext.releasePassTextures(renderPass);

				preCollectedCmdList.close();
			}
		}
	}

	private void submitRasterPass(ComponentHolder2 context, RasterRenderPass renderPass, DeferredRenderCommands cmdList, GpuCommandEncoder2 pass) {
		// Reuse the shared executor; only the bound encoder differs per pass.
		commandExecutor.setActiveRenderPass(pass);
		try {
			commandExecutor.execute(cmdList, currentScope);
		} finally {
			// The encoder is cleared so the shared executor never holds an encoder after its pass
			// has closed.
			commandExecutor.setActiveRenderPass(null);
		}
		RenderGraphStats.recordPass(context.getRenderPhase(), renderPass, cmdList.getMaxTextureSize());
	}

	private static boolean isRenderTarget(TextureView2 view) {
		return view.getTexture().getDescriptor().getUsageFlags().contains(TextureUsage.RENDER_TARGET);
	}

	/**
	 * Returns {@code true} when {@code colorView} has the same size as the current output depth view
	 * (the depth override if set, otherwise the main render target's depth view), or when there is
	 * no output depth view to compare against.
	 */
	private static boolean matchesOutputSize(GpuTextureView colorView) {
		GpuTextureView depthView = RenderSystem.outputDepthTextureOverride;
		if (depthView == null) {
			depthView = MinecraftHelper.getMainRenderTarget().method_71640();
		}

		if (depthView == null) {
			// No depth view in the output to compare against.
			return true;
		}

		return depthView.getWidth(0) == colorView.getWidth(0)
				&& depthView.getHeight(0) == colorView.getHeight(0);
	}

	public RasterRenderPass getCurrentRasterPass() {
		return currentRasterPass;
	}

	public ResolvedUniformData getCurrentScope() {
		return currentScope;
	}

	public DrawCommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public SceneBatcher getFrameResources() {
		return frameResources;
	}

	public PhasedList<ExecutionStep> getPassRegistry() {
		return renderPassRegistry;
	}

	public RenderGraphTextureTracker getResourceContext() {
		return resourceContext;
	}

	public String describeState() {
		return RenderGraphDumper.toJson(renderPassRegistry, resourceContext);
	}

	public void dumpGraph() {
		RenderGraphDumper.logSummary(renderPassRegistry);
	}
}
