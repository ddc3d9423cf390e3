/*
 * Intercepts queries and side effects on class_1937 instances that PlayerContextRegistry maps to a
 * shadow context, after a capability check specific to each operation. Particles and sounds are
 * replayed on the context level and the original is cancelled. Block and fluid reads return the
 * context level's result. Entity queries put the context's server player in place of its local
 * player. Under a mace operation, a local projectile hit or a typed query, they return at most
 * that server player. The block-setting hook only checks WORLD_MUTATION.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.selvotro.feather.OperationContext;
import net.selvotro.feather.ShadowProjectileBridge;
import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ModPermission;
import net.selvotro.feather.ShadowPlayerContext;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2680;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_5575;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Redirects Level world-state methods to the shadow level. Calls made without
 * a shadow context pass through untouched to the real level.
 */
@Mixin(class_1937.class)
public abstract class LevelContextRedirectMixin {

    @Inject(
        method = "method_8406(Lnet/minecraft/class_2394;DDDDDD)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forwardAddParticle(
        class_2394 particleOptions,
        double x, double y, double z,
        double xSpeed, double ySpeed, double zSpeed,
        CallbackInfo ci
    ) {
        ShadowPlayerContext context = PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.CLIENT_VISUAL_OUTPUT,
            "Level.addParticle"
        );

        // The particle is added to the context level with the same position and speeds.
        // ci.cancel() then keeps this level from adding it a second time.
        context.getLevel().method_8406(
            particleOptions,
            x, y, z,
            xSpeed, ySpeed, zSpeed
        );

