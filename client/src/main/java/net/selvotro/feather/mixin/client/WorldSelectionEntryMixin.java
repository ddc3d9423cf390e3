/*
 * Records the bounds of a class_528.class_4272 entry each time method_25343 renders it, and
 * exposes them through the ListEntryAccess getters and setters. When CoreModule's favoriteWorlds
 * setting is on, it also draws a favorite icon at the entry's left edge, 16 pixels below its top.
 * The icon is always drawn for a world marked favorite. For other worlds it is drawn only while
 * the mouse's y lies within the entry's vertical span.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ListEntryAccess;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.minecraft.class_332;
import net.minecraft.class_34;
import net.minecraft.class_4280;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_528.class_4272.class)
public abstract class WorldSelectionEntryMixin extends class_4280.class_4281<WorldSelectionEntryMixin>
    implements ListEntryAccess {

    /**
     * The entry's class_34, whose method_248 string is the key passed to isFavoriteWorld.
     */
    @Shadow @Final private class_34 field_19138;

    @Unique private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);

    @Unique private int lastX = 0;
    @Unique private int lastY = 0;
    @Unique private int lastWidth = 0;
    @Unique private int lastHeight = 0;

    @Inject(method = "method_25343", at = @At("HEAD"))
    public void captureListBounds(class_332 graphics, int mouseX, int mouseY,
                                  boolean isMouseOver, float partialTick, CallbackInfo ci) {

        int top    = this.method_73382();
        int left   = this.method_73380();
        int width  = this.method_73387();
        int height = this.method_73384();

        // Bounds are stored before the favoriteWorlds check, so these fields stay current even
        // with the feature off.
        lastX = left;
        lastY = top;
        lastWidth = width;
        lastHeight = height;

        CoreModule core = coreHolder.getValue();
        if (!core.getConfig().favoriteWorlds) return;

        String worldId = this.field_19138.method_248();
        boolean isFavorite = core.isFavoriteWorld(worldId);

        if (!isFavorite) {
            // The range is inclusive at both ends. For example, top 40 and height 36 accept mouseY
            // from 40 to 76. Only y is tested, so the mouse's x has no effect.
            if (mouseY < top || mouseY > top + height) return;
        }

        core.drawFavoriteIcon(GraphicsMatrixStack.of(graphics), isFavorite, left, top + 16);
    }

    public int feather$getLastX() { return lastX; }
    public int feather$getLastY() { return lastY; }
    public int feather$getLastWidth() { return lastWidth; }
    public int feather$getLastHeight() { return lastHeight; }
    public void feather$setLastX(int x) { lastX = x; }
    public void feather$setLastY(int y) { lastY = y; }
    public void feather$setLastWidth(int width) { lastWidth = width; }
    public void feather$setLastHeight(int height) { lastHeight = height; }
}
