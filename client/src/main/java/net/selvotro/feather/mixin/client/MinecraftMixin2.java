/*
 * Hooks class_310 to connect client events to Feather modules. After construction it registers
 * mouse and key listeners that tell CoreModule focus was lost; at the head of method_1490 it marks
 * the current FrameExecutor destroyed; method_24288 is cancelled outright; and method_18502 resets
 * GraphicsModule's static flags and keeps ScreenHolder in step with whether the new overlay is a
 * class_425. The module and executor lookups are static, shared by all instances.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.InputEvents;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ScreenHolder;
import net.selvotro.feather.ValueHolder;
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
public abstract class MinecraftMixin2 {
    @Unique
    private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);
    @Unique
    private static final ValueHolder<GraphicsModule> graphicsHolder = ModuleRegistry2.lazy(GraphicsModule.class);
    @Unique
    private static final Provider<FrameExecutor> executorProvider = GuiceServices.getProvider(FrameExecutor.class);
    
    @Unique
    private class_4071 overlayCache;
    @Shadow private class_4071 field_18175;
    @Shadow public abstract void method_1507(class_437 screen);

    @Shadow public  class_746 field_1724;
    @Shadow  public class_437 field_1755;

    @Shadow public abstract class_1041 method_22683();
    

    /**
     * TAIL of the constructor registers the listeners once per class_310 instance; the handlers
     * are static, so they use the shared holders rather than this instance.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void onInit(class_542 args, CallbackInfo ci) {
        InputEvents.mouseEvents.register(MinecraftMixin2::onMouse);
        InputEvents.cancelableKeyEvents.register(MinecraftMixin2::onKey);
    }

    /**
     * Every key event marks focus lost, and the result is false whatever key or action arrives.
     */
    private static boolean onKey(int key, int scanCode, int action, int mods) {
        markCoreFocusLost();
        return false;
    }

    private static void onMouse(int button, int action, int mods) {
        markCoreFocusLost();
    }

    /**
     * coreHolder can yield null, and then the event is ignored.
     */
    @Unique
    private static void markCoreFocusLost() {
        CoreModule core = coreHolder.getValue();
        if (core == null) return;
        core.markFocusLost();
    }

    /**
     * Cancelling at HEAD of a void method skips its whole body, so method_24288 never runs its
     * original code.
     */
    @Inject(method = "method_24288", at = @At("HEAD"), cancellable = true)
    private void cancelEvent(CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "method_1490", at = @At("HEAD"))
    private void onRunTick(CallbackInfo ci) {
        // When the provider returns null, nothing is marked.
        FrameExecutor executor = executorProvider.get();
        if (executor != null) {
            executor.markDestroyed();
        }
    }

    @Inject(method = "method_1523", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_3192(Lnet/minecraft/class_9779;Z)V"))
    private void beforeLevelRender(CallbackInfo ci) {
        GraphicsModule core = graphicsHolder.getValue();
    }

    @Inject(method = "method_1523", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_3192(Lnet/minecraft/class_9779;Z)V", shift = At.Shift.AFTER))
    private void afterLevelRender(CallbackInfo ci) {
        GraphicsModule core = graphicsHolder.getValue();
    }

    @Inject(method="method_18502", at = @At(value = "HEAD"))
    public void onSetOverlay(class_4071 overlay, CallbackInfo ci) {
        // A null overlay resets all three GraphicsModule flags before ScreenHolder is updated.
        if (overlay == null) {
            GraphicsModule.pendingFlag = false;
            GraphicsModule.visibleFlag = false;
            GraphicsModule.reloadFlag = false;
        }
        // A class_425 overlay is stored in ScreenHolder; a null overlay clears it only if one is
        // set; any other overlay type leaves ScreenHolder as it was.
        if (overlay instanceof class_425) {
            ScreenHolder.setScreen((class_425) overlay);
        } else if (overlay == null && ScreenHolder.isScreenSet()) {
            ScreenHolder.clearScreen();
        }
    }

}
