/*
 * Turns party channel events into action-bar messages for the local player. An invite names the
 * inviter, a player leaving is reported as declining the invite, and a reset is reported as a kick
 * unless PartyInviteHandler says the player left recently. Names are resolved through CoreApi, and
 * a message is dropped when no player is present. Voice-room packets are ignored.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class PartyNotificationHandler implements ChannelListener {
  @NotNull private final class_310 minecraft;
  @NotNull private final CoreApi coreApi;
  @NotNull private final PartyInviteHandler partyModule;

  @Inject
  PartyNotificationHandler(
      @NotNull class_310 minecraft,
      @NotNull CoreApi coreAPI,
      @NotNull PartyInviteHandler partyModule
  ) {
    this.minecraft = minecraft;
    this.coreApi = coreAPI;
    this.partyModule = partyModule;
  }

  @Override public void onPacket(VoiceRoom party) {

  }

  @Override public void onMessage(PartyInvite invite) {
    String name = coreApi.getNameForUuid(invite.getInviter());
    class_2561 message =
        TextUtils.translatableArgs("wish.commands.featherparty.receivedInvite", name);
    class_746 player = this.minecraft.field_1724;

    // There is no player outside a world, so the message is discarded rather than queued.
    if (player != null) {
      MinecraftAccess.sendActionBar(player, message);
    }
  }

  @Override public void onPlayerLeave(UUID uuid) {
    String name = coreApi.getNameForUuid(uuid);
    // A player leaving is shown with the invite-denied text.
    class_2561 message =
        TextUtils.translatableArgs("wish.commands.featherparty.inviteDenied", name);
    class_746 player = this.minecraft.field_1724;

    if (player != null) {
      MinecraftAccess.sendActionBar(player, message);
    }
  }

  @Override public void onReset() {
    // Silent after the player's own recent leave; otherwise the reset means the player was
    // kicked.
    if (this.partyModule.isRecentlyLeft()) {
      return;
    }

    class_2561 message =
        TextUtils.translatable("wish.commands.featherparty.kicked");
    class_746 player = this.minecraft.field_1724;

    if (player != null) {
      MinecraftAccess.sendActionBar(player, message);
    }
  }


}
