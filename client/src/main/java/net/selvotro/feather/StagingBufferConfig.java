package net.selvotro.feather;

/**
 * Static configuration for the staging buffer feature.
 * Controls whether write operations use staging buffers.
 */
public final class StagingBufferConfig {
  
  /**
   * Read once at class load and true only for "true", ignoring case; later property changes have
   * no effect.
   */
  private static final boolean STAGING_BUFFER_WRITES = Boolean.getBoolean("wish.rhi.stagingBufferWrites");
  
  private StagingBufferConfig() {
  }
  
  /**
   * @return true if staging buffer writes are enabled or RenderDoc is enabled
   */
  public static boolean isStagingBufferEnabled() {
    return STAGING_BUFFER_WRITES || WishFlags.isRenderdocEnabled();
  }

  /**
   * Always the same value as isStagingBufferEnabled.
   */
  public static boolean isStagingBufferUsed() {
    return isStagingBufferEnabled();
  }
}
