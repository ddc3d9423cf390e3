/*
 * Intercepts four class_3218 methods at their head and changes them only when
 * PlayerContextRegistry has a ShadowPlayerContext for this level; with no context every call runs
 * unchanged. Explosions and damage broadcasts go through a capability check and are then handled
 * here and cancelled. method_32888 is cancelled outright, and method_8649 only gets a capability
 * check before proceeding. The context supplies the server player to compare against, the local
 * player that receives damage effects, and the level on which particles and sound are produced.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ModPermission;
import net.selvotro.feather.ShadowPlayerContext;
import net.minecraft.class_11749;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5362;
import net.minecraft.class_5712;
import net.minecraft.class_6012;
import net.minecraft.class_6880;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Server side processing of explosions, damage events, game events and entity additions
// while a player context is active for the level
@Mixin(class_3218.class)
public abstract class ServerLevelExplosionMixin {
    @Unique
    private static final String feather$explodeDescriptor = "explode(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/damagesource/DamageSource;Lnet/minecraft/world/level/ExplosionDamageCalculator;DDDFZLnet/minecraft/world/level/Level$ExplosionInteraction;Lnet/minecraft/core/particles/ParticleOptions;Lnet/minecraft/core/particles/ParticleOptions;Lnet/minecraft/util/random/WeightedList;Lnet/minecraft/core/Holder;)V";

    /**
     * The full descriptor pins the one method_8454 overload whose parameter list matches this
     * handler.
     */
    @Inject(method = "method_8454(Lnet/minecraft/class_1297;Lnet/minecraft/class_1282;Lnet/minecraft/class_5362;DDDFZLnet/minecraft/class_1937$class_7867;Lnet/minecraft/class_2394;Lnet/minecraft/class_2394;Lnet/minecraft/class_6012;Lnet/minecraft/class_6880;)V",
            at = @At("HEAD"), cancellable = true)
    private void onExplode(class_1297 sourceEntity, class_1282 damageSource, class_5362 damageCalculator, double x, double y, double z, float radius, boolean fire, class_1937.class_7867 interaction, class_2394 smallParticle, class_2394 largeParticle, class_6012<class_11749> blockParticles, class_6880<class_3414> sound, CallbackInfo callback) {
        // interaction, smallParticle and blockParticles are not passed on; explodeWithContext
        // builds its class_9892 with a fixed interaction value.
        PlayerContextRegistry.optionalForLevel((class_3218) (Object) this)
                .ifPresent(context -> explodeWithContext(sourceEntity, damageSource, damageCalculator, x, y, z, radius, fire, largeParticle, sound, callback, context));
    }

    @Inject(method = "method_48760", at = @At("HEAD"), cancellable = true)
    private void onBroadcastDamage(class_1297 entity, class_1282 source, CallbackInfo callback) {
        PlayerContextRegistry.optionalForLevel((class_3218) (Object) this)
                .ifPresent(context -> broadcastDamage(entity, source, callback, context));
    }

    @Inject(method = "method_32888",
            at = @At("HEAD"), cancellable = true)
    private void onSoundEvent(class_6880<class_5712> event, class_243 position, class_5712.class_7397 eventContext, CallbackInfo callback) {
        // Cancelled without any capability check, so no such event reaches the level while a
        // context is active.
        if (PlayerContextRegistry.optionalForLevel((class_3218) (Object) this).isPresent()) {
            callback.cancel();
        }
    }

    @Inject(method = "method_8649", at = @At("HEAD"), cancellable = true)
    private void onEntityAdd(class_1297 entity, CallbackInfoReturnable<Boolean> callback) {
        // Not cancelled: the capability check runs, and if it returns normally the original method
        // goes on to add the entity.
        PlayerContextRegistry.optionalForLevel((class_3218) (Object) this)
                .ifPresent(ServerLevelExplosionMixin::addFreshEntityMutation);
    }

    private static void addFreshEntityMutation(ShadowPlayerContext context) {
        context.requireCapability(ModPermission.ENTITY_MUTATION, "ServerLevel.addFreshEntity");
    }

    /**
     * Only damage to the context's server player is mirrored onto the local player; for any entity
     * the original broadcast is cancelled once the check passes.
     */
    private static void broadcastDamage(class_1297 entity, class_1282 source, CallbackInfo callback, ShadowPlayerContext context) {
        context.requireCapability(ModPermission.CLIENT_VISUAL_OUTPUT, "ServerLevel.broadcastDamageEvent");

        if (entity == context.getServerPlayer()) {
            context.getLocalPlayer().field_6254 = 10;
            context.getLocalPlayer().field_6235 = 10;
            context.getLocalPlayer().method_6013(source);
        }

        callback.cancel();
    }

    /**
     * Runs the class_9892 on this level, then shows the particle and plays the sound on
     * context.getLevel(), and cancels the original so it does not run as well.
     */
    private void explodeWithContext(class_1297 sourceEntity, class_1282 damageSource, class_5362 damageCalculator, double x, double y, double z, float radius, boolean fire, class_2394 largeParticle, class_6880 sound, CallbackInfo callback, ShadowPlayerContext context) {
        // Check capabilities
        if (!context.hasCapability(ModPermission.VANILLA_MACE) && !context.hasCapability(ModPermission.VANILLA_PROJECTILES)) {
            // Reached only when neither capability is held, so the failing check is always made
            // against VANILLA_PROJECTILES even for a mace-only use.
            context.requireCapability(ModPermission.VANILLA_PROJECTILES, "ServerLevel.explode");
        }
        // Explode, then show the particle and play the sound on the context's level
        class_3218 level = (class_3218) (Object) this;
        // field_40878 is passed whatever interaction the caller gave, and method_61737 is called
        // on the new instance straight away.
        new class_9892(level, sourceEntity, damageSource, damageCalculator, new class_243(x,
                y, z), radius, fire, class_1927.class_4179.field_40878)
                .method_61737();

        // Only the large particle is used, once at the centre, with 1.0, 0.0, 0.0 as its extra
        // arguments.
        context.getLevel().method_8406(largeParticle, x, y, z, 1.0, 0.0, 0.0);
        // Two method_43057 draws a and b give (1 + (a - b) * 0.2) * 0.7; for example a = 0.9, b =
        // 0.4 gives (1 + 0.1) * 0.7 = 0.77.
        float pitch = (1.0F + (context.getLevel().method_8409().method_43057() -
                context.getLevel().method_8409().method_43057()) * 0.2F) * 0.7F;
        // The sound argument's comp_349() is cast to class_3414 and played with volume 4.0 under
        // class_3419.field_15245.
        context.getLevel().method_8486(x, y, z, (class_3414) sound.comp_349(),
                class_3419.field_15245, 4.0F, pitch, false);

        callback.cancel();
    }
}
