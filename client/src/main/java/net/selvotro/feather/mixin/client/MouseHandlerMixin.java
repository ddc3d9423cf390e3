/*
 * Wraps method_1612 and method_1610. When the GLFW thread is running and the call changes
 * method_1613's state, a task is queued on that thread. The task syncs the frame runner and then
 * submits an update of the Win32Input flags. Grabbing sets enabledFlag and auxiliaryFlag, while
 * releasing clears only enabledFlag.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.selvotro.feather.FrameRunner;
import net.selvotro.feather.GlfwThread;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.Win32Input;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@ModuleId(id = "ixeris==0 && mac==0 && stablefps==0")
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {

    @Shadow
    public abstract boolean method_1613();

    @WrapMethod(method = "method_1612")
    private void wrapGrab(Operation<Void> original) {
        // Read before the original runs, so a call made while method_1613 already returns true
        // queues nothing.
        boolean shouldGrab = !this.method_1613();

        original.call();

        if (GlfwThread.isRunning() && shouldGrab) {
            GlfwThread.callOnGlfwThread(MouseHandlerMixin::grabMouseTask);
        }
    }

    @WrapMethod(method = "method_1610")
    private void wrapRelease(Operation<Void> original) {
        // Mirrors the grab check: a call made while method_1613 already returns false queues
        // nothing.
        boolean shouldRelease = this.method_1613();

        original.call();

        if (GlfwThread.isRunning() && shouldRelease) {
            GlfwThread.callOnGlfwThread(MouseHandlerMixin::releaseMouseTask);
        }
    }

    /**
     * Returns null only to fit the value-returning task that callOnGlfwThread takes. The flag
     * change itself is submitted to the frame runner after sync returns.
     */
    private static Object releaseMouseTask() {
        FrameRunner.sync();
        FrameRunner.submit(MouseHandlerMixin::clearEnabledFlag);
        return null;
    }

    private static void clearEnabledFlag() {
        Win32Input.enabledFlag = false;
    }

    private static Object grabMouseTask() {
        FrameRunner.sync();
        FrameRunner.submit(MouseHandlerMixin::setEnabledFlags);
        return null;
    }

    private static void setEnabledFlags() {
        // enabledFlag and auxiliaryFlag are always set together in one frame-runner task.
        Win32Input.enabledFlag = true;
        Win32Input.auxiliaryFlag = true;
    }
}
