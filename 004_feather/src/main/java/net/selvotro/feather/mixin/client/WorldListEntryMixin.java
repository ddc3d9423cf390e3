/*
 * Records the bounds of each class_528.class_4272 entry as it renders and may draw a ColorCodes
 * overlay under it. At the head of renderContent, the four bounds are stored first. The overlay is
 * then drawn when showOverlay is on and the entry is either pinned, keyed by
 * field_19138.method_248(), or vertically under the mouse. Other code reads or overwrites the
 * stored bounds through the LastBoundsAccessor methods.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.LastBoundsAccessor;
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
public abstract class WorldListEntryMixin extends class_4280.class_4281<WorldListEntryMixin> implements LastBoundsAccessor {
    @Shadow
    @Final
    private class_34 field_19138;
    @Unique
    private static final Provider<ColorCodes> configProvider = GuiceServices.getProvider(ColorCodes.class);
    /**
     * All four bounds stay 0 until the first renderContent call or setter.
     */
    @Unique
    private int lastX = 0;
    @Unique
    private int lastY = 0;
    @Unique
    private int lastWidth = 0;
    @Unique
    private int lastHeight = 0;

    @Inject(method = "renderContent", at = @At("HEAD"))
    public void onRenderContent(class_332 context, int mouseX, int mouseY, boolean bl3, float f, CallbackInfo ci) {
        int y = this.method_73382();
        int x = this.method_73380();
        int width = this.method_73387();
        int height = this.method_73384();

        // Stored before the showOverlay check, so the bounds stay current even when no overlay is
        // drawn.
        this.lastX = x;
        this.lastY = y;
        this.lastWidth = width;
        this.lastHeight = height;

        ColorCodes config = configProvider.get();
        if (!config.getConfig().showOverlay) {
            return;
        }
        boolean forceShow = config.isPinned(field_19138.method_248());
        // Only mouseY is compared, and both ends are inclusive. With y = 40 and height = 36,
        // mouseY 40 to 76 shows the overlay, while 39 or 77 does not. A pinned entry skips this
        // test.
        if (!forceShow && (mouseY < y || mouseY > y + height)) {
            return;
        }
        // Drawn at the entry's left x and 16 below its top y.
        config.renderOverlay(forceShow, x, y + 16);
    }

    @Override
    public int feather$getLastX() {
        return this.lastX;
    }

    @Override
    public int feather$getLastY() {
        return this.lastY;
    }

    @Override
    public int feather$getLastWidth() {
        return this.lastWidth;
    }

    @Override
    public int feather$getLastHeight() {
        return this.lastHeight;
    }

    /**
     * Values set through these setters last only until the next renderContent call stores fresh
     * bounds.
     */
    @Override
    public void feather$setLastX(int lastX) {
        this.lastX = lastX;
    }

    @Override
    public void feather$setLastY(int lastY) {
        this.lastY = lastY;
    }

    @Override
    public void feather$setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }

    @Override
    public void feather$setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }
}
