/*
 * Screen that runs an optional hook before each frame's callbacks. When a ScreenStack router is
 * attached, an escape press that nothing else consumed becomes the router's back action.
 * getIdentifier returns that router, and the click and size overrides only defer to the
 * superclass.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.jetbrains.annotations.Nullable;

@ProfileClass
public class RoutedScreen extends ScaledScreen implements ResourceSupplier, CosmeticTag {
   @Nullable
   private Runnable beforeFrame;
   @Nullable
   private ScreenStack router;

   @Override
   public void runFrameCallbacks(long now) {
      // The hook runs before the superclass frame callbacks, every frame.
      if (this.beforeFrame != null) {
         this.beforeFrame.run();
      }
      super.runFrameCallbacks(now);
   }

   public void setBeforeFrame(@Nullable Runnable beforeFrame) {
      this.beforeFrame = beforeFrame;
   }

   @Override
   @Nullable
   public ScreenStack getIdentifier() {
      return this.router;
   }

   public void setRouter(@Nullable ScreenStack router) {
      this.router = router;
   }

   @Override
   public boolean onKeyPressed(int keyCode, int scanCode, int action, int modifiers) {
      // Superclass handling comes first; the router sees the key only if the superclass left it
      // unconsumed.
      if (super.onKeyPressed(keyCode, scanCode, action, modifiers)) {
         return true;
      }
      // Action 1 is a key press; mapped key code 27 is escape
      if (action != 1 || this.router == null) {
         return false;
      }
      if (KeyCodeMappings.fromKeyCode(keyCode).getCommonKeyCode() != 27) {
         return false;
      }
      // Whether the key counts as consumed is whatever the router's handleBack returns.
      return this.router.handleBack();
   }

   @Override
   public boolean handleClick(MouseClickInfo clickInfo) {
      return super.handleClick(clickInfo);
   }

   @Override
   public int getWidth() {
      return super.getWidth();
   }

   @Override
   public int getHeight() {
      return super.getHeight();
   }
}
