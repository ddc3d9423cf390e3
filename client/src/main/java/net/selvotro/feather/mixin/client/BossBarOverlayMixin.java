/*
 * Pushes the boss bar module's transform onto a matrix stack built from the given graphics
 * context, then pops it again. Callers must call the start method before the end method, around
 * the same drawing and with the same context. The instance flag lets the end call pop only when
 * the start call actually pushed.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.BossBarModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ZLayerMatrixStack;
import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_337.class, priority = 1)
public abstract class BossBarOverlayMixin {

    @Unique
    private static final ValueHolder<BossBarModule> bossBarModule = ModuleRegistry2.lazy(BossBarModule.class);

    @Unique
    private boolean transformApplied = false;

    @Unique
    public void feather$manipulateBossBar$start(class_332 poseStack) {
        BossBarModule bossBar = bossBarModule.getValue();
        if (bossBar == null) {
            return;
        }

        if (!bossBar.shouldDisplay()) {
            return;
        }

        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(poseStack);
        bossBar.applyTransform(matrixStack);
        // Recorded so that end pops only what start pushed; if start returned early, an
        // unconditional pop would unbalance the stack.
        transformApplied = true;
    }

    @Unique
    public void feather$manipulateBossBar$end(class_332 poseStack) {
        BossBarModule bossBar = bossBarModule.getValue();
        if (bossBar == null) {
            return;
        }

        if (transformApplied) {
            transformApplied = false;
            ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(poseStack);
            bossBar.popTransform2(matrixStack);
        }
    }

}
