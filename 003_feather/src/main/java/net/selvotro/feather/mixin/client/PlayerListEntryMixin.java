/*
 * Attaches a class_640 and a class_2561 to each class_303.class_7590 and exposes both through
 * AssociatedChatLine. When the constructor finishes, the class_640 is taken from ChatTabsModule's
 * pending slot, and the slot is then set to null. As a result, one pending value is claimed by at
 * most one line. The component starts null and is set later through the setter.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatTabsModule;
import net.selvotro.feather.AssociatedChatLine;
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
public abstract class PlayerListEntryMixin implements AssociatedChatLine {
    @Unique
    public class_640 playerInfo;

    @Inject(method = "<init>", at = @At("TAIL"))
    public void onConstructed(CallbackInfo info) {
        playerInfo = ChatTabsModule.consumePendingPlayerInfo();
        // Clearing right after consuming stops the next line built from inheriting the same entry
        // when nothing new has been queued.
        ChatTabsModule.setPendingPlayerInfo(null, true);
    }

    @Override
    public class_640 feather$getPlayerInfo() {
        return playerInfo;
    }

    @Unique
    private class_2561 associatedComponent;

    @Override
    @Nullable
    public class_2561 feather$getAssociatedComponent() {
        return associatedComponent;
    }

    @Override
    public void feather$setAssociatedComponent(class_2561 component) {
        associatedComponent = component;
    }
}
