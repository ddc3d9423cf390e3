package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload; only its REMOVE_RENDER_MOD type is sent.
 */
public class RemoveRenderModAction implements Action {

  @Override
  @NotNull
  public PacketType getCallType() {
    return PacketType.REMOVE_RENDER_MOD;
  }
}
