/*
 * Base for objects that hold a GameProfile and a cosmetics flag; the UUID is read from the profile
 * through MinecraftAccess on each call. The animation hooks are defaults that register nothing,
 * return a null cache and a tick of 0.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;

public abstract class CosmeticProfile implements PlayerAccessor {
    protected GameProfile gameProfile;
    /**
     * The initializer value is overwritten by the only constructor shown.
     */
    protected boolean useCosmetics = true;

    public CosmeticProfile(GameProfile gameProfile, boolean useCosmetics) {
        this.gameProfile = gameProfile;
        this.useCosmetics = useCosmetics;
    }

    public boolean isUsingCosmetics() {
        return useCosmetics;
    }

    @Override
    public UUID feather$getUUID() {
        return MinecraftAccess.getProfileId(this.gameProfile);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {

    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return null;
    }

    public double getTick(Object object) {
        return 0;
    }

}
