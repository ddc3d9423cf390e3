package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_525.class)
public abstract class CreateWorldScreenMixin {

    @Unique
    private static final ValueHolder<CoreModule> settingsHolder = ModuleRegistry2.lazy(
        CoreModule.class
    );

    @Shadow
    @Final
    net.minecraft.class_8100 field_42172;

    @Inject(
        method = "createLevelSettings", at = @At("HEAD")
    )
    public void onCreateLevelSettings(boolean bl, CallbackInfoReturnable<net.minecraft.class_1940> cir) {
        // When translateFormattingCodes is off, the world name is kept exactly as typed.
        if ( !settingsHolder.getValue().getConfig().translateFormattingCodes) {
            return;
        }
        String worldName = this.field_42172.method_48715();
        // Each match of CoreModule.ampersandFormattingRegex is replaced by the section sign followed by its first group. This
        // runs at HEAD, before createLevelSettings runs its own body.
        field_42172.method_48710(worldName.replaceAll(CoreModule.ampersandFormattingRegex, "\u00a7$1"));
    }

}
