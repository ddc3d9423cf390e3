/*
 * Draws a loading overlay supplied by GraphicsModule during class_757.method_3192 and suppresses
 * the normal screen render while one is present. The first hook runs just before the first call to
 * class_310.method_18506 and draws the overlay with the method's class_332 local. The second hook
 * wraps the first class_437.method_47413 call and skips it whenever getLoadingOverlay holds a
 * value. Both read the module through a lazy ValueHolder and fall back to unchanged rendering when
 * it yields null.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Optional;

import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.LoggerFactory2;
import net.minecraft.class_11228;
import net.minecraft.class_11246;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;
import net.minecraft.class_437;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class LoadingGuiMixin {

    @Unique
    private static final Logger feather$logger = LoggerFactory2.createAllLevelLogger("Mixin_ManagedLoadingGui");

    /**
     * Resolved lazily, and getValue may return null. Both hooks treat null as no module present.
     */
    @Unique
    private static final ValueHolder<GraphicsModule> feather$graphicsModule = ModuleRegistry2.lazy(GraphicsModule.class);

    @Shadow
    @Final
    private class_310 field_4015;
    @Shadow
    @Final
    private class_11246 field_59966;
    @Shadow
    @Final
    private class_11228 field_59965;

    @Inject(
            method = "method_3192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_310;method_18506()Lnet/minecraft/class_4071;",
                    ordinal = 0
            )
    )
    public void feather$renderManagedOverlay(class_9779 deltaTracker, boolean shouldRenderLevel, CallbackInfo ci, @Local(ordinal = 0) class_332 graphics) {
        feather$drawManagedOverlay(graphics);
    }

    /**
     * Renders the managed loading overlay, if one is present.
     *
     * @param graphics graphics context to draw with
     */
    @Unique
    private void feather$drawManagedOverlay(class_332 graphics) {
        GraphicsModule graphicsOptions = feather$graphicsModule.getValue();
        if (graphicsOptions == null) {
            return;
        }

        Optional<class_425> optManagedOverlay = graphicsOptions.getLoadingOverlay();
        if (optManagedOverlay.isEmpty()) {
            return;
        }

        class_425 loadingOverlay = optManagedOverlay.get();

        // Converts the cursor position by the ratio of method_4486 to method_4480, and of
        // method_4502 to method_4507 for Y. For example, 800 with 960 and 1920 gives 400. The int
        // cast truncates toward zero.
        int mouseX = (int) (this.field_4015.field_1729.method_1603() * (double)this.field_4015.method_22683().method_4486() / (double)this.field_4015.method_22683().method_4480());
        int mouseY = (int) (this.field_4015.field_1729.method_1604() * (double)this.field_4015.method_22683().method_4502() / (double)this.field_4015.method_22683().method_4507());
        // Any Throwable from the overlay's render is caught and logged with only its message, so a
        // failing overlay does not stop the rest of method_3192.
        try {
            loadingOverlay.method_25394(graphics, mouseX, mouseY, MinecraftHelper.getFrameDelta());
        } catch (Throwable e) {
            feather$logger.info("Overlay crashed with error: " + e.getLocalizedMessage());
        }
    }

    @WrapWithCondition(
            method = "method_3192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_437;method_47413(Lnet/minecraft/class_332;IIF)V",
                    ordinal = 0
            )
    )
    public boolean feather$shouldRenderScreen(class_437 screen, class_332 guiGraphics, int mouseX, int mouseY, float gameTimeDeltaTicks) {
        GraphicsModule graphicsOptions = feather$graphicsModule.getValue();
        if (graphicsOptions == null) {
            // With no module present, the screen renders as usual.
            return true;
        }

        Optional<class_425> optManagedOverlay = graphicsOptions.getLoadingOverlay();
        // A present overlay takes the screen's place for this call.
        if (!optManagedOverlay.isEmpty()) {
            return false;
        }
        return true;
    }
}
