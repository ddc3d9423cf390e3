/*
 * Lays out child widgets one after another along a horizontal or vertical axis, optionally in
 * reverse order. updateChildLength caches each child's length along that axis (extent plus margin)
 * in childLengths. layoutChildren then walks that cache, places each child at a running offset and
 * resizes the container along the flow axis. The child add, remove and resize hooks keep the cache
 * aligned and relayout. The spacing, header and tail setters only relayout, while a direction
 * change or copyFrom rebuilds every length. Whether any child takes up length decides isDisabled.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks children along one axis. childLengths runs parallel to the children, one entry per child
 * at the same index.
 */
public class FlowLayout extends Widget {
   protected int spacing = 0;
   /**
    * Header is the offset before the first child and tail is extra length after the last. Neither
    * affects cached child lengths.
    */
   protected int header = 0;
   protected int tail = 0;
   protected List<Float> childLengths = new ArrayList<>();
   protected FlowLayout.FlowDirection flowDirection;
   /**
    * True while at least one cached child length is positive. It is changed only through
    * setContainsElements so that changes trigger a relayout.
    */
   protected boolean containsElements = false;

   public FlowLayout(ColoredSprite background, int width, int height, FlowLayout.FlowDirection flowDirection) {
      super(background, width, height);
      this.flowDirection = flowDirection;
      // With no children this just sets the flow length to header plus tail.
      this.recalculate();
   }

   /**
    * Size of a child along the flow axis: effective width when horizontal, effective height when
    * vertical.
    */
   protected float childExtent(Widget widget) {
      if (this.flowDirection.getOrientation() == FlowLayout.Orientation.HORIZONTAL) {
         return widget.getEffectiveWidth();
      } else {
         return this.flowDirection.getOrientation() == FlowLayout.Orientation.VERTICAL ? widget.getEffectiveHeight() : 0.0F;
      }
   }

   /**
    * The child's own offset on the flow axis, added to its extent by updateChildLength.
    */
   protected float childMargin(Widget widget) {
      if (this.flowDirection.getOrientation() == FlowLayout.Orientation.HORIZONTAL) {
         return widget.getOffsetX();
      } else {
         return this.flowDirection.getOrientation() == FlowLayout.Orientation.VERTICAL ? widget.getOffsetY() : 0.0F;
      }
   }

   /**
    * Moves the child only on the flow axis, so its cross-axis offset is left as it was.
    */
   protected void positionChild(Widget widget, float offset) {
      if (this.flowDirection.getOrientation() == FlowLayout.Orientation.HORIZONTAL) {
         this.applyInternalOffsetX(widget, offset);
      } else if (this.flowDirection.getOrientation() == FlowLayout.Orientation.VERTICAL) {
         this.applyInternalOffsetY(widget, offset);
      }
   }

   /**
    * Resizes only along the flow axis; the cross-axis size is left unchanged.
    */
   protected void setFlowLength(float length) {
      if (this.flowDirection.getOrientation() == FlowLayout.Orientation.HORIZONTAL) {
         this.setWidth(length);
      } else if (this.flowDirection.getOrientation() == FlowLayout.Orientation.VERTICAL) {
         this.setHeight(length);
      }
   }

   /**
    * Resets every child offset and rebuilds all lengths before laying out again.
    */
   public void recalculate() {
      this.childLengths.clear();

      for (int i = 0; i < this.getChildCount(); i++) {
         Widget child = this.getChild(i);
         // Both offsets are zeroed because positionChild later touches only one axis. Otherwise,
         // after switching from horizontal to vertical, children would keep their old X positions.
         this.applyInternalOffsetX(child, 0.0F);
         this.applyInternalOffsetY(child, 0.0F);
         // Inserts a placeholder so the index exists before updateChildLength overwrites it.
         this.childLengths.add(i, 0.0F);
         this.updateChildLength(i);
      }

      this.layoutChildren();
   }

   public void setFlowDirection(FlowLayout.FlowDirection flowDirection) {
      this.flowDirection = flowDirection;
      // Extents and margins depend on orientation, so every cached length must be rebuilt.
      this.refresh();
   }

   protected void refresh() {
      this.recalculate();
   }

   public FlowLayout.FlowDirection getFlowDirection() {
      return this.flowDirection;
   }

   public int getSpacing() {
      return this.spacing;
   }

