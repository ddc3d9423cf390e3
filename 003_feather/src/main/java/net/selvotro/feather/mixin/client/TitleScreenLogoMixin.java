/*
 * At the tail of the class_442 constructor that takes a boolean and a LogoRenderer, sets
 * field_18222 to false when the GraphicsOptionsModule's fade setting is off. If the module is null
 * or fade is on, the value the constructor set stays.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_442.class)
public class TitleScreenLogoMixin {

    /**
     * An instance field, so each title screen gets its own holder from ModuleRegistry2.lazy.
     */
    @Unique
    private final ValueHolder<GraphicsOptionsModule> config = ModuleRegistry2.lazy(GraphicsOptionsModule.class);

    @Shadow
    @Mutable
    @Final
    private boolean field_18222;

    @Inject(
            method = "<init>(ZLnet/minecraft/client/gui/components/LogoRenderer;)V",
            at = @At("TAIL")
    )
    private void applyLogoSetting(CallbackInfo ci) {
        GraphicsOptionsModule module = this.config.getValue();
        // The null check keeps the constructor from failing when no module value is available; the
        // vanilla value is then left as is.
        if (module != null && !module.getConfig().fade) {
            this.field_18222 = false;
        }
    }
}
