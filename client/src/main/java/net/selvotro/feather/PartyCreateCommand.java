package net.selvotro.feather;

import java.util.concurrent.TimeUnit;

import net.minecraft.class_2561;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a new party, the player must not be in a party to do this.
 */
public class PartyCreateCommand extends PartyCommand {

    /**
     * -1 makes the first call pass the cooldown check.
     */
    private long lastCreateMillis = -1L;

    public PartyCreateCommand(@NotNull CoreApi coreAPI,
        @NotNull RedstoneHandler redstoneHandler,
        @NotNull PartyInviteHandler partyModule
    ) {
        super(coreAPI, partyModule, redstoneHandler, PartyCommand.Requirement.NOT_IN_PARTY);
    }

    @Override
    public void execute(class_746 player, String[] args) {
        // Ignore repeated use within three seconds.
        if (System.currentTimeMillis() - this.lastCreateMillis < TimeUnit.SECONDS.toMillis(3)) {
            return;
        }
        // The time is stored before the request is sent, so the cooldown applies even if that call throws.
        this.lastCreateMillis = System.currentTimeMillis();
        this.partyClient.getConnection().sendPartyCreate();

        class_2561 message = TextUtils.translatable("wish.commands.featherparty.create.success");
        MinecraftAccess.sendActionBar(player, message);
    }
}
