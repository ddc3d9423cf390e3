/*
 * Sizes a FlowLayout across its flow direction to fit its largest child: height for horizontal
 * flow, width for vertical. Each child's extent, its effective size plus its absolute offset, is
 * cached in childThicknesses, and maxChildIndex points at the largest entry. The onChild hooks
 * keep both in step with the child list before calling the parent. updateThickness then sets the
 * size to that maximum plus padding, never below baseThickness. refresh rebuilds the cache from
 * scratch first.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个弹性的流式布局，能根据孩子们的宽度调整布局的厚度
 * 厚度是指流布局中，相对于流动方向的宽度。
 */
public class ThicknessFlowLayout extends FlowLayout {

    // 基础厚度，子项厚度加内边距不超过它时使用。
    protected int baseThickness;
    // 内边距，加到最大子项厚度上。
    protected int padding = 0;
    // 子项厚度的列表，用于快速索引每个子项的厚度。
    protected List<Float> childThicknesses = new ArrayList<>();
    // 最大厚度的子项的索引，用于确定布局的总厚度。
    protected int maxChildIndex = -1;

    // 构造函数，初始化背景、最小厚度和流动方向
    public ThicknessFlowLayout(ColoredSprite background, int minimumThickness, FlowLayout.FlowDirection flowDirection) {
        // minimumThickness is passed for both size arguments of the parent and is also kept as the
        // lower bound.
        super(background, minimumThickness, minimumThickness, flowDirection);
        this.baseThickness = minimumThickness;
    }

    // 调用recalculate2方法重新计算厚度后，刷新父类。
    @Override
    public void refresh() {
        // The width or height is set before super.refresh runs.
        this.recalculate2();
        super.refresh();
    }

    // 更新厚度，根据需要增加或减少布局的厚度。
    protected void updateThickness() {
        float maxThickness = this.getMaxThickness();
        // Example with base 20 and padding 4: a largest child of 15 gives 19, so 20 is used; a
        // largest child of 18 gives 22.
        if (maxThickness + this.padding > this.baseThickness) {
            this.setThickness(maxThickness + (float)this.padding);
        } else {
            this.setThickness(this.baseThickness);
        }
    }

    // 重新计算子项厚度，初始化childThicknesses列表并更新每个子项的厚度。
    public void recalculate2() {
        this.childThicknesses.clear();
        for(int i = 0; i < this.getChildCount(); ++i) {
            // A zero slot is inserted before updateChild so that its set(index) has an entry to
            // overwrite.
            this.childThicknesses.add(i, 0.0F);
            this.updateChild(i);
        }
        this.updateThickness();
    }

    // 获取当前记录的最大厚度子项的厚度。
    protected float getMaxThickness() {
        boolean valid = this.maxChildIndex >= 0 && this.maxChildIndex < this.childThicknesses.size();
        // An index of -1, or one past the end, reads as 0.
        return valid ? this.childThicknesses.get(this.maxChildIndex) : 0.0F;
    }

    // 查找所有子项中厚度最大的项，并更新maxChildIndex。
    protected void findMaxThickness() {
        float maxThickness = this.getMaxThickness();
        for(int i = 0; i < this.childThicknesses.size(); ++i) {
            // Starts from the current maximum and skips that slot, so only a strictly larger entry
            // moves the index; ties keep the earlier choice.
            if (i != this.maxChildIndex) {
                float thickness = this.childThicknesses.get(i);
                if (thickness > maxThickness) {
                    this.maxChildIndex = i;
                    maxThickness = thickness;
                }
            }
        }
    }

    // 获取子项的厚度。
    protected float getChildThickness(Widget widget) {
        if (this.flowDirection.getOrientation() == FlowLayout.Orientation.HORIZONTAL) {
            return widget.getEffectiveHeight();
        } else if (this.flowDirection.getOrientation() == FlowLayout.Orientation.VERTICAL) {
            return widget.getEffectiveWidth();
        } else {
            return 0.0F;
        }
    }

    // 获取子项在厚度方向上的偏移。
    protected float getChildMargin(Widget widget) {
        if (this.flowDirection.getOrientation() == FlowLayout.Orientation.HORIZONTAL) {
            return widget.getOffsetY();
        } else if (this.flowDirection.getOrientation() == FlowLayout.Orientation.VERTICAL) {
            return widget.getOffsetX();
        } else {
            return 0.0F;
        }
    }

    // 设置布局的厚度。
    protected void setThickness(float thickness) {
        if (this.flowDirection.getOrientation() == FlowLayout.Orientation.HORIZONTAL) {
            this.setHeight(thickness);
        } else if (this.flowDirection.getOrientation() == FlowLayout.Orientation.VERTICAL) {
            this.setWidth(thickness);
        }
    }

    // 设置布局的内边距。
    public void setPadding(int padding) {
        this.padding = padding;
        this.updateThickness();
    }

    // 获取布局的内边距。
    public int getPadding() {
        return this.padding;
    }

    // 更新指定索引的子项厚度。
    public void updateChild(int index) {
        float bounds = 0.0F;
        Widget child = this.getChild(index);
        float childThickness = this.getChildThickness(child);
        bounds += childThickness;
        // The offset counts only for a positive thickness. A height of 10 with offsetY -3 gives
        // 13, while a height of 0 gives 0 whatever the offset.
        if (childThickness > 0.0F) {
            bounds += Math.abs(this.getChildMargin(child));
        }
        float maxThickness = this.getMaxThickness();
        this.childThicknesses.set(index, bounds);
        // A grown entry takes over as the maximum. If the current maximum shrank, a full rescan
        // finds the new largest.
        if (bounds > maxThickness) {
            this.maxChildIndex = index;
        } else if (index == this.maxChildIndex && bounds < maxThickness) {
            this.findMaxThickness();
        }
    }

    // 子项尺寸改变时，更新子项厚度和布局厚度。
    @Override
    protected void onChildResized(int index) {
        this.updateChild(index);
        this.updateThickness();
        super.onChildResized(index);
    }

    // 子项被添加时，初始化子项厚度。
    @Override
    protected void onChildAdded(int index) {
        this.childThicknesses.add(index, 0.0F);
        // Insertion shifts later slots up, so a tracked index at or after the insertion point
        // moves up by one to stay on the same child.
        if (this.maxChildIndex >= index) {
            ++this.maxChildIndex;
        }
        this.updateChild(index);
        this.updateThickness();
        super.onChildAdded(index);
    }

    // 子项被移除时，更新子项厚度列表和布局厚度。
    @Override
    protected void onChildRemoved(int index) {
        this.childThicknesses.remove(index);
        // Removing the maximum resets the index to 0 and rescans. With no children left, index 0
        // is out of range and the maximum reads as 0.
        if (index == this.maxChildIndex) {
            this.maxChildIndex = 0;
            this.findMaxThickness();
        } else if (index < this.maxChildIndex) {
            --this.maxChildIndex;
        }
        this.updateThickness();
        super.onChildRemoved(index);
    }

    // 从另一个厚度流布局复制属性。
    public void copyFrom(ThicknessFlowLayout container) {
        this.baseThickness = container.baseThickness;
        this.padding = container.padding;
        // Only base thickness and padding are copied here. The cast selects the FlowLayout
        // overload for the rest; without it, this call would recurse into itself.
        this.copyFrom((FlowLayout)container);
    }
}
