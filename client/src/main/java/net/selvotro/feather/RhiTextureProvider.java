package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * A game texture that hands out its RHI texture; the texture mixins implement it.
 */
@ApiStatus.NonExtendable
public interface RhiTextureProvider {
  /**
   * Callers must handle a null texture.
   */
  @Nullable
  RhiTexture rhiWrapTexture();
}
