/*
 * Hides the tab list header and footer for the span of one method_1919 call on class_355 when
 * TablistModule's config asks for it. The HEAD handler stashes the target's two shadowed text
 * fields and nulls whichever are disabled; the TAIL handler puts the stashed values back and
 * clears the stash, so the target's stored texts outlast the call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.TablistModule;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_355;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_355.class, priority = 1)
public class PlayerListHudMixin {
    @Unique
    private static final Provider<TablistModule> hudLayoutRef = GuiceServices.getProvider(TablistModule.class);
    /**
     * Per-instance copies held only between the HEAD and TAIL handlers and null outside a call.
     */
    @Nullable
    @Unique
    private class_2561 savedHeader;
    @Nullable
    @Unique
    private class_2561 savedFooter;
    @Shadow @Final private class_310 field_2155;

    @Shadow @org.jetbrains.annotations.Nullable private class_2561 field_2153;

    @Shadow @org.jetbrains.annotations.Nullable private class_2561 field_2154;

    @Inject(method = "method_1919", at = @At("HEAD"))
    protected void feather$footerHeaderDisable$head(CallbackInfo ci) {
        this.savedHeader = field_2153;
        this.savedFooter = field_2154;
        if (hudLayoutRef.get().isLoaded()) {
            if (hudLayoutRef.get().getConfig().disableHeader) {
                field_2153 = null;
            }
            if (hudLayoutRef.get().getConfig().disableFooter) {
                field_2154 = null;
            }
        }
    }

    /**
     * Restores only the fields the config disables: with disableHeader true and header text X,
     * HEAD saves X and sets null, the method runs without it, and TAIL writes X back.
     */
    @Inject(method = "method_1919", at = @At("TAIL"))
    protected void feather$footerHeaderDisable$tail(CallbackInfo ci) {
        if (hudLayoutRef.get().isLoaded()) {
            if (hudLayoutRef.get().getConfig().disableHeader) {
                field_2153 = savedHeader;
            }
            if (hudLayoutRef.get().getConfig().disableFooter) {
                field_2154 = savedFooter;
            }
        }
        // Clearing the stash drops the references so saved texts are not kept until the next call.
        savedHeader = null;
        savedFooter = null;
    }

}
