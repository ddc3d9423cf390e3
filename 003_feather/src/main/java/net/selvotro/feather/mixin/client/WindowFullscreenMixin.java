/*
 * Takes over the glfwSetWindowMonitor call inside class_1041.setMode so fullscreen can be
 * exclusive or borderless, as chosen by ModuleConfig's borderless setting. captureWindowState runs
 * at the head of setMode and saves the window rect while not fullscreen. The redirect then records
 * whether a monitor was requested. It passes the call through when there is no ModuleConfig,
 * restores the saved rect when leaving fullscreen, or applies one of the two fullscreen modes.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.FeatherLog;
import net.selvotro.feather.GlobalInjector;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.Rect;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1041;
import net.minecraft.class_313;
import net.minecraft.class_323;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_1041.class, priority = 999)
public abstract class WindowFullscreenMixin {

    @Unique
    private static final Provider<ModuleConfig> fullscreenProvider = GlobalInjector.getProvider(ModuleConfig.class);

    @Shadow
    @Final
    private long field_5187;

    @Shadow
    @Final
    private class_323 field_5195;

    @Shadow
    private int field_5183;

    @Shadow
    private int field_5198;

    @Shadow
    private int field_5182;

    @Shadow
    private int field_5197;

    /**
     * Holds field_5183, field_5198, field_5182 and field_5197 as x, y, width and height from the
     * last setMode entered while windowed; restoreWindowedMode reads it back.
     */
    @Unique
    private Rect savedWindowState;

    /**
     * Set by the redirect, so at the head of the next setMode it still describes the previous
     * mode. Going from windowed to fullscreen it is false at the head and the windowed rect is
     * saved; going back it is true and the saved rect is kept.
     */
    @Unique
    private boolean inFullscreen;

    @Inject(method = "setMode", at = @At(value = "HEAD"))
    private void captureWindowState(CallbackInfo ci) {
        if (inFullscreen) return; // do not write over fullscreen state
        this.savedWindowState = new Rect(this.field_5183, this.field_5198, this.field_5182, this.field_5197);
    }

    @Redirect(method = "setMode", at = @At(value = "INVOKE", target = "Lorg/lwjgl/glfw/GLFW;glfwSetWindowMonitor(JJIIIII)V", remap = false))
    private void redirectSetMonitor(long oldMonitor, long newMonitor, int xPos, int yPos, int width, int height, int refreshRate) {
        // GLFW takes a monitor handle of 0 (GLFW_FALSE) to mean windowed mode, so any other handle
        // counts as fullscreen.
        this.inFullscreen = newMonitor != GLFW.GLFW_FALSE;
        // Without a ModuleConfig the original call is made with its own arguments, and then
        // resizing is turned on.
        if (fullscreenProvider.get() == null) {
            GLFW.glfwSetWindowMonitor(oldMonitor, newMonitor, xPos, yPos, width, height, refreshRate);
            GLFW.glfwSetWindowAttrib(oldMonitor, GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
            return;
        } else if (!this.inFullscreen) {
            // Leaving fullscreen goes back to the saved rect and ignores the position and size
            // that setMode passed.
            this.restoreWindowedMode(refreshRate);
            return;
        }

        // Looks up the class_313 for the requested handle through field_5195; if none is found, no
        // GLFW call is made.
        class_313 monitor = this.field_5195.method_1680(newMonitor);
        if (monitor == null) {
            FeatherLog.LOGGER.error("MixinWindow", "Could not find a monitor");
            return;
        }

        ModuleConfig state = fullscreenProvider.get();
        if (state.getSettings().borderless) {
            this.applyBorderlessFullscreen(monitor, width, height, refreshRate);
        } else {
            this.applyExclusiveFullscreen(monitor, width, height, refreshRate);
        }
    }

    @Unique
    private void applyExclusiveFullscreen(class_313 monitor, int width, int height, int refreshRate) {
        GLFW.glfwSetWindowMonitor(this.field_5187, monitor.method_1622(), monitor.method_1616(), monitor.method_1618(), width, height, refreshRate);
    }

    @Unique
    private void applyBorderlessFullscreen(class_313 monitor, int width, int height, int refreshRate) {
        // Stores the monitor origin in field_5183 and field_5198 as well as passing it to GLFW.
        this.field_5183 = monitor.method_1616();
        this.field_5198 = monitor.method_1618();

        // Equal minimum and maximum limits pin the size at width x height. The window stays a
        // normal window (monitor 0) placed at the monitor origin, with resizing turned off.
        GLFW.glfwSetWindowSizeLimits(this.field_5187, width, height, width, height);
        GLFW.glfwSetWindowMonitor(this.field_5187, GLFW.GLFW_FALSE, this.field_5183, this.field_5198, width, height, refreshRate);
        GLFW.glfwSetWindowAttrib(this.field_5187, GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
    }

    @Unique
    private void restoreWindowedMode(int refreshRate) {
        // GLFW reads -1 as no minimum, and the maximum is the device's max texture size. The
        // limits are lifted before the move so the saved size is not held to the borderless
        // limits.
        GLFW.glfwSetWindowSizeLimits(this.field_5187, -1, -1, RenderSystem.getDevice().getMaxTextureSize(), RenderSystem.getDevice().getMaxTextureSize());
        GLFW.glfwSetWindowMonitor(this.field_5187, GLFW.GLFW_FALSE, this.savedWindowState.x, this.savedWindowState.y, this.savedWindowState.width, this.savedWindowState.height, refreshRate);
        GLFW.glfwSetWindowAttrib(this.field_5187, GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
    }
}
