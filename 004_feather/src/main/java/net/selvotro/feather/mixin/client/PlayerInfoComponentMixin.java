/*
 * Attaches two values to each constructed instance of class_303.class_7590, both reachable through
 * the PlayerInfoHolder methods. One is the class_640 that ChatModule holds as pending; the other
 * is an optional class_2561.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatModule;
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
public abstract class PlayerInfoComponentMixin implements PlayerInfoHolder {

    @Unique
    public class_640 playerInfo;

    @Unique
    private class_2561 associatedComponent;

    @Inject(method = "<init>", at = @At("TAIL"))
    public void initPlayerInfo(CallbackInfo ci) {
        // Takes the pending value at the end of the constructor and clears it at once. A later
        // instance built without a new pending value then gets null instead of this one.
        this.playerInfo = ChatModule.getPendingPlayerInfo();
        ChatModule.setPendingPlayerInfo((class_640) null, true);
    }

    @Override
    public class_640 feather$getPlayerInfo() {
        return this.playerInfo;
    }

    @Override
    public @Nullable class_2561 feather$getAssociatedComponent() {
        return associatedComponent;
    }

    @Override
    public void feather$setAssociatedComponent(class_2561 associatedComponent) {
        this.associatedComponent = associatedComponent;
    }
}
