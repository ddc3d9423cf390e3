/*
 * Hooks several points of class_310. After construction it registers input listeners that stamp
 * lastInputTime in the ColorCodes context with TaskScheduler.getSeconds(). It cancels updateTitle
 * entirely. It also tracks the overlay passed to setOverlay: ScreenHolder keeps a class_425
 * overlay once one is set and is cleared when the overlay becomes null.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.TaskScheduler;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.ScreenHolder;
import net.selvotro.feather.InputEvents;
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
public abstract class MinecraftMixin3 {
  @Shadow
  public abstract void method_1507(class_437 guiScreen);

  @Shadow
  public abstract class_1041 method_22683();

  @Shadow
  public class_746 field_1724;

  @Shadow
  public class_437 field_1755;

  @Shadow
  private class_4071 field_18175;

  @Unique
  private static final ElementSupplier<ColorCodes> minecraftModule = ElementRegistry.lazyOf(ColorCodes.class);

  @Unique
  private static final ElementSupplier<GraphicsOptionsModule> overlayModule = ElementRegistry.lazyOf(GraphicsOptionsModule.class);

  @Unique
  private static final Provider<FrameExecutor> contextProvider = GuiceServices.getProvider(FrameExecutor.class);

  @Unique
  private class_4071 initialOverlay;

  /**
   * Runs at the TAIL of the constructor, so the listeners are added once per class_310 instance,
   * after its own setup.
   */
  @Inject(method = "<init>", at = @At("TAIL"))
  private void onConstructed(class_542 gameConfig, CallbackInfo ci) {
    // Each mouse event overwrites lastInputTime with the current seconds value.
    InputEvents.MOUSE_INPUT_SECONDARY_EVENT.register((int codepoint, int action, int modifiers) -> minecraftModule.get().getContext().lastInputTime = TaskScheduler.getSeconds());
    InputEvents.KEY_INPUT_CONSUMING_EVENT.register((int key, int code, int scancode, int modifiers) -> {
      minecraftModule.get().getContext().lastInputTime = TaskScheduler.getSeconds();
      // The key listener also updates lastInputTime, and it returns false for every key.
      return false;
    });
  }

  @Unique
  boolean overlayOpen;

  @Inject(method = "updateTitle()V", at = @At("HEAD"), cancellable = true)
  private void cancelTitleUpdate(CallbackInfo ci) {
    // Cancels unconditionally at HEAD, so the body of updateTitle never runs.
    ci.cancel();
  }

  @Inject(method = "runTick",
          at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;render(Lnet/minecraft/client/DeltaTracker;Z)V"))
  private void onRunTickBeforeRender(CallbackInfo ci) {
    GraphicsOptionsModule options = overlayModule.get();
  }

  @Inject(method = "runTick",
          at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;render(Lnet/minecraft/client/DeltaTracker;Z)V", shift = At.Shift.AFTER))
  private void onRunTickAfterRender(CallbackInfo ci) {
    GraphicsOptionsModule options = overlayModule.get();
  }

  @Inject(method = "setOverlay", at = @At("HEAD"))
  public void onSetOverlay(class_4071 guiScreen, CallbackInfo ci) {
    // A null overlay resets both static GraphicsOptionsModule flags and the overlayOpen field.
    if (guiScreen == null) {
      GraphicsOptionsModule.flagDisabled = false;
      GraphicsOptionsModule.loadingScreenEnabled = false;
      this.overlayOpen = false;
    }
    // Only a class_425 overlay is stored; setting some other non-null overlay leaves any stored
    // screen in place.
    if (guiScreen instanceof class_425) {
      ScreenHolder.setScreen(((class_425) guiScreen));
    } else if (guiScreen == null && ScreenHolder.isScreenSet()) {
      ScreenHolder.clearScreen();
    }
  }
}
