/*
 * Extends the rendering of class_4267 so that, once the list has drawn itself, the ColorCodes
 * service draws a client settings button whenever showClientSettingsButton is set.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.ServiceRegistry;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4267;
import net.minecraft.class_4280;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_4267.class)
public abstract class ServerSelectionListMixin extends class_4280<class_4267.class_504> {
    @Unique
    private static final ServiceHandle<ColorCodes> featureHolder = ServiceRegistry.lazyOf(ColorCodes.class);

    public ServerSelectionListMixin(class_310 minecraft, int i, int j, int k, int l) {
        super(minecraft, i, j, k, l);
    }

    /**
     * super runs first, so the button is drawn after the list entries in the same frame and the
     * entries cannot paint over it.
     */
    @Override
    public void method_25311(class_332 guiGraphics, int i, int j, float f) {
        super.method_25311(guiGraphics, i, j, f);
        ColorCodes customToggle = featureHolder.get();
        ColorCodes.EditorConfigValues value = customToggle.getSettings();

        boolean showClientSettingsButton = value.showClientSettingsButton;
        if (!showClientSettingsButton) return;

        customToggle.renderClientSettingsButton();
    }

    /**
     * Returns whatever the inherited method_25336 gives, which may be null.
     */
    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }
}
