package net.selvotro.feather;

import java.nio.ShortBuffer;

/**
 * Abstract base class for batched mesh rendering with pooled meshes.
 */
public abstract class MeshBatcher extends CloakRenderer implements AutoCloseable {
  private static final FeatherAssert LOGGER = Assertions.forName("CloakMeshBatcher");

  private final ObjectPool<CloakMesh> meshPool = new ObjectPool<>(this::buildMesh);
  private final NativeBuffer nativeBuffer;
  private final ShortBuffer indexBuffer;

  public MeshBatcher(LayoutManager layoutManager) {
    super(layoutManager);

    // Two bytes for each 16-bit index, e.g. 1000 gives 2000 bytes, viewed as 1000 shorts.
    this.nativeBuffer = NativeBuffer.allocateBytes(this.getMaxQuads() * 2);
    this.indexBuffer = this.nativeBuffer.asShortBuffer();
  }

  /**
   * Returns the number of indices per mesh.
   *
   * @return index count per mesh
   */
  protected abstract int getIndexCount();

  /**
   * Returns the size used to allocate the index buffer.
   *
   * @return index buffer capacity
   */
  protected abstract int getMaxQuads();

  /**
   * Fills the index buffer with quad indices.
   *
   * @param indices buffer to write indices into
   */
  protected abstract void fillIndices(ShortBuffer indices);

  @Override
  public void clear() {
    super.clear();
    // Returns all meshes to the pool so they can be acquired again.
    this.meshPool.reset();
  }

  /**
   * Acquires a mesh from the pool.
   *
   * @return mesh data ready for writing
   */
  public CloakMesh getMesh() {
    return this.meshPool.acquire();
  }

  /**
   * Draws the mesh with the given texture.
   *
   * @param cmdList     render commands
   * @param playerState player animation state
   * @param mesh        mesh to draw
   * @param sprite      texture atlas
   */
  protected void drawMesh(RenderBackend cmdList, AnimatablePlayerState playerState, CloakMesh mesh, AnimationAtlas sprite) {
    ShaderProgramData programData = this.setupRender(playerState, sprite);
    cmdList.setShader(this.getPipeline());
    cmdList.bindRenderState(programData);
    cmdList.applyBlendState(mesh.getMesh());
  }

  /**
   * Returns whether the player should be rendered.
   *
   * @param state player state
   * @return true if should render
   */
  protected boolean shouldDraw(AnimatablePlayerState state) {
    return state.isVisible() || state.isPreviewPlayer();
  }

  /**
   * @return an index buffer pre-allocated to support the batch size configured in this instance.
   */
  protected final ShortBuffer getIndexBuffer() {
    return this.indexBuffer;
  }

  /**
   * Creates a new CloakMesh.
   *
   * @return new CloakMesh instance
   */
  private CloakMesh buildMesh() {
    // The one shared index buffer is rewritten for every new mesh. flip() limits it to the indices
    // fillIndices wrote.
    this.indexBuffer.clear();
    this.fillIndices(this.indexBuffer);
    this.indexBuffer.flip();
    return new CloakMesh(this.getIndexCount(), this.indexBuffer);
  }

  @Override
  public void close() {
    // The native buffer is closed only after every pooled mesh. A mesh that fails to close is
    // logged so the rest still close, and the pool is emptied even if closing throws.
    try (NativeBuffer nativeBuffer = this.nativeBuffer) {
      this.meshPool.forEachItem(mesh -> {
        try {
          mesh.close();
        } catch (Exception e) {
          LOGGER.fail("failed to close mesh: {}", e);
        }
      });
    } finally {
      this.meshPool.clearAll();
    }
  }
}
