/*
 * Gives each instance of class_303.class_7590 a class_640 made by PlayerInfoFactory.create() when
 * its constructor finishes, plus a class_2561 that starts null. The class_2561 changes only
 * through feather$setAssociatedComponent, and both values are read through PlayerInfoHolder.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PlayerInfoFactory;
import net.selvotro.feather.PlayerInfoHolder;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_640;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_303.class_7590.class)
public abstract class PlayerInfoHolderMixin implements PlayerInfoHolder {

    @Unique public class_640 playerInfo;
    @Unique private class_2561 associatedComponent;

    /**
     * Injecting at TAIL means the original constructor has finished before playerInfo is assigned.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    public void initPlayerInfo(CallbackInfo info){
        this.playerInfo = PlayerInfoFactory.create();
        // This runs on every construction, right after playerInfo is assigned, and passes a null
        // class_640 with true.
        PlayerInfoFactory.apply((class_640) null, true);
    }

    @Override
    public class_640 feather$getPlayerInfo() {
        return playerInfo;
    }

    @Override
    @Nullable
    public class_2561 feather$getAssociatedComponent() {
        return associatedComponent;
    }

    @Override
    public void feather$setAssociatedComponent(class_2561 component) {
        this.associatedComponent = component;
    }
}
