/*
 * Hides the tab list header and footer only for the length of class_355.method_1919, when
 * TablistModule is enabled and its config disables them. The HEAD injection saves field_2154 and
 * field_2153 and nulls the disabled ones. The TAIL injection writes the saved values back and
 * clears the saved copies, so outside the call the fields keep their own values.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TablistModule;
import net.selvotro.feather.ValueHolder;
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
public class PlayerTabOverlayMixin2 {
    @Unique
    private static final ValueHolder<TablistModule> feather$tablist = ModuleRegistry2.lazy(TablistModule.class);
    /**
     * Both saved copies are meant to live only between the HEAD and TAIL injections of one
     * method_1919 call.
     */
    @Unique
    @Nullable
    private class_2561 feather$savedFooter;
    @Unique
    @Nullable
    private class_2561 feather$savedHeader;

    @Shadow
    @Final
    private class_310 field_2155;
    @Shadow
    @org.jetbrains.annotations.Nullable
    private class_2561 field_2153;
    @Shadow
    @org.jetbrains.annotations.Nullable
    private class_2561 field_2154;

    @Inject(method = "method_1919", at = @At("HEAD"))
    protected void feather$footerHeaderDisable$head(CallbackInfo ci) {
        // Saved on every call, enabled or not, so TAIL always has the values from before any
        // nulling.
        feather$savedFooter = field_2154;
        feather$savedHeader = field_2153;

        if (feather$tablist.getValue().isEnabled3()) {
            if (feather$tablist.getValue().getConfig().disableFooter) {
                field_2154 = null;
            }

            if (feather$tablist.getValue().getConfig().disableHeader) {
                field_2153 = null;
            }
        }
    }

    @Inject(method = "method_1919", at = @At("TAIL"))
    protected void feather$footerHeaderDisable$tail(CallbackInfo ci) {
        // Restores exactly the fields whose disable flag is set, mirroring the HEAD checks; the
        // two blocks must stay in step or a field stays null after the call.
        if (feather$tablist.getValue().isEnabled3()) {
            if (feather$tablist.getValue().getConfig().disableFooter) {
                field_2154 = feather$savedFooter;
            }

            if (feather$tablist.getValue().getConfig().disableHeader) {
                field_2153 = feather$savedHeader;
            }
        }

        // Cleared after each call so the saved text objects are not kept past the render.
        feather$savedFooter = null;
        feather$savedHeader = null;
    }
}
