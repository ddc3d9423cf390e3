/*
 * Brackets boss bar drawing with a pose push and pop driven by BossBarModule. The start method
 * pushes through RenderMatrices.beginDraw and begins manipulation when the module asks for it, and
 * the end method undoes both in reverse order. Calls must come as start-then-end pairs for each
 * draw.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BossBarModule;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_337.class, priority = 1)
public abstract class BossBarMixin {

    @Unique
    private static final ServiceHandle<BossBarModule> bossBarHandle = Services.get(BossBarModule.class);

    @Unique
    private boolean bossBarManipulated = false;

    @Unique
    public void feather$manipulateBossBar$start(class_332 guiGraphics) {
        BossBarModule module = bossBarHandle.get();
        if (module == null) {
            return;
        }

        if (module.shouldManipulate()) {
            RenderMatrices.beginDraw(guiGraphics);
            module.beginManipulation();
            // Records that a push happened, so the end method pops only what start pushed.
            bossBarManipulated = true;
        }
    }

    @Unique
    public void feather$manipulateBossBar$end() {
        BossBarModule module = bossBarHandle.get();

        if (module == null) {
            return;
        }

        if (bossBarManipulated) {
            // Cleared before undoing, so a second end call without a new start does nothing.
            bossBarManipulated = false;
            module.endManipulation();
            RenderMatrices.popPose();
        }
    }

}
