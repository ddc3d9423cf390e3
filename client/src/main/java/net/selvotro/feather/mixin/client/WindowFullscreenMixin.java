/*
 * Changes how class_1041.method_4479 calls glfwSetWindowMonitor. At HEAD the current window bounds
 * are saved unless fullscreen is already active. The wrapped call then does one of three things:
 * it restores those bounds in windowed mode, it makes the exclusive fullscreen call, or, when
 * CoreModule's borderlessFullscreen setting is on, it places a fixed-size window over the monitor
 * found through field_5195 and sets attribute 131077 to false. Both hooks share fullscreenActive.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.Rect2i;
import net.selvotro.feather.RenderSystemHelper;
import net.selvotro.feather.LoggerFactory2;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1041;
import net.minecraft.class_313;
import net.minecraft.class_323;

import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "vulkanmod==0")
@Mixin(value = class_1041.class, priority = 999)
public abstract class WindowFullscreenMixin {

  @Unique private static final Logger logger = LoggerFactory2.createAllLevelLogger("MixinWindow");
  @Unique private static final Provider<CoreModule> coreProvider = GuiceServices.getProvider(CoreModule.class);

  @Shadow @Final private class_323 field_5195; // monitorTracker

  @Shadow private int field_5183; // x
  @Shadow private int field_5198; // y
  @Shadow private int field_5182; // width
  @Shadow private int field_5197; // height

  @Unique private Rect2i savedWindowBounds;
  @Unique private boolean fullscreenActive;

  @Inject(method = "method_4479", at = @At("HEAD"))
  private void saveWindowBounds(CallbackInfo ci) {
    // While fullscreen, the position and size fields hold monitor-based values, so skipping here
    // keeps the last windowed bounds for restoreWindowedMode.
    if (this.fullscreenActive) {
      return;
    }
    this.savedWindowBounds = new Rect2i(this.field_5183, this.field_5198, this.field_5182, this.field_5197);
  }

  @WrapOperation(
      method = "method_4479",
      at = @At(value = "INVOKE", target = "Lorg/lwjgl/glfw/GLFW;glfwSetWindowMonitor(JJIIIII)V", remap = false))
  private void wrapSetWindowMonitor(
      long window,
      long monitor,
      int xpos,
      int ypos,
      int width,
      int height,
      int refreshRate,
      Operation<Void> original) {
    // Set first, so it reflects this call on every return path below.
    this.fullscreenActive = monitor != 0;
    // Without CoreModule, the original call runs and attribute 131077 is then set to true.
    if (coreProvider.get() == null) {
      original.call(window, monitor, xpos, ypos, width, height, refreshRate);
      GLFW.glfwSetWindowAttrib(window, 131077, GLFW.GLFW_TRUE);
      return;
    }

    boolean wantsFullscreen = monitor != 0;
    if (!wantsFullscreen) {
      restoreWindowedMode(window, refreshRate);
      return;
    }

    // exclusive fullscreen
    if (!coreProvider.get().getSettings().borderlessFullscreen) {
      // GLFW is called directly here rather than through original.
      GLFW.glfwSetWindowMonitor(window, monitor, xpos, ypos, width, height, refreshRate);
      return;
    }

    class_313 Monitor = field_5195.method_1680(monitor);
    // No GLFW call is made when no class_313 matches the handle, so the window stays as it was.
    if (Monitor == null) {
      logger.error("Could not find a monitor");
      return;
    }
    setFullscreenOnMonitor(window, Monitor, width, height, refreshRate);
  }

  @Unique
  private static int getMonitorX(class_313 Monitor) {
    return Monitor.method_1616();
  }

  @Unique
  private static int getMonitorY(class_313 Monitor) {
    return Monitor.method_1618();
  }

  @Unique
  private void setFullscreenOnMonitor(long window, class_313 Monitor, int width, int height, int refreshRate) {
    this.field_5183 = getMonitorX(Monitor);
    this.field_5198 = getMonitorY(Monitor);
    // Equal minimum and maximum limits fix the size; for example, a 1920x1080 request pins the
    // window to exactly 1920x1080.
    GLFW.glfwSetWindowSizeLimits(window, width, height, width, height);
    // Monitor handle 0 keeps GLFW in windowed mode, with the window placed over the monitor's
    // origin.
    GLFW.glfwSetWindowMonitor(window, 0, this.field_5183, this.field_5198, width, height, refreshRate);
    GLFW.glfwSetWindowAttrib(window, 131077, GLFW.GLFW_FALSE);
  }

  @Unique
  private void restoreWindowedMode(long window, int refreshRate) {
    // Undoes the fixed limits set by setFullscreenOnMonitor: there is no minimum, and the maximum
    // is the device's max texture size on both axes.
    GLFW.glfwSetWindowSizeLimits(
        window, GLFW.GLFW_DONT_CARE, GLFW.GLFW_DONT_CARE,
        RenderSystemHelper.getDevice().getMaxTextureSize(), RenderSystemHelper.getDevice().getMaxTextureSize());
    // Uses the bounds stored by saveWindowBounds during an earlier HEAD call.
    GLFW.glfwSetWindowMonitor(
        window, 0, this.savedWindowBounds.x, this.savedWindowBounds.y,
        this.savedWindowBounds.width, this.savedWindowBounds.height, refreshRate);
    GLFW.glfwSetWindowAttrib(window, 131077, GLFW.GLFW_TRUE);
  }
}
