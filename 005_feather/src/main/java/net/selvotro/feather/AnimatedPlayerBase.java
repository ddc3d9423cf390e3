/*
 * Base for player objects built from a GameProfile and an enabled flag: the UUID comes from the
 * profile, while controller registration, the instance cache and tick lookup are empty defaults
 * that do nothing or return null and zero.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;

public abstract class AnimatedPlayerBase implements AnimatablePlayer{

    protected GameProfile profile;
    protected boolean enabled = true;

    public AnimatedPlayerBase(GameProfile profile, boolean enabled){
        this.profile = profile;
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    @Override
    public UUID feather$getUUID() {
        // Read from the profile on every call, so a null profile makes this throw a
        // NullPointerException.
        return profile.getId();
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return null;
    }

    public double getTick(Object o) {
        return 0;
    }

}
