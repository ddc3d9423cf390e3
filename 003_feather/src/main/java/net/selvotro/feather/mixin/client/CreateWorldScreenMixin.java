package net.selvotro.feather.mixin.client;

import net.selvotro.feather.aJ;
import net.selvotro.feather.az;
import net.selvotro.feather.la;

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
    private static final az<aJ> settingsHolder = la.fb(
        aJ.class
    );

    @Shadow
    @Final
    net.minecraft.class_8100 field_42172;

    @Inject(
        method = "createLevelSettings", at = @At("HEAD")
    )
    public void onCreateLevelSettings(boolean bl, CallbackInfoReturnable<net.minecraft.class_1940> cir) {
        // When agT is off, the world name is kept exactly as typed.
        if ( !settingsHolder.u().gr().agT) {
            return;
        }
        String worldName = this.field_42172.method_48715();
        // Each match of aJ.aga is replaced by the section sign followed by its first group. This
        // runs at HEAD, before createLevelSettings runs its own body.
        field_42172.method_48710(worldName.replaceAll(aJ.aga, "\u00a7$1"));
    }

}
