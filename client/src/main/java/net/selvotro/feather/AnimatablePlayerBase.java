package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;

public abstract class AnimatablePlayerBase implements PlayerExtension {
    protected GameProfile profile;
    protected boolean visible;

    public AnimatablePlayerBase(GameProfile profile, boolean visible) {
        this.visible = true;
        this.profile = profile;
        this.visible = visible;
    }

    public boolean getVisible() {
        return this.visible;
    }

    @Override
    public UUID feather$getUUID() {
        // Reads the id straight off the profile, so a null profile throws NullPointerException
        // here.
        return this.profile.id();
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    /**
     * Callers get null unless a subclass overrides this.
     */
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return null;
    }

    public double getTick(Object o) {
        return 0.0D;
    }
}
