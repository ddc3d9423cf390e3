/*
 * Wraps boss bar drawing in a module-controlled transform: the start hook opens a draw scope on
 * the graphics context and applies the module's matrix, and the end hook undoes both in reverse
 * order. A per-instance flag lets end act only after a start that actually changed something.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BossBarModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_337.class, priority = 1)
public abstract class BossBarMixin {

    @Unique
    private static final ValueHolder<BossBarModule> bossBarProvider = ModuleRegistry2.lazy(BossBarModule.class);

    @Unique
    private boolean manipulatingBossBar = false;

    @Unique
    public void feather$manipulateBossBar$start(class_332 guiGraphics) {
        BossBarModule module = bossBarProvider.getValue();

        if (module == null || !module.isBarVisible()) {
            return;
        }

        RenderMatrices.beginDraw(guiGraphics);

        module.setupMatrix();
        manipulatingBossBar = true;
    }

    @Unique
    public void feather$manipulateBossBar$end() {
        BossBarModule module = bossBarProvider.getValue();

        if (module == null || !manipulatingBossBar) {
            return;
        }

        manipulatingBossBar = false;

        module.restoreMatrix();

        RenderMatrices.popPose();
    }

}
