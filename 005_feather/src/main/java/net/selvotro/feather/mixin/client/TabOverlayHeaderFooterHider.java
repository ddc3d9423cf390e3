/*
 * Hides the tab list header, footer or both while method_1919 runs, controlled by TablistModule's
 * enabled flag and its disableHeader and disableFooter settings. The head and tail injections work
 * as a pair through two instance fields: the head snapshots field_2153 and field_2154 before
 * blanking any of them, and the tail writes the snapshots back and then clears them.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.TablistModule;
import net.selvotro.feather.LazyInstance;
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
public class TabOverlayHeaderFooterHider {

    @Unique
    private static final LazyInstance<TablistModule> configProvider = LazyInstance.of(TablistModule.class);

    @Shadow
    @Final
    private class_310 field_2155;

    @Nullable
    @Unique
    private class_2561 savedHeader;
    @Nullable
    @Unique
    private class_2561 savedFooter;

    @Shadow
    @org.jetbrains.annotations.Nullable
    private class_2561 field_2153;

    @Shadow
    @org.jetbrains.annotations.Nullable
    private class_2561 field_2154;

    // Temporarily set header/footer to null so vanilla doesn't render them
    @Inject(method = "method_1919", at = @At("HEAD"))
    protected void feather$footerHeaderDisable$head(CallbackInfo ci) {
        // Both values are saved on every call, even when nothing will be blanked, so the tail
        // always has a snapshot from the same call.
        this.savedHeader = this.field_2153;
        this.savedFooter = this.field_2154;

        if (configProvider.get().isEnabled()) {
            if (configProvider.get().getSettings().disableHeader) this.field_2153 = null;
            if (configProvider.get().getSettings().disableFooter) this.field_2154 = null;
        }
    }

    // Restore header/footer so the data isn't lost
    @Inject(method = "method_1919", at = @At("TAIL"))
    protected void feather$footerHeaderDisable$tail(CallbackInfo ci) {
        // Restoration follows the settings as read at the tail: a field is written back only when
        // its flag is on at that moment.
        if (configProvider.get().isEnabled()) {
            if (configProvider.get().getSettings().disableHeader) this.field_2153 = savedHeader;
            if (configProvider.get().getSettings().disableFooter) this.field_2154 = savedFooter;
        }
        // Clearing the snapshots keeps the header and footer objects from being held between
        // calls.
        this.savedHeader = null;
        this.savedFooter = null;
    }
}
