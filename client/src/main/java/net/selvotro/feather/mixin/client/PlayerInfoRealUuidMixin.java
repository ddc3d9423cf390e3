package net.selvotro.feather.mixin.client;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.selvotro.feather.PlayerUuidResolver;
import net.minecraft.class_640;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Keeps the real UUID that PlayerUuidResolver works out for a tab-list entry on the entry itself,
 * so each entry is resolved once. Null until set.
 */
@Mixin(class_640.class)
public abstract class PlayerInfoRealUuidMixin implements PlayerUuidResolver.RealUuidHolder {

    @Unique
    @Nullable
    private CompletableFuture<UUID> realUuid;

    @Override
    public @Nullable CompletableFuture<UUID> dawn$getRealUuid() {
        return realUuid;
    }

    @Override
    public void dawn$setRealUuid(CompletableFuture<UUID> uuid) {
        realUuid = uuid;
    }
}
