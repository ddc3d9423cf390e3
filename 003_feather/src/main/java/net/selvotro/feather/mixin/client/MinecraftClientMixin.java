/*
 * Hooks class_310 at the end of construction, on title updates, around the render call in runTick,
 * and on setOverlay. After the constructor it registers a mouse listener and a key listener that
 * stamp the current TaskScheduler seconds into the module settings as lastInputTime. updateTitle
 * is cancelled at its head every time. setOverlay resets two GraphicsOptionsModule static flags
 * and overlayWasSet when it receives null. It then activates or deactivates LoadingScreenTracker
 * depending on whether the new overlay is a class_425.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.GlobalInjector;
import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.InputEvents;
import net.selvotro.feather.LoadingScreenTracker;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.RenderGraphExecutor;
import net.selvotro.feather.TaskScheduler;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_4071;
import net.minecraft.class_425;
import net.minecraft.class_437;
import net.minecraft.class_542;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    @Shadow public abstract void method_1507(class_437 screen);
    @Shadow public abstract class_1041 method_22683();

    @Shadow private class_4071 field_18175;
    @Shadow public class_746 field_1724;
    @Shadow public class_437 field_1755;

    @Unique
    private static final Provider2<ModuleConfig> clientServicesSupplier = ComponentRegistry2.lazyProvider(ModuleConfig.class);

    @Unique
    private static final Provider2<GraphicsOptionsModule> gameStateSupplier = ComponentRegistry2.lazyProvider(GraphicsOptionsModule.class);
    @Unique
    private static final Provider<RenderGraphExecutor> clientStateProvider = GlobalInjector.getProvider(RenderGraphExecutor.class);

    @Unique
    private class_4071 savedOverlay;
    @Unique
    boolean overlayWasSet;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void onGameInit(class_542 gameConfig, CallbackInfo ci) {
        // Record the time of the most recent mouse or key input
        InputEvents.mouseInputEventAlt.register((InputEvents.MouseInputListener) (button, action, mods) -> {
            // Both listeners write the same field, so lastInputTime holds the time of whichever
            // mouse or key event came last; the config is fetched from the provider on each event.
            clientServicesSupplier.provide().getSettings().lastInputTime = TaskScheduler.getSeconds();
        });
        InputEvents.keyInputConsumeEvent.register((InputEvents.KeyInputConsumer) (key, scancode, action, mods) -> {
            clientServicesSupplier.provide().getSettings().lastInputTime = TaskScheduler.getSeconds();
            // The key listener returns false on every event; its only work is recording the time.
            return false;
        });
    }

    @Inject(method = "updateTitle()V", at = @At("HEAD"), cancellable = true)
    private void cancelUpdateTitle(CallbackInfo ci) {
        // Unconditional cancel, so the original updateTitle body never runs.
        ci.cancel();
    }

    @Inject(method = "runTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;render(Lnet/minecraft/client/DeltaTracker;Z)V"))
    private void beforeRender(CallbackInfo ci) {
        GraphicsOptionsModule settings = gameStateSupplier.provide();
    }

    @Inject(method = "runTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;render(Lnet/minecraft/client/DeltaTracker;Z)V", shift = At.Shift.AFTER))
    private void afterRender(CallbackInfo ci) {
        GraphicsOptionsModule settings = gameStateSupplier.provide();
    }

    @Inject(method = "setOverlay", at = @At("HEAD"))
    public void onSetOverlay(class_4071 newOverlay, CallbackInfo ci) {
        // On a null overlay the two static flags and overlayWasSet are reset before the tracker
        // check below runs.
        if (newOverlay == null) {
            GraphicsOptionsModule.unusedFlag = false;
            GraphicsOptionsModule.defaultLoadingScreen = false;
            overlayWasSet = false;
        }

        // The pattern match binds the overlay when it is a class_425; switching from one class_425
        // to another activates the tracker again with the new instance, while any other non-null
        // overlay leaves the tracker as it is.
        if (newOverlay instanceof class_425 loadingScreen) {
            LoadingScreenTracker.activate(loadingScreen);
        } else if (newOverlay == null && LoadingScreenTracker.isActive()) {
            LoadingScreenTracker.deactivate();
        }
    }
}