        ci.cancel();
    }

    @Inject(
        method = "method_8320",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forwardGetBlockState(
        class_2338 position,
        CallbackInfoReturnable<class_2680> cir
    ) {
        ShadowPlayerContext context =
            PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.WORLD_BLOCK_READ,
            "Level.getBlockState"
        );

        // The caller gets the context level's block at this position rather than this level's.
        cir.setReturnValue(context.getLevel().method_8320(position));
    }

    @Inject(
        method = "method_8316",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forwardGetFluidState(
        class_2338 position,
        CallbackInfoReturnable<class_3610> cir
    ) {
        ShadowPlayerContext context =
            PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.WORLD_BLOCK_READ,
            "Level.getFluidState"
        );

        cir.setReturnValue(context.getLevel().method_8316(position));
    }

    @Inject(
        method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z",
        at = @At("HEAD")
    )
    private void recordSetBlock(
        class_2338 position,
        class_2680 state,
        int updateFlags,
        int maxUpdateDepth,
        CallbackInfoReturnable<Boolean> cir
    ) {
        ShadowPlayerContext context =
            PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        // Not cancellable, so the capability check is the only effect. When it passes, the
        // original set on this level still runs.
        if (context != null) {
            context.requireCapability(
                ModPermission.WORLD_MUTATION,
                "Level.setBlock"
            );
        }
    }

    @Inject(
        method = "method_8333(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;Ljava/util/function/Predicate;)Ljava/util/List;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forwardGetEntities(
        class_1297 except,
        class_238 box,
        Predicate<? super class_1297> predicate,
        CallbackInfoReturnable<List<class_1297>> cir
    ) {
        ShadowPlayerContext context =
            PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.ENTITY_READ,
            "Level.getEntities collision read"
        );

        // In this mode only the server player can be returned, even if the box also holds other
        // entities.
        if (OperationContext.isMace() || ShadowProjectileBridge.isApplyingLocalHit()) {
            class_1297 serverPlayer = context.getServerPlayer();

            // A one-element list results only when box.method_994 accepts the player's method_5829
            // value and the predicate accepts the player. Otherwise the list is empty.
            if (
                !box.method_994(serverPlayer.method_5829())
                || !predicate.test(serverPlayer)
            ) {
                cir.setReturnValue(List.of());
            } else {
                cir.setReturnValue(List.of(serverPlayer));
            }

            return;
        }

        // The context level is queried with no exclusion and an accept-all filter. Exclusion and
        // the caller's predicate are applied here, after the local player has been swapped for the
        // server player.
        List<class_1297> result = new ArrayList<>();

        for (class_1297 clientEntity : context.getLevel().method_8333(
            null,
            box,
            LevelContextRedirectMixin::acceptEntity
        )) {
            // Exclusion compares method_5628 values, so a context-level entity with the same value
            // as except is dropped even when it is a different object.
            if (except != null && clientEntity.method_5628() == except.method_5628()) {
                continue;
            }

            // The context's local player is replaced by the server player in results, so callers
            // never receive the local player object.
            class_1297 candidate = clientEntity == context.getLocalPlayer()
                ? context.getServerPlayer()
                : clientEntity;

            // The second exclusion check covers the case where except is the server player that
            // was just substituted.
            if (candidate == except) {
                continue;
            }

            // The predicate sees the substituted entity, which is the one that ends up in the
            // list.
            if (!predicate.test(candidate)) {
                continue;
            }

            result.add(candidate);
        }

        cir.setReturnValue(result);
    }

    /**
     * Accepts every entity, so the caller's predicate runs only after substitution.
     */
    private static boolean acceptEntity(class_1297 entity) {
        return true;
    }

    @Inject(
        method = "method_60511(Lnet/minecraft/class_1297;DDDLnet/minecraft/class_6880;Lnet/minecraft/class_3419;FF)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forwardPlaySoundHolder(
        class_1297 except,
        double x, double y, double z,
        class_6880<class_3414> sound,
        class_3419 category,
        float volume,
        float pitch,
        CallbackInfo ci
    ) {
        ShadowPlayerContext context =
            PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.CLIENT_VISUAL_OUTPUT,
            "Level.playSound"
        );

        // The holder's comp_349 value is played on the context level. The except entity is not
        // passed, and the final argument is false.
        context.getLevel().method_8486(
            x, y, z,
            sound.comp_349(),
            category,
            volume,
            pitch,
            false
        );

        // Cancelling means the sound plays only on the context level.
        ci.cancel();
    }

    @Inject(
        method = "method_43128(Lnet/minecraft/class_1297;DDDLnet/minecraft/class_3414;Lnet/minecraft/class_3419;FF)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forwardPlaySound(
        class_1297 except,
        double x, double y, double z,
        class_3414 sound,
        class_3419 category,
        float volume,
        float pitch,
        CallbackInfo ci
    ) {
        ShadowPlayerContext context =
            PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.CLIENT_VISUAL_OUTPUT,
            "Level.playSound"
        );

        context.getLevel().method_8486(
            x, y, z,
            sound,
            category,
            volume,
            pitch,
            false
        );

        ci.cancel();
    }

    @Inject(
        method = "method_18023(Lnet/minecraft/class_5575;Lnet/minecraft/class_238;Ljava/util/function/Predicate;)Ljava/util/List;",
        at = @At("HEAD"),
        cancellable = true
    )
    private <T extends class_1297> void forwardGetTypedEntities(
        class_5575<class_1297, T> entityTypeTest,
        class_238 box,
        Predicate<? super T> predicate,
        CallbackInfoReturnable<List<T>> cir
    ) {
        ShadowPlayerContext context =
            PlayerContextRegistry.getForLevel((class_1937) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.ENTITY_READ,
            "Level.getEntities typed read"
        );

        // Typed queries never look at the context level's entities, so the only possible result is
        // the server player.
        class_1297 serverPlayer = context.getServerPlayer();
        T typedPlayer = entityTypeTest.method_31796(serverPlayer);

        // A null from method_31796, a rejection by box.method_994, or a failing predicate gives an
        // empty list.
        if (
            typedPlayer == null
            || !box.method_994(typedPlayer.method_5829())
            || !predicate.test(typedPlayer)
        ) {
            cir.setReturnValue(List.of());
            return;
        }

        cir.setReturnValue(List.of(typedPlayer));
    }
}
