package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

@ApiStatus.NonExtendable
public interface RhiViewProvider {
  /**
   * Callers must handle a null view.
   */
  @Nullable
  TextureView2 rhiWrapView();
}
