/*
 * Holds a game profile and visibility flag for preview players. The UUID is read from the profile
 * through MinecraftAccess. The animation hooks do nothing: no controllers are registered, the
 * cache is null and the tick is always 0.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;

public abstract class PlayerBase implements PlayerCloakAccess {
    protected GameProfile profile;
    /**
     * The constructor always overwrites this initial true value.
     */
    protected boolean visible = true;

    public PlayerBase(final GameProfile profile, final boolean visible) {
        this.profile = profile;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public UUID feather$getUUID() {
        return MinecraftAccess.getProfileId(this.profile);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return null;
    }

    public double getTick(final Object o) {
        return 0.0;
    }
}
