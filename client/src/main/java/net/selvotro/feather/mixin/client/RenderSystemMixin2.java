/*
 * Under module id ixeris==0 && mac==0 && stablefps==0, this changes RenderSystem's event handling
 * while GlfwThread runs. During that time, pollEvents only processes queued events and drains
 * DeferredTaskQueue, skipping the original poll, and flipFrame asks the GLFW thread to poll.
 * Otherwise pollEvents runs normally and drains the queue at its end.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.DeferredTaskQueue;
import net.selvotro.feather.FrameRunner;
import net.selvotro.feather.GlfwThread;
import net.selvotro.feather.ModuleId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(
   id = "ixeris==0 && mac==0 && stablefps==0"
)
@Mixin(
   value = {RenderSystem.class},
   remap = false
)
public class RenderSystemMixin2 {

   @Inject(
      method = {"pollEvents"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private static void cancelPollEvents(CallbackInfo ci) {
      // Cancelling at HEAD means the TAIL injector below never runs on this path, so this drain is
      // the only one.
      if (GlfwThread.isRunning()) {
         FrameRunner.processQueuedEvents();
         DeferredTaskQueue.drain();
         ci.cancel();
      }
   }

   @Inject(
      method = {"pollEvents"},
      at = {@At("TAIL")}
   )
   private static void drainDeferredCallbacks(CallbackInfo ci) {
      // The window's callbacks deferred while the events were polled (keys, cursor position, close) run after the poll.
      DeferredTaskQueue.drain();
   }

   @Inject(
      method = {"flipFrame"},
      at = {@At("HEAD")}
   )
   private static void requestPollOnFlip(CallbackInfo ci) {
      // The poll is requested at the head of flipFrame, before the frame flip proceeds.
      if (GlfwThread.isRunning()) {
         GlfwThread.requestPoll();
      }
   }
}
