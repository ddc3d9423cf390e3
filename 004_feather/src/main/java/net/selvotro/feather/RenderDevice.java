package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * Graphics device abstraction.
 *
 * <p>Provides resource creation and access to the per-frame command encoder via {@link
 * #getFrameContext()}. The singleton is created by {@link #initialize()}.
 */
public abstract class RenderDevice {

  /**
   * Precondition failures in this class are reported through this helper under the tag given here.
   */
  private static final NamedPreconditions log = Assertions.assertThat("RhiDevice");

  /**
   * The locked initialize and shutdown write this field, and getInstance and isInitialized read it
   * without a lock. Being volatile makes those writes visible to the unlocked readers.
   */
  static volatile RenderDevice instance;

  protected final String name;
  protected final DeviceCaps caps;

  protected RenderDevice(String name, DeviceCaps caps) {
    // Both arguments are checked before either field is assigned.
    if (name == null) log.throwIllegalArgument("name cannot be null");
    if (caps == null) log.throwIllegalArgument("caps cannot be null");
    this.name = name;
    this.caps = caps;
  }

  // ========================================================================
  // Singleton Access
  // ========================================================================

  /**
   * Gets the singleton device instance.
   *
   * @return The current device
   * @throws IllegalStateException if not initialized
   */
  public static RenderDevice getInstance() {
    // The volatile field is read once into a local, so the null check and the return see the same
    // value even if shutdown clears the field in between.
    RenderDevice localInstance = instance;
    if (localInstance == null) {
      // The message names RhiDevice.initialize() as it stands. Per the contract, this throws
      // IllegalStateException rather than returning null.
      log.throwIllegalState("not initialized - call RhiDevice.initialize() first");
    }
    return localInstance;
  }

  /**
   * Checks if the singleton is initialized.
   *
   * @return true if initialized
   */
  public static boolean isInitialized() {
    // This is an unlocked read, so the answer can be stale by the time the caller acts on it if
    // initialize or shutdown runs concurrently.
    return instance != null;
  }

  /**
   * Initializes the singleton device.
   *
   * @throws IllegalStateException if already initialized
   */
  public static synchronized void initialize() {
    // This runs under the class lock, so two concurrent initialize calls cannot both pass this
    // check and create two devices.
    if (instance != null) {
      log.throwIllegalState("already initialized");
    }
    // The singleton created here always comes from GlRhiDevice.create(), whatever backend a caller
    // expects.
    instance = GlRhiDevice.create();
  }

  /**
   * Shuts down and releases the singleton device.
   *
   * <p>After shutdown, {@link #getInstance()} will throw until {@link #initialize()} is called
   * again.
   */
  public static synchronized void shutdown() {
    // A second call, or a call before initialize, does nothing. The device is destroyed before the
    // field is cleared, so if destroy throws, the field still holds the old instance.
    if (instance != null) {
      instance.destroy();
      instance = null;
    }
  }

  /** Direct control over the {@link RenderDevice} singleton. */
  public static class DeviceHolder {

    /** Resets the singleton, destroying any existing instance. */
    public static void reset() {
      // This follows the same steps as shutdown(): destroy first, then clear, and do nothing when
      // no instance is set.
      if (instance != null) {
        instance.destroy();
        instance = null;
      }
    }

    /**
     * Sets the singleton to a specific instance.
     *
     * <p>An existing instance that differs from the given device is destroyed first.
     *
     * @param device The device instance to use
     */
    public static void set(final RenderDevice device) {
      // The comparison is by identity, so passing the current instance again keeps it alive
      // instead of destroying the device being installed. Passing null destroys the current device
      // and leaves the singleton empty.
      if (instance != null && instance != device) {
        instance.destroy();
      }
      instance = device;
    }
  }

  // ========================================================================
  // Backend Identification
  // ========================================================================

  /**
   * Gets the graphics backend type.
   *
   * @return The backend type
   */
  public abstract GraphicsBackend getBackend();

  /**
   * Gets device capabilities.
   *
   * @return The capabilities
   */
  public DeviceCaps getCaps() {
    return caps;
  }

  /**
   * Gets the device name for debugging.
   *
   * @return The device name
   */
  public String getName() {
    return name;
  }

  // ========================================================================
  // Resource Creation - Direct Allocation
  // ========================================================================

  /**
   * Allocates GPU memory for a texture.
   *
   * @param name The texture name for debugging
   * @param desc The texture description (dimensions, format, etc.)
   * @return The texture handle
   */
  public abstract @Nullable Texture createTexture(String name, RhiTextureDesc desc);

  /**
   * Allocates GPU memory for a texture.
   *
   * @param name The texture name for debugging
   * @param desc The texture description (dimensions, format, etc.)
   * @param data The texture settings, or null
   * @return The texture handle
   */
  public abstract @Nullable Texture createTexture(
      String name, RhiTextureDesc desc, @Nullable TextureFilter data);

  /**
   * Creates a texture with the given settings.
   *
   * @param name The texture name for debugging
   * @param desc The texture description (dimensions, format, etc.)
   * @param data The texture settings, or null
   * @return The texture handle
   */
  public abstract @Nullable Texture createTextureWithData(
      String name, RhiTextureDesc desc, @Nullable TextureFilter data);

  /**
   * Allocates GPU memory for a buffer.
   *
   * @param name The buffer name for debugging
   * @param desc The buffer description (size, usage, flags)
   * @return The buffer handle
   */
  public abstract @Nullable RhiBuffer createBuffer(String name, RhiBufferDesc desc);

  /**
   * Allocates GPU memory for a buffer with optional initial data.
   *
   * @param name The buffer name for debugging
   * @param desc The buffer description (size, usage, flags)
   * @param data The initial data buffer, or null for no initial data
   * @return The buffer handle
   */
  public abstract @Nullable RhiBuffer createBuffer(
      String name, RhiBufferDesc desc, @Nullable ByteBuffer data);

  /**
   * Creates a vertex array for the given vertex layout.
   *
   * @param name The vertex array name for debugging
   * @param layout The vertex layout describing attributes
   * @return The vertex array handle
   */
  public abstract RhiVertexArray createVertexArray(String name, VertexDeclaration layout);

  // ========================================================================
  // Buffer View Management
  // ========================================================================

  /**
   * Creates a view into an existing buffer allocation.
   *
   * @param buffer the underlying buffer
   * @param offset byte offset into the buffer
   * @param size size of the view in bytes
   * @return a buffer view representing the sub-allocation
   */
  public abstract BufferView createBufferView(RhiBuffer buffer, long offset, long size);

  // ========================================================================
  // Command Recording - Direct GPU Commands
  // ========================================================================

  /**
   * Gets the render commands interface.
   *
   * @return The render commands interface
   */
  public abstract RenderCommands getCommandQueue();

  /**
   * Draws indexed triangles.
   *
   * @param vertexCount Number of vertices/indices to draw
   * @param instanceCount Number of instances to draw
   * @param indexOffset Offset into the index buffer
   * @param vertexOffset Offset into the vertex buffer
   */
  public abstract void drawIndexed(
      int vertexCount, int instanceCount, int indexOffset, long vertexOffset);

  /**
   * Dispatch compute shader.
   *
   * @param x Number of work groups in X dimension
   * @param y Number of work groups in Y dimension
   * @param z Number of work groups in Z dimension
   */
  public abstract void dispatch(int x, int y, int z);

  // ========================================================================
  // Frame Context - Deferred Command Recording
  // ========================================================================

  /**
   * Draws indexed instanced geometry.
   *
   * @param vertexCount number of vertices/indices to draw
   * @param instanceCount number of instances to draw
   * @param indexOffset offset into the index buffer
   * @param vertexOffset offset into the vertex buffer
   * @param baseInstance first instance to draw
   */
  public abstract void drawIndexedInstanced(
      int vertexCount, int instanceCount, int indexOffset, long vertexOffset, int baseInstance);

  /**
   * Blits from the read framebuffer to the write framebuffer.
   *
   * @param width region width
   * @param height region height
   * @param mask buffers to copy
   * @param filter filter to apply when scaling
   */
  public abstract void blitFramebuffer(int width, int height, int mask, int filter);

  /**
   * Gets the current frame context for command recording.
   *
   * @return the frame context
   */
  public abstract RhiCommandEncoder getFrameContext();

  // ========================================================================
  // Enabled State
  // ========================================================================

  protected boolean enabled = true;

  /**
   * Sets whether the RHI system is enabled.
   *
   * @param enabled whether RHI is enabled
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Checks if the RHI system is enabled.
   *
   * @return true if enabled
   */
  public boolean isEnabled() {
    return enabled;
  }

  // ========================================================================
  // Command Submission
  // ========================================================================

  /** Flushes the recorded commands. */
  public abstract void flush();

  /** Ends the current frame. */
  public abstract void endFrame();

  // ========================================================================
  // Destruction
  // ========================================================================

  /**
   * Destroys the device and releases all resources.
   *
   * <p>Called internally by {@link #shutdown()}.
   */
  protected abstract void destroy();

  // ========================================================================
  // Utilities
  // ========================================================================

  @Override
  public String toString() {
    // This calls the abstract getBackend(), so the string reflects whatever the subclass reports
    // at call time.
    return getClass().getSimpleName()
        + "{"
        + "name='"
        + name
        + '\''
        + ", backend="
        + getBackend()
        + ", caps="
        + caps
        + '}';
  }
}
