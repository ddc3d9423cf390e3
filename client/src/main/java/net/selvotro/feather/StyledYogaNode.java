package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaNode;
import org.appliedenergistics.yoga.node.LayoutResults;
import org.appliedenergistics.yoga.numeric.FloatOptional;
import org.appliedenergistics.yoga.style.StyleSizeLength;
import org.appliedenergistics.yoga.style.YogaStyle;

/**
 * Adds dirty-checked mutators: re-setting an equal value is skipped, avoiding spurious dirty-marking.
 */
public class StyledYogaNode extends YogaNode {

    public void setFlexBasisIfChanged(StyleSizeLength value) {
        YogaStyle style = this.getStyle();
        // An equal value leaves both the style and the dirty state untouched.
        if (!style.getFlexBasis().equals(value)) {
            style.setFlexBasis(value);
            this.markDirtyAndPropagate();
        }
    }

    public void setAspectRatioIfChanged(FloatOptional value) {
        YogaStyle style = this.getStyle();
        if (!style.getAspectRatio().equals(value)) {
            style.setAspectRatio(value);
            this.markDirtyAndPropagate();
        }
    }

    /**
     * Removes the child at the given index, resets its layout and owner if this node owned it, and marks this
     * node dirty.
     */
    public boolean removeChildAt(int childIndex) {
        // An invalid index fails here, before anything is changed.
        YogaNode child = this.getChildren().get(childIndex);
        // The owner is read before removeChild, so the check below sees ownership as it was before
        // removal.
        YogaNode childOwner = child.getOwner();
        this.removeChild(childIndex);

        // A child owned by another node keeps its layout and owner. Only a child this node owned
        // is reset.
        if (this == childOwner) {
            child.setLayout(new LayoutResults());
            child.setOwner(null);
        }

        this.markDirtyAndPropagate();

        // This always returns true.
        return true;
    }
}
