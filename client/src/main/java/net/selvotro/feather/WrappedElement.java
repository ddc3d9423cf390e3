/*
 * Adapts a Widget into the panel layout as its single child, taking its size, background and
 * disabled state from that widget. Layout requests are re-raised on this panel and then passed on
 * to the optional parent.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class WrappedElement extends ResizablePanel {
   protected final Widget wrapped;
   @Nullable
   private final AbstractLayoutElement parent2;

   public WrappedElement(@Nullable AbstractLayoutElement parentElement, Widget wrapped) {
      // Starts at the widget's size rounded up, so a width of 10.2 becomes 11.
      super(null, (int)Math.ceil((double)wrapped.getEffectiveWidth()), (int)Math.ceil((double)wrapped.getEffectiveHeight()), false, false, false, false);
      this.parent2 = parentElement;
      this.wrapped = wrapped;
      this.addChild(wrapped);
   }

   @Override
   public float getEffectiveWidth() {
      return this.getFirstChild().getEffectiveWidth();
   }

   @Override
   public float getEffectiveHeight() {
      return this.getFirstChild().getEffectiveHeight();
   }

   @Override
   public ColoredSprite getBackground() {
      return this.wrapped.getBackground();
   }

   @Override
   public void setBackground(ColoredSprite background) {
      this.wrapped.setBackground(background);
   }

   @Override
   public boolean isDisabled() {
      return this.disabled || this.wrapped.isDisabled();
   }

   @Override
   public void fitSizeToParent() {
      // Copies the widget's current size in before the base fit runs, so that fit starts from it.
      this.setWidth(this.wrapped.getEffectiveWidth());
      this.setHeight(this.wrapped.getEffectiveHeight());
      super.fitSizeToParent();
   }

   @Override
   protected void onLayoutRequested(int index) {
      this.requestRelayout();
      // With no parent, only this panel relayouts.
      if (this.parent2 == null) {
         return;
      } else {
         this.parent2.onChildLayoutRequested();
      }
   }
}
