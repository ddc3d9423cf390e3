package net.selvotro.feather;

import java.util.Objects;
import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.environment.RhiVulkanDriver;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.KHRDynamicRendering;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK12;
import org.lwjgl.vulkan.VK13;
import org.lwjgl.vulkan.VkClearAttachment;
import org.lwjgl.vulkan.VkClearRect;
import org.lwjgl.vulkan.VkClearValue;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDependencyInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkImageMemoryBarrier2;
import org.lwjgl.vulkan.VkRect2D;
import org.lwjgl.vulkan.VkRenderingAttachmentInfo;
import org.lwjgl.vulkan.VkRenderingInfo;
import org.lwjgl.vulkan.VkViewport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vulkan render pass that uses {@link KHRDynamicRendering} to avoid a {@code VkRenderPass} object
 *
 * <p>{@code vkCmdBeginRenderingKHR} begins the render pass and {@code vkCmdEndRenderingKHR} ends it
 *
 * <p>A {@link Synchronization2Compat#pipelineBarrier} is recorded before {@code vkCmdBeginRenderingKHR} to transition attachment images and another is recorded after
 * {@code vkCmdEndRenderingKHR} to move them to their rest layouts
 */
@NotNullByDefault
@ApiStatus.Internal
public final class VkRhiRenderPass implements GpuCommandEncoder2 {
	private static final RhiAssert assertions = RhiAssert.forName("VkRhiRenderPass");
	private static final Logger logger = LoggerFactory.getLogger(VkRhiRenderPass.class);
	private static final int MAX_FOREIGN_WARNINGS = 12;
	private static int foreignWarningCount;
	private final VkDevice device;

	private final DebugGroups debugGroups;
	private final RhiVulkanDriver driver;
	private final DescriptorPool descriptorPool;
	@Nullable
	private final VulkanDescriptorSetCache descriptorSetCache;
	private VkCommandBuffer commandBuffer;
	private final Framebuffer2 framebuffer;
	private boolean closed;
	/**
	 * Set while Feather's pass has been ended so other commands can be recorded; the bound state is replayed when the pass is resumed.
	 */
	private boolean suspended;
	/**
	 * Counts {@link #resetState resetState} calls made while already suspended; each is balanced by a {@link #flushState} that only decrements it.
	 */
	private int suspendDepth;
	/**
	 * True while the pass is open and commands are recorded into {@link #commandBuffer}.
	 */
	private boolean recording;
	/**
	 * True when Feather's pass records into the host's already open render pass instead of its own {@link KHRDynamicRendering dynamic rendering pass}
	 */
	private boolean hostPassOpened;
	@Nullable
	private VulkanPipeline pipeline;
	private long descriptorSet;
	@Nullable
	private DescriptorWriter bindings;
	private boolean descriptorsDirty;
	private boolean scissorSet;
	private int scissorX;
	private int scissorY;
	private int scissorWidth;
	private int scissorHeight;
	/** Dynamic viewport state */
	private boolean viewportSet;
	private int viewportX;
	private int viewportY;
	private int viewportWidth;
	private int viewportHeight;
	private long[] vertexBuffers = new long[0];
	private long[] vertexOffsets = new long[0];
	private long indexBuffer;
	private long indexOffset;
	private int indexType;
	private final boolean flipViewport;
	private final boolean flipScissor;

	/**
	 * @param device              owning Vulkan device
	 * @param debug               debug group emitter
	 * @param driver              active Vulkan backend driver
	 * @param descriptorPool      pool for per-pass descriptor sets
	 * @param descriptorSetCache  optional cache of descriptor sets
	 * @param framebuffer         render target framebuffer
	 */
	public VkRhiRenderPass(
		VkDevice device,
		DebugGroups debug,
		RhiVulkanDriver driver,
		DescriptorPool descriptorPool,
		@Nullable VulkanDescriptorSetCache descriptorSetCache,
		Framebuffer2 framebuffer
	) {
		this.device = device;
		this.debugGroups = debug;
		this.driver = driver;
		this.descriptorPool = descriptorPool;
		this.descriptorSetCache = descriptorSetCache;
		this.framebuffer = framebuffer;
		boolean presented = isPresented(framebuffer);
		// At most one of the two flips is enabled, and both require supportsCompute: the viewport
		// is flipped for external first attachments and the scissor for all others.
		this.flipViewport = driver.supportsCompute() && presented;
		this.flipScissor = driver.supportsCompute() && !presented;
	}

	/**
	 * Determines whether the first attachment of {@code framebuffer} is an external image
	 *
	 * @param framebuffer framebuffer to check
	 * @return whether the first color attachment, or the depth attachment if there is no color attachment, is external
	 */
	private static boolean isPresented(Framebuffer2 framebuffer) {
		TextureView2[] colors = framebuffer.getColorImageViews();
		TextureView2 view = framebuffer.getColorBufferCount() > 0
			? colors[0]
			: framebuffer.getDepthImageView();
		// Returns false when there is neither a color view in slot 0 nor a depth view.
		return view != null && ((TextureView3) view).getVulkanImage().isExternal();
	}

	@Override
	public void setPipeline(ManagedResource2 pipeline) {
		VulkanPipeline vkPipeline = (VulkanPipeline) pipeline;
		// Setting the current pipeline again keeps the accumulated bindings and the bound set. A
		// different pipeline starts from an empty DescriptorWriter, because binding indices are
		// looked up in that pipeline's layout.
		if (Objects.equals(this.pipeline, vkPipeline))
			return;
		this.pipeline = vkPipeline;
		if (this.recording)
			VK10.vkCmdBindPipeline(commandBuffer, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS, vkPipeline.getVkPipeline());
		this.bindings = new DescriptorWriter();
		this.descriptorSet = 0;
		this.descriptorsDirty = true;
	}

	@Override
	public void clearPipeline() {
		this.pipeline = null;
	}

	@Override
	public void bindTexture(String samplerName, TextureView2 texture, GpuSampler sampler) {
		requirePipeline();
		int binding = this.pipeline.getDescriptor().getShaderProgram().getWidth(samplerName);
		if (binding < 0)
			return;
		TextureView3 vkTexture = (TextureView3) texture;
		if (!vkTexture.getVulkanImage().getDescriptor().getUsageFlags().contains(TextureUsage.SHADER_RESOURCE)) {
			assertions.fail("Texture {} cannot be bound to {} in pipeline {} because it is missing SHADER_RESOURCE", texture.getName(), samplerName, this.pipeline.getName());
			return;
		}
		// The barrier goes to the primary command buffer, so the pass is suspended first and the
		// barrier lands outside the rendering scope. The next draw resumes the pass through
		// ensureRecording.
		if (vkTexture.getVulkanImage().needsBarrier()) {
			suspendForTransfer();
			vkTexture.getVulkanImage().recordBarrier(driver.getPrimaryCommandBuffer());
		}
		// The layout is read after the barrier call, so the descriptor records the layout as it
		// stands once that call returns.
		int currentLayout = vkTexture.getVulkanImage().getCurrentLayout();
		if (currentLayout == VK10.VK_IMAGE_LAYOUT_UNDEFINED) {
			assertions.fail("Texture {} cannot be bound to {} in pipeline {} because it is uninitialized", texture.getName(), samplerName, this.pipeline.getName());
			return;
		}
		VulkanSampler vkSampler = (VulkanSampler) sampler;
		this.bindings.putImage(binding, vkTexture.getImageViewHandle(), currentLayout, vkSampler.getHandle());
		this.descriptorsDirty = true;
	}

	@Override
	public void bindUniformBuffer(String name, GpuBuffer2 buffer) {
		bindStorageBuffer(name, buffer.getFullView());
	}

	@Override
	public void bindStorageBuffer(String name, BufferView view) {
		requirePipeline();
		int binding = this.pipeline.getDescriptor().getShaderProgram().getHeight(name);
		if (binding < 0)
			return;
		VkRhiBuffer vkBuffer = (VkRhiBuffer) view.getBuffer();
		if (!vkBuffer.getDescriptor().getUsage().contains(BufferUsage.UNIFORM_BUFFER)) {
			assertions.fail("Buffer {} cannot be bound to {} in pipeline {} because it is missing UNIFORM_BUFFER", vkBuffer.getName(), name, this.pipeline.getName());
			return;
		}
		this.bindings.putBuffer(binding, vkBuffer.getHandle(), view.getOffset(), view.getSize());
		this.descriptorsDirty = true;
	}

	@Override
	public void bindVertexBuffer(int slot, GpuBuffer2 buffer, long offset) {
		VkRhiBuffer vkBuffer = (VkRhiBuffer) buffer;
		if (!vkBuffer.getDescriptor().getUsage().contains(BufferUsage.VERTEX)) {
			assertions.fail("Buffer {} cannot be bound to slot {} in pipeline {} because it is missing VERTEX", vkBuffer.getName(), slot, this.pipeline.getName());
			return;
		}
		this.storeVertexBuffer(slot, vkBuffer.getHandle(), offset);
		if (this.recording)
			bindVertexBuffer(slot, vkBuffer.getHandle(), offset);
	}

	@Override
	public void setIndexBuffer(int slot) {
		this.storeVertexBuffer(slot, 0, 0);
		// Stores and binds handle 0 in the given slot. The zero handle is skipped by the resume
		// replay.
		if (this.recording)
			bindVertexBuffer(slot, 0, 0);
	}

	/**
	 * Stores the vertex buffer binding for resume replay
	 *
	 * @param slot       vertex buffer slot
	 * @param vkBuffer   Vulkan buffer handle
	 * @param offset     bind offset
	 */
	private void storeVertexBuffer(int slot, long vkBuffer, long offset) {
		// Both arrays grow together to slot + 1, so they always have the same length. A negative
		// slot throws.
		if (slot >= this.vertexBuffers.length) {
			this.vertexBuffers = java.util.Arrays.copyOf(this.vertexBuffers, slot + 1);
			this.vertexOffsets = java.util.Arrays.copyOf(this.vertexOffsets, slot + 1);
		}
		this.vertexBuffers[slot] = vkBuffer;
		this.vertexOffsets[slot] = offset;
	}

	/**
	 * Binds a vertex buffer binding in {@code slot}
	 *
	 * @param slot       vertex buffer slot
	 * @param vkBuffer   Vulkan buffer handle
	 * @param offset     bind offset
	 */
	private void bindVertexBuffer(int slot, long vkBuffer, long offset) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			VK10.vkCmdBindVertexBuffers(commandBuffer, slot, stack.longs(vkBuffer), stack.longs(offset));
		}
	}

	@Override
	public void bindIndexBuffer(GpuBuffer2 buffer, IndexType indexFormat, long offset) {
		VkRhiBuffer vkBuffer = (VkRhiBuffer) buffer;
		if (!vkBuffer.getDescriptor().getUsage().contains(BufferUsage.INDEX)) {
			assertions.fail("Buffer {} cannot be bound to index in pipeline {} because it is missing INDEX", vkBuffer.getName(), this.pipeline.getName());
			return;
		}
		this.indexBuffer = vkBuffer.getHandle();
		this.indexOffset = offset;
		this.indexType = VulkanEnums.toIndexType(indexFormat);
		if (this.recording)
			VK10.vkCmdBindIndexBuffer(commandBuffer, this.indexBuffer, this.indexOffset, this.indexType);
	}

	@Override
	public void draw() {
		// Sets the stored index buffer to 0, so a resume does not rebind it.
		this.indexBuffer = 0;
		if (this.recording)
			VK10.vkCmdBindIndexBuffer(commandBuffer, 0, 0, VK10.VK_INDEX_TYPE_UINT32);
	}

	@Override
	public void dispatch(int firstVertex, int vertexCount, int instanceCount) {
		// instanceCount is checked before ensureRecording, so an empty draw never resumes a
		// suspended pass. ensureRecording runs before flushDescriptorSets because a resume marks
		// the descriptors dirty and switches commandBuffer, and the set must be bound into the
		// buffer that receives the draw.
		if (instanceCount <= 0 || !ensureRecording())
			return;
		requirePipeline();
		flushDescriptorSets();
		VK10.vkCmdDraw(commandBuffer, vertexCount, instanceCount, firstVertex, 0);
	}

	@Override
	public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
		// Records an indexed draw with the same rules as dispatch: nothing happens on a
		// non-positive instanceCount or when recording cannot be ensured.
		if (instanceCount <= 0 || !ensureRecording())
			return;
		requirePipeline();
		flushDescriptorSets();
		VK10.vkCmdDrawIndexed(commandBuffer, indexCount, instanceCount, firstIndex, baseVertex, 0);
	}

	/**
	 * Flushes {@link #bindings} to {@link #descriptorSet}, {@link VK10#vkCmdBindDescriptorSets vkCmdBindDescriptorSets bind} it to {@link #commandBuffer}
	 */
	private void flushDescriptorSets() {
		// The cache returns 0 on a miss. A miss allocates a new set from the pool and writes the
		// bindings into it, while a hit is bound unchanged. The set is always bound at index 0
		// without dynamic offsets.
		if (!this.descriptorsDirty)
			return;
		long setLayout = this.pipeline.getDescriptorLayout().getDescriptorSetLayout();
		long kept = this.descriptorSetCache != null ? this.descriptorSetCache.acquire(setLayout, this.bindings) : 0L;
		if (kept != 0L) {
			this.descriptorSet = kept;
		} else {
			this.descriptorSet = this.descriptorPool.allocateSet(setLayout);
			this.bindings.apply(this.device, this.descriptorSet);
		}
		try (MemoryStack stack = MemoryStack.stackPush()) {
			VK10.vkCmdBindDescriptorSets(commandBuffer, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS, this.pipeline.getDescriptorLayout().getPipelineLayout(), 0, stack.longs(this.descriptorSet), null);
		}
		this.descriptorsDirty = false;
	}

	/** @throws IllegalStateException if no pipeline has been bound */
	private void requirePipeline() {
		if (this.pipeline == null)
			throw new IllegalStateException("setPipeline must be called before texture / uniform / draw");
	}

	@Override
	public void setViewport(int x, int y, int width, int height) {
		this.viewportSet = true;
		this.viewportX = x;
		this.viewportY = y;
		this.viewportWidth = width;
		this.viewportHeight = height;
		if (this.recording)
			applyViewport(x, y, width, height);
	}

	/**
	 * Sets viewport to the passed state
	 *
	 * <p>This method also flips the viewport when it is required
	 *
	 * @param x      viewport x
	 * @param y      viewport y
	 * @param width  viewport width
	 * @param height viewport height
	 */
	private void applyViewport(int x, int y, int width, int height) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			VkViewport.Buffer vp = VkViewport.malloc(1, stack);

			// With a framebuffer height of 720, a viewport of (0, 0, 1280, 720) becomes origin y
			// 720 with height -720.
			if (this.flipViewport)
				// flip Y using a negative-height viewport
				vp.get(0).set(x, framebuffer.getHeight() - y, width, -height, 0.0f, 1.0f);
			else
				vp.get(0).set(x, y, width, height, 0.0f, 1.0f);

			VK10.vkCmdSetViewport(commandBuffer, 0, vp);
		}
	}

	/**
	 * Sets the scissor rect to the specified values, translated to Vulkan's top-left origin when flipping
	 *
	 * @param x      x coordinate of the scissor rect's bottom-left corner
	 * @param y      y coordinate of the scissor rect's bottom-left corner
	 * @param width  width of the scissor rect
	 * @param height height of the scissor rect
	 */
	@Override
	public void setScissor(int x, int y, int width, int height) {
		this.scissorSet = true;
		this.scissorX = x;
		this.scissorY = y;
		this.scissorWidth = width;
		this.scissorHeight = height;
		if (this.recording)
			applyScissor(x, y, width, height);
	}

	/**
	 * Disables the scissor test
	 */
	@Override
	public void disableScissor() {
		// The full-frame rect is sent only while recording. Otherwise it comes from begin's reset
		// when the pass is next opened.
		this.scissorSet = false;
		if (this.recording)
			applyScissor(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
	}

	/**
	 * Sets the scissor rect to the specified values, translated to Vulkan's top-left origin when flipping
	 *
	 * @param x      x coordinate of the scissor rect's bottom-left corner
	 * @param y      y coordinate of the scissor rect's bottom-left corner
	 * @param width  width of the scissor rect
	 * @param height height of the scissor rect
	 */
	private void applyScissor(int x, int y, int width, int height) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			VkRect2D.Buffer rect = VkRect2D.malloc(1, stack);
			rect.get(0).offset().set(x, toVulkanY(y, height));
			rect.get(0).extent().set(width, height);
			VK10.vkCmdSetScissor(commandBuffer, 0, rect);
		}
	}

	/**
	 * Translates {@code y} to Vulkan's top-left origin when flipping
	 *
	 * @param y      y coordinate of a rect's bottom-left corner
	 * @param height height of the rect
	 * @return {@code y} translated
	 */
	private int toVulkanY(int y, int height) {
		// With a framebuffer height of 720, y = 100 and height = 200, the result is 720 - 100 -
		// 200 = 420.
		return this.flipScissor ? framebuffer.getHeight() - y - height : y;
	}

	@Override
	public void setBlendConstants(float r, float g, float b, float a) {
		// vkCmdClearAttachments is only valid inside a rendering scope, so the pass is resumed
		// first. An empty rect returns without recording, since each clear rect needs a positive
		// width and height.
		if (!ensureRecording())
			return;
		// The stored scissor rect is used when one is set, and the full framebuffer otherwise.
		// Only color attachment 0 is cleared.
		int x = this.scissorSet ? this.scissorX : 0;
		int y = this.scissorSet ? this.scissorY : 0;
		int w = this.scissorSet ? this.scissorWidth : framebuffer.getWidth();
		int h = this.scissorSet ? this.scissorHeight : framebuffer.getHeight();
		if (w <= 0 || h <= 0)
			return;

		try (MemoryStack stack = MemoryStack.stackPush()) {
			// one attachment / one rect
			VkClearValue clearValue = VkClearValue.calloc(stack);
			clearValue.color()
				.float32(0, r)
				.float32(1, g)
				.float32(2, b)
				.float32(3, a);
			VkClearAttachment.Buffer attachments = VkClearAttachment.calloc(1, stack)
				.aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT)
				.colorAttachment(0)
				.clearValue(clearValue);
			VkClearRect.Buffer rects = VkClearRect.malloc(1, stack)
				.baseArrayLayer(0).layerCount(1);
			rects.get(0).rect().offset()
				.set(x, toVulkanY(y, h));
			rects.get(0).rect().extent().set(w, h);
			VK10.vkCmdClearAttachments(commandBuffer, attachments, rects);
		}
	}

	@Override
	public void pushDebugGroup(String label) {
		debugGroups.beginDebugGroup(commandBuffer(), label);
	}

	@Override
	public void pushDebugGroup(Supplier<String> label) {
		debugGroups.beginDebugGroup(commandBuffer(), label);
	}

	@Override
	public void popDebugGroup() {
		debugGroups.endDebugGroup(commandBuffer());
	}

	/** @return the buffer commands should be recorded to */
	private VkCommandBuffer commandBuffer() {
		// Outside an open pass, debug groups go to the primary command buffer. Inside the host's
		// pass they go to the host's buffer.
		return this.recording ? this.commandBuffer : this.driver.getPrimaryCommandBuffer();
	}

	/**
	 * Ends the render pass and transitions the attachments to their rest layouts
	 */
	private void endRenderPass() {
		// The host's pass was never begun here. No vkCmdEndRenderingKHR is recorded, and the
		// layouts are left as they are, because this pass made no transitions.
		if (this.hostPassOpened) {
			// recording into the host's pass: there is no own pass to end
			this.recording = false;
			this.hostPassOpened = false;
			this.driver.onFrameEnd();
			this.driver.onFrameStart();
			return;
		}
		KHRDynamicRendering.vkCmdEndRenderingKHR(commandBuffer);
		this.recording = false;
		this.driver.onFrameEnd();

		TextureView2[] colorImageViews = framebuffer.getColorImageViews();
		int colorBufferCount = framebuffer.getColorBufferCount();

		try (MemoryStack stack = MemoryStack.stackPush()) {
			// The buffer has one slot per color attachment plus one for depth. Null color views
			// are skipped, so position counts only the barriers actually written, and flip trims
			// the buffer to that count.
			VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(colorBufferCount + 1, stack);

			// color attachments to their rest layout
			if (colorBufferCount > 0) {
				for (int i = 0; i < colorBufferCount; i++) {
					TextureView3 colorImageView = (TextureView3) colorImageViews[i];
					if (colorImageView == null)
						continue;
					VulkanImage2 texture = colorImageView.getVulkanImage();
					SubresourceRange range = colorImageView.getSubresource();

					int optimalLayout = texture.getRestLayout();

					memoryBarrier.sType$Default();
					memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_COLOR_ATTACHMENT_OUTPUT_BIT);
					memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_COLOR_ATTACHMENT_WRITE_BIT | VK13.VK_ACCESS_2_COLOR_ATTACHMENT_READ_BIT);
					memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
					memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
					memoryBarrier.oldLayout(texture.getCurrentLayout());
					memoryBarrier.newLayout(optimalLayout);
					memoryBarrier.image(texture.getVkImage());
					// Only the view's base mip level and base array layer are transitioned (a
					// count of 1 each), which matches the range begin moved into the attachment
					// layout.
					memoryBarrier.subresourceRange().set(texture.getAspectMask(), range.getBaseMipLevel(), 1, range.getBaseArrayLayer(), 1);
					memoryBarrier.position(memoryBarrier.position() + 1);

					// The tracked layout is updated as each barrier is recorded, so the next begin
					// uses this rest layout as oldLayout.
					texture.setCurrentLayout(optimalLayout);
				}
			}

			// depth attachment to its rest layout
			TextureView3 depthImageView = (TextureView3) framebuffer.getDepthImageView();
			if (depthImageView != null) {
				VulkanImage2 texture = depthImageView.getVulkanImage();
				SubresourceRange range = depthImageView.getSubresource();

				int optimalLayout = texture.getRestLayout();

				memoryBarrier.sType$Default();
				memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_EARLY_FRAGMENT_TESTS_BIT | VK13.VK_PIPELINE_STAGE_2_LATE_FRAGMENT_TESTS_BIT);
				memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_DEPTH_STENCIL_ATTACHMENT_WRITE_BIT | VK13.VK_ACCESS_2_DEPTH_STENCIL_ATTACHMENT_READ_BIT);
				memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
				memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
				memoryBarrier.oldLayout(texture.getCurrentLayout());
				memoryBarrier.newLayout(optimalLayout);
				memoryBarrier.image(texture.getVkImage());
				memoryBarrier.subresourceRange().set(texture.getAspectMask(), range.getBaseMipLevel(), 1, range.getBaseArrayLayer(), 1);
				memoryBarrier.position(memoryBarrier.position() + 1);

				texture.setCurrentLayout(optimalLayout);
			}

			if (memoryBarrier.position() > 0) {
				memoryBarrier.flip();

				VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();
				depInfo.pImageMemoryBarriers(memoryBarrier);

				Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
			}
		}
	}

	@Override
	public void close() {
		if (this.closed)
			return;
		// A suspended pass is not recording, so closing it only marks it closed.
		if (this.recording)
			endRenderPass();
		this.closed = true;
	}

	/**
	 * Ends (suspends) the pass so other commands can be recorded, without dropping any Feather state. Resume via {@link #flushState()}.
	 */
	@Override
	public void resetState() {
		if (this.closed)
			return;
		// Nesting is counted only once the pass is already suspended. After resetState has
		// suspended the pass, two more resetState calls give a depth of 2. The first two
		// flushState calls then only decrement, and the third one resumes.
		if (this.suspended) {
			// nested suspend: balanced by a later flushState that only decrements
			this.suspendDepth++;
			return;
		}
		// A pass that is closed, never begun, or recording into nothing is left alone, and
		// suspendDepth does not change.
		if (!this.recording)
			return;
		// suspend, not close: flushState resumes it
		endRenderPass();
		this.suspended = true;
		// descriptors must be rebound after resuming
		this.descriptorSet = 0;
		this.descriptorsDirty = true;
	}

	/**
	 * Resumes the pass suspended by {@link #resetState} once all nested suspends are balanced. The pass stays suspended while the host's render pass is open.
	 */
	@Override
	public void flushState() {
		if (this.closed || !this.suspended)
			return;
		// only the outermost flush may end the suspension; inner flushes are balanced no-ops.
		if (this.suspendDepth > 0) {
			this.suspendDepth--;
			return;
		}
		// While the driver reports headless, the pass stays suspended and suspendDepth stays 0, so
		// every later flushState tries to resume again.
		if (this.driver.isHeadless()) {
			assertions.fail("Resuming the '{}' pass while the host's render pass is open; keeping it suspended", framebuffer.getName());
			return;
		}
		resumeRenderPass();
	}

	/**
	 * Suspends the open pass so foreign commands can be recorded into the buffer, and reports them.
	 *
	 * <p>An open pass is suspended and reported as {@code "open"}; an already suspended pass is reported as {@code "suspended"} only when {@code hostEndsBuffer} is set.
	 *
	 * @param hostEndsBuffer whether a suspended pass should also be reported
	 * @return whether an open pass was suspended by this call
	 */
	public boolean syncWithHost(boolean hostEndsBuffer) {
		// Returns true only when this call ended an open pass. An already suspended pass stays
		// suspended and is only reported.
		if (this.closed || !(this.recording || this.suspended))
			return false;
		if (this.suspended) {
			if (hostEndsBuffer)
				logForeignCommands("suspended");
			return false;
		}
		endRenderPass();
		this.suspended = true;
		// descriptors must be rebound after resuming
		this.descriptorSet = 0;
		this.descriptorsDirty = true;

		logForeignCommands("open");
		return true;
	}

	/**
	 * Suspends the open pass so a barrier recorded directly to the primary command buffer lands outside the render pass. No-op unless recording a live pass.
	 * A later {@link #ensureRecording} resumes it.
	 */
	private void suspendForTransfer() {
		// Unlike resetState, this never increments suspendDepth.
		if (this.closed || !this.recording || this.suspended)
			return;
		endRenderPass();
		this.suspended = true;
		// descriptors must be rebound after resuming
		this.descriptorSet = 0;
		this.descriptorsDirty = true;
	}

	/**
	 * Logs that foreign commands landed while this pass was {@code state}, for the first {@link #MAX_FOREIGN_WARNINGS} occurrences only.
	 *
	 * @param state {@code "open"} or {@code "suspended"}
	 */
	private void logForeignCommands(String state) {
		// Post-increment: calls 1 to 12 log, and later calls only advance the counter. The counter
		// is static, so the limit is shared by all passes.
		if (foreignWarningCount++ < MAX_FOREIGN_WARNINGS) {
			logger.warn(
				"Foreign commands while the '{}' pass was {} (yield {} of {} logged)",
				framebuffer.getName(), state, foreignWarningCount, MAX_FOREIGN_WARNINGS, new Throwable("recorded here")
			);
		}
	}

	/**
	 * Ensures Feather's pass is open for a draw or clear: returns {@code false} when closed, resumes a suspended pass unless the host's render pass is open.
	 *
	 * @return {@code true} if this command may be recorded
	 */
	private boolean ensureRecording() {
		if (this.closed)
			return false;
		// When not suspended, this only reports whether a pass is open. A pass that was never
		// begun is not opened here.
		if (!this.suspended)
			return this.recording;
		if (this.driver.isHeadless()) {
			assertions.fail("Recording into the '{}' pass while the host's render pass is open; keeping it suspended", framebuffer.getName());
			return false;
		}
		resumeRenderPass();
		return this.recording;
	}

	/**
	 * Re-opens the pass after a suspension via {@link #begin} and replays the bound state: pipeline (if any), vertex/index buffers, and dynamic viewport/scissor.
	 */
	private void resumeRenderPass() {
		this.suspended = false;
		this.suspendDepth = 0;
		try {
			// Both arguments are null, so every attachment is loaded and its contents survive the
			// suspension. This also makes the resume eligible for the host-pass path in begin.
			begin(null, null);
		} catch (RuntimeException e) {
			// stay suspended so a later call can retry begin()
			this.suspended = true;
			throw e;
		}
		// The replay runs after begin, so the saved viewport and scissor replace the full-frame
		// defaults that begin records. The descriptor set is only marked dirty here; it is rebound
		// by the next draw's flushDescriptorSets.
		if (this.pipeline != null) {
			VK10.vkCmdBindPipeline(commandBuffer, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS, this.pipeline.getVkPipeline());
			this.descriptorsDirty = true;
		}
		// Slots that hold 0 were never stored or were grown as padding, and they are skipped. For
		// example, binding only slot 3 grows the arrays to length 4 and replays one bind.
		for (int slot = 0; slot < this.vertexBuffers.length; slot++) {
			if (this.vertexBuffers[slot] != 0)
				bindVertexBuffer(slot, this.vertexBuffers[slot], this.vertexOffsets[slot]);
		}
		if (this.indexBuffer != 0)
			VK10.vkCmdBindIndexBuffer(commandBuffer, this.indexBuffer, this.indexOffset, this.indexType);
		if (this.viewportSet)
			applyViewport(this.viewportX, this.viewportY, this.viewportWidth, this.viewportHeight);
		if (this.scissorSet)
			applyScissor(this.scissorX, this.scissorY, this.scissorWidth, this.scissorHeight);
	}

	/** @return whether a pipeline has been bound */
	@Override
	public boolean isOpen() {
		// Reports whether a pipeline is set, not whether a pass is recording.
		return this.pipeline != null;
	}

	/**
	 * Begins Feather's render pass using {@link KHRDynamicRendering}
	 *
	 * <p>This method records a {@link Synchronization2Compat#pipelineBarrier} (before {@link KHRDynamicRendering#vkCmdBeginRenderingKHR vkCmdBeginRenderingKHR}) for
	 * per-attachment layout transitions and resets the viewport and scissor to the full framebuffer.
	 *
	 * @param colorClears null or null entries = LOAD the color attachment; otherwise the entry sets the load op and clear value
	 * @param depthClear  null = LOAD depth; otherwise sets the load op and clear value
	 */
	@ApiStatus.Internal
	public void begin(ClearStates.@Nullable Color2 @Nullable [] colorClears, ClearStates.@Nullable DepthStencil depthClear) {
		// a load-only pass may record directly into the host's open pass
		if (depthClear == null && noColorClears(colorClears) && tryBeginHostPass())
			return;
		this.commandBuffer = driver.getPrimaryCommandBuffer();

		int colorBufferCount = framebuffer.getColorBufferCount();
		// A non-null colorClears must have exactly one entry per color attachment. A null array
		// loads all of them.
		if (colorClears != null && colorClears.length != colorBufferCount)
			throw new IllegalArgumentException(
				"colorClears length " + colorClears.length + " does not match attachment count " + colorBufferCount
			);

		try (MemoryStack stack = MemoryStack.stackPush()) {
			TextureView2[] colorImageViews = framebuffer.getColorImageViews();
			VkRenderingAttachmentInfo.Buffer colorAttachments = null;

			// batch one barrier covering every attachment (color + depth) below
			VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(colorBufferCount + 1, stack);

			if (colorBufferCount > 0) {
				colorAttachments = VkRenderingAttachmentInfo.calloc(colorBufferCount, stack);

				// A null color view leaves its calloc-zeroed attachment entry in place, with a
				// null image view, and adds no barrier.
				for (int i = 0; i < colorBufferCount; i++) {
					ClearStates.@Nullable Color2 clear = colorClears == null ? null : colorClears[i];

					TextureView3 colorImageView = (TextureView3) colorImageViews[i];
					if (colorImageView == null)
						continue;
					VulkanImage2 texture = colorImageView.getVulkanImage();
					SubresourceRange range = colorImageView.getSubresource();

					VkRenderingAttachmentInfo colorAttachment = colorAttachments.get(i).sType$Default()
						.imageView(colorImageView.getImageViewHandle())
						.imageLayout(attachmentLayout(texture, VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL))
						.resolveMode(VK12.VK_RESOLVE_MODE_NONE)
						.storeOp(VK10.VK_ATTACHMENT_STORE_OP_STORE);

					if (clear != null) {
						if (clear == ClearStates.Color2.CLEAR) {
							colorAttachment.loadOp(VK10.VK_ATTACHMENT_LOAD_OP_DONT_CARE);
						} else {
							VkClearValue colorClearValue = VkClearValue.calloc(stack);
							colorClearValue.color().float32(0, clear.red).float32(1, clear.green).float32(2, clear.blue).float32(3, clear.alpha);

							colorAttachment.loadOp(VK10.VK_ATTACHMENT_LOAD_OP_CLEAR).clearValue(colorClearValue);
						}
					} else {
						colorAttachment.loadOp(VK10.VK_ATTACHMENT_LOAD_OP_LOAD);
					}

					memoryBarrier.sType$Default();
					memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
					memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
					memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_COLOR_ATTACHMENT_OUTPUT_BIT);
					memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_COLOR_ATTACHMENT_WRITE_BIT | VK13.VK_ACCESS_2_COLOR_ATTACHMENT_READ_BIT);
					memoryBarrier.oldLayout(texture.getCurrentLayout());
					memoryBarrier.newLayout(attachmentLayout(texture, VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL));
					memoryBarrier.image(texture.getVkImage());
					memoryBarrier.subresourceRange().set(texture.getAspectMask(), range.getBaseMipLevel(), 1, range.getBaseArrayLayer(), 1);

					memoryBarrier.position(memoryBarrier.position() + 1);
				}
			}

			VkRenderingAttachmentInfo depthAttachment = null;
			TextureView3 depthImageView = (TextureView3) framebuffer.getDepthImageView();
			if (depthImageView != null) {
				VulkanImage2 texture = depthImageView.getVulkanImage();
				SubresourceRange range = depthImageView.getSubresource();

				depthAttachment = VkRenderingAttachmentInfo.calloc(stack).sType$Default()
					.imageView(depthImageView.getImageViewHandle())
					.imageLayout(attachmentLayout(texture, VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL))
					.resolveMode(VK12.VK_RESOLVE_MODE_NONE)
					.storeOp(VK10.VK_ATTACHMENT_STORE_OP_STORE);

				if (depthClear != null) {
					if (depthClear == ClearStates.DepthStencil.ZERO) {
						depthAttachment.loadOp(VK10.VK_ATTACHMENT_LOAD_OP_DONT_CARE);
					} else {
						VkClearValue depthClearValue = VkClearValue.calloc(stack);
						depthClearValue.depthStencil().depth(depthClear.depth).stencil(depthClear.stencil);

						depthAttachment.loadOp(VK10.VK_ATTACHMENT_LOAD_OP_CLEAR).clearValue(depthClearValue);
					}
				} else {
					depthAttachment.loadOp(VK10.VK_ATTACHMENT_LOAD_OP_LOAD);
				}

				memoryBarrier.sType$Default();
				memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
				memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
				memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_EARLY_FRAGMENT_TESTS_BIT | VK13.VK_PIPELINE_STAGE_2_LATE_FRAGMENT_TESTS_BIT);
				memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_DEPTH_STENCIL_ATTACHMENT_WRITE_BIT | VK13.VK_ACCESS_2_DEPTH_STENCIL_ATTACHMENT_READ_BIT);
				memoryBarrier.oldLayout(texture.getCurrentLayout());
				memoryBarrier.newLayout(attachmentLayout(texture, VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL));
				memoryBarrier.image(texture.getVkImage());
				memoryBarrier.subresourceRange().set(texture.getAspectMask(), range.getBaseMipLevel(), 1, range.getBaseArrayLayer(), 1);

				memoryBarrier.position(memoryBarrier.position() + 1);
			}

			// Layout transitions must be recorded before vkCmdBeginRenderingKHR, because the
			// images are in the attachment layouts for the whole rendering scope.
			if (memoryBarrier.position() > 0) {
				memoryBarrier.flip();

				VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();
				depInfo.pImageMemoryBarriers(memoryBarrier);

				Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
			}

			// The tracked layouts are set only after the barrier has been recorded, so the
			// oldLayout values above still describe the previous state.
			for (int i = 0; i < colorBufferCount; i++) {
				TextureView3 colorImageView = (TextureView3) colorImageViews[i];
				if (colorImageView != null) {
					VulkanImage2 texture = colorImageView.getVulkanImage();
					texture.setCurrentLayout(attachmentLayout(texture, VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL));
				}
			}

			if (depthImageView != null) {
				VulkanImage2 texture = depthImageView.getVulkanImage();
				texture.setCurrentLayout(attachmentLayout(texture, VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL));
			}

			VkRect2D area = VkRect2D.calloc(stack);
			area.offset().set(0, 0);
			area.extent().set(framebuffer.getWidth(), framebuffer.getHeight());

			VkRenderingInfo info = VkRenderingInfo.calloc(stack).sType$Default()
				.renderArea(area)
				.layerCount(1)
				.pColorAttachments(colorAttachments)
				.pDepthAttachment(depthAttachment);

			KHRDynamicRendering.vkCmdBeginRenderingKHR(commandBuffer, info);
			this.recording = true;

			// reset viewport and scissor to the full framebuffer
			applyViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
			// The scissor is set directly instead of through applyScissor. For a full-frame rect
			// the flip gives the same offset: height - 0 - height = 0.
			VkRect2D.Buffer sc = VkRect2D.malloc(1, stack);
			sc.offset().set(0, 0);
			sc.extent().set(framebuffer.getWidth(), framebuffer.getHeight());
			VK10.vkCmdSetScissor(commandBuffer, 0, sc);
		}
	}

	/**
	 * Test whether a pass clears any color attachment
	 *
	 * @param colorClears color attachments
	 * @return whether no color attachment is being cleared
	 */
	private static boolean noColorClears(ClearStates.@Nullable Color2 @Nullable [] colorClears) {
		if (colorClears == null)
			return true;
		for (ClearStates.@Nullable Color2 clear : colorClears)
			if (clear != null)
				return false;
		return true;
	}

	/**
	 * Tries to record into the host's open render pass for this framebuffer's single color attachment and optional depth attachment
	 *
	 * @return whether Feather opened the recording pass.
	 */
	private boolean tryBeginHostPass() {
		// Only a framebuffer with exactly one non-null color attachment can use the host's pass.
		// Otherwise begin records its own dynamic rendering pass.
		if (framebuffer.getColorBufferCount() != 1)
			return false;
		TextureView3 color = (TextureView3) framebuffer.getColorImageViews()[0];
		if (color == null)
			return false;
		TextureView3 depth = (TextureView3) framebuffer.getDepthImageView();
		VkCommandBuffer host = driver.acquireFramebufferCommandBuffer(
			color.getVulkanImage().getVkImage(),
			VulkanEnums.toVkFormat(color.getVulkanImage().getDescriptor().getFormat()),
			depth == null ? 0 : depth.getVulkanImage().getVkImage(),
			depth == null ? 0 : VulkanEnums.toVkFormat(depth.getVulkanImage().getDescriptor().getFormat())
		);
		// A null buffer means the host offers no matching pass, so the caller falls back to its
		// own pass.
		if (host == null)
			return false;
		this.commandBuffer = host;
		this.recording = true;
		// endRenderPass must not end a pass it did not begin
		this.hostPassOpened = true;

		// reset viewport and scissor as begin does
		applyViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
		try (MemoryStack stack = MemoryStack.stackPush()) {
			VkRect2D.Buffer sc = VkRect2D.malloc(1, stack);
			sc.offset().set(0, 0);
			sc.extent().set(framebuffer.getWidth(), framebuffer.getHeight());
			VK10.vkCmdSetScissor(commandBuffer, 0, sc);
		}
		return true;
	}

	/**
	 * Returns the layout an attachment is used in: textures whose rest layout is {@code GENERAL} stay in {@code GENERAL}
	 *
	 * @param texture          texture
	 * @param attachmentLayout layout to use for attachments
	 * @return layout to use for the attachment
	 */
	private static int attachmentLayout(VulkanImage2 texture, int attachmentLayout) {
		// A texture that rests in GENERAL is also used as an attachment in GENERAL, so its
		// barriers change access but not layout.
		return texture.getRestLayout() == VK10.VK_IMAGE_LAYOUT_GENERAL
			? VK10.VK_IMAGE_LAYOUT_GENERAL
			: attachmentLayout;
	}

	@Override
	public Framebuffer2 getRenderTarget() {
		return this.framebuffer;
	}

	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public boolean isDirty() {
		// True while the pass is suspended, including nested suspends.
		return suspended;
	}
}
