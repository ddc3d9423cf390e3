package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload; only its REFRESH_SCREENSHOTS type is sent.
 */
public class RefreshScreenshotsAction implements Action {

  @Override
  @NotNull
  public PacketType getCallType() {
    return PacketType.REFRESH_SCREENSHOTS;
  }
}
