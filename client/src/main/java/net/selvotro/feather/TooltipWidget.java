/*
 * Shows one text label as an absolutely positioned overlay next to a target node. update sets or
 * clears the target and text, showing the widget when a target first appears and hiding it when
 * the target goes away. getLeft and getTop then compute its offset inside the parent from the
 * target's absolute position, and fall back to the normal layout when there is no target or
 * parent.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class TooltipWidget extends Box implements Tagged {
    private static final float TOOLTIP_GAP = 8f;

    private final TextElement textLabel;
    @Nullable private SceneNode target;

    public TooltipWidget() {
        super("Tooltip");
        setPositionType(YogaPositionType.ABSOLUTE);
        setFlexShrink(0f);

        this.textLabel = new TextElement(TextSequence.EMPTY);
        this.textLabel.setFlexShrink(0f);
        this.addChild(textLabel);

        this.setShown(false);
    }

    /**
     * A null target or text hides the tooltip, but only if one was showing; otherwise the call
     * does nothing.
     */
    public void update(@Nullable SceneNode target, @Nullable TextSequence text) {
        if (target == null || text == null) {
            if (this.target != null) {
                this.target = null;
                this.setShown(false);
            }
            return;
        }

        // The label is rewritten when the target changes or the text differs from the current
        // content, so repeated calls with the same pair leave it alone.
        if (this.target != target || !text.equals(textLabel.getContent().orElse(null))) {
            this.textLabel.setContent(text);
        }

        // Shown only on the transition from no target, so switching between targets does not
        // toggle visibility.
        if (this.target == null) {
            this.setShown(true);
        }

        this.target = target;
    }

    @Nullable
    public SceneNode getTarget() {
        return target;
    }

    public boolean isOverlay() {
        return true;
    }

    /**
     * Example: parent at x 0 and 200 wide, tooltip 80 wide, target at 180 and 40 wide; preferred
     * is 160, the limit is 120, so 120 is returned. A tooltip wider than its parent ends up at the
     * parent's left edge, because the outer max wins.
     */
    @Override
    public float getLeft() {
        final SceneNode target = this.target;
        final SceneNode parent = getParent().orElse(null);
        if (target == null || parent == null) {
            return super.getLeft();
        }

        // center on the target, clamped to the parent's bounds
        final float parentAbsX = FlowEventProcessor.getAbsoluteX(parent);
        final float targetAbsX = FlowEventProcessor.getAbsoluteX(target);
        final float preferredAbsX =
                targetAbsX + (target.getLayoutWidth() - getLayoutWidth()) / 2f;
        final float minAbsX = parentAbsX;
        final float maxAbsX = parentAbsX + parent.getLayoutWidth() - getLayoutWidth();
        final float clampedAbsX = Math.max(minAbsX, Math.min(maxAbsX, preferredAbsX));
        return clampedAbsX - parentAbsX;
    }

    /**
     * Example: parent at y 0, target at y 20 and 16 tall, tooltip 30 tall; above would be -18,
     * outside the parent, so it goes below at 20 + 16 + 8 = 44. The below position is not clamped
     * to the parent.
     */
    @Override
    public float getTop() {
        final SceneNode target = this.target;
        final SceneNode parent = getParent().orElse(null);
        if (target == null || parent == null) {
            return super.getTop();
        }

        // above the target if it fits inside the parent, otherwise below it
        final float parentAbsY = FlowEventProcessor.getAbsoluteY(parent);
        final float targetAbsY = FlowEventProcessor.getAbsoluteY(target);
        final float preferredAbsY = targetAbsY - TOOLTIP_GAP - getLayoutHeight();
        if (preferredAbsY >= parentAbsY) {
            return preferredAbsY - parentAbsY;
        } else {
            return targetAbsY + target.getLayoutHeight() + TOOLTIP_GAP - parentAbsY;
        }
    }
}