   public void setSpacing(int spacing) {
      this.spacing = spacing;
      // Spacing, header and tail are not part of cached lengths, so relayout alone is enough.
      this.layoutChildren();
   }

   public void setHeader(int header) {
      this.header = header;
      this.layoutChildren();
   }

   public void setTail(int tail) {
      this.tail = tail;
      this.layoutChildren();
   }

   public int getTail() {
      return this.tail;
   }

   public static enum FlowDirection {
      UP(FlowLayout.Orientation.VERTICAL, true),
      DOWN(FlowLayout.Orientation.VERTICAL, false),
      LEFT(FlowLayout.Orientation.HORIZONTAL, true),
      RIGHT(FlowLayout.Orientation.HORIZONTAL, false);

      private final FlowLayout.Orientation orientation;
      private final boolean flowReversed;

      private FlowDirection(FlowLayout.Orientation orientation, boolean flowReversed) {
         this.orientation = orientation;
         this.flowReversed = flowReversed;
      }

      public FlowLayout.Orientation getOrientation() {
         return this.orientation;
      }

      public boolean isFlowReversed() {
         return this.flowReversed;
      }
   }

   public static enum Orientation {
      HORIZONTAL,
      VERTICAL;
   }

   /**
    * Reversed directions place the last child first. Zero-length children are positioned but take
    * no space or spacing.
    */
   protected void layoutChildren() {
      boolean hasFlowElements = false;
      float flowPos = this.header;

      for (int i = 0; i < this.childLengths.size(); i++) {
         int childIndex = i;
         if (this.getFlowDirection().isFlowReversed()) {
            // For example, with three children, i = 0 picks child 2 and i = 2 picks child 0.
            childIndex = this.childLengths.size() - 1 - i;
         }

         Widget child = this.children.get(childIndex);
         // The position is set before advancing, so a zero-length child shares its position with
         // the next child.
         this.positionChild(child, flowPos);
         float childLength = this.childLengths.get(childIndex);
         if (childLength > 0.0F) {
            hasFlowElements = true;
            flowPos += childLength + this.spacing;
         }

         // This intermediate length still includes trailing spacing; the call after the loop
         // replaces it.
         this.setFlowLength(flowPos + this.tail);
      }

      this.setContainsElements(hasFlowElements);
      // Drops the spacing after the last child, e.g. header 2, spacing 4, lengths 10 and 20, tail
      // 3: children at 2 and 16, total 39.
      this.setFlowLength(flowPos - (hasFlowElements ? this.spacing : 0) + this.tail);
   }

   public void updateChildLength(int index) {
      // A child's margin counts only when its extent is positive.
      float bounds = 0.0F;
      Widget child = this.getChild(index);
      float childLength = this.childExtent(child);
      bounds += childLength;
      if (childLength > 0.0F) {
         // This only ever sets the flag; layoutChildren() can clear it again.
         this.setContainsElements(true);
         bounds += this.childMargin(child);
      }

      // For example, extent 30 with margin 5 stores 35, while extent 0 with margin 5 stores 0.
      this.childLengths.set(index, bounds);
   }

   @Override
   protected void onChildResized(int index) {
      this.updateChildLength(index);
      this.layoutChildren();
   }

   @Override
   protected void onChildAdded(int index) {
      // Inserts at the same index so later entries shift with their children.
      this.childLengths.add(index, 0.0F);
      this.updateChildLength(index);
      this.layoutChildren();
   }

   @Override
   protected void onChildRemoved(int index) {
      // Removing the entry at the same index keeps childLengths parallel to the children.
      this.childLengths.remove(index);
      this.layoutChildren();
   }

   public void copyFrom(FlowLayout container) {
      this.header = container.header;
      this.tail = container.tail;
      this.spacing = container.spacing;
      this.flowDirection = container.flowDirection;
      // Copies only settings, not children; a full recalculate is needed because the direction may
      // have changed.
      this.recalculate();
   }

   protected void setContainsElements(boolean containsElements) {
      // A relayout is requested only when the value actually changes.
      if (containsElements != this.containsElements) {
         this.containsElements = containsElements;
         this.requestRelayout();
      }
   }

   @Override
   public boolean isDisabled() {
      // The layout counts as disabled when no child takes up any length.
      return super.isDisabled() || !this.containsElements;
   }
}
