/*
 * Hides the tab list header and/or footer for a single call of method_1919. It nulls field_2153
 * and field_2154 at the head of that method and restores them at its tail. The fields are saved at
 * the head on every call. Only the parts the settings hide are restored, and the settings are read
 * again at the tail. The saved copies are then cleared, so no component is held between calls.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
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

@Mixin(value = class_355.class, priority = 1 /* apply first */)
public class PlayerTabOverlayMixin {
    /**
     * Clears the header and footer backing fields when the settings hide them, saving the
     * previous values so the tail hook can restore them.
     */
    @Inject(method = "method_1919", at = @At("HEAD"))
    protected void feather$footerHeaderDisable$head(CallbackInfo ci) {
        // Saved on every call, even with the module off, so the tail always has the values from
        // before this call.
        savedHeader = field_2153;
        savedFooter = field_2154;
        if (headerFooterSettings.provide().isEnabled()) {
            if (headerFooterSettings.provide().getSettings().hideHeader) {
                // don't show the header
                field_2153 = null;
            }
            if (headerFooterSettings.provide().getSettings().hideFooter) {
                // don't show the footer
                field_2154 = null;
            }
        }
    }

    @Inject(method = "method_1919", at = @At("TAIL"))
    protected void feather$footerHeaderDisable$tail(CallbackInfo ci) {
        // Only a part nulled at the head is put back. A part left visible keeps whatever value it
        // holds at the tail.
        if (headerFooterSettings.provide().isEnabled()) {
            if (headerFooterSettings.provide().getSettings().hideHeader) {
                field_2153 = savedHeader;
            }
            if (headerFooterSettings.provide().getSettings().hideFooter) {
                field_2154 = savedFooter;
            }
        }
        // Cleared so the saved components are not kept alive between calls.
        savedHeader = null;
        savedFooter = null;
    }

    @Shadow
    @Final
    private class_310 field_2155;

    @Shadow
    @org.jetbrains.annotations.Nullable
    private class_2561 field_2153;

    @Shadow
    @org.jetbrains.annotations.Nullable
    private class_2561 field_2154;
    /**
     * Non-null only between the head and tail hooks of one call.
     */
    @Nullable
    @Unique
    private class_2561 savedHeader;
    @Nullable
    @Unique
    private class_2561 savedFooter;

    @Unique
    private static final Provider2<TablistModule> headerFooterSettings = ComponentRegistry2.lazyProvider(TablistModule.class);
}
