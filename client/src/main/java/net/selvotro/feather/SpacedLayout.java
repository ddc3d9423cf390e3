/*
 * Lays children out left to right from startOffset. Each child is placed at the running x,
 * rendered, and then x moves past its width and margin. Spacing is added only between two
 * neighbours of positive width, and the layout width is reset to x plus endOffset after each
 * child.
 */
package net.selvotro.feather;

@Deprecated
public class SpacedLayout extends UiElement {
   protected int spacing = 0;
   protected int startOffset = 0;
   protected int endOffset = 0;

   public SpacedLayout(ParentWidget parent, int height, boolean centerVertically) {
      super(parent, 0.0F, height);
   }

   @Override
   protected void renderChildren(float tickDelta) {
      float x = (float)this.startOffset;

      for(int i = 0; i < this.children.size(); ++i) {
         UiElement child = this.children.get(i);
         this.setChildPaddingLeft(child, x);
         this.positionChild(child);
         child.render(tickDelta);
         float childWidth = child.getWidth();
         x += childWidth;
         // Zero-width children add neither margin nor spacing.
         if (childWidth > 0.0F) {
            x += child.getMarginLeft();
            // The next child's width is read before it renders; with widths 10, 0 and 10, margins
            // 0 and spacing 4, no gap is added around the empty child, so x reaches 20.
            if (i + 1 < this.children.size() && this.children.get(i + 1).getWidth() > 0.0F) {
               x += (float)this.spacing;
            }
         }

         // Set inside the loop, so an empty child list leaves the width unchanged.
         this.setWidth(x + (float)this.endOffset);
      }

   }

   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   public void setStartOffset(int startOffset) {
      this.startOffset = startOffset;
   }

   public void setEndOffset(int endOffset) {
      this.endOffset = endOffset;
   }
}
