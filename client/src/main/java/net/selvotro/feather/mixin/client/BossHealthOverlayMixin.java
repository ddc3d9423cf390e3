/*
 * Lets the boss bar module take over the boss bar overlay. When the module resolves, shouldDisplay
 * is true and isInGuiScreen is true, the whole render is cancelled at its head. Otherwise the
 * first width lookup calls the shadowed start method, every RETURN calls the end method, and each
 * boss name draw in between goes to the module's drawText while shouldDisplay holds.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.BossBarModule;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_337.class)
public abstract class BossHealthOverlayMixin {

    @Unique
    private static final ValueHolder<BossBarModule> bossBarFeature =
            ModuleRegistry2.lazy(BossBarModule.class);

    /**
     * remap = false means the target must already have a method with exactly this feather$ name
     * when the mixin is applied.
     */
    @Shadow(remap = false)
    protected abstract void feather$manipulateBossBar$start(class_332 gui);

    @Shadow(remap = false)
    protected abstract void feather$manipulateBossBar$end(class_332 gui);

    @Inject(
            method = "method_1796",
            at = @At("HEAD"),
            cancellable = true
    )
    public void cancelRenderIfHidden(CallbackInfo info) {
        BossBarModule m = bossBarFeature.getValue();
        // A cancel at HEAD returns before the start and end hooks are reached, so neither runs for
        // that frame.
        if (m != null && m.shouldDisplay() && m.isInGuiScreen()) {
            info.cancel();
            return;
        }
    }


    /**
     * ordinal = 0 targets only the first width query. allow and require of 1 make loading fail if
     * it is not matched exactly once.
     */
    @Inject(
            method = "method_1796",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_51421()I",
                    ordinal = 0
            ),
            allow = 1,
            require = 1
    )
    private void onRenderBeforeWidth(class_332 gui, CallbackInfo callback) {
        // Runs just before the first width lookup, so the drawing from that point up to the
        // method's return falls between start and end.
        this.feather$manipulateBossBar$start(gui);
    }

    /**
     * Fires at each RETURN of the method to close what start opened.
     */
    @Inject(
            method = "method_1796",
            at = @At("RETURN")
    )
    public void endBossBarManipulation(class_332 gui, CallbackInfo info) {
        this.feather$manipulateBossBar$end(gui);
    }

    @WrapOperation(
            method = "method_1796",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V"
            )
    )
    public void redirectBossNameDraw(
            class_332 gui,
            class_327 font,
            class_2561 text,
            int x, int y, int color,
            Operation<Integer> original
    ) {
        BossBarModule m = bossBarFeature.getValue();
        // The module draws the name only while it resolves and shouldDisplay is true.
        // GraphicsMatrixStack.of adapts the GUI graphics for it.
        if (m != null && m.shouldDisplay()) {
            m.drawText(GraphicsMatrixStack.of(gui), text, x, y, color);
        } else {
            // The original draw runs with unchanged arguments, so vanilla output is kept.
            original.call(gui, font, text, x, y, color);
        }
    }
}
