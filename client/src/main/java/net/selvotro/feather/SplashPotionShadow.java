package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10691;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * The shadow side of a thrown splash potion: the potion flies through the shadow server level,
 * thrown by the shadow player, and what its impact did to that player is kept for the impact
 * report.
 */
final class SplashPotionShadow {

    private SplashPotionShadow() {
    }

    /**
     * True when the shadow runtime is ready and may run vanilla splash potions.
     */
    static boolean isVanillaSplashEnabled() {
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        return context != null && context.hasCapability(ModPermission.VANILLA_SPLASH_POTION);
    }

    /**
     * Throws a shadow copy of the potion from the shadow player, the way the game throws a splash
     * potion (pitch offset -20, speed 0.5, divergence 1). The shadow takes the projectile id.
     */
    static SplashLaunchResult launchSplash(int projectileId, class_1799 potionStack) {
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        if (context == null) {
            throw new IllegalStateException("The shadow splash runtime is not ready");
        }
        class_3218 level = context.getServerLevel();
        class_3222 owner = context.getServerPlayer();
        SplashLaunchResult result = new SplashLaunchResult(owner);
        ShadowSplashPotion potion = new ShadowSplashPotion(level, owner, potionStack, result);
        potion.method_5838(projectileId);
        potion.method_24919(owner, owner.method_36455(), owner.method_36454(), -20.0F, 0.5F, 1.0F);
        result.potion = potion;
        return result;
    }

    /**
     * One thrown shadow potion: its flight, and once it has landed, the impact point and what it
     * did to the shadow player.
     */
    static final class SplashLaunchResult {
        private final class_3222 owner;
        private ShadowSplashPotion potion;
        private boolean impacted;
        @Nullable
        private class_243 impactPosition;
        @Nullable
        private SplashImpactReport.SelfApplication effectResult;

        private SplashLaunchResult(class_3222 owner) {
            this.owner = owner;
        }

        class_243 getPosition() {
            return potion.method_73189();
        }

        class_243 getVelocity() {
            return potion.method_18798();
        }

        /**
         * Advances the shadow potion one tick in the server level, while it has not landed and is
         * still in the world.
         */
        void removeFromWorld() {
            if (!impacted && !potion.method_31481()) {
                ((class_3218) potion.method_73183()).method_18762(potion);
            }
        }

        void discardProjectile() {
            potion.method_31472();
        }

        boolean hasImpacted() {
            return impacted;
        }

        @Nullable
        class_243 getImpactPosition() {
            return impactPosition;
        }

        /**
         * What the impact did to the shadow player; an untouched player (intensity 0) while the
         * potion has not landed.
         */
        SplashImpactReport.SelfApplication getEffectResult() {
            if (effectResult != null) {
                return effectResult;
            }
            float health = owner.method_6032();
            float absorption = owner.method_6067();
            return new SplashImpactReport.SelfApplication(0.0F, health, health, absorption, absorption, List.of());
        }

        /**
         * Records the impact around the game's own splash: health, absorption and effects of the
         * shadow player are read before and after it. Intensity falls off with distance as the
         * game's does: 1 at the impact point, 0 at 4 blocks; a direct hit is 1.
         */
        private void onImpact(ShadowSplashPotion source, class_239 hit, Runnable splash) {
            class_243 position = hit.method_17784() != null ? hit.method_17784() : source.method_73189();
            float healthBefore = owner.method_6032();
            float absorptionBefore = owner.method_6067();
            Map<class_1291, class_1293> effectsBefore = new HashMap<>();
            for (class_1293 effect : owner.method_6026()) {
                effectsBefore.put(effect.method_5579().comp_349(), effect);
            }

            splash.run();

            float intensity;
            if (hit instanceof net.minecraft.class_3966 entityHit && entityHit.method_17782() == owner) {
                intensity = 1.0F;
            } else {
                double distanceSquared = owner.method_73189() == null ? 16.0D : owner.method_73189().method_1025(position);
                intensity = distanceSquared < 16.0D ? (float) (1.0D - Math.sqrt(distanceSquared) / 4.0D) : 0.0F;
            }
            intensity = Math.max(0.0F, Math.min(1.0F, intensity));

            List<SplashImpactReport.SelfEffect> effects = new ArrayList<>();
            for (class_1293 effect : owner.method_6026()) {
                if (effects.size() >= SplashImpactReport.MAX_EFFECTS) {
                    break;
                }
                class_1291 type = effect.method_5579().comp_349();
                class_1293 before = effectsBefore.get(type);
                // Only effects the splash added or changed belong to this impact.
                if (before != null && before.method_5578() == effect.method_5578() && before.method_5584() == effect.method_5584()) {
                    continue;
                }
                class_2960 id = class_7923.field_41174.method_10221(type);
                if (id == null) {
                    continue;
                }
                effects.add(new SplashImpactReport.SelfEffect(
                        id, effect.method_5591(), effect.method_5578(), effect.method_5584(),
                        true, effect.method_5578(), effect.method_5584(), effect.method_48559(),
                        effect.method_5581(), effect.method_5592(), false));
            }

            this.impactPosition = position;
            this.effectResult = new SplashImpactReport.SelfApplication(
                    intensity, healthBefore, owner.method_6032(), absorptionBefore, owner.method_6067(), effects);
            this.impacted = true;
        }
    }

    /**
     * The shadow potion entity: its collision is recorded by the launch result around the game's
     * own splash.
     */
    static final class ShadowSplashPotion extends class_10691 {
        private final SplashLaunchResult result;

        ShadowSplashPotion(class_3218 level, class_3222 owner, class_1799 stack, SplashLaunchResult result) {
            super(level, owner, stack);
            this.result = result;
        }

        @Override
        protected void method_7488(class_239 hit) {
            if (result.impacted) {
                return;
            }
            result.onImpact(this, hit, () -> super.method_7488(hit));
        }
    }
}
