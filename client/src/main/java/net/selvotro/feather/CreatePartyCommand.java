package net.selvotro.feather;

import java.util.concurrent.TimeUnit;

import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class CreatePartyCommand extends PartyCommand {
    private long lastCreateTime = -1;

    public CreatePartyCommand(
        @NotNull CoreApi nameResolver,
        @NotNull RedstoneHandler connectionHolder,
        @NotNull PartyInviteHandler partyManager
    ) {
        // Usable only when the player is not in a party.
        super(nameResolver, partyManager, connectionHolder, PartyCommand.Requirement.NOT_IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // Repeated creates within 3 s are silently ignored. The initial -1 lets the first call
        // through.
        if (System.currentTimeMillis() - this.lastCreateTime < TimeUnit.SECONDS.toMillis(3)) {
            return;
        }
        this.lastCreateTime = System.currentTimeMillis();

        this.partyClient.getConnection().sendPartyCreate();
        GameAccess.sendChatMessage(
            player,
            TextUtil2.translatable("feather.commands.featherparty.create.success")
        );
    }
}
